/*
 * Row state with a title and icon fixed at construction and a value that setValue replaces as the
 * description is edited. The icon int is stored as given and never checked.
 */
package com.fenvitix.sensor.model.shipment;

/**
 * Description row of the driver event screen: its title, the text (the event description,
 * which the driver may edit) and an icon.
 */
public class STShipmentEventDescItem {

    private String title;
    private String value;
    private int icon;

    public STShipmentEventDescItem(String title, String value, int icon) {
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
