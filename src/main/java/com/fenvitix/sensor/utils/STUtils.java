/*
 * Stateless helpers. Date work is split between parseIsoDate for server dates, which carry a zone
 * or are UTC, and parseLocalDate for device-local strings. convertToCurrentTimeZone bridges the
 * two by writing a server date in the local pattern that parseLocalDate reads back. getTimeDiff,
 * getHumanReadableTimeInterval and getHumanReadableDateTimeFormat all work on such local strings.
 * The route helpers form a pair: getDirectionsUrl builds the request and decodePoly unpacks the
 * polyline in its answer.
 */
package com.fenvitix.sensor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: server date conversion and readable dates, route URL and
 * polyline decoding, distances, icons, object serialization for preferences and screen tracking.
 * Local date strings everywhere use the pattern "yyyy-MM-dd HH:mm:ss".
 */
public class STUtils {

    /**
     * Shared by the writer convertToCurrentTimeZone and the reader parseLocalDate, so a converted
     * date always parses back.
     */
    private static final String LOCAL_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Trailing zone of an ISO date: "Z", or an offset such as "+08:00" or "-0530".
     */
    private static final Pattern ISO_ZONE = Pattern.compile("(Z|[+-]\\d{2}:?\\d{2})$");

    /**
     * Converts a server date to local time. The server sends ISO dates such as
     * "2020-01-02T03:04:05.678Z"; an explicit offset such as "+08:00" is honoured and a date
     * without zone is taken as UTC. Example in UTC+8: "2020-01-02T03:04:05.678Z" gives
     * "2020-01-02 11:04:05". Null, empty or unparseable input gives "", which the callers' parsers
     * reject with a ParseException.
     */
    public static String convertToCurrentTimeZone(String utcIsoDate) {
        Date date = parseIsoDate(utcIsoDate);
        if (date == null) {
            return "";
        }
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_DATE_TIME_PATTERN, Locale.getDefault());
        localFormat.setTimeZone(TimeZone.getDefault());
        return localFormat.format(date);
    }

    /**
     * Local offset from UTC in ISO form, e.g. "+08:00" or "-05:30", appended by the callers to a
     * "yyyy-MM-dd'T'HH:mm:ss" date. Daylight saving time in force now is included.
     */
    public static String getCurrentUtcOffsetString() {
        // getOffset gives milliseconds and dividing by 60000 gives minutes. For example, 19800000
        // ms is 330 minutes, formatted as "+05:30"; -330 gives sign '-' and 5 h 30 min, "-05:30".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Turns a "yyyy-MM-dd" date into the device's medium date format, e.g. "Jan 2, 2020". An
     * unparseable date is returned unchanged.
     */
    public static String getHumanReadableDateFormat(String date, Context context) {
        try {
            // parse reads from the start and ignores trailing text, so a value that also carries a
            // time still gives its date.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
            return android.text.format.DateFormat.getMediumDateFormat(context).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Turns a local "yyyy-MM-dd HH:mm:ss" date into the device's medium date format and its time
     * format (12 or 24 hours, as set on the device), joined by separator, e.g. "Jan 2, 2020 11:04 AM".
     * An empty or unparseable value gives "N/A".
     */
    public static String getHumanReadableDateTimeFormat(String dateTime, Context context, String separator) {
        Date parsed = parseLocalDate(dateTime);
        if (parsed == null) {
            return "N/A";
        }
        return android.text.format.DateFormat.getMediumDateFormat(context).format(parsed)
                + separator
                + android.text.format.DateFormat.getTimeFormat(context).format(parsed);
    }

    /**
     * Time from one local "yyyy-MM-dd HH:mm:ss" date to another, shown in its largest whole unit
     * with the app-language unit word, e.g. "2 " + text_hours. Under one minute the seconds are
     * shown. Unparseable dates give "N/A".
     */
    public static String getHumanReadableTimeInterval(Context context, String from, String to) {
        // Checked first so bad input shows "N/A" rather than getTimeDiff's 0 shown as a
        // zero-seconds interval.
        if (parseLocalDate(from) == null || parseLocalDate(to) == null) {
            return "N/A";
        }
        // A negative difference fails every threshold and lands in the seconds branch, e.g. -120
        // gives "-120 " + text_seconds.
        int seconds = getTimeDiff(from, to);
        STLanguageHandler languageHandler = STLanguageHandler.getInstance(context);
        // Integer division drops the remainder: 90000 s is 1 day and 3599 s is 59 minutes.
        if (seconds >= 86400) {
            return (seconds / 86400) + " " + languageHandler.getStringValue("text_days");
        } else if (seconds >= 3600) {
            return (seconds / 3600) + " " + languageHandler.getStringValue("text_hours");
        } else if (seconds >= 60) {
            return (seconds / 60) + " " + languageHandler.getStringValue("text_minutes");
        } else {
            return seconds + " " + languageHandler.getStringValue("text_seconds");
        }
    }

    /**
     * Seconds from one local "yyyy-MM-dd HH:mm:ss" date to another; negative when "to" is earlier.
     * Text after the seconds (milliseconds, an offset) is ignored. An unparseable date gives 0.
     */
    public static int getTimeDiff(String from, String to) {
        Date fromDate = parseLocalDate(from);
        Date toDate = parseLocalDate(to);
        if (fromDate == null || toDate == null) {
            return 0;
        }
        // The difference is divided in long arithmetic before the cast, so sub-second parts are
        // truncated toward zero.
        return (int) ((toDate.getTime() - fromDate.getTime()) / 1000);
    }

    /**
     * True when the operation done now meets its window: for a shipment already picked up (now
     * being delivered) the delivery end date, otherwise the pickup end date. A shipment without an
     * end date cannot be late.
     */
    public static boolean isOperationOnTime(STShipmentInfo shipmentInfo) {
        String endDt;
        // Exact, case-sensitive match; any other status, null included, uses the pickup end date.
        if ("Picked Up".equals(shipmentInfo.getStatus())) {
            endDt = shipmentInfo.getDeliveryEndDt();
        } else {
            endDt = shipmentInfo.getPickupEndDt();
        }
        Date end = parseIsoDate(endDt);
        // after is strict, so a current time equal to the end still counts as on time. An end date
        // that parseIsoDate rejects (null, empty, "null" or malformed) also counts as on time.
        return end == null || !new Date().after(end);
    }

    /**
     * Sensor upload interval in seconds: 60 in the DMO package, else 180.
     */
    public static int getUpdateInterval(Context context) {
        if (STSystemUtils.isDMO(context)) {
            return STConstant.SENSOR_DATA_UPDATE_INTERVAL_VAL_DMO;
        }
        return STConstant.SENSOR_DATA_UPDATE_INTERVAL_VAL;
    }

    /**
     * Great-circle distance between two points. unit 'K' gives kilometres, 'N' nautical miles and
     * anything else statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        // Haversine formula on a sphere with a mean radius of 6371 km. Points one degree of
        // latitude apart give about 111.19 km, 60.04 nautical miles or 69.09 miles.
        double earthRadiusKm = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // atan2 of sqrt(a) and sqrt(1 - a) is half the central angle, so it is doubled before
        // scaling by the radius.
        double km = earthRadiusKm * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if (unit == 'K') {
            return km;
        } else if (unit == 'N') {
            // 1.852 km per nautical mile; the fallback below uses 1.609344 km per statute mile.
            return km / 1.852;
        }
        return km / 1.609344;
    }

    /**
     * Directions request for a driving route between two points, as a path on the app's own
     * server (STNetworkHandler.getGoogleRoute resolves it against the base URL); the answer's
     * routes[0].overview_polyline.points goes to decodePoly.
     */
    public static String getDirectionsUrl(LatLng origin, LatLng destination) {
        // Coordinates are written with Java's default double formatting and no URL encoding; the
        // comma between latitude and longitude is literal.
        return "/maps/api/directions/json"
                + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude
                + "&mode=driving";
    }

    /**
     * Decodes an encoded polyline (the Google polyline format: each coordinate is a zig-zag signed
     * difference to the previous one, in 1e-5 degrees, written as 5-bit groups plus 63) into its
     * points.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // A null polyline gives an empty list, not null.
        if (encoded == null) {
            return poly;
        }
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        // Each pass decodes one point: a latitude difference, then a longitude difference, added
        // to the running totals lat and lng.
        while (index < len) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Subtracting 63 restores the 6-bit chunk. The low 5 bits carry data, least
                    // significant group first, and bit 0x20 says another chunk follows; the loop
                    // also stops when the string runs out.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < len);
                // Zig-zag sign: an odd result is negative. For example, 3 gives ~1 = -2 and 4
                // gives 2.
                value[i] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // Totals are in 1e-5 degrees. For example, "AA" is two chunks of 'A' - 63 = 2, each
            // even, giving +1 and +1, so the point is (0.00001, 0.00001).
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /**
     * Battery icon for a sensor battery percentage: green above 50 %, amber above 20 %, red below.
     */
    @DrawableRes
    public static int getBatteryImageLevel(int battery) {
        // Boundaries fall to the lower colour: exactly 50 is amber, exactly 20 is red, and
        // negative values are red.
        if (battery > 50) {
            return android.R.drawable.presence_online;
        } else if (battery > 20) {
            return android.R.drawable.presence_away;
        }
        return android.R.drawable.presence_busy;
    }

    /**
     * A copy of the drawable tinted with the colour; the shared resource drawable is left as it
     * is.
     */
    public static Drawable changeDrawableColor(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Shakes the view sideways to point at a field that needs input.
     */
    public static void goyangTextField(View view) {
        // The cycle interpolator swings the 0-to-10-pixel move back and forth five times within
        // 500 ms, ending where it started.
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }

    /**
     * Serializes a Serializable object to a Base64 string for storage in preferences. An object
     * that cannot be serialized gives "".
     */
    public static String object2String(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException caught below.
            out.writeObject(object);
            out.close();
            // Base64.DEFAULT wraps long output with line breaks; string2Object decodes with the
            // same flag, which accepts them.
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverse of object2String. An empty or unreadable string gives null.
     */
    public static Object string2Object(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports the shown screen to analytics; the screen class is the activity's own class.
     */
    public static void recordScreenView(Activity activity, String screenName) {
        recordScreenView(activity, screenName, null);
    }

    /**
     * Reports the shown screen to analytics under screenName; screenClass, when not null, replaces
     * the activity's class name.
     */
    public static void recordScreenView(Activity activity, String screenName, String screenClass) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * Parses a local "yyyy-MM-dd HH:mm:ss" date; a "T" between date and time is accepted too.
     */
    private static Date parseLocalDate(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            // Parsed in the device's default zone. 'T' becomes a space so an ISO-style local
            // string is accepted, and parse ignores trailing text such as milliseconds or an
            // offset.
            return new SimpleDateFormat(LOCAL_DATE_TIME_PATTERN, Locale.getDefault())
                    .parse(dateTime.trim().replace('T', ' '));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses an ISO date "yyyy-MM-dd'T'HH:mm:ss[.fraction][zone]"; without zone it is UTC.
     */
    private static Date parseIsoDate(String isoDate) {
        if (isoDate == null) {
            return null;
        }
        // Spaces become 'T' so space-separated server dates parse too; the text "null" is treated
        // as missing, like an empty value.
        String value = isoDate.trim().replace(' ', 'T');
        if (value.equals("") || value.equalsIgnoreCase("null")) {
            return null;
        }

        // Default for dates without a zone.
        TimeZone zone = TimeZone.getTimeZone("UTC");
        Matcher zoneMatcher = ISO_ZONE.matcher(value);
        if (zoneMatcher.find()) {
            String zoneText = zoneMatcher.group(1);
            // The zone is cut off before parsing because neither format pattern has a zone field.
            value = value.substring(0, zoneMatcher.start());
            if (!zoneText.equals("Z")) {
                String digits = zoneText.replace(":", "");
                // The colon is removed and then put back at a fixed place, so both forms give the
                // same id: "+0530" and "+05:30" both become "GMT+05:30".
                zone = TimeZone.getTimeZone("GMT" + digits.substring(0, 3) + ":" + digits.substring(3));
            }
        }

        // Milliseconds: the fraction is cut or padded to three digits.
        int dot = value.indexOf('.');
        if (dot >= 0) {
            // For example, ".5" becomes "500" and ".123456" becomes "123", matching the SSS field.
            String fraction = (value.substring(dot + 1) + "000").substring(0, 3);
            value = value.substring(0, dot) + "." + fraction;
        }

        SimpleDateFormat format = new SimpleDateFormat(
                dot >= 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
