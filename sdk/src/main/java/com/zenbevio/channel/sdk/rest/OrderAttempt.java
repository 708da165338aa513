/*
 * A write-only bean that Gson turns into the JSON for /order. Field names are the keys, and a null
 * status is left out because Gson skips nulls by default.
 */
package com.zenbevio.channel.sdk.rest;

/**
 * The order record that a purchase sends to the backend, before and after the payment.
 */
public class OrderAttempt {
    private String clientId;
    private String cpOrderId;
    private String productId;
    private String uid;
    /**
     * The provider name, or FAKECHL in debug mode.
     */
    private String authenticatorType;
    /**
     * Set only in debug mode on the second record, to SUCCESS or FAILED.
     */
    private String status;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAuthenticatorType(String authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
