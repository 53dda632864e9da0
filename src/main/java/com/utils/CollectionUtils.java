/*
 * Null-tolerant checks on collections, maps and string arrays, where a null container counts as
 * empty or as holding nothing.
 */
package com.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具类
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isContain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            // Null matches null here, so isContain(new String[]{"a", null}, null) gives true
            // rather than throwing.
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isContain(Collection<String> collection, String value) {
        return collection != null && collection.contains(value);
    }
}
