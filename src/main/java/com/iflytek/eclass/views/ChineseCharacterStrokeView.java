/*
 * Chinese character stroke-order screen: loads the URL from the EXTRA_STROKE_URL extra into a
 * WebView. Any click on the root view or any touch on the WebView closes the activity, so the page
 * can only be viewed. The WebView runs with JavaScript, DOM storage and an 8 MB app cache in the
 * app's cache directory, with zoom off and network images blocked.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.sunflower.FlowerCollector;

/**
 * 汉字笔顺
 */
public class ChineseCharacterStrokeView extends InsideActivity {

    /**
     * Intent extra key under which callers pass the page URL.
     */
    public static final String EXTRA_STROKE_URL = "EXTRA_STROKE_URL";
    
    private EClassApplication app;
    private WebView strokeWebView;
    private final String TAG = "ChineseCharacterStrokeView";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chinese_character_stroke);
        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        
        View root = findViewById(R.id.chinese_character_stroke_root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        strokeWebView = (WebView) findViewById(R.id.wv_chinese_character_stroke);
        strokeWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true to consume the event, so the first touch, including a finger-down,
                // closes the screen.
                finish();
                return true;
            }
        });
        
        WebSettings settings = strokeWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        // This later call overrides the setUseWideViewPort(true) above, so the wide viewport is
        // off.
        settings.setUseWideViewPort(false);
        settings.setSavePassword(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images that would come from the network are not loaded.
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes for the app cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.iflytek.ChineseStroke/databases/");
        String url = getIntent().getStringExtra(EXTRA_STROKE_URL);
        // When the extra is missing, the error is logged and an empty URL is loaded in place of
        // null.
        if (url == null) {
            url = "";
            LogUtil.error(TAG, "can't find link");
        }
        strokeWebView.loadUrl(url);
    }

}
