/*
 * Holds the fields of one channel login and turns them into the login receipt string: Gson writes
 * this object's fields as JSON, which is then UTF-8 encoded and Base64 encoded. ChannelBackend
 * decodes that string back into a JSON object, so each field name here becomes a key that it
 * reads.
 */
package com.zenbevio.channel.sdk.rest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The channel login, encoded as the login receipt that the backend reads back.
 */
public class UserLoginToken {
    private String externalSession;
    private String externalUid;
    private String externalAppId;
    private String externalType;
    private String loginTime;

    public void setExternalSession(String externalSession) {
        this.externalSession = externalSession;
    }

    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public void setExternalAppId(String externalAppId) {
        this.externalAppId = externalAppId;
    }

    public void setExternalType(String externalType) {
        this.externalType = externalType;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Base64 of this token's JSON.
     */
    public String genLoginReceipt() {
        // Gson uses the private field names as JSON keys, so renaming a field changes the key the
        // backend sees. By Gson's default, fields left null are omitted rather than written as
        // null.
        return Base64.getEncoder().encodeToString(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
    }
}
