/*
 * Static helpers that read the app's package and label, a device id and the current UTC time. They
 * feed the init device record and the login token.
 */
package com.zenbevio.channel.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    public static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    /**
     * The app's label.
     */
    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * The phone's device id, or null where the system refuses it.
     */
    public static String getIMEI(Activity activity) {
        // getSystemService may return null, so a null manager yields null instead of throwing.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Now, in UTC, as yyyy-MM-dd'T'HH:mm:ss'Z'.
     */
    public static String getUTCTime() {
        // Locale.US keeps the digits ASCII whatever the device locale. The Z is a literal, correct
        // only because the zone is set to UTC below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
