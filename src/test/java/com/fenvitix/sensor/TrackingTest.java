/*
 * Logs in a driver whose first tab is the tracking fragment and checks that the last-update label
 * shows "N/A" before any location arrives. It then starts the sensor service the app asked for and
 * reports one location. The map must then hold exactly one marker at that point, with the camera
 * centred on it, and the label must have changed. AlertSteps and AppDriver are set up and torn
 * down in the same order as the other alert tests.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STTrackingFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The tracking tab of a driver in mode "none" follows the location STSensorService reports. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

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
    public void trackingTabShowsTheDriverWhereTheServiceReportsHim() {
        STMainBottomNavActivity main = app.login("driver02", "track123");
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The tab is read straight after login, so this checks that tracking is the default tab.
        assertTrue(tab instanceof STTrackingFragment);
        TextView lastUpdate = tab.getView().findViewById(R.id.last_update_val_label);
        assertEquals("N/A", lastUpdate.getText().toString());

        // The service is started only once the app has requested it; the location report below
        // goes through that service.
        app.startRequestedSensorService();
        AlertSteps.reportLocation(37.3352, -121.8811);

        // The map is taken from the tracking fragment's child fragment manager, where the map
        // fragment lives.
        GoogleMap map = AlertSteps.mapOf((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map));
        List<Marker> markers = map.getMarkers();
        // Exactly one marker, so a repeated report or a leftover marker would fail here.
        assertEquals(1, markers.size());
        assertEquals("Sam Tracker", markers.get(0).getTitle());
        // Coordinates are doubles, so they are compared within 1e-9 rather than exactly.
        assertEquals(37.3352, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-121.8811, markers.get(0).getPosition().longitude, 1e-9);
        // The camera target must equal the reported point, which shows the map moved to the
        // driver.
        assertEquals(37.3352, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-121.8811, map.getCameraPosition().target.longitude, 1e-9);
        assertNotEquals("N/A", lastUpdate.getText().toString());
    }
}
