/*
 * A write-only bean that Gson serializes by reflection, so the private field names become the JSON
 * keys sent to /login.
 */
package com.zenbevio.channel.sdk.rest;

/**
 * The login record that a successful login sends to the backend.
 */
public class LoginAttemptRequest {
    private String clientId;
    private String clientSecret;
    private String deviceInfo;
    /**
     * Produced by genLoginReceipt. The same value is stored on UserInfo.
     */
    private String loginReceipt;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLoginReceipt(String loginReceipt) {
        this.loginReceipt = loginReceipt;
    }
}
