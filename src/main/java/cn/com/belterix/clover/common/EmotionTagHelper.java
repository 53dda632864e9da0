/*
 * Scans text once with the bracket pattern and looks each name up as a drawable resource id at run
 * time, building the result in a buffer.
 */
package cn.com.belterix.clover.common;

import android.content.Context;

import cn.com.belterix.clover.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情标记 [名称] 换成 &lt;img src="名称"/&gt;，由 ImageSpanUtils 显示为同名的 drawable；
 * 没有同名 drawable 的方括号文字保持原样
 */
public class EmotionTagHelper {

    /**
     * Only letters, digits and underscores may sit inside the brackets, so [smile] is checked but
     * [a b] is never touched.
     */
    private static final Pattern TAG = Pattern.compile("\\[([a-zA-Z0-9_]+)\\]");

    public static String replaceEmotionTag(String text) {
        Context context = AppContext.getInstance();
        Matcher m = TAG.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            boolean exists = context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
            // quoteReplacement keeps a $ or backslash in the replacement from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(exists ? "<img src=\"" + name + "\"/>" : m.group()));
        }
        // appendTail copies the text after the last match; without it the trailing text would be
        // lost.
        m.appendTail(sb);
        return sb.toString();
    }
}
