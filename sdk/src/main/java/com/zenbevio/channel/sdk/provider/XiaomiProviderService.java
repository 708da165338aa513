/*
 * Bridges the Xiaomi SDK to ChannelHandler. Each of init, login and purchase calls the SDK, builds
 * a map with CHANNEL and RESULT, and posts it under its action code. The handler stored by init is
 * shared by the later calls, so init must run first. sendToTarget queues the message on the
 * handler's looper, so results arrive there after the calling method returns.
 */
package com.zenbevio.channel.sdk.provider;

import android.app.Activity;
import android.os.Handler;

import com.zenbevio.channel.sdk.AppInfo;
import com.zenbevio.channel.sdk.PurchaseInfo;
import com.zenbevio.channel.sdk.ResultCode;
import com.zenbevio.channel.stubs.XiaomiSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the Xiaomi account and payment SDK and posts its answers to the ChannelHandler.
 */
public class XiaomiProviderService implements ChannelProviderService {
    private Handler handler;

    @Override
    public void init(Activity activity, AppInfo appInfo, Handler handler) {
        this.handler = handler;
        // The SDK gets only the app id, and its boolean picks init success or error.
        boolean ready = XiaomiSdk.init(appInfo.getAppId());
        send(1000, result(ready, ResultCode.SDK_INIT_SUCCESS, ResultCode.SDK_INIT_ERROR, "init failed"));
    }

    @Override
    public void login(Activity activity) {
        String token = XiaomiSdk.login();
        // A null token is the failure signal. UID and TOKEN are added only on success, and the
        // handler treats a missing pair as a failed login.
        Map<String, String> data = result(token != null, ResultCode.SDK_LOGIN_SUCCESS, ResultCode.SDK_LOGIN_FAILED, "not signed in");
        if (token != null) {
            data.put("UID", XiaomiSdk.getUid());
            data.put("TOKEN", token);
        }
        send(2000, data);
    }

    @Override
    public void purchase(Activity activity, PurchaseInfo purchaseInfo) {
        // The order query token passed here is the one ChannelHandler generated just before
        // calling purchase.
        boolean paid = XiaomiSdk.pay(purchaseInfo.getGameOrderId(), purchaseInfo.getProductCode(), purchaseInfo.getOrderQueryToken());
        send(3000, result(paid, ResultCode.SDK_PURCHASE_SUCCESS, ResultCode.SDK_PURCHASE_FAILED, "not paid"));
    }

    @Override
    public String getProviderName() {
        return "XIAOMI";
    }

    /**
     * For example, a false ok for login gives CHANNEL XIAOMI, RESULT 2001 and MESSAGE not signed
     * in.
     */
    private Map<String, String> result(boolean ok, Integer success, Integer failure, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("CHANNEL", getProviderName());
        data.put("RESULT", String.valueOf(ok ? success : failure));
        if (!ok)
            data.put("MESSAGE", message);
        return data;
    }

    /**
     * Throws NullPointerException if reached before init stores the handler.
     */
    private void send(int action, Map<String, String> data) {
        handler.obtainMessage(action, data).sendToTarget();
    }
}
