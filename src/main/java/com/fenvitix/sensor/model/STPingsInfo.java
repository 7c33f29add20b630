/*
 * Collects sensor readings into one pings request. getStringEntity wraps each sensor's own JSON
 * text in a {"pings":[...]} object. toQueueInfo packages that body with the pings endpoint and the
 * current time into an STQueueInfo.
 */
package com.fenvitix.sensor.model;

import android.content.Context;

import com.fenvitix.sensor.network.STApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class STPingsInfo {

    private List<STSensorInfo> sensorInfoList = new ArrayList<>();

    public STPingsInfo() {

    }

    public STPingsInfo(final List<STSensorInfo> sensorInfoList) {
        this.sensorInfoList = sensorInfoList;
    }

    public List<STSensorInfo> getSensorInfoList() {
        return sensorInfoList;
    }

    public void setSensorInfoList(List<STSensorInfo> sensorInfoList) {
        this.sensorInfoList = sensorInfoList;
    }

    /**
     * Element text is inserted verbatim, with ", " between items: two sensors A and B give
     * {"pings":[A, B]}, and an empty list gives {"pings":[]}.
     */
    public String getStringEntity() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        sb.append("\"pings\":");

        sb.append("[");

        int i = 0;

        for (STSensorInfo sensorInfo : getSensorInfoList()) {

            sb.append(sensorInfo.getStringEntity());

            if (i != (getSensorInfoList().size() - 1)) {
                sb.append(", ");
            }

            i++;
        }

        sb.append("]");

        sb.append("}");

        return sb.toString();
    }

    public STQueueInfo toQueueInfo(Context context) {
        Date date = new Date();
        // Formatted in the device's default time zone with no offset, and the same string is
        // passed for both date arguments below.
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);

        String serverUrl = STApi.getSensorAppApiBaseUrl(context) + "/users/pings";

        STQueueInfo queueInfo = new STQueueInfo(-1, serverUrl, this.getStringEntity(), "PINGs", "PINGs", "unprocessed", currentDateTimeString, currentDateTimeString);

        return queueInfo;
    }
}
