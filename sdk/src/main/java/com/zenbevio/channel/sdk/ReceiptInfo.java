/*
 * Carries a receipt answer to onReceiptValidated. Each field is null where the message lacks it.
 */
package com.zenbevio.channel.sdk;

public class ReceiptInfo {
    /**
     * Taken from the order id sent with the query, not from the backend's answer.
     */
    private String gameOrderId;
    private String signData;
    private String signature;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
