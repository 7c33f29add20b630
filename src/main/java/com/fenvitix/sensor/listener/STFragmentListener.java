/*
 * Callbacks reporting a tracking tap for one sensor, or a broadcast tap.
 */
package com.fenvitix.sensor.listener;

import com.fenvitix.sensor.model.STSensorInfo;

public interface STFragmentListener {

    void onTrackingButtonTapped(STSensorInfo sensorInfo);

    void onBroadcastButtonTapped();

}
