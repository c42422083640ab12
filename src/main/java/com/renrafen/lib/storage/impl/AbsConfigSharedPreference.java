/*
 * Base class for one preference file. The subclass names the file and its mode, the constructor
 * opens it once, and typed getters and setters read and write single keys. Setters use apply(), so
 * the value is in memory at once and reaches disk later.
 */
package com.renrafen.lib.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed config values kept in one preference file, whose name and mode the subclass gives.
 */
public abstract class AbsConfigSharedPreference {
    private final SharedPreferences mPreferences;

    public AbsConfigSharedPreference(Context context) {
        // Called from this constructor before any subclass field is set, so getTabName and
        // getTabMode must not read the subclass's own instance fields.
        mPreferences = context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    protected abstract String getTabName(Context context);

    protected abstract int getTabMode(Context context);

    /**
     * A key stored under another type, such as an int read here as a long, throws
     * ClassCastException instead of returning the default.
     */
    public long getConfig(Context context, String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public int getConfig(Context context, String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getConfig(Context context, String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setConfig(Context context, String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void setConfig(Context context, String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void setConfig(Context context, String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
