/*
 * Wraps one named private SharedPreferences file. put picks the typed setter from the value's
 * runtime type and commits synchronously, and the getters return fixed defaults when a key is
 * absent.
 */
package com.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的封装
 */
public class SharedPreferenceUtils {

    private final SharedPreferences sp;

    private SharedPreferenceUtils(String name, Context context) {
        // Uses the application context so the wrapper does not keep an Activity alive.
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 名为 name 的偏好文件（系统按名称缓存同一份数据）
     */
    public static SharedPreferenceUtils getInstances(String name, Context context) {
        // Every call creates a new wrapper. Wrappers with the same name still see the same data
        // because the underlying SharedPreferences is shared.
        return new SharedPreferenceUtils(name, context);
    }

    /**
     * 按值的类型保存；null 删除该键
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // The checks run in order, and any type not listed is stored as a string from toString: a
        // Double 1.5 is saved as "1.5" and must be read with getString. Reading a key with a
        // getter of another type throws ClassCastException.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key) {
        // Returns 0 when the key is absent.
        return sp.getLong(key, 0L);
    }

    public void clear() {
        // Removes every key in this preference file, not only those set through this wrapper.
        sp.edit().clear().commit();
    }
}
