/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper, which is outside this project: only the
 * key/value storage that the game activities call. The keys are stored for real, in the shared
 * preferences of the running activity, where the game reads them.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    private static SharedPreferences preferences() {
        return Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void setBoolForKey(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
