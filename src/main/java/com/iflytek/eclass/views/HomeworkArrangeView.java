/*
 * Lets a user compose a homework assignment, either new or loaded from an existing draft by id,
 * and send it to the server as published (isAssign 1) or as a saved draft (isAssign 0). The form's
 * state lives in fields that mirror the views: title, content, optional oral-evaluation text, a
 * deadline, receivers, a public mode, and one kind of attachment at a time, either a recording
 * with an optional header image or a picture grid. The `from` field records which kind is present.
 * On submit, checkValidBeforePost gates the form, verifyOralText may check the oral text with the
 * server first, and postHomework builds the request through generateAssignModel and
 * generateAttachments. When files must go up, postAttachmentAndHomeworkInfo uploads them before
 * postHomeworkInfo sends the homework; results reach mHandler through sendMessage, which shows a
 * toast, posts EventBus events and closes the screen.
 */
package com.iflytek.eclass.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter;
import com.iflytek.eclass.api.asyncupload.HomeworkAsyncCommitImple;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
import com.iflytek.eclass.common.ConstUtil;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.homework.ReceiverGetter;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.models.AvatarModel;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkAssignGetModel;
import com.iflytek.eclass.models.HomeworkCardAttachItemModel;
import com.iflytek.eclass.models.HomeworkDeatailInformationGet;
import com.iflytek.eclass.models.HomeworkRequestAssignState;
import com.iflytek.eclass.models.OvalContentVerifyResultModel;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.models.requestModel.RequestAssignModel;
import com.iflytek.eclass.models.upload.HomeworkInfoBO;
import com.iflytek.eclass.models.upload.HomeworkUploadInfoBO;
import com.iflytek.eclass.models.upload.UploadInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.BottomListDialog;
import com.iflytek.eclass.views.dialogs.ChooseTimeDialog;
import com.iflytek.eclass.views.dialogs.HomeworkOralBookDialog;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.SlipButton;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.helper.StringUtil;

/**
 * <功能描述>作业布置界面
 */
public class HomeworkArrangeView extends InsideActivity {

    private static final String TAG = "HomeworkArrangeView";

    /**
     * Intent extra key for the homework id; any value other than the default -1 puts the screen
     * into edit mode and triggers loading that draft from the server.
     */
    public static final String KEY_HOMEWOEK_ID = "homeworkId";

    /**
     * Request code for the receiver picker; onActivityResult reads the receiver extras only when
     * the result code also equals HomeworkReceiverView.RESULT_CODE_FOR_RECEIVER.
     */
    public static final int REQUEST_CODE_FOR_RECEIVER = 11111;

    @Bind(R.id.title)
    TextView headerTitle;

    /**
     * 点击表示发表
     */
    @Bind(R.id.post_save)
    TextView headerOp;

    @Bind(R.id.homework_name)
    EditText mHomeWorkTitleEdit; // 作业标题

    @Bind(R.id.post_description)
    EditText mHomeworkContentEdit; // 作业内容

    @Bind(R.id.single_audio_view)
    AudioPlayView singleAudioView; // 单独录音

    @Bind(R.id.record_with_pic)
    AudioPlayView recordWithPic; // 带头图录音

    @Bind(R.id.deadline_time)
    TextView mDeadlineDateText; // 时间显示

    @Bind(R.id.btn_delete_record)
    ImageView mOnlyRecordDeleteImg; // 删除单独语音

    @Bind(R.id.btn_delete_record_img)
    ImageView mRecordDeleteImg; // 删除带头图的录音

    @Bind(R.id.deadline_ico)
    RelativeLayout mChooseDeadLineIcon;

    @Bind(R.id.icon_pic)
    ImageView mPicImage; // 添加图片

    @Bind(R.id.icon_recorder)
    ImageView mRecordImage; // 录音

    @Bind(R.id.picgrid)
    MyGridView mPicgrid; // 图片展示

    /**
     * Recreated each time the picture list is rebuilt from a picker result or a draft, so it stays
     * null until the first picture list exists; showOralUI checks for null before notifying it.
     */
    private PicGridWithDeleteAdapter mPicadapter; // 图片适配器
    /**
     * Picked pictures followed by one trailing placeholder whose from value is 0, which the grid
     * shows as the add cell. Camera pictures get from 1, album or local pictures 2, and pictures
     * already on the server (edit mode) 3, which generateAttachments uses to tell what to upload
     * and what to delete.
     */
    public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>(); // 图片列表

    @Bind(R.id.attchments_only_record_layout)
    LinearLayout mOnlyRecordLayout; // 单独录音布局

    @Bind(R.id.attchments_record_layout)
    LinearLayout mRecordLayout; // 图片+录音布局

    @Bind(R.id.tv_subject)
    TextView tvSubject;

    @Bind(R.id.tv_receiver)
    TextView tvReceiver;

    @Bind(R.id.homework_subject_layout)
    RelativeLayout homeworkSubjectLayout;

    @Bind(R.id.homework_receiver_layout)
    RelativeLayout homeworkReceiverLayout;

    @Bind(R.id.oral_evaluation_text)
    TextView oralEvaluationText;

    @Bind(R.id.oral_evaluation_btn)
    SlipButton oral_evaluation_btn;

    @Bind(R.id.homework_oral_evaluation)
    View homework_oral_evaluation;

    @Bind(R.id.et_oral_content)
    EditText etOralContent;//口语评测内容

    @Bind(R.id.oral_more_layout)
    LinearLayout oral_more_layout;

    @Bind(R.id.tv_oral_verify_result)
    TextView tvOralVerifyResult;

    @Bind(R.id.homework_book_layout)
    RelativeLayout bookLayout;

    @Bind(R.id.content_btn_container)
    protected View contentBtnContainer;//内容图片、声音按钮容器

    @Bind(R.id.content_container)
    protected View contentContainer;//作业播报容器

    @Bind(R.id.rg_public_mode)
    RadioGroup rgPublicMode;

    @Bind(R.id.rb_public)
    RadioButton rbPublic;

    @Bind(R.id.rb_private)
    RadioButton rbPrivate;

    @Bind(R.id.public_mode_tip)
    TextView publicModeTip;

    /**
     * 录音
     */
    private String recordImageUrl;// 录音头图

    /**
     * Local path of a newly recorded file, or the download URL of the draft's recording in edit
     * mode; generateAttachments compares it with the draft's URL to decide whether the recording
     * changed.
     */
    private String recordUrl;

    /**
     * Duration handed back by the recorder (0 when the extra is absent) or taken from the draft;
     * it is sent in the audio attachment info and the feed attachment.
     */
    private long recordLength;

    private String recordName;

    /**
     * Sent as commitType in the request and the local feed model; with value 1 the oral mode
     * selects request type 5 or 6, and with value 2 generateFeedModel adds a label to the feed.
     */
    private int commitType = 1;// 作业类型：区分普通作业还是免试作业

    /**
     * True while the oral-evaluation switch is on; it is changed only inside showOralUI and
     * decides which validation and submit path runs.
     */
    private boolean isOralEva = false;

    /**
     * 自定义悬浮窗（弹框）
     */
    private BottomListDialog backDialog;
    private BottomListDialog subjectListDialog;
    private List<BackMenuItem> backMenuList;
    /**
     * Filled once by initSubject before initView runs; initView hides the subject row when it has
     * exactly one entry, and showSubjectDialog lists it by position.
     */
    private List<SubjectModel> subjectModels = new ArrayList<SubjectModel>();

    private HomeworkOralBookDialog bookDialog;

    public static final String URLS = "urls"; // 上传图片地址Key
    public static final String FROM_CAMERA = "from_camera"; // 标记图片从相机取的
    public static final String FROM_ALBUM = "from_album"; // 标记图片从相册取的
    /**
     * Empty when no attachment is attached, otherwise FROM_RECORD, FROM_ALBUM or FROM_CAMERA.
     * checkValidBeforePost counts any non-empty value as an attachment, and generateAttachments
     * picks its branch from it, so every removal path resets it to "".
     */
    public String from = ""; // 标记附件来源
    public static final String FROM_RECORD = "from_record"; // 录音
    public static final String FROM_TYPE = "from_type";
    /**
     * Checked in checkValidBeforePost against trimmed text; verifyOralText checks the oral limit
     * again against the untrimmed text before stripping it.
     */
    private final int MAX_CONTENT_LENGTH = 500;//最大内容字数
    private final int MAX_ORAL_CONTENT_LENGTH = 2500;//最大口语内容字数
    private final int MAX_TITLE_LENGTH = 50;

    private String SUBJECT_ID_CHINESE = "01";//语文
    /**
     * The oral-evaluation row is shown for a student assigning on behalf of the class only when
     * the chosen subject has this id.
     */
    private String SUBJECT_ID_ENGLISH = "03";//英语

    /**
     * What codes mHandler switches on: MSG_SUCCESS carries the FeedModel built for display,
     * MSG_FAILURE carries the Integer isAssign so the toast can say store or post.
     */
    private static final int MSG_SUCCESS = 0; // 成功
    private static final int MSG_FAILURE = 1; // 失败

    private SubjectModel subject;

    /**
     * Files to upload, added in the same order as their entries in attachInfoList; rebuilt by
     * generateAttachments and cleared again by mHandler after each result.
     */
    final List<File> attachments = new ArrayList<File>();
    /**
     * Serialized to JSON both for the upload-info request and inside the assign model; when it is
     * non-empty postHomework takes the upload path before posting the homework.
     */
    private List<AttachInfoModel> attachInfoList = new ArrayList<AttachInfoModel>();

    private EClassApplication app;
    private Resources res;
    private LoadingDialog mLoadingDialog; // 加载圈
    private ChooseTimeDialog mChooseTimeDialog;
    private InputMethodManager imm;

    private Activity ctx;

    /**
     * Set by generateAttachments to 1 for a recording and 0 for pictures, and passed with
     * homeworkType into HomeworkInfoBO for the upload step.
     */
    private int attachmentType;
    private int homeworkType;
    /**
     * Guards mHandler so only the first result message of a submission acts; postHomework resets
     * it to false before each request and the handler sets it true after handling.
     */
    boolean isFinished = false;
    /**
     * Holds the URL-encoded title once generateAssignModel runs; fillEditInfo stores the draft's
     * raw title here.
     */
    private String title = "";
    /**
     * The content after Java-string escaping but before URL encoding, set by generateAssignModel;
     * the local feed and assign models use this form.
     */
    private String content;
    /**
     * Sent as pubLevel; the radio group sets 0 for public and 2 for non-public, and fillEditInfo
     * takes it from the draft.
     */
    private int mPublicMode = 0;//发布模式，默认0，公开；2，非公开
    // ===============老师代发作业相关===================

    private boolean isStudentAssign = false;// 是否学生发

    private boolean isTeacher = false;

    private boolean isStudent = false;

    /**
     * Feed attachment models pointing at local or remote files, rebuilt by generateAttachments and
     * shown in the feed posted after success so the new item can display without a reload.
     */
    private ArrayList<FeedAttachmentModel> attachs = new ArrayList<FeedAttachmentModel>();

    /**
     * Ids of hang-up records: from the intent for a student assigning on behalf, or from
     * checkAssignState. They are sent as hangupIds in the request and released on the server in
     * onDestroy.
     */
    private ArrayList<String> mHangupIdsList = new ArrayList<String>();

    /**
     * 编辑作业
     */
    private HomeworkDeatailInformationGet taskInfoModel;
    /**
     * Set when a homework id arrives; it routes submits to homeworkUpdate instead of
     * homeworkAssign and adds the delete-draft item the first time the back menu is built.
     */
    private boolean isInEditMode = false;//编辑模式
    private int homeworkId = -1;
    private String editionCache;// 版本的编码
    private String volumeCache;// 册次的编码
    private String gradeCache;
    /**
     * Deadline with seconds and a space (before the space is replaced by %20 for the request), or
     * null when no deadline; fillEditInfo loads it from the draft and the local models copy it.
     */
    private String deadTime;

    /**
     * Passed to every PicGridWithDeleteAdapter built here; the adapter's deleteAllAttaches hook
     * resets the attachment state through hasDeleteAllPic, while deleteAttaches does nothing.
     */
    private PicGridWithDeleteAdapter.DeleteCallBack callBack = new PicGridWithDeleteAdapter.DeleteCallBack() {
        @Override
        public void deleteAllAttaches() {
            hasDeleteAllPic();
        }

        @Override
        public void deleteAttaches() {

        }
    };

    /**
     * Order matters: initSubject must run before initView, which reads subjectModels and subject
     * to decide row visibility and the default title. The edit-mode load starts last, after the
     * views exist, because fillEditInfo writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_arrange);
        ctx = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (EClassApplication) getApplication();
        res = getResources();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        isTeacher = AppContext.getInstance().getHost().isTeacher();
        isStudent = AppContext.getInstance().getHost().isStudent();

        isStudentAssign = getIntent().getBooleanExtra("isStudent", false);
        String subjectId = null;

        if (isStudentAssign) {
            subjectId = getIntent().getStringExtra("subject");
            mHangupIdsList = getIntent().getStringArrayListExtra("hangupIds");
            // A student assigning on behalf has the receiver row hidden, so the first class in the
            // app's class list becomes the only receiver; this needs that list to hold at least
            // one class.
            selectedClassIds.add(app.getClassList().get(0).getClassId());
        }

        initSubject(subjectId);
        initView();

        // -1 means a new homework; any other id loads that draft and makes submits send an update.
        homeworkId = getIntent().getIntExtra(KEY_HOMEWOEK_ID, -1);
        if (homeworkId != -1) {
            isInEditMode = true;
            getHomeworkInfoFromNet();
        }
    }

    public void initView() {
        headerTitle.setVisibility(View.GONE);
        // A tap publishes (isAssign 1) unless the screen was started with the fromTask extra set
        // to true, in which case nothing happens; edit mode sends an update instead of a new
        // assignment.
        headerOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 编辑作业
                if (!getIntent().getBooleanExtra("fromTask", false)) {
                    if (isInEditMode) {
                        homeworkUpdate(1);
                    } else {
                        homeworkAssign(1);
                    }
                }
            }
        });
        if (isStudentAssign) {
            homeworkSubjectLayout.setVisibility(View.GONE);
        } else {
            // With one subject there is nothing to choose, so the row is hidden; otherwise a tap
            // opens the subject list.
            if (subjectModels.size() == 1) {
                homeworkSubjectLayout.setVisibility(View.GONE);
            } else {
                homeworkSubjectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubjectDialog();
                    }
                });
            }

        }
        if (subject != null) {
            tvSubject.setText(subject.getSubjectName());
        }

        if (isStudentAssign) {
            homeworkReceiverLayout.setVisibility(View.GONE);
        } else {
            homeworkReceiverLayout.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the row is hidden. The current selection is passed so the
        // picker can show it; in teacher mode initSubject always leaves a subject (falling back to
        // a default), so reading its id here is defined.
        homeworkReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, HomeworkReceiverView.class);
                intent.putExtra("key_show_selected_title", showSelectedTitle);
                intent.putExtra("key_selected_user_id", selectedUserIds);
                intent.putExtra("key_selected_class_id", selectedClassIds);
                if (!isStudentAssign) {
                    intent.putExtra("key_subject_id", subject.getSubjectId());
                }
                startActivityForResult(intent, REQUEST_CODE_FOR_RECEIVER);
            }
        });

        // Default title is the weekday name, then the subject name when a subject is known, then
        // the word for homework.
        String homeworkTitle = getHomeworkTitle();
        mHomeWorkTitleEdit.setText(homeworkTitle);

        if (isStudentAssign) {
            mHomeworkContentEdit.setHint(getResources().getString(R.string.homework_arrange_tips));
        }

        mHomeworkContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeworkContentEdit.requestFocus();
                mHomeworkContentEdit.setCursorVisible(true);
            }
        });

        // Only the student-assign path sets this row's visibility here; in teacher mode it keeps
        // the layout's own visibility.
        if (isStudentAssign) {
            if (subject != null && SUBJECT_ID_ENGLISH.equals(subject.getSubjectId())) {
                homework_oral_evaluation.setVisibility(View.VISIBLE);
            } else {
                homework_oral_evaluation.setVisibility(View.GONE);
            }
        }

        oral_evaluation_btn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                showOralUI(CheckState);
            }
        });

        // The form starts with the oral switch off and the book row hidden.
        oral_evaluation_btn.setCheck(false);
        bookLayout.setVisibility(View.GONE);


        // Only one attachment kind exists at a time, so removing the recording clears from, stops
        // the player and re-enables both attachment buttons.
        mOnlyRecordDeleteImg.setOnClickListener(new View.OnClickListener() { // 单独录音删除
            @Override
            public void onClick(View v) {
                mOnlyRecordLayout.setVisibility(View.GONE);
                from = "";
                singleAudioView.release();
                setImgAndRecordBtnClickable(true);
            }
        });
        mRecordDeleteImg.setOnClickListener(new View.OnClickListener() { // 带头图的录音删除
            @Override
            public void onClick(View v) {
                mRecordLayout.setVisibility(View.GONE);
                from = "";
                recordWithPic.release();
                setImgAndRecordBtnClickable(true);
            }
        });

        // 截止时间
        mChooseDeadLineIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button writes the no-deadline text, which generateAssignModel,
                // generateHomeworkAssignNewModel and generateFeedModel compare against to send no
                // deadline; the right button accepts the picked date and time.
                showChooseTimeDialog(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeadlineDateText.setText(res.getString(R.string.homework_arrange_no_time));
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds are added only for the comparison, not for the displayed text.
                        String selectedDate = (mChooseTimeDialog.getDate()
                                + " " + mChooseTimeDialog.getTime() + ":00");
                        try {
                            // A time not after now shows a toast and leaves the dialog open for
                            // another choice; a ParseException is only logged and the dialog also
                            // stays open.
                            if (!DateUtil.beyondCurrTime(selectedDate)) {
                                ToastUtil.showNoticeToast(HomeworkArrangeView.this, getResources().getString(
                                        R.string.before_curr_time));
                            } else {
                                mDeadlineDateText.setText(mChooseTimeDialog.getDate() + " " + mChooseTimeDialog.getTime());
                                dialog.dismiss();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, true, getResources().getString(R.string.set_deadline_time));
            }
        });

        // 录音初始化
        mRecordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recorder with from 7; it comes back with result code 20, handled in
                // onActivityResult.
                Intent intent = new Intent(HomeworkArrangeView.this, MediaRecordView.class);
                intent.putExtra("from", 7);
                startActivityForResult(intent, 0);
            }
        });

        // 图片初始化
        mPicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxnum is the remaining slots: the list size counts the placeholder, so 4
                // pictures plus placeholder gives 9 - 5 + 1 = 5. With no pictures yet no limit
                // extra is sent. Pickers answer with result code 30.
                Intent intent = new Intent(HomeworkArrangeView.this, AlbumView.class);
                intent.putExtra("from", AlbumView.FROM_HOMEWORK);
                if (mPiclist.size() > 0) {
                    intent.putExtra("maxnum", 9 - mPiclist.size() + 1);
                }
                startActivityForResult(intent, 0);
            }
        });

        // Keeps mPublicMode and the explanatory tip in step with the checked button: 0 for public,
        // 2 for non-public.
        rgPublicMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_public:
                        mPublicMode = 0;
                        publicModeTip.setText(R.string.homework_arrange_public_mode_tip);
                        break;
                    case R.id.rb_private:
                        mPublicMode = 2;
                        publicModeTip.setText(R.string.homework_arrange_private_mode_tip);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows or hides the content area and its picture and record buttons together; oral mode hides
     * both.
     */
    private void showContentContainer(boolean show) {
        if (show) {
            contentContainer.setVisibility(View.VISIBLE);
            contentBtnContainer.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.GONE);
            contentBtnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Turning oral mode on clears the content text, the picture list, both audio players and from,
     * and re-enables the buttons, because oral homework sends only the oral text. Turning it off
     * clears the oral text and brings the content area back.
     */
    private void showOralUI(boolean isOral) {
        if (isOral) {
            isOralEva = true;
            oral_more_layout.setVisibility(View.VISIBLE);
            oralEvaluationText.setText(R.string.homework_oral_evaluation_tip_open);
            if (subject != null) {
                etOralContent.setHint(R.string.homework_oral_tip_english);
            }

            mHomeworkContentEdit.setText("");
            from = "";
            mPiclist.clear();
            if (mPicadapter != null) {
                mPicadapter.notifyDataSetChanged();
            }
            mOnlyRecordLayout.setVisibility(View.GONE);
            singleAudioView.release();
            mRecordLayout.setVisibility(View.GONE);
            recordWithPic.release();
            setImgAndRecordBtnClickable(true);

            showContentContainer(false);

        } else {
            isOralEva = false;
            oral_more_layout.setVisibility(View.GONE);
            oralEvaluationText.setText(R.string.homework_oral_evaluation_tip_off);
            etOralContent.setText("");
            showContentContainer(true);
        }
    }

    /**
     * <功能描述> 返回当天的星期
     *
     * @return
     */
    public static String getWeekOfDate() {
        Date dt = new Date();

        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array, which starts at Sunday; Wednesday gives 4 - 1 = 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }

        return weekDays[w];
    }

    /**
     * Both buttons are enabled or disabled together with their icons, because once any attachment
     * exists no second kind may be added.
     */
    private void setImgAndRecordBtnClickable(boolean isclick) {
        if (isclick) {
            mPicImage.setClickable(true);
            mPicImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_selector));
            mRecordImage.setClickable(true);
            mRecordImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_selector));
        }
        else {
            mRecordImage.setClickable(false);
            mRecordImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_dis));
            mPicImage.setClickable(false);
            mPicImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_dis));
        }
    }

    /**
     * Handles album pictures delivered by a new intent instead of a result: it drops the trailing
     * placeholder, appends each URL as an album picture (from 2), re-adds the placeholder and
     * rebuilds the adapter. Values of from other than album add no pictures here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setImgAndRecordBtnClickable(false);
        from = intent.getStringExtra(FROM_TYPE);
        // The placeholder is removed first so new pictures land before it and it stays last.
        if (mPiclist.size() > 0) {
            mPiclist.remove(mPiclist.size() - 1);
        }
        if (FROM_ALBUM.equals(from)) {
            ArrayList<String> urls = intent.getStringArrayListExtra(URLS);
            for (String str : urls) {
                PicModel model = new PicModel();
                model.setFrom(2);
                model.setUrl(str);
                mPiclist.add(model);
            }

        }
        PicModel add = new PicModel();
        add.setFrom(0);
        mPiclist.add(add);

        mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 1, callBack);
        mPicgrid.setAdapter(mPicadapter);
        mPicgrid.setOnItemClickListener(picgridItemclicklistener);
        super.onNewIntent(intent);
    }

    /**
     * Results come from four places: the receiver picker, the recorder (result code 20), the
     * picture pickers (result code 30), and the picture preview screen (request 110 with
     * RESULT_OK), which returns the pictures still kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_RECEIVER && resultCode == HomeworkReceiverView.RESULT_CODE_FOR_RECEIVER) {
            showSelectedTitle = data.getStringExtra("key_show_selected_title");
            if (StringUtils.isEmpty(showSelectedTitle)) {
                tvReceiver.setText(R.string.please_choose);
            } else {
                tvReceiver.setText(showSelectedTitle);
            }
            // The picker's lists replace the current ones outright, so its answer is the complete
            // selection.
            selectedClassIds = data.getStringArrayListExtra("key_selected_class_id");
            selectedUserIds = data.getStringArrayListExtra("key_selected_user_id");
        } else if (resultCode == 20) {
            setImgAndRecordBtnClickable(false);
            recordImageUrl = data.getStringExtra("record_image");
            from = data.getStringExtra(FROM_TYPE);

            recordName = data.getStringExtra("record_name");
            recordUrl = data.getStringExtra("record_url");
            recordLength = data.getLongExtra("record_length", 0);

            // A non-blank header image shows the combined image-and-audio view; otherwise the
            // plain audio view is shown. Either way the other layout is hidden.
            if (!StringUtil.isBlank(recordImageUrl)) {
                mOnlyRecordLayout.setVisibility(View.GONE);
                mRecordLayout.setVisibility(View.VISIBLE);
                recordWithPic.setAudioBackground(recordImageUrl, recordImageUrl);
                recordWithPic.initData(recordLength, recordName, recordUrl, true);

            } else {
                mOnlyRecordLayout.setVisibility(View.VISIBLE);
                mRecordLayout.setVisibility(View.GONE);
                singleAudioView.initData(recordLength, recordName, recordUrl, true);

            }

        } else if (resultCode == 30) {
            setImgAndRecordBtnClickable(false);
            from = data.getStringExtra(FROM_TYPE);
            // The placeholder is taken off before appending, then put back at the end; camera
            // pictures get from 1 and album pictures from 2.
            if (mPiclist.size() > 0) {
                mPiclist.remove(mPiclist.size() - 1);
            }
            if (FROM_ALBUM.equals(from)) {
                ArrayList<String> urls = data.getStringArrayListExtra(URLS);
                for (String str : urls) {
                    PicModel model = new PicModel();
                    model.setFrom(2);
                    model.setUrl(str);
                    mPiclist.add(model);
                }

            } else if (FROM_CAMERA.equals(from)) {
                ArrayList<String> urls = data.getStringArrayListExtra(URLS);
                for (String str : urls) {
                    PicModel model = new PicModel();
                    model.setFrom(1);
                    model.setUrl(str);
                    mPiclist.add(model);

                }
            }
            PicModel add = new PicModel();
            add.setFrom(0);
            mPiclist.add(add);

            mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 1, callBack);
            mPicgrid.setAdapter(mPicadapter);
            mPicgrid.setOnItemClickListener(picgridItemclicklistener);
        } else {
            // 删除图片操作
            if (resultCode == RESULT_OK && requestCode == 110) {
                mPiclist.clear();

                ArrayList<String> urls = data.getStringArrayListExtra(URLS);
                for (String str : urls) {
                    PicModel model = new PicModel();
                    if (str.startsWith("http")) {
                        model.setFrom(3);
                    } else {

                        model.setFrom(2);
                    }
                    model.setUrl(str);
                    mPiclist.add(model);

                }
                PicModel add = new PicModel();
                add.setFrom(0);
                mPiclist.add(add);
                mPicadapter.notifyDataSetInvalidated();

                LogUtil.debug(TAG, "图片数量" + mPicadapter.getCount());
                // A count of 1 means only the placeholder is left, so the list is emptied, from is
                // reset and the attachment buttons are enabled again.
                if (mPicadapter.getCount() == 1) {
                    mPiclist.clear();
                    mPicadapter.notifyDataSetInvalidated();
                    from = "";

                    setImgAndRecordBtnClickable(true);
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * 发布/保存作业
     *
     * @param isAssign
     */
    private void homeworkAssign(int isAssign) {
        // With a network connection and a valid form, oral mode with empty oral text posts
        // directly (as type 5); non-empty oral text is verified by the server first, and
        // verifyOralText posts only when it passes.
        if (Util.isNetOn()) {
            if (checkValidBeforePost(isAssign)) {
                // 是口语评测
                if (isOralEva) {
                    String oralContent = etOralContent.getText().toString();
                    //检测口语内容
                    if (StringUtils.isEmpty(oralContent)) {
                        postHomework(false, isAssign);
                    } else {
                        verifyOralText(oralContent, false, isAssign);
                    }

                } else {
                    postHomework(false, isAssign);
                }
            }
        } else {
            NetAlertEnum.NO_NET.showToast();
        }

    }

    /**
     * Two-step upload: the first call asks for upload information for the serialized
     * attachInfoList; its response, the files and HomeworkInfoBO go to startHomework, which
     * uploads them. An error at either step sends MSG_FAILURE with isAssign.
     */
    private void postAttachmentAndHomeworkInfo(final Map<String, String> params, final int isAssign) {

        HomeworkAsyncCommitImple.getInstance(HomeworkArrangeView.this).getAttachmentsUploadInfos(new Gson().toJson(attachInfoList), new ResultCallback<String>() {
            /**
             * 第一步方法回调
             *
             * @param response datas json
             */
            @Override
            public void onResponse(String response) {
                //第二步方法回调
                HomeworkInfoBO homeworkInfo = new HomeworkInfoBO(attachmentType, homeworkType, "", params, attachs,
                        mHomeWorkTitleEdit.getText().toString());
                HomeworkAsyncCommitImple.getInstance(HomeworkArrangeView.this).startHomework(response, attachments, attachInfoList, homeworkInfo, new ResultCallback<HomeworkUploadInfoBO>() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        sendMessage(MSG_FAILURE, isAssign);
                    }

                    @Override
                    public void onResponse(HomeworkUploadInfoBO response) {
                        //提交服务器最后一步
                        List<String> contextIds = new ArrayList<String>();
                        // The server's context ids are collected in the order of its result list
                        // and joined with commas, so ids a and b become "a,b", before the homework
                        // itself is posted.
                        for (UploadInfo info : response.getResult()) {
                            contextIds.add(info.getContextId());
                        }
                        params.put("contextIds", StringUtil.join(contextIds, ","));
                        postHomeworkInfo(params, isAssign);
                    }
                });
            }

            @Override
            public void onError(Request request, Exception exception) {
                sendMessage(MSG_FAILURE, isAssign);
            }
        });
    }

    /**
     * Posts the homework parameters and interprets the reply: an empty body or a non-zero
     * statusCode sends MSG_FAILURE. Edit mode on success posts the change event and closes at once
     * without going through mHandler. Any exception while parsing, including missing fields, is
     * reported as failure.
     */
    public void postHomeworkInfo(Map<String, String> params, final int isAssign) {
        String url = UrlConfig.getHomeworkUrl(params);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url).params(params);
        builder.upload(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception exception) {
                sendMessage(MSG_FAILURE, isAssign);
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (result.equals("")) {
                        sendMessage(MSG_FAILURE, isAssign);

                    } else {
                        //编辑
                        if (isInEditMode) {
                            // Successful edits finish here directly; the loading dialog is then
                            // cancelled in onDestroy.
                            if (new JSONObject(result).optInt("statusCode") != 0) {
                                sendMessage(MSG_FAILURE, isAssign);
                            } else {
                                EventBus.getDefault().post(new BaseEvents(EventsConfig.NOTIFICHANGED_TASK));//更新列表
                                finish();
                            }
                        } else {
                            Gson gson = new Gson();
                            // The reply schema depends on the role: a teacher reply carries only
                            // feedId and homeworkAssignId, so the current user is the feed owner,
                            // while a student reply also carries the creator's id, name and
                            // avatar, from which the owner is built.
                            if (app.getCurrentUser().getRoleName().equals("teacher")) {
                                FeedTeaResult addResult = gson.fromJson(result, FeedTeaResult.class);
                                if (addResult.statusCode != 0) {
                                    sendMessage(MSG_FAILURE, isAssign);
                                } else {
                                    FeedModel feedModel = generateFeedModel(addResult.result.feedId, app.getCurrentUser(), addResult.result.homeworkAssignId, isAssign);
                                    sendMessage(MSG_SUCCESS, feedModel);
                                }
                            } else {
                                FeedStuResult addResult = gson.fromJson(result, FeedStuResult.class);
                                if (addResult.statusCode != 0) {
                                    sendMessage(MSG_FAILURE, isAssign);
                                } else {
                                    UserModel userModel = generateUserModel(addResult.result);
                                    FeedModel feedModel = generateFeedModel(addResult.result.feedId, userModel, addResult.result.homeworkAssignId, isAssign);
                                    sendMessage(MSG_SUCCESS, feedModel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    sendMessage(MSG_FAILURE, isAssign);
                }
            }
        });

    }

    /**
     * 检查口语内容是否合法
     *
     * @param evaluateContent 检测的口语内容
     */
    public void verifyOralText(final String evaluateContent, final boolean isUpdate, final int isAssign) {
        // The limit is checked on the raw text first; then Chinese characters are stripped and the
        // result is written back so the field shows exactly what will be sent.
        if (evaluateContent.length() > MAX_ORAL_CONTENT_LENGTH) {
            ToastUtil.showNoticeToast(app, res.getString(R.string.homework_oral_too_long, MAX_ORAL_CONTENT_LENGTH));
        } else {
            final String s1 = generateLegalEnglishOralContent(evaluateContent);
            etOralContent.setText(s1);
            if (StringUtils.isEmpty(s1)) {
                ToastUtil.showNoticeToast(app, getString(R.string.homework_oral_not_chinese));
            } else {
                //判断是否不含英文字母
                int notEnglishChar = 0;
                // Counts characters that are not ASCII letters; if all are, the text is rejected.
                // "123!" has 4 of 4 and is rejected, while "你好 ok" becomes " ok" after stripping
                // and passes.
                for (int i = 0; i < s1.length(); i++) {
                    char c = s1.charAt(i);
                    if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                        notEnglishChar++;
                    }
                }
                if (notEnglishChar == s1.length()) {
                    ToastUtil.showNoticeToast(app, "请输入英文字母");
                    return;
                }
                showLoadingDialog("正在检测内容");
                RequestParams requestParams = new RequestParams();
                requestParams.add("category", "read_chapter");
                requestParams.add("evaluateContent", s1);
                String url = UrlConfig.VerifyHomeworkOralText;
                // A response code of 0 with a data statusCode of 0 lets the homework post; any
                // other data statusCode shows the failed words. A non-zero top-level code only
                // closes the loading dialog, and a parse error shows the failure toast.
                app.getClient().get(app, url, requestParams, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        ToastUtil.showErrorToast(app, getString(R.string.homework_oral_verify_fail));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            int code = obj.getInt("code");
                            if (code == 0) {
                                JSONObject data = obj.getJSONObject("data");
                                if (data != null) {
                                    String dataJson = data.toString();
                                    Gson gson = new Gson();
                                    OvalContentVerifyResultModel dataResult = gson.fromJson(dataJson, OvalContentVerifyResultModel.class);
                                    int statusCode = dataResult.getStatusCode();
                                    //校验通过
                                    if (statusCode == 0) {
                                        postHomework(isUpdate, isAssign);
                                    } else {
                                        ToastUtil.showErrorToast(app, getString(R.string.homework_oral_verify_fail));
                                        //展示校验失败词汇
                                        Set<String> set = new HashSet<String>();
                                        if (!CollectionUtils.isEmpty(dataResult.getResult())) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("校验失败词汇：");
                                            for (String s : dataResult.getResult()) {
                                                if (!set.contains(s)) {
                                                    set.add(s);
                                                    sb.append("[").append(s).append("]").append("  ");
                                                }
                                            }
                                            tvOralVerifyResult.setText(sb.toString());
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            ToastUtil.showErrorToast(app, getString(R.string.homework_oral_verify_fail));
                        }
                    }
                });


            }
        }
    }

    /**
     * Resets isFinished so mHandler acts on this submission's result. generateAssignModel must run
     * before delContextIds and attachInfoList are read below, because it fills them through
     * generateAttachments.
     */
    private void postHomework(boolean isUpdate, int isAssign) {
        isFinished = false;
        Map<String, String> params = new HashMap<String, String>();
        if (isUpdate) {
            params.put("method", "homeworkex.assign.update");
            RequestAssignModel requestAssignModel = generateAssignModel(isAssign);
            if (requestAssignModel != null) {
                String json = new Gson().toJson(requestAssignModel);
                params.put("assignModel", json);

                String teacherId = app.getCurrentUser().getUserId();
                params.put("teacherId", teacherId);

                // Filled during the generateAssignModel call just above, so it reflects the
                // current attachment state when sent.
                if (!StringUtils.isEmpty(delContextIds)) {
                    params.put("delContextIds", delContextIds);
                }

                params.put("homeworkAssignId", String.valueOf(taskInfoModel.getId()));
            }
        } else {
            params.put("method", "homeworkex.assign");
            RequestAssignModel requestAssignModel = generateAssignModel(isAssign);
            if (requestAssignModel != null) {
                String json = new Gson().toJson(requestAssignModel);
                params.put("assignModel", json);
            }
        }
        String ingMsg;
        // isAssign 0 means saving a draft, so the loading text says storing; any other value says
        // posting.
        if (isAssign == 0) {
            ingMsg = res.getString(R.string.store_ing);
        } else {
            ingMsg = res.getString(R.string.post_ing);
        }
        showLoadingDialog(ingMsg);

        // Files are uploaded first only when there is attachment info; otherwise the homework is
        // posted directly.
        if (!CollectionUtils.isEmpty(attachInfoList)) {
            postAttachmentAndHomeworkInfo(params, isAssign);
        } else {
            postHomeworkInfo(params, isAssign);
        }
    }

    /**
     * Runs on the main thread for results from network callbacks. It hides the keyboard and clears
     * the file list. Success shows a toast, posts events for new homework and closes the screen;
     * failure shows a toast and keeps the form so the user can retry. Edit-mode successes finish
     * in postHomeworkInfo and never arrive here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);

            attachments.clear();
            switch (msg.what) {
                case MSG_SUCCESS: // 成功
                    if (!isFinished) {
                        String tip = "";
                        FeedModel feed = (FeedModel) msg.obj;
                        DialogUtil.cancelDialog(mLoadingDialog);
                        // The publish or draft state is read back from the feed model, which
                        // generateHomeworkAssignNewModel filled with the same isAssign that was
                        // sent.
                        int isAssign = feed.getHomeworkAssignNew().getIsAssign();
                        if (isAssign == 0) {
                            tip = res.getString(R.string.store_success);
                        } else {
                            tip = res.getString(R.string.post_success);
                        }
                        ToastUtil.showHookToast(HomeworkArrangeView.this, tip);

                        if (!isInEditMode) {
                            if (isAssign == 1) {
                                int assignType = feed.getHomeworkAssignNew().getAssignType();
                                // 如果是班级 或者 班级+人
                                if (assignType == 3 || assignType == 1) {
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND, feed));
                                }
                            }
                            // NEW_TASK is posted for both drafts and published work, while
                            // NEW_TREND only for published work sent to a class or to a class plus
                            // students.
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TASK, feed));
                        }

                        finish();// 结束界面
                        isFinished = true;
                    }
                    break;
                case MSG_FAILURE: // 失败
                    if (!isFinished) {
                        String tip = "";
                        DialogUtil.cancelDialog(mLoadingDialog);
                        int isAssign = (Integer) msg.obj;
                        if (isAssign == 0) {
                            tip = res.getString(R.string.store_failed);
                        } else {
                            tip = res.getString(R.string.post_failed);
                        }
                        ToastUtil.showErrorToast(HomeworkArrangeView.this, tip);
                        isFinished = true;
                    }
                    break;
            }
        }
    };

    /**
     * Moves a result from a network callback onto mHandler; obj must match what handleMessage
     * casts, a FeedModel for success and an Integer for failure.
     */
    private void sendMessage(int msgValue, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgValue;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Releases any hang-up records on the server and closes both dialogs so none outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        releaseHomeworkAssignState();

        DialogUtil.cancelDialog(mLoadingDialog);// 取消中
        DialogUtil.cancelDialog(mChooseTimeDialog);
    }

    /**
     * <功能描述> 退出视图并做相关选择
     */

    private void quitView() {
        // Hides the keyboard before the back menu appears so the menu is not covered.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 隐藏键盘
        showBackDialog();
    }

    /**
     * <功能描述> 清空界面的回调
     */
    public void hasDeleteAllPic() {
        // Resets only the attachment flag and buttons; the picture list itself is managed by the
        // adapter and onActivityResult.
        from = "";
        setImgAndRecordBtnClickable(true);
    }

    // ===========================主要控件的控制区
    // ========================================================
    public void buttonClick(View v) {
        // Either back button leads to quitView, so both ask before leaving.
        switch (v.getId()) {
            case R.id.back:
            case R.id.back1:
                quitView();
                break;

        }
    }

    /**
     * The back key is consumed and leads to quitView instead of closing; other keys return false
     * without calling super.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            quitView();
        }
        return result;
    }

    /**
     * Cancels the previous loading dialog first so only one is ever referenced and onDestroy can
     * close it.
     */
    private void showLoadingDialog(String text) {
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, text);
        mLoadingDialog.show();
    }

    /**
     * Any earlier time dialog is closed before a new one is created and kept in mChooseTimeDialog,
     * which the right button reads for the chosen date and time.
     */
    private void showChooseTimeDialog(DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener,
                                      boolean cancelFlag, String title) {
        DialogUtil.cancelDialog(mChooseTimeDialog);

        mChooseTimeDialog = DialogUtil.createChooseTimeDialog(this, leftListener, rightListener, cancelFlag, title,
                22, 0, true);
        mChooseTimeDialog.show();

    }

    private RequestAssignModel generateAssignModel(int isAssign) {
        RequestAssignModel requestAssignModel = new RequestAssignModel();
        ArrayList<String> assignClassIds = null;
        String studentIds = null;
        // Receivers decide the type: classes and students give 3 with both lists sent, classes
        // only give 1, students only give 2 with the class list set to a single "0". With classes
        // c1 and students u1, u2 the model gets type 3, classes [c1] and collector "u1,u2".
        int assignType = getAssignType();

        if (assignType == 3) {
            assignClassIds = selectedClassIds;
            studentIds = StringUtil.join(selectedUserIds, ",");
        } else if (assignType == 1) {
            assignClassIds = selectedClassIds;
        } else if (assignType == 2) {
            assignClassIds = new ArrayList<String>();
            assignClassIds.add("0");
            studentIds = StringUtil.join(selectedUserIds, ",");
        }

        requestAssignModel.setAssignType(assignType);
        requestAssignModel.setClasses(assignClassIds);
        requestAssignModel.setCollector(studentIds);
        requestAssignModel.setCreator(app.getCurrentUser().getUserId());
        requestAssignModel.setIsAssign(isAssign);
        requestAssignModel.setCommitType(commitType);
        requestAssignModel.setFromApp(1);

        //口语评测内容
        String oralText = etOralContent.getText().toString();
        boolean hasOralEvaluation = false;
        if (!StringUtils.isEmpty(oralText)) {
            hasOralEvaluation = true;
        }
        if (isOralEva && hasOralEvaluation) {
            oralText = generateLegalEnglishOralContent(oralText);
            etOralContent.setText(oralText);
            requestAssignModel.setEvaluateContent(oralText);
        }

        // 按口语评测设置作业类型
        if (commitType == 1 && isOralEva && hasOralEvaluation) {
            requestAssignModel.setType(6);
        } else if (commitType == 1 && isOralEva && !hasOralEvaluation) {
            requestAssignModel.setType(5);
        } else {
            requestAssignModel.setType(1);
        }
        // A shown deadline gets ":00" appended; if that time has already passed at submit, the
        // current time plus ":00" is used instead. Spaces become %20 in the request while deadTime
        // keeps the spaced form. A parse error keeps the chosen time.
        if (!mDeadlineDateText.getText().toString().equals(res.getString(R.string.homework_arrange_no_time))) {
            String selectedDate = mDeadlineDateText.getText().toString() + ":00";
            try {
                if (!DateUtil.beyondCurrTime(selectedDate)) {
                    selectedDate = DateUtil.getCurrTime() + ":00";
                }
            } catch (Exception e) {

            }
            requestAssignModel.setDeadLine(selectedDate.replace(" ", "%20"));
            deadTime = selectedDate;
        } else {
            deadTime = null;
        }

        try {
            // The trimmed title is URL-encoded as UTF-8, so "Unit 1" is sent as "Unit+1"; an
            // encoding error sends an empty title.
            title = URLEncoder.encode(mHomeWorkTitleEdit.getText().toString().trim(), "UTF-8");
        } catch (Exception e) {
            title = "";
        }
        requestAssignModel.setTitle(title);

        // Besides returning attachs, this fills attachments, attachInfoList and, in edit mode,
        // delContextIds for postHomework.
        generateAttachments();
        requestAssignModel.setAttachInfoList(attachInfoList);
        // Needs subject to be set, which initSubject or fillEditInfo provides.
        requestAssignModel.setSubjectCode(subject.getSubjectId());

        //发布模式
        requestAssignModel.setPubLevel(mPublicMode);

        if (isStudentAssign) {
            requestAssignModel.setSubstitue(true);
        } else {
            requestAssignModel.setSubstitue(false);
        }
        requestAssignModel.setSubstitueUid(app.getCurrentUser().getUserId());
        if (!CollectionUtils.isEmpty(mHangupIdsList)) {
            requestAssignModel.setHangupIds(StringUtil.join(mHangupIdsList, ","));
        }
        // The content is re-decoded as UTF-8 and Java-escaped, then backslashes are doubled and
        // the whole is URL-encoded for the request; the content field keeps the escaped but
        // unencoded text for the local feed. Errors leave the earlier value.
        content = mHomeworkContentEdit.getText().toString();
        try {
            content = Util.escapeJavaString(new String(content.getBytes(), "UTF-8"));
        } catch (Exception e) {

        }
        try {
            requestAssignModel.setContent(URLEncoder.encode(content.replace("\\", "\\\\"), "utf-8"));
        } catch (Exception e) {

        }

        return requestAssignModel;
    }

    /**
     * Checks run in order and only the first failure shows a toast; it returns true only when
     * every check passes.
     */
    private boolean checkValidBeforePost(int isAssign) {
        String orinTitle = mHomeWorkTitleEdit.getText().toString().trim();
        boolean flag = true;

        // After removing spaces the title must be 1 to 20 characters drawn from ASCII letters,
        // digits, the CJK range U+2E80 to U+9FFF, Unicode punctuation and a few listed symbols.
        // "Unit 3 reading" becomes "Unit3reading", 12 characters, and matches.
        String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|[\\p{P}]|[\\+~\uffe5$]){1,20}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(orinTitle.replaceAll(" ", ""));

        if (StringUtils.isEmpty(orinTitle)) {
            flag = false;
            ToastUtil.showNoticeToast(this, res.getString(R.string.enter_title));
        } else if (orinTitle.length() > MAX_TITLE_LENGTH) {
            flag = false;
            ToastUtil.showNoticeToast(app, res.getString(R.string.homework_title_too_long, MAX_TITLE_LENGTH));
        } else if (!matcher.matches()) {
            flag = false;
            ToastUtil.showNoticeToast(this, res.getString(R.string.error_text));
        } else if (CollectionUtils.isEmpty(selectedClassIds) && CollectionUtils.isEmpty(selectedUserIds)) {
            flag = false;
            ToastUtil.showNoticeToast(app, res.getString(R.string.homework_receiver_not_empty));
        } else {
            // In oral mode only the oral text length is limited and the content may be empty;
            // otherwise content must be at most 500 characters and either the text or an
            // attachment (from non-empty) must exist.
            if (isOralEva) {
                String oralContent = etOralContent.getText().toString().trim();
                if (oralContent.length() > MAX_ORAL_CONTENT_LENGTH) {
                    flag = false;
                    ToastUtil.showNoticeToast(app, res.getString(R.string.homework_oral_too_long, MAX_ORAL_CONTENT_LENGTH));
                }
            } else {
                boolean hasContent = false;
                boolean hasAttachment = false;
                String content = mHomeworkContentEdit.getText().toString().trim();

                if (content.length() > MAX_CONTENT_LENGTH) {
                    flag = false;
                    ToastUtil.showNoticeToast(app, res.getString(R.string.feed_content_overlimit));
                } else {
                    if (!StringUtils.isEmpty(content)) {
                        hasContent = true;
                    }

                    if (!StringUtils.isEmpty(from)) {
                        hasAttachment = true;
                    }

                    if (!hasAttachment && !hasContent) {
                        flag = false;
                        ToastUtil.showNoticeToast(app, res.getString(R.string.homework_no_content));
                    }
                }
            }

        }
        return flag;
    }

    /**
     * 生成合法的英文口语测评内容（去掉汉字）
     *
     * @param evaluateContent
     * @return
     */
    private String generateLegalEnglishOralContent(String evaluateContent) {
        // Keeps every character that isHanzi rejects, in order, so "Read 第一课 lesson" becomes "Read
        // lesson"; empty input gives "".
        if (StringUtils.isEmpty(evaluateContent)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < evaluateContent.length(); i++) {
            char c = evaluateContent.charAt(i);
            if (!com.utils.StringUtils.isHanzi(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Comma-separated context ids of draft attachments to delete on update; generateAttachments
     * assigns it only when at least one id is collected.
     */
    private String delContextIds = "";// 修改作业，需要删除的附件contextIds

    /**
     * Rebuilds the three attachment lists from the current form state. In edit mode it also works
     * out which of the draft's attachments to delete: the draft counts as a recording if it has
     * any audio, otherwise as pictures.
     */
    private ArrayList<FeedAttachmentModel> generateAttachments() {
        attachments.clear();
        attachInfoList.clear();
        attachs.clear();
        // 编辑作业
        if (isInEditMode) {
            StringBuilder deleteIdSb = new StringBuilder();
            // 原有附件按图片和音频分组
            List<HomeworkCardAttachItemModel> oldPicAttach = new ArrayList<HomeworkCardAttachItemModel>();
            List<HomeworkCardAttachItemModel> oldAudioAttach = new ArrayList<HomeworkCardAttachItemModel>();
            if (!CollectionUtils.isEmpty(taskInfoModel.getAttacheList())) {
                List<HomeworkCardAttachItemModel> picAttachments = new ArrayList<HomeworkCardAttachItemModel>();
                List<HomeworkCardAttachItemModel> audioAttachments = new ArrayList<HomeworkCardAttachItemModel>();
                for (int j = 0; j < taskInfoModel.getAttacheList().size(); j++) {
                    HomeworkCardAttachItemModel attachItemModel = taskInfoModel.getAttacheList().get(j);
                    int attachType = attachItemModel.type;
                    if (attachType == 1) {
                        audioAttachments.add(attachItemModel);
                    } else if (attachType == 0) {
                        picAttachments.add(attachItemModel);
                    }
                }

                // With audio present, the old recording group is the first audio plus the first
                // picture, which serves as its header image; without audio, all pictures form the
                // old picture group.
                if (audioAttachments.size() > 0) {
                    HomeworkCardAttachItemModel first = audioAttachments.get(0);
                    oldAudioAttach.add(first);
                    if (picAttachments.size() > 0) {
                        oldAudioAttach.add(picAttachments.get(0));
                    }
                } else {
                    oldPicAttach.addAll(picAttachments);
                }
            }

            // 报读操作
            if (FROM_RECORD.equals(from)) {
                attachmentType = 1;
                homeworkType = 0;
                boolean hasNewAudio = false;
                // 原来是图片
                if (!CollectionUtils.isEmpty(oldPicAttach)) {
                    hasNewAudio = true;
                    for (int j = 0; j < oldPicAttach.size(); j++) {
                        deleteIdSb.append(oldPicAttach.get(j).contextId).append(",");
                    }
                }

                // 原来是音频
                if (!CollectionUtils.isEmpty(oldAudioAttach)) {
                    int size = oldAudioAttach.size();
                    String oldRecordUrl = oldAudioAttach.get(0).downloadUrl;
                    // An unchanged recording URL means the draft's recording is kept, so nothing
                    // is uploaded or deleted; a changed one deletes the old audio and its header
                    // image and uploads the new one.
                    if (!oldRecordUrl.equals(recordUrl)) {
                        hasNewAudio = true;
                        deleteIdSb.append(oldAudioAttach.get(0).contextId).append(",");
                        if (size > 1) {
                            deleteIdSb.append(oldAudioAttach.get(1).contextId).append(",");
                        }
                    }
                } else {
                    hasNewAudio = true;
                }

                if (hasNewAudio) {
                    // 添加声音文件
                    File recordFile = new File(recordUrl);
                    attachments.add(recordFile);
                    attachmentType = 1;
                    homeworkType = 0; // 默认为作业的普通附件类型

                    AttachInfoModel attachInfoModel = new AttachInfoModel(1, 0, recordLength, 0, 0); // 1表示音频
                    attachInfoModel.setFileName(recordFile.getName());
                    attachInfoList.add(attachInfoModel);
                    attachs.add(new FeedAttachmentModel(recordFile.getName(), recordUrl, recordUrl, recordUrl, 1,
                            recordLength));

                    // 添加头图
                    if (!StringUtil.isBlank(recordImageUrl)) {
                        File recordImageFile = new File(recordImageUrl);
                        attachments.add(recordImageFile);

                        AttachInfoModel attachInfoModel1 = new AttachInfoModel(0, 0, 0, 1, 0); // 0表示头图
                        attachInfoModel1.setFileName(recordImageFile.getName());
                        attachInfoList.add(attachInfoModel1);

                        attachs.add(new FeedAttachmentModel(recordImageFile.getName(), "file://" + recordImageUrl,
                                "file://" + recordImageUrl, "file://" + recordImageUrl, 0, 0));
                    }
                }

                if (deleteIdSb.length() > 0) {
                    // Drops the trailing comma, so "7,9," becomes "7,9".
                    deleteIdSb.deleteCharAt(deleteIdSb.length() - 1);
                    delContextIds = deleteIdSb.toString();
                }
            } else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) {
                attachmentType = 0;
                homeworkType = 0;
                // 原来是音频
                if (!CollectionUtils.isEmpty(oldAudioAttach)) {
                    for (int j = 0; j < oldAudioAttach.size(); j++) {
                        deleteIdSb.append(oldAudioAttach.get(j).contextId).append(",");
                    }
                }

                // 保留网络图片的
                List<PicModel> netPicLeft = new ArrayList<PicModel>();
                for (PicModel p : mPiclist) {
                    if (p.getFrom() == 3) {
                        netPicLeft.add(p);
                    }
                }
                // 原来是图片
                if (!CollectionUtils.isEmpty(oldPicAttach)) {
                    for (HomeworkCardAttachItemModel item : oldPicAttach) {
                        boolean find = false;
                        for (PicModel model : netPicLeft) {
                            if (model.getUrl().equals(item.downloadUrl)) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            deleteIdSb.append(item.contextId).append(",");
                        }
                    }
                }

                // picCount numbers the uploaded pictures from 0 in list order, skipping the
                // placeholder and kept network pictures.
                int picCount = 0;
                for (PicModel p : mPiclist) {
                    if (p.getFrom() == 0 || p.getFrom() == 3) {
                        continue;
                    }
                    File picFile = new File(p.getUrl());
                    attachments.add(picFile);
                    AttachInfoModel attachInfoModel1 = new AttachInfoModel(0, 0, 0, picCount, 0); // 0表示图片
                    attachInfoModel1.setFileName(picFile.getName());
                    attachInfoList.add(attachInfoModel1);

                    attachs.add(new FeedAttachmentModel(picFile.getName(), "file://" + p.getUrl(), "file://"
                            + p.getUrl(), "file://" + p.getUrl(), 0, 0));
                    picCount++;

                }
                if (deleteIdSb.length() > 0) {
                    deleteIdSb.deleteCharAt(deleteIdSb.length() - 1);
                    delContextIds = deleteIdSb.toString();
                }
            } else {
                // With no attachment left in the form, every attachment of the draft is marked for
                // deletion.
                if (!CollectionUtils.isEmpty(taskInfoModel.getAttacheList())) {
                    for (int j = 0; j < taskInfoModel.getAttacheList().size(); j++) {
                        deleteIdSb.append(taskInfoModel.getAttacheList().get(j).contextId).append(",");
                    }
                    deleteIdSb.deleteCharAt(deleteIdSb.length() - 1);
                    delContextIds = deleteIdSb.toString();
                }
            }
        } else {
            // 报读操作
            if (FROM_RECORD.equals(from)) {
                // 添加声音文件
                File recordFile = new File(recordUrl);
                attachments.add(recordFile);
                attachmentType = 1;
                homeworkType = 0; // 默认为作业的普通附件类型

                AttachInfoModel attachInfoModel = new AttachInfoModel(1, 0, recordLength, 0, 0); // 1表示音频
                attachInfoModel.setFileName(recordFile.getName());
                attachInfoList.add(attachInfoModel);
                attachs.add(new FeedAttachmentModel(recordFile.getName(), recordUrl, recordUrl, recordUrl, 1,
                        recordLength));

                // 添加头图
                if (!StringUtil.isBlank(recordImageUrl)) {
                    File recordImageFile = new File(recordImageUrl);
                    attachments.add(recordImageFile);

                    AttachInfoModel attachInfoModel1 = new AttachInfoModel(0, 0, 0, 1, 0); // 0表示头图
                    attachInfoModel1.setFileName(recordImageFile.getName());
                    attachInfoList.add(attachInfoModel1);

                    attachs.add(new FeedAttachmentModel(recordImageFile.getName(), "file://" + recordImageUrl,
                            "file://" + recordImageUrl, "file://" + recordImageUrl, 0, 0));
                }
            } else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) {
                attachmentType = 0;
                homeworkType = 0;
                int picCount = 0;
                for (PicModel p : mPiclist) {
                    if (p.getFrom() == 0) {
                        continue;
                    }
                    File picFile = new File(p.getUrl());
                    attachments.add(picFile);
                    AttachInfoModel attachInfoModel1 = new AttachInfoModel(0, 0, 0, picCount, 0); // 0表示图片
                    attachInfoModel1.setFileName(picFile.getName());
                    attachInfoList.add(attachInfoModel1);

                    attachs.add(new FeedAttachmentModel(picFile.getName(), "file://" + p.getUrl(), "file://"
                            + p.getUrl(), "file://" + p.getUrl(), 0, 0));

                    picCount++;

                }
            }
        }

        return attachs;
    }

    /**
     * 生成发表请求model
     *
     * @param assignNew
     */
    private void generateHomeworkAssignNewModel(HomeworkAssignGetModel assignNew, int homeworkAssignId, int isAssign) {
        // Fills the assign model shown in the local feed from the form: raw trimmed title, escaped
        // content, receivers' type, deadline or null, and the oral text. The type follows the oral
        // mode alone: 5 for empty oral text, 6 for non-empty, 1 when oral mode is off.
        assignNew.setContent(content);
        assignNew.setTitle(mHomeWorkTitleEdit.getText().toString().trim());
        assignNew.setIsAssign(isAssign);
        int assignType = getAssignType();
        assignNew.setAssignType(assignType);

        if (isStudentAssign) {
            assignNew.setIsSubstitute(1);
            assignNew.setSubstituteUserName(app.getCurrentUser().getUserName());
        } else {
            assignNew.setIsSubstitute(0);
        }
        assignNew.setSubstituteUserId(app.getCurrentUser().getUserId());

        assignNew.setCommitCout(0);
        if (mDeadlineDateText.getText().toString()
                .equals(getResources().getString(R.string.homework_arrange_no_time))) {
            assignNew.setDeadline(null);
        } else {
            assignNew.setDeadline(deadTime);
        }
        assignNew.setEvaluateContent(etOralContent.getText().toString().trim());
        assignNew.setHomeworkAssignId(homeworkAssignId);
        assignNew.setCommitType(commitType);

        int type = 1;
        if (isOralEva) {
            if (StringUtils.isEmpty(etOralContent.getText().toString().trim())) {
                type = 5;
            } else {
                type = 6;
            }

        }
        assignNew.setType(type);
    }

    /**
     * Both kinds selected give 3, classes only 1, students only 2; with nothing selected the
     * default stays 1, which validation rules out before submit.
     */
    private int getAssignType() {
        boolean assignToClass = false;
        boolean assignToStudent = false;
        int assignType = 1;
        if (!CollectionUtils.isEmpty(selectedClassIds)) {
            assignToClass = true;
        }
        if (!CollectionUtils.isEmpty(selectedUserIds)) {
            assignToStudent = true;
        }

        if (assignToClass && assignToStudent) {
            assignType = 3;
        } else if (assignToClass && !assignToStudent) {
            assignType = 1;
        } else if (!assignToClass && assignToStudent) {
            assignType = 2;
        }
        return assignType;
    }

    /**
     * Builds the feed owner from a student reply, using its creator id, name and avatar, which
     * fills only the middle avatar size.
     */
    private UserModel generateUserModel(StuResult result) {
        UserModel userModel = new UserModel();
        userModel.setUserId(result.creator);
        userModel.setUserName(result.userName);
        AvatarModel avatarModel = new AvatarModel();
        avatarModel.setMiddle(result.userAvatar);
        userModel.setAvatar(avatarModel);

        return userModel;
    }

    /**
     * 生成发表成功的feed用来界面展示
     */
    private FeedModel generateFeedModel(int feedId, UserModel user, int homeworkAssignId, int isAssign) {
        // Builds a feed item for display right after success so lists can show it without
        // reloading; the creation time is the device's current time.
        FeedModel feedModel = new FeedModel();
        feedModel.setId(feedId);
        feedModel.setContent(content);
        feedModel.setFromApp(1);
        feedModel.setCreateTime(System.currentTimeMillis());
        if (mDeadlineDateText.getText().toString()
                .equals(getResources().getString(R.string.homework_arrange_no_time))) {
            feedModel.setDeadline(null);
        } else {
            feedModel.setDeadline(deadTime);
        }

        List<UserClazzModel> selectedClasses = app.getClassList();
        ArrayList<ClazzModel> classes = new ArrayList<ClazzModel>();

        // Each selected class id is matched against the app's class list to copy its student count
        // and name; ids not in that list are left out of the feed.
        for (int i = 0; i < selectedClassIds.size(); i++) {

            for (int j = 0; j < selectedClasses.size(); j++) {
                if (selectedClassIds.get(i).equals(selectedClasses.get(j).getClassId())) {
                    ClazzModel clss = new ClazzModel();
                    clss.setClassId(selectedClassIds.get(i));
                    clss.setStudentCount(selectedClasses.get(j).getStudentCount());
                    clss.setClassName(queryClassName(selectedClassIds.get(i)));
                    classes.add(clss);
                    break;
                }
            }
        }
        feedModel.setClazzs(classes);
        HomeworkAssignGetModel assignNew = new HomeworkAssignGetModel();
        generateHomeworkAssignNewModel(assignNew, homeworkAssignId, isAssign);
        // 免试作业增加标签
        if (commitType == 2) {
            ArrayList<FeedLabelModel> labels = new ArrayList<FeedLabelModel>();
            FeedLabelModel label = new FeedLabelModel();
            label.setLabelId(1);
            label.setLabelName("作业");
            labels.add(label);
            feedModel.setLabels(labels);
        }
        feedModel.setHomeworkAssignNew(assignNew);
        feedModel.setCurUser(user);
        feedModel.setOwner(user);
        feedModel.setTypeExt(1);
        feedModel.setAttachments(attachs);

        // Receivers carry only their user ids; no names are looked up here.
        ArrayList<UserModel> userList = new ArrayList<UserModel>();
        if (!CollectionUtils.isEmpty(selectedUserIds)) {
            for (int j = 0; j < selectedUserIds.size(); j++) {
                UserModel tUser = new UserModel();
                tUser.setUserId(selectedUserIds.get(j));
                userList.add(tUser);
            }
        }
        feedModel.setRecievers(userList);

        return feedModel;
    }

    /**
     * Searches the app's class list in order and returns the first matching class's name, or ""
     * when no class has that id.
     */
    private String queryClassName(String classId) {
        String className;
        List<UserClazzModel> selectedClasses = EClassApplication.getApplication().getClassList();
        for (UserClazzModel model : selectedClasses) {
            if (model.getClassId().equals(classId)) {
                className = model.getClassName();
                return className;
            }
        }
        className = "";
        return className;
    }

    /**
     * 作业默认名称
     *
     * @return
     */
    private String getHomeworkTitle() {
        String homeworkTitle = getWeekOfDate() + "作业";
        if (subject != null) {
            homeworkTitle = getWeekOfDate() + subject.getSubjectName() + "作业";
        }
        return homeworkTitle;
    }

    /**
     * 初始化学科
     */
    private void initSubject(String subjectId) {

        // A student reads the cached subject list, a JSON object whose "result" array holds
        // objects with "code" and "name"; a parse error keeps any subjects read before it. With no
        // readable list, the passed subject id stands alone, named from ConstUtil.
        if (isStudentAssign) {
            try {
                SharedPreferences sp = getSharedPreferences("subjectListInfo", Context.MODE_PRIVATE);
                String str = sp.getString("result", "");
                JSONTokener jsonParser = new JSONTokener(str);
                JSONObject temp = (JSONObject) jsonParser.nextValue();
                JSONArray jsonArray = temp.getJSONArray("result");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    SubjectModel subjectModel = new SubjectModel();
                    subjectModel.setSubjectId(object.getString("code"));
                    subjectModel.setSubjectName(object.getString("name"));

                    subjectModels.add(subjectModel);
                }

            } catch (Exception e) {
            }
            // Without a readable stored list, the subject handed in stands alone.
            if (CollectionUtils.isEmpty(subjectModels)) {
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setSubjectId(subjectId);
                subjectModel.setSubjectName(ConstUtil.getSubjectAlphabet().get(subjectId));
                subjectModels.add(subjectModel);
            }
        } else {
            Set<String> subjectSet = new HashSet<String>();
            List<UserClazzModel> list = app.getUserSubjectList();
            // Teachers get each subject of their classes once, in first-seen order; empty subject
            // ids are skipped. With none, a single default subject is used so a subject always
            // exists.
            for (UserClazzModel clazz : list) {
                if (!StringUtils.isEmpty(clazz.getSubject()) && !subjectSet.contains(clazz.getSubject())) {
                    subjectSet.add(clazz.getSubject());

                    SubjectModel subjectModel = new SubjectModel();
                    subjectModel.setSubjectId(clazz.getSubject());
                    subjectModel.setSubjectName(clazz.getSubjectName());
                    subjectModels.add(subjectModel);
                }

            }
            if (CollectionUtils.isEmpty(subjectModels)) {
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setSubjectId("01");
                subjectModel.setSubjectName("语文");
                subjectModels.add(subjectModel);
            }
        }

        // A non-empty subject id picks the matching entry and leaves subject null when none
        // matches; without an id the first entry is used.
        if (!CollectionUtils.isEmpty(subjectModels)) {
            if (!StringUtils.isEmpty(subjectId)) {
                for (SubjectModel s : subjectModels) {
                    if (s.getSubjectId().equals(subjectId)) {
                        subject = s;
                        break;
                    }
                }
            } else {
                subject = subjectModels.get(0);
            }

        }
    }

    private void showSubjectDialog() {
        DialogUtil.cancelDialog(subjectListDialog);
        subjectListDialog = new BottomListDialog(ctx);
        // More than five subjects cap the list at 200dp so the dialog scrolls instead of growing.
        if (subjectModels.size() > 5) {
            subjectListDialog.setListHeight(MathUtils.dip2px(ctx, 200));
        }

        subjectListDialog.setAdapter(new QuickAdapter<SubjectModel>(app, R.layout.subject_list_item, subjectModels) {
            @Override
            protected void convert(BaseAdapterHelper helper, SubjectModel item) {
                helper.setText(R.id.subjectName, item.getSubjectName());
            }
        });

        subjectListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtil.cancelDialog(subjectListDialog);
                SubjectModel subjectModel = subjectModels.get(position);

                subject = subjectModel;
                tvSubject.setText(subjectModel.getSubjectName());
                mHomeWorkTitleEdit.setText(getHomeworkTitle());

                // Changing the subject resets the title and clears all receivers, because the
                // receiver picker is opened with the subject id and earlier choices may not apply.
                selectedUserIds.clear();
                selectedClassIds.clear();
                showSelectedTitle = "";
                tvReceiver.setText(R.string.please_choose);
            }
        });
        subjectListDialog.show();

    }

    private void showBackDialog() {
        // A student assigning on behalf leaves at once without the draft menu.
        if (isStudentAssign) {
            finish();
        } else {
            DialogUtil.cancelDialog(backDialog);
            backDialog = new BottomListDialog(ctx);
            // The menu is built once and reused; the delete-draft item is added only if edit mode
            // was already on when it was first built.
            if (CollectionUtils.isEmpty(backMenuList)) {
                backMenuList = new ArrayList<BackMenuItem>();
                BackMenuItem m1 = new BackMenuItem(MENU_ID_SAVE_STORE, res.getString(R.string.homework_arrange_menu_save_store));
                backMenuList.add(m1);

                BackMenuItem m3 = new BackMenuItem(MENU_ID_BACK, res.getString(R.string.homework_arrange_menu_quit));
                backMenuList.add(m3);
                if (isInEditMode) {
                    BackMenuItem m2 = new BackMenuItem(MENU_ID_DELETE_STORE, res.getString(R.string.homework_arrange_menu_delete_store));
                    backMenuList.add(m2);
                }
            }

            backDialog.setAdapter(new QuickAdapter<BackMenuItem>(app, R.layout.subject_list_item, backMenuList) {
                @Override
                protected void convert(BaseAdapterHelper helper, BackMenuItem item) {
                    helper.setText(R.id.subjectName, item.title);
                }
            });

            backDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DialogUtil.cancelDialog(backDialog);
                    BackMenuItem model = backMenuList.get(position);
                    // Items are told apart by id, not position: saving sends isAssign 0 as an
                    // update or a new assignment, deleting removes the draft on the server, and
                    // back just closes.
                    if (MENU_ID_SAVE_STORE.equals(model.id)) {
                        //编辑草稿
                        if (isInEditMode) {
                            homeworkUpdate(0);
                        } else {
                            homeworkAssign(0);
                        }
                    } else if (MENU_ID_DELETE_STORE.equals(model.id)) {
                        // 删除草稿
                        homeworkDelete();
                    } else if (MENU_ID_BACK.equals(model.id)) {
                        // 返回
                        finish();
                    }
                }
            });
            backDialog.show();
        }
    }

    /**
     * One back-menu entry; id is compared against the MENU_ID_ constants and title is shown in the
     * list.
     */
    class BackMenuItem {
        BackMenuItem(String id, String title) {
            this.title = title;
            this.id = id;
        }

        String title;
        String id;
    }

    private String MENU_ID_SAVE_STORE = "save_store";
    private String MENU_ID_DELETE_STORE = "delete_store";
    private String MENU_ID_BACK = "back";

    // 发表作业返回的内容内容
    class TeaResult {
        /**
         * Gson fills these from the result object of a teacher's reply.
         */
        public int feedId;

        public int homeworkAssignId;

    }

    class FeedTeaResult {
        /**
         * Gson target for a teacher's reply; statusCode 0 means success, and result then holds the
         * new feed and assignment ids.
         */
        public TeaResult result;

        public int statusCode;

        public String statusMsg;

    }

    // 发表作业返回的内容内容
    class StuResult {
        /**
         * Gson fills these from a student's reply, including the creator's name and avatar for the
         * feed owner.
         */
        public int feedId;

        public String creator;

        public int homeworkAssignId;

        public String userName;

        public String userAvatar;

    }

    class FeedStuResult {
        /**
         * Gson target for a student's reply; statusCode 0 means success.
         */
        public StuResult result;

        public int statusCode;

        public String statusMsg;

    }

    /**
     * Class receivers, replaced by the receiver picker's result or the draft; they feed
     * validation, getAssignType, the request and the local feed.
     */
    private ArrayList<String> selectedClassIds = new ArrayList<String>();

    private ArrayList<String> selectedUserIds = new ArrayList<String>();

    /**
     * Receiver summary from the picker or built by fillEditInfo; it is passed back to the picker
     * and cleared when the subject changes.
     */
    private String showSelectedTitle = "";

    /**
     * 检查作业布置状态和获取挂起作业列表
     *
     * @param classIds
     */
    public void checkAssignState(ArrayList<String> classIds) {
        // Posts the user id, optional class ids, role and subject. Status 0 stores the returned
        // hang-up ids; -4031 shows a not-allowed notice and closes; any other status means someone
        // else is assigning, so a notice naming them is shown and the screen closes.
        if (Util.isNetOn()) {
            RequestParams params = new RequestParams();
            params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
            if (classIds != null && classIds.size() > 0) {
                params.put("classIds", StringUtil.join(classIds, ","));
            }
            params.put("roleName", EClassApplication.getApplication().getCurrentUser().getRoleName());
            params.put("subject", subject.getSubjectId());
            EClassApplication.getApplication().getClient()
                    .post(HomeworkArrangeView.this, UrlConfig.getHomeworkAssignState, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            NetAlertEnum.showHttpFailureToast(i);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            // Starts at -1 so a reply that cannot be parsed falls into the busy
                            // branch and closes the screen.
                            int statusCode = -1;
                            String arrangeName = "";
                            String roleName = "";
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                statusCode = jsonObject.getInt("statusCode");
                                String result = jsonObject.getString("result");
                                JSONObject resultObj = new JSONObject(result);
                                arrangeName = resultObj.getString("userName");
                                roleName = resultObj.getString("roleName");
                            } catch (JSONException e) {

                            }
                            if (statusCode == 0) {
                                Gson gson = new Gson();
                                HomeworkRequestAssignState homeworkAssignState = gson.fromJson(s, HomeworkRequestAssignState.class);
                                // 检查状态和更改状态
                                mHangupIdsList = homeworkAssignState.getResult();
                            } else if (statusCode == -4031) {
                                // 不允许代发作业
                                ToastUtil.showNoticeToast(ctx, getResources().getString(R.string.homework_allow_subsuite));
                                finish();
                            } else {
                                // 老师或者代发的学生正在布置作业
                                String tipsText = "老师正在创建作业,请稍后再试!";
                                // With a name, a non-teacher role yields a message naming the
                                // student who is assigning on behalf; a teacher's name is put in
                                // front of the default message.
                                if (!StringUtils.isEmpty(arrangeName)) {
                                    if (!roleName.equals("teacher")) {
                                        tipsText = arrangeName + "同学正在代发作业,请稍后再试!";
                                    } else {
                                        tipsText = arrangeName + tipsText;
                                    }
                                }

                                ToastUtil.showNoticeToast(ctx, tipsText);

                                finish();
                            }
                        }
                    });

        } else {
            NetAlertEnum.NO_NET.showToast();
        }
    }

    /**
     * Sends the held hang-up ids joined by commas; the reply is parsed but its values are not
     * used. Without a network connection only a toast is shown, and with no ids nothing is sent.
     */
    private void releaseHomeworkAssignState() {
        if (Util.isNetOn()) {
            if (!CollectionUtils.isEmpty(mHangupIdsList)) {
                RequestParams params = new RequestParams();
                params.put("hangupIds", StringUtil.join(mHangupIdsList, ","));

                app.getClient().get(this, UrlConfig.updateHomeworkAssignState, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            JSONObject obj = new JSONObject(s);

                            int statusCode = obj.getInt("statusCode");
                            boolean result = obj.getBoolean("result");
                        } catch (Exception e) {

                        }
                    }
                });
            }

        } else {
            NetAlertEnum.NO_NET.showToast();
        }
    }

    /**
     * Loads the draft for editing. Without a token for the URL no request is made and the screen
     * closes. A failed request, a non-zero status, an empty result or bad JSON closes the screen.
     */
    private void getHomeworkInfoFromNet() {

        if (Util.isNetOn()) {

            showLoadingDialog("加载作业草稿");
            RequestParams params = new RequestParams();
            params.add("uid", app.getCurrentUser().getUserId());
            params.add("homeworkId", String.valueOf(homeworkId));

            String url = UrlConfig.TaskInformation;
            if (app.getToken(url) == null) {
                ToastUtil.showErrorToast(HomeworkArrangeView.this, res.getString(R.string.info_token_fail));
                DialogUtil.cancelDialog(mLoadingDialog);
                finish();
            } else {
                app.getClient().get(this, url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String receiveMsg, Throwable throwable) {
                        NetAlertEnum.showHttpFailureToast(i);
                        DialogUtil.cancelDialog(mLoadingDialog);
                        finish();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String receiveMsg) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        try {
                            JSONObject jasoninfo = new JSONObject(receiveMsg);
                            // getString throws when "result" is absent, which lands in the outer
                            // catch and closes the screen.
                            if (!StringUtils.isEmpty(jasoninfo.getString("result"))
                                    && jasoninfo.getInt("statusCode") == 0) {
                                Gson gson = new Gson();

                                Type type = new TypeToken<HomeworkDeatailInformationGet>() {
                                }.getType();
                                // questionCard is set to null before mapping so Gson skips that
                                // part of the reply.
                                jasoninfo.getJSONObject("result").put("questionCard", null);
                                String data = jasoninfo.getString("result");
                                taskInfoModel = gson.fromJson(data, type);

                                fillEditInfo();
                            } else {
                                try {
                                    JSONObject object = new JSONObject(receiveMsg);
                                    String statusMsg = object.getString("statusMsg");
                                    // -4015 means the draft was already deleted, so
                                    // DELETE_ASSIGN_HOMEWORK is posted for other screens to drop
                                    // it; any other status shows the server's message. The screen
                                    // closes in both cases.
                                    if (object.optInt("statusCode") == -4015) {
                                        EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, homeworkId));
                                        ToastUtil.showNoticeToast(ctx, res.getString(R.string.homework_already_delete));
                                    } else {
                                        ToastUtil.showErrorToast(ctx, statusMsg == null ? "" : statusMsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                });
            }
        } else {
            NetAlertEnum.NO_NET.showToast();
            finish();
        }
    }

    /**
     * 填充编辑数据
     */
    private void fillEditInfo() {
        //学科
        if (!CollectionUtils.isEmpty(subjectModels)) {
            for (SubjectModel s : subjectModels) {
                if (s.getSubjectId().equals(taskInfoModel.getSubjectCode())) {
                    subject = s;
                    break;
                }
            }
        } else {
            subject = new SubjectModel();
            subject.setSubjectId(taskInfoModel.getSubjectCode());
            subject.setSubjectName(taskInfoModel.getSubjectName());
        }

        tvSubject.setText(taskInfoModel.getSubjectName());

        //标题
        title = taskInfoModel.getTitle();
        mHomeWorkTitleEdit.setText(title);

        //作业描述
        mHomeworkContentEdit.setText(taskInfoModel.getContent());

        // 口语作业
        String extInfo = taskInfoModel.getExtInfo();
        if (!StringUtils.isEmpty(extInfo)) {
            String evaluateContent = "";
            try {
                JSONObject jsonObject = new JSONObject(extInfo);
                evaluateContent = jsonObject.getString("evaluateContent");
            } catch (Exception e1) {
            }
            taskInfoModel.setEvaluateContent(evaluateContent);
            etOralContent.setText(evaluateContent);
        }
        //设置截至时间
        deadTime = taskInfoModel.getDeadLine();
        if (!StringUtils.isEmpty(deadTime)) {
            // Keeps the first 16 characters, which drops the seconds in a deadline written as
            // YYYY-MM-DD HH:MM:SS; the deadline must be at least that long.
            String showTimeStr = deadTime.substring(0, 16);
            mDeadlineDateText.setText(showTimeStr);
        }

        int type = taskInfoModel.getType();
        // Types 5 and 6 turn oral mode on; because showOralUI clears the content text, an oral
        // draft ends with its content field empty.
        if (type == 6 || type == 5) {
            oral_evaluation_btn.setCheck(true);
            showOralUI(true);
        }

        //发布模式
        mPublicMode = taskInfoModel.getPubLevel();
        // Any pubLevel other than 0 checks the private button, and the radio listener then updates
        // the tip.
        if (mPublicMode == 0) {
            rbPublic.setChecked(true);
        } else {
            rbPrivate.setChecked(true);
        }

        //附件
        if (!CollectionUtils.isEmpty(taskInfoModel.getAttacheList())) {
            setImgAndRecordBtnClickable(false);

            List<HomeworkCardAttachItemModel> picAttachments = new ArrayList<HomeworkCardAttachItemModel>();
            List<HomeworkCardAttachItemModel> audioAttachments = new ArrayList<HomeworkCardAttachItemModel>();
            for (int j = 0; j < taskInfoModel.getAttacheList().size(); j++) {
                HomeworkCardAttachItemModel attachItemModel = taskInfoModel.getAttacheList().get(j);
                int attachType = attachItemModel.type;
                if (attachType == 1) {
                    audioAttachments.add(attachItemModel);
                } else if (attachType == 0) {
                    picAttachments.add(attachItemModel);
                }
            }

            // A draft with audio shows its recording using the server URLs; the first picture's
            // preview URL becomes the header image. recordUrl is set to the download URL so
            // generateAttachments can tell whether it changed.
            if (audioAttachments.size() > 0) {
                from = FROM_RECORD;
                HomeworkCardAttachItemModel first = audioAttachments.get(0);
                if (picAttachments.size() > 0) {
                    HomeworkCardAttachItemModel picFirst = picAttachments.get(0);
                    recordImageUrl = picFirst.previewUrl;
                }

                recordName = first.attachName;
                recordUrl = first.downloadUrl;
                recordLength = first.duration;

                if (!StringUtil.isBlank(recordImageUrl)) {
                    mOnlyRecordLayout.setVisibility(View.GONE);
                    mRecordLayout.setVisibility(View.VISIBLE);
                    recordWithPic.setAudioBackground(recordImageUrl, recordImageUrl);
                    recordWithPic.initData(recordLength, recordName, recordUrl, true);

                } else {
                    mOnlyRecordLayout.setVisibility(View.VISIBLE);
                    mRecordLayout.setVisibility(View.GONE);
                    singleAudioView.initData(recordLength, recordName, recordUrl, true);

                }
            } else {
                // A picture draft lists its pictures as network entries (from 3) with their
                // download URLs, which generateAttachments matches later to decide what to delete.
                from = FROM_ALBUM;
                mPiclist.clear();
                for (HomeworkCardAttachItemModel pic : picAttachments) {
                    PicModel model = new PicModel();
                    model.setFrom(3);
                    model.setUrl(pic.downloadUrl);
                    mPiclist.add(model);

                }
                PicModel add = new PicModel();
                add.setFrom(0);
                mPiclist.add(add);
                mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 1, callBack);
                mPicgrid.setAdapter(mPicadapter);
                mPicgrid.setOnItemClickListener(picgridItemclicklistener);
            }

        }

        // Loads receivers to build the summary "names等N人": class names first, then matched student
        // names. N counts the members of each selected class plus each matched student, so class
        // C1 with 30 members and one student gives "C1、name等31人". A failed load leaves the
        // receivers untouched.
        ReceiverGetter.getReceiverList(new ReceiverGetter.GetListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(boolean isSuccess, List<ClazzConnectModel> result, String errorMsg) {
                if (isSuccess) {
                    List<String> tSelectedClassIds = new ArrayList<String>();
                    List<String> tSelectedUserIds = new ArrayList<String>();
                    StringBuilder titleSb = new StringBuilder();
                    int count = 0;
                    showSelectedTitle = "";

                    for (int j = 0; j < taskInfoModel.getClassInfoList().size(); j++) {
                        HashMap<String, String> map = taskInfoModel.getClassInfoList().get(j);
                        tSelectedClassIds.add(map.get("classId"));
                        titleSb.append(map.get("className")).append("、");
                    }

                    for (ClazzConnectModel clazz : result) {
                        for (String selectClazzId : tSelectedClassIds) {
                            if (clazz.getClassId().equals(selectClazzId)) {
                                count += clazz.getConnector().size();
                            }
                        }
                    }

                    if (!CollectionUtils.isEmpty(taskInfoModel.getStudentIds())) {
                        tSelectedUserIds.addAll(taskInfoModel.getStudentIds());
                    }
                    for (ClazzConnectModel clazz : result) {
                        List<UserModel> users = clazz.getConnector();
                        for (UserModel user : users) {
                            for (int i = 0; i < tSelectedUserIds.size(); i++) {
                                if (user.getUserId().equals(tSelectedUserIds.get(i))) {
                                    titleSb.append(user.getUserName()).append("、");
                                    count++;
                                }
                            }
                        }
                    }
                    // Current selections are replaced only when the draft has entries of that
                    // kind.
                    if (!CollectionUtils.isEmpty(tSelectedClassIds)) {
                        selectedClassIds.clear();
                        selectedClassIds.addAll(tSelectedClassIds);
                    }
                    if (!CollectionUtils.isEmpty(tSelectedUserIds)) {
                        selectedUserIds.clear();
                        selectedUserIds.addAll(tSelectedUserIds);
                    }
                    if (titleSb.length() > 0) {
                        titleSb.deleteCharAt(titleSb.length() - 1);
                        titleSb.append("等").append(count).append("人");
                    }
                    showSelectedTitle = titleSb.toString();
                    tvReceiver.setText(showSelectedTitle);
                }
            }
        });

    }

    private AdapterView.OnItemClickListener picgridItemclicklistener = new AdapterView.OnItemClickListener() {
        // 进去看大图
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any cell except the last one (the add cell) opens the preview of all non-placeholder
            // pictures at the tapped position, which lines up because the placeholder is last; the
            // result comes back as request 110.
            if (position != (mPicadapter.getCount() - 1)) {
                Intent intent = new Intent(HomeworkArrangeView.this, AlbumPagerView.class);

                ArrayList<LocalFileModel> templist = new ArrayList<LocalFileModel>();

                for (PicModel model : mPiclist) {
                    LocalFileModel tempmodel = new LocalFileModel();

                    tempmodel.setFilePath(model.getUrl());
                    tempmodel.setSelect(true);

                    if (model.getFrom() == 0) {
                        continue;
                    }
                    templist.add(tempmodel);

                }
                AlbumListModel.setList(templist);
                intent.putExtra("from", 2);
                intent.putExtra("image_index", position);
                startActivityForResult(intent, 110);

            } else {
                // A count above 9 means 9 pictures plus the placeholder, so no more may be added;
                // otherwise the picker is limited to the remaining slots.
                if (mPicadapter.getCount() > 9) {
                    ToastUtil.showErrorToast(ctx, "您不能上传超过9张图片");
                } else {
                    Intent intent = new Intent(HomeworkArrangeView.this, AlbumView.class);
                    intent.putExtra("maxnum", 9 - mPiclist.size() + 1);
                    intent.putExtra("from", AlbumView.FROM_HOMEWORK);
                    startActivityForResult(intent, 0);

                }
            }
        }
    };

    /**
     * Needs a token for the delete URL; success requires statusCode 0 and a true result, which
     * posts the delete and count-change events and closes. Parse errors are ignored and the screen
     * stays open.
     */
    private void homeworkDelete() {
        String url = UrlConfig.HOMEWORK_DELETE;

        if (EClassApplication.getApplication().getToken(url) == null) {
            ToastUtil.showErrorToast(app, res.getString(R.string.info_token_fail));

        } else {
            RequestParams params = new RequestParams();
            String teacherId = app.getCurrentUser().getUserId();
            params.add("teacherId", teacherId);
            params.add("homeworkAssignId", String.valueOf(taskInfoModel.getId()));
            app.getClient().get(app, url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int position, Header[] headers, String content, Throwable throwable) {
                    ToastUtil.showNoticeToast(app, res.getString(R.string.group_delete_fail));
                }

                @Override
                public void onSuccess(int position, Header[] headers, String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int statusCode = jsonObject.optInt("statusCode");
                        boolean result = jsonObject.optBoolean("result");
                        if (statusCode == 0 && result) {
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, homeworkId));
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.FEED_COUNT_CHANGE));
                            ToastUtil.showNoticeToast(app, res.getString(R.string.group_delete_success));
                            finish();
                        } else {
                            ToastUtil.showNoticeToast(app, res.getString(R.string.group_delete_fail));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Same flow as homeworkAssign, but every post sends an update with the draft's id and the
     * attachments to delete.
     */
    private void homeworkUpdate(int isAssign) {
        if (Util.isNetOn()) {
            if (checkValidBeforePost(isAssign)) {
                // 是口语评测
                if (isOralEva) {
                    String oralContent = etOralContent.getText().toString();
                    //检测口语内容
                    if (StringUtils.isEmpty(oralContent)) {
                        postHomework(true, isAssign);
                    } else {
                        verifyOralText(oralContent, true, isAssign);
                    }
                } else {
                    postHomework(true, isAssign);
                }
            }
        } else {
            NetAlertEnum.NO_NET.showToast();
        }
    }
}
