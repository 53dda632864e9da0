/*
 * Static string checks and small string transforms. They include emptiness tests that also accept
 * collections and maps, JSON detection by trial parsing with org.json, and regex-based URL and
 * e-mail checks. The blank-based checks such as isValidInput and verfySchoolId all build on
 * isBlank, so whitespace-only text counts as missing.
 */
package com.utils;

import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * The local part allows word characters, dots, plus signs and hyphens. The domain must contain
     * at least one dot-separated label after the first one.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * The scheme must be http, https or ftp in any case, followed by any run of text without
     * whitespace.
     */
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s]+$", Pattern.CASE_INSENSITIVE);

    /**
     * 为 null，或文本、集合、Map 为空，或其他对象的字符串形式为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof java.util.Collection) {
            return ((java.util.Collection<?>) obj).isEmpty();
        }
        if (obj instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) obj).isEmpty();
        }
        // Any other object is judged by its toString(); an Integer 0 gives "0", so it is not
        // empty.
        return String.valueOf(obj).length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // Text made only of spaces, tabs or newlines counts as blank, because trim() removes them
        // all.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 输入是否有效：去掉首尾空白后不为空
     */
    public static boolean isValidInput(String str) {
        return isNotBlank(str);
    }

    /**
     * 是否是JSON对象或数组
     */
    public static boolean isJson(String str) {
        if (isBlank(str)) {
            return false;
        }
        String s = str.trim();
        try {
            // Only the first non-blank character picks which parser to try. Text that starts with
            // neither brace nor bracket returns false without any parse.
            if (s.startsWith("{")) {
                new JSONObject(s);
                return true;
            }
            if (s.startsWith("[")) {
                new JSONArray(s);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * 截取字符串，超出部分以"..."代替
     */
    public static String cutString(String str, int length) {
        // Worked example: ("abcdef", 3) gives "abc...". The marker is added on top of the limit,
        // so a cut result is length + 3 characters long.
        if (str == null || str.length() <= length) {
            return str;
        }
        return str.substring(0, length) + "...";
    }

    public static String getUUID() {
        // Removing the hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isUrl(String str) {
        return str != null && URL.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * 是否是汉字（CJK 统一表意文字）
     */
    public static boolean isHanzi(char c) {
        // The check uses the Unicode script property, so any char assigned to the HAN script
        // passes, not only a fixed code range.
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /**
     * 学校编号(接入码)是否有效：非空且不为"0"
     */
    public static boolean verfySchoolId(String schoolId) {
        // The value is trimmed before it is compared, so " 0 " is rejected as well.
        return isNotBlank(schoolId) && !"0".equals(schoolId.trim());
    }
}
