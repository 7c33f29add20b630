/*
 * Holds the state of one editable row. The constructor fixes the icon, labels, input type and
 * mandatory flag, while value and focused change as the user types and moves between rows. Nothing
 * here enforces mandatory: a caller must compare isMandatory with an empty or null getValue
 * itself.
 */
package com.fenvitix.sensor.model.shipment;

/**
 * Input row of the shipment screens (loader/POD name or quantity): icon, title, hint, the typed
 * value and its unit. inputType tells which value of the update it fills ("Loader" or
 * "Quantity"); a mandatory row must not stay empty.
 */
public class STShipmentDetailInputItem {

    /**
     * Stored as given, as an int resource id.
     */
    private int iconResource;
    private String title;
    private String hint;
    private String value;
    private String unit;
    private String inputType;
    private boolean mandatory;
    private boolean focused;

    public STShipmentDetailInputItem(int iconResource, String title, String hint, String value, String unit, String inputType, boolean mandatory, boolean focused) {
        this.iconResource = iconResource;
        this.title = title;
        this.hint = hint;
        this.value = value;
        this.unit = unit;
        this.inputType = inputType;
        this.mandatory = mandatory;
        this.focused = focused;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public String getInputType() {
        return inputType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Only a flag on this row. Setting it does not clear it on any other row, so a caller moving
     * focus must clear the previous row itself.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
