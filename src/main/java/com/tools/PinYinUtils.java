/*
 * Turns Chinese text into lowercase, toneless pinyin with no spaces, using an ICU Transliterator
 * that is created once on first use. All access to that shared instance is serialized on the class
 * lock.
 */
package com.tools;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（全拼，小写，无声调、无空格），用于排序和按字母检索
 */
public class PinYinUtils {

    private static Transliterator transliterator;

    public static String getPingYin(String text) {
        if (text == null) {
            return null;
        }
        String latin;
        try {
            synchronized (PinYinUtils.class) {
                if (transliterator == null) {
                    // "Han-Latin" produces toned pinyin such as "zhāng sān", and "Latin-ASCII"
                    // strips the tone marks, giving "zhang san". If this throws, the field stays
                    // null and creation is tried again on the next call.
                    transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                latin = transliterator.transliterate(text);
            }
        } catch (RuntimeException e) {
            // On a RuntimeException the original text passes through, so the whitespace and
            // lowercase steps still apply.
            latin = text;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : latin.toCharArray()) {
            // Removes the spaces the transliterator places between syllables, so "zhang san"
            // becomes "zhangsan".
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }
}
