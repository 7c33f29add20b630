/*
 * Holds the helpers the shipment tests share. They log in and open the shipment tab, find rows by
 * the shipment number they show, type into and add camera photos to rows of the operation and
 * event screens, drag sliders, tap dialog entries and read the last toast. Most steps call
 * AppDriver.idle before and after acting, so the main looper has run whatever a tap or touch
 * posted. The camera is answered by writing a picture straight into the file behind the
 * FileProvider address the screen passed. What a step sent is checked by querying the server over
 * HTTP with the logged-in user's token.
 */
package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STShipmentFragment;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ncorti.slidetoact.SlideToActView;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The user's steps on the shipment screens, and a look at what the stand-in server holds. */
final class ShipmentSteps {

    /**
     * No instances are made; every step is static.
     */
    private ShipmentSteps() {
    }

    /** Logs in, opens the shipment tab and waits until its list shows the driver's shipments. */
    static STShipmentFragment shipmentTab(AppDriver app) {
        STMainBottomNavActivity main = app.login();
        BottomNavigation nav = main.findViewById(R.id.bottom_nav);
        nav.setSelectedIndex(1, false);
        AppDriver.idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        final ListView list = tab.getView().findViewById(R.id.shipment_listview);
        // Waits until SHP-1001 is in the list, so a login whose list never shows it times out
        // here.
        AppDriver.waitFor("the shipment list", () -> numbers(list).contains("SHP-1001"));
        return (STShipmentFragment) tab;
    }

    static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.shipment_listview);
    }

    /** The shipment numbers the list shows, in order. */
    static List<String> numbers(ListView list) {
        List<String> out = new ArrayList<>();
        // A hidden list or one with no adapter counts as empty.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so positions off the screen are included;
            // rows without the number label are skipped.
            View row = list.getAdapter().getView(i, null, list);
            TextView number = row.findViewById(R.id.shipment_num_label);
            if (number != null) {
                out.add(number.getText().toString());
            }
        }
        return out;
    }

    /** The row on screen that shows this shipment. */
    static View row(ListView list, String number) {
        // Only the list's current children are searched, so a shipment scrolled out of view fails
        // with an AssertionError.
        AppDriver.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.shipment_num_label);
            if (label != null && label.getText().toString().equals(number)) {
                return row;
            }
        }
        throw new AssertionError(number + " is not on screen");
    }

    static void click(ListView list, String number) {
        View row = row(list, number);
        // The adapter position and id are taken from the list, so the click reaches the item
        // listener as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /** Types into the input row with this title on an operation or event screen. */
    static void type(Activity screen, String title, String text) {
        ((EditText) screenRow(screen, R.id.title_label, title).findViewById(R.id.input_field)).setText(text);
        AppDriver.idle();
    }

    /** Taps "+" on the photo row with this title, picks the camera and answers it with a photo. */
    static void addCameraPhoto(Activity screen, String title) throws Exception {
        addCameraPhoto(screen, title, ShipmentSteps::plainPicture);
    }

    /** The same, with the camera's picture written by the given writer. */
    static void addCameraPhoto(Activity screen, String title, Picture picture) throws Exception {
        screenRow(screen, R.id.description_label, title).findViewById(R.id.plus_icon).performClick();
        // Entry 0 of the sheet opened by "+" is the camera.
        choose(0);
        answerCamera(screen, picture);
    }

    /** Writes the image file a camera hands back. */
    interface Picture {
        void writeTo(OutputStream out) throws IOException;
    }

    /** A small picture of one colour, with no text in it. */
    private static void plainPicture(OutputStream out) {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366aa);
        // Compressed as JPEG at quality 90 into the file the camera answer writes.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The row of the screen's list whose label (by id) shows the text, scrolled onto the screen. */
    private static View screenRow(Activity screen, int labelId, String text) {
        AppDriver.idle();
        ListView rows = screen.findViewById(R.id.operation_list_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows come from the adapter to find the position even off the screen, and the match
            // is then scrolled to so that a live child view is returned.
            TextView label = rows.getAdapter().getView(i, null, rows).findViewById(labelId);
            if (label != null && label.getText().toString().equals(text)) {
                return scrollTo(rows, i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(rows));
    }

    /** Scrolls the list until the row at this position is on the screen, and returns it. */
    static View scrollTo(final ListView list, final int position) {
        list.setSelection(position);
        // Waits until the position lies in the range from the first visible position up to, but
        // not including, first visible plus child count. For example, first visible 3 with 5
        // children covers positions 3 to 7, and position 6 is child 3.
        AppDriver.waitFor("row " + position + " on the screen", () -> position >= list.getFirstVisiblePosition()
                && position - list.getFirstVisiblePosition() < list.getChildCount());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the slider's cursor from its left end to its right end and lets go. */
    static void slide(SlideToActView slider) {
        AppDriver.idle();
        float y = slider.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The touch starts half the height in from the left end, on the cursor, and reaches the
        // full width in a single move.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, y, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        AppDriver.idle();
    }

    /** Taps an entry of the action sheet (or any list dialog) shown last. */
    static void choose(int index) {
        AppDriver.idle();
        // getLatestAlertDialog is the last dialog created, and clickOnItem taps its list item at
        // the index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppDriver.idle();
    }

    /** The texts of the dialog shown last, or nothing when none is showing. */
    static List<String> dialogTexts() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A latest dialog that is no longer showing yields an empty list, so an old dialog's texts
        // never match.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : AppDriver.texts(dialog.getWindow().getDecorView());
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Answers the camera the screen started, as a camera app does: writes the picture to the
     * address the screen gave in EXTRA_OUTPUT and reports RESULT_OK.
     */
    private static void answerCamera(Activity screen, Picture picture) throws Exception {
        AppDriver.idle();
        // getNextStartedActivityForResult takes the intent off the shadow's queue, so a later
        // camera start is found on the next call.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            throw new AssertionError("the camera was not started: " + capture);
        }
        // The stream is closed before receiveResult, so the screen reads a complete file.
        try (OutputStream out = new FileOutputStream(providedFile(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            picture.writeTo(out);
        }
        // No result intent is needed, because the picture already sits at the EXTRA_OUTPUT
        // address.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    /**
     * The file behind a content address of the app's FileProvider in its photo folder (name
     * "st_photo" for ST/photo/ in res/xml/file_paths.xml). Writing through the content resolver
     * would need java.io opened to Robolectric.
     */
    private static File providedFile(Uri uri) {
        // The path is expected as st_photo followed by the name; only the last segment is kept,
        // giving ST/photo/ plus the name under external storage.
        List<String> segments = uri.getPathSegments();
        if (!segments.get(0).equals("st_photo")) {
            throw new AssertionError("not a photo address: " + uri);
        }
        return new File(Environment.getExternalStorageDirectory(), "ST/photo/" + segments.get(segments.size() - 1));
    }

    /** The driver's own shipment as the stand-in server holds it, asked for with the app's token. */
    static JsonObject serverShipment(String id) throws Exception {
        // Lists every shipment the token can see and matches on _id; it returns null when none
        // matches, so a caller's chained getter then throws.
        for (JsonElement shipment : new JsonParser().parse(request("GET", "/shipment/list", null)).getAsJsonArray()) {
            if (shipment.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return shipment.getAsJsonObject();
            }
        }
        return null;
    }

    /** Posts JSON to the stand-in server with the app's token, as another device of the driver would. */
    static String post(String path, String json) throws Exception {
        return request("POST", path, json);
    }

    private static String request(String method, String path, String json) throws Exception {
        // The base URL comes from the app's settings, so requests go to the same server the app
        // uses.
        URL url = new URL(STSettingInfo.getApiBaseUrl(AppDriver.context()) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // The token is sent as the whole Authorization value, as it is stored for the user.
        connection.setRequestProperty("Authorization", STUserInfo.getToken(AppDriver.context()));
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for an error status, so a failed request fails the
        // test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Server _id values of the shipments listed as SHP-1001, SHP-1002 and SHP-2001; serverShipment
     * and the database checks take these ids, not the shown numbers.
     */
    static final String SHP_1001 = "5c2a00000000000000000001";
    static final String SHP_1002 = "5c2a00000000000000000002";
    static final String SHP_2001 = "5c2a00000000000000000003";
}
