package com.zenbevio.channel.sdk.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenbevio.channel.sdk.AppInfo;
import com.zenbevio.channel.sdk.DeviceInfo;
import com.zenbevio.channel.sdk.LoginCallback;
import com.zenbevio.channel.sdk.PurchaseCallback;
import com.zenbevio.channel.sdk.PurchaseInfo;
import com.zenbevio.channel.sdk.ReceiptInfo;
import com.zenbevio.channel.sdk.ResultCode;
import com.zenbevio.channel.sdk.UserInfo;
import com.zenbevio.channel.sdk.provider.ChannelProviderService;
import com.zenbevio.channel.sdk.rest.LoginAttemptRequest;
import com.zenbevio.channel.sdk.rest.OrderAttempt;
import com.zenbevio.channel.sdk.rest.OrderQueryToken;
import com.zenbevio.channel.sdk.rest.PostInitRequest;
import com.zenbevio.channel.sdk.rest.ReceiptQueryToken;
import com.zenbevio.channel.sdk.rest.UserLoginToken;

import java.util.Map;
import java.util.UUID;

/**
 * Receives provider results as messages and turns them into login and purchase callbacks. Both
 * callbacks must be set before the provider posts results, because the handlers call them without
 * a null check.
 */
public class ChannelHandler extends Handler {

    Activity activity;
    AppInfo appInfo;
    ChannelProviderService providerService;

    LoginCallback loginCallback;
    PurchaseCallback purchaseCallback;

    UserInfo userInfo = null;
    PurchaseInfo purchaseInfo = null;

    public ChannelHandler(Activity mainActivity, AppInfo appinfo, ChannelProviderService providerservice) {
        activity = mainActivity;
        appInfo = appinfo;
        providerService = providerservice;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public PurchaseCallback getPurchaseCallback() {
        return purchaseCallback;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    public boolean hasLogin() {
        return userInfo != null;
    }

    public void startInit()
    {
        Log.i("Unity", "[ChannelHandler]init called begin");
        // The provider receives this handler so it can post its results back as messages.
        providerService.init(activity, appInfo, this);
        Log.i("Unity", "[ChannelHandler]init called end");
    }

    public void startLogin()
    {
        Log.i("Unity", "[ChannelHandler]login called begin");
        providerService.login(activity);
    }

    public void startPurchase(PurchaseInfo pInfo) {
        // A null or empty game order id is replaced with a random UUID, so every order sent from
        // here has an id.
        if (pInfo.getGameOrderId() == null || pInfo.getGameOrderId().isEmpty()) {
            pInfo.setGameOrderId(UUID.randomUUID().toString());
            Log.i("Unity", "[ChannelHandler]cpOrderId: " + pInfo.getGameOrderId());
        }
        purchaseInfo = pInfo;

        // Both steps read purchaseInfo and userInfo, so they need the assignment above and a prior
        // successful login. Otherwise userInfo is null.
        assembelOrderQueryToken();
        // Posts the order before the provider purchase starts, with no result.
        // handlePurchaseMessage posts it again with the outcome.
        assemblePostOrder(false, 0);

        Log.i("Unity", "[ChannelHandler]purchase called begin");
        providerService.purchase(activity, pInfo);
    }

    /**
     * Needs a prior successful login, because it reads userInfo. The query runs on its own thread,
     * and the result arrives later as action 4000.
     */
    public void startValidate(String orderReceipt) {
        ReceiptQueryToken rqt = new ReceiptQueryToken();
        rqt.setChannelUid(userInfo.getUserId());
        // In debug mode the channel type is always "FAKECHL" instead of the provider name.
        rqt.setChannelType(appInfo.getDebug() ? "FAKECHL" : providerService.getProviderName());
        new Thread(new GetOrderReceiptRunnable(this, orderReceipt, appInfo.getClientId(), rqt.genReceiptQueryToken())).start();
    }

    /**
     * Unlike validation, this reads no user state, so it can run without a login.
     */
    public void startConfirm(String orderReceipt) {
        new Thread(new GetOrderRunnable(this, orderReceipt, appInfo.getClientId(),
                appInfo.getDebug() ? "FAKECHL" : providerService.getProviderName())).start();
    }

    @Override
    public void handleMessage(Message msg) {
        // Action codes are 1000 init, 2000 login, 3000 purchase, 4000 receipt validated and 5000
        // purchase confirmed. Any other code is ignored.
        int action = msg.what;

        //[CHANNEL]渠道标识；
        //[MESSAGE]错误时返回具体错误信息；
        //[RESULT]具体结果码，见ResultCode；
        //[UID]登录时渠道返回的userId；
        //[SIGN_DATA]签名数据；
        //[SIGNATURE]渠道支付返回的签名；
        //[TOKEN]登录时渠道返回userToken；
        //[ORDERID]渠道支付返回游戏的CpOrderId

        Map<String, String> mapExtraInfo = (Map<String, String>)msg.obj;

        String channel = mapExtraInfo.get("CHANNEL");

        String result = mapExtraInfo.get("RESULT");
        // A missing RESULT gives a null code to the callbacks. A non-numeric RESULT throws
        // NumberFormatException.
        Integer code = (result == null) ? null : Integer.parseInt(result);

        String resultMessage = mapExtraInfo.get("MESSAGE");

        switch (action)
        {
            case 1000:
                handleInitMessage(code);
                break;
            case 2000:
                String uid = mapExtraInfo.get("UID");
                String token = mapExtraInfo.get("TOKEN");
                handleLoginMessage(channel, code, uid, token);
                break;
            case 3000:
                handlePurchaseMessage(code);
                break;
            case 4000: {
                String orderId = mapExtraInfo.get("ORDERID");
                String signData = mapExtraInfo.get("SIGN_DATA");
                String signature = mapExtraInfo.get("SIGNATURE");
                ReceiptInfo receiptInfo = new ReceiptInfo();
                receiptInfo.setGameOrderId(orderId);
                receiptInfo.setSignData(signData);
                receiptInfo.setSignature(signature);
                purchaseCallback.onReceiptValidated(code, receiptInfo);
                break;
            }
            case 5000: {
                String cpOrderId = mapExtraInfo.get("ORDERID");
                purchaseCallback.onPurchaseConfirmed(code, cpOrderId);
                break;
            }
            default:
                break;
        }
    }

    private void handleInitMessage(Integer result) {
        PostInitRequest request = new PostInitRequest();
        request.setPackageName(Utils.getPackageName(activity));
        request.setAppName(Utils.getAppName(activity));
        request.setType(PostInitRequest.deviceIdType.IMEI.toString());
        request.setDeviceId(Utils.getIMEI(activity));
        // Falls back to the serial number when the IMEI is null or only whitespace, and switches
        // the id type to match.
        if (request.getDeviceId() == null || request.getDeviceId().trim().equals("")){
            request.setType(PostInitRequest.deviceIdType.serialNumber.toString());
            request.setDeviceId(Utils.getSerialNumber());
        }
        request.setClientId(appInfo.getClientId());
        request.setDeviceInfo(DeviceInfo.getDeviceInfoJsonString(activity));

        Log.i("Unity", String.format("[ChannelHandler]UnityChannel: %s, DeviceId: %s, DeviceIdType: %s, ClientId: %s", "alpha-v0.0.17", request.getDeviceId(), request.getType(), request.getClientId()));
        new Thread(new PostInitRunnable(request)).start();

        // Reported right away. The init post runs on its own thread, so this does not wait for it.
        loginCallback.onInitFinished(result);
    }

    private void handleLoginMessage(String channel, Integer result, String uid, String token) {
        // On failure, or when uid or token is missing, the callback gets a null user and userInfo
        // keeps its previous value.
        if(!ResultCode.SDK_LOGIN_SUCCESS.equals(result) || uid == null || token == null ) {
            loginCallback.onLoginFinished(result, null);
            return;
        }

        UserLoginToken userLoginToken = new UserLoginToken();
        userLoginToken.setExternalSession(token);
        userLoginToken.setExternalUid(uid);
        userLoginToken.setExternalAppId(appInfo.getAppId());
        userLoginToken.setExternalType(providerService.getProviderName());
        userLoginToken.setLoginTime(Utils.getUTCTime());
        if (appInfo.getDebug())
        {
            userLoginToken.setExternalType("FAKECHL");
        }

        LoginAttemptRequest request = new LoginAttemptRequest();
        request.setClientId(appInfo.getClientId());
        request.setClientSecret(appInfo.getClientSecret());
        request.setDeviceInfo(DeviceInfo.getDeviceInfoJsonString(activity));
        request.setLoginReceipt(userLoginToken.genLoginReceipt());
        // userInfo is set only on a successful login. hasLogin and later purchase and validate
        // calls depend on it.
        userInfo = new UserInfo();
        userInfo.setUserId(uid);
        userInfo.setUserToken(token);
        userInfo.setChannel(channel);
        userInfo.setLoginReceipt(userLoginToken.genLoginReceipt());

        new Thread(new PostLoginRunnable(request)).start();
        loginCallback.onLoginFinished(result, userInfo);
    }

    private void handlePurchaseMessage(Integer result) {
        assemblePostOrder(true, result);
        purchaseCallback.onPurchaseFinished(result, purchaseInfo);
    }

    private void assemblePostOrder(boolean shouldSendResult, Integer result) {
        final OrderAttempt orderAttempt = new OrderAttempt();
        orderAttempt.setClientId(appInfo.getClientId());
        orderAttempt.setCpOrderId(purchaseInfo.getGameOrderId());
        orderAttempt.setProductId(purchaseInfo.getProductCode());
        orderAttempt.setUid(userInfo.getUserId());
        orderAttempt.setAuthenticatorType(providerService.getProviderName());
        // The status is set only in debug mode and only for the post-purchase call. The
        // pre-purchase order never carries a status.
        if (appInfo.getDebug())
        {
            orderAttempt.setAuthenticatorType("FAKECHL");
            if (shouldSendResult) {
                if (result == ResultCode.SDK_PURCHASE_SUCCESS)
                    orderAttempt.setStatus("SUCCESS");
                else
                    orderAttempt.setStatus("FAILED");
            }
        }
        new Thread(new CreateOrderRunnable(orderAttempt)).start();
    }

    private void assembelOrderQueryToken() {
        OrderQueryToken oqt = new OrderQueryToken();
        oqt.setChannelProductId(purchaseInfo.getProductCode());
        oqt.setChannelType(appInfo.getDebug() ? "FAKECHL" : providerService.getProviderName());
        oqt.setChannelUid(userInfo.getUserId());
        purchaseInfo.setOrderQueryToken(oqt.genOrderQueryToken());
    }
}
