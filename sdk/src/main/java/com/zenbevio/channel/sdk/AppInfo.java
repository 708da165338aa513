/*
 * Holds the game's settings that the SDK reads. The app id goes to the provider's init and to the
 * login token, and the client id and secret go into backend records. Debug swaps the channel type
 * for FAKECHL.
 */
package com.zenbevio.channel.sdk;

/**
 * The game's app info, handed to ChannelService.init.
 */
public class AppInfo {
    private String appId;
    private String clientId;
    /**
     * Sent as it stands inside the login record that goes to /login.
     */
    private String clientSecret;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
