/*
 * Shows a homework report card by loading the bundled workpaper page into a WebView and having it
 * fetch the report itself. newInstance stores the class id, homework id and title as arguments,
 * and onCreate reads them back together with a base URL. After the page loads, callJavaScript
 * invokes the page's total_overview with the URL, class id and homework id. The page calls back
 * through the bridge named "Android", either to open statistics for one question or to log a
 * script error.
 */
package com.iflytek.eclass.homework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.HomeworkAnswerStatisticActivity;
import com.iflytek.utilities.TopBar;

@SuppressLint("NewApi")
public class HomeworkCardReportFragment extends BaseFragment implements View.OnClickListener {
    private TopBar mTopBar;

    private WebView mWebView;

    private String mUrl;

    private String mClassId;

    private String mHomeworkId;

    private String mHomeworkTitle;

    public static final String TAG = "HomeworkCardReportFragment";

    /**
     * These argument keys are read back in onCreate, and a key left out there yields null.
     */
    public static HomeworkCardReportFragment newInstance(String classId, String homeworkId, String homeworkTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("homework_id", homeworkId);
        bundle.putString("homework_title", homeworkTitle);
        HomeworkCardReportFragment fragment = new HomeworkCardReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This base address is handed to the page as the first of the three total_overview
        // arguments.
        mUrl = UrlConfig.getUrlPreParams(UrlConfig.HomeWorkBaseConfig, null);
        mClassId = getArguments().getString("class_id");
        mHomeworkId = getArguments().getString("homework_id");
        mHomeworkTitle = getArguments().getString("homework_title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_webview, container, false);
        initTopBar(v);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        // Below API 17 a notice toast replaces the report and the WebView is hidden, so neither
        // the bridge nor the page is ever set up. From API 17 on, the page can reach only methods
        // annotated with @JavascriptInterface.
        if (Build.VERSION.SDK_INT < 17) {
            ToastUtil.showNoticeToast(getContext(), R.string.JS_SAFETY_NOTICE_FRAGMENT);
            mWebView.setVisibility(View.GONE);
        } else {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSavePassword(false);
            mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
            mWebView.loadUrl("file:///android_asset/workpaper/total.html");
            // total_overview can only be called once the asset page has finished loading and
            // defined it, which is why the call sits in onPageFinished.
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    callJavaScript("total_overview", mUrl, mClassId, mHomeworkId);
                }
            });
        }
        return v;
    }

    /***
     * 调用JS的方法
     */
    private void callJavaScript(String method, Object... args) {
        // The generated URL has the form
        // javascript:try{total_overview('u','c','h')}catch(error){Android.onError(error.message);},
        // so a failure inside the page function is reported through the bridge.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:try{");
        sb.append(method);
        sb.append("(");
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Strings are quoted with single quotes after escaping. Backslashes are handled first,
            // so a\b becomes 'a\\b' and it's becomes 'it\'s' without the new backslash being
            // doubled.
            if (arg instanceof String) {
                sb.append("'");
                // escape so the value stays inside the JS string literal
                sb.append(((String) arg).replace("\\", "\\\\").replace("'", "\\'"));
                sb.append("'");
            }
            // A separator is written after every argument except the last.
            if (i < args.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")}catch(error){Android.onError(error.message);}");
        mWebView.loadUrl(sb.toString());
    }

    /**
     * initTopBar is called from onCreateView, so mHomeworkTitle is already set from the arguments
     * and shows as the bar title.
     */
    private void initTopBar(View v) {
        mTopBar = (TopBar) v.findViewById(R.id.top_bar);
        mTopBar.setLeftText(R.string.label_return);
        mTopBar.init(true, mHomeworkTitle, this);
    }

    @Override
    public void onClick(View v) {
        // The event log is written for any click before the id is checked, and only left_area
        // finishes the host activity.
        LogUtil.createEventLog();

        switch (v.getId()) {
            case R.id.left_area:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startErrorInfoActivity(String questionId, String title) {
            Intent intent = new Intent(mContext, HomeworkAnswerStatisticActivity.class);
            intent.putExtra("class_id", mClassId);
            intent.putExtra("homework_id", mHomeworkId);
            intent.putExtra("question_id", questionId);
            intent.putExtra("PAGE_TITLE", title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void onError(String error) {
            Log.e(TAG, "total_overview failed: " + error);
        }
    }
}
