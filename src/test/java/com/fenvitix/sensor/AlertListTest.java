/*
 * Checks the alert list and the alert map in two ways: one test lets a live reading travel from a
 * simulated Bluetooth advertisement through the started sensor service, and the others write
 * alerts straight into STDatabaseHandler with store and open the list directly. Each list change
 * is followed by waitForList, after which rows and valuesShown read the adapter's rows and the
 * number each row shows.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STBroadcastFragment;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Alerts STSensorService stores show in STAlertListActivity and on STAlertMapsActivity; the list's
 * status, date and sensor filters and the clear action.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertListTest {

    /**
     * Its setUp grants location permission and turns Bluetooth on; setUp runs it before the
     * AppDriver is created, so both are in place from the first screen.
     */
    private final AlertSteps steps = new AlertSteps();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        steps.setUp();
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        steps.tearDown();
        app.stop();
    }

    @Test
    public void aReadingPastTheThresholdShowsAsAnAlertWithItsMarker() {
        STMainBottomNavActivity main = app.login("driver01", "drive123");
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The live path needs the broadcast tab as main's content, because its alert button is
        // what opens the list below.
        assertTrue(tab instanceof STBroadcastFragment);
        app.startRequestedSensorService();
        // The fix is reported before the reading so the alert it raises carries this position,
        // which the marker checks below compare to within 1e-9.
        AlertSteps.reportLocation(37.3352, -121.8811);
        // driver01's Temperature threshold is 2..8; the humidity is inside 10..80.
        AlertSteps.advertise(AlertSteps.DRIVER01_SENSOR, 12.5, 45);

        tab.getView().findViewById(R.id.alert_button).performClick();
        STAlertListActivity list = (STAlertListActivity) app.follow(main);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        List<String> texts = AppDriver.texts(rows.get(0));
        // The row's text is passed as the failure message; 12.5 must show with two decimals and
        // its unit.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Temperature", "Upper limit", "12.50 °C")));

        rows.get(0).findViewById(R.id.show_on_map_layout).performClick();
        STAlertMapsActivity maps = (STAlertMapsActivity) app.follow(list);
        List<Marker> markers = AlertSteps.mapOf(maps).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Temperature", markers.get(0).getTitle());
        assertEquals(37.3352, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-121.8811, markers.get(0).getPosition().longitude, 1e-9);
        assertTrue(markers.get(0).getSnippet(), markers.get(0).getSnippet().startsWith("TEMP: 12.50 °C on "));
    }

    @Test
    public void clearingAnAlertMovesItFromNewToCleared() {
        String now = today() + " 10:00:00";
        store("temp", "12.50", now);
        store("h2o", "90.00", now);
        STAlertListActivity list = open();

        // The row is found by its value rather than its position, so the test does not depend on
        // the list's order.
        View temperature = rows(list).get(valuesShown(list).indexOf("12.50"));
        temperature.findViewById(R.id.clear_alert_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(list);

        assertEquals(Arrays.asList("90.00"), filter(list, R.id.new_alert_button));
        assertEquals(Arrays.asList("12.50"), filter(list, R.id.cleared_alert_button));
        assertEquals(2, filter(list, R.id.all_alert_button).size());
    }

    @Test
    public void dateAndSensorFiltersPickTheirAlerts() {
        store("temp", "12.50", today() + " 10:00:00");
        store("ambient", "-3.00", "2030-01-05 09:30:00");
        store("h2o", "90.00", "2030-01-05 11:45:00");
        STAlertListActivity list = open();

        list.findViewById(R.id.calendar_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so this picks 5 January 2030, the day both older alerts
        // carry.
        picker.updateDate(2030, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(list);
        assertEquals(Arrays.asList("-3.00", "90.00"), sorted(valuesShown(list)));

        // The temperature icon matches both temp and ambient alerts, and today's 12.50 is among
        // them, so picking a sensor does not keep the date chosen above.
        assertEquals(Arrays.asList("-3.00", "12.50"), sorted(pickSensor(list, R.id.temperature_image_view)));
        assertEquals(Arrays.asList("90.00"), pickSensor(list, R.id.humidity_image_view));
    }

    @Test
    public void mapButtonShowsTodaysAlerts() {
        store("temp", "12.50", today() + " 08:00:00", 37.33, -121.88);
        store("h2o", "90.00", today() + " 09:00:00", 37.80, -122.27);
        store("ambient", "-3.00", "2030-01-05 09:30:00", 36.74, -119.78);
        STAlertListActivity list = open();

        list.findViewById(R.id.maps_button).performClick();
        STAlertMapsActivity maps = (STAlertMapsActivity) app.follow(list);
        GoogleMap map = AlertSteps.mapOf(maps);
        // The markers are read only once two are present, since the map fills in after the click
        // returns.
        AppDriver.waitFor("today's alerts", () -> map.getMarkers().size() == 2);
        List<String> snippets = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Each snippet is cut before " on " so the date that follows stays out of the
            // comparison: "TEMP: 12.50 °C on ..." becomes "TEMP: 12.50 °C".
            snippets.add(marker.getSnippet().substring(0, marker.getSnippet().indexOf(" on ")));
        }
        assertEquals(Arrays.asList("H2O: 90.00 %rH", "TEMP: 12.50 °C"), sorted(snippets));
        assertEquals("2/2", ((TextView) maps.findViewById(R.id.page_indicator_label)).getText().toString());
    }

    private STAlertListActivity open() {
        // Starts the list directly with a "fromMain" extra of "1" instead of going through main,
        // then waits for the first load so callers see the stored alerts.
        Intent intent = new Intent(AppDriver.context(), STAlertListActivity.class).putExtra("fromMain", "1");
        STAlertListActivity list = app.start(STAlertListActivity.class, intent);
        waitForList(list);
        return list;
    }

    private static void store(String sensor, String value, String date) {
        store(sensor, value, date, 37.33, -121.88);
    }

    /** An alert as STSensorService stores it. */
    private static void store(String sensor, String value, String date, double lat, double lon) {
        STSensorAlertInfo alert = new STSensorAlertInfo();
        // Only "h2o" counts as humidity, getting the humidity title and %rH; any other name, such
        // as temp or ambient, gets the temperature title and °C. Every alert starts with status
        // "new".
        alert.setTitle(sensor.equals("h2o") ? "humidity_text" : "temperature_text");
        alert.setDescription("upper_limit_text");
        alert.setSensor(sensor);
        alert.setValue(value);
        alert.setUnit(sensor.equals("h2o") ? "%rH" : "°C");
        alert.setLat(lat);
        alert.setLon(lon);
        alert.setDate(date);
        alert.setStatus("new");
        alert.setSeverity("Warning");
        STDatabaseHandler.getInstance(AppDriver.context()).storeAlert(alert);
    }

    private static List<String> filter(STAlertListActivity list, int button) {
        list.findViewById(button).performClick();
        waitForList(list);
        return valuesShown(list);
    }

    private static List<String> pickSensor(STAlertListActivity list, int icon) {
        list.findViewById(R.id.sensor_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(icon).performClick();
        waitForList(list);
        return valuesShown(list);
    }

    private static void waitForList(STAlertListActivity list) {
        // Treats the progress bar reaching GONE as the end of a load; the view is found once and
        // then polled.
        View progress = list.findViewById(R.id.progress_bar);
        AppDriver.waitFor("the alert list", () -> progress.getVisibility() == View.GONE);
    }

    private static List<View> rows(STAlertListActivity list) {
        ListView listView = list.findViewById(R.id.queue_listview);
        List<View> rows = new ArrayList<>();
        // A hidden list counts as empty even if its adapter still holds items; each row is built
        // by the adapter with no view to recycle, so no layout pass is needed.
        if (listView.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                rows.add(listView.getAdapter().getView(i, null, listView));
            }
        }
        return rows;
    }

    /** The number each shown row gives, without its unit. */
    private static List<String> valuesShown(STAlertListActivity list) {
        List<String> values = new ArrayList<>();
        for (View row : rows(list)) {
            String value = ((TextView) row.findViewById(R.id.value_label)).getText().toString();
            // Cuts at the first space, so "12.50 °C" gives "12.50"; a value with no space makes
            // indexOf return -1 and substring throw.
            values.add(value.substring(0, value.indexOf(' ')));
        }
        return values;
    }

    private static List<String> sorted(List<String> values) {
        List<String> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return copy;
    }

    private static String today() {
        // Formats today in the default locale as yyyy-MM-dd, so store's callers build today's date
        // strings by appending a time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
