/*
 * Reads and writes single values in the private preferences file named tellato. The typed put or
 * get is chosen from the runtime class of the value or of the default.
 */
package com.tellato.tellato.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one preferences file, stored by the value's type.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "tellato";

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        // apply writes to disk in the background. A value of any other type, or null, leaves the
        // editor empty, so nothing changes.
        editor.apply();
    }

    /** The stored value of the default's type, or the default. */
    public static Object getData(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            // The default chooses the getter: saveData(ctx, "n", 3) stores an int, and
            // getData(ctx, "n", 0L) then calls getLong, which throws ClassCastException on that
            // int.
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A default of any other type, or null, is returned without reading the file.
        return defaultValue;
    }
}
