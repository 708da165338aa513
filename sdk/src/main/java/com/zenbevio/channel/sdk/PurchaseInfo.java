/*
 * A mutable purchase request that ChannelHandler fills in and then hands to the provider's
 * purchase.
 */
package com.zenbevio.channel.sdk;

public class PurchaseInfo {
    private String productCode;
    /**
     * Replaced with a random UUID by startPurchase when null or empty, so the caller's own object
     * carries the generated id.
     */
    private String gameOrderId;
    /**
     * Set by the handler from OrderQueryToken before the provider's purchase reads it.
     */
    private String orderQueryToken;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getOrderQueryToken() {
        return orderQueryToken;
    }

    public void setOrderQueryToken(String orderQueryToken) {
        this.orderQueryToken = orderQueryToken;
    }
}
