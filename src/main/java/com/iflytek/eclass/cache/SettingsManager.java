/*
 * Reads and writes app-wide flags and the last login account in the default shared preferences.
 * Each setter commits synchronously, and each getter supplies its own default.
 */
package com.iflytek.eclass.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.iflytek.eclass.mvc.EClassApplication;

public class SettingsManager
{
    public static boolean isAutoLogin()
    {
        // Defaults to false when the key has never been written.
        boolean ret = getDefaultSharedPreference().getBoolean("is_auto_login", false);
        return ret;
    }

    public static void setAutoLogin(boolean isAutoLogin)
    {
        getDefaultSharedPreference().edit().putBoolean("is_auto_login", isAutoLogin).commit();
    }

    public static void setLatestLoginAccount(String account)
    {
        getDefaultSharedPreference().edit().putString("last_account", account).commit();
    }

    public static String getLatestLoginAccount()
    {
        String ret = getDefaultSharedPreference().getString("last_account", "");
        return ret;
    }

	/**是否为第一次启动应用*/

    public static boolean isLaunchFirstTime()
    {
        // Defaults to true, so a fresh install reports a first launch until
        // setLaunchFirstTime(false) is stored.
        boolean ret = getDefaultSharedPreference().getBoolean("is_first_launch_app", true);
        return ret;
    }

    public static void setLaunchFirstTime(boolean b)
    {
        getDefaultSharedPreference().edit().putBoolean("is_first_launch_app", b).commit();
    }

    
    /**
     * Only ever stores true; no method in this class sets the flag back to false.
     */
    public static void setFromTeacherMachine()
    {
        getDefaultSharedPreference().edit().putBoolean("is_from_teacherMachine",true).commit();
    }
    public static boolean isFromTeacherMachine()
    {
        boolean ret = getDefaultSharedPreference().getBoolean("is_from_teacherMachine",false);
        return ret;
    }

    public static final SharedPreferences getDefaultSharedPreference()
    {
        return PreferenceManager.getDefaultSharedPreferences(EClassApplication.getApplication());
    }

    public static void clearOldVersionCache()
    {
        // Removes three keys that no other method in this class reads or writes.
        getDefaultSharedPreference().edit().remove("account").remove("password").remove("despassword").commit();
    }
}
