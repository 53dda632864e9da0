/*
 * Colours each @mention with the link colour by adding spans to a builder that is expected to hold
 * the same characters at the same offsets as text.
 */
package cn.com.belterix.clover.common;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 给文字中的 "@名字" 着链接色
 */
public class AtTagHelper {

    private static final Pattern AT = Pattern.compile("@[^\\s@:：,，]+");

    public static void gatherAtTags(String text, SpannableStringBuilder builder) {
        int color = AppContext.getInstance().getResources().getColor(R.color.link_text_color);
        Matcher m = AT.matcher(text);
        while (m.find()) {
            // Matches ending past the builder's length are skipped, so a shorter builder does not
            // throw.
            if (m.end() <= builder.length()) {
                builder.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
