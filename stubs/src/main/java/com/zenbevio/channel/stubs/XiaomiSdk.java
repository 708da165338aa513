package com.zenbevio.channel.stubs;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi account and payment SDK, which can't be had here. It holds one account
 * and answers at once. Payment answers unpaid unless a test's own call has set it to pay.
 */
public final class XiaomiSdk {
    private static final String UID = UUID.randomUUID().toString();
    private static boolean signedIn = true;
    private static boolean paying = false;

    private XiaomiSdk() {
    }

    /** Succeeds for a non-empty app id. */
    public static boolean init(String appId) {
        return appId != null && !appId.isEmpty();
    }

    /** A new session token for the held account, or null while it is signed out. */
    public static String login() {
        return signedIn ? UUID.randomUUID().toString() : null;
    }

    public static String getUid() {
        return UID;
    }

    /** Whether the order was paid. */
    public static boolean pay(String cpOrderId, String productCode, String orderQueryToken) {
        return paying && cpOrderId != null && productCode != null && orderQueryToken != null;
    }

    /** For tests only. */
    public static void setSignedIn(boolean signedIn) {
        XiaomiSdk.signedIn = signedIn;
    }

    /** For tests only. */
    public static void setPaying(boolean paying) {
        XiaomiSdk.paying = paying;
    }
}
