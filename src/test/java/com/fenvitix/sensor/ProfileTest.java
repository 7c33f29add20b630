/*
 * Exercises the driver's profile tab through its views. Edited name and phone are checked both in
 * local storage and through a fresh login request to the server. A camera photo is uploaded and
 * later fetched back byte for byte, and an oversized photo is refused. Each test starts from a
 * logged-in main activity with camera permission granted and the profile tab open. The photo tests
 * share takePhoto, which plays the camera app's part by writing to the file named in the capture
 * intent and returning RESULT_OK.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The profile tab: name and phone go to the server; the profile photo is taken, uploaded and
 * downloaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Index passed to DriverSteps.openTab to show the profile tab.
     */
    private static final int PROFILE_TAB = 2;

    private AppDriver app;
    private STMainBottomNavActivity main;
    private View profile;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Granted before login, so the camera choice can launch its capture intent without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = app.login();
        profile = DriverSteps.openTab(main, PROFILE_TAB).getView();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void nameAndPhoneUpdateGoesToTheServer() throws Exception {
        // The first click puts the fields into edit mode; the second, after typing, submits them.
        profile.findViewById(R.id.update_action).performClick();
        ((EditText) profile.findViewById(R.id.name_field)).setText("Alex M. Driver");
        ((EditText) profile.findViewById(R.id.phone_field)).setText("5550100199");
        profile.findViewById(R.id.update_action).performClick();
        // The toast text is looked up by key through the language handler, so the check follows
        // whichever label the app shows.
        AppDriver.waitFor("the update", () -> label("update_profile_success_text").equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(AppDriver.texts(profile).containsAll(Arrays.asList("Alex M. Driver", "5550100199")));
        assertEquals("Alex M. Driver", STUserInfo.getUserName(AppDriver.context()));
        // Logging in again returns the server's stored user record, which shows the server kept
        // the new name and phone, not just the app.
        JSONObject login = new JSONObject(DriverSteps.call(app.server, "POST", "/users/login", null,
                "{\"userId\":\"driver01\",\"password\":\"drive123\"}"));
        assertEquals("Alex M. Driver", login.getJSONObject("user").getString("name"));
        assertEquals("5550100199", login.getJSONObject("user").getString("phone"));
    }

    @Test
    public void photoFromTheCameraIsUploadedAndDownloadedAgain() throws Exception {
        // 20000 bytes, all set to 7: small enough to be accepted and simple to compare after the
        // round trip.
        byte[] picture = new byte[20000];
        Arrays.fill(picture, (byte) 7);
        File saved = takePhoto(picture);
        AppDriver.waitFor("the upload", () -> label("update_profile_success_text").equals(ShadowToast.getTextOfLatestToast()));

        // With the local copy gone, the file can only reappear through a download.
        saved.delete();
        profile.findViewById(R.id.driver_profile_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reload_image_view).performClick();
        // Both existence and the full length are required, because the file can exist before all
        // of its bytes are written.
        AppDriver.waitFor("the download", () -> saved.exists() && saved.length() == picture.length);
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void tooLargePhotoIsRefused() throws Exception {
        // A 6 MiB picture; the expected toast shows the app refuses it as too large.
        takePhoto(new byte[6 * 1024 * 1024]);
        AppDriver.waitFor("the refusal", () -> label("photo_too_large_text").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the photo, picks the camera and lets the camera write the picture; returns its file. */
    private File takePhoto(byte[] picture) throws Exception {
        profile.findViewById(R.id.driver_profile_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_image_view).performClick();
        // Picking the camera must have started an activity for result; its intent carries the
        // output URI chosen by the app.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture goes where the app expects it: the URI's last segment under the profile
        // photo folder on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "fenvitix/photo/profile/" + output.getLastPathSegment());
        assertEquals("driver01_profile.jpg", file.getName());
        Files.write(file.toPath(), picture);
        // RESULT_OK with no data intent tells the app the picture is already at the output URI.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppDriver.idle();
        return file;
    }

    private static String label(String key) {
        // Resolves a label key in the app's current language, matching the text the toasts
        // display.
        return STLanguageHandler.getInstance(AppDriver.context()).getStringValue(key);
    }
}
