/*
 * Robolectric tests that drive pickup and delivery screens from the shipment tab. Each test slides
 * a row's slider to open the screen, fills its rows, adds photos, slides to submit, and checks the
 * toast, the server's shipment record (ShipmentSteps.serverShipment), the local database and
 * queue, and the list. setUp grants the camera permission that the photo steps need. tearDown
 * stops the app and puts back the default time zone, since the offline test changes it.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.ShipmentSteps.SHP_1001;
import static com.fenvitix.sensor.ShipmentSteps.SHP_1002;
import static com.fenvitix.sensor.ShipmentSteps.numbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.fenvitix.sensor.fragment.STShipmentFragment;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ncorti.slidetoact.SlideToActView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Pickup and delivery with proof, online and offline, and the rows they require. */
@RunWith(RobolectricTestRunner.class)
public class ShipmentOperationTest {

    private AppDriver app;
    /**
     * JUnit makes a new instance for each test, so this holds the default zone as it was before
     * that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        app.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void deliveryWithCargoPhotoReachesServerAndList() throws Exception {
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        // openOperation slides the delivery slider on the SHP-1002 row and returns the screen that
        // this opens.
        STShipmentOperationActivity delivery = openOperation(tab, "SHP-1002", R.id.delivery_button);
        ShipmentSteps.type(delivery, "Receiver name", "R. Lee");
        ShipmentSteps.type(delivery, "Delivery quantity", "28");
        ShipmentSteps.addCameraPhoto(delivery, "Add cargo photo");
        ShipmentSteps.slide(delivery.findViewById(R.id.slide_to_act_button));
        // Sending happens asynchronously, so the test polls until the screen finishes rather than
        // checking right after the slide.
        AppDriver.waitFor("the delivery sent", delivery::isFinishing);

        JsonObject shipment = ShipmentSteps.serverShipment(SHP_1002);
        JsonObject address = shipment.getAsJsonObject("delivery");
        // The name and quantity typed above must both reach the server's delivery part, giving "R.
        // Lee 28".
        assertEquals("R. Lee 28", address.get("podName").getAsString() + " " + address.get("actualDeliveryQty").getAsString());
        JsonArray events = shipment.getAsJsonArray("events");
        // The newest event is the one this delivery added; its first photo must carry the cargo
        // category.
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("Delivered", event.get("eventDesc").getAsString());
        assertEquals("DELIVERY_CARGO", event.getAsJsonArray("photos").get(0).getAsJsonObject().get("category").getAsString());

        ListView list = ShipmentSteps.list(tab);
        // Once delivered, SHP-1002 drops out of the list, leaving only SHP-1001.
        AppDriver.waitFor("the list without SHP-1002", () -> numbers(list).equals(Collections.singletonList("SHP-1001")));
        // The destination button switches the list to one where only the delivered SHP-1002
        // appears.
        tab.getView().findViewById(R.id.destination_button).performClick();
        assertEquals(Collections.singletonList("SHP-1002"), numbers(list));
    }

    @Test
    public void emptyRequiredRowsAreRefused() throws Exception {
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        STShipmentOperationActivity pickup = openOperation(tab, "SHP-1001", R.id.pickup_button);
        ShipmentSteps.slide(pickup.findViewById(R.id.slide_to_act_button));
        // A pickup with every row empty is refused with the loader-name message, and the screen
        // stays open.
        assertEquals("Please enter loader name", ShipmentSteps.lastToast());
        assertFalse(pickup.isFinishing());
        // The back button closes the refused pickup before the delivery screen is opened from the
        // same tab.
        pickup.findViewById(R.id.back_button).performClick();

        STShipmentOperationActivity delivery = openOperation(tab, "SHP-1002", R.id.delivery_button);
        ShipmentSteps.type(delivery, "Receiver name", "R. Lee");
        ShipmentSteps.type(delivery, "Delivery quantity", "28");
        ShipmentSteps.slide(delivery.findViewById(R.id.slide_to_act_button));
        // Name and quantity are filled, so the refusal here comes from the missing cargo photo
        // alone.
        assertEquals("Please add cargo photo", ShipmentSteps.lastToast());
        assertFalse(delivery.isFinishing());

        // Neither actual date is set on the server, so neither refused operation was sent.
        assertFalse(ShipmentSteps.serverShipment(SHP_1001).getAsJsonObject("pickup").has("actualPickupDt"));
        assertFalse(ShipmentSteps.serverShipment(SHP_1002).getAsJsonObject("delivery").has("actualDeliveryDt"));
    }

    @Test
    public void offlineDeliveryIsQueuedShownDeliveredAndSentWhenTheQueueRuns() throws Exception {
        // a phone east of UTC
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        // The database is read directly, to see the queue and the local shipment state while
        // offline.
        STDatabaseHandler db = STDatabaseHandler.getInstance(AppDriver.context());
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        STShipmentOperationActivity delivery = openOperation(tab, "SHP-1002", R.id.delivery_button);
        ShipmentSteps.type(delivery, "Receiver name", "R. Lee");
        ShipmentSteps.type(delivery, "Delivery quantity", "28");
        ShipmentSteps.addCameraPhoto(delivery, "Add cargo photo");

        // Connection is cut only after the rows are filled, so just the submit runs offline.
        setConnected(false);
        ShipmentSteps.slide(delivery.findViewById(R.id.slide_to_act_button));
        // Offline, the screen finishes right away, with no wait, because the delivery is only
        // queued.
        assertTrue(delivery.isFinishing());
        // The queued entry names the shipment and the Delivered tag, and targets the event-log
        // URL.
        STQueueInfo queued = db.getStQueueList("unprocessed").get(0);
        assertEquals(SHP_1002 + " Delivered", queued.getShipmentId() + " " + queued.getTag());
        assertTrue(queued.getUrl().endsWith("/eventlogs/mobile"));
        // Locally, SHP-1002 already shows as Delivered before the server has heard of it.
        List<STShipmentInfo> delivered = db.getShipmentList("1", "99", "", "shipmentNumber", "", "Delivered");
        assertEquals("SHP-1002", delivered.get(0).getShipmentNbr());
        // The stored time is parsed with its zone offset. A time written in GMT+07 local time but
        // marked as UTC would be 7 h (25,200,000 ms) off and fail the 10-minute (600000 ms)
        // window.
        Date deliveredAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).parse(delivered.get(0).getDelivery().getActualDeliveryDt());
        assertTrue(Math.abs(System.currentTimeMillis() - deliveredAt.getTime()) < 600000);
        // The server is still unchanged while offline.
        assertFalse(ShipmentSteps.serverShipment(SHP_1002).getAsJsonObject("delivery").has("actualDeliveryDt"));

        // Back online, the queue runs (the work STQueueJobIntentService does when Android starts it).
        setConnected(true);
        // The queue is run directly in the test.
        new STQueueHandler().processStQueue(AppDriver.context());
        // Done only when no entry is left as either unprocessed or processing.
        AppDriver.waitFor("the queue sent", () -> db.getStQueueList("unprocessed").isEmpty() && db.getStQueueList("processing").isEmpty());
        JsonObject shipment = ShipmentSteps.serverShipment(SHP_1002);
        assertEquals("R. Lee", shipment.getAsJsonObject("delivery").get("podName").getAsString());
        JsonArray events = shipment.getAsJsonArray("events");
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("DELIVERY_CARGO", event.getAsJsonArray("photos").get(0).getAsJsonObject().get("category").getAsString());
    }

    /** SHP-2002's company asks for a document photo at pickup: only a photo that shows text is one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickupKeepsADocumentPhotoOnlyWhenItShowsText() throws Exception {
        // A second driver, whose shipment tab (index 1) lists SHP-2002, is logged in for this
        // test.
        STShipmentFragment tab = (STShipmentFragment) DriverSteps.openTab(app.login("driver02", "track123"), 1);
        ListView list = ShipmentSteps.list(tab);
        // Waits for the list to load before a row can be slid.
        AppDriver.waitFor("SHP-2002", () -> numbers(list).contains("SHP-2002"));
        STShipmentOperationActivity pickup = openOperation(tab, "SHP-2002", R.id.pickup_button);
        ShipmentSteps.type(pickup, "Loader name", "Pat Loader");
        ShipmentSteps.type(pickup, "Pickup quantity", "8");

        ShipmentSteps.addCameraPhoto(pickup, "Add document photo");
        // The dialog text list is the failure message, so a miss shows what the dialog offered.
        assertTrue(ShipmentSteps.dialogTexts().toString(), ShipmentSteps.dialogTexts().contains("Document photo"));
        ShipmentSteps.slide(pickup.findViewById(R.id.slide_to_act_button));
        // The plain camera photo above does not count as a document photo, so the pickup is
        // refused.
        assertEquals("Please add document photo", ShipmentSteps.lastToast());

        // This time the camera returns the image drawn by deliveryNote.
        ShipmentSteps.addCameraPhoto(pickup, "Add document photo", ShipmentOperationTest::deliveryNote);
        ShipmentSteps.slide(pickup.findViewById(R.id.slide_to_act_button));
        AppDriver.waitFor("the pickup sent", pickup::isFinishing);
        // The newest server event must hold the accepted photo under the pickup-document category.
        JsonArray events = ShipmentSteps.serverShipment("5c2a00000000000000000004").getAsJsonArray("events");
        JsonObject event = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("PICKUP_DOCUMENT", event.getAsJsonArray("photos").get(0).getAsJsonObject().get("category").getAsString());
    }

    /** A photo of a printed note: black text on white. */
    private static void deliveryNote(OutputStream out) throws IOException {
        // A 640x240 RGB image is filled white, then two lines of black 40-point sans-serif text
        // are drawn.
        BufferedImage note = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = note.createGraphics();
        pen.setColor(Color.WHITE);
        pen.fillRect(0, 0, note.getWidth(), note.getHeight());
        pen.setColor(Color.BLACK);
        pen.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        pen.drawString("DELIVERY NOTE 5521", 40, 100);
        pen.drawString("8 CASES MACHINE PARTS", 40, 170);
        pen.dispose();
        // Written as PNG to the stream the camera step passes in.
        ImageIO.write(note, "png", out);
    }

    /** Slides the row's pickup or delivery slider in the list and follows to the screen it opens. */
    private STShipmentOperationActivity openOperation(STShipmentFragment tab, String number, int slider) {
        // Finds the row by its shipment number and slides the chosen slider on it.
        ShipmentSteps.slide((SlideToActView) ShipmentSteps.row(ShipmentSteps.list(tab), number).findViewById(slider));
        // follow returns the activity the tab's activity started, here the operation screen.
        return (STShipmentOperationActivity) app.follow(tab.getActivity());
    }

    /** The phone's connection, as Android's connectivity service reports it. */
    private static void setConnected(boolean connected) {
        // A null active network means offline; otherwise a connected Wi-Fi network is reported.
        ConnectivityManager manager = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }
}
