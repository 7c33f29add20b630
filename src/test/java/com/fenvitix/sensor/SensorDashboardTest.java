/*
 * Exercises what a driver with a paired sensor sees. Readings advertised by a simulated TZ sensor
 * from SensorFeed reach the sensor tab's labels and charts and the alert store; the tests also
 * cover the detail screen with its support mail and the sensor options screen. The reading tests
 * log in as driver03 and start the sensor service the login requested before any advertisement,
 * since readings arrive through that service. Bluetooth is switched on in setUp so the service can
 * receive them.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STSensorFragment;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.github.mikephil.charting.charts.LineChart;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sensor tab of a driver with a paired sensor, the sensor's details, its alert thresholds and the sensor options. */
@RunWith(RobolectricTestRunner.class)
public class SensorDashboardTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SensorFeed.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void pairedSensorReadingsChartsAndDetail() {
        // The reading of 5.5 and 45.0 and the battery of 87 are set before advertising, so the
        // first advertisement carries them.
        SensorFeed.TzSensor sensor = new SensorFeed.TzSensor("20190002", "C1:00:00:19:00:02").reading(5.5, 45.0);
        sensor.battery = 87;
        STMainBottomNavActivity main = app.login("driver03", "pair123");
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof STSensorFragment);
        app.startRequestedSensorService();

        sensor.advertise(-61);
        View view = tab.getView();
        // The tab shows the serial, the temperature with two decimals, the battery as a
        // percentage, and the reading as each chart's first entry.
        assertEquals("20190002", text(view, R.id.sensor_mac_address_label));
        assertEquals("5.50", text(view, R.id.selected_sensor_val_label));
        assertEquals("87%", text(view, R.id.connection_status_val_label));
        LineChart temperatures = view.findViewById(R.id.temperature_chart);
        assertEquals(5.5f, temperatures.getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0.001f);
        LineChart humidities = view.findViewById(R.id.humidity_chart);
        assertEquals(45f, humidities.getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0.001f);

        view.findViewById(R.id.sensor_mac_address_layout).performClick();
        STSensorDetailActivity detail = (STSensorDetailActivity) app.follow(main);
        // The detail labels are filled from the server, so the test waits for the sensor code
        // before it reads the others.
        AppDriver.waitFor("the sensor's details", () -> text(detail.getWindow().getDecorView(), R.id.sensor_code_label).equals("13201116"));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Sensor: TZ Logger 20190002", text(screen, R.id.sensor_name_label));
        assertEquals("TZ-BT04", text(screen, R.id.sesor_model_label));
        assertEquals("20190002", text(screen, R.id.sensor_mac_address_label));

        screen.findViewById(R.id.tech_support_button).performClick();
        // The support button starts a chooser; its EXTRA_INTENT holds the mail intent with
        // recipient and subject.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Technical support 20190002", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * driver03's thresholds: temperature 2..8 °C, humidity 10..80 %. A reading outside them is
     * stored as a new alert, at most one per kind every five minutes.
     */
    @Test
    public void readingsOutsideTheThresholdsAreStoredAsAlerts() {
        SensorFeed.TzSensor sensor = new SensorFeed.TzSensor("20190002", "C1:00:00:19:00:02");
        app.login("driver03", "pair123");
        app.startRequestedSensorService();

        // 5.0 and 50.0 lie inside the thresholds, so no alert is stored.
        sensor.reading(5.0, 50.0).advertise(-60);
        assertEquals(0, STSensorAlertInfo.getAlertList(AppDriver.context(), "").size());
        // 9.5 and 85.0 are both above their upper limits, which stores one temperature and one
        // humidity alert. The following 1.0 is below the lower limit but falls within five minutes
        // of the temperature alert, so the count stays at two.
        sensor.reading(9.5, 85.0).advertise(-60);
        sensor.reading(1.0, 50.0).advertise(-60);
        List<STSensorAlertInfo> alerts = STSensorAlertInfo.getAlertList(AppDriver.context(), "");
        assertEquals(2, alerts.size());
        for (STSensorAlertInfo alert : alerts) {
            // Alerts are told apart by their sensor field, "temp" for temperature; the other is
            // the humidity alert.
            String expected = alert.getSensor().equals("temp") ? "9.50" : "85.00";
            assertEquals(alert.getSensor(), expected, alert.getValue());
            assertEquals("upper_limit_text", alert.getDescription());
            assertEquals("new", alert.getStatus());
        }
    }

    /** The sensor options (a settings row of the DMO package only) choose the sensor tab's charts. */
    @Test
    public void sensorOptionsChooseTheSensorTabsCharts() {
        STMainBottomNavActivity main = app.login("driver03", "pair123");
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The humidity chart starts hidden for this driver.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.humidity_chart_layout).getVisibility());

        STSensorOptionActivity options = app.start(STSensorOptionActivity.class);
        // Ticking humidity and activating closes the options with RESULT_OK.
        options.findViewById(R.id.humidity_sensor_checkbox).performClick();
        options.findViewById(R.id.activate_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());

        BottomNavigation nav = main.findViewById(R.id.bottom_nav);
        // Switching to the last tab and back builds a new sensor fragment that reads the saved
        // options, so the fragment must be fetched again afterwards.
        nav.setSelectedIndex(nav.getMenuItemCount() - 1, false);
        AppDriver.idle();
        nav.setSelectedIndex(0, false);
        AppDriver.idle();
        tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof STSensorFragment);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.humidity_chart_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.temperature_chart_layout).getVisibility());
    }

    static String text(View root, int id) {
        // The cast assumes the id names a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
