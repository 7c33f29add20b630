/*
 * Keeps the signed-in user's session flags, profile fields, token and raw JSON as separate entries
 * in one shared-preferences file through STShareDataUtils, each under a fixed key with a matching
 * setter and getter. The password is stored only as a salt and a PBKDF2 hash. The user JSON saved
 * by setUserJsonData is parsed again on each read: getUserAlertInfo walks its "alerts" array by
 * hand into one slot per alert type, while getUserDetails maps the whole object with Gson. Company
 * config JSON is mapped the same way. Nothing is cached, so every getter reflects whatever was
 * stored last.
 */
package com.fenvitix.sensor.model;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.fenvitix.sensor.model.shipment.STShipmentCompanyConfig;
import com.fenvitix.sensor.model.user.STUser;
import com.fenvitix.sensor.utils.STShareDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class STUserInfo {

    /**
     * Name of the single preferences file that every entry here is written to. Each key string
     * below is its own entry, so renaming a key or this name leaves values stored under the old
     * name unread.
     */
    private static final String SENSOR_TRANSPORT_SP = "SENSOR_TRANSPORT_SP";

    public static void setIsLogin(Context context, boolean isLogin) {
        STShareDataUtils.setSharedBooleanData(context, SENSOR_TRANSPORT_SP, "is_login", isLogin);
    }

    public static boolean isLogin(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, SENSOR_TRANSPORT_SP, "is_login");
    }

    public static void setWiFiMode(Context context, boolean isWiFiMode) {
        STShareDataUtils.setSharedBooleanData(context, SENSOR_TRANSPORT_SP, "wifi_mode", isWiFiMode);
    }

    public static boolean isWiFiMode(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, SENSOR_TRANSPORT_SP, "wifi_mode");
    }

    public static void setDcUser(Context context, boolean isDcUser) {
        STShareDataUtils.setSharedBooleanData(context, SENSOR_TRANSPORT_SP, "isDcUser", isDcUser);
    }

    public static boolean isDcUser(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, SENSOR_TRANSPORT_SP, "isDcUser");
    }

    public static void setUserName(Context context, String userName) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "userName", userName);
    }

    public static String getUserName(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "userName");
    }

    public static void setRole(Context context, String role) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "role", role);
    }

    public static String getRole(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "role");
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "phoneNumber", phoneNumber);
    }

    public static String getPhoneNumber(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "phoneNumber");
    }

    public static void setEmailAddress(Context context, String emailAddress) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "emailAddress", emailAddress);
    }

    public static String getEmailAddress(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "emailAddress");
    }

    /**
     * Keeps only a salted PBKDF2 hash of the password, as "salt:hash" in Base64, so the password
     * itself can't be read back from the preferences.
     */
    public static void setPassword(Context context, String password) {
        String stored = "";
        try {
            // Each call draws a new random 16-byte salt, so the same password stores a different
            // string each time. Checking a password means splitting the stored value at ":" and
            // rerunning PBKDF2 with that salt, 10000 iterations and a 256-bit length.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // Worked size: the 16 salt bytes give 24 Base64 characters and the 32-byte hash gives
            // 44, so the stored value is 69 characters long. NO_WRAP keeps both parts free of line
            // breaks, so the ":" split stays clean.
            stored = Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // If key derivation threw, stored still holds its initial value, and that value is written
        // anyway, replacing any earlier salt and hash.
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "password", stored);
    }

    /**
     * The salt and hash that setPassword kept, not the password.
     */
    public static String getPassword(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "password");
    }

    public static void setSessionExpiredDate(Context context, String sessionExpiredDate) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "expires", sessionExpiredDate);
    }

    public static String getSessionExpiredDate(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "expires");
    }

    public static void setToken(Context context, String token) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "token", token);
    }

    public static String getToken(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "token");
    }

    public static void setUserId(Context context, String userId) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "userId", userId);
    }

    public static String getUserId(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "userId");
    }

    public static void setSensorTagProfile(Context context, String sensorTagProfile) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "sensortag_profile", sensorTagProfile);
    }

    public static String getSensorTagProfile(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "sensortag_profile");
    }

    public static void setUserJsonData(Context context, String userJsonData) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "user_json_data", userJsonData);
    }

    public static String getUserJsonData(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "user_json_data");
    }

    public static STUserAlertInfo getUserAlertInfo(Context context) {
        STUserAlertInfo userAlertInfo = null;

        String userJsonData = getUserJsonData(context);

        // With null or empty JSON, parsing is skipped and the method returns null.
        if (userJsonData != null && !userJsonData.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(userJsonData);

                // getJSONArray throws when "alerts" is absent or is not an array. The catch below
                // handles that case, and the method returns null.
                JSONArray jsonArrayAlert = jsonObject.getJSONArray("alerts");

                // An empty array also yields null, so on success callers get an object built from
                // at least one entry.
                if (jsonArrayAlert.length() > 0) {

                    userAlertInfo = new STUserAlertInfo();

                    for (int i = 0; i < jsonArrayAlert.length(); i++) {
                        JSONObject jo = jsonArrayAlert.getJSONObject(i);

                        STAlertInfo alertInfo = new STAlertInfo();
                        // For missing fields, optString gives "" and optDouble gives NaN, so a
                        // partial alert is still built, with its min and max narrowed to float
                        // NaN.
                        alertInfo.setId(jo.optString("_id"));
                        alertInfo.setType(jo.optString("type"));
                        alertInfo.setDevice(jo.optString("device"));
                        alertInfo.setMin((float) jo.optDouble("min"));
                        alertInfo.setMax((float) jo.optDouble("max"));
                        alertInfo.setStart(jo.optString("start"));
                        alertInfo.setEnd(jo.optString("end"));

                        // Only these four type strings are kept, and any other type is dropped. A
                        // later alert of the same type replaces an earlier one in its slot.
                        switch (alertInfo.getType()) {
                            case "Light":
                                userAlertInfo.setLightAlertInfo(alertInfo);
                                break;
                            case "Humidity":
                                userAlertInfo.setHumidityAlertInfo(alertInfo);
                                break;
                            case "Temperature":
                                userAlertInfo.setTemperatureAlertInfo(alertInfo);
                                break;
                            case "Ambient":
                                userAlertInfo.setAmbientAlertInfo(alertInfo);
                                break;
                        }

                    }

                }

            } catch (JSONException e) {
                // userAlertInfo was created before the loop, so an error partway through the array
                // still returns the alerts set before the failing entry.
                e.printStackTrace();
            }
        }

        return userAlertInfo;
    }

    public static STUser getUserDetails(Context context) {
        String userJsonData = getUserJsonData(context);

        Gson gson = new Gson();

        // Gson returns null for null or empty input. Malformed JSON throws JsonSyntaxException,
        // which is not caught here, unlike the guarded parse in getCompanyConfig.
        STUser user = gson.fromJson(userJsonData, STUser.class);
        return user;
    }

    public static void setCompanyConfigJson(Context context, String companyConfigJson) {
        STShareDataUtils.setSharedStringData(context, SENSOR_TRANSPORT_SP, "company_config_json", companyConfigJson);
    }

    public static String getCompanyConfigJson(Context context) {
        return STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "company_config_json");
    }

    public static STShipmentCompanyConfig getCompanyConfig(Context context) {

        // Reads the same key that getCompanyConfigJson returns, without calling that getter.
        String companyJsonData = STShareDataUtils.getSharedStringData(context, SENSOR_TRANSPORT_SP, "company_config_json");

        STShipmentCompanyConfig companyConfig = null;

        // Null or empty text returns null without calling Gson. Malformed text still throws from
        // fromJson.
        if (companyJsonData != null && !companyJsonData.equals("")) {
            Gson gson = new Gson();
            companyConfig = gson.fromJson(companyJsonData, STShipmentCompanyConfig.class);
        }

        return companyConfig;
    }

}
