/*
 * The logged-in user that ChannelHandler builds on a successful login and passes to
 * onLoginFinished. Its presence marks the session as logged in.
 */
package com.zenbevio.channel.sdk;

public class UserInfo {
    /**
     * The provider's UID, later sent as the user in order records and in receipt and order query
     * tokens.
     */
    private String userId;
    private String userToken;
    private String channel;
    /**
     * The same generated receipt that goes to the backend in the login record.
     */
    private String loginReceipt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLoginReceipt() {
        return loginReceipt;
    }

    public void setLoginReceipt(String loginReceipt) {
        this.loginReceipt = loginReceipt;
    }
}
