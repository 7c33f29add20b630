/*
 * Read-only response holder: it has only getters, so reflective deserialization is the only way
 * its fields are filled. Any key absent from the answer leaves its field null.
 */
package com.fenvitix.sensor.model;

import com.fenvitix.sensor.model.user.STUserSensorModel;

/**
 * Details of one sensor as the server answers them; Gson fills the fields by name ("name",
 * "model" with "modelNbr", "firmware", "macAddr", "sensorCd").
 */
public class STSensorDetailInfo {

    private String name;
    /**
     * A nested object; it is null when the answer has no model.
     */
    private STUserSensorModel model;
    private String firmware;
    private String macAddr;
    private String sensorCd;

    public String getName() {
        return name;
    }

    public STUserSensorModel getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getSensorCd() {
        return sensorCd;
    }
}
