/*
 * Shows a homework's question-bank items in one of two fragments, or hands off to
 * HomeworkCardActivity, depending on the intent extras read in onCreate. For the question view it
 * first fetches the homework card by id. It then collects each question's libId, posts them to the
 * lib-info endpoint, merges the returned content, analysis, answer and knowledge into the card's
 * questions, and converts them into LibTaskBaseData entries for HomeworkLibraryQuestionFragment.
 * The appraised path does the same over a student's checked card and feeds
 * HomeworkLibraryAnalysisFragment. Each second request starts only from the first one's success
 * callback, and both paths share the list field, the mFragment reference and a single loading
 * dialog.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.databody.LibTaskBaseData;
import com.iflytek.eclass.databody.LibTaskChoiceData;
import com.iflytek.eclass.databody.LibTaskComplexData;
import com.iflytek.eclass.databody.LibTaskJudgementData;
import com.iflytek.eclass.databody.LibTaskMultiChoiceData;
import com.iflytek.eclass.databody.LibTaskSubjectiveData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.homework.HomeworkLibraryAnalysisFragment;
import com.iflytek.eclass.homework.HomeworkLibraryQuestionFragment;
import com.iflytek.eclass.models.HomeworkCardCheckedModel;
import com.iflytek.eclass.models.HomeworkCardDetailModel;
import com.iflytek.eclass.models.HomeworkCardQuestionItemCheckedModel;
import com.iflytek.eclass.models.HomeworkCardQuestionItemModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity ends either through a result from the card activity or through a
 * FINISH_HOMEWORK_COMMIT event on the EventBus subscription, which is held from onCreate until
 * onDestroy.
 */
public class HomeworkLibraryActivity extends InsideActivity {

    private final String                 TAG                 = "HomeworkLibraryActivity";
    /**
     * Read from the library_flag extra, defaulting to 0. When the from extra is 0, a value of 0
     * shows the question fragment, and 1 or 2 forwards to HomeworkCardActivity.
     */
    private int                          mFlag;
    private String                       mHomeworkId;
    /**
     * Used only to forward the commit id to HomeworkCardActivity; no request in this class sends
     * it.
     */
    private String                       mHomeworkCommitId;
    private String                       mTitle;
    /**
     * Sent as studentId by the appraised request and forwarded to HomeworkCardActivity.
     */
    private String                       mStudentId;
    public static final String           NAME_LIB_FLAG       = "library_flag";
    public static final String           NAME_HOMEWORK_ID    = "homework_id";
    public static final String           NAME_HOMEWORK_COMMIT_ID    = "homework_commit_id";
    public static final String           NAME_TITLE          = "title";
    public static final String           NAME_STUDENT_ID     = "student_id";
    /**
     * The fragment that receives initData once the lib data is merged; showFragment swaps in the
     * restored instance after recreation.
     */
    private Fragment                     mFragment;
    private LoadingDialog                mLoadingDialog;
    private static final String          FROM                = "from";
    private EClassApplication            app;

    /**
     * Filled in place by toModel in the question path, then enriched with lib fields by
     * doGetLibInfo.
     */
    private HomeworkCardDetailModel      libDetailModel;
    /**
     * Counterpart of libDetailModel for the appraised path: filled by doGetAppraisedLib and
     * enriched by doGetLibApprisedInfo.
     */
    private HomeworkCardCheckedModel     libCheckModel;
    /**
     * Accumulates converted entries from initLibNew or initLibAppraisedNew and is handed whole to
     * the fragment; nothing here clears it.
     */
    private ArrayList<LibTaskBaseData>   list;
    /**
     * Identifies the HomeworkCardActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE = 272 ;
    /**
     * Read from the from extra; any nonzero value takes the appraised path regardless of mFlag.
     */
    private int fromHomeworkCard = 0;
    /**
     * The models and list are created at construction, so toModel and list.add have targets
     * whenever the network callbacks arrive.
     */
    public HomeworkLibraryActivity() {
        super();
        libDetailModel = new HomeworkCardDetailModel();
        libCheckModel = new HomeworkCardCheckedModel();
        list = new ArrayList<LibTaskBaseData>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_container);
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            mFlag = getIntent().getIntExtra(NAME_LIB_FLAG, 0);
            mHomeworkId = getIntent().getStringExtra(NAME_HOMEWORK_ID);
            mHomeworkCommitId = getIntent().getStringExtra(NAME_HOMEWORK_COMMIT_ID);
            mTitle = getIntent().getStringExtra(NAME_TITLE);
            mStudentId = getIntent().getStringExtra(NAME_STUDENT_ID);
            fromHomeworkCard = getIntent().getIntExtra(FROM, 0);
        }
        else {
            finish();
        }
        // Examples: from=0 with flag=0 shows questions, from=0 with flag=2 opens the card
        // activity, and from=3 with any flag shows the analysis. With from=0 and any flag other
        // than 0, 1 or 2, no fragment is created and no request is sent.
        if (fromHomeworkCard == 0) {
            if (mFlag == 0) {
                mFragment = new HomeworkLibraryQuestionFragment();
                // The request is started before showFragment, but its callbacks run on the main
                // thread after onCreate returns. By then mFragment already refers to whichever
                // fragment showFragment kept.
                doGetAnswer();
                showFragment(savedInstanceState);
            }
            else if (mFlag == 1 || mFlag == 2) {
                // Passes every extra on; mFlag travels both as card_flag and as the from extra.
                Intent intent = new Intent();
                intent.setClass(this, HomeworkCardActivity.class);
                intent.putExtra(NAME_HOMEWORK_ID, mHomeworkId);
                intent.putExtra(NAME_HOMEWORK_COMMIT_ID, mHomeworkCommitId);
                intent.putExtra(NAME_TITLE, mTitle);
                intent.putExtra("card_flag", mFlag);
                intent.putExtra(NAME_STUDENT_ID, mStudentId);
                intent.putExtra(FROM, mFlag);
                // This activity shows only its empty container until the card activity returns to
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
        else {
            mFragment = new HomeworkLibraryAnalysisFragment();
            doGetAppraisedLib();
            showFragment(savedInstanceState);
        }

        // Registers the signed-in user's id with FlowerCollector; this runs on every path,
        // including after the card activity has been launched.
        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
    }

    /** Adds mFragment to the container, or after recreation keeps the fragment restored there. */
    private void showFragment(Bundle savedInstanceState) {
        // A non-null bundle means recreation, and the FragmentManager has then already re-added
        // the previous fragment to the container. Adding the new one would stack a second
        // fragment, and keeping the restored one makes the later initData cast target the visible
        // fragment.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored != null)
            mFragment = restored;
        else
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the card launch uses this code. Any result finishes this activity, but only
        // RESULT_OK copies the data to this activity's caller, so a cancel leaves the default
        // result.
        if(requestCode == REQUEST_CODE){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK,data);
            }
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    // 获取作业资源数据
    private void doGetAnswer() {
        // Without a network connection only a toast appears: no dialog is shown and no data ever
        // reaches the fragment.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        showLoadingDialog(getString(R.string.msg_loading));
        String url = UrlConfig.GET_EXERCISE_INFO;
        RequestParams params = new RequestParams();
        params.put("homeworkId", mHomeworkId);
        // The current user's id is sent as uid alongside the homework id.
        params.put("uid", EClassApplication.getApplication().getCurrentUser().getUserId());
        EClassApplication.getApplication().getClient()
                .get(HomeworkLibraryActivity.this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        // The dialog is closed before the finishing check so it never outlives a
                        // closing activity.
                        DialogUtil.cancelDialog(mLoadingDialog);
                        // Stops the chain before the second request when the activity is already
                        // closing.
                        if (HomeworkLibraryActivity.this.isFinishing()) {
                            return;
                        }
                        JSONTokener jsonTokener = new JSONTokener(arg2);
                        try {
                            // The result field is read before the status check. A response without
                            // it throws JSONException even when statusCode is 0, which ends the
                            // chain at printStackTrace; a nonzero status also ends it, with only
                            // the dialog closed.
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            int statusCode = jsonObject.getInt("statusCode");
                            JSONObject result = jsonObject.getJSONObject("result");
                            if (statusCode == 0) {
                                // toModel fills the existing model in place, and the lib lookup
                                // then runs as the second request.
                                libDetailModel.toModel(result);
                                if (libDetailModel != null) {
                                    doGetLibInfo();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        // The toast is chosen from the HTTP status code of the failed request.
                        NetAlertEnum.showHttpFailureToast(arg0);
                    }
                });
    }

    private void doGetLibInfo() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        // The dialog from doGetAnswer is already closed, so this shows a fresh one for the second
        // request.
        showLoadingDialog(getString(R.string.msg_loading));
        String url = UrlConfig.GET_HOMEWORK_LIB_INFO;
        RequestParams params = new RequestParams();
        String param = "";
        try {
            // Builds the ids value by appending each non-empty libId followed by a comma. For
            // example, libIds "7", "" and "9" give "7,9,".
            for (HomeworkCardQuestionItemModel item : libDetailModel.questionCard.questions) {
                if (item.libId.length() > 0) {
                    param = param + item.libId + ",";
                }
            }
            if (param.length() > 0) {
                param.substring(param.length() - 1, param.length());
            }
        }
        catch (Exception e) {
            // A null questionCard, questions list or libId throws inside the try. The dialog is
            // closed, but the post below still goes out with the ids gathered before the throw,
            // possibly none.
            DialogUtil.cancelDialog(mLoadingDialog);
            //这里是防止情况出现libDetailModel.questionCard.questions为空
            LogUtil.error(TAG, "libDetailModel.questionCard.questions is null:"+e.getMessage());
        }

        // The ids travel as a form parameter of a POST to the lib-info endpoint.
        params.put("ids", param);
        EClassApplication.getApplication().getClient()
                .post(HomeworkLibraryActivity.this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        // Unlike doGetAnswer, this callback has no isFinishing check.
                        DialogUtil.cancelDialog(mLoadingDialog);
                        ArrayList<LibInfo> libInfoList = new ArrayList<LibInfo>();
                        try {
                            // The body must be a top-level JSON array. Otherwise JSONException
                            // skips the merge, but initLibNew below still runs with questions
                            // lacking lib fields.
                            JSONArray array = new JSONArray(arg2);
                            for(int i = 0; i < array.length();i++){
                                JSONObject object = array.getJSONObject(i);
                                LibInfo info = new LibInfo();
                                // id and content are required: getString throws when either is
                                // missing, and one such object abandons the whole parse and skips
                                // the merge for every question.
                                info.id = object.getString("id");
                                info.content = object.getString("content");
                                info.analysis = object.optString("analysis");
                                info.answer = object.optString("answer");
                                try {
                                    String knowledgeName = "";
                                    // Knowledge names are joined with commas, for example
                                    // ["Fractions","Ratios"] becomes "Fractions,Ratios". When the
                                    // array is absent, optJSONArray returns null, the loop throws
                                    // into the empty catch, and knowlege stays null.
                                    JSONArray knowledgeArray = object.optJSONArray("knowledgeName");
                                    for(int j = 0; j < knowledgeArray.length(); j++){
                                        knowledgeName += knowledgeArray.getString(j);
                                        if (j != knowledgeArray.length()-1) {
                                            knowledgeName = knowledgeName+",";
                                        }
                                    }
                                    info.knowlege = knowledgeName;
                                } catch (Exception e) {
                                }
                                libInfoList.add(info);
                            }
                            //这里是防止libDetailModel.questionCard.questions为空的时候崩溃
                            try {
                                // For each question, every parsed record is scanned and copied on
                                // an id match. A question with no match keeps its previous lib
                                // fields, and when several records share an id the last one wins.
                                for (int i = 0; i < libDetailModel.questionCard.questions.size(); i++) {
                                    for (int j = 0; j < libInfoList.size(); j++) {
                                        if (libInfoList.get(j).id.equals(libDetailModel.questionCard.questions.get(i).libId)) {
                                            libDetailModel.questionCard.questions.get(i).libContent = libInfoList.get(j).content;
                                            libDetailModel.questionCard.questions.get(i).libAnalysis = libInfoList.get(j).analysis;
                                            libDetailModel.questionCard.questions.get(i).libKnowlege = libInfoList.get(j).knowlege;
                                            libDetailModel.questionCard.questions.get(i).libAnswer = libInfoList.get(j).answer;
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                LogUtil.error(TAG, "libDetailModel.questionCard.questions填充lib信息错误:"+e.getMessage());
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Runs after both a successful parse and a JSONException, so the fragment
                        // gets its data even when no lib details could be merged.
                        initLibNew();
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        NetAlertEnum.showHttpFailureToast(arg0);
                    }
                });
    }

    /**
     * Carries one parsed lib record from the response loop to the merge loop; knowlege stays null
     * when the record has no knowledgeName array.
     */
    class LibInfo {
        public String id;
        public String content;
        public String analysis;
        public String answer;
        public String knowlege;
    }

    /**
     * Converts the card's questions, in order, into list entries. mIndex is the 1-based position
     * in the question list, counting every item, so the third question gets 3 even if an earlier
     * item produced no entry.
     */
    private void initLibNew() {
        // When the card has no questionCard, initData is never called and the fragment gets no
        // data.
        if (libDetailModel.questionCard != null) {
            List<HomeworkCardQuestionItemModel> ql = libDetailModel.questionCard.questions;
            LibTaskChoiceData mLibTaskChoiceData;
            LibTaskMultiChoiceData mLibTaskMultiChoiceData;
            LibTaskJudgementData mLibTaskJudgementData;
            LibTaskSubjectiveData mLibTaskSubjectiveData;

            if (ql != null && ql.size() > 0) {
                for (int i = 0; i < ql.size(); i++) {
                    HomeworkCardQuestionItemModel item = ql.get(i);
                    if (item.type == 1) {
                        mLibTaskChoiceData = new LibTaskChoiceData();
                        mLibTaskChoiceData.mOptionCount = item.optionCount;
                        mLibTaskChoiceData.content = item.libContent;
                        mLibTaskChoiceData.mTaskAnalysis = item.libAnalysis;
                        mLibTaskChoiceData.mIndex = i + 1;
                        // Only the first key is used, or "" when keys is empty; keys itself must
                        // be non-null.
                        mLibTaskChoiceData.mRightAnswer = item.keys.size() > 0 ? item.keys.get(0) : "";
                        list.add(mLibTaskChoiceData);
                    }
                    else if (item.type == 2) {
                        mLibTaskMultiChoiceData = new LibTaskMultiChoiceData();
                        mLibTaskMultiChoiceData.mOptionCount = item.optionCount;
                        mLibTaskMultiChoiceData.content = item.libContent;
                        mLibTaskMultiChoiceData.mTaskAnalysis = item.libAnalysis;
                        mLibTaskMultiChoiceData.mIndex = i + 1;
                        // The entry receives the item's keys list object itself, so changes
                        // through either reference are visible in both.
                        mLibTaskMultiChoiceData.mRightAnswerList = item.keys;
                        list.add(mLibTaskMultiChoiceData);
                    }
                    else if (item.type == 3) {
                        mLibTaskJudgementData = new LibTaskJudgementData();
                        mLibTaskJudgementData.content = item.libContent;
                        mLibTaskJudgementData.mTaskAnalysis = item.libAnalysis;
                        mLibTaskJudgementData.mIndex = i + 1;
                        mLibTaskJudgementData.mRightAnswer = item.keys.size() > 0 ? item.keys.get(0)
                                : "";
                        list.add(mLibTaskJudgementData);
                    }
                    else if (item.type == 4) {
                        mLibTaskSubjectiveData = new LibTaskSubjectiveData();
                        mLibTaskSubjectiveData.content = item.libContent;
                        mLibTaskSubjectiveData.mTaskAnalysis = item.libAnalysis;
                        // Only type 4 takes the knowledge and answer text from the merged lib
                        // record; the other types derive their answers from keys.
                        mLibTaskSubjectiveData.mKnowledgePoint = item.libKnowlege;
                        mLibTaskSubjectiveData.mRightAnswer = item.libAnswer;
                        mLibTaskSubjectiveData.mIndex = i + 1;
                        list.add(mLibTaskSubjectiveData);
                    }
                    else if (item.type == 5) {
                        // Type 5 gets a bare LibTaskChoiceData with only its index set, plus the
                        // id and type assigned just below.
                        LibTaskChoiceData data = new LibTaskChoiceData();
                        data.mIndex = i+1;
                        list.add(data);
                    }

                    // Stamps the most recent entry with the item's libId and type. The type field
                    // lets consumers tell a type 5 entry from a type 1 entry, although both are
                    // LibTaskChoiceData, and the emptiness check guards get on an empty list.
                    if (!ListUtils.isEmpty(list)) {
                        list.get(list.size() - 1).id = item.libId;
                        list.get(list.size() - 1).type = item.type;
                    }

                }
            }
            // initLibNew is reached only through doGetAnswer, which onCreate calls only when mFlag
            // is 0, so the question-fragment cast is the branch taken.
            if(mFlag == 0){
                ((HomeworkLibraryQuestionFragment) mFragment).initData(list, mHomeworkId, mTitle);
            }
            else{
                ((HomeworkLibraryAnalysisFragment) mFragment).initData(list);
            }
        }
    }

    /**
     * Closes any dialog already shown before creating a new one. mLoadingDialog therefore always
     * refers to the newest dialog, which the callbacks and onDestroy close.
     */
    private void showLoadingDialog(String msg) {
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, msg);
        mLoadingDialog.show();
    }

    // 获取已批阅过的作业信息
    private void doGetAppraisedLib() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        showLoadingDialog(getString(R.string.msg_loading));
        String url = UrlConfig.GET_APPRAISED_EXERCISE;
        RequestParams params = new RequestParams();
        params.put("homeworkId", mHomeworkId);
        // This request identifies the student by studentId from the intent, not by the signed-in
        // user's uid.
        params.put("studentId", mStudentId);
        EClassApplication.getApplication().getClient()
                .get(HomeworkLibraryActivity.this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        // Unlike doGetAnswer, this callback has no isFinishing check before
                        // starting the second request.
                        DialogUtil.cancelDialog(mLoadingDialog);
                        JSONTokener jsonTokener = new JSONTokener(arg2);
                        try {
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            int statusCode = jsonObject.getInt("statusCode");
                            // As in doGetAnswer, a missing result field ends the chain even when
                            // statusCode is 0.
                            JSONObject result = jsonObject.getJSONObject("result");
                            if (statusCode == 0) {
                                libCheckModel.toModel(result);
                                if (libCheckModel != null) {
                                    doGetLibApprisedInfo();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        NetAlertEnum.showHttpFailureToast(arg0);
                    }
                });
    }

    private void doGetLibApprisedInfo() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        // Mirrors doGetLibInfo but reads the checked question list and finishes in
        // initLibAppraisedNew.
        showLoadingDialog(getString(R.string.msg_loading));
        String url = UrlConfig.GET_HOMEWORK_LIB_INFO;
        RequestParams params = new RequestParams();
        String param = "";
        try {
            // Same id string as in doGetLibInfo: each non-empty libId from the checked questions,
            // followed by a comma.
            for (HomeworkCardQuestionItemCheckedModel item : libCheckModel.checkCardGet.questionCheckList) {
                if (item.libId.length() > 0) {
                    param = param + item.libId + ",";
                }
            }
            if (param.length() > 0) {
                param.substring(param.length() - 1, param.length());
            }
        }
        catch (Exception e) {
            // A null checkCardGet, questionCheckList or libId lands here; the post below still
            // goes out with the ids gathered so far.
            DialogUtil.cancelDialog(mLoadingDialog);
            //这里是防止libCheckModel.checkCardGet.questionCheckList为空
            LogUtil.error(TAG, "libCheckModel.checkCardGet.questionCheckList is null:" + e.getMessage());
        }

        params.put("ids", param);
        EClassApplication.getApplication().getClient()
                .post(HomeworkLibraryActivity.this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        ArrayList<LibInfo> libInfoList = new ArrayList<LibInfo>();

                        try {
                            // As in the question path, a non-array body or a record missing id or
                            // content skips the merge, yet initLibAppraisedNew still runs.
                            JSONArray array = new JSONArray(arg2);
                            for(int i=0; i < array.length(); i++){
                                JSONObject object = array.getJSONObject(i);
                                LibInfo info = new LibInfo();
                                info.id = object.getString("id");
                                info.content = object.getString("content");
                                // As in the question path, analysis and answer use optString, so
                                // a missing field yields "" instead of aborting the whole parse.
                                info.analysis = object.optString("analysis");
                                info.answer = object.optString("answer");
                                try {
                                    String knowledgeName = "";
                                    // Joined with commas, and left null when the array is absent,
                                    // exactly as in doGetLibInfo.
                                    JSONArray knowledgeArray = object.optJSONArray("knowledgeName");
                                    for (int j = 0; j < knowledgeArray.length(); j++) {
                                        knowledgeName += knowledgeArray.getString(j);
                                        if (j != knowledgeArray.length() - 1) {
                                            knowledgeName = knowledgeName + ",";
                                        }
                                    }
                                    info.knowlege = knowledgeName;
                                }
                                catch (Exception e) {
                                }

                                libInfoList.add(info);
                            }
                            //这里防止libCheckModel.checkCardGet.questionCheckList为空的时候崩溃
                            try {
                                // Same merge as in doGetLibInfo: a matching id copies the fields,
                                // and the last matching record wins.
                                for (int i = 0; i < libCheckModel.checkCardGet.questionCheckList.size(); i++) {
                                    for (int j = 0; j < libInfoList.size(); j++) {
                                        if (libInfoList.get(j).id.equals(libCheckModel.checkCardGet.questionCheckList.get(i).libId)) {
                                            libCheckModel.checkCardGet.questionCheckList.get(i).libContent = libInfoList.get(j).content;
                                            libCheckModel.checkCardGet.questionCheckList.get(i).libAnalysis = libInfoList.get(j).analysis;
                                            libCheckModel.checkCardGet.questionCheckList.get(i).libKnowlege = libInfoList.get(j).knowlege;
                                            libCheckModel.checkCardGet.questionCheckList.get(i).libAnswer = libInfoList.get(j).answer;
                                        }
                                    }
                                }
                            }
                            catch (Exception e){
                                LogUtil.error(TAG, "libCheckModel.checkCardGet.questionCheckList填充lib信息错误:" + e.getMessage());
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        initLibAppraisedNew();
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        NetAlertEnum.showHttpFailureToast(arg0);
                    }
                });
    }

    /**
     * Conversion is delegated to static factories on HomeworkCardQuestionItemCheckedModel, which
     * receive the item and its 0-based loop position i. Unlike initLibNew, no id or type is
     * stamped here afterwards.
     */
    private void initLibAppraisedNew() {
        if (libCheckModel.checkCardGet != null) {
            List<HomeworkCardQuestionItemCheckedModel> ql = libCheckModel.checkCardGet.questionCheckList;
            LibTaskChoiceData mLibTaskChoiceData;
            LibTaskMultiChoiceData mLibTaskMultiChoiceData;
            LibTaskJudgementData mLibTaskJudgementData;
            LibTaskSubjectiveData mLibTaskSubjectiveData;

            if (ql != null && ql.size() > 0) {
                for (int i = 0; i < ql.size(); i++) {
                    HomeworkCardQuestionItemCheckedModel item = ql.get(i);
                    if (item.type == 1) {
                        mLibTaskChoiceData = HomeworkCardQuestionItemCheckedModel
                                .toLibTaskChoiceData(item, i);
                        list.add(mLibTaskChoiceData);
                    }
                    else if (item.type == 2) {
                        mLibTaskMultiChoiceData = HomeworkCardQuestionItemCheckedModel
                                .toLibTaskMultiChoiceData(item, i);
                        list.add(mLibTaskMultiChoiceData);
                    }
                    else if (item.type == 3) {
                        mLibTaskJudgementData = HomeworkCardQuestionItemCheckedModel
                                .toLibTaskJudgementData(item, i);
                        list.add(mLibTaskJudgementData);
                    }
                    else if (item.type == 4) {
                        mLibTaskSubjectiveData = HomeworkCardQuestionItemCheckedModel
                                .toLibTaskSubjectiveData(item, i);
                        list.add(mLibTaskSubjectiveData);

                    }
                    else if (item.type == 5) {
                        // Type 5 becomes a LibTaskComplexData here rather than the bare choice
                        // entry used by initLibNew.
                        LibTaskComplexData choiceData = HomeworkCardQuestionItemCheckedModel
                                .toLibTaskComplexData(item, i);
                        list.add(choiceData);
                    }

                }
            }
            // initLibAppraisedNew is reached only through doGetAppraisedLib, which onCreate calls
            // only when fromHomeworkCard is nonzero, so the analysis-fragment branch is the one
            // taken.
            if (fromHomeworkCard == 0) {
                ((HomeworkLibraryQuestionFragment) mFragment).initData(list, mHomeworkId, mTitle);
            }
            else {
                ((HomeworkLibraryAnalysisFragment) mFragment).initData(list);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted BaseEvents while the activity is
     * registered. Only FINISH_HOMEWORK_COMMIT acts: it returns HOMEWORK_COMMIT_SUCCESS as the
     * result code to the caller and finishes, while other event types are ignored.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            case EventsConfig.FINISH_HOMEWORK_COMMIT:
                setResult(HomeworkCommitView.HOMEWORK_COMMIT_SUCCESS);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Closes any open loading dialog so it cannot outlive the window. Unregistering pairs with
        // the register call in onCreate, so the bus stops delivering events to this destroyed
        // activity.
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
