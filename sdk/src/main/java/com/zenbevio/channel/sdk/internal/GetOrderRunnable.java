/*
 * Asks the backend for a game order's state and posts a 5000 message to the handler. RESULT is
 * confirm success only for a status of SUCCESS.
 */
package com.zenbevio.channel.sdk.internal;

import android.os.Handler;

import com.google.gson.Gson;
import com.zenbevio.channel.sdk.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for an order and sends the handler message 5000: success where it is paid.
 */
class GetOrderRunnable implements Runnable {
    private final Handler handler;
    private final Map<String, String> query = new HashMap<>();

    GetOrderRunnable(Handler handler, String cpOrderId, String clientId, String channelType) {
        this.handler = handler;
        query.put("cpOrderId", cpOrderId);
        query.put("clientId", clientId);
        query.put("channelType", channelType);
    }

    @Override
    public void run() {
        String answer = PostRunnable.post("/order/query", query);
        // Every other case, a refused or failed request, a missing status or another value, counts
        // as unpaid. For example, status FAILED yields 5001.
        boolean paid = answer != null && "SUCCESS".equals(new Gson().fromJson(answer, Map.class).get("status"));
        Map<String, String> data = new HashMap<>();
        data.put("ORDERID", query.get("cpOrderId"));
        data.put("RESULT", String.valueOf(paid ? ResultCode.SDK_CONFIRM_PURCHASE_SUCCESS : ResultCode.SDK_CONFIRM_PURCHASE_ERROR));
        handler.obtainMessage(5000, data).sendToTarget();
    }
}
