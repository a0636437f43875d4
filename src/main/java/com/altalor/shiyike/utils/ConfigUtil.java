/*
 * Keeps one shared instance over the private config preferences file, built from the application
 * context. It offers string and lead-type getters and setters.
 */
package com.altalor.shiyike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences. put writes through at once, so callers need not call commit.
 */
public class ConfigUtil {

    private static final String PREFS_NAME = "config";
    private static final String KEY_LEAD_TYPE = "lead_type";

    private static ConfigUtil mInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * One editor serves all writes. apply makes each value readable through mPrefs at once and
     * writes the file in the background.
     */
    private final SharedPreferences.Editor mEditor;

    private ConfigUtil(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public static synchronized ConfigUtil getInstance(Context context) {
        // Only the application context is kept, so passing an Activity does not retain it; the
        // instance is rebuilt only if that context differs.
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new ConfigUtil(app);
        }
        return mInstance;
    }

    /**
     * Null until getInstance(Context) has run once (MeApplication.onCreate does this first).
     */
    public static ConfigUtil getInstance() {
        return mInstance;
    }

    public String get(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void put(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    /**
     * Writes the settings to disk before returning.
     */
    public void commit() {
        mEditor.commit();
    }

    /**
     * -1 until putLeadType has been called, i.e. on the first launch.
     */
    public int getLeadType() {
        return mPrefs.getInt(KEY_LEAD_TYPE, -1);
    }

    public void putLeadType(int type) {
        mEditor.putInt(KEY_LEAD_TYPE, type).apply();
    }
}
