package com.fenvitix.sensor.tools;

import android.content.Context;

import com.fenvitix.sensor.utils.STShareDataUtils;

import java.util.HashMap;

/**
 * STLanguageHandler acts like a helper class
 * save and return saved locale string values
 *
 */

public class STLanguageHandler {
    // initial language package version
    public final static String INIT_INSTALLED_LANG_VERSION ="128";

    private static STLanguageHandler instance;
    private HashMap<String, String> language = new HashMap<>();

    /**
     * use context to init db language pack to memory
     *
     * @param context
     */
    private STLanguageHandler(Context context) {

        // The pack is loaded once, for the language saved at the time of the first getInstance
        // call; changing it needs resetHandler.
        language = STDatabaseHandler.getInstance(context).getLangPack(STShareDataUtils.getSharedStringData(context, "SENSOR_TRANSPORT_SP", "language"));
    }

    /**
     * Get class instance
     *
     * @param context
     * @return
     */
    public static synchronized STLanguageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new STLanguageHandler(context);
        }
        return instance;
    }

    /**
     * clears the cached language pack and resets the instance so it is loaded again
     */
    public void resetHandler() {
        // Clearing the map and dropping the instance makes the next getInstance reload from the
        // database; callers still holding this object see an empty map.
        language.clear();
        instance = null;
    }

    /**
     * marks the language pack as stored
     *
     * @param context
     */
    public void setLanguageStored(Context context) {
        STShareDataUtils.setSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "language_stored", true);
    }

    /**
     * whether the language pack has been stored
     *
     * @param context
     * @return
     */
    public boolean isLanguageStored(Context context) {
        return STShareDataUtils.getSharedBooleanData(context, "SENSOR_TRANSPORT_SP", "language_stored");
    }

    /**
     * get language string from string hash map
     *
     * @param key
     * @return
     */
    public String getStringValue(String key) {

        // A missing key returns an empty string, never null.
        if (language.get(key) == null) {
            return "";
        }

        return language.get(key);
    }
}
