/*
 * Static helpers that turn epoch milliseconds or Date values into display strings, turn second
 * counts into clock-style durations, and read dates back from text. The parsers try a list of
 * patterns in order with strict formatters and return the first success. If none fits,
 * generateDateFrom gives null and UTC2LocalTime gives back its input. Every formatting path goes
 * through formatDate, which uses the default locale and time zone.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * Longest patterns come first because parse(String) accepts a prefix: if "yyyy-MM-dd" came
     * first, "2016-03-01 08:30" would parse as midnight and its time would be lost.
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 毫秒时间转成 yyyy-MM-dd HH:mm
     */
    public static String getDateToStr(long time) {
        return formatDate(new Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * 毫秒时间转成 MM-dd
     */
    public static String getMonthDate(long time) {
        return formatDate(new Date(time), "MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads, because that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String formatNowDate() {
        return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 时长（秒）转成 mm:ss，超过一小时为 HH:mm:ss
     */
    public static String formatTime(long seconds) {
        // Worked example: 3725 gives h=1, m=2, s=5, so "01:02:05". 125 gives h=0, so the hour is
        // dropped and the result is "02:05".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * 解析 yyyy-MM-dd[ HH:mm[:ss[.SSS]]]；不能解析时返回 null
     */
    public static Date generateDateFrom(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // Strict mode rejects fields that are out of range, such as month 13, instead of
            // rolling them into the next year, so the loop moves on to the next pattern.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        return null;
    }

    /**
     * UTC 时间（如 2016-03-01T08:00:00.000Z）转成本地时间 yyyy-MM-dd HH:mm:ss.SSS；不能解析时原样返回
     */
    public static String UTC2LocalTime(String utc) {
        // Pattern letter Z reads an offset such as "+0000" but not the letter "Z", so a trailing Z
        // is turned into an explicit zero offset first.
        String value = utc.trim().replace("Z", "+0000");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyyMMdd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // The UTC zone only matters for the patterns without Z: text that carries no offset is
            // read as UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                // An offset written as "+08:00" becomes "+0800", because the Z pattern letter
                // expects no colon.
                Date date = format.parse(value.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                // The Date is an absolute instant, and formatDate prints it in the device's
                // default zone, which gives the conversion to local time.
                return formatDate(date, "yyyy-MM-dd HH:mm:ss.SSS");
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        return utc;
    }

    /**
     * 两个日期是否在同一周（周一为一周的第一天）
     */
    public static boolean isSameWeekDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setFirstDayOfWeek(Calendar.MONDAY);
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setFirstDayOfWeek(Calendar.MONDAY);
        cal2.setTime(date2);
        // Week-year is compared instead of calendar year, because days near New Year can belong to
        // a week that is counted in the neighbouring year.
        return cal1.getWeekYear() == cal2.getWeekYear()
                && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
    }
}
