/*
 * Stores the app's settings, device state and counters in one shared-preferences group,
 * "SENSOR_TRANSPORT_SP", through STShareDataUtils. Most settings are a setter and getter pair over
 * one key, with booleans, strings and ints written and read by the matching typed STShareDataUtils
 * call. Some keys are built at call time, either per user (suffixed with STUserInfo's phone
 * number) or per id. A few getters supply defaults or turn stored "Y"/"N" or "OFF" text into
 * booleans. The ping counter methods update the counter, store each ping's stats through
 * STDatabaseHandler, and then send a broadcast.
 */
package com.fenvitix.sensor.model;

import android.content.Context;
import android.content.Intent;

import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

/**
 * Has no fields and every method is static. Each method passes its Context to STShareDataUtils, so
 * the preference group holds all state. A value written here is read back only through the same
 * key text, so renaming a key string loses what was stored under the old one.
 */
public class STSettingInfo {
    public static void setTabbedInterface(Context context, boolean showTabbedInterface) {
        // Stored as a boolean under "tabbed_interface"; isTabbedInterface reads it back with a
        // default.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "tabbed_interface", showTabbedInterface);
    }

    public static boolean isTabbedInterface(Context context) {
        // Passes true as the default, so a fresh install reports the tabbed interface as on. After
        // setTabbedInterface(context, false) this returns false.
        return STShareDataUtils.getSharedBooleanDataWithDefaultValue(context, "SENSOR_TRANSPORT_SP",
                "tabbed_interface", true);
    }

    public static void setTrackingModeEnabled(Context context, boolean enable) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "tracking_mode", enable);
    }

    public static boolean isTrackingModeEnabled(Context context) {
        // Also defaults to true when "tracking_mode" has never been written, unlike most boolean
        // getters here, which use getSharedBooleanData without an explicit default.
        return STShareDataUtils.getSharedBooleanDataWithDefaultValue(context, "SENSOR_TRANSPORT_SP",
                "tracking_mode", true);
    }

    public static void setNotificationToneSilent(Context context, boolean settings) {
        // Pairs with the tone URI under "notif_tone_uri"; this flag and that URI are separate
        // keys, and writing one leaves the other unchanged.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "notification_tone_silent", settings);
    }

    public static boolean getNotificationToneSilent(Context context) {
        // No default is passed, so the result for an unset key is whatever
        // STShareDataUtils.getSharedBooleanData returns for a missing boolean.
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "notification_tone_silent");
    }

    public static void setIntroActivityDisplayed(Context context, boolean introActivityDisplayed) {
        // Uses the key "intro_activity_displayed", which is distinct from "intro_displayed" used
        // by setIntroDisplayed; the two flags are tracked independently.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "intro_activity_displayed", introActivityDisplayed);
    }

    public static boolean getIntroActivityDisplayed(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "intro_activity_displayed");
    }

    public static void setListPageSize(Context context, String listPageSize) {
        // The page size is kept as text; this class does not parse or range-check it, so callers
        // convert it to a number themselves.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "list_page_size", listPageSize);
    }

    public static String getListPageSize(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "list_page_size");
    }

    public static void setListViewChange(Context context, boolean changed) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "list_view_changed", changed);
    }

    public static boolean isListViewChange(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "list_view_changed");
    }

    public static void setPushyRegistrationId(Context context, String regId) {
        // The registration id under "pushy_reg_id" and the token under "firebase_token" are
        // separate keys; setting one does not clear the other.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "pushy_reg_id", regId);
    }

    public static String getPushyRegistrationId(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "pushy_reg_id");
    }

    public static void setCountryStored(Context context, boolean countryStored) {
        // This flag is separate from the "country" value: setCountry does not set it, so a caller
        // that stores a country and wants it marked as stored writes both keys.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "country_stored", countryStored);
    }

    public static boolean isCountryStored(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "country_stored");
    }

    public static void setCountry(Context context, String country) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "country", country);
    }

    public static String getCountry(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "country");
    }

    public static void setProfilePicturePath(Context context, String path) {
        // The key is built per user by appending STUserInfo.getPhoneNumber, e.g. phone "123" gives
        // "profile_picture_path_123". If the phone number changes between a set and a get, the
        // getter reads a different key. A null number produces the key "profile_picture_path_null"
        // through string concatenation.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "profile_picture_path_" +
                STUserInfo.getPhoneNumber(context), path);
    }

    public static String getProfilePicturePath(Context context) {
        // Builds the same per-user key as the setter, so a path is found only while STUserInfo
        // returns the same phone number that was current when it was written.
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP",
                "profile_picture_path_" + STUserInfo.getPhoneNumber(context));
    }

    public static void setProfileBackgroundPath(Context context, String path) {
        // Background paths follow the same per-user keying as profile pictures, under the prefix
        // "profile_background_path_".
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "profile_background_path_" +
                STUserInfo.getPhoneNumber(context), path);
    }

    public static String getProfileBackgroundPath(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP",
                "profile_background_path_" + STUserInfo.getPhoneNumber(context));
    }

    public static void setShipmentAge(Context context, String shipmentAge) {
        // The ages are kept as strings under "shipment_age" and "delivered_age"; any numeric
        // meaning is left to the callers.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "shipment_age", shipmentAge);
    }

    public static String getShipmentAge(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "shipment_age");
    }

    public static void setDeliveredShipmentAge(Context context, String deliveredShipmentAge) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "delivered_age", deliveredShipmentAge);
    }

    public static String getDeliveredShipmentAge(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "delivered_age");
    }

    public static void setGpsNotificationEnabled(Context context, String gpsNotificationEnabled) {
        // Stored as a string, not a boolean, so callers must compare the text they wrote; nothing
        // here maps it to true or false.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "gps_notification_enabled", gpsNotificationEnabled);
    }

    public static String getGpsNotificationEnabled(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "gps_notification_enabled");
    }

    public static void setNewProfileSeen(Context context, boolean newProfileViewable) {
        // The key "new_profile_reward_seen" is what both setNewProfileSeen and isNewProfileSeen
        // use, whatever the parameter name suggests.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "new_profile_reward_seen", newProfileViewable);
    }

    public static boolean isNewProfileSeen(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "new_profile_reward_seen");
    }

    public static void setSelectedListView(Context context, String listView) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "selected_list_view", listView);
    }

    public static String getSelectedListView(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "selected_list_view");
    }

    public static void setShowUndelivered(Context context, boolean showUndelivered) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "show_undelivered", showUndelivered);
    }

    public static boolean isShowUndelivered(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "show_undelivered");
    }

    public static void setLoggingEnabled(Context context, boolean enabled) {
        // The key "logging_enabled" is separate from "tz_sensor_logging_enabled", which
        // setTzSensorLoggingEnabled writes.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "logging_enabled", enabled);
    }

    public static boolean isLoggingEnabled(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "logging_enabled");
    }

    public static void setImageQuality(Context context, int quality) {
        // Stored as an int with no range check here; any value the caller passes is kept as is.
        STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "image_quality", quality);
    }

    public static int getImageQuality(Context context) {
        return STShareDataUtils.getSharedIntData(context, "SENSOR_TRANSPORT_SP", "image_quality");
    }

    public static void setAutoRefreshStored(Context context, boolean autoRefreshStored) {
        // The auto-refresh settings span four keys: "auto_refresh_stored" (this flag),
        // "auto_refresh", "auto_refresh_on_value" and "refreshSeconds". Each is written on its
        // own.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "auto_refresh_stored", autoRefreshStored);
    }

    public static boolean isAutoRefreshStored(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "auto_refresh_stored");
    }

    public static void setAutoRefresh(Context context, String actionOn) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "auto_refresh", actionOn);
    }

    public static String getAutoRefresh(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "auto_refresh");
    }

    public static void setRefreshSeconds(Context context, String refreshSeconds) {
        // The key is camel case ("refreshSeconds"), unlike the snake-case keys around it; the
        // exact text must be kept to read existing values.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "refreshSeconds", refreshSeconds);
    }

    public static String getRefreshSeconds(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "refreshSeconds");
    }

    public static void setOffline(Context context, boolean isOffline) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "offline_on", isOffline);
    }

    public static boolean isOffline(Context context) {
        // No default is passed, so an unset "offline_on" yields whatever getSharedBooleanData
        // returns for a missing key.
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "offline_on");
    }

    public static void setLanguage(Context context, String lang) {
        // The language value, "current_lang_version" and the "language_stored" flag are three
        // independent keys; writing one leaves the others as they were.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "language", lang);
    }

    public static String getLanguage(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "language");
    }

    /**
     * The login state is passed as a string ("true"/"false") but kept as the boolean "is_login"
     * that STUserInfo.isLogin reads.
     */
    public static void setIsLogin(Context context, String login) {
        // Boolean.parseBoolean ignores case, so "TRUE" and "true" both store true, while null, ""
        // or "yes" store false.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "is_login", Boolean.parseBoolean(login));
    }

    public static String getIsLogin(Context context) {
        // String.valueOf on the stored boolean means this always returns "true" or "false", never
        // null, even when "is_login" was never written.
        return String.valueOf(STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "is_login"));
    }

    /**
     * Base URL of the server the app talks to (no trailing slash), e.g. "http://127.0.0.1:8080".
     * Empty when not set; STApi then uses its own hosts.
     */
    public static void setApiBaseUrl(Context context, String baseUrl) {
        // The URL is stored exactly as passed, with no trimming or slash removal, so the
        // no-trailing-slash form is the caller's job.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "api_base_url", baseUrl);
    }

    public static String getApiBaseUrl(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "api_base_url");
    }

    public static void setLastLogCatFile(Context context, String fileName) {
        // Holds only the file name under "last_log_cat_file"; the file itself is not touched here.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_log_cat_file", fileName);
    }

    public static String getLastLogCatFile(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_log_cat_file");
    }

    public static void setCurrentLangVersion(Context context, String version) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_lang_version", version);
    }

    public static String getCurrentLangVersion(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_lang_version");
    }

    public static void setLanguageStored(Context context, boolean store) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "language_stored", store);
    }

    public static boolean isLanguageStored(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "language_stored");
    }

    public static void setAutoRefreshOnValue(Context context, String setOn) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "auto_refresh_on_value", setOn);
    }

    public static String getAutoRefreshOnValue(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "auto_refresh_on_value");
    }

    public static void setLastDeliveredId(Context context, String lastDeliveredId) {
        // "last_delivered_id", "last_delivered_item" and "last_delivered_date" are written by
        // separate calls, so they change together only when a caller sets all three.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_delivered_id", lastDeliveredId);
    }

    public static String getLastDeliveredId(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_delivered_id");
    }

    public static void setLastDeliveredItem(Context context, boolean isLastDeliveredItem) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "last_delivered_item", isLastDeliveredItem);
    }

    public static boolean isLastDeliveredItem(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "last_delivered_item");
    }

    public static void setLastDeliveredDate(Context context, String lastDeliveredDate) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_delivered_date", lastDeliveredDate);
    }

    public static String getLastDeliveredDate(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_delivered_date");
    }

    public static void setXLatestDate(Context context, String xLatest) {
        // The value is kept as passed under "x_latest_date"; no date format is enforced here.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "x_latest_date", xLatest);
    }

    public static String getXLatestDate(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "x_latest_date");
    }

    public static void setSortBy(Context context, String sortBY) {
        // The sort field ("sort_by") and its direction ("asc_desc", via setAscDescOrder) are
        // separate strings.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "sort_by", sortBY);
    }

    public static String getSortBy(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "sort_by");
    }

    public static void setRatingDialogDisplayDate(Context context, String displayDate) {
        // The display date is a string; any comparison against today is done by the caller.
        // Whether the app was rated is tracked separately under "is_app_rated".
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "rating_dialog_displayed_date", displayDate);
    }

    public static String getRatingDialogDisplayDate(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "rating_dialog_displayed_date");
    }

    public static void setLastVersion(Context context, String lastVersion) {
        // "last_version" and "last_build" are separate from "installedBuildNbr", which
        // setInstalledBuildNbr writes.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_version", lastVersion);
    }

    public static String getLastVersion(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_version");
    }

    public static void setLastBuild(Context context, String lastBuild) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_build", lastBuild);
    }

    public static String getLastBuild(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_build");
    }

    public static void setAutoStartDialogDisplayed(Context context, boolean isDisplayed) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "autostart_dialog_displayed", isDisplayed);
    }

    public static boolean isAutoStartDialogDisplayed(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "autostart_dialog_displayed");
    }

    public static void setAscDescOrder(Context context, String order) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "asc_desc", order);
    }

    public static String getAscDescOrder(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "asc_desc");
    }

    public static void setAppRated(Context context, boolean rated) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "is_app_rated", rated);
    }

    public static boolean isAppRated(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "is_app_rated");
    }

    public static void setNumDeliveredShipment(Context context, int deliveredShipment) {
        // An int count under "num_delivered_shipment"; this class only stores and returns it and
        // never increments it.
        STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "num_delivered_shipment", deliveredShipment);
    }

    public static int getNumDeliveredShipment(Context context) {
        return STShareDataUtils.getSharedIntData(context, "SENSOR_TRANSPORT_SP", "num_delivered_shipment");
    }

    public static void setPingDistance(Context context, String distance) {
        // The ping settings "distance", "movingTimeInterval" and "stuckTimeInterval" are strings,
        // parsed by whoever reads them.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "distance", distance);
    }

    public static String getPingDistance(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "distance");
    }

    public static void setPingMovingTimeInterval(Context context, String interval) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "movingTimeInterval", interval);
    }

    public static String getPingMovingTimeInterval(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "movingTimeInterval");
    }

    public static void setPingStuckTimeInterval(Context context, String interval) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "stuckTimeInterval", interval);
    }

    public static String getPingStuckTimeInterval(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "stuckTimeInterval");
    }

    public static void setLastPingTime(Context context, String time) {
        // Time of the last ping as a caller-formatted string; distinct from the per-id
        // "last_ping_" keys used by setLastPing.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastPingTime", time);
    }

    public static String getLastPingTime(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastPingTime");
    }

    public static void setLatitude(Context context, String latitude) {
        // Latitude, longitude, speed and bearing are four separate string keys, each written by
        // its own call.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "latitude", latitude);
    }

    public static String getLatitude(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "latitude");
    }

    public static void setLongitude(Context context, String longitude) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "longitude", longitude);
    }

    public static String getLongitude(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "longitude");
    }

    public static void setSpeed(Context context, String speed) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "speed", speed);
    }

    public static String getSpeed(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "speed");
    }

    public static void setBearing(Context context, String bearing) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "bearing", bearing);
    }

    public static String getBearing(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "bearing");
    }

    public static void setAutoUploadQueue(Context context, String autoUploadQueue) {
        // The whole queue is a single string value, so each call replaces the previous queue
        // contents completely.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "auto_upload_queue", autoUploadQueue);
    }

    public static String getAutoUploadQueue(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "auto_upload_queue");
    }

    public static void setCalendarOn(Context context, boolean isCalendarOn) {
        // The key is spelled "CalenderOn"; values already saved can only be read back if that
        // exact spelling is kept.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "CalenderOn", isCalendarOn);
    }

    public static boolean isCalendarOn(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "CalenderOn");
    }

    public static void setShowTabIcons(Context context, boolean showIcons) {
        // Tab icons use a boolean key, while tab text uses the string key "show_tab_text" with its
        // own on/off rule.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "show_tab_icons", showIcons);
    }

    public static boolean isShowTabIcons(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "show_tab_icons");
    }

    public static void setTutorialDisplayed(Context context, boolean isTutorialDisplayed) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "tutorial_displayed", isTutorialDisplayed);
    }

    public static boolean isTutorialDisplayed(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "tutorial_displayed");
    }

    public static void setShowTabText(Context context, String showText) {
        // Whatever string is passed is stored; only the text "OFF", in any case, turns the setting
        // off when read back.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "show_tab_text", showText);
    }

    public static boolean isShowTabText(Context context) {
        String showText = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "show_tab_text");
        // A null value or any text other than "OFF" in any case gives true: "off" and "OFF" return
        // false, while "ON", "" or null return true.
        return showText == null || !showText.equalsIgnoreCase("OFF");
    }

    public static void setShipmentGroupedByDate(Context context, boolean isShipmentGroupedByDate) {
        // setShipmentGroupedByDate and isGroupedByDate share the key "grouped_by_date" despite
        // their different names.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "grouped_by_date", isShipmentGroupedByDate);
    }

    public static boolean isGroupedByDate(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "grouped_by_date");
    }

    public static void setEnableMilkrunOnRouteVisual(Context context, boolean isMilkrunOnRouteVisualEnable) {
        // Stored as the string "Y" or "N" rather than a boolean; isMilkrunOnRouteVisualEnabled
        // turns it back into a boolean.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "enable_milkrun_route_v", isMilkrunOnRouteVisualEnable ? "Y" : "N");
    }

    public static boolean isMilkrunOnRouteVisualEnabled(Context context) {
        String isMilkrunOnRouteVisualEnabled = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "enable_milkrun_route_v");
        // True unless the stored text is exactly "N". Null, "Y" and even lowercase "n" give true,
        // because equals is case-sensitive, unlike the equalsIgnoreCase check for tab text.
        return isMilkrunOnRouteVisualEnabled == null || !isMilkrunOnRouteVisualEnabled.equals("N");
    }

    public static void setPreviousPingData(Context context, String previousPingData) {
        // "prev_ping" and "current_ping" are independent keys; storing a new current ping does not
        // move the old one into "prev_ping", so callers shift it themselves.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "prev_ping", previousPingData);
    }

    public static String getPreviousPingData(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "prev_ping");
    }

    public static void setCurrentPingData(Context context, String currentPingData) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_ping", currentPingData);
    }

    public static String getCurrentPingData(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "current_ping");
    }

    public static void setConnectedServer(Context context, String connectedServer) {
        // The connected server and the "last_connected" and "last_disconnected" times are separate
        // string keys.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "connected_server", connectedServer);
    }

    public static String getConnectedServer(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "connected_server");
    }

    public static void setLastDisconnected(Context context, String lastDisconnected) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_disconnected", lastDisconnected);
    }

    public static String getLastDisconnected(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_disconnected");
    }

    public static void setLastConnected(Context context, String lastConnected) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_connected", lastConnected);
    }

    public static String getLastConnected(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_connected");
    }

    public static void setLastePodUploadded(Context context, String lastEpodUploaded) {
        // Key "last_epod_upload"; the value is kept as whatever string the caller formats.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_epod_upload", lastEpodUploaded);
    }

    public static String getLastePodUploadded(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_epod_upload");
    }

    public static void setRouteFromCurrentLocationEnabled(Context context, boolean isRouteFromCurrLocationEnabled) {
        // Uses the same "Y"/"N" string form as the milkrun setting.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "route_from_curr_loc",
                isRouteFromCurrLocationEnabled ? "Y" : "N");
    }

    public static boolean isRouteFromCurrentLocationEnabled(Context context) {
        String isRouteFromCurrLocationEnabled = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "route_from_curr_loc");
        // Defaults to true: only the exact stored text "N" disables it, so a fresh install routes
        // from the current location.
        return isRouteFromCurrLocationEnabled == null || !isRouteFromCurrLocationEnabled.equals("N");
    }

    public static void setEpodShipmentNumber(Context context, String specificEpodShipmentNumber) {
        // Stored under "epod_shipment_number" and returned unchanged.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "epod_shipment_number", specificEpodShipmentNumber);
    }

    public static String getEpodShipmentNumber(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "epod_shipment_number");
    }

    public static void setRewardAnimationPlayed(Context context, boolean played) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "reward_animation_played", played);
    }

    public static boolean isRewardAnimationPlayed(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "reward_animation_played");
    }

    public static void setVpoGroupingEnabled(Context context, boolean vpoGroupEnabled) {
        // Also stored as "Y"/"N"; isVpoGroupingEnabled reads null or anything but "N" as enabled.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "vpo_grouping", vpoGroupEnabled ? "Y" : "N");
    }

    public static boolean isVpoGroupingEnabled(Context context) {
        String vpoGroupEnabled = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "vpo_grouping");
        return vpoGroupEnabled == null || !vpoGroupEnabled.equals("N");
    }

    public static void setSensorTagMacAddress(Context context, String macAddress) {
        // The MAC address, "tz_serial_number" and "tag_code" are independent keys.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "ble_mac_address", macAddress);
    }

    public static String getSensorTagMacAddress(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "ble_mac_address");
    }

    public static void setTzSensorSerialNumber(Context context, String serialNumber) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "tz_serial_number", serialNumber);
    }

    public static String getTzSensorSerialNumber(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "tz_serial_number");
    }

    public static void setSensorTagCode(Context context, String code) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "tag_code", code);
    }

    public static String getSensorTagagCode(Context context) {
        // Reads the same "tag_code" key that setSensorTagCode writes, despite the method's name.
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "tag_code");
    }

    public static void setIntroDisplayed(Context context, boolean introDisplayed) {
        // Separate from "intro_activity_displayed"; see setIntroActivityDisplayed.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "intro_displayed", introDisplayed);
    }

    public static boolean isIntroDisplayed(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "intro_displayed");
    }

    public static void setFirebaseToken(Context context, String firebaseToken) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "firebase_token", firebaseToken);
    }

    public static String getFirebaseToken(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "firebase_token");
    }

    public static void setOffDutyEnabled(Context context, boolean offDutyEnabled) {
        // Key "off_duty"; the related "lastOnDutyTime" string is kept separately by
        // setLastOnDutyTime.
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "off_duty", offDutyEnabled);
    }

    public static boolean isOffDutyEnabled(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "off_duty");
    }

    public static void setNotificationToneUri(Context context, String notifToneUri) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "notif_tone_uri", notifToneUri);
    }

    public static String getNotificationToneUri(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "notif_tone_uri");
    }

    public static void setCallState(Context context, int state) {
        // Stored as a plain int; this class gives the values no meaning.
        STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "call_state", state);
    }

    public static int getCallState(Context context) {
        return STShareDataUtils.getSharedIntData(context, "SENSOR_TRANSPORT_SP", "call_state");
    }

    public static void updatePingsCounter(Context context, STPingsInfo pings) {
        // The counter is read once, then incremented locally for each ping. For example, a counter
        // of 5 with three pings writes 6, 7 and 8, stores three ping stats and sends three
        // broadcasts. An empty list writes nothing and sends no broadcast.
        int pingCounter = getPingCounter(context);
        // pings and its getSensorInfoList() result must be non-null, or the enhanced for loop
        // throws NullPointerException before anything is written.
        for(STSensorInfo ping : pings.getSensorInfoList()) {
            // The pre-increment makes the first write the old value plus one; with post-increment,
            // the first ping would rewrite the old count.
            STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "sensor_ping_counter", ++pingCounter);
            STDatabaseHandler.getInstance(context).storePingStat(ping);
            // The broadcast goes out after both the counter write and the stat store, so a
            // receiver reading the counter sees the value for this ping.
            sendPingCounterUpdateBroadcast(context);
        }
    }

    public static void updatePingCounter(Context context, STSensorInfo ping) {
        // Works like updatePingsCounter for a single ping: a counter of 5 becomes 6, then the stat
        // is stored and one broadcast is sent.
        int pingCounter = getPingCounter(context);
        STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "sensor_ping_counter", pingCounter + 1);
        STDatabaseHandler.getInstance(context).storePingStat(ping);
        sendPingCounterUpdateBroadcast(context);
    }

    public static int getPingCounter(Context context) {
        // Read without an explicit default; an unset counter is whatever getSharedIntData returns
        // for a missing key.
        return STShareDataUtils.getSharedIntData(context, "SENSOR_TRANSPORT_SP", "sensor_ping_counter");
    }

    private static void sendPingCounterUpdateBroadcast(Context context) {
        // The intent carries no extras, so receivers must call getPingCounter to learn the new
        // value; they register for this exact action string.
        Intent intent = new Intent("com.fenvitix.sensor.PING_COUNTER_UPDATE_INTENT_FILTER");
        context.sendBroadcast(intent);
    }

    public static void setSensorModel(Context context, String model) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "sensor_model", model);
    }

    public static String getSensorModel(Context context) {
        String model = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "sensor_model");
        // Null or empty both fall back to "CC2650S", so setting "" resets to that default rather
        // than storing an empty model.
        if (model == null || model.equals("")) {
            model = "CC2650S";
        }
        return model;
    }

    public static void setTzSensorToken(Context context, String token) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_password", token);
    }

    public static String getTzSensorToken(Context context) {
        String token = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_password");
        // Null or empty falls back to "000000", so this getter never returns null or "".
        if (token == null || token.equals("")) {
            token = "000000";
        }
        return token;
    }

    public static void setTzSensorLoggingInterval(Context context, int interval) {
        // The interval and the TX power are stored as ints with no range check.
        STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_logging_interval", interval);
    }

    public static int getTzSensorLoggingInterval(Context context) {
        return STShareDataUtils.getSharedIntData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_logging_interval");
    }

    public static void setTzSensorTxPower(Context context, int txPower) {
        STShareDataUtils.setSharedIntData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_tx_power", txPower);
    }

    public static int getTzSensorTxPower(Context context) {
        return STShareDataUtils.getSharedIntData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_tx_power");
    }

    public static void setTzSensorLoggingEnabled(Context context, boolean enabled) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_logging_enabled", enabled);
    }

    public static boolean getTzSensorLoggingEnabled(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "tz_sensor_logging_enabled");
    }

    public static void setLastScanTime(Context context, String formattedDate) {
        // The global "lastScanTime" is separate from the per-id keys, so setLastScanTimeFor does
        // not update it.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastScanTime", formattedDate);
    }

    public static String getLastScanTime(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastScanTime");
    }

    public static void setLastScanTimeFor(String id, Context context, String formattedDate) {
        // Takes the id before the Context, unlike most methods here. The key is "lastScanTime_"
        // plus the id, e.g. id "A1" gives "lastScanTime_A1"; a null id gives "lastScanTime_null".
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastScanTime" + "_" + id, formattedDate);
    }

    public static String getLastScanTimeFor(String id, Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastScanTime" + "_" + id);
    }

    public static void setLastOnDutyTime(Context context, String formattedDate) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastOnDutyTime", formattedDate);
    }

    public static String getLastOnDutyTime(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastOnDutyTime");
    }

    public static void setMode(Context context, String mode) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "assign_user_mode", mode);
    }

    public static String getMode(Context context) {
        String mode = STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "assign_user_mode");
        // Null or empty becomes "none", so callers always get a non-empty mode string.
        if (mode == null || mode.equals("")) {
            mode = "none";
        }
        return mode;
    }

    public static void setLastLocationUpdate(Context context, String formattedDate) {
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastLocationUpdateTime", formattedDate);
    }

    public static String getLastLocationUpdate(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "lastLocationUpdateTime");
    }

    public static void setLastPing(Context context, String id, String ping) {
        // Takes the Context before the id, the opposite order from setLastScanTimeFor. The key is
        // "last_ping_" plus the id, one entry per id.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_ping_" + id, ping);
    }

    public static String getLastPing(Context context, String id) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_ping_" + id);
    }

    public static void setInstalledBuildNbr(Context context, String buildNbr) {
        // The installed build number is kept apart from "last_build".
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "installedBuildNbr", buildNbr);
    }

    public static String getInstalledBuildNbr(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "installedBuildNbr");
    }

    public static void setAutoAssignOnScanEnabled(Context context, boolean enabled) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "auto_assign_on_scan", enabled);
    }

    public static boolean isAutoAssignOnScanEnabled(Context context) {
        // Defaults to true, so auto-assign on scan is on until set to false.
        return STShareDataUtils.getSharedBooleanDataWithDefaultValue(context, "SENSOR_TRANSPORT_SP", "auto_assign_on_scan", true);
    }

    public static void setTokenRefreshDate(Context context, String date) {
        // The date is stored as a caller-formatted string under "last_token_refresh_date"; any age
        // check is done by the caller.
        STShareDataUtils.setSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_token_refresh_date", date);
    }

    public static String getTokenRefreshDate(Context context) {
        return STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "last_token_refresh_date");
    }
}
