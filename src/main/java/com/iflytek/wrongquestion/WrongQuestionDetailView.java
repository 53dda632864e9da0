/*
 * Shows one wrong-answer question passed in by intent and offers the actions the viewer's role and
 * entry point allow. onCreate reads the question, the entry code and the class data from the
 * extras and derives whether the screen came from a class list. It then fills the header actions,
 * the question body and the wrong-tag list in that order, all from the shared question model and
 * the teacher/student flags. Content, answer and reflection are rendered as HTML or as picture
 * previews parsed from JSON URL lists. Collect, delete, understand, share and add-to-class each
 * send one HTTP request and change the model or view only on a code-0 reply. Collect, delete,
 * understand and add-to-class also post an EventBus event.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.StandardShareToTrendsActivity;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.TagListView;
import com.iflytek.wrongquestion.model.CollectionArrayModel;
import com.iflytek.wrongquestion.model.QuestionModel;
import com.iflytek.wrongquestion.model.WrongTagModel;
import com.iflytek.wrongquestion.utils.KnowledgeGetter;
import com.iflytek.wrongquestion.utils.WrongQuestionHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题内容（页面布局见wrong_question_detail_view）
 */
public class WrongQuestionDetailView extends InsideActivity {

    /**
     * Intent extra keys read in onCreate. The question must be stored under EXTRA_KEY_QUES as an
     * object that casts to QuestionModel, and the entry code under EXTRA_KEY_FROM as an int.
     */
    public static final String EXTRA_KEY_FROM = "from";
    public static final String EXTRA_KEY_QUES = "question";
    public static final String EXTRA_KEY_CLASS_ID = "class_id";
    public static final String EXTRA_KEY_CLASS_NAME = "class_name";

    /**
     * Bound view fields. They must already be populated when showHeaderView runs in onCreate,
     * since it uses them right after setContentView.
     */
    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.divider_header)
    View dividerHeader;

    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.tv_answer)
    TextView tvAnswer;
    @Bind(R.id.tagview)
    TagListView tagview;
    @Bind(R.id.divider_wrong_tag)
    View dividerWrongTag;
    @Bind(R.id.tv_wrong_tag_label)
    TextView tvWrongTagLabel;
    @Bind(R.id.tv_knowledge)
    TextView tvKnowledge;
    @Bind(R.id.iv_star1)
    ImageView ivStar1;
    @Bind(R.id.iv_star2)
    ImageView ivStar2;
    @Bind(R.id.iv_star3)
    ImageView ivStar3;
    @Bind(R.id.iv_star4)
    ImageView ivStar4;
    @Bind(R.id.iv_star5)
    ImageView ivStar5;
    @Bind(R.id.tv_difficulty_des)
    TextView tvDifficultyDes;
    @Bind(R.id.divider_rethink)
    View dividerRethink;
    @Bind(R.id.tv_rethink_label)
    TextView tvRethinkLabel;
    @Bind(R.id.tv_rethink)
    TextView tvRethink;
    @Bind(R.id.tv_source)
    TextView tvSource;
    /**
     * Read-only understood/not-understood label; only its teacher-facing variant is shown, and
     * only outside class mode.
     */
    @Bind(R.id.tv_understand)
    TextView tvUnderstand;

    /**
     * Tappable understood toggle, visible only to a student or parent in personal mode; in class
     * mode both understand widgets are hidden.
     */
    @Bind(R.id.tv_understand_btn)
    TextView tvUnderstandBtn;

    @Bind(R.id.iv_content)
    ImageView ivContent;
    @Bind(R.id.iv_content_mask)
    ImageView ivContentMask;
    @Bind(R.id.tv_content_pic_num)
    TextView tvContentPicNum;
    @Bind(R.id.rl_content_pic_container)
    RelativeLayout rlContentPicContainer;

    @Bind(R.id.tv_content_label)
    TextView tvContentLabel;

    @Bind(R.id.iv_ans)
    ImageView ivAns;
    @Bind(R.id.iv_ans_mask)
    ImageView ivAnsMask;
    @Bind(R.id.tv_ans_pic_num)
    TextView tvAnsPicNum;
    @Bind(R.id.rl_ans_pic_container)
    RelativeLayout rlAnsPicContainer;
    @Bind(R.id.tv_ans_label)
    TextView tvAnsLabel;
    /**
     * Placeholder labels for a question with no answer, no wrong tags or no reflection; each is
     * made visible only by the method that finds the data missing.
     */
    @Bind(R.id.tv_ans_label_no_answer)
    TextView tvNoAnswer;
    @Bind(R.id.tv_wrong_tag_label_no_wrong_tag)
    TextView tvNoWrongTag;
    @Bind(R.id.tv_rethink_label_no_rethink)
    TextView tvNoRethink;

    private String contentText;// 文本题目文字内容
    private List<String> contentPicUrls;// 图片题目图片内容
    private String classId;
    private String className;

    /**
     * Text inside the add-to-class action; it is looked up in showHeaderView and rewritten by
     * setAddToClassOp.
     */
    TextView tvOpAddToClass;

    private List<String> answerPicUrls;

    private Resources res;
    private Gson gson;
    private EClassApplication app;
    private Activity ctx;

    /**
     * Question on screen. It is set once in onCreate and read by every display and request method,
     * and its understand flag, knowledge name and collect flag are updated in place after
     * successful actions.
     */
    private QuestionModel question = null;

    /**
     * Picture counts taken from the parsed URL lists; they are set only on the picture branches of
     * showQuestionView.
     */
    private int contentPicNum;
    private int answerPicNum;

    private BitmapManager bitmapManager;

    /**
     * Entry code from the extras, 0 when absent; it is compared with WrongQuestionHelper constants
     * to derive fromClass.
     */
    private int from = 0;

    /**
     * Both role flags come from the host account. isStudent is also true for parents, so a parent
     * follows every student branch.
     */
    private boolean isTeacher = false; // 是否为老师
    private boolean isStudent = false; // 是否为学生

    /**
     * True for the two class-list entry codes. It decides which header actions and body sections
     * appear and which id is sent when sharing.
     */
    private boolean fromClass = false;
    /**
     * Kept as a field so the confirm callback in deleteQuestion can dismiss it.
     */
    private ChooseDialog mChooseDialog = null;
    /**
     * One progress dialog shared by all requests; the handlers hide it and onDestroy dismisses it.
     */
    LoadingDialog dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_question_detail_view);

        app = (EClassApplication) getApplication();
        ctx = this;
        res = getResources();
        gson = new Gson();
        isTeacher = AppContext.getInstance().getHost().isTeacher();
        isStudent = AppContext.getInstance().getHost().isStudent()
                || AppContext.getInstance().getHost().isParent();

        bitmapManager = AppContext.getInstance().getBitmapManager();

        dialogLoading = new LoadingDialog(this);

        // Without extras there is no question to show, so the screen closes at once and none of
        // the views are filled.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        } else {
            question = (QuestionModel) bundle.get(EXTRA_KEY_QUES);
            from = bundle.getInt(EXTRA_KEY_FROM, 0);
            classId = bundle.getString(EXTRA_KEY_CLASS_ID);
            className = bundle.getString(EXTRA_KEY_CLASS_NAME);
        }
        // Any entry code other than the two class-list codes selects personal mode.
        fromClass = ((from == WrongQuestionHelper.QUES_LIST_CLASS_FROM_STUDENT) || (from == WrongQuestionHelper.QUES_LIST_CLASS_FROM_TEACHER));

        // All three steps read question, fromClass and the role flags set above. showQuestionView
        // also clears the tag view before getWrongTagList starts adding tags to it.
        showHeaderView();
        showQuestionView();
        getWrongTagList();
    }

    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
    }

    /**
     * hide keeps the dialog object so the next request can show it again; the final dismiss
     * happens in onDestroy.
     */
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy releases the dialog window so it doesn't outlive the
        // activity.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the right-hand action bar and chooses which actions appear. In class mode, a teacher
     * who owns the question gets share and delete, any other teacher gets none, and a student or
     * parent gets only the collect control. In personal mode, a teacher gets add-to-class and a
     * student or parent gets delete. Edit ends up hidden in every case.
     */
    private void showHeaderView() {
        headerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setVisibility(View.GONE);

        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.header);
        // Inflated with a null parent, so the layout params set below are the ones the header uses
        // when it adds the bar.
        LinearLayout rlRightOpContainer = (LinearLayout) View.inflate(ctx,
                R.layout.wrong_question_right_operate_bar, null);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bar to the header's right edge, vertically centered.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlRightOpContainer.setOrientation(LinearLayout.HORIZONTAL);
        rlRightOpContainer.setLayoutParams(rightParams);
        rlHeader.addView(rlRightOpContainer);

        View opAddToClass = rlRightOpContainer
                .findViewById(R.id.layout_add_to_class);
        tvOpAddToClass = (TextView) rlRightOpContainer
                .findViewById(R.id.tv_add_to_class);
        opAddToClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 添加到课堂错题库
                if ((question.getExtInfo() != null)
                        && "1".equals(question.getExtInfo().getIsCollect())) {
                    ToastUtil.showNoticeToast(ctx,
                            R.string.op_has_add_to_class);
                } else {
                    addToClass();
                }
            }
        });
        View opEdit = rlRightOpContainer.findViewById(R.id.layout_edit);
        opEdit.setVisibility(View.GONE);
        opEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        View opShare = rlRightOpContainer.findViewById(R.id.layout_share);
        opShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareBefore();
            }
        });
        View opDelete = rlRightOpContainer.findViewById(R.id.layout_delete);
        opDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteQuestion();
            }
        });

        if (fromClass) {

            if (isTeacher) {
                // equals is called on the logged-in openId, so a question whose creator openId is
                // null simply counts as not owned.
                if (AppContext.getInstance().getAuthToken().getOpenId()
                        .equals(question.getUserOpenId())) {// 我创建的
                    opAddToClass.setVisibility(View.GONE);
                    opEdit.setVisibility(View.VISIBLE);
                    opShare.setVisibility(View.VISIBLE);
                    opDelete.setVisibility(View.VISIBLE);
                } else {
                    opAddToClass.setVisibility(View.GONE);
                    opEdit.setVisibility(View.GONE);
                    opShare.setVisibility(View.GONE);
                    opDelete.setVisibility(View.GONE);
                }
            } else if (isStudent) {// 学生是浏览者
                opEdit.setVisibility(View.GONE);
                opShare.setVisibility(View.GONE);
                opDelete.setVisibility(View.GONE);
                opAddToClass.setVisibility(View.GONE);

                // The collect control exists only in this branch, so tv_store and iv_store are
                // assigned only here, and collect() relies on that.
                final View layout_store = rlRightOpContainer
                        .findViewById(R.id.layout_store);
                layout_store.setVisibility(View.VISIBLE);
                iv_store = (ImageView) layout_store.findViewById(R.id.iv_store);
                tv_store = (TextView) layout_store.findViewById(R.id.tv_store);
                // Only an explicit "0" makes the question collectable. A missing extInfo or any
                // other value is drawn as already collected and gets no click handler.
                if (question.getExtInfo() != null
                        && "0".equals(question.getExtInfo().getIsCollect())) {// 没有被收藏
                    collect(false);
                    layout_store.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the question id as a string together with this class's name,
                            // then handles the reply below.
                            DataProvider.studentCollectClassMistake(
                                    app,
                                    WrongQuestionDetailView.this,
                                    question.getId() + "",
                                    WrongQuestionDetailView.this.getClass()
                                            .getName(),
                                    new TextHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode,
                                                              Header[] headers, String responseString) {
                                            LogUtil.error("学生收藏错题",
                                                    "onSuccess: " + responseString);
                                            try {
                                                JSONObject obj = new JSONObject(
                                                        responseString);

                                                // Success needs code 0 and data true. Every other
                                                // reply, including one that fails to parse, is
                                                // routed to onFailure with status 0 and null
                                                // headers, so the user sees the same failure toast.
                                                int status = obj.getInt("code");
                                                if (status == 0) {
                                                    boolean data = obj
                                                            .getBoolean("data");
                                                    if (data) {
                                                        ToastUtil
                                                                .showNoticeToast(
                                                                        ctx,
                                                                        R.string.student_collect_wrong_question_success);
                                                        collect(true);
                                                        // Removing the listener after success stops a second
                                                        // collect request for the same question; the event
                                                        // then announces the collect to any subscriber.
                                                        layout_store
                                                                .setOnClickListener(null);
                                                        EventBus.getDefault()
                                                                .post(new BaseEvents(EventsConfig.STUDENT_COLLECT_CLASS_WQ_SUCCESS));
                                                    } else {
                                                        onFailure(0, null,
                                                                responseString,
                                                                null);
                                                    }
                                                } else {
                                                    onFailure(0, null,
                                                            responseString, null);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                onFailure(0, null,
                                                        responseString, null);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers, String responseString,
                                                              Throwable throwable) {
                                            LogUtil.error("学生收藏错题",
                                                    "onFailure: " + responseString);
                                            ToastUtil
                                                    .showNoticeToast(
                                                            ctx,
                                                            R.string.student_collect_wrong_question__fail);
                                        }
                                    });
                        }
                    });
                } else {// 已经被收藏了
                    collect(true);
                }
            }
        } else {
            if (isTeacher) {
                opEdit.setVisibility(View.GONE);
                opShare.setVisibility(View.GONE);
                opDelete.setVisibility(View.GONE);
                opAddToClass.setVisibility(View.VISIBLE);
                // The label shows whether the question is already in the class bank; without
                // extInfo it keeps its layout text.
                if (question.getExtInfo() != null) {
                    String isCollect = question.getExtInfo().getIsCollect();
                    setAddToClassOp(isCollect);
                }
            } else if (isStudent) {
                // Edit is switched on here but switched off again by the last line of this method.
                opEdit.setVisibility(View.VISIBLE);
                opShare.setVisibility(View.GONE);
                opDelete.setVisibility(View.VISIBLE);
                opAddToClass.setVisibility(View.GONE);
            }
        }
        // Applied after all branches, so edit stays hidden whatever the role or mode.
        opEdit.setVisibility(View.GONE);// 学生也禁止编辑
    }

    private TextView tv_store;
    private ImageView iv_store;

    /**
     * Switches the collect control between its collected look (gray icon, dark gray text) and its
     * collectable look (white icon, header text color). Only the appearance changes; the caller
     * manages the click handler.
     */
    private void collect(boolean hascollection) {
        if (hascollection) {
            tv_store.setText("已收藏");
            tv_store.setTextColor(getResources().getColor(R.color.darkgray));
            iv_store.setImageResource(R.drawable.ic_store_gray);
        } else {
            tv_store.setText("收藏");
            tv_store.setTextColor(getResources().getColor(
                    R.color.header_back_text_color));
            iv_store.setImageResource(R.drawable.ic_store_white);
        }
    }

    /**
     * Fills the body from question. It first hides the reflection and wrong-tag sections in class
     * mode and picks the content label and understand widget. It then renders source, difficulty,
     * content, answer, knowledge point and reflection in turn.
     */
    private void showQuestionView() {

        if (fromClass) {
            dividerRethink.setVisibility(View.GONE);
            tvRethink.setVisibility(View.GONE);
            tvRethinkLabel.setVisibility(View.GONE);
            tagview.setVisibility(View.GONE);
            dividerWrongTag.setVisibility(View.GONE);
            tvWrongTagLabel.setVisibility(View.GONE);
            // In class mode the content label depends on the creator. The owning teacher sees the
            // teacher label, any other teacher the student label, and a student or parent always
            // the teacher label.
            if (isTeacher) {
                if (AppContext.getInstance().getAuthToken().getOpenId()
                        .equals(question.getUserOpenId())) {// 老师端，是错题创建者
                    tvContentLabel.setText(R.string.wq_content_label_teacher);
                } else {
                    tvContentLabel.setText(R.string.wq_content_label_student);
                }
            } else if (isStudent) {// 学生进入也是原题
                // 错题库显示（登录者）是老师或学生，弹出题目中显示（题目作者）是老师
                tvContentLabel.setText(R.string.wq_content_label_teacher);
            }
            tvUnderstand.setVisibility(View.GONE);
            tvUnderstandBtn.setVisibility(View.GONE);
        } else {
            tvContentLabel.setText(R.string.wq_content_label_student);
            if (isStudent) {// 个人错题本支持自己标记“已理解”、“未理解”
                tvUnderstandBtn.setVisibility(View.VISIBLE);
                tvUnderstand.setVisibility(View.GONE);
                setTvUnderstandBtnLabel();
            } else {
                tvUnderstand.setVisibility(View.VISIBLE);
                tvUnderstandBtn.setVisibility(View.GONE);
                setUnderstandLabel();
            }
        }

        // Attached in every mode, but clickable only while the button is visible. Example:
        // understand 0 becomes "0" and requests "1"; any other value, such as 1, requests "0".
        tvUnderstandBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String understand = String.valueOf(question.getUnderstand());
                if ("0".equals(understand)) {// 未理解
                    understandQuestion("1");
                } else {
                    understandQuestion("0");
                }
            }
        });

        // Cleared here so the tags that getWrongTagList adds start from an empty view.
        tagview.removeAllViews();

        // 题目来源 getAppkey()
        String sourceFrom = "";
        // The app key is looked up in the application's source map. An unknown key leaves
        // sourceFrom empty, so the label shows the format with a blank name.
        String appKey = question.getAppkey();
        HashMap<String, AppSourceModel> appSourceMap = EClassApplication
                .getApplication().getAppSourceMap();
        if (appSourceMap.containsKey(appKey)) {
            sourceFrom = appSourceMap.get(appKey).getShortName();
        }
        tvSource.setText(res.getString(R.string.source_from_format, sourceFrom));

        // 显示难度
        WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3,
                ivStar4, ivStar5, tvDifficultyDes, question.getDifficulty());

        // 显示题目
        String content = question.getContent();
        // Text and mixed content share one path: every <pre> and </pre> tag is removed and the
        // rest is rendered by HtmlImageUtils into tvContent. A content type matching no branch
        // leaves both content views as laid out.
        if ((question.getContentType() == WrongQuestionHelper.CONTENT_TYPE_MULTI || (question.getContentType() == WrongQuestionHelper.CONTENT_TYPE_TEXT))) {// 文本图文混合
            {
                contentText = content.replaceAll("<pre>", "").replaceAll(
                        "</pre>", "");
                buildImageGetter(tvContent, contentText);
                // 显示文本
                tvContent.setVisibility(View.VISIBLE);
                rlContentPicContainer.setVisibility(View.GONE);
            }
        } else if (question.getContentType() == WrongQuestionHelper.CONTENT_TYPE_PIC) {// 图片
            tvContent.setVisibility(View.GONE);
            rlContentPicContainer.setVisibility(View.VISIBLE);

            // Example: [{"url":"a.jpg"},{"url":"b.jpg"}] yields two URLs. A parse error stops the
            // loop and keeps the URLs read so far. An invalid string yields 0, which shows no
            // preview image but still sets the count text.
            contentPicUrls = new ArrayList<String>();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj;
                    obj = jsonArray.getJSONObject(i);
                    String url = obj.getString("url");
                    contentPicUrls.add(url);
                }
            } catch (Exception e) {
            }
            contentPicNum = contentPicUrls == null ? 0 : contentPicUrls.size();
            if (contentPicNum > 0) {
                // Only the first picture is previewed; the count text tells how many there are.
                bitmapManager.displayImage(contentPicUrls.get(0), ivContent);
            }
            tvContentPicNum.setText(this.getString(
                    R.string.archive_growth_photo_count,
                    String.valueOf(contentPicNum)));

            // The list is copied into an array the click handler captures. Tapping the mask opens
            // the image browser at index 0 with all URLs, and does nothing when there are none.
            String[] crUrls = contentPicUrls
                    .toArray(new String[contentPicUrls.size()]);
            final String[] urlA = crUrls;
            ivContentMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (urlA.length > 0) {
                        GroupUtil.imageBrower(ctx, 0, urlA, null, null, null);
                    }
                }
            });
        }

        // 显示答案
        String answer = question.getAnswer();
        // Answers follow the same text, mixed and picture handling as the content, using the
        // answer views.
        if (question.getAnswerType() == WrongQuestionHelper.ANSWER_TYPE_MULTI || (question.getAnswerType() == WrongQuestionHelper.ANSWER_TYPE_TEXT)) {// 文本图文混合
            {
                answer = answer.replaceAll("<pre>", "").replaceAll("</pre>", "");
                buildImageGetter(tvAnswer, answer);
                rlAnsPicContainer.setVisibility(View.GONE);
                tvAnswer.setVisibility(View.VISIBLE);
            }
        } else if (question.getAnswerType() == WrongQuestionHelper.ANSWER_TYPE_PIC) {// 图片
            rlAnsPicContainer.setVisibility(View.VISIBLE);
            tvAnswer.setVisibility(View.GONE);

            // Same JSON url parsing and first-picture preview as the content pictures.
            answerPicUrls = new ArrayList<String>();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(answer);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj;
                    obj = jsonArray.getJSONObject(i);
                    String url = obj.getString("url");
                    answerPicUrls.add(url);
                }
            } catch (Exception e) {
            }
            answerPicNum = answerPicUrls == null ? 0 : answerPicUrls.size();

            if (answerPicNum > 0) {
                bitmapManager.displayImage(answerPicUrls.get(0), ivAns);
            }

            tvAnsPicNum.setText(this.getString(
                    R.string.archive_growth_photo_count,
                    String.valueOf(answerPicNum)));

            String[] asUrls = answerPicUrls
                    .toArray(new String[answerPicUrls.size()]);
            final String[] urlA = asUrls;
            ivAnsMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (urlA.length > 0) {
                        GroupUtil.imageBrower(ctx, 0, urlA, null, null, null);
                    }
                }
            });

        } else if (question.getAnswerType() == WrongQuestionHelper.ANSWER_TYPE_NONE) {
            // With no answer, the picture area is hidden, any answer text is cleared and the
            // no-answer placeholder is shown.
            rlAnsPicContainer.setVisibility(View.GONE);
            tvAnswer.setText("");
            tvNoAnswer.setVisibility(View.VISIBLE);
        }

        // 显示题目知识点，需要按照动态获取的知识点信息显示
        String knowledge = question.getKnowledge();
        String knowledgeName = question.getKnowledgeName();
        // There are three cases. No knowledge id shows the no-knowledge text. A name already on
        // the model is shown as is. Otherwise the cached name is used and written back to the
        // model so doShare can build its filename from it. If the cache has no name either,
        // tvKnowledge keeps its layout text.
        if (StringUtils.isEmpty(knowledge)) {
            tvKnowledge.setText(R.string.wrong_question_no_knowledge);
        } else {
            if (!StringUtils.isEmpty(knowledgeName)) {
                tvKnowledge.setText(knowledgeName);
            } else {
                // 从知识点缓存中取名称
                String cacheKnowledgeName = KnowledgeGetter
                        .getCacheKnowledgeNameById(question.getKnowledge());
                if (!StringUtils.isEmpty(cacheKnowledgeName)) {
                    question.setKnowledgeName(cacheKnowledgeName);
                    tvKnowledge.setText(cacheKnowledgeName);
                }
            }
        }

        // 错后反思
        String rethink = question.getRethink();
        // Reflection is rendered like the content. An empty one shows the placeholder only in
        // personal mode, because class mode already hid the whole reflection section.
        if (!StringUtils.isEmpty(rethink)) {
            rethink = rethink.replaceAll("<pre>", "").replaceAll("</pre>", "");
            buildImageGetter(tvRethink, rethink);
        } else {
            if (!fromClass) {
                tvNoRethink.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads names for the tag ids in tagMsg and adds them to tagview. In personal mode the no-tag
     * placeholder is shown first and hidden only after at least one tag arrives. A blank tagMsg, a
     * failed request, a non-zero code or an empty list therefore all leave it showing. In class
     * mode it stays hidden.
     */
    public void getWrongTagList() {
        if (fromClass) {
            tvNoWrongTag.setVisibility(View.GONE);
        } else {
            tvNoWrongTag.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isBlank(question.getTagMsg())) {
            RequestParams params = new RequestParams();
            // openId is sent only when the question has a creator id; ids carries tagMsg
            // unchanged.
            if (!StringUtils.isEmpty(question.getUserOpenId())) {
                params.put("openId", question.getUserOpenId());
            }
            params.put("ids", question.getTagMsg());
            app.getClient().get(this, UrlConfig.CTB_GET_WRONG_TAG_GET, params,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, String responseString,
                                              Throwable throwable) {

                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, String response) {
                            try {
                                if (StringUtils.isJson(response)) {
                                    // Any parse or field error is swallowed by the catch below,
                                    // leaving the tag view as it was.
                                    WrongTagModel result = gson
                                            .fromJson(
                                                    response,
                                                    new TypeToken<WrongTagModel>() {
                                                    }.getType());

                                    if (result.getCode() == 0) {
                                        List<WrongTagModel.DataBean> dataBeanList = result
                                                .getData();
                                        if (!CollectionUtils
                                                .isEmpty(dataBeanList)) {
                                            // Tags are added in reply order, with a running index
                                            // starting at 0 as the second argument.
                                            int j = 0;
                                            for (WrongTagModel.DataBean item : dataBeanList) {
                                                tagview.addTag(item.getName(),
                                                        j++);
                                            }
                                            if (!fromClass) {
                                                tvNoWrongTag.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

        }

    }

    /**
     * Asks for confirmation, then deletes through the endpoint for the viewer's role. A teacher
     * sends the question id as collectionId, and a student or parent sends the collection id as
     * id. The screen closes only when the reply has code 0 and data true; everything else shows
     * the delete-failure toast.
     */
    public void deleteQuestion() {
        mChooseDialog = DialogUtil.createChooseDialog(
                WrongQuestionDetailView.this,
                getString(R.string.wrong_question_delete_tips),
                getString(R.string.sure), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog is shown before the request and hidden in both
                        // handlers.
                        showLoadingDialog();
                        RequestParams params = new RequestParams();
                        String url = "";
                        // 教师端删除
                        if (WrongQuestionDetailView.this.isTeacher) {
                            url = UrlConfig.CTB_DELETE_TEACHER_WRONG_QUESTION;
                            params.put("collectionId", question.getId());
                        } else {
                            if (WrongQuestionDetailView.this.isStudent) {
                                url = UrlConfig.CTB_DELETE_STUDENT_WRONG_QUESTION;
                                params.put("id", question.getCollectionId());
                            }
                        }

                        app.getClient().get(WrongQuestionDetailView.this, url,
                                params, new TextHttpResponseHandler() {

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        ToastUtil.showErrorToast(ctx, R.string.wrong_question_delete_fail);
                                        hideLoadingDialog();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          String response) {
                                        hideLoadingDialog();
                                        try {
                                            if (StringUtils.isJson(response)) {
                                                JSONObject obj = new JSONObject(
                                                        response);
                                                int code = obj.getInt("code");
                                                if (code == 0) {// 返回真
                                                    boolean result = obj
                                                            .getBoolean("data");
                                                    if (result) {
                                                        ToastUtil
                                                                .showNoticeToast(
                                                                        ctx,
                                                                        R.string.wrong_question_delete_success);
                                                        // Posted before finish so any subscriber learns of
                                                        // the deletion while this screen closes.
                                                        EventBus.getDefault()
                                                                .post(new BaseEvents(EventsConfig.WQ_DELETE_QUESTION_SUCCESS));
                                                        finish();
                                                    } else {
                                                        ToastUtil
                                                                .showErrorToast(
                                                                        ctx,
                                                                        R.string.wrong_question_delete_fail);
                                                    }

                                                } else {
                                                    ToastUtil.showErrorToast(ctx, R.string.wrong_question_delete_fail);
                                                }
                                            } else {
                                                ToastUtil.showErrorToast(ctx, R.string.wrong_question_delete_fail);
                                            }
                                        } catch (Exception e) {
                                            ToastUtil.showErrorToast(ctx, R.string.wrong_question_delete_fail);
                                        }
                                    }
                                });
                        // Dismissed as soon as the request is queued, without waiting for the
                        // reply; the loading dialog covers the wait.
                        mChooseDialog.dismiss();
                    }
                }, null);
        mChooseDialog.show();
    }

    /**
     * Sends the new flag ("0" or "1") for this collection entry. The model and button change only
     * after a code-0, data-true reply, so a failed request leaves both in the old state and the
     * next tap retries the same change.
     */
    public void understandQuestion(final String understand) {
        showLoadingDialog();
        RequestParams params = new RequestParams();
        params.put("id", question.getCollectionId());
        params.put("understand", understand);

        app.getClient().get(this, UrlConfig.CTB_UPDATE_STUDENT_WRONG_QUESTION, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtil.showErrorToast(ctx, R.string.wrong_question_modify_fail);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        hideLoadingDialog();
                        try {
                            if (StringUtils.isJson(response)) {
                                JSONObject obj = new JSONObject(response);
                                int code = obj.getInt("code");
                                if (code == 0) {// 返回真
                                    boolean result = obj.getBoolean("data");
                                    if (result) {
                                        // Only "0" or "1" reach here from the toggle listener, so
                                        // parseInt yields 0 or 1, and the relabel below reads the
                                        // updated model.
                                        question.setUnderstand(Integer.parseInt(understand));
                                        setTvUnderstandBtnLabel();
                                        EventBus.getDefault().post(new BaseEvents(EventsConfig.WQ_UNDERSTAND_QUESTION_SUCCESS));
                                        ToastUtil.showNoticeToast(ctx, R.string.wrong_question_modify_success);
                                    } else {
                                        ToastUtil.showErrorToast(ctx,
                                                R.string.wrong_question_modify_fail);
                                    }
                                } else {
                                    ToastUtil.showErrorToast(ctx, R.string.wrong_question_modify_fail);
                                }
                            } else {
                                ToastUtil.showErrorToast(ctx, R.string.wrong_question_modify_fail);
                            }
                        } catch (Exception e) {
                            ToastUtil.showErrorToast(ctx, R.string.wrong_question_modify_fail);
                        }
                    }
                });
    }

    /**
     * 获取题集ID后转到分享页面
     */
    private void shareBefore() {
        // Class mode sends role 0 with the question id, and personal mode sends role 1 with the
        // collection id. Either way the id goes into a JSON object under collectionIds, and that
        // object is sent as the queryInfo string.
        showLoadingDialog();
        JSONObject queryObj = new JSONObject();
        RequestParams params = new RequestParams();

        int role;
        if (fromClass) {
            role = 0;
            try {
                queryObj.put("collectionIds", question.getId()); // 课堂错题去ID
            } catch (Exception e) {
            }
        } else {
            role = 1;
            try {
                queryObj.put("collectionIds", question.getCollectionId());
            } catch (Exception e) {
            }
        }

        params.put("role", role);
        params.put("queryInfo", queryObj.toString());
        String url = UrlConfig.CTB_SHARE_BEFORE;
        app.getClient().get(app, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                hideLoadingDialog();

                try {
                    if (StringUtils.isJson(response)) {
                        CollectionArrayModel result = gson.fromJson(
                                response,
                                new TypeToken<CollectionArrayModel>() {
                                }.getType());

                        // A code-0 reply with data supplies the collection-array id, and the share
                        // URL is built from it, the mode and the logged-in openId. A reply without
                        // usable data, or a parse error, only hides the dialog and shows no toast.
                        if (result.getCode() == 0 && result.getData() != null) {
                            String arrayId = result.getData()
                                    .getCollectionArrayId();
                            String shareUrl = WrongQuestionHelper
                                    .buildShareUrl(
                                            fromClass,
                                            arrayId,
                                            AppContext.getInstance()
                                                    .getAuthToken().getOpenId());

                            doShare(shareUrl);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                hideLoadingDialog();
                ToastUtil.showErrorToast(ctx, R.string.wrong_question_share_fail);
            }
        });
    }

    /**
     * Opens the trends share screen with the share URL, a filename extra and default text
     * formatted with the class name from the extras.
     */
    private void doShare(String shareUrl) {

        EClassApplication app = (EClassApplication) getApplication();

        Intent intent = new Intent(ctx, StandardShareToTrendsActivity.class);
        intent.putExtra("from_type", "ctb");
        String knowledgeName = question.getKnowledgeName();
        // With no knowledge name, filename is the literal "{username}"; otherwise it is the name
        // with a leading dash, so Fractions gives "-Fractions".
        if (knowledgeName == null) {
            intent.putExtra("filename",
                    "{username}");
        } else {
            intent.putExtra("filename", "-"
                    + knowledgeName);
        }
        intent.putExtra("shareUrl",
                shareUrl);
        String defaultContent = getString(R.string.wq_share_contents, className);
        intent.putExtra("defaultContent",
                defaultContent);
        startActivity(intent);
    }

    /**
     * Posts the question id and the class id from the extras; success is judged on code 0 alone,
     * and data is not checked.
     */
    private void addToClass() {
        showLoadingDialog();

        RequestParams params = new RequestParams();
        params.put("questionId", question.getQuestionId());
        params.put("classId", classId);

        app.getClient().post(app, UrlConfig.CTB_ADD_TEACHER_WRONG_QUESTION,
                params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideLoadingDialog();
                        boolean success = false;
                        try {
                            JSONObject response = new JSONObject(responseString);
                            int code = response.getInt("code");
                            success = code == 0;
                        } catch (Exception e) {
                        }

                        if (success) {
                            EventBus.getDefault().post(
                                    new BaseEvents(EventsConfig.WQ_ADD_TO_CLASS_SUCCESS));
                            // Marking the collect flag "1" makes the header click show the
                            // already-added notice next time; without extInfo only the label
                            // changes.
                            if (question.getExtInfo() != null) {
                                question.getExtInfo().setIsCollect("1");
                            }
                            setAddToClassOp("1");
                            ToastUtil.showNoticeToast(ctx,
                                    R.string.wrong_question_add_success);
                        } else {
                            ToastUtil.showErrorToast(ctx,
                                    R.string.wrong_question_add_fail);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideLoadingDialog();
                        ToastUtil.showErrorToast(ctx,
                                R.string.wrong_question_add_fail);
                    }
                });
    }

    /**
     * Any value other than "1", including null, shows the add label.
     */
    private void setAddToClassOp(String isCollect) {
        if ("1".equals(isCollect)) {
            tvOpAddToClass.setText(R.string.op_has_add_to_class);
        } else {
            tvOpAddToClass.setText(R.string.op_add_to_class);
        }
    }

    /**
     * 老师授课部分，设置是否理解标识
     */
    private void setUnderstandLabel() {
        // Only the value 0 counts as not understood; anything else gets the understood style.
        // setBounds is needed because setCompoundDrawables draws each drawable at its own bounds,
        // which stay empty until set.
        String understand = String.valueOf(question.getUnderstand());
        if ("0".equals(understand)) {// 未理解
            Drawable leftSad = res.getDrawable(R.drawable.ic_sad);
            leftSad.setBounds(0, 0, leftSad.getIntrinsicWidth(),
                    leftSad.getIntrinsicHeight());
            tvUnderstand.setCompoundDrawables(leftSad, null, null, null);
            tvUnderstand.setTextColor(res.getColor(R.color.orange_txt));
            tvUnderstand.setText(R.string.not_understand);
        } else {
            Drawable leftSmile = res.getDrawable(R.drawable.ic_smile);
            leftSmile.setBounds(0, 0, leftSmile.getIntrinsicWidth(),
                    leftSmile.getIntrinsicHeight());
            tvUnderstand.setCompoundDrawables(leftSmile, null, null, null);
            tvUnderstand.setTextColor(res.getColor(R.color.theme_color));
            tvUnderstand.setText(R.string.understood);
        }
    }

    /**
     * 个人错题数据进入，设置理解按钮标识
     */
    private void setTvUnderstandBtnLabel() {
        // Styles the toggle like a switch. Not understood puts the fail icon on the left with
        // left-aligned text, and understood puts the get icon on the right with right-aligned
        // text.
        String understand = String.valueOf(question.getUnderstand());
        // Padding comes from MathUtils.dip2px with 10 and is applied on the side away from the
        // icon.
        int padding = MathUtils.dip2px(ctx, 10);
        if ("0".equals(understand)) {// 未理解
            Drawable leftSad = res.getDrawable(R.drawable.ic_switch_fail);
            leftSad.setBounds(0, 0, leftSad.getIntrinsicWidth(),
                    leftSad.getIntrinsicHeight());
            tvUnderstandBtn.setCompoundDrawables(leftSad, null, null, null);
            tvUnderstandBtn.setText(R.string.not_understand);
            tvUnderstandBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvUnderstandBtn.setPadding(0, 0, padding, 0);

        } else {
            Drawable leftSmile = res.getDrawable(R.drawable.ic_switch_get);
            leftSmile.setBounds(0, 0, leftSmile.getIntrinsicWidth(),
                    leftSmile.getIntrinsicHeight());
            tvUnderstandBtn.setCompoundDrawables(null, null, leftSmile, null);
            tvUnderstandBtn.setText(R.string.understood);
            tvUnderstandBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tvUnderstandBtn.setPadding(padding, 0, 0, 0);
        }
    }


    /**
     * Every HTML body on this screen goes through here to HtmlImageUtils.setHtmlText, so rendering
     * changes for content, answer and reflection belong in that one call.
     */
    private void buildImageGetter(final TextView tv, final String sources) {
        HtmlImageUtils.setHtmlText(tv, sources);
    }

}
