/*
 * getUom builds a new mutable list of seven uom labels in a fixed order on each call, so a caller
 * can change its copy without affecting other callers.
 */
package com.fenvitix.sensor.model.shipment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class STShipmentProperty {
    public static List<String> getUom(Context context) {
        List<String> uom = new ArrayList<String>();
        uom.add("Barrel");
        uom.add("Bottle");
        uom.add("Box");
        uom.add("Carton");
        uom.add("Case");
        uom.add("Pallet");
        uom.add("Pieces");
        return uom;
    }
}
