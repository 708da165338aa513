/*
 * Bridges the channel provider's SDK and the game: the start methods pass requests to the provider
 * or to background runnables, and the provider reports back by sending messages to this Handler,
 * which handleMessage dispatches by their what code. Results reach the game through whichever
 * login and purchase callbacks were last set. State is shared across calls: userInfo is set by a
 * successful login and is needed by the purchase, validation and order-recording paths, and
 * purchaseInfo holds the current purchase that handlePurchaseMessage reports. Outgoing init, login
 * and order requests each run on a new thread, and the callbacks fire without waiting for them.
 */
package com.zenbevio.channel.sdk.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenbevio.channel.sdk.AppConfiguration;
import com.zenbevio.channel.sdk.AppInfo;
import com.zenbevio.channel.sdk.DeviceInfo;
import com.zenbevio.channel.sdk.LoginCallback;
import com.zenbevio.channel.sdk.PurchaseCallback;
import com.zenbevio.channel.sdk.PurchaseInfo;
import com.zenbevio.channel.sdk.ReceiptInfo;
import com.zenbevio.channel.sdk.ResultCode;
import com.zenbevio.channel.sdk.UserInfo;
import com.zenbevio.channel.sdk.editor.xiaomi.BuildConfig;
import com.zenbevio.channel.sdk.provider.ChannelProviderService;
import com.zenbevio.channel.sdk.rest.LoginAttemptRequest;
import com.zenbevio.channel.sdk.rest.OrderAttempt;
import com.zenbevio.channel.sdk.rest.OrderQueryToken;
import com.zenbevio.channel.sdk.rest.PostInitRequest;
import com.zenbevio.channel.sdk.rest.ReceiptQueryToken;
import com.zenbevio.channel.sdk.rest.UserLoginToken;

import java.util.Map;
import java.util.UUID;

public class ChannelHandler extends Handler {
    Activity activity;
    AppInfo appInfo;

    /**
     * Null until handleLoginMessage sees a success; a later failed login leaves an earlier value
     * in place, so hasLogin stays true.
     */
    UserInfo userInfo = null;
    ChannelProviderService providerService;
    LoginCallback loginCallback;

    PurchaseCallback purchaseCallback;
    /**
     * Holds only the most recent purchase passed to startPurchase; handlePurchaseMessage reports
     * each result with whatever is stored here.
     */
    PurchaseInfo purchaseInfo = null;

    public ChannelHandler(Activity activity, AppInfo appInfo, ChannelProviderService providerService) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.providerService = providerService;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public PurchaseCallback getPurchaseCallback() {
        return purchaseCallback;
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public boolean hasLogin() {
        if (userInfo != null)
            return true;
        return false;
    }

    /**
     * Start init provider sdk
     */
    public void startInit() {
        Log.i(AppConfiguration.UNITY_TAG, "[ChannelHandler]init called begin");
        // Passes this Handler so the provider can send its results back as messages handled in
        // handleMessage.
        providerService.init(activity, appInfo, this);
        Log.i(AppConfiguration.UNITY_TAG, "[ChannelHandler]init called end");
    }

    /**
     * Start login with provider sdk
     */
    public void startLogin() {
        Log.i(AppConfiguration.UNITY_TAG, "[ChannelHandler]login called begin");
        providerService.login(activity);
    }

    /**
     * Purchase with provider's sdk
     *
     * @param purchaseInfo purchase info
     */
    public void startPurchase(final PurchaseInfo purchaseInfo) {
        // A null or empty game order id is replaced by a random UUID on the caller's own
        // PurchaseInfo, so that id also appears in the object the purchase callback later
        // receives.
        if (purchaseInfo.getGameOrderId() == null || purchaseInfo.getGameOrderId().isEmpty()) {
            purchaseInfo.setGameOrderId(UUID.randomUUID().toString());
            Log.i(AppConfiguration.UNITY_TAG, "[ChannelHandler]cpOrderId: " + purchaseInfo.getGameOrderId());
        }

        // Set current purchase for purchase result.
        this.purchaseInfo = purchaseInfo;

        // Must follow the assignment above, since both helpers read this.purchaseInfo, and must
        // precede the provider call, because the token is stored on the PurchaseInfo handed to the
        // provider.
        assembleOrderQueryToken();

        // Records the order before the provider runs; with withResult false no status is set and
        // the 0 is ignored.
        assemblePostOrder(false, 0);

        Log.i(AppConfiguration.UNITY_TAG, "[ChannelHandler]purchase called begin");
        providerService.purchase(activity, purchaseInfo);
    }

    /**
     * Validate receipt with provider's order
     * @param cpOrderId cp order id
     */
    public void startValidate(String cpOrderId) {
        ReceiptQueryToken rqt = new ReceiptQueryToken();
        // userInfo must be non-null here; ChannelService checks hasLogin before calling.
        rqt.setChannelUid(userInfo.getUserId());
        // In debug mode the channel type is the fixed value FAKECHL instead of the provider name,
        // as in the other request builders.
        rqt.setChannelType(appInfo.getDebug() ? "FAKECHL" : providerService.getProviderName());
        new Thread(new GetOrderReceiptRunnable(this, cpOrderId, appInfo.getClientId(), rqt.genReceiptQueryToken())).start();
    }

    /**
     * @param cpOrderId cp order id
     */
    public void startConfirm(String cpOrderId) {
        new Thread(new GetOrderRunnable(this,
                cpOrderId,
                appInfo.getClientId(),
                appInfo.getDebug() ? "FAKECHL" : providerService.getProviderName())).start();
    }

    /**
     * Channel's sdk using Handler to inform result. Handler will
     * handle message and inform cp.
     * @param msg handler's message
     */
    @Override
    public void handleMessage(Message msg) {
        // Codes: 1000 init, 2000 login, 3000 purchase, 4000 receipt validation, 5000 purchase
        // confirmation; any other code is ignored.
        int action = msg.what;
        // obj must be a Map of strings; another payload type throws ClassCastException here, and a
        // null obj throws on the next line.
        Map<String, String> dataMap = (Map<String, String>)msg.obj;
        String providerName = dataMap.get("CHANNEL");
        String cResult = dataMap.get("RESULT");
        // A missing RESULT becomes null, which is passed on to the callbacks; a non-numeric value
        // throws NumberFormatException.
        Integer nResult = cResult == null ? null:Integer.parseInt(cResult);

        switch (action){
            case 1000:
                handleInitMessage(nResult);
                break;
            case 2000:
                String cUID = dataMap.get("UID");
                String accessToken = dataMap.get("TOKEN");
                handleLoginMessage(providerName, nResult, cUID, accessToken);
                break;
            case 3000:
                handlePurchaseMessage(nResult);
                break;
            case 4000:
                String gameOrderId = dataMap.get("ORDERID");
                String signData = dataMap.get("SIGN_DATA");
                String signature = dataMap.get("SIGNATURE");

                ReceiptInfo receiptInfo = new ReceiptInfo();
                receiptInfo.setGameOrderId(gameOrderId);
                receiptInfo.setSignData(signData);
                receiptInfo.setSignature(signature);

                // Missing keys leave the matching ReceiptInfo fields null; the result code is
                // passed through unchanged.
                purchaseCallback.onReceiptValidated(nResult, receiptInfo);
                break;
            case 5000:
                String orderId = dataMap.get("ORDERID");
                purchaseCallback.onPurchaseConfirmed(nResult, orderId);
                break;
            default:
                break;
        }
    }

    private void handleInitMessage(Integer nResult) {
        PostInitRequest postInitRequest = new PostInitRequest();
        postInitRequest.setPackageName(Utils.getPackageName(activity));
        postInitRequest.setAppName(Utils.getAppName(activity));
        postInitRequest.setType(PostInitRequest.deviceIdType.IMEI.toString());
        postInitRequest.setDeviceId(Utils.getIMEI(activity));
        // Falls back to the serial number when the IMEI is null or only whitespace, and changes
        // the type so the request says which kind of id was sent.
        if (postInitRequest.getDeviceId() == null || postInitRequest.getDeviceId().trim().equals("")) {
            postInitRequest.setType(PostInitRequest.deviceIdType.serialNumber.toString());
            postInitRequest.setDeviceId(Utils.getSerialNumber());
        }

        // set clientId
        postInitRequest.setClientId(appInfo.getClientId());
        postInitRequest.setDeviceInfo(DeviceInfo.getDeviceInfoJsonString(activity));

        Log.i(AppConfiguration.UNITY_TAG, String.format("[ChannelHandler]UnityChannel: %s, DeviceId: %s, DeviceIdType: %s, ClientId: %s",
                BuildConfig.VERSION_NAME,
                postInitRequest.getDeviceId(),
                postInitRequest.getType(),
                postInitRequest.getClientId()));

        // The report runs on its own thread and the callback fires at once with the provider's
        // result code, whatever the report's outcome.
        new Thread(new PostInitRunnable(postInitRequest)).start();
        loginCallback.onInitFinished(nResult);
    }

    private void handleLoginMessage(String providerName, Integer nResult, String cUID, String accessToken) {
        // Calling equals on the constant handles a null nResult by treating it as failure; success
        // also needs both uid and token to be present.
        if (ResultCode.SDK_LOGIN_SUCCESS.equals(nResult)
                && cUID != null && accessToken != null) {
            // get login token
            UserLoginToken userLoginToken = new UserLoginToken();
            userLoginToken.setExternalSession(accessToken);
            userLoginToken.setExternalUid(cUID);
            userLoginToken.setExternalAppId(appInfo.getAppId());
            userLoginToken.setExternalType(providerService.getProviderName());
            userLoginToken.setLoginTime(Utils.getUTCTime());

            // Debug mode overrides the provider name set above with FAKECHL.
            if (appInfo.getDebug()) {
                userLoginToken.setExternalType("FAKECHL");
            }

            // login Request
            LoginAttemptRequest loginAttemptRequest = new LoginAttemptRequest();
            loginAttemptRequest.setClientId(appInfo.getClientId());
            loginAttemptRequest.setClientSecret(appInfo.getClientSecret());
            loginAttemptRequest.setDeviceInfo(DeviceInfo.getDeviceInfoJsonString(activity));
            loginAttemptRequest.setLoginReceipt(userLoginToken.genLoginReceipt());

            // set user info
            userInfo = new UserInfo();
            userInfo.setUserId(cUID);
            userInfo.setUserToken(accessToken);
            userInfo.setChannel(providerName);
            userInfo.setLoginReceipt(userLoginToken.genLoginReceipt());

            new Thread(new PostLoginRunnable(loginAttemptRequest)).start();

            loginCallback.onLoginFinished(nResult, userInfo);
        } else {
            loginCallback.onLoginFinished(nResult, null);
        }
    }

    private void handlePurchaseMessage(Integer nResult) {
        // Sends a second order record, now carrying the provider's result, before the callback
        // reports it.
        assemblePostOrder(true, nResult);
        purchaseCallback.onPurchaseFinished(nResult, purchaseInfo);
    }

    /**
     * Reads purchaseInfo and userInfo without checks, so it needs a prior successful login and
     * startPurchase.
     */
    private void assemblePostOrder(boolean withResult, Integer nPurchaseResult) {
        OrderAttempt orderAttempt = new OrderAttempt();
        orderAttempt.setClientId(appInfo.getClientId());
        orderAttempt.setCpOrderId(purchaseInfo.getGameOrderId());
        orderAttempt.setProductId(purchaseInfo.getProductCode());
        orderAttempt.setUid(userInfo.getUserId());
        orderAttempt.setAuthenticatorType(providerService.getProviderName());

        if (appInfo.getDebug()) {
            orderAttempt.setAuthenticatorType("FAKECHL");

            // Status is set only in debug mode and only when a result is given:
            // SDK_PURCHASE_SUCCESS gives SUCCESS, and anything else, including null, gives FAILED;
            // outside debug mode the status stays unset.
            if (withResult) {
                if (ResultCode.SDK_PURCHASE_SUCCESS.equals(nPurchaseResult))
                    orderAttempt.setStatus("SUCCESS");
                else
                    orderAttempt.setStatus("FAILED");
            }
        }

        new Thread(new CreateOrderRunnable(orderAttempt)).start();
    }

    private void assembleOrderQueryToken() {
        OrderQueryToken oqt = new OrderQueryToken();
        oqt.setChannelProductId(purchaseInfo.getProductCode());
        oqt.setChannelType(appInfo.getDebug() ? "FAKECHL" : providerService.getProviderName());
        oqt.setChannelUid(userInfo.getUserId());
        // Stores the token on the PurchaseInfo itself, which startPurchase then passes to the
        // provider.
        purchaseInfo.setOrderQueryToken(oqt.genOrderQueryToken());
    }
}
