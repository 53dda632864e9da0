/*
 * Returns true only when a TelephonyManager is available and the SIM state is READY. Absent,
 * locked or unknown SIMs give false.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡是否可用于打电话、发短信
 */
public class SimUtils {

    public static boolean isCanUseSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
