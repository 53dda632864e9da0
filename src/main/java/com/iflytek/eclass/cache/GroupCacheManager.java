/*
 * Caches trend data as strings in a preferences file named after the user id, under three key
 * shapes: all trends, teacher trends and per-class trends. Missing values read back as the empty
 * string, and commit writes synchronously.
 */
package com.iflytek.eclass.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.eclass.mvc.EClassApplication;

public class GroupCacheManager
{
    private static SharedPreferences getPreferences(String userId)
    {
        return EClassApplication.getApplication().getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    public static void saveAllTrendData(String userId, String data)
    {
        getPreferences(userId).edit().putString(userId + "trend", data).commit();
    }

    public static String getAllTrendData(String userId)
    {
        SharedPreferences mPreferences = getPreferences(userId);
        String ret = mPreferences.getString(userId + "trend", "");
        return ret;
    }

    public static void saveTeacherTrendData(String uid, String data)
    {
        getPreferences(uid).edit().putString(uid + "-teacher", data).commit();
    }

    public static String getTeacherTrendData(String userId)
    {
        SharedPreferences mPreferences = getPreferences(userId);
        String ret = mPreferences.getString(userId + "-teacher", "");
        return ret;
    }

    public static void saveClassTrendData(String userId, String clsId, String data)
    {
        // Example: user u1 and class c9 are stored under the key u1-c9 in the file u1.
        getPreferences(userId).edit().putString(userId + "-" + clsId, data).commit();
    }

    public static String getClassTrendData(String userId, String clsId)
    {
        SharedPreferences mPreferences = getPreferences(userId);
        String ret = mPreferences.getString(userId + "-" + clsId, "");

        return ret;
    }

    public static void clear(String userId)
    {
        // Clears every key in the user's file, which removes all three kinds of trend data at
        // once.
        getPreferences(userId).edit().clear().commit();
    }
}
