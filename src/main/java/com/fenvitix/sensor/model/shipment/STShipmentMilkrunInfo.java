/*
 * Holds a private list of STShipmentInfo shipments, which starts out empty.
 */
package com.fenvitix.sensor.model.shipment;

import java.util.ArrayList;
import java.util.List;

public class STShipmentMilkrunInfo {
    private List<STShipmentInfo> shipments = new ArrayList<STShipmentInfo>();

    public STShipmentMilkrunInfo() {
    }
}
