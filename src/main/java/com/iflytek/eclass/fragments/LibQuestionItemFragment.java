/*
 * Shows one library question for answering: its number and HTML stem in a WebView, and a list of
 * answer widgets with one row per sub-question. The raw question and the array of question details
 * come from TransDataManager in the constructor, so launch() stores them before creating the
 * fragment. When the array holds no details for the raw question's id, they are fetched from the
 * server, parsed with Gson and written into the array before the view is filled. A failed load
 * shows an error mask whose refresh button retries. Activity results are forwarded to a registered
 * handler.
 */
package com.iflytek.eclass.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.IActivityResultCaller;
import com.iflytek.eclass.common.IActivityResultHandler;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.databody.HWLibraryQuestionBean;
import com.iflytek.eclass.databody.LibQuestionData;
import com.iflytek.eclass.databody.LibQuestionUtil;
import com.iflytek.eclass.databody.LibTaskBaseData;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.TransDataManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LibQuestionItemFragment extends BaseFragment implements IActivityResultCaller {

    private TextView mIndexText;
    private WebView mContentText;
    private MyListView myListView;

    private RelativeLayout errorMaskLayout;
    private Button refreshBtn;

    private IActivityResultHandler mActivityResultHandler;

    private LibTaskBaseData rawData;
    /**
     * Filled in place at index rawData.mIndex - 1 when a fetch succeeds.
     */
    private LibQuestionData[] questionDetails;
    /**
     * Stays null until a load succeeds; renderUserAnswerInfoToUi checks for that.
     */
    private LibQuestionAnswerAreaAdapter adapter = null;

    /**
     * Sets no arguments, so the data reaches the fragment only through the TransDataManager store.
     */
    public static LibQuestionItemFragment launch(LibTaskBaseData rawData,
                                                 LibQuestionData[] questionDetails) {
        TransDataManager.getInstance().store(TransDataManager.MyKey.HW_QUESTION_RAW_DATA, rawData);
        TransDataManager.getInstance().store(TransDataManager.MyKey.HW_QUESTION_DATA_MAP, questionDetails);
        LibQuestionItemFragment fragment = new LibQuestionItemFragment();
        return fragment;
    }

    public LibQuestionItemFragment() {
        rawData = (LibTaskBaseData) TransDataManager.getInstance()
                .get(TransDataManager.MyKey.HW_QUESTION_RAW_DATA, true);
        questionDetails = (LibQuestionData[]) TransDataManager.getInstance()
                .get(TransDataManager.MyKey.HW_QUESTION_DATA_MAP, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Missing raw data or an empty id shows a toast and returns a null view, leaving every
        // view field unset.
        if (rawData == null || TextUtils.isEmpty(rawData.id)) {
            FoxToast.showException(getActivity(), "数据异常", Toast.LENGTH_SHORT);
        } else {
            view = inflater.inflate(R.layout.layout_pager_lib_question, container, false);
            errorMaskLayout = (RelativeLayout) view.findViewById(R.id.errorMaskLayout);
            refreshBtn = (Button) view.findViewById(R.id.refresh_page);
            // The mask stays hidden until a load fails. Refresh reruns initData, which checks the
            // array again before requesting.
            errorMaskLayout.setVisibility(View.GONE);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });

            mIndexText = (TextView) view.findViewById(R.id.index_text);
            mContentText = (WebView) view.findViewById(R.id.content_text);
            // Must run before initData, because both the success and the failure path load into
            // the WebView.
            initWebView();
            myListView = (MyListView) view.findViewById(R.id.answer_widget_container_contains_sub_question);
            initData();
        }
        return view;
    }

    private void initWebView() {
        mContentText.getSettings().setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mContentText.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mContentText.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        mContentText.getSettings().setSupportZoom(true);
    }

    private void webViewLoadData(String data) {
        mContentText.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on every resume; before the data has loaded, the adapter is null and
        // nothing happens.
        renderUserAnswerInfoToUi();
    }


    @Override
    public void onPause() {
        super.onPause();
        syncUserAnswerToDataHolder();
    }


    /**
     * 渲染用户答案
     */
    private void renderUserAnswerInfoToUi() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 这这个方法里渲染UI之前，要先检测是否有了新数据，如果已经获取了，那就直接渲染UI，如果没有，那就要去向服务器请求数据
     */
    private void initData() {
        // Details already in the array for this id are rendered without a request.
        if (LibQuestionUtil.containsQuestionData(questionDetails, rawData.id)) {
            handleInitData(true);
        } else {
            RequestParams params = new RequestParams();
            // The request's only parameter is the question id.
            params.put("id", rawData.id);
            // The response handler is created on the calling thread, and loopj delivers its
            // callbacks there, so handleInitData can update views.
            EClassApplication.getApplication()
                    .getClient()
                    .get(getContext(),
                            UrlConfig.GET_QUESTION_INFO,
                            params, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    handleInitData(false);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                    try {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<HWLibraryQuestionBean>() {
                                        }.getType();
                                        HWLibraryQuestionBean tempData = gson.fromJson(responseString, type);
                                        // A parsed response that fails isValidate for this id
                                        // counts as a failed load.
                                        if (!HWLibraryQuestionBean.isValidate(tempData, rawData.id)) {
                                            handleInitData(false);
                                            return;
                                        }
                                        LibQuestionData data = HWLibraryQuestionBean
                                                .toLibQuestionData(tempData, rawData);
                                        if (data != null && StringUtils.isNotEmpty(data.getId())) {
                                            // mIndex is 1-based, so question 3 is stored in
                                            // questionDetails[2]. handleInitData then finds it by
                                            // rawData.id.
                                            questionDetails[rawData.mIndex - 1] = data;
                                            handleInitData(true);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    handleInitData(false);
                                }
                            });
        }
    }

    private void handleInitData(boolean isSuccess) {
        if (isSuccess) {
            errorMaskLayout.setVisibility(View.GONE);
            // On the success path, details for rawData.id are in the array, either cached or just
            // stored.
            LibQuestionData mData = LibQuestionUtil.getLibQuestionData(questionDetails, rawData.id);

            mIndexText.setText(mData.getmIndex() + ".");
            webViewLoadData(mData.getContent());

            // Types 1, 2 and 5 use the choose-item adapter and type 3 the judge adapter. Any other
            // code, 4 included, gets the image adapter with this fragment as its result caller.
            switch (mData.getType()) {
                case 5:
                case 1:
                case 2:
                    adapter = new SubQuestionChooseItemViewAdapter(getActivity());
                    break;
                case 3:
                    adapter = new SubQuestionJudgeItemViewAdapter(getActivity());
                    break;
                default:
                    adapter = new SubQuestionImageChooseViewAdapter(getActivity(), LibQuestionItemFragment.this);
                    break;
            }

            List<Object> data = new ArrayList<>();
            for (int i = 0; i < LibQuestionUtil.getSubQuestionCount(mData); i++) {
                data.add(i);
            }

            // The sub-question list is given to the adapter before the adapter is attached to the
            // list view.
            adapter.setData(mData.getSubQuestionDataList());
            myListView.setAdapter(adapter);
        } else {
            // The index and the WebView are cleared so content from an earlier load does not stay
            // behind the mask.
            errorMaskLayout.setVisibility(View.VISIBLE);
            mIndexText.setText("");
            webViewLoadData("");
        }
    }


    public void syncUserAnswerToDataHolder() {
    }

    @Override
    public void registerActivityResultHandler(IActivityResultHandler handler) {
        // A second registration replaces the first; only one handler is kept.
        mActivityResultHandler = handler;
    }


    /**
     * 封装startActivityForResult方法
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        // The result comes back to this fragment's onActivityResult, where it is forwarded.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void unregisterActivityResultHandler(IActivityResultHandler handler) {
        // Clears the field only when the given handler equals the registered one.
        if (mActivityResultHandler.equals(handler)) {
            mActivityResultHandler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive with no handler registered are dropped.
        if (mActivityResultHandler != null) {
            mActivityResultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the handler reference before the fragment is destroyed.
        mActivityResultHandler = null;
        super.onDestroy();
    }
}
