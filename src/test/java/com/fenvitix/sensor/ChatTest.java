/*
 * Tests chat per shipment against the server. Each test logs in, opens the chat tab, and uses
 * openThread to open the thread of SHP-1001. It then sends text, a photo or a document through
 * ChatKit's MessageInput and reads the server's copy of the thread through an office login.
 * Attachments go through requests for a result, which the test answers itself: it writes the
 * camera's file, runs the caption screen, or hands back a PDF URI. The Gallery provider records
 * the picture that the viewer inserts into the media store.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenvitix.sensor.chat.STChatImageInputActivity;
import com.fenvitix.sensor.chat.STChatImageViewerActivity;
import com.fenvitix.sensor.chat.STChatMessageActivity;
import com.fenvitix.sensor.chat.STChatPdfViewerActivity;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Chat per shipment: the chat tab lists one thread per shipment, a thread shows its messages, and
 * what the driver sends reaches the server and the thread list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The shipment whose thread is read from the server under /messages/shipment/.
     */
    private static final String SHIPMENT = "5c2a00000000000000000001";
    /**
     * A message the server already holds in that thread. openThread waits until it is shown.
     */
    private static final String DISPATCH_TEXT = "Please call the receiver 30 minutes before arrival.";
    /**
     * Index of the chat tab in the bottom navigation.
     */
    private static final int CHAT_TAB = 3;

    private AppDriver app;
    private STMainBottomNavActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void threadShowsMessagesAndSentTextReachesServerAndList() throws Exception {
        main = app.login();
        Fragment chats = DriverSteps.openTab(main, CHAT_TAB);
        RecyclerView threads = chats.getView().findViewById(R.id.dialogsList);
        STChatMessageActivity chat = openThread(threads);
        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).contains(DISPATCH_TEXT));

        // In this file, MessageInput's child 0 is the attachment button, child 1 the text field
        // and child 2 the send button.
        MessageInput input = chat.findViewById(R.id.input);
        // ChatKit's input sends nothing while the field is blank.
        ((EditText) input.getChildAt(1)).setText("   ");
        // Text that is only spaces leaves the send button disabled.
        assertFalse(input.getChildAt(2).isEnabled());
        ((EditText) input.getChildAt(1)).setText("Loaded, leaving now");
        input.getChildAt(2).performClick();
        // The thread list shows the last text of each thread, so the sent text appears there.
        AppDriver.waitFor("the sent text in the thread list",
                () -> AppDriver.texts(threads).contains("Loaded, leaving now"));

        // An office session, used to read the thread as the server stores it.
        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        assertTrue(serverThread(office).contains("Loaded, leaving now"));
    }

    @Test
    public void twoTextsSentInQuickSuccessionBothReachTheServer() throws Exception {
        main = app.login();
        RecyclerView threads = DriverSteps.openTab(main, CHAT_TAB).getView().findViewById(R.id.dialogsList);
        STChatMessageActivity chat = openThread(threads);
        MessageInput input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("Arrived at gate");
        input.getChildAt(2).performClick();
        ((EditText) input.getChildAt(1)).setText("Waiting for dock");
        input.getChildAt(2).performClick();

        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        AppDriver.waitFor("both texts on the server",
                () -> serverThread(office).contains("Arrived at gate") && serverThread(office).contains("Waiting for dock"));
    }

    @Test
    public void photoWithCaptionIsSentAndItsViewerDownloadsIt() throws Exception {
        // Granted before login, so choosing the camera does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = app.login();
        RecyclerView threads = DriverSteps.openTab(main, CHAT_TAB).getView().findViewById(R.id.dialogsList);
        STChatMessageActivity chat = openThread(threads);

        // Option 0 is the camera.
        chooseAttachment(chat, 0);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes into the file behind the app's FileProvider address (ST/messaging/).
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's own FileProvider authority.
        assertEquals("com.fenvitix.sensor.fms.provider", output.getAuthority());
        // The test plays the camera and writes the JPEG to ST/messaging under the URI's last path
        // segment.
        Files.write(new File(Environment.getExternalStorageDirectory(), "ST/messaging/" + output.getLastPathSegment()).toPath(), jpeg());
        // RESULT_OK with an empty intent: the photo is read from the file written above, not from
        // the result.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The app next asks for the caption screen. The test starts it with that same intent and
        // passes its result back to the chat.
        ShadowActivity.IntentForResult captionRequest = shadowOf(chat).getNextStartedActivityForResult();
        STChatImageInputActivity caption = app.start(STChatImageInputActivity.class, captionRequest.intent);
        ((EditText) caption.findViewById(R.id.title_field)).setText("Seal number 4471");
        caption.findViewById(R.id.send_button).performClick();
        shadowOf(chat).receiveResult(captionRequest.intent, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());

        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        AppDriver.waitFor("the photo on the server", () -> serverThread(office).contains("Seal number 4471"));
        // The server stores the photo under a name of hex digits ending in .jpg.
        assertTrue(serverThread(office).matches("(?s).*\"photo\":\"[0-9a-f]+\\.jpg\".*"));

        // Opened again, the thread shows the server's copy; its viewer saves it to the phone.
        chat.findViewById(R.id.back_button).performClick();
        // Opening the thread again loads the server's copy of the message, including the photo
        // name.
        chat = openThread(threads);
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        DriverSteps.rowWithText(messages, "Seal number 4471").findViewById(R.id.bubble_button).performClick();
        STChatImageViewerActivity viewer = (STChatImageViewerActivity) app.follow(chat);
        // Registered under MediaStore's authority before the download, so the viewer's insert
        // lands in this provider.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        viewer.findViewById(R.id.download_button).performClick();
        String downloaded = label("photo_downloaded");
        AppDriver.waitFor("the download in the gallery and its toast",
                () -> ShadowToast.showedToast(downloaded) && gallery.added != null);
        File saved = new File(gallery.added.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ST/messaging"), saved.getParentFile());
        // The saved file takes a name of 24 hex digits plus .jpg.
        assertTrue(saved.getName().matches("[0-9a-f]{24}\\.jpg"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void documentIsSentAndOpensFromThePdfViewer() throws Exception {
        // Granted so the app can read the PDF from shared storage and save the downloaded copy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/rate-confirmation.pdf");
        pdf.getParentFile().mkdirs();
        // A small file that starts with a PDF header. Its exact bytes are compared after the round
        // trip.
        Files.write(pdf.toPath(), "%PDF-1.4 rate confirmation".getBytes(StandardCharsets.US_ASCII));
        main = app.login();
        RecyclerView threads = DriverSteps.openTab(main, CHAT_TAB).getView().findViewById(R.id.dialogsList);
        STChatMessageActivity chat = openThread(threads);

        // Option 2 is a document.
        chooseAttachment(chat, 2);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The app starts a chooser, and the wrapped picking intent is in EXTRA_INTENT with type
        // application/pdf.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pick.getType());
        // Answers with a file URI to the PDF written above.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        AppDriver.waitFor("the document on the server", () -> serverThread(office).matches("(?s).*\"photo\":\"[0-9a-f]+\\.pdf\".*"));

        chat.findViewById(R.id.back_button).performClick();
        chat = openThread(threads);
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        // A document message shows this row text instead of the file name.
        DriverSteps.rowWithText(messages, "[Doc Attachment]").findViewById(R.id.bubble_button).performClick();
        STChatPdfViewerActivity viewer = (STChatPdfViewerActivity) app.follow(chat);
        // the document picker answered above stays in the started list, under what the viewer starts
        AppDriver.waitFor("the viewer app", () -> {
            Intent next = shadowOf(viewer).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is found by the last segment of the URI the viewer hands over. Its bytes must
        // equal the sent file's, showing a full upload and download.
        File saved = new File(Environment.getExternalStorageDirectory(), "ST/messaging/" + view.getData().getLastPathSegment());
        assertTrue(saved.getName().matches("[0-9a-f]{24}\\.pdf"));
        assertEquals("%PDF-1.4 rate confirmation", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));
    }

    /** Taps the thread of SHP-1001 and waits until its screen shows the server's messages. */
    private STChatMessageActivity openThread(RecyclerView threads) {
        // The row exists only once the thread list has been loaded from the server.
        AppDriver.waitFor("the thread of SHP-1001", () -> DriverSteps.rowWithText(threads, "SHP-1001") != null);
        DriverSteps.rowWithText(threads, "SHP-1001").performClick();
        // The thread list lives in a fragment of the main screen, so the thread's screen is
        // followed from main.
        STChatMessageActivity chat = (STChatMessageActivity) app.follow(main);
        View screen = chat.getWindow().getDecorView();
        AppDriver.waitFor("the thread's messages", () -> AppDriver.texts(screen).contains(DISPATCH_TEXT));
        // opened again, the thread shows its stored rows first, until the server's answer replaces them
        AppDriver.waitForAnswers();
        return chat;
    }

    /** Taps "+" and picks camera (0), gallery (1) or document (2) from the list it shows. */
    private static void chooseAttachment(STChatMessageActivity chat, int option) {
        MessageInput input = chat.findViewById(R.id.input);
        // Child 0 is the attachment button. It shows a list dialog of options.
        input.getChildAt(0).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position and id are both the option index. No row view is needed for the dialog's
        // handler.
        options.getListView().performItemClick(null, option, option);
        // Runs what the choice posted, such as starting the camera or picker for a result.
        AppDriver.idle();
    }

    private String serverThread(String token) {
        try {
            // The thread as raw JSON text. IOException becomes an AssertionError so the waitFor
            // lambdas can call this.
            return DriverSteps.call(app.server, "GET", "/messages/shipment/" + SHIPMENT, token, null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String label(String key) {
        return STLanguageHandler.getInstance(AppDriver.context()).getStringValue(key);
    }

    /**
     * The phone's picture gallery as an app built for Android 9 (target 28) sees it: it takes the
     * file path of a new picture. (Robolectric's own media store refuses file paths, as Android 11
     * does for newer apps.)
     */
    public static class Gallery extends ContentProvider {
        /**
         * The values of the last insert, or null until the viewer has inserted a picture.
         */
        ContentValues added;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added = values;
            // Returns the table URI with row id "1" appended, as an insert's result.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public boolean onCreate() {
            // true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The tests only use insert. The other operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small picture as a camera writes it. */
    private static byte[] jpeg() throws IOException {
        // A 64 by 48 RGB image with one pixel set.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded by ImageIO, so the file holds real JPEG bytes.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
