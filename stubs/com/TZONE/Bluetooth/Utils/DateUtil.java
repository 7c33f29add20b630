// Stand-in for the TZONE BLE temperature sensor SDK (not available): date helpers. The SDK keeps every time in UTC (the
// sensors count UTC seconds), so ToString and ToData format and parse in UTC; DateAddHours(t, GetTimeZone() / 60.0)
// shifts a time so that its UTC reading shows the local clock.
package com.TZONE.Bluetooth.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The time written in value (read as UTC), or null when value is null or does not match. */
    public static Date ToData(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return utcFormat(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** date written in UTC with pattern. */
    public static String ToString(Date date, String pattern) {
        return utcFormat(pattern).format(date);
    }

    public static Date GetUTCTime() {
        return new Date();
    }

    /** The device's current offset from UTC in minutes, e.g. 480 for UTC+8. */
    public static int GetTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static Date DateAddHours(Date date, double hours) {
        return new Date(date.getTime() + Math.round(hours * 3600000d));
    }
}
