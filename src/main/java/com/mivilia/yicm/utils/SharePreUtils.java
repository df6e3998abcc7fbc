package com.mivilia.yicm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivilia.yicm.YicmApplication;

/**
 * The app's preferences (file "yicm"); keys are listed in constant/SharePreConst.
 */
public class SharePreUtils {

    private static final String FILE_NAME = "yicm";
    private static SharePreUtils instance;

    private SharePreUtils() {
    }

    public static synchronized SharePreUtils getInstance() {
        if (instance == null) {
            instance = new SharePreUtils();
        }
        return instance;
    }

    /**
     * Looked up on each use, so a new application context is always the one read.
     */
    private SharedPreferences getSp() {
        return YicmApplication.sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: "" when the key is absent.
     */
    public String getString(String key) {
        return getSp().getString(key, "");
    }

    public void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return getSp().getInt(key, def);
    }

    public void putInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return getSp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
