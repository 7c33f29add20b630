/*
 * Sends a driver event from start to finish. From the SHP-1001 detail screen, the info icon opens
 * an action sheet, and its second entry opens the event screen. There the event row starts a
 * picker of event names, and its result is handed back to the event screen by hand. After a
 * description is typed and a camera photo added, the test opens the photo viewer, slides to send
 * and reads the newest event the server holds for the shipment. Camera permission is granted in
 * setUp because the photo step starts the camera intent.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.ShipmentSteps.SHP_1001;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STShipmentFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A driver event with a comment and a photo, sent from the shipment's details. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentEventTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void chosenEventWithCommentAndPhotoIsRecorded() throws Exception {
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        ShipmentSteps.click(ShipmentSteps.list(tab), "SHP-1001");
        Activity detail = app.follow(tab.getActivity());
        detail.findViewById(R.id.info_icon).performClick();
        // Index 1 is the second entry of the last dialog shown, tapped through Robolectric's
        // dialog shadow.
        ShipmentSteps.choose(1);
        STShipmentEventActivity event = (STShipmentEventActivity) app.follow(detail);
        // The event screen shows its progress layout while it loads the event names, so rows are
        // only touched once that layout is GONE.
        AppDriver.waitFor("the event names", () -> event.findViewById(R.id.progress_layout).getVisibility() == View.GONE);

        // The event row opens the list of event names; the driver picks one.
        ListView rows = event.findViewById(R.id.operation_list_view);
        // Position 1 is the event-name row, and the same number is passed as both position and id.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The intent is peeked rather than taken, so it stays queued for app.follow; it is kept to
        // match the result below to its request.
        Intent pick = shadowOf(event).peekNextStartedActivityForResult().intent;
        Activity names = app.follow(event);
        ListView options = names.findViewById(R.id.option_list_view);
        assertEquals("Traffic Delay", options.getAdapter().getItem(0));
        options.performItemClick(options.getChildAt(0), 0, 0);
        // Robolectric does not return the picker's result by itself, so the names screen's result
        // code and intent are delivered to the event screen as onActivityResult would receive
        // them.
        shadowOf(event).receiveResult(pick, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        AppDriver.idle();

        ShipmentSteps.type(event, "Description", "Stuck on the bridge for 40 minutes");
        ShipmentSteps.addCameraPhoto(event, "Add event photo");
        // The photo opens in the viewer, with the extras the event screen passes.
        event.getWindow().getDecorView().findViewById(R.id.pod_image_view).performClick();
        Activity viewer = app.follow(event);
        // The viewer label is a 1-based position over the photo count: one photo added gives "1 /
        // 1".
        assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.position_label)).getText().toString());
        ShipmentSteps.slide(event.findViewById(R.id.slide_to_act_button));
        // The event screen finishing is taken as the sign that the send has completed.
        AppDriver.waitFor("the event sent", event::isFinishing);

        JsonArray events = ShipmentSteps.serverShipment(SHP_1001).getAsJsonArray("events");
        // The newest event is the last element of the events array.
        JsonObject recorded = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("Traffic Delay: Stuck on the bridge for 40 minutes",
                recorded.get("name").getAsString() + ": " + recorded.get("comments").getAsString());
        // A photo added on the event screen is stored with category DRIVER_OTHER.
        assertEquals("DRIVER_OTHER", recorded.getAsJsonArray("photos").get(0).getAsJsonObject().get("category").getAsString());
    }
}
