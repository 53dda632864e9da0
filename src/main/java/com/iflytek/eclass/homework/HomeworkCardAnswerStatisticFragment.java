/*
 * Builds, in code, a screen with one homework-card question's class accuracy above a list of
 * students colored by right or wrong answer. newInstance stores the class, homework and question
 * ids and the page title as arguments. onCreateView builds the views, then loadStatistic GETs
 * UrlConfig.EXERCISE_CARD_ERROR_RATE with the three ids. A reply whose statusCode is 0 goes to
 * showStatistic, which parses the result into a SingleQuestionErrorInfoModel and refills the text
 * and the adapter. Any other status or malformed JSON shows the incorrect-response toast, and HTTP
 * failures show a toast chosen by status code.
 */
package com.iflytek.eclass.homework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.models.SingleQuestionErrorInfoModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.TopBar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * How a class answered one question of a homework card (homeworkex.errorrate.detail): the share
 * of right answers, then each student, green when the answer was right and red when it was wrong.
 */
public class HomeworkCardAnswerStatisticFragment extends BaseFragment {

    /**
     * Opaque ARGB colors: green for a right answer, red for a wrong one.
     */
    private static final int COLOR_RIGHT = 0xFF2E7D32;
    private static final int COLOR_WRONG = 0xFFC62828;

    private TextView accuracyText;
    private ArrayAdapter<SingleQuestionErrorInfoModel.AnswerResultModel> adapter;

    /**
     * Create the fragment through this method, because onCreateView and loadStatistic read these
     * four argument keys from getArguments().
     */
    public static HomeworkCardAnswerStatisticFragment newInstance(String classId, String homeworkId,
                                                                  String questionId, String pageTitle) {
        HomeworkCardAnswerStatisticFragment fragment = new HomeworkCardAnswerStatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("homework_id", homeworkId);
        bundle.putString("question_id", questionId);
        bundle.putString("page_title", pageTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TopBar topBar = new TopBar(getActivity());
        topBar.setLeftText(R.string.label_return);
        topBar.init(true, getArguments().getString("page_title"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        root.addView(topBar);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px on every side of the accuracy
        // text.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        accuracyText = new TextView(getActivity());
        accuracyText.setPadding(pad, pad, pad, pad);
        accuracyText.setTextColor(0xFF333333);
        root.addView(accuracyText);
        adapter = new ArrayAdapter<SingleQuestionErrorInfoModel.AnswerResultModel>(getActivity(),
                android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses a simple_list_item_1 TextView and sets the
                // item's toString text, which the next lines replace with the user name.
                TextView view = (TextView) super.getView(position, convertView, parent);
                SingleQuestionErrorInfoModel.AnswerResultModel item = getItem(position);
                view.setText(item.userName);
                // Only result 1 counts as right; any other value, including the 0 that optInt
                // gives when the field is missing, shows red.
                view.setTextColor(item.result == 1 ? COLOR_RIGHT : COLOR_WRONG);
                return view;
            }
        };
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        // A height of 0 with weight 1 makes the list take all the space left below the top bar and
        // accuracy text.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Must run after accuracyText and adapter exist, since the response handler writes into
        // both.
        loadStatistic();
        return root;
    }

    private void loadStatistic() {
        RequestParams params = new RequestParams();
        params.put("classId", getArguments().getString("class_id"));
        params.put("homeworkId", getArguments().getString("homework_id"));
        params.put("questionId", getArguments().getString("question_id"));
        EClassApplication.getApplication().getClient().get(getActivity(), UrlConfig.EXERCISE_CARD_ERROR_RATE,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // This statusCode is the server's own code inside the body, separate
                            // from the HTTP status; a missing field throws JSONException and ends
                            // in the same toast below.
                            if (json.getInt("statusCode") != 0) {
                                NetAlertEnum.RESPONSE_INCORRECT.showToast();
                                return;
                            }
                            // getJSONObject throws if "result" is absent or not an object, which
                            // also lands in the catch below.
                            showStatistic(json.getJSONObject("result"));
                        } catch (JSONException e) {
                            NetAlertEnum.RESPONSE_INCORRECT.showToast();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        NetAlertEnum.showHttpFailureToast(statusCode);
                    }
                });
    }

    /** result: {errorRate (percent), type, answerResultList:[{uid, userName, result (1 right)}]} */
    private void showStatistic(JSONObject result) throws JSONException {
        // The reply can arrive after the fragment has left its activity; then getActivity() is
        // null and nothing is updated.
        if (getActivity() == null) {
            return;
        }
        SingleQuestionErrorInfoModel model = new SingleQuestionErrorInfoModel();
        // optInt returns 0 when errorRate is missing, so the screen then shows 100% accuracy.
        model.errorRate = result.optInt("errorRate");
        model.type = result.optInt("type");
        JSONArray list = result.optJSONArray("answerResultList");
        // A missing list leaves answerResultList empty, while an element that is not an object
        // makes getJSONObject throw up to onSuccess's catch.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            SingleQuestionErrorInfoModel.AnswerResultModel answer = model.new AnswerResultModel();
            answer.uid = item.optString("uid");
            answer.userName = item.optString("userName");
            answer.result = item.optInt("result");
            model.answerResultList.add(answer);
        }
        // Accuracy is derived as 100 minus the error rate; for example, errorRate 25 shows the
        // label followed by "75%".
        accuracyText.setText(getString(R.string.homework_answer_accuracy) + (100 - model.errorRate) + "%");
        // Clearing first makes a repeated load replace the rows rather than append to them.
        adapter.clear();
        adapter.addAll(model.answerResultList);
    }
}
