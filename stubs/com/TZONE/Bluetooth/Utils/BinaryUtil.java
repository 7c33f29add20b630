// Stand-in for the TZONE BLE temperature sensor SDK (not available): byte array slicing and joining.
package com.TZONE.Bluetooth.Utils;

public class BinaryUtil {

    /**
     * A copy of length bytes starting at start. A range outside data throws
     * IndexOutOfBoundsException.
     */
    public static byte[] CloneRange(byte[] data, int start, int length) {
        byte[] range = new byte[length];
        System.arraycopy(data, start, range, 0, length);
        return range;
    }

    /** The arrays one after another in one new array. */
    public static byte[] MultipleMerge(byte[]... arrays) {
        int total = 0;
        for (byte[] array : arrays) {
            total += array.length;
        }
        byte[] merged = new byte[total];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, merged, offset, array.length);
            offset += array.length;
        }
        return merged;
    }
}
