/*
 * Fetches the receipt for one game order from the backend and posts it to the handler as a 4000
 * message, so onReceiptValidated runs on the handler's thread. RESULT is validate error when the
 * post returns null, and validate success otherwise.
 */
package com.zenbevio.channel.sdk.internal;

import android.os.Handler;

import com.google.gson.Gson;
import com.zenbevio.channel.sdk.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for a paid order's receipt and sends the handler message 4000.
 */
class GetOrderReceiptRunnable implements Runnable {
    private final Handler handler;
    private final Map<String, String> query = new HashMap<>();

    GetOrderReceiptRunnable(Handler handler, String cpOrderId, String clientId, String receiptQueryToken) {
        this.handler = handler;
        query.put("cpOrderId", cpOrderId);
        query.put("clientId", clientId);
        query.put("receiptQueryToken", receiptQueryToken);
    }

    @Override
    public void run() {
        // Blocks through the waits and retries of post, so run must stay off the main thread.
        String answer = PostRunnable.post("/receipt", query);
        Map<String, String> data = new HashMap<>();
        // ORDERID comes from the query, so even a failed lookup names its order.
        data.put("ORDERID", query.get("cpOrderId"));
        if (answer == null) {
            data.put("RESULT", String.valueOf(ResultCode.SDK_RECEIPT_VALIDATE_ERROR));
        } else {
            // The answer must be a JSON object. An absent signData or signature becomes null, and
            // a non-string value throws ClassCastException.
            Map<?, ?> receipt = new Gson().fromJson(answer, Map.class);
            data.put("SIGN_DATA", (String) receipt.get("signData"));
            data.put("SIGNATURE", (String) receipt.get("signature"));
            data.put("RESULT", String.valueOf(ResultCode.SDK_RECEIPT_VALIDATE_SUCCESS));
        }
        handler.obtainMessage(4000, data).sendToTarget();
    }
}
