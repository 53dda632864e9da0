/*
 * Builds string-keyed maps from alternating key and value arguments.
 */
package cn.com.belterix.clover.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 由成对的键、值建 Map：toHashMap("k1", v1, "k2", v2)
 */
public class MapUtils {

    public static HashMap<String, String> toHashMap(String... keyValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The test i + 1 < length drops an odd trailing key, so ("a","1","b") gives {a=1}. A
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static Map<String, Object> toMap(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Keys become String.valueOf text, so a null key is stored as "null". The
            // LinkedHashMap keeps argument order.
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }
}
