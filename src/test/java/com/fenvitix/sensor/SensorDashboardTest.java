package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STSensorFragment;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the sensor tab of a driver with a paired sensor, and the sensor's details. */
@RunWith(RobolectricTestRunner.class)
public class SensorDashboardTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        SensorFeed.resetSingletons();
        app = new AppDriver();
        SensorFeed.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        SensorFeed.resetSingletons();
        app.stop();
    }

    @Test
    public void pairedSensorReadingsChartsAndDetail() {
        SensorFeed.TzSensor sensor = new SensorFeed.TzSensor("20190002", "C1:00:00:19:00:02").reading(5.5, 45.0);
        sensor.battery = 87;
        STMainBottomNavActivity main = SensorFeed.logIn(app, "driver03", "pair123");
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof STSensorFragment);
        SensorFeed.startRequestedService();

        sensor.advertise(-61);
        View view = tab.getView();
        assertEquals("20190002", text(view, R.id.sensor_mac_address_label));
        assertEquals("5.50", text(view, R.id.selected_sensor_val_label));
        assertEquals("87%", text(view, R.id.connection_status_val_label));
        LineChart temperatures = view.findViewById(R.id.temperature_chart);
        assertEquals(5.5f, temperatures.getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0.001f);
        LineChart humidities = view.findViewById(R.id.humidity_chart);
        assertEquals(45f, humidities.getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0.001f);

        view.findViewById(R.id.sensor_mac_address_layout).performClick();
        STSensorDetailActivity detail = (STSensorDetailActivity) app.follow(main);
        AppDriver.waitFor("the sensor's details", () -> text(detail.getWindow().getDecorView(), R.id.sensor_code_label).equals("13201116"));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Sensor: TZ Logger 20190002", text(screen, R.id.sensor_name_label));
        assertEquals("TZ-BT04", text(screen, R.id.sesor_model_label));
        assertEquals("20190002", text(screen, R.id.sensor_mac_address_label));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
