/*
 * InputFilter that runs each typed or pasted piece of text through EmojiFilter.filterEmoji.
 */
package cn.com.belterix.clover.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入时滤掉 emoji 的 InputFilter
 */
public class EmojiFilter2 implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        String filtered = EmojiFilter.filterEmoji(text);
        // Returning null keeps the input as typed under the InputFilter contract; otherwise the
        // stripped text replaces it.
        return filtered.equals(text) ? null : filtered;
    }
}
