/*
 * Static helpers that read and write values in named SharedPreferences files, with the table
 * argument choosing the file. Every call first points the shared static sp field at that table,
 * then reads or writes through it, so sp reflects the last table touched. Writes use commit, which
 * writes synchronously, except removal, which uses apply. Phone lists are stored as a count under
 * table_size plus one string per index under table_0, table_1 and so on.
 */
package com.fenvitix.sensor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class STShareDataUtils {
	
	/**
	 * Replaced on every helper call; there is no per-table cache, so callers working with
	 * different tables at the same time share this one field.
	 */
	private static SharedPreferences sp;

	private static void init(Context context, String table) {
		sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);        
	}

    public static void setSharedIntData(Context context, String table, String key, int value) {
        init(context, table);
        sp.edit().putInt(key, value).commit();
    }


    public static int getSharedIntData(Context context, String table, String key) {
        init(context, table);
        // Absent keys read as 0, as they do in the long and float getters.
        return sp.getInt(key, 0);
    }

    public static void setSharedlongData(Context context, String table, String key, long value) {
        init(context, table);
        sp.edit().putLong(key, value).commit();
    }

    public static long getSharedlongData(Context context, String table, String key) {
        init(context, table);
        return sp.getLong(key, 0);
    }

    public static void setSharedFloatData(Context context, String table,
                                          String key, float value) {
        init(context, table);
        sp.edit().putFloat(key, value).commit();
    }

    public static Float getSharedFloatData(Context context, String table, String key) {
        init(context, table);
        return sp.getFloat(key, 0);
    }

    public static void setSharedBooleanData(Context context, String table, String key, boolean value) {
        init(context, table);
        sp.edit().putBoolean(key, value).commit();
    }

    public static Boolean getSharedBooleanData(Context context, String table, String key) {
        init(context, table);
        // Absent keys read as false; use getSharedBooleanDataWithDefaultValue when another default
        // is needed.
        return sp.getBoolean(key, false);
    }

    public static Boolean getSharedBooleanDataWithDefaultValue(Context context, String table, String key, boolean defaultValue) {
        init(context, table);
        return sp.getBoolean(key, defaultValue);
    }


    public static void setSharedStringData(Context context, String table,String key, String value) {
        init(context, table);
        sp.edit().putString(key, value).commit();
    }

    public static String getSharedStringData(Context context, String table, String key) {
        init(context, table);
        // Absent keys read as an empty string.
        return sp.getString(key, "");
    }


    /**
     * Returns the preferences of whichever table the most recent helper call used, or null before
     * any call.
     */
    public static SharedPreferences getSp() {
        return sp;
    }

    /**
     * Overwritten by the next helper call, which reinitialises sp from its own table.
     */
    public static void setSp(SharedPreferences sp) {
        STShareDataUtils.sp = sp;
    }

    public static void saveObject(Context context, String table,String key, Object object){
        init(context, table);
        // Stored as the string produced by STUtils.object2String; getObject reads it back through
        // STUtils.string2Object.
        sp.edit().putString(key, STUtils.object2String(object)).commit();
    }

    public static Object getObject(Context context, String table, String key){
        init(context, table);
        return STUtils.string2Object(sp.getString(key, ""));
    }

    public static void removeSharedPreferences(Context context, String table, String key){
        init(context, table);
        // apply queues the removal asynchronously, unlike the commit used by the setters.
        sp.edit().remove(key).apply();
    }

    public static void savePhonePwd(Context context, String table,String key, String pwd){
        init(context, table);
        sp.edit().putString(key, STUtils.object2String(pwd)).commit();
    }

    public static String findPhonePwd(Context context, String table, String key){
        init(context, table);
        Object obj =  STUtils.string2Object(sp.getString(key, ""));
        // Returns null when the decoded value is null, otherwise its toString.
        return obj == null ? null : obj.toString();
    }

    public static List<String> findPhoneNumber(Context context, String table){
        List<String> list = new ArrayList<String>();
        init(context, table);
        // Count written by savePhoneNumber or saveIntentionPhone; it is 0 for a table never saved,
        // giving an empty list.
        int size = sp.getInt(table+"_size", 0);
        for (int i = 0; i < size; i++) {
            // A missing index entry is added as null, so the list length equals the stored count.
            String phone =  sp.getString(table+"_" + i, null);
            list.add(phone);
        }
        return list;
    }

    public static void savePhoneNumber(Context context,String table,List<String> list){
        init(context, table);
        SharedPreferences.Editor editor = sp.edit();
        // Keeps at most the first five entries: a list of 7 stores table_size 5 and indices 0 to
        // 4.
        int size = (list.size()>5?5:list.size());
        editor.putInt(table+"_size", size);
        // Entries left from an earlier, larger save are not removed, but readers stop at
        // table_size, so they are not returned.
        for (int i = 0; i < size; i++) {
            editor.putString(table+"_" + i, list.get(i));
        }
        editor.commit();
    }

    public static List<String> findIntentionPhone(Context context, String table){
        List<String> list = new ArrayList<String>();
        init(context, table);
        int size = sp.getInt(table+"_size", 0);
        for (int i = 0; i < size; i++) {
            String phone =  sp.getString(table+"_" + i, null);
            list.add(phone);
        }
        return list;
    }

    public static void saveIntentionPhone(Context context, String table,List<String> list){
        init(context, table);
        SharedPreferences.Editor editor = sp.edit();
        // Unlike savePhoneNumber, every entry is stored, with no cap.
        int size = list.size();
        editor.putInt(table+"_size", size);
        for (int i = 0; i < size; i++) {
            editor.putString(table+"_" + i, list.get(i));
        }
        editor.commit();
    }
	
}
