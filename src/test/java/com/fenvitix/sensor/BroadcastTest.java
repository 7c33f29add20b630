/*
 * Tests broadcast mode with simulated TZ sensors from SensorFeed. setUp turns Bluetooth on. Login
 * lands on STBroadcastFragment, and the sensor service the app asked for is started so that
 * advertisements reach the list. The first test then opens one sensor's live screen, sends a new
 * reading, and opens its graph, checking the labels and chart data at each step. The second test
 * runs under a German locale.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.SensorDashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fenvitix.sensor.fragment.STBroadcastFragment;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Broadcast mode lists the sensors in range; a sensor's live view and its graph. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Turned on before login, so the app finds Bluetooth on when it starts.
        SensorFeed.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void sensorsInRangeThenOneSensorLiveAndItsGraph() {
        // Each sensor has a serial, a MAC address and a reading of temperature and humidity. The
        // freezer reports no humidity (null).
        SensorFeed.TzSensor chiller = new SensorFeed.TzSensor("20190001", "C1:00:00:19:00:01").reading(4.2, 50.1);
        SensorFeed.TzSensor freezer = new SensorFeed.TzSensor("20190002", "C1:00:00:19:00:02").reading(-18.5, null);
        STMainBottomNavActivity main = app.login(AppDriver.DRIVER, AppDriver.PASSWORD);
        // R.id.content holds the fragment of the tab currently shown.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof STBroadcastFragment);
        // The service must run before the sensors advertise, because the list only fills while it
        // runs.
        app.startRequestedSensorService();

        chiller.advertise(-60);
        freezer.advertise(-75);
        View view = tab.getView();
        // The count label shows both sensors.
        assertEquals("2", text(view, R.id.num_sensor_label));
        ListView list = view.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        List<String> first = AppDriver.texts(list.getAdapter().getView(0, null, list));
        // 4.2 is shown as "4.20°", humidity 50.1 as "50.10%" and RSSI -60 as "-60dBm", along with
        // the "TZ-BT04" text. The freezer row has no humidity, so only three texts are required
        // there.
        assertTrue(first.toString(), first.containsAll(List.of("SN20190001", "TZ-BT04", "4.20°", "50.10%", "-60dBm")));
        List<String> second = AppDriver.texts(list.getAdapter().getView(1, null, list));
        assertTrue(second.toString(), second.containsAll(List.of("SN20190002", "-18.50°", "-75dBm")));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping row 0 starts STSensorActivity from the main screen.
        STSensorActivity live = (STSensorActivity) app.follow(main);
        View screen = live.getWindow().getDecorView();
        assertEquals("SN20190001", text(screen, R.id.toolbar_title));
        // The new reading 4.6 is split at its point: "4." goes in the main label and "60°" in the
        // decimal label. Humidity 52.0 appears as "52.00" in the left label.
        chiller.reading(4.6, 52.0).advertise(-58);
        assertEquals("4.", text(screen, R.id.main_value_label));
        assertEquals("60°", text(screen, R.id.decimal_value_label));
        assertEquals("52.00", text(screen, R.id.left_value_label));
        assertEquals("-58dBm", text(screen, R.id.rssi_val_label));

        screen.findViewById(R.id.history_button).performClick();
        STGraphActivity graph = (STGraphActivity) app.follow(live);
        LineChart temperatures = graph.findViewById(R.id.temperature_graph);
        // The chart holds one temperature point, the 4.6 reading. The 4.2 seen on the list screen
        // is not in it.
        assertEquals(1, temperatures.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(4.6f, temperatures.getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0.001f);
        // The humidity graph is shown and the light graph is hidden for this sensor.
        assertEquals(View.VISIBLE, graph.findViewById(R.id.humidity_graph_layout).getVisibility());
        assertEquals(View.GONE, graph.findViewById(R.id.light_graph_layout).getVisibility());
    }

    /** A phone whose decimal separator is a comma still splits the live reading at its point. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void liveViewOnAPhoneWithADecimalComma() {
        // Under de-rDE, numbers are formatted with a comma as the decimal separator.
        SensorFeed.TzSensor chiller = new SensorFeed.TzSensor("20190001", "C1:00:00:19:00:01").reading(4.2, 50.1);
        STMainBottomNavActivity main = app.login(AppDriver.DRIVER, AppDriver.PASSWORD);
        app.startRequestedSensorService();
        chiller.advertise(-60);
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View screen = ((STSensorActivity) app.follow(main)).getWindow().getDecorView();
        // 4.2 still splits into "4." and "20°". The point in the label comes from the layout of
        // the labels, not from the locale.
        assertEquals("4.", text(screen, R.id.main_value_label));
        assertEquals("20°", text(screen, R.id.decimal_value_label));
    }
}
