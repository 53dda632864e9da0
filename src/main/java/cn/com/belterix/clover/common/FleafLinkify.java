/*
 * Link helpers built on Android's WEB_URL pattern.
 */
package cn.com.belterix.clover.common;

import android.text.Spannable;
import android.text.util.Linkify;
import android.util.Patterns;

/**
 * 文字中的网址加链接
 */
public class FleafLinkify {

    public static void addUrlLinks(Spannable text) {
        Linkify.addLinks(text, Patterns.WEB_URL, null, new String[] { "http://", "https://" },
                Linkify.sUrlMatchFilter, null);
    }

    /**
     * True only for a full WEB_URL match that starts with an explicit http or https scheme; a bare
     * host returns false.
     */
    public static boolean isNormalUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }
}
