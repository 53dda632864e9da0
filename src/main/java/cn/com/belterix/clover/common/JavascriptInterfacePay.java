/*
 * Object exposed to page script. An image click opens the gallery with the clicked address as both
 * image and thumbnail, scanBarCode starts the scanner for a result, and getCode returns whatever
 * the activity last stored through setCode.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

import com.google.zxing.CaptureActivity;

/**
 * 网页中的 JS 接口（window.mCall）：点图看大图、扫条码并取回扫描结果
 */
public class JavascriptInterfacePay {

    /** 扫码页面的请求码，结果码 100 带回 "result" */
    public static final int REQUEST_SCAN_BAR_CODE = 101;

    private final Activity activity;
    /**
     * Written by the activity and read by script calls on a different thread, hence volatile; it
     * is null until setCode is called.
     */
    private volatile String code;

    public JavascriptInterfacePay(Activity activity, String url) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onImageClick(final String src) {
        // Script calls arrive off the main thread, so opening the gallery is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalleryParam param = new GalleryParam();
                param.setUrl(src);
                param.setThumbUrl(src);
                UIhelper.showPicInGallery(activity, GalleryType.tweetImages.getType(), 0, param);
            }
        });
    }

    @JavascriptInterface
    public void scanBarCode() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scan result goes to the activity's onActivityResult under request code 101, not to
        // this object.
        activity.startActivityForResult(intent, REQUEST_SCAN_BAR_CODE);
    }

    @JavascriptInterface
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
