/*
 * Stores the floating window's last x and y position and its docking side in a private
 * SharedPreferences file. Each setter writes immediately.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 悬浮窗位置(x, y)及停靠方向的存储
 */
public class PreferebceManager {

    private static final String PREFERENCE_NAME = "sp_float_preference";
    private static final String KEY_FLOAT_X = "float_x";
    private static final String KEY_FLOAT_Y = "float_y";
    private static final String KEY_DISPLAY_RIGHT = "display_right";

    private SharedPreferences preferences;

    /**
     * All instances use the same preferences file, so positions saved through one are visible
     * through another.
     */
    public PreferebceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 until a position has been saved.
     */
    public float getFloatX() {
        return preferences.getFloat(KEY_FLOAT_X, 0f);
    }

    public void setFloatX(float x) {
        // apply() commits the change to memory at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences.edit().putFloat(KEY_FLOAT_X, x).apply();
    }

    public float getFloatY() {
        return preferences.getFloat(KEY_FLOAT_Y, 0f);
    }

    public void setFloatY(float y) {
        preferences.edit().putFloat(KEY_FLOAT_Y, y).apply();
    }

    /**
     * Defaults to false when nothing has been saved yet.
     */
    public boolean isDisplayRight() {
        return preferences.getBoolean(KEY_DISPLAY_RIGHT, false);
    }

    public void setDisplayRight(boolean displayRight) {
        preferences.edit().putBoolean(KEY_DISPLAY_RIGHT, displayRight).apply();
    }
}
