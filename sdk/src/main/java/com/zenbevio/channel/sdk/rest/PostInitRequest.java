/*
 * The device record that Gson serializes for /device. Its getters let ChannelHandler check the
 * device id and log the record.
 */
package com.zenbevio.channel.sdk.rest;

/**
 * The device record that init sends to the backend.
 */
public class PostInitRequest {
    /**
     * The constant names go into type through toString, so renaming one changes the value the
     * backend receives, e.g. serialNumber.
     */
    public enum deviceIdType {
        IMEI,
        serialNumber
    }

    private String packageName;
    private String appName;
    private String type;
    /**
     * An IMEI, or the serial number when the IMEI is null or blank. The type field records which
     * one was sent.
     */
    private String deviceId;
    private String clientId;
    private String deviceInfo;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
