package com.zenbevio.channel.sdk;

/**
 * Implemented by the game: purchase, receipt and confirm results, with a code from ResultCode.
 */
public interface PurchaseCallback {
    void onPurchaseFinished(Integer resultCode, PurchaseInfo purchaseInfo);

    void onReceiptValidated(Integer resultCode, ReceiptInfo receiptInfo);

    void onPurchaseConfirmed(Integer resultCode, String gameOrderId);
}
