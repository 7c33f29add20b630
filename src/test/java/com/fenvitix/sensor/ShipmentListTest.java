/*
 * Checks the shipment tab's list against the server's data and the local database. The test then
 * runs search, sort, the origin and destination filters and pull-to-refresh on that list.
 * Separately, it checks how a shipment's status is derived from its JSON. Every list check reads
 * numbers through ShipmentSteps.numbers, which builds each row from the adapter, so rows off the
 * screen count too. A delivery posted straight to the server shows that a refresh picks up changes
 * the app did not make itself.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.ShipmentSteps.SHP_1001;
import static com.fenvitix.sensor.ShipmentSteps.SHP_1002;
import static com.fenvitix.sensor.ShipmentSteps.SHP_2001;
import static com.fenvitix.sensor.ShipmentSteps.numbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STShipmentFragment;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The shipment tab's list, and the status rule the list rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentListTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void listLoadsSearchesSortsFiltersAndRefreshes() throws Exception {
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        ListView list = ShipmentSteps.list(tab);
        assertEquals(Arrays.asList("SHP-1001", "SHP-1002"), numbers(list));
        // Loading the list also stores the shown shipments in the local database; SHP_2001 must
        // not be among them.
        STDatabaseHandler db = STDatabaseHandler.getInstance(AppDriver.context());
        assertTrue(db.isShipmentStored(SHP_1001) && db.isShipmentStored(SHP_1002));
        assertFalse(db.isShipmentStored(SHP_2001));

        // Search by a place of the pickup address.
        tab.getView().findViewById(R.id.search_button).performClick();
        ((EditText) tab.getView().findViewById(R.id.search_field)).setText("Oakland");
        // "Oakland" matches only SHP-1002's pickup address, and cancelling the search brings both
        // rows back.
        assertEquals(Collections.singletonList("SHP-1002"), numbers(list));
        tab.getView().findViewById(R.id.cancel_button).performClick();
        assertEquals(Arrays.asList("SHP-1001", "SHP-1002"), numbers(list));

        // Sort by pickup date: SHP-1002 is picked up a day earlier.
        tab.getView().findViewById(R.id.filter_button).performClick();
        // Entry 1 of the sheet opened by the filter button is the pickup-date sort.
        ShipmentSteps.choose(1);
        assertEquals(Arrays.asList("SHP-1002", "SHP-1001"), numbers(list));

        // Nothing is delivered yet.
        tab.getView().findViewById(R.id.destination_button).performClick();
        // numbers yields an empty list both for an empty adapter and for a list that is not
        // visible, so the label text is asserted as well.
        assertEquals(Collections.emptyList(), numbers(list));
        assertEquals("NO SHIPMENTS", ((TextView) tab.getView().findViewById(R.id.no_shipment_label)).getText().toString());

        // SHP-1002 is delivered elsewhere; pulling the list down brings it into the complete tab.
        tab.getView().findViewById(R.id.origin_button).performClick();
        // The delivery is posted while the tab shows the origin list, so the refresh must drop
        // SHP-1002 from that list and show it under destination.
        deliverOnServer(SHP_1002);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeContainer);
        pullDown(swipe);
        // The refresh ends when the spinner stops, and only then is the list read.
        AppDriver.waitFor("the refreshed list", () -> !swipe.isRefreshing());
        assertEquals(Collections.singletonList("SHP-1001"), numbers(list));
        tab.getView().findViewById(R.id.destination_button).performClick();
        assertEquals(Collections.singletonList("SHP-1002"), numbers(list));
    }

    @Test
    public void statusComesFromTheActualDatesOfPickupAndDelivery() {
        // Gson's fromJson accepts the single-quoted JSON. The stored status field plays no part:
        // with no actual dates the status is Created, a pickup date gives Picked Up, and both
        // dates give Delivered.
        Gson gson = new Gson();
        assertEquals("Created", gson.fromJson(
                "{'status':'Delivered','pickup':{},'delivery':{}}", STShipmentInfo.class).getStatus());
        assertEquals("Picked Up", gson.fromJson(
                "{'pickup':{'actualPickupDt':'2030-06-03T08:10:00.000Z'},'delivery':{}}", STShipmentInfo.class).getStatus());
        assertEquals("Delivered", gson.fromJson(
                "{'pickup':{'actualPickupDt':'2030-06-03T08:10:00.000Z'},'delivery':{'actualDeliveryDt':'2030-06-03T14:10:00.000Z'}}",
                STShipmentInfo.class).getStatus());
    }

    /** The delivery as another device of the driver sends it to the server. */
    private static void deliverOnServer(String shipmentId) throws Exception {
        // Posted to the same path the app's queued deliveries use, with the app's token; the id is
        // placed into the JSON text as it is.
        ShipmentSteps.post("/eventlogs/mobile", "{\"shipmentId\":\"" + shipmentId
                + "\",\"eventDesc\":\"Delivered\",\"name\":\"R. Lee\",\"qty\":\"30\",\"date\":\"2030-06-04T12:30:00+00:00\"}");
    }

    /** A finger drags the list down by a third of the screen and lets go. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // The drag runs down the horizontal centre over a third of the display height. For
        // example, with heightPixels 900 the distance is 300, step 5 of 10 reaches y 160, and the
        // release is at y 310.
        float x = layout.getWidth() / 2f;
        float distance = layout.getResources().getDisplayMetrics().heightPixels / 3f;
        long time = SystemClock.uptimeMillis();
        // The gesture starts 10 pixels below the top so it begins inside the layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 20 ms each spread the drag over 200 ms before the release at 250 ms.
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, 10 + distance * step / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x, 10 + distance, 0));
        // Releasing past the trigger distance must already have set the refreshing state; a drag
        // that is too short fails here.
        assertTrue(layout.isRefreshing());
        // Android tells the refresh listener once the spinner has moved into place, from the spinner
        // view's onAnimationEnd in a drawing pass; Robolectric runs view animations without calling
        // it, so the test hands on as that pass does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The lookup depends on the private field being named mListener in the support library's
        // SwipeRefreshLayout; getDeclaredField throws if it is not.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
