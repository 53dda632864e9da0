/*
 * Marks the text between pre and /pre with a monospace TypefaceSpan when Html.fromHtml passes tags
 * it does not handle itself. preStart records the output length at the opening tag and is reset
 * after the closing tag, so the span relies on open and close calls arriving in order.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

/**
 * Html 中 Html.fromHtml 不认识的标签：&lt;pre&gt; 以等宽字体显示
 */
public class MyTagHandler implements Html.TagHandler {

    /**
     * -1 means no pre tag is open.
     */
    private int preStart = -1;

    /**
     * @param context 文本所在的界面
     * @param html    要解析的 Html
     */
    public MyTagHandler(Context context, String html) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"pre".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            preStart = output.length();
        } else if (preStart >= 0 && preStart < output.length()) {
            output.setSpan(new TypefaceSpan("monospace"), preStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            preStart = -1;
        }
    }
}
