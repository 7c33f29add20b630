/*
 * Immutable pair of strings fixed by the constructor. Neither value is checked, so a null text or
 * hint reaches whatever displays it.
 */
package com.fenvitix.sensor.model.shipment;

/**
 * Header row of the shipment screens: the button text (e.g. "DELIVERY") and the hint below it.
 */
public class STShipmentDetailButtonItem {

    private String buttonText;
    private String description;

    public STShipmentDetailButtonItem(String buttonText, String description) {
        this.buttonText = buttonText;
        this.description = description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }
}
