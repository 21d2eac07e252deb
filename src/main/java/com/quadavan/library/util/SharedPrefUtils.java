package com.quadavan.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadavan.library.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Key-value settings of the whole app, kept in one SharedPreferences file.
 */
public class SharedPrefUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPrefs() {
        return BaseApplication.app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores String, Integer, Boolean, Long and Float as themselves; any other value is stored as
     * its toString().
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value with the type of defValue, e.g. get("bbs_font_size", 18) reads an int.
     * Returns defValue when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        SharedPreferences prefs = getPrefs();
        Object value;
        if (defValue instanceof String) {
            value = prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            value = prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defValue);
        } else {
            value = prefs.contains(key) ? prefs.getAll().get(key) : defValue;
        }
        return (T) value;
    }

    /**
     * The stored value whatever its type, or null when the key is absent.
     */
    public static Object get(String key) {
        return getPrefs().getAll().get(key);
    }

    /**
     * Saves the list as a JSON array of strings.
     */
    public static void setDataList(String key, List<String> list) {
        getPrefs().edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * Never null: an absent key gives an empty list the caller may add to.
     */
    public static List<String> getDataList(String key) {
        String json = getPrefs().getString(key, null);
        List<String> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return list != null ? list : new ArrayList<String>();
    }
}
