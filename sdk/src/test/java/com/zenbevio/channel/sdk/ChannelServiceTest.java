/*
 * Robolectric tests that drive ChannelService end to end against a local ChannelBackend HTTP
 * server and the XiaomiSdk stub. Each test posts a call, then pumps the main looper through
 * runUntil until the matching callback result, or the record the SDK posts to the backend,
 * appears. Results flow from the SDK into Callbacks.results, and records flow into the backend's
 * lists and order map, which the helpers read back. Static state is shared across tests: the
 * XiaomiSdk flags are reset before each test, and AppConfiguration.RETRY_WAIT_TIME is swapped and
 * then restored. Each test builds on the helpers in a fixed order: init, then login, then
 * purchase, then the receipt or confirm call.
 */
package com.zenbevio.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.zenbevio.channel.stubs.ChannelBackend;
import com.zenbevio.channel.stubs.XiaomiSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChannelServiceTest {
    /**
     * A new server is started for each test on its own free port, so records never carry over
     * between tests.
     */
    private ChannelBackend backend;
    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so this map of results starts empty
     * in every test.
     */
    private final Callbacks callbacks = new Callbacks();

    @Before
    public void setUp() throws Exception {
        backend = new ChannelBackend();
        // This must run before any ChannelService call in the test so that the SDK's requests
        // reach this test's server.
        System.setProperty("channel.sdk.endpoint", backend.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // XiaomiSdk keeps its flags in statics, so an earlier test's signed-out or paying setting
        // would otherwise leak into this one.
        XiaomiSdk.setSignedIn(true);
        XiaomiSdk.setPaying(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void initSendsTheDeviceRecord() {
        // This sets the IMEI on Robolectric's telephony shadow, and the device record is then
        // expected to report type "IMEI" with this value.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
        assertEquals(ResultCode.SDK_INIT_SUCCESS, init(true));
        JsonObject device = awaitDevice();
        assertEquals("IMEI", device.get("type").getAsString());
        assertEquals("490154203237518", device.get("deviceId").getAsString());
    }

    @Test
    public void initWithoutImeiSendsTheSerialNumber() {
        // No device id is set here, so the record is expected to fall back to Build.SERIAL under
        // the type "serialNumber".
        init(true);
        JsonObject device = awaitDevice();
        assertEquals("serialNumber", device.get("type").getAsString());
        assertEquals(Build.SERIAL, device.get("deviceId").getAsString());
    }

    @Test
    public void initFailsWithoutAppInfoOrAppId() {
        ChannelService.init(activity, null, callbacks);
        // await removes the result, so the second await below waits for a new init result rather
        // than reusing this one.
        assertEquals(ResultCode.SDK_INIT_ERROR, callbacks.await("init")[0]);
        AppInfo noAppId = appInfo(true);
        noAppId.setAppId("");
        ChannelService.init(activity, noAppId, callbacks);
        assertEquals(ResultCode.SDK_INIT_ERROR, callbacks.await("init")[0]);
    }

    @Test
    public void loginGivesTheChannelUserAndSendsTheLoginRecord() {
        UserInfo user = login(true);
        assertEquals(XiaomiSdk.getUid(), user.getUserId());
        assertNotNull(user.getUserToken());
        assertEquals("XIAOMI", user.getChannel());
        // The login record is posted apart from the callback, so the test waits on the backend
        // list rather than assuming the record already exists.
        runUntil(() -> !backend.logins.isEmpty());
        JsonObject record = backend.logins.get(0);
        assertEquals(user.getLoginReceipt(), record.get("loginReceipt").getAsString());
        // The backend decoded loginReceipt into "login", so this checks that the receipt carries
        // the channel uid. The receipt's externalType is expected to be "FAKECHL", while UserInfo
        // reports "XIAOMI".
        assertEquals(user.getUserId(), record.getAsJsonObject("login").get("externalUid").getAsString());
        assertEquals("FAKECHL", record.getAsJsonObject("login").get("externalType").getAsString());
    }

    @Test
    public void signedOutLoginFailsAndPurchaseNeedsLogin() {
        XiaomiSdk.setSignedIn(false);
        init(true);
        ChannelService.login(callbacks);
        Object[] result = callbacks.await("login");
        assertEquals(ResultCode.SDK_LOGIN_FAILED, result[0]);
        // A failed login must hand the callback a null user.
        assertNull(result[1]);
        ChannelService.purchase(new PurchaseInfo(), callbacks);
        assertEquals(ResultCode.SDK_NOT_LOGIN, callbacks.await("purchase")[0]);
    }

    @Test
    public void paidPurchaseIsRecordedAsSuccess() {
        login(true);
        PurchaseInfo info = purchase(true, ResultCode.SDK_PURCHASE_SUCCESS);
        assertFalse(info.getGameOrderId().isEmpty());
        assertNotNull(info.getOrderQueryToken());
        // The status arrives in a later record that is merged into the order, so the test waits
        // for it with awaitStatus.
        assertEquals("SUCCESS", awaitStatus(info));
        assertEquals("gem_100", order(info).get("productId").getAsString());
    }

    @Test
    public void unpaidOrMissingPurchaseFails() {
        login(true);
        PurchaseInfo info = purchase(false, ResultCode.SDK_PURCHASE_FAILED);
        assertEquals("FAILED", awaitStatus(info));
        // A null PurchaseInfo must also produce a failed callback rather than an exception.
        ChannelService.purchase(null, callbacks);
        assertEquals(ResultCode.SDK_PURCHASE_FAILED, callbacks.await("purchase")[0]);
    }

    @Test
    public void validateReceiptOfPaidOrderGivesSignedReceipt() {
        login(true);
        PurchaseInfo info = purchase(true, ResultCode.SDK_PURCHASE_SUCCESS);
        awaitStatus(info);
        ChannelService.validateReceipt(info.getGameOrderId(), callbacks);
        Object[] result = callbacks.await("receipt");
        assertEquals(ResultCode.SDK_RECEIPT_VALIDATE_SUCCESS, result[0]);
        ReceiptInfo receipt = (ReceiptInfo) result[1];
        assertEquals(info.getGameOrderId(), receipt.getGameOrderId());
        assertTrue(receipt.getSignData().contains(info.getGameOrderId()));
        // The backend signs with the clientSecret taken from the login record, which is "secret-1"
        // from appInfo, so the test recomputes the same HMAC to compare.
        assertEquals(ChannelBackend.sign("secret-1", receipt.getSignData()), receipt.getSignature());
    }

    @Test
    public void validateReceiptRejectsUnpaidEmptyAndLoggedOut() {
        login(true);
        PurchaseInfo info = purchase(false, ResultCode.SDK_PURCHASE_FAILED);
        awaitStatus(info);
        ChannelService.validateReceipt(info.getGameOrderId(), callbacks);
        assertEquals(ResultCode.SDK_RECEIPT_VALIDATE_ERROR, callbacks.await("receipt")[0]);
        ChannelService.validateReceipt("", callbacks);
        // results.remove is used here instead of await, so the test requires the empty-id
        // rejection to be called back before validateReceipt returns. If it is not, remove gives
        // null and the index throws.
        assertEquals(ResultCode.SDK_RECEIPT_VALIDATE_ERROR, callbacks.results.remove("receipt")[0]);
        // Calling init again is expected to drop the earlier login, so validateReceipt must answer
        // SDK_NOT_LOGIN, again synchronously.
        init(true);
        ChannelService.validateReceipt(info.getGameOrderId(), callbacks);
        assertEquals(ResultCode.SDK_NOT_LOGIN, callbacks.results.remove("receipt")[0]);
    }

    @Test
    public void confirmPurchaseOfPaidOrder() {
        login(true);
        PurchaseInfo info = purchase(true, ResultCode.SDK_PURCHASE_SUCCESS);
        awaitStatus(info);
        ChannelService.confirmPurchase(info.getGameOrderId(), callbacks);
        Object[] result = callbacks.await("confirm");
        assertEquals(ResultCode.SDK_CONFIRM_PURCHASE_SUCCESS, result[0]);
        assertEquals(info.getGameOrderId(), result[1]);
    }

    @Test
    public void confirmPurchaseRejectsUnknownEmptyAndUnpaidChannelOrders() {
        login(true);
        ChannelService.confirmPurchase("no-such-order", callbacks);
        assertEquals(ResultCode.SDK_CONFIRM_PURCHASE_ERROR, callbacks.await("confirm")[0]);
        ChannelService.confirmPurchase("", callbacks);
        // This rejection is likewise read without waiting, and it must carry back the empty id it
        // was given.
        Object[] result = callbacks.results.remove("confirm");
        assertEquals(ResultCode.SDK_CONFIRM_PURCHASE_ERROR, result[0]);
        assertEquals("", result[1]);
        // Out of debug mode only the channel's payment notice marks an order paid.
        login(false);
        PurchaseInfo info = purchase(true, ResultCode.SDK_PURCHASE_SUCCESS);
        // Outside debug mode the test waits only for the order record to exist, because no status
        // is expected to be merged in, and confirm must then fail.
        runUntil(() -> order(info) != null);
        ChannelService.confirmPurchase(info.getGameOrderId(), callbacks);
        assertEquals(ResultCode.SDK_CONFIRM_PURCHASE_ERROR, callbacks.await("confirm")[0]);
    }

    @Test
    public void recordIsRetriedWhenTheBackendFails() {
        int[] waits = AppConfiguration.RETRY_WAIT_TIME;
        // The retry waits are zeroed so that a retried post is not slowed down. The finally block
        // restores the shared static even when an assertion fails.
        AppConfiguration.RETRY_WAIT_TIME = new int[] {0, 0};
        try {
            // The backend answers the first request with 503, so awaitDevice succeeds only if the
            // SDK posts the device record again.
            backend.failNext(1);
            init(true);
            awaitDevice();
        } finally {
            AppConfiguration.RETRY_WAIT_TIME = waits;
        }
    }

    /**
     * The clientId "client-1" and secret "secret-1" set here are the same values that order() and
     * the signature check use.
     */
    static AppInfo appInfo(boolean debug) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("2882303761517");
        appInfo.setClientId("client-1");
        appInfo.setClientSecret("secret-1");
        appInfo.setDebug(debug);
        return appInfo;
    }

    private Integer init(boolean debug) {
        ChannelService.init(activity, appInfo(debug), callbacks);
        return (Integer) callbacks.await("init")[0];
    }

    /**
     * Each login re-initialises the SDK with the given debug flag. It fails the test at once if
     * login does not succeed.
     */
    private UserInfo login(boolean debug) {
        init(debug);
        ChannelService.login(callbacks);
        Object[] result = callbacks.await("login");
        assertEquals(ResultCode.SDK_LOGIN_SUCCESS, result[0]);
        return (UserInfo) result[1];
    }

    /**
     * The paying flag must be set before purchase, because XiaomiSdk.pay reads it when the SDK
     * pays. The callback must return a PurchaseInfo equal to the one passed in, with the game
     * order id filled in.
     */
    private PurchaseInfo purchase(boolean paid, Integer expected) {
        XiaomiSdk.setPaying(paid);
        PurchaseInfo info = new PurchaseInfo();
        info.setProductCode("gem_100");
        ChannelService.purchase(info, callbacks);
        Object[] result = callbacks.await("purchase");
        assertEquals(expected, result[0]);
        assertEquals(info, result[1]);
        return info;
    }

    private JsonObject awaitDevice() {
        runUntil(() -> !backend.devices.isEmpty());
        return backend.devices.get(0);
    }

    private JsonObject order(PurchaseInfo info) {
        // The game order id is the order's cpOrderId, so the order key is "client-1/" followed by
        // that id.
        return backend.orders.get(ChannelBackend.order("client-1", info.getGameOrderId()));
    }

    private String awaitStatus(PurchaseInfo info) {
        // The first order record exists before the purchase result is known, so the test waits for
        // the "status" key and not just for the order itself.
        runUntil(() -> order(info) != null && order(info).has("status"));
        return order(info).get("status").getAsString();
    }

    /**
     * Runs the main looper, as a game's would run, until done or ten seconds have passed.
     */
    static void runUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, so it includes the sleeps and any background HTTP work.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the tasks already posted to the main looper, such as SDK callbacks, and
            // the sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked one more time, so a loop that ended on the deadline fails with
        // "timed out" instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Keeps each callback's last result, as {code, what it carries}, by "init", "login",
     * "purchase", "receipt" and "confirm".
     */
    static class Callbacks implements LoginCallback, PurchaseCallback {
        /**
         * A later callback of the same kind overwrites an entry that has not been read yet. await
         * removes what it returns, so the next await for that name waits for a new result.
         */
        final Map<String, Object[]> results = new HashMap<>();

        Object[] await(String name) {
            runUntil(() -> results.containsKey(name));
            return results.remove(name);
        }

        @Override
        public void onInitFinished(Integer resultCode) {
            // Init carries nothing, so the second slot is null.
            results.put("init", new Object[] {resultCode, null});
        }

        @Override
        public void onLoginFinished(Integer resultCode, UserInfo userInfo) {
            results.put("login", new Object[] {resultCode, userInfo});
        }

        @Override
        public void onPurchaseFinished(Integer resultCode, PurchaseInfo purchaseInfo) {
            results.put("purchase", new Object[] {resultCode, purchaseInfo});
        }

        @Override
        public void onReceiptValidated(Integer resultCode, ReceiptInfo receiptInfo) {
            results.put("receipt", new Object[] {resultCode, receiptInfo});
        }

        @Override
        public void onPurchaseConfirmed(Integer resultCode, String gameOrderId) {
            results.put("confirm", new Object[] {resultCode, gameOrderId});
        }
    }
}
