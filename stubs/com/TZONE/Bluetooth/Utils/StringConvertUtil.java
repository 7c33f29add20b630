// Stand-in for the TZONE BLE temperature sensor SDK (not available): hex and binary string conversions.
package com.TZONE.Bluetooth.Utils;

public class StringConvertUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits per byte, no separators: {0x01, 0x2C} gives "012C". */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /** The reverse of bytesToHexString; an odd digit count gets a leading 0. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Four binary digits per hex digit: "2C" gives "00101100". */
    public static String hexString2binaryString(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(hex.length() * 4);
        for (int i = 0; i < hex.length(); i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                throw new NumberFormatException("Not a hex digit: " + hex.charAt(i));
            }
            String bits = Integer.toBinaryString(digit);
            sb.append("0000", bits.length(), 4).append(bits);
        }
        return sb.toString();
    }
}
