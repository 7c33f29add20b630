/*
 * Immutable card model: all five values come in through the constructor and there are no setters,
 * so a changed threshold needs a new instance.
 */
package com.fenvitix.sensor.model;

/**
 * One card of the notification threshold grid: the sensor type ("light", "humidity",
 * "temperature" or "update_interval"), the value with its unit, a description and an icon.
 */
public class STNotificationThresholdInfo {

    private String sensorType;
    private String value;
    private String unit;
    private String description;
    /**
     * An int resource id for the icon, stored as given and not checked here.
     */
    private int drawableId;

    public STNotificationThresholdInfo(String sensorType, String value, String unit, String description, int drawableId) {
        this.sensorType = sensorType;
        this.value = value;
        this.unit = unit;
        this.description = description;
        this.drawableId = drawableId;
    }

    public String getSensorType() {
        return sensorType;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return description;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
