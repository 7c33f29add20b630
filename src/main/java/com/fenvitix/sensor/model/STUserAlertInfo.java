package com.fenvitix.sensor.model;

/**
 * Holds at most one alert setting per measurement kind (light, humidity, temperature and ambient),
 * each left null until set. STUserInfo.getUserAlertInfo fills it by the alert's type string, so a
 * second alert of the same type replaces the first.
 */
public class STUserAlertInfo {

    /**
     * Getters return the stored reference; nothing here copies or validates an alert.
     */
    private STAlertInfo lightAlertInfo;
    private STAlertInfo humidityAlertInfo;
    private STAlertInfo temperatureAlertInfo;
    private STAlertInfo ambientAlertInfo;

    public STAlertInfo getLightAlertInfo() {
        return lightAlertInfo;
    }

    public void setLightAlertInfo(STAlertInfo lightAlertInfo) {
        this.lightAlertInfo = lightAlertInfo;
    }

    public STAlertInfo getHumidityAlertInfo() {
        return humidityAlertInfo;
    }

    public void setHumidityAlertInfo(STAlertInfo humidityAlertInfo) {
        this.humidityAlertInfo = humidityAlertInfo;
    }

    public STAlertInfo getTemperatureAlertInfo() {
        return temperatureAlertInfo;
    }

    public void setTemperatureAlertInfo(STAlertInfo temperatureAlertInfo) {
        this.temperatureAlertInfo = temperatureAlertInfo;
    }

    public STAlertInfo getAmbientAlertInfo() {
        return ambientAlertInfo;
    }

    public void setAmbientAlertInfo(STAlertInfo ambientAlertInfo) {
        this.ambientAlertInfo = ambientAlertInfo;
    }

    @Override
    public String toString() {
        // Embeds each STAlertInfo's own toString, printing null for kinds that were never set.
        return "STUserAlertInfo{" +
                "lightAlertInfo=" + lightAlertInfo +
                ", humidityAlertInfo=" + humidityAlertInfo +
                ", temperatureAlertInfo=" + temperatureAlertInfo +
                ", ambientAlertInfo=" + ambientAlertInfo +
                '}';
    }
}
