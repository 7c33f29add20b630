/*
 * Exercises the login form. Helpers prepare a returning driver with English labels, type user and
 * password, and tap login. After a tap they wait for the button, which is disabled while the
 * request runs, to come back. A successful login is checked through STUserInfo, the
 * SENSOR_TRANSPORT_SP preferences and the first tab the driver's mode picks. A wrong password,
 * empty fields and an unreachable server each leave the form open with a toast.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.fenvitix.sensor.fragment.STBroadcastFragment;
import com.fenvitix.sensor.fragment.STTrackingFragment;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.utils.STShareDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in: the login button sends the form through STNetworkHandler to the stand-in server,
 * stores the session and opens the tabs the driver's mode chooses; a refused password, an empty
 * field and a server that can't be reached each show the form's own message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void loginStoresTheSessionAndOpensTheBroadcastTabs() {
        // The no-argument login uses the default driver, whose mode is broadcast.
        STMainBottomNavActivity main = app.login();

        assertTrue(STUserInfo.isLogin(AppDriver.context()));
        // The session token the server issues is 40 characters long.
        assertEquals(40, STUserInfo.getToken(AppDriver.context()).length());
        assertEquals("broadcast", pref("assign_user_mode"));
        assertEquals("Alex Driver", STUserInfo.getUserName(AppDriver.context()));
        assertEquals("TZ-BT04", pref("sensor_model"));
        assertEquals("20190001", pref("ble_mac_address"));
        // the sensor token "4821" is left-padded to six digits
        assertEquals("004821", pref("tz_sensor_password"));
        // Only checked as set, since its value depends on when the login ran.
        assertFalse(pref("lastOnDutyTime").isEmpty());
        assertTrue(SessionSteps.tab(main, 0) instanceof STBroadcastFragment);
        // the server takes the stored token: the shipment tab lists the driver's loads
        Fragment shipments = SessionSteps.tab(main, 1);
        // The shipment tab loads after it opens, so its texts are polled until the load id
        // appears.
        AppDriver.waitFor("the shipment list", () -> AppDriver.texts(shipments.getView()).contains("SHP-1001"));
    }

    @Test
    public void trackingModeOpensTheTrackingTab() {
        // This driver's mode is none, which puts the tracking fragment in the first tab.
        STMainBottomNavActivity main = app.login("driver02", "track123");

        assertEquals("none", pref("assign_user_mode"));
        assertTrue(SessionSteps.tab(main, 0) instanceof STTrackingFragment);
    }

    @Test
    public void wrongPasswordIsRefused() {
        STLoginActivity form = form();
        type(form, AppDriver.DRIVER, "wrong");
        tapLogin(form);

        // The form stays open and no session is stored.
        assertEquals("Login failed. Check your user ID and password.", SessionSteps.toast());
        assertFalse(form.isFinishing());
        assertFalse(STUserInfo.isLogin(AppDriver.context()));
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        STLoginActivity form = form();
        type(form, "", AppDriver.PASSWORD);
        // Clicked directly: an empty field sends no request, so there is no disabled button to
        // wait through.
        form.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your user ID", SessionSteps.toast());

        type(form, AppDriver.DRIVER, "");
        form.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your password", SessionSteps.toast());
        // Validation leaves the button enabled, unlike a sent request.
        assertTrue(form.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void unreachableServerShowsNoNetwork() {
        STLoginActivity form = form();
        // Cut off after the form's labels loaded, so only the login request fails.
        SessionSteps.serverUnreachable();
        type(form, AppDriver.DRIVER, AppDriver.PASSWORD);
        tapLogin(form);

        assertEquals("No network connection", SessionSteps.toast());
        assertFalse(form.isFinishing());
    }

    /** The login form of a returning driver whose language is stored, once its labels are in. */
    private STLoginActivity form() {
        STShareDataUtils.setSharedStringData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "language", "en");
        // Both keys are set so the form opens without sending the driver to the language list.
        STShareDataUtils.setSharedBooleanData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "language_stored", true);
        STLoginActivity form = app.start(STLoginActivity.class);
        AppDriver.waitFor("labels", () -> "Login".equals(LanguageTest.text(form, R.id.btn_login)));
        return form;
    }

    /**
     * Either value may be empty, which emptyFieldsAreAskedFor relies on.
     */
    private static void type(STLoginActivity form, String user, String password) {
        ((EditText) form.findViewById(R.id.edt_phone_number)).setText(user);
        ((EditText) form.findViewById(R.id.edt_login_password)).setText(password);
    }

    private static void tapLogin(STLoginActivity form) {
        Button login = form.findViewById(R.id.btn_login);
        login.performClick();
        // The button disables at once on a sent request and re-enables when the answer is handled;
        // the wait below treats that as the end of the request.
        assertFalse(login.isEnabled());
        AppDriver.waitFor("the answer", login::isEnabled);
    }

    /**
     * Same lookup as LanguageTest.pref, kept here for this class's own asserts.
     */
    static String pref(String key) {
        return STShareDataUtils.getSharedStringData(AppDriver.context(), "SENSOR_TRANSPORT_SP", key);
    }
}
