/*
 * Shows a homework analysis report by loading a bundled HTML page into a WebView and passing it
 * what it needs to fetch that report. newInstance packs the class id, homework id, title and
 * deadline into the arguments, and onCreate reads them back along with a base URL. onCreateView
 * builds the top bar and WebView, and once the page finishes loading, callJavaScript runs the
 * page's total_overview function with those values. The page calls back through the
 * WebAppInterface bridge registered as "Android", either to open a question's statistics screen or
 * to report a script error.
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
public class HomeworkAnalysisCardReportFragment extends BaseFragment implements View.OnClickListener {
    private TopBar mTopBar;

    private WebView mWebView;

    private String mUrl;

    private String mClassId;

    private String mHomeworkId;

    private String mHomeworkTitle;

    private String mDeadTime;

    public static final String TAG = "HomeworkCardReportFragment";

    /**
     * The bundle keys here must match the ones read in onCreate, because a key that is absent
     * there comes back as null.
     */
    public static HomeworkAnalysisCardReportFragment newInstance(String classId, String homeworkId, String homeworkTitle,String deadTime) {
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("homework_id", homeworkId);
        bundle.putString("homework_title", homeworkTitle);
        bundle.putString("dead_time", deadTime);
        HomeworkAnalysisCardReportFragment fragment = new HomeworkAnalysisCardReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This base address goes to the page as the first total_overview argument, ahead of the
        // class id, homework id and deadline.
        mUrl = UrlConfig.getUrlPreParams(UrlConfig.HomeWorkBaseConfig, null);
        mClassId = getArguments().getString("class_id");
        mHomeworkId = getArguments().getString("homework_id");
        mHomeworkTitle = getArguments().getString("homework_title");
        mDeadTime = getArguments().getString("dead_time");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_webview, container, false);
        initTopBar(v);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        // Below API 17 the page is never loaded: a notice toast is shown and the WebView hidden,
        // so no bridge exists and total_overview is never called. From API 17 on, only methods
        // marked @JavascriptInterface can be reached from the page.
        if (Build.VERSION.SDK_INT < 17) {
            ToastUtil.showNoticeToast(getContext(), R.string.JS_SAFETY_NOTICE_FRAGMENT);
            mWebView.setVisibility(View.GONE);
        } else {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSavePassword(false);
            mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
            mWebView.loadUrl("file:///android_asset/analysis/detail_paper.html");
            // The report starts in onPageFinished because the page's total_overview function only
            // exists once the asset page has loaded.
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    callJavaScript("total_overview", mUrl, mClassId, mHomeworkId,mDeadTime);
                }
            });
        }
        return v;
    }

    /***
     * 调用JS的方法
     */
    private void callJavaScript(String method, Object... args) {
        // Builds a javascript: URL such as
        // try{total_overview('u','c','h','d')}catch(error){Android.onError(error.message);}, so an
        // exception thrown by the page function goes to the bridge's onError.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:try{");
        sb.append(method);
        sb.append("(");
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Each String is wrapped in single quotes. Backslashes are doubled before quotes are
            // escaped, so O'Neil becomes 'O\'Neil' and the backslash added for the quote is not
            // doubled again.
            if (arg instanceof String) {
                sb.append("'");
                // escape so the value stays inside the JS string literal
                sb.append(((String) arg).replace("\\", "\\\\").replace("'", "\\'"));
                sb.append("'");
            }
            // Commas go only between arguments, so four arguments give three commas and none after
            // the last.
            if (i < args.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")}catch(error){Android.onError(error.message);}");
        mWebView.loadUrl(sb.toString());
    }

    /**
     * This runs from onCreateView, after onCreate has set mHomeworkTitle, which becomes the bar's
     * title.
     */
    private void initTopBar(View v) {
        mTopBar = (TopBar) v.findViewById(R.id.top_bar);
        mTopBar.setLeftText(R.string.label_return);
        mTopBar.init(true, mHomeworkTitle, this);
    }

    @Override
    public void onClick(View v) {
        // An event log is recorded for every click, whether or not the view id matches a case.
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

        /**
         * The page calls this with a question id and title. It opens the statistics screen with
         * this fragment's class and homework ids plus those two values, using the enclosing
         * fragment's startActivity.
         */
        @JavascriptInterface
        public void startErrorInfoActivity(String questionId, String title) {
            Intent intent = new Intent(mContext, HomeworkAnswerStatisticActivity.class);
            intent.putExtra("class_id", mClassId);
            intent.putExtra("homework_id", mHomeworkId);
            intent.putExtra("question_id", questionId);
            intent.putExtra("PAGE_TITLE", title);
            startActivity(intent);
        }

        /**
         * This receives error.message from the catch block that callJavaScript wraps around every
         * call.
         */
        @JavascriptInterface
        public void onError(String error) {
            // Logs a reported script error on the thread that delivered the bridge call.
            Log.e(TAG, "total_overview error: " + error);
        }
    }
}
