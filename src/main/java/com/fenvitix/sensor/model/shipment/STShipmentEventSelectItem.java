/*
 * Row state with a title and icon fixed at construction and a value that setValue replaces when
 * another event is chosen. The icon int is stored as given and never checked.
 */
package com.fenvitix.sensor.model.shipment;

/**
 * Event row of the driver event screen: its title, the chosen event name (or the prompt
 * to choose one) and an icon.
 */
public class STShipmentEventSelectItem {

    private String title;
    private String value;
    private int icon;

    public STShipmentEventSelectItem(String title, String value, int icon) {
        this.title = title;
        this.value = value;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }
}
