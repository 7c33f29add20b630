/*
 * Mutable bag of twelve string fields, each with a getter and setter, and no logic of its own.
 * Callers fill it through setters and read it back through getters. Nothing checks that a field
 * was set, so any getter returns null for a value that was never assigned.
 */
package com.fenvitix.sensor.model;

/**
 * Values of a login request (device, app, network, language and credentials). STLoginActivity
 * builds the request JSON from these getters.
 */
public class STLoginInfo {

    /**
     * identifyKey, regId and appId are carried as opaque strings; nothing here parses or validates
     * them.
     */
    private String identifyKey;
    private String deviceName;
    private String deviceType;
    private String version;
    private String appFrom;
    private String appVersion;
    private String appId;
    private String networkType;
    private String regId;
    private String language;
    private String password;
    private String userId;

    /**
     * Leaves every field null. No constructor takes the values, so each one must be set separately
     * before the getters are used.
     */
    public STLoginInfo() {
    }

    public String getIdentifyKey() {
        return identifyKey;
    }

    public void setIdentifyKey(String identifyKey) {
        this.identifyKey = identifyKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppFrom() {
        return appFrom;
    }

    public void setAppFrom(String appFrom) {
        this.appFrom = appFrom;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returned exactly as it was set, with no copying or masking.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * userId is independent of identifyKey; setting one does not change the other.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
