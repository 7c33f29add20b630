/*
 * Drives the app from login to one shipment's detail screen and checks the map it draws. The test
 * taps the SHP-1001 row in the shipment tab and follows the activity that tap starts. It then
 * waits for the map callback and a drawn route, and reads the map's markers and polyline points
 * back as text. Location permission is granted to the application before each test, and the
 * AppDriver is created in setUp and stopped in tearDown.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.fenvitix.sensor.fragment.STShipmentFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A row of the list opens the shipment's details with its map and route. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentDetailTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void rowOpensDetailsWithMarkersAndRoute() {
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        ListView list = ShipmentSteps.list(tab);
        ShipmentSteps.click(list, "SHP-1001");
        STShipmentDetailActivity detail = (STShipmentDetailActivity) app.follow(tab.getActivity());

        SupportMapFragment mapFragment = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback below store the map, because a lambda may only
        // capture effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync may call back later, so the wait needs both a map and at least one polyline.
        // The get(0) below would fail on an empty polyline list.
        AppDriver.waitFor("the route", () -> map[0] != null && !map[0].getPolylines().isEmpty());

        List<String> markers = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        // Markers are compared in the order the map returns them, origin before destination, each
        // as its title followed by latitude,longitude.
        assertEquals(Arrays.asList("Origin - SHP-1001 37.7749,-122.4194", "Destination - SHP-1001 37.3382,-121.8863"), markers);
        List<String> route = new ArrayList<>();
        for (LatLng point : map[0].getPolylines().get(0).getPoints()) {
            route.add(point.latitude + "," + point.longitude);
        }
        // Only the first polyline is read, and it must hold exactly the two marker positions in
        // the same order.
        assertEquals(Arrays.asList("37.7749,-122.4194", "37.3382,-121.8863"), route);
    }
}
