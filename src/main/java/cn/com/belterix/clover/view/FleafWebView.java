/*
 * Shows a web page inside an activity. onCreate reads the address, title, user agent and flags
 * from the launching intent, configures the WebView and its clients, and then preloading picks how
 * to load the page. Every address gets a device parameter, and addresses on the app's own hosts
 * also get the login's TGT. Some routes first trade the TGT for a ticket through getTicket and
 * append the ticket before loading. The header's back, close and operate buttons go through
 * onClick and goBack, where listeners registered with setLeftJsCallbackListenner and
 * setRightJsCallbackListenner take precedence over the default back and share behaviour.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.JavascriptInterfacePay;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.AndroidBug5497Workaround;
import cn.com.belterix.clover.utils.MapUtils;
import cn.com.belterix.clover.utils.WeixinShareUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ShareWindow;
import cn.com.belterix.clover.widget.ViewType;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FleafWebView extends BaseActivity implements View.OnClickListener {

    /**
     * FleafWebView$$ViewBinder fills these four fields from the layout, requiring each id to be
     * present, and nulls them in unbind.
     */
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.mFrameLayout)
    FrameLayout mFrameLayout;
    @Bind(R.id.webProgress)
    ProgressBar webProgress;
    @Bind(R.id.http_err_view)
    View errorView;

    /**
     * Holds the same title extra as webTitle, but page titles never overwrite it, so the download
     * check in WebViewDownloadListener still sees the launch title.
     */
    private String appName;
    private HeaderView headerView;
    private boolean shareAble;
    private ViewType viewTypeFrom;
    /**
     * Starts as the key_url extra and is rewritten in place. onCreate appends device and possibly
     * tgt, and getTicket appends ticket, so later share and browser actions use the final form.
     */
    private String url;
    /**
     * Replaced by onReceivedTitle and onPageFinished. It is the share title, and also the share
     * text when no key_content extra was given.
     */
    private String webTitle;
    private LoadingWindow mLoading;
    private String shareContent, shareImagePath;
    ShareWindow shareWindow;
    TextView operTv;
    boolean isLoadDate;
    /**
     * A non-empty value both replaces the WebView's user agent and sends preloading through
     * getTicket.
     */
    private String userAgent = "";

    private InputMethodManager imm;

    /**
     * When set, this replaces the operate button's share or close action in onClick.
     */
    private JsCallbackListenner rightJsCallbackListenner;

    /**
     * When set, this replaces all back navigation in goBack, including the hardware back key.
     */
    private JsCallbackListenner leftJsCallbackListenner;

    //wx
    private IWXAPI wxApi;

    private JavascriptInterfacePay javascriptInterfacePay;

    /**
     * Message codes that MHandler switches on.
     */
    public static final int SHARE_FAIL = -2;

    public static final int SHARE_SUCCESS = 2;

    private Handler mHandler = new MHandler(this);

    /**
     * The three WeChat buttons map to sharetoweixin types 0, 1 and 2, and the browser button opens
     * url in an external viewer. Every click, whichever button, then dismisses the window.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_weixin_friends:
                    sharetoweixin(0);
                    break;
                case R.id.btn_weixin_timeline:
                    sharetoweixin(1);
                    break;
                case R.id.btn_weixin_favorite:
                    sharetoweixin(2);
                    break;
                case R.id.btn_browser:
                    //用浏览器打开
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // If no app can handle the VIEW intent, a warning toast is shown instead of
                    // the exception reaching the activity.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        //防止没有安装的情况
                        FoxToast.showWarning(FleafWebView.this, R.string.ex_not_found_brower, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
            // shareWindow is assigned in doShare before this listener is handed to it, so it is
            // set whenever one of its buttons is clicked.
            shareWindow.dismiss();
        }
    };


    /**
     * Must be read in onCreate before preloading runs, because preloading uses it to choose the
     * ticket route.
     */
    boolean isFromJXH5AppsFragment;
    boolean isPayWeb;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations clear the forced non-fullscreen flag and go full screen. Portrait also
        // reapplies AndroidBug5497Workaround.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                AndroidBug5497Workaround.assistActivity(this);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 17 the activity shows a notice and finishes without building the page at all.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ToastUtil.showNoticeToast(FleafWebView.this, R.string.JS_SAFETY_NOTICE);
            finish();
        }else{
            webTitle = getIntent().getStringExtra("key_title");
            appName = getIntent().getStringExtra("key_title");
            // Only the two fixed titles get a window with no title bar in full screen, and set
            // screenIsAutoRote and showOrNot to true. Any other title, or a missing one (equals on
            // null returns false), takes the first branch. requestWindowFeature has to run before
            // setContentView.
            if (!"云课堂".equals(webTitle) && !"学生报告".equals(webTitle)) {
                screenIsAutoRote = false;
                showOrNot = false;
            } else {
                screenIsAutoRote = true;
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                showOrNot = true;
            }
            setContentView(R.layout.view_webview);
            userAgent = getIntent().getStringExtra("key_user_agent");
            url = getIntent().getStringExtra("key_url");
            shareContent = getIntent().getStringExtra("key_content");
            shareImagePath = getIntent().getStringExtra("key_imagepath");
            isLoadDate = getIntent().getBooleanExtra("loadData", false);

            headerView = new HeaderView(this);
            headerView.onCreate(savedInstanceState);
            headerView.getRivBack().setOnClickListener(this);
            View tvBack = headerView.getTvBack();
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(this);

            //微信
            wxApi = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APPID);
            wxApi.registerApp(Constants.WEIXIN_APPID);

            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Sharing defaults to on when the extra is absent.
            shareAble = getIntent().getBooleanExtra("key_share_able", true);
            viewTypeFrom = ViewType.getViewType(getIntent().getStringExtra("key_web_from"));
            operTv = headerView.getOperateTextView();
            errorView.findViewById(R.id.refresh_page).setOnClickListener(this);
            // Launches from fromJXH5AppsFragment turn the operate button into a close button. If
            // shareAble is also true, the next block overwrites the label with share, and onClick
            // then prefers sharing as well.
            if (getIntent().getBooleanExtra("fromJXH5AppsFragment", false)) {
                ((TextView)tvBack).setText("返回");
                operTv.setText("关闭");
                operTv.setOnClickListener(this);
                operTv.setVisibility(View.VISIBLE);
            }
            if (shareAble) {
                operTv.setText(R.string.share);
                operTv.setOnClickListener(this);
                operTv.setVisibility(View.VISIBLE);
            }

            // Without a key_user_agent extra, a fixed agent string replaces the WebView's default
            // one.
            if (!StringUtils.isEmpty(userAgent)) {
                mWebView.getSettings().setUserAgentString(userAgent);
            } else {
                mWebView.getSettings().setUserAgentString("android;test_agent");
            }

            if (com.utils.StringUtils.isNotBlank(webTitle)) {
                headerView.setTitle(webTitle);
            }

            mWebView.getSettings().setSavePassword(false);
            mWebView.getSettings().setSupportZoom(true);
            // Built-in zoom controls are turned off only for pages opened from a scan.
            mWebView.getSettings().setBuiltInZoomControls(viewTypeFrom != ViewType.SCAN);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.getSettings().setGeolocationEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBlockNetworkImage(false);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setDatabaseEnabled(true);
            // From API 21 on, HTTP resources inside HTTPS pages are blocked and third-party
            // cookies are accepted for this WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            mWebView.setWebViewClient(new MyWebViewClient());

            mWebView.setWebChromeClient(chromeClient);
            mWebView.setDownloadListener(new WebViewDownloadListener());
            isPayWeb = getIntent().getBooleanExtra("key_is_pay_web", false);
            isFromJXH5AppsFragment = getIntent().getBooleanExtra("fromJXH5AppsFragment", false);
            // The bridge is visible to page script as mCall. onActivityResult passes scan codes to
            // it with setCode before calling back into the page.
            javascriptInterfacePay = new JavascriptInterfacePay(this, url);
            mWebView.addJavascriptInterface(javascriptInterfacePay, "mCall");

            if (viewTypeFrom == ViewType.PRIVACY_VIEW) {
                mWebView.getSettings().setDefaultFontSize(15);
            }
            // Every non-empty url gets device=android appended through HttpUtils.formatUrl. The
            // tgt parameter is added only when isOwnHost matches. An empty url shows an error
            // toast and finishes the activity.
            if (!com.utils.StringUtils.isEmpty(url)) {
                url = HttpUtils.formatUrl(url, MapUtils.toHashMap("device", "android"));
                if (isOwnHost(url)) {
                    url = HttpUtils.formatUrl(url, MapUtils.toHashMap("tgt", AppContext.getInstance().getSettingManager().getTGT()));
                }
                preloading();
            } else {
                FoxToast.showException(this, R.string.uri_read_failed, Toast.LENGTH_SHORT);
                finish();
            }

            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    /**
     * 页面加载之前调用的方法
     */
    private void preloading() {
        // The routes are checked in order. A scan of an own-host page loads with from and token
        // headers. A CTB_SHARED view, or a launch from fromJXH5AppsFragment or with a custom user
        // agent, fetches a ticket first. Anything else loads url directly. A scan of a foreign
        // host falls through to the later tests.
        if (viewTypeFrom == ViewType.SCAN && isOwnHost(url)) {
            String platToken = AppContext.getInstance().getSettingManager().getPlatFormToken();
            // The map is sent as extra HTTP request headers, not as query parameters.
            mWebView
                    .loadUrl(url, (Map) MapUtils.toHashMap("from", "4ye-client", "token", platToken));
        } else if (viewTypeFrom == ViewType.CTB_SHARED) {
            getTicket(AppContext.getInstance().getSettingManager().getTGT());
        } else if (isFromJXH5AppsFragment || !StringUtils.isEmpty(userAgent)) {
            getTicket(AppContext.getInstance().getSettingManager().getTGT());
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Results with this code go to the chrome client in onActivityResult, so no other request from
     * this activity may use 18.
     */
    private final int REQUEST_CODE_OPEN_FILE = 18;
    /**
     * Kept as a field so that onActivityResult reaches the same instance that the WebView uses. It
     * is created during field initialisation, before onCreate attaches it.
     */
    private XunFeiWebChromeClient chromeClient = new XunFeiWebChromeClient(this, REQUEST_CODE_OPEN_FILE) {

        // Non-null while a full-screen video view is shown. It stops a second view from being
        // added.
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            webTitle = title;
            // A title containing about:, such as a blank page's, keeps the previous header title,
            // although webTitle is still updated.
            if (!title.contains("about:")) {
                headerView.setTitle(title);
            }
        }

        // Asks the user on every request, and the dialog cannot be dismissed without a choice. The
        // final false argument means the answer is not retained, so the same origin is asked again
        // next time.
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(FleafWebView.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webProgress.setProgress(newProgress);
            // The bar is hidden only at 100, and onPageStarted shows it again for the next load.
            if (newProgress == 100) {
                webProgress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        // 播放网络视频时全屏会被调用的方法
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            super.onShowCustomView(view, callback);

            // If a custom view is already shown, the new one is refused by telling its callback
            // that it is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFrameLayout.setVisibility(View.VISIBLE);
            mCustomView = view;
            mFrameLayout.addView(mCustomView);
            mCustomViewCallback = callback;

            // The WebView is hidden and the screen is forced to landscape while the video fills
            // mFrameLayout. onHideCustomView reverses each step.
            mWebView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 视频播放退出全屏会被调用的
        public void onHideCustomView() {
            // The WebView is made visible again even when no custom view is recorded.
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);
            mFrameLayout.removeView(mCustomView);
            mFrameLayout.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();

            mCustomView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    };

    /**
     * The error view is hidden first. A left listener then replaces navigation entirely. Otherwise
     * the WebView steps back through its history, or the page closes when there is no history
     * left.
     */
    public void goBack() {
        errorView.setVisibility(View.GONE);
        if (null != leftJsCallbackListenner) {
            leftJsCallbackListenner.onJsCallback(this);
        } else if (mWebView.canGoBack()) {
            // The close label is hidden on each back step, and its listener is set so a later
            // click reaches finishWebPage through onClick.
            View tvClose = headerView.getTvClose();
            tvClose.setVisibility(View.GONE);
            tvClose.setOnClickListener(this);
            // The header briefly shows the current page's title until onReceivedTitle reports the
            // previous page's title.
            headerView.setTitle(mWebView.getTitle());
            mWebView.goBack();
        } else {
            finishWebPage();
        }
    }

    /**
     * 关闭webview
     */

    private void finishWebPage() {
        // WebView.onPause is called through reflection before finishing. Any failure is only
        // printed, and the activity finishes regardless.
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean falg;
        // Every back key press is consumed and handled by goBack. Other keys get the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            falg = true;
        } else {
            falg = super.onKeyDown(keyCode, event);
        }
        return falg;
    }

    public void showShareButton(boolean showBtn) {
        headerView.getOperateTextView().setVisibility(showBtn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser results go to chromeClient. Any other request that returns result code 100
        // is treated as a scan: its result extra, or an empty string when absent, is stored on the
        // bridge. The page's Repair.scanBarCode script function is then invoked.
        if (requestCode == REQUEST_CODE_OPEN_FILE) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == 100) {
                // 处理扫描结果（在界面上显示）
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String code = bundle.getString("result", "");
                    javascriptInterfacePay.setCode(code);
                    mWebView.loadUrl("javascript:Repair.scanBarCode()");
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returning false makes the WebView load every link itself, instead of handing it to
         * another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Refreshed from the finished page so that share actions use its title.
            webTitle = mWebView.getTitle();
        }

        private void addImageClickFListener() {
            mWebView.loadUrl("javascript:("
                    + "function(){" + "var elements = document.getElementsByTagName(\"img\");"
                    + "for(var i=0;i<elements.length;i++){" + "elements[i].onclick=function(){"
                    + "mCall.onImageClick(this.src);" + "}}})" + "()");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on every page start, and hidden again by onProgressChanged at 100.
            webProgress.setVisibility(View.VISIBLE);
        }

        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e("onReceivedError:" + errorCode + ":" + description);
            // A load error shows the error view. Its refresh button in onClick hides it again and
            // reloads.
            errorView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class WebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // For the two fixed launch titles, URLs containing .mp4 are refused with a toast.
            // Every other download is passed to an external app through a VIEW intent.
            if ("云课堂".equals(appName) || "学生报告".equals(appName)) {
                if (url.indexOf(".mp4") > -1) {
                    Toast.makeText(FleafWebView.this, "对不起，当前视屏不允许下载", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Receives the activity, and is used to override the header's left and right buttons.
     */
    public static interface JsCallbackListenner {
        public void onJsCallback(FleafWebView context);
    }

    /**
     * 右上角分享按钮，点击出现share图标
     */

    private void doShare(View view) {
        // pageType starts at 1 and becomes 2 when Constants.noWechatShare() returns true.
        // ShareWindow receives it along with itemsOnClick.
        int pageType = 1;
        if (Constants.noWechatShare()) {
            pageType = 2;
        }
        shareWindow = new ShareWindow(FleafWebView.this, pageType, itemsOnClick);
        shareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The soft keyboard is hidden so it does not overlap the window shown at the bottom.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * type:0:微信，type:1:微信朋友圈 type:2:收藏
     */
    private void sharetoweixin(int type) {
        // The share text falls back to the page title. The image is the disk-cached copy of
        // shareImagePath, or the default launcher bitmap when no path was given or the cache has
        // no file for it.
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = webTitle;
        }
        String sharePath = "";
        if (!com.utils.StringUtils.isEmpty(shareImagePath)) {
            String imagePath = AppContext.getInstance().getBitmapManager()
                    .getBitmapFilePathFromDiskCache(shareImagePath);
            if (!com.utils.StringUtils.isEmpty(imagePath)) {
                sharePath = imagePath;
            } else {
                sharePath = Constants.getDefaultLanucherBitmapPath(this);

            }
        } else {
            sharePath = Constants.getDefaultLanucherBitmapPath(this);
        }
        // Shares the current url, which may already carry the device, tgt and ticket parameters
        // appended earlier.
        WeixinShareUtils.WebPage(wxApi, type, url, webTitle, shareContent, sharePath);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    public TextView getOperTv() {
        return operTv;
    }

    public void doJavascript(String javaScript) {
        // The caller gives the script without the javascript: prefix. It runs in the current page.
        mWebView.loadUrl("javascript:" + javaScript);
    }

    public void setRightJsCallbackListenner(JsCallbackListenner rightJsCallbackListenner) {
        this.rightJsCallbackListenner = rightJsCallbackListenner;
    }

    public void setLeftJsCallbackListenner(JsCallbackListenner leftJsCallbackListenner) {
        this.leftJsCallbackListenner = leftJsCallbackListenner;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity in memory. Messages that arrive after the activity is collected are dropped.
     */
    static class MHandler extends Handler {

        WeakReference<FleafWebView> context;

        private MHandler(FleafWebView context) {
            this.context = new WeakReference<FleafWebView>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            FleafWebView activity = context.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SHARE_SUCCESS:
                    break;
                case SHARE_FAIL:
                    break;
            }
        }

    }

    public void showProgressBar(boolean show) {

    }


    /**
     * A single listener for the header buttons, the error view's refresh button and the close
     * label, all registered in onCreate and goBack.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_header_back:
                goBack();
                break;
            case R.id.refresh_page:
                errorView.setVisibility(View.GONE);
                mWebView.reload();
                break;
            // The operate button prefers a registered right listener, then sharing, then closing
            // for fromJXH5AppsFragment launches. With none of these, a click does nothing.
            case R.id.widget_header_tweet_text_operate:
                if (null != rightJsCallbackListenner) {
                    rightJsCallbackListenner.onJsCallback(FleafWebView.this);
                } else {
                    if (shareAble) {
                        doShare(v);

                    } else if(isFromJXH5AppsFragment){
                        finishWebPage();
                    }
                }
                break;
            case R.id.tv_back:
                // The back label forwards to the back image's listener, which is this activity, so
                // both reach the same back handling.
                headerView.getRivBack().callOnClick();
                break;
            case R.id.tv_close:
                finishWebPage();
                break;
            default:
                break;
        }
    }

    /**
     * Whether the address is on one of the app's own servers, the only ones given the login's
     * credentials (the TGT, the platform token).
     */
    private static boolean isOwnHost(String address) {
        // Only the host is compared, ignoring case, against the host parsed from each configured
        // base address, so ports and paths play no part. An address without a host never matches.
        String host = Uri.parse(address).getHost();
        for (String own : new String[] {UrlConfig.FLEAF_BASE_URL, UrlConfig.CenterBaseHost, UrlConfig.AppBaseHost,
                UrlConfig.CtbShareHost, UrlConfig.KtslShareHost, Constants.xkHost}) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取临时票据
     *
     * @param tgt
     */
    private void getTicket(String tgt) {
        // With an empty TGT the page loads without a ticket. Otherwise the TGT is appended to the
        // ticket endpoint and url is posted as the service parameter. A non-empty response is
        // appended as a ticket parameter and loaded, while an empty response or any failure closes
        // the activity.
        if (!com.utils.StringUtils.isEmpty(tgt)) {
            showLoadingDialog();
            EClassApplication app = EClassApplication.getApplication();
            String requestUrl = UrlConfig.GET_TICKET + tgt;
            RequestParams params = new RequestParams();
            params.put("service", url);

            app.getClient().post(app, requestUrl, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int position, Header[] headers, String responseString, Throwable throwable) {
                    hideLoadingDialog();
                    finish();
                }

                @Override
                public void onSuccess(int position, Header[] headers, String response) {
                    hideLoadingDialog();
                    if (!com.utils.StringUtils.isEmpty(response)) {

                        // url itself is updated so that later shares and browser opens use the
                        // address with the ticket.
                        url = HttpUtils.formatUrl(url, MapUtils.toHashMap("ticket", response));
                        mWebView.loadUrl(url);
                    } else {
                        finish();
                    }
                }
            });
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void showLoadingDialog() {
        // The loading window is created on first use and then reused for every later request.
        if (this.mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    private void hideLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
