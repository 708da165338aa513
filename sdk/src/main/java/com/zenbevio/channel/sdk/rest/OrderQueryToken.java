package com.zenbevio.channel.sdk.rest;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Names the channel user and product of an order; handed to the channel with the purchase.
 */
public class OrderQueryToken {
    private String channelProductId;
    private String channelType;
    private String channelUid;

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    /**
     * Base64 of this token's JSON.
     */
    public String genOrderQueryToken() {
        return Base64.getEncoder().encodeToString(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
    }
}
