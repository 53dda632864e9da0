/*
 * Shows text with clickable links and routes link taps through an optional listener before any
 * default handling. setLinkText turns newlines into HTML breaks and builds styled text, either
 * with Html.fromHtml or through EmotionTagHelper and ImageSpanUtils, then calls parseLinkText.
 * parseLinkText swaps each kept URLSpan for a MyURLSpan. A MyURLSpan draws without underline in
 * the link colour, and on tap it offers its URL to OnLinkClickListener before falling back to a
 * web page, an email or a phone dialog.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.EmotionTagHelper;
import cn.com.belterix.clover.common.FleafLinkify;
import cn.com.belterix.clover.common.LinkHelper;

import com.tools.ImageSpanUtils;
import com.utils.StringUtils;

public class LinkTextView extends TextView {


    /**
     * Read on every link tap, so setting it after the text needs no re-parse.
     */
    private OnLinkClickListener mLinkClickListener;

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 设置文本，替换表情并解析其中的链接
     */
    public void setLinkText(ImageSpanUtils imageSpan, String linktxt) {
        // Empty input clears the view and skips parseLinkText.
        if (StringUtils.isEmpty(linktxt)) {
            setText("");
        } else {
            // HTML parsing collapses raw newlines, so they become <br/> tags before either branch
            // builds the styled text.
            linktxt = linktxt.replaceAll("\n", "<br/>");
            if(imageSpan == null){
            	Spanned spanned = Html.fromHtml(linktxt);
                setText(spanned);
            }else{
            	linktxt = EmotionTagHelper.replaceEmotionTag(linktxt);
                Spanned spanned = imageSpan.getImageSpan(linktxt);
                setText(spanned);
            }
            parseLinkText();
        }
    }
    
    /**
     * Acts only on Spannable text that already holds URLSpans; plain strings and text without
     * links are left as set.
     */
    public void parseLinkText() {
    	CharSequence text = getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0) {
                return;
            }

            // Spans are removed from this copy, while their bounds are still read from sp, which
            // keeps the original spans.
            SpannableString style = new SpannableString(text);
            for (URLSpan url : urls) {
                style.removeSpan(url);
                // Links that are not mailto:, not tel: and not accepted by
                // FleafLinkify.isNormalUrl are dropped and show as plain text.
                if (url.getURL().startsWith("mailto:") || url.getURL().startsWith("tel:") || FleafLinkify.isNormalUrl(url.getURL())) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText("");
            append(style);
            // Without LinkMovementMethod, taps never reach the ClickableSpan.
            setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    public void setLinkClickListener(OnLinkClickListener linkClickListener) {
        this.mLinkClickListener = linkClickListener;
    }

    public interface OnLinkClickListener {
        /**
         * @return 返回 true 不执行自己默认的点击事件
         */
        public boolean onLinkClick(String url);
    }


    /**
     * Non-static, so it can reach the enclosing view's listener, resources and context.
     */
    public class MyURLSpan extends ClickableSpan {

        private String mUrl;

        public MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.link_text_color));
        }


        @Override
        public void onClick(View widget) {
            // The listener gets the first chance; only a null listener or a false return runs the
            // default action.
            if (mLinkClickListener == null || !mLinkClickListener.onLinkClick(mUrl)) {
                // A URL that passes none of the three checks does nothing once the listener
                // declines it.
                if (StringUtils.isUrl(mUrl)) {
                    UIhelper.loadDateWithUrl(getContext(), mUrl, mUrl);
                } else if (mUrl.startsWith("mailto:")){
                    LinkHelper linkHelper = new LinkHelper(getContext());
                    linkHelper.sendEmail(mUrl);
                }else if (mUrl.startsWith("tel:")){
                    LinkHelper linkHelper = new LinkHelper(getContext());
                    linkHelper.showTelDialog(mUrl);
                }
            }

        }

    }
}
