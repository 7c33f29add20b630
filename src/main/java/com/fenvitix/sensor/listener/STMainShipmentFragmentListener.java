/*
 * Callbacks reporting timer progress in seconds, timer completion, and shipment reloads.
 */
package com.fenvitix.sensor.listener;

public interface STMainShipmentFragmentListener {

    void onTimerUpdated(float second);
    void onTimerFinished();
    void onShipmentReloaded();

}
