/*
 * Strips emoji from a string by copying every code point that isEmoji rejects; null input returns
 * null.
 */
package cn.com.belterix.clover.common;

/**
 * 去掉文字中的 emoji（补充平面字符及常见符号区）
 */
public class EmojiFilter {

    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(source.length());
        // Steps by code point rather than char, so a surrogate pair is tested and dropped as one
        // unit.
        for (int i = 0; i < source.length();) {
            int cp = source.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    static boolean isEmoji(int cp) {
        // Anything above U+FFFF, the U+2600 to U+27BF symbol blocks, variation selector U+FE0F and
        // the zero-width joiner U+200D count as emoji.
        return cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D;
    }
}
