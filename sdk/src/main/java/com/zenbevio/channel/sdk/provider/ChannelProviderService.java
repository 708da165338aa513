package com.zenbevio.channel.sdk.provider;

import android.app.Activity;
import android.os.Handler;

import com.zenbevio.channel.sdk.AppInfo;
import com.zenbevio.channel.sdk.PurchaseInfo;

/**
 * A channel's SDK glue. It posts each result to the handler that it got in init: what 1000 init,
 * 2000 login, 3000 purchase, obj a Map<String, String> with CHANNEL, RESULT (a ResultCode as a
 * decimal string), UID and TOKEN on a successful login, MESSAGE on a failure.
 */
public interface ChannelProviderService {
    void init(Activity activity, AppInfo appInfo, Handler handler);

    void login(Activity activity);

    void purchase(Activity activity, PurchaseInfo purchaseInfo);

    String getProviderName();
}
