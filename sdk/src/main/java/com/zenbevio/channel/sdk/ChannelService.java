/*
 * Exposes the SDK's static entry points and forwards each call to a single ChannelHandler that
 * wraps the provider chosen at class load. init must run first: it validates its input, copies the
 * debug flag, and posts creation of the handler to the main thread, so the handler exists only
 * after that runnable has run. login and purchase are also posted to the main thread, while
 * validateReceipt and confirmPurchase call the handler directly on the caller's thread. login,
 * purchase, validateReceipt and confirmPurchase each store their callback on the handler first, so
 * both early failures and later results reach the most recently supplied callback.
 */
package com.zenbevio.channel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenbevio.channel.sdk.internal.ChannelHandler;
import com.zenbevio.channel.sdk.provider.ChannelProvider;
import com.zenbevio.channel.sdk.provider.ChannelProviderService;

/**
 * The entry of Channel SDK, which exposured all the public method.
 */
public class ChannelService {
    /**
     * Resolved once when the class loads; valueOf receives the enum constant's own name, so it
     * finds that constant, and the provider it returns serves every later call.
     */
    private static ChannelProviderService channelProviderService = selectProvider(ChannelProvider.XIAOMI.name());
    /**
     * Null until the runnable posted by init runs on the main thread; the other entry points
     * dereference it without a check, so init must have completed first.
     */
    private static ChannelHandler channelHandler = null;

    /**
     * Init method, need be called before login method.
     * It will check params and call channel's provider
     *
     * @param activity      activiy
     * @param appInfo       app info
     * @param loginCallback login & init callback
     */
    public static void init(final Activity activity, final AppInfo appInfo, final LoginCallback loginCallback) {
        // A missing callback throws, since there is no other way to report the error.
        if (loginCallback == null)
            throw new RuntimeException("LoginCallback is required");

        if (channelProviderService == null) {
            loginCallback.onInitFinished(ResultCode.SDK_INIT_ERROR);
            return;
        }

        if (appInfo == null) {
            loginCallback.onInitFinished(ResultCode.SDK_INIT_ERROR);
            return;
        }

        AppConfiguration.IS_DEBUG = appInfo.getDebug();

        // ChannelHandler is a Handler built with no looper argument, so creating it on the main
        // looper binds it to the main thread and provider messages are handled there; init
        // therefore returns before the provider's init starts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                channelHandler = new ChannelHandler(activity, appInfo, channelProviderService);
                channelHandler.setLoginCallback(loginCallback);
                channelHandler.startInit();
            }
        });
    }

    /**
     * Login method, need be called after init method.
     *
     * @param loginCallback login & init callback
     */
    public static void login(LoginCallback loginCallback) {
        if (loginCallback == null)
            throw new RuntimeException("LoginCallback is required");

        // Replaces any earlier login callback; both this failure path and the later login result
        // are reported through it.
        channelHandler.setLoginCallback(loginCallback);

        if (channelProviderService == null) {
            channelHandler.getLoginCallback().onLoginFinished(ResultCode.SDK_LOGIN_FAILED, null);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                channelHandler.startLogin();
            }
        });
    }

    /**
     * Purchase method, need be called after login method.
     *
     * @param purchaseInfo    purchase info
     * @param purchaseCallback purchase callback
     */
    public static void purchase(final PurchaseInfo purchaseInfo, PurchaseCallback purchaseCallback) {
        if (purchaseCallback == null)
            throw new RuntimeException("PurchaseCallback is required");
        channelHandler.setPurchaseCallback(purchaseCallback);

        if (channelProviderService == null) {
            Log.i(AppConfiguration.UNITY_TAG, "[ChannelService]channelProviderService is empty");
            purchaseCallback.onPurchaseFinished(ResultCode.SDK_PURCHASE_FAILED, null);
            return;
        }

        if (purchaseInfo == null) {
            Log.i(AppConfiguration.UNITY_TAG, "[ChannelService]purchaseInfo is empty");
            purchaseCallback.onPurchaseFinished(ResultCode.SDK_PURCHASE_FAILED, null);
            return;
        }

        // hasLogin is true only once a successful login message has set the user info, which the
        // purchase flow reads for the user id.
        if (!channelHandler.hasLogin()) {
            purchaseCallback.onPurchaseFinished(ResultCode.SDK_NOT_LOGIN, null);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                channelHandler.startPurchase(purchaseInfo);
            }
        });
    }

    /**
     * Validate receipt method, need be called after purchase method.
     *
     * @param gameOrderId      gameOrderId
     * @param purchaseCallback purchase callback
     */
    public static void validateReceipt(String gameOrderId, PurchaseCallback purchaseCallback) {
        if (purchaseCallback == null)
            throw new RuntimeException("PurchaseCallback is required");
        channelHandler.setPurchaseCallback(purchaseCallback);

        if (gameOrderId == null || gameOrderId.isEmpty()) {
            channelHandler.getPurchaseCallback().onReceiptValidated(ResultCode.SDK_RECEIPT_VALIDATE_ERROR, null);
            return;
        }

        if (!channelHandler.hasLogin()) {
            channelHandler.getPurchaseCallback().onReceiptValidated(ResultCode.SDK_NOT_LOGIN, null);
            return;
        }

        // Not posted to the main thread: startValidate builds the query token on this thread and
        // hands the request to a new background thread.
        channelHandler.startValidate(gameOrderId);

        return;
    }

    /**
     * @param gameOrderId      gameOrderId
     * @param purchaseCallback purchase callback
     */
    public static void confirmPurchase(String gameOrderId, PurchaseCallback purchaseCallback) {
        if (purchaseCallback == null)
            throw new RuntimeException("PurchaseCallback is required");
        channelHandler.setPurchaseCallback(purchaseCallback);

        if (gameOrderId == null || gameOrderId.isEmpty()) {
            channelHandler.getPurchaseCallback().onPurchaseConfirmed(ResultCode.SDK_CONFIRM_PURCHASE_ERROR, gameOrderId);
            return;
        }

        if (!channelHandler.hasLogin()) {
            channelHandler.getPurchaseCallback().onPurchaseConfirmed(ResultCode.SDK_NOT_LOGIN, gameOrderId);
            return;
        }

        // Like validateReceipt, this runs on the caller's thread and returns once startConfirm has
        // started its worker thread.
        channelHandler.startConfirm(gameOrderId);

        return;
    }

    private static ChannelProviderService selectProvider(String providerName) {

        ChannelProvider channelProvider = ChannelProvider.valueOf(providerName);
        return channelProvider.getChannelProviderService();
    }
}
