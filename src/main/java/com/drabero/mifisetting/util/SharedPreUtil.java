/*
 * Wraps one SharedPreferences file and a single Editor, with every put or delete applied at once
 * through apply. getInstance caches one process-wide instance over the "MifiSetting" file in
 * private mode, built from the first context passed in. The public constructor opens any named
 * file in any mode without caching it. Getters return "", false or 0 for missing keys.
 */
package com.drabero.mifisetting.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
    private String TAG = "MifiSetting";
    private int mode = Context.MODE_PRIVATE;

    private static SharedPreUtil instance;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private SharedPreUtil(Context context) {
        sp = context.getSharedPreferences(TAG, mode);
        // One editor is created here and kept for every write.
        editor = sp.edit();
    }

    public SharedPreUtil(Context context, String TAG, int mode) {
        sp = context.getSharedPreferences(TAG, mode);
        editor = sp.edit();
    }

    public static SharedPreUtil getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new SharedPreUtil(context);
        }
        return instance;
    }

    public void putString(String key, String vaule) {
        editor.putString(key, vaule);
        editor.apply();
    }

    public String getString(String key) {
        String result = "";
        if (sp != null) {
            // An absent key and a stored empty string both give "".
            result = sp.getString(key, "");
        }
        return result;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        if (sp != null) {
            result = sp.getBoolean(key, false);
        }
        return result;
    }

    public int getInt(String key) {
        int result = 0;
        if (sp != null) {
            result = sp.getInt(key, 0);
        }
        return result;
    }


    public void putBoolean(String key, boolean vaule) {
        editor.putBoolean(key, vaule);
        editor.apply();
    }

    public void deleteAll() throws Exception {
        // Removes every key in this file, not just the ones written through this class.
        editor.clear();
        editor.apply();
    }

    public void delete(String key) {
        editor.remove(key);
        editor.apply();
    }

    public SharedPreferences.Editor getEditor() {
        // Changes made through the returned editor are stored once the caller applies them, or by
        // the next put or delete here.
        return editor;
    }

}
