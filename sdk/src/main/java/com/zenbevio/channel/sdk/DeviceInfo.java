package com.zenbevio.channel.sdk;

import android.app.Activity;
import android.os.Build;

import com.google.gson.JsonObject;

public class DeviceInfo {
    /**
     * The device as a JSON string, sent with the init and login records.
     */
    public static String getDeviceInfoJsonString(Activity activity) {
        JsonObject device = new JsonObject();
        device.addProperty("manufacturer", Build.MANUFACTURER);
        device.addProperty("model", Build.MODEL);
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        device.addProperty("sdkInt", Build.VERSION.SDK_INT);
        return device.toString();
    }
}
