/*
 * Wraps the app's private preferences file "sp" with typed put and get calls. getInstance builds a
 * new wrapper on each call from App.get(), so App.onCreate must already have run. Each put saves
 * with apply, which writes to disk asynchronously but makes the value visible to later reads at
 * once.
 */
package com.valrizo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrizo.common.app.App;

/** The app's shared preferences. */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(App.get().getSharedPreferences("sp", Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // The default comes back only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }
}
