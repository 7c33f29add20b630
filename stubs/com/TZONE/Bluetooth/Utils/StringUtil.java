// Stand-in for the TZONE BLE temperature sensor SDK (not available): string padding.
package com.TZONE.Bluetooth.Utils;

public class StringUtil {

    /**
     * Pads with leading '0' up to totalWidth characters (the SDK pads digit strings); a longer
     * string is returned as it is.
     */
    public static String PadLeft(String value, int totalWidth) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < totalWidth; i++) {
            sb.append('0');
        }
        return sb.append(value).toString();
    }
}
