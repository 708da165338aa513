package com.zenbevio.channel.sdk.rest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Names the channel user whose order receipt the backend is asked for.
 */
public class ReceiptQueryToken {
    private String channelUid;
    private String channelType;

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * Base64 of this token's JSON.
     */
    public String genReceiptQueryToken() {
        return Base64.getEncoder().encodeToString(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
    }
}
