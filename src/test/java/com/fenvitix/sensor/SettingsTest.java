/*
 * Robolectric tests that log in through AppDriver, open the settings tab of the main activity and
 * change one setting each. Each test checks both the stored value (STSettingInfo, STUserInfo or
 * the STApi timeouts) and what a reopened settings tab shows. Every test starts from a fresh login
 * in setUp and ends with app.stop in tearDown. The helpers reopen the tab, answer the option
 * dialog, read label text and look for a sent broadcast.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvitix.sensor.fragment.STSettingFragment;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings tab: each choice is stored and read back where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Index of the settings fragment among the bottom-navigation tabs, as SessionSteps.tab takes
     * it.
     */
    private static final int SETTINGS_TAB = 4;

    private AppDriver app;
    private STMainBottomNavActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        main = app.login();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void countrySetsTheRequestTimeouts() {
        // Before any country is chosen the GET connect timeout is 10000 ms; after choosing India
        // it must read 3000, and the PUT socket timeout 30000.
        assertEquals(10000, STApi.getApiConTimeout(AppDriver.context(), "GET"));
        Fragment settings = settings();
        settings.getView().findViewById(R.id.selected_country_label).performClick();
        pick("India");

        // Read from a reopened tab, so the label has to come from the stored choice rather than
        // from the view that was clicked.
        assertEquals("India", text(settings(), R.id.selected_country_label));
        assertEquals(3000, STApi.getApiConTimeout(AppDriver.context(), "GET"));
        assertEquals(30000, STApi.getApiSocTimeout(AppDriver.context(), "PUT"));
    }

    @Test
    public void pickedToneIsKeptAndSilentHidesThePicker() {
        Fragment settings = settings();
        settings.getView().findViewById(R.id.notification_layout).performClick();
        // peek leaves the started intent in place, so the same intent can be answered by
        // receiveResult below.
        Intent picker = shadowOf(main).peekNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        SessionSteps.soundsExist();
        Uri tone = Uri.parse("content://media/internal/audio/media/Chime");
        // Hands main the picker's reply as if the user chose the tone and pressed OK.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), STSettingInfo.getNotificationToneUri(AppDriver.context()));
        // The label shows Chime for the picked content URI, read again after reopening the tab.
        assertEquals("Chime", text(settings(), R.id.selected_notification_label));

        ((Switch) settings().getView().findViewById(R.id.tone_switch)).setChecked(true);
        // The tab is reopened after the switch is turned on, so these checks see what was stored,
        // not the live widget.
        View reopened = settings().getView();
        assertTrue(((Switch) reopened.findViewById(R.id.tone_switch)).isChecked());
        assertTrue(reopened.findViewById(R.id.tone_switch).isShown());
        // With silence on, the tone row is no longer shown, so no tone can be picked.
        assertFalse(reopened.findViewById(R.id.notification_layout).isShown());
        assertTrue(STSettingInfo.getNotificationToneSilent(AppDriver.context()));
    }

    @Test
    public void wifiOnlySwitchIsStored() {
        ((Switch) settings().getView().findViewById(R.id.wifi_mode_switch)).setChecked(true);

        // The stored flag and the switch of a reopened tab must agree.
        assertTrue(STUserInfo.isWiFiMode(AppDriver.context()));
        assertTrue(((Switch) settings().getView().findViewById(R.id.wifi_mode_switch)).isChecked());
    }

    @Test
    public void reloadedLanguageListOffersAndLabelsTheNewLanguage() {
        Fragment settings = settings();
        settings.getView().findViewById(R.id.reload_lang_button).performClick();
        // The progress row is hidden again once the reload has ended, so the dialog opened next
        // lists the reloaded languages.
        AppDriver.waitFor("the language list", () -> settings.getView().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        settings.getView().findViewById(R.id.change_lang_layout).performClick();
        pick("Bahasa Indonesia");
        // Polled, because the new labels appear on the title only after the choice has been
        // stored.
        AppDriver.waitFor("Indonesian labels", () -> "Pengaturan".equals(text(settings, R.id.settings_title)));

        assertEquals("Bahasa Indonesia", text(settings, R.id.selected_lang_label));
        assertEquals("Muat ulang label", text(settings, R.id.reload_label_label));
        assertEquals("id", STSettingInfo.getLanguage(AppDriver.context()));
        // The stored-language broadcast must have been sent, not only the labels changed.
        assertTrue(broadcastSent("com.fenvitix.sensor.CHANGE_LANG_STORED"));
        assertEquals("Pengaturan", text(settings(), R.id.settings_title));
        // the other tabs read the new labels too
        assertTrue(AppDriver.texts(SessionSteps.tab(main, 2).getView()).contains("Profil"));
    }

    @Test
    public void reloadLabelsFetchesTheLanguageAgain() {
        Fragment settings = settings();
        // Cleared first so the wait below can only pass on a broadcast caused by this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        settings.getView().findViewById(R.id.reload_label_button).performClick();
        AppDriver.waitFor("labels stored", () -> broadcastSent("com.fenvitix.sensor.CHANGE_LANG_STORED"));

        assertEquals(View.GONE, settings.getView().findViewById(R.id.progress_layout).getVisibility());
        // The language is unchanged, so the label stays in English after the reload.
        assertEquals("Reload labels", text(settings, R.id.reload_label_label));

        // The phone is turned while the labels load, which ends this screen: they are still stored.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Clears were done again above; this second reload is cut off by recreate while it loads,
        // and the wait shows the labels are still stored.
        settings().getView().findViewById(R.id.reload_label_button).performClick();
        main.recreate();
        AppDriver.waitFor("labels stored", () -> broadcastSent("com.fenvitix.sensor.CHANGE_LANG_STORED"));
    }

    @Test
    public void sensorRowsOnlyExplainOutsideTheDemoBuild() {
        Fragment settings = settings();
        // Kept for the assertSame below, which expects the head of the started-activity record to
        // be the same after both taps, so the sensor rows only answer with dialogs here.
        Intent startedBefore = shadowOf(main).peekNextStartedActivity();
        settings.getView().findViewById(R.id.sensor_layout).performClick();
        SessionSteps.tapPositive("Activated sensor");
        settings.getView().findViewById(R.id.sensor_model_layout).performClick();
        SessionSteps.tapPositive("Sensor model");

        assertSame(startedBefore, shadowOf(main).peekNextStartedActivity());
        // The model row shows TZ-BT04 without any choice made in this test.
        assertEquals("TZ-BT04", text(settings, R.id.selected_sensor_model_label));
    }

    @Test
    public void sensorOptionsAreStoredAndShownInSettings() {
        // opened as the demo build's sensor row opens it
        STSensorOptionActivity options = app.start(STSensorOptionActivity.class);
        // The light sensor row is hidden on this screen.
        assertEquals(View.GONE, options.findViewById(R.id.light_sensor_layout).getVisibility());
        ((CheckBox) options.findViewById(R.id.temperature_sensor_checkbox)).setChecked(false);
        ((CheckBox) options.findViewById(R.id.humidity_sensor_checkbox)).setChecked(false);
        options.findViewById(R.id.activate_button).performClick();
        // With both sensors unchecked, activation is refused with this toast and the screen stays
        // open.
        assertEquals("Select at least one sensor", SessionSteps.toast());
        assertFalse(options.isFinishing());

        ((CheckBox) options.findViewById(R.id.humidity_sensor_checkbox)).setChecked(true);
        options.findViewById(R.id.activate_button).performClick();
        // Humidity alone is accepted: the screen returns RESULT_OK and the settings tab then
        // labels the sensor Hum.
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals("Hum", text(settings(), R.id.selected_sensor_label));
    }

    /**
     * Switches to tab 0 first, so every call reopens the settings tab; the instanceof check
     * catches a change in tab order.
     */
    private Fragment settings() {
        SessionSteps.tab(main, 0);
        Fragment settings = SessionSteps.tab(main, SETTINGS_TAB);
        assertTrue(settings instanceof STSettingFragment);
        return settings;
    }

    /**
     * Opens the option dialog started by the last click, taps the row with this text, and returns
     * the dialog's result to main.
     */
    private void pick(String option) {
        SessionSteps.openForResult(app, main, STOptionDialogActivity.class,
                dialog -> SessionSteps.tapRow(dialog.findViewById(R.id.option_list_view), option));
    }

    /**
     * Reads the text of the TextView with this id in the fragment's current view.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Scans every broadcast recorded since the start of the test or the last
     * clearBroadcastIntents.
     */
    private static boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
