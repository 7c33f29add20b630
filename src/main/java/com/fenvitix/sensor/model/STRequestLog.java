/*
 * Mutable record with a no-argument constructor and a setter for every field, so it is filled
 * field by field. All values, including the times, are strings, so nothing here orders or compares
 * them. id has a setter but no getter; it leaves the object only through toString or
 * serialization. Because the class is Serializable, every field is written when the object is
 * passed whole, so any field added later must itself be serializable.
 */
package com.fenvitix.sensor.model;

import java.io.Serializable;

/**
 * One logged server request and its answer (a row of op_log). Serializable so the log list can
 * hand it to the detail screen; the times look like "2020-01-02T10:30:00".
 */
public class STRequestLog implements Serializable {

    /**
     * Kept as a string, not a number; setId stores whatever text the caller passes.
     */
    private String id;
    private String tag;
    /**
     * requestTime and responseTime are separate strings; no duration is worked out here.
     */
    private String requestTime;
    private String requestUrl;
    private String requestMethod;
    /**
     * Headers are stored as one string rather than a map.
     */
    private String requestHeader;
    private String requestEntity;
    private String response;
    private String responseTime;
    /**
     * general1 to general5 are carried and printed as given; nothing in this class reads or
     * interprets them.
     */
    private String general1;
    private String general2;
    private String general3;
    private String general4;
    private String general5;

    /**
     * Every field starts null; the setters fill them in any order.
     */
    public STRequestLog() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public String getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(String requestEntity) {
        this.requestEntity = requestEntity;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getGeneral1() {
        return general1;
    }

    public void setGeneral1(String general1) {
        this.general1 = general1;
    }

    public String getGeneral2() {
        return general2;
    }

    public void setGeneral2(String general2) {
        this.general2 = general2;
    }

    public String getGeneral3() {
        return general3;
    }

    public void setGeneral3(String general3) {
        this.general3 = general3;
    }

    public String getGeneral4() {
        return general4;
    }

    public void setGeneral4(String general4) {
        this.general4 = general4;
    }

    public String getGeneral5() {
        return general5;
    }

    public void setGeneral5(String general5) {
        this.general5 = general5;
    }

    /**
     * The whole entry as text; this is what the debug screen e-mails.
     */
    @Override
    public String toString() {
        // Fields that were never set print as 'null' inside their quotes. The full request,
        // response and header text appear unabridged, so the string can be long.
        return "STRequestLog{" +
                "id='" + id + '\'' +
                ", tag='" + tag + '\'' +
                ", requestTime='" + requestTime + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", requestHeader='" + requestHeader + '\'' +
                ", requestEntity='" + requestEntity + '\'' +
                ", response='" + response + '\'' +
                ", responseTime='" + responseTime + '\'' +
                ", general1='" + general1 + '\'' +
                ", general2='" + general2 + '\'' +
                ", general3='" + general3 + '\'' +
                ", general4='" + general4 + '\'' +
                ", general5='" + general5 + '\'' +
                '}';
    }
}
