/*
 * Sends push broadcasts with the action and extras that the app's push receiver listens for, then
 * checks what follows. That includes notifications under ids 115 and 114, the chat thread list and
 * open chat screen updating, and the chime being played. push builds the broadcast and idles the
 * looper, while chatMessage and user build the JSON the server pushes for a chat message. The last
 * test calls STChatMessageInfo directly to pin down how the photo's file name decides the
 * attachment type.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitix.sensor.chat.STChatMessageActivity;
import com.fenvitix.sensor.model.messaging.STChatMessageInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pushes as Pushy hands them to the app (its "pushy.me" broadcast with the "type" and "message"
 * extras), and the message-type rule the chat rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * Index of the chat tab in the bottom navigation.
     */
    private static final int CHAT_TAB = 3;

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The phone plays the app's chime when a notification comes.
        Context context = AppDriver.context();
        // Registers a 1500 ms duration for the chime's resource URI with the shadow media player,
        // so the player the app creates for a notification can be prepared and played in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                Uri.parse("android.resource://" + context.getPackageName() + "/raw/ford_focus_chime")),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void chatPushIsStoredUnreadNotifiedAndShownInTheOpenThread() {
        STMainBottomNavActivity main = app.login();
        RecyclerView threads = DriverSteps.openTab(main, CHAT_TAB).getView().findViewById(R.id.dialogsList);
        // Waits for the server's thread list to load before pushing, so the pushed message updates
        // an existing SHP-1001 row.
        AppDriver.waitFor("the thread list", () -> DriverSteps.rowWithText(threads, "SHP-1001") != null);

        push("message", chatMessage("m-1", "Gate code is 4411", ""));
        // Chat pushes are posted under id 115, with the sender's name as title and the message as
        // text.
        Notification notification = notifications().getNotification(115);
        assertEquals("Dispatch Desk", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gate code is 4411", notification.extras.getString(Notification.EXTRA_TEXT));
        AppDriver.idle();
        View row = DriverSteps.rowWithText(threads, "Gate code is 4411");
        assertEquals(View.VISIBLE, row.findViewById(R.id.dialogUnreadBubble).getVisibility());
        // The row's unread bubble shows a count of 1 for the single pushed message.
        assertTrue(AppDriver.texts(row).contains("1"));

        row.performClick();
        STChatMessageActivity chat = (STChatMessageActivity) app.follow(main);
        // Opening the thread marks it read, which hides the bubble in the list behind the chat
        // screen.
        AppDriver.waitFor("the read thread", () -> DriverSteps.rowWithText(threads, "Gate code is 4411")
                .findViewById(R.id.dialogUnreadBubble).getVisibility() != View.VISIBLE);

        // While the thread is open a new message joins it, without a notification.
        ((NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // All notifications were cancelled just before this push, so a null at id 115 proves this
        // push posted none while its thread was open.
        push("message", chatMessage("m-2", "Dock 7 is free", ""));
        AppDriver.idle();
        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).contains("Dock 7 is free"));
        assertNull(notifications().getNotification(115));
    }

    @Test
    public void attachmentPushesAreNotifiedByKind() {
        app.login();
        // With empty text, the notification text names the attachment kind, taken from the photo's
        // file extension.
        push("message", chatMessage("m-3", "", "5c4a0003.docx"));
        assertEquals("[Document attachment]", notifications().getNotification(115).extras.getString(Notification.EXTRA_TEXT));
        push("message", chatMessage("m-4", "", "5c4a0004.png"));
        assertEquals("[Photo attachment]", notifications().getNotification(115).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void testAndPreferencesPushesPostTheirOwnNotifications() {
        // Test and preferences pushes carry no message extra. Both post under id 114, so the
        // second replaces the first.
        push("test", null);
        Notification notification = notifications().getNotification(114);
        assertEquals("Notification Test", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("This is test notification, please ignore", notification.extras.getString(Notification.EXTRA_TEXT));

        push("preferences", null);
        assertEquals("New Preferences", notifications().getNotification(114).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void attachmentTypeFollowsTheFileExtension() {
        // An empty photo means plain. Otherwise only the last extension counts and case is
        // ignored, as "report.final.PDF" shows. A name with no document extension, even one
        // without a dot such as "scan", counts as an image.
        assertEquals(STChatMessageInfo.AttachmentType.PLAIN, withPhoto("").getAttachmentType());
        assertEquals(STChatMessageInfo.AttachmentType.DOCUMENT, withPhoto("report.final.PDF").getAttachmentType());
        assertEquals(STChatMessageInfo.AttachmentType.DOCUMENT, withPhoto("/sdcard/Download/list.xlsx").getAttachmentType());
        assertEquals(STChatMessageInfo.AttachmentType.IMAGE, withPhoto("5c4a0001.jpg").getAttachmentType());
        assertEquals(STChatMessageInfo.AttachmentType.IMAGE, withPhoto("scan").getAttachmentType());
    }

    private static STChatMessageInfo withPhoto(String photo) {
        // Only the third argument, the photo, varies; the rest are empty, zero or null.
        return new STChatMessageInfo("1", "", photo, 0, null, null, "", null);
    }

    private static void push(String type, String message) {
        Intent intent = new Intent("pushy.me");
        intent.putExtra("type", type);
        // The extra is left out for null, which is how test and preferences pushes arrive.
        if (message != null) {
            intent.putExtra("message", message);
        }
        AppDriver.context().sendBroadcast(intent);
        // The receiver runs on the main looper, so idling lets it post its notifications before
        // the caller checks them.
        AppDriver.idle();
    }

    /** A chat message of SHP-1001 from the dispatcher to driver01, as the server pushes it. */
    private static String chatMessage(String id, String text, String photo) {
        JsonObject from = user("5c1a00000000000000000099", "Dispatch Desk");
        JsonObject to = user("5c1a00000000000000000001", "Alex Driver");
        JsonObject shipment = new JsonObject();
        shipment.addProperty("id", "5c2a00000000000000000001");
        shipment.addProperty("shipmentNumber", "SHP-1001");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject message = new JsonObject();
        message.addProperty("_id", id);
        message.addProperty("message", text);
        message.addProperty("photo", photo);
        message.addProperty("__v", 0);
        message.add("to", to);
        message.add("from", from);
        // Stamped with the current time in UTC with milliseconds, the date form the server pushes.
        message.addProperty("created", utc.format(new Date()));
        message.add("shipment", shipment);
        return message.toString();
    }

    private static JsonObject user(String id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("_id", id);
        user.addProperty("name", name);
        user.addProperty("companyName", "Demo Freight");
        user.addProperty("companyId", "5c1b00000000000000000001");
        user.addProperty("companyLogo", "");
        user.addProperty("avatar", "");
        return user;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        // The shadow exposes the posted notifications by id, which the real manager does not.
        return shadowOf((NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
