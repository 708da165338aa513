/*
 * Runs the full happy path once, as a game would, with debug on so that the stub pays and the
 * backend holds the order as paid. Each callback prints its result and records its name, and await
 * pumps the main looper until that name is the last one seen. Because every step waits for its own
 * callback before the next call, the purchase has set the game order id before the receipt and
 * confirm calls read it.
 */
package com.zenbevio.channel.sdk;

import android.app.Activity;

import com.zenbevio.channel.stubs.ChannelBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a game under Robolectric that calls the SDK's five methods in turn against the
 * backend replacement and prints each callback's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame implements LoginCallback, PurchaseCallback {
    /**
     * Only the most recent callback name is kept. This is enough because each await waits for a
     * name different from the one before it.
     */
    private String lastCallback;

    @Test
    public void play() throws Exception {
        ChannelBackend backend = new ChannelBackend();
        // The endpoint is set before init so that the SDK's requests reach this local server.
        System.setProperty("channel.sdk.endpoint", backend.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("2882303761517");
        appInfo.setClientId("example-game");
        appInfo.setClientSecret("example-secret");
        appInfo.setDebug(true);
        ChannelService.init(activity, appInfo, this);
        await("init");
        ChannelService.login(this);
        await("login");

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setProductCode("gem_100");
        ChannelService.purchase(purchaseInfo, this);
        await("purchase");
        // getGameOrderId is read only after the purchase callback, once the SDK has filled it in.
        ChannelService.validateReceipt(purchaseInfo.getGameOrderId(), this);
        await("receipt");
        ChannelService.confirmPurchase(purchaseInfo.getGameOrderId(), this);
        await("confirm");
        backend.stop();
    }

    private void await(String callback) {
        // This reuses the test's looper-pumping loop, so a callback that never arrives fails with
        // "timed out" after ten seconds.
        ChannelServiceTest.runUntil(() -> callback.equals(lastCallback));
    }

    private void print(String callback, Integer resultCode, String carries) {
        System.out.println(callback + ": " + resultCode + " " + carries);
        // The name is set after printing, so await returns only once the line has been written.
        lastCallback = callback;
    }

    @Override
    public void onInitFinished(Integer resultCode) {
        print("init", resultCode, "");
    }

    @Override
    public void onLoginFinished(Integer resultCode, UserInfo userInfo) {
        // A failed login passes a null user, which is handled here so that the print does not
        // throw.
        print("login", resultCode, userInfo == null ? "no user" : "user " + userInfo.getUserId()
                + " on " + userInfo.getChannel() + ", token " + userInfo.getUserToken());
    }

    @Override
    public void onPurchaseFinished(Integer resultCode, PurchaseInfo purchaseInfo) {
        print("purchase", resultCode, "order " + purchaseInfo.getGameOrderId() + " of " + purchaseInfo.getProductCode());
    }

    @Override
    public void onReceiptValidated(Integer resultCode, ReceiptInfo receiptInfo) {
        print("receipt", resultCode, receiptInfo == null ? "no receipt" : "order " + receiptInfo.getGameOrderId()
                + ", signature " + receiptInfo.getSignature());
    }

    @Override
    public void onPurchaseConfirmed(Integer resultCode, String gameOrderId) {
        print("confirm", resultCode, "order " + gameOrderId);
    }
}
