/*
 * Lets a teacher, or a student assigning on a teacher's behalf, write a homework assignment over
 * two pages, then save it as a draft or publish it. It either creates a new assignment or updates
 * one whose id arrives in the intent. Page 0 holds the title, subject, text or oral-evaluation
 * content and a single kind of attachment (pictures or one recording). Page 1 repeats the title
 * and adds receivers, deadline and public mode, and its header button submits. Submitting runs
 * checkValidBeforePost, then generateAssignModel, which rebuilds the attachment lists through
 * generateAttachments. The request then goes out either through postAttachmentAndHomeworkInfo
 * (files first) or straight through postHomeworkInfo. Outcomes come back as messages to mHandler,
 * which shows a toast, posts EventBus events and closes the screen.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter;
import com.iflytek.eclass.api.asyncupload.HomeworkAsyncCommitImple;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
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
import com.iflytek.utilities.TransDataManager;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * The fields below hold the editing state shared by both pages, the child-activity results and the
 * submit path. Together, from, mPiclist and the record* fields describe the one attachment kind
 * currently chosen. The selected* lists and showSelectedTitle describe the receivers. Callbacks
 * run later against whatever these fields hold at that moment, so a value read during submit
 * reflects the latest edits rather than the state when the page opened.
 */
public class HomeworkTeacherArrangeView extends InsideActivity {
    /**
     * startActivity时的常用标识符
     **/
    public static final String SUBJECT_NAME = "subjectListInfo";
    // 当前布置作业的类型,默认为普通作业
    public String curHomeworkType = TYPE_NORMAL;
    /**
     * onCreate overwrites curHomeworkType with the KEY_HOMEWORK_TYPE extra, so the field's initial
     * TYPE_NORMAL is replaced as soon as the activity starts. initHeader, generateAssignModel and
     * generateHomeworkAssignNewModel compare against the literal "key_type_oral" instead of
     * TYPE_ORAL, so changing these values means changing those literals as well.
     */
    public static final String TYPE_NORMAL = "key_type_normal";
    public static final String TYPE_ORAL = "key_type_oral";
    private static final String TAG = "HomeworkArrangeView";

    // 图片的集合
    public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>();
    // 作业提交类型
    private int commitType = 1;
    // 附件的来源
    public String from = "";
    /**
     * from holds FROM_CAMERA, FROM_ALBUM, FROM_RECORD or the empty string. Empty means no
     * attachment. checkValidBeforePost treats a non-empty value as "has attachment", and
     * generateAttachments picks its picture or recording branch from it. Every delete handler
     * resets it to empty, and every picker result sets it from the FROM_TYPE extra.
     */
    public static final String FROM_TYPE = "from_type";
    public static final String FROM_CAMERA = "from_camera";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_RECORD = "from_record";
    /**
     * Key of the string list of picture paths or URLs delivered by the picker and preview
     * activities. onNewIntent, the result-code-30 branch and the request-110 branch of
     * onActivityResult all read it.
     */
    public static final String URLS = "urls";

    /**
     * 消息常量
     **/
    // 成功
    private static final int MSG_SUCCESS = 0;
    // 失败
    private static final int MSG_FAILURE = 1;

    /**
     * Intent extra read in onCreate to choose between TYPE_NORMAL and TYPE_ORAL. It decides which
     * content layout initView shows and which subjects initSubject offers.
     */
    public static final String KEY_HOMEWORK_TYPE = "homework_type";
    /** 编辑控件 **/
    // 第一页的作业标题
    @Bind(R.id.homework_name_p1)
    EditText mHomeWorkTitleEditP1;
    // 第二页的作业标题
    @Bind(R.id.homework_name_p2)
    EditText mHomeWorkTitleEditP2;
    // 作业内容
    @Bind(R.id.post_description)
    EditText mHomeworkContentEdit;

    /** 公共模式选择 **/
    @Bind(R.id.rg_public_mode)
    RadioGroup rgPublicMode;
    @Bind(R.id.rb_public)
    RadioButton rbPublic;
    @Bind(R.id.rb_private)
    RadioButton rbPrivate;
    /**
     * The hint text under the public/private radio group. The OnCheckedChangeListener in initView
     * swaps it whenever mPublicMode changes.
     */
    @Bind(R.id.public_mode_tip)
    TextView publicModeTip;

    /** 录音播放View **/
    @Bind(R.id.attchments_record_layout)
    LinearLayout mRecordLayout;// 录音带图片
    /**
     * Layout shown when the recording carries a cover image. The sibling mOnlyRecordLayout is
     * shown when it does not. onActivityResult and fillEditInfo make exactly one of the two
     * visible, choosing by whether recordImageUrl is blank.
     */
    @Bind(R.id.record_with_pic)
    AudioPlayView recordWithPic;
    @Bind(R.id.btn_delete_record_img)
    ImageView mRecordDeleteImg;

    @Bind(R.id.attchments_only_record_layout)
    LinearLayout mOnlyRecordLayout;// 只有录音
    @Bind(R.id.single_audio_view)
    AudioPlayView singleAudioView;
    @Bind(R.id.btn_delete_record)
    ImageView mOnlyRecordDeleteImg;

    @Bind(R.id.deadline_time)
    TextView mDeadlineDateText;

    /**
     * Request code for HomeworkReceiverView. onActivityResult accepts the receiver result only
     * when both this code and HomeworkReceiverView.RESULT_CODE_FOR_RECEIVER match.
     */
    public static final int REQUEST_CODE_FOR_RECEIVER = 11111;

    /** 常量 **/
    // 编辑框最高字符限制
    private final int MAX_CONTENT_LENGTH = 500;
    /**
     * Upper bound on oral evaluation text. verifyOralText checks it before advancing to page 1,
     * and checkValidBeforePost checks it again on the trimmed text at submit time.
     */
    private final int MAX_ORAL_CONTENT_LENGTH = 2500;
    /**
     * Title length limit in checkValidBeforePost. The pattern check that follows separately caps
     * the space-stripped title at 20 characters, so a title of 21 to 50 non-space characters
     * passes this test but fails the pattern.
     */
    private final int MAX_TITLE_LENGTH = 50;
    /**
     * Used only by the oral text counter in initView, which shows MAX_WORD_LENGTH minus the
     * current length. With 2500 and 120 typed characters the counter reads 2380, and it goes
     * negative once the text is longer.
     */
    public static final int MAX_WORD_LENGTH = 2500;

    /**
     * Subject id compared against subject ids to choose the oral hint text and to limit oral
     * homework subjects in initSubject. initSubject's empty-list fallback writes the same "01"
     * literally instead of using this field.
     */
    private String SUBJECT_ID_CHINESE = "01";
    private String SUBJECT_ID_ENGLISH = "03";
    @Bind(R.id.et_oral_content)
    EditText etOralContent;// 口语内容编辑框
    @Bind(R.id.wordCounterTv)
    TextView wordCounterTv;// 字数统计
    @Bind(R.id.tv_oral_verify_result)
    TextView tvOralVerifyResult; // 口语校验结果显示

    @Bind(R.id.homework_receiver_layout)
    RelativeLayout homeworkReceiverLayout;
    @Bind(R.id.tv_receiver)
    TextView tvReceiver;

    /**
     * 适配器
     **/
    // 图片适配器
    private PicGridWithDeleteAdapter mPicadapter;
    // 输入法管理
    private InputMethodManager imm;

    /** UI 相关 **/
    private Activity ctx;
    private EClassApplication app;
    private Resources res;

    private List<SubjectModel> list;

    /** Model 相关 **/
    //上传的图片/录音文件集合
    final List<File> attachments = new ArrayList<File>();
    //发送的附件集合(图片/录音) 对应attachments
    private List<AttachInfoModel> attachInfoList = new ArrayList<AttachInfoModel>();
    //已发布的附件信息集合 用于Feed已在动态列表展示的信息
    private ArrayList<FeedAttachmentModel> attachs = new ArrayList<FeedAttachmentModel>();
    //观察提示用ids集合
    private ArrayList<String> mHangupIdsList = new ArrayList<String>();

    /**
     * Guards mHandler so that a submission's result is acted on at most once. homeworkAssign and
     * homeworkUpdate reset it to false before sending; the first success or failure message sets
     * it to true, and any later message is then ignored.
     */
    boolean isFinished = false;

    private String title = "";
    /**
     * Set by generateAssignModel to the content after escapeJavaString but before URL encoding.
     * generateFeedModel and generateHomeworkAssignNewModel later copy this intermediate form into
     * the locally built feed.
     */
    private String content;    // 作业内容

    /**
     * Deadline string with seconds, as produced by generateAssignModel. It is null when no
     * deadline label is set. fillEditInfo loads it from the server; the local feed and assignment
     * models read it back.
     */
    private String deadTime;
    //公共模式
    private int mPublicMode = 0;
    /**
     * 0 for pictures and 1 for a recording. generateAttachments sets it, and
     * postAttachmentAndHomeworkInfo passes it into HomeworkInfoBO.
     */
    private int attachmentType;
    private String recordName;
    // 录音的路径
    private String recordUrl;
    // 录音时间长度
    private long recordLength;
    private String recordImageUrl;
    private boolean isStudentAssign = false;// 学生布置作业
    /**
     * Turned on in onCreate when a homeworkId extra is present. It switches the header button and
     * the save menu to homeworkUpdate, makes generateAttachments compute deletions, and makes
     * postHomeworkInfo close the screen without building a feed.
     */
    private boolean isInEditMode = false; // 是否是编辑模式，即更新作业
    private int homeworkId = -1; // 传入的作业ID
    /**
     * Null until getHomeworkInfoFromNet succeeds. The edit-mode branches of generateAttachments,
     * homeworkUpdate and homeworkDelete dereference it, so those paths depend on the draft having
     * loaded.
     */
    private HomeworkDeatailInformationGet taskInfoModel;
    public static final String KEY_HOMEWOEK_ID = "homeworkId";

    private HomeworkOralBookDialog bookDialog;
    private String editionCache;
    private String gradeCache;
    private String volumeCache;

    /** 状态相关 **/
    private int homeworkType;
    //页面状态
    private int pageIndex = 0;
    /**
     * Subject ids passed by the caller for student assignment. initSubject intersects them with
     * the full subject list held in list.
     */
    private ArrayList<String> studentSubjectCode = new ArrayList<String>();

    /** Header **/
    @Bind(R.id.title)
    TextView headerTitle;
    @Bind(R.id.post_save)
    TextView headerOp;
    /**
     * Body 内容层
     */
    // 第一页
    @Bind(R.id.first_page)
    View first_page;
    // 第二页
    @Bind(R.id.second_page)
    View second_page;

    @Bind(R.id.homework_book_layout)
    RelativeLayout bookLayout;

    // 处理发布/保存结果
    private Handler mHandler = new Handler() {
        // Receives the messages posted by sendMessage from the network callbacks. It hides the
        // keyboard and clears the uploaded file list before looking at the result. A success
        // message carries the FeedModel built in postHomeworkInfo; a failure message carries the
        // boxed isAssign flag so the toast can say "save" or "publish".
        @Override
        public void handleMessage(Message msg) {
            hideImm();
            attachments.clear();
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (!isFinished) {
                        FeedModel feed = (FeedModel) msg.obj;
                        DialogUtil.cancelDialog(mLoadingDialog);
                        // isAssign is read back from the assignment model that
                        // generateHomeworkAssignNewModel filled. 0 means a draft was stored and 1
                        // means the homework was published, and the toast text is chosen from it.
                        int isAssign = feed.getHomeworkAssignNew().getIsAssign();
                        String tip;
                        if (isAssign == 0) { // 保存
                            tip = res.getString(R.string.store_success);
                        } else { // 发布
                            tip = res.getString(R.string.post_success);
                        }
                        ToastUtil.showHookToast(HomeworkTeacherArrangeView.this, tip);
                        if (!isInEditMode) {
                            if (isAssign == 1) {
                                int assignType = feed.getHomeworkAssignNew().getAssignType();
                                // Only published assignments that include classes (assignType 1
                                // for classes only, 3 for classes plus students) are announced as
                                // a new trend. Student-only assignments (type 2) and drafts are
                                // skipped; NEW_TASK below is posted for all of them in creation
                                // mode.
                                if (assignType == 3 || assignType == 1) {
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND, feed));
                                }
                            }
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TASK, feed));
                        }
                        // finish() runs before isFinished is set. Both happen in the same handler
                        // call, so no other message can slip in between them.
                        finish();
                        isFinished = true;
                    }
                    break;
                case MSG_FAILURE:
                    if (!isFinished) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        // sendMessage boxed the int isAssign into an Integer, so this unboxing
                        // cast matches what every failure path sends.
                        int isAssign = (Integer) msg.obj;
                        String tip;
                        if (isAssign == 0) { // 保存
                            tip = res.getString(R.string.store_failed);
                        } else { // 发布
                            tip = res.getString(R.string.post_failed);
                        }
                        ToastUtil.showErrorToast(HomeworkTeacherArrangeView.this, tip);
                        isFinished = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receiver ids returned by HomeworkReceiverView or rebuilt by fillEditInfo. getAssignType
     * derives the assignment type from which of the two lists is non-empty, and
     * checkValidBeforePost rejects a teacher submission when both are empty.
     */
    private ArrayList<String> selectedClassIds = new ArrayList<String>();
    private ArrayList<String> selectedUserIds = new ArrayList<String>();
    private String showSelectedTitle = "";

    /**
     * The grid always ends with a placeholder PicModel (from 0) that acts as the "add" cell.
     * Tapping any other cell opens the preview with only the real pictures. The preview list skips
     * the placeholder, which is last, so the tapped position still indexes the same picture.
     */
    private AdapterView.OnItemClickListener picgridItemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position != mPicadapter.getCount() - 1) { // 预览已选图片
                Intent intent = new Intent(HomeworkTeacherArrangeView.this, AlbumPagerView.class);
                ArrayList<LocalFileModel> templist = new ArrayList<LocalFileModel>();
                for (PicModel model : mPiclist) {
                    LocalFileModel tempmodel = new LocalFileModel();
                    tempmodel.setFilePath(model.getUrl());
                    tempmodel.setSelect(true);
                    if (model.getFrom() != 0) {
                        templist.add(tempmodel);
                    }
                }
                AlbumListModel.setList(templist);
                intent.putExtra("from", 2);
                intent.putExtra("image_index", position);
                startActivityForResult(intent, 110);
            } else if (mPicadapter.getCount() > 9) { // 最多9张图片
                ToastUtil.showErrorToast(ctx, "您不能上传超过9张图片");
            } else { // 添加图片
                Intent intent = new Intent(HomeworkTeacherArrangeView.this, AlbumView.class);
                // Asks the picker for only as many pictures as still fit. With 3 pictures plus the
                // placeholder, size is 4 and maxnum is 9 - 4 + 1 = 6, which brings the total to 9.
                intent.putExtra("maxnum", 9 - mPiclist.size() + 1);
                intent.putExtra("from", 17);
                startActivityForResult(intent, 0);
            }
        }
    };
    // 标题填写监听
    private TextWatcher etP1Watcher = new TextWatcher() {
        // Copies page-1 title edits into the page-2 title field. gotoPage attaches etP1Watcher or
        // etP2Watcher, never both at once, so the mirrored setText does not bounce back and loop.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mHomeWorkTitleEditP2.setText(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * The page-2 counterpart, which copies edits back into the page-1 title. generateAssignModel
     * and checkValidBeforePost read only mHomeWorkTitleEditP1, so this mirroring is what carries a
     * title typed on page 2 into the request.
     */
    private TextWatcher etP2Watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mHomeWorkTitleEditP1.setText(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Comma-separated contextIds of server attachments to remove, built by generateAttachments in
     * edit mode. It is assigned only when some id was collected, and homeworkUpdate sends it only
     * when non-empty.
     */
    private String delContextIds = "";

    /**
     * The subjects the user may pick, built once by initSubject. onCreate shows the first entry
     * and makes the subject rows clickable only when there is more than one. subject is the
     * current choice, and its id becomes the request's subject code.
     */
    private List<SubjectModel> subjectModels = new ArrayList<>();
    private SubjectModel subject;
    private BottomListDialog subjectListDialog;
    private BottomListDialog backDialog;
    private LoadingDialog mLoadingDialog;

    /**
     * Callback from the picture adapter. Removing the last picture goes through hasDeleteAllPic,
     * which clears from and re-enables both attachment buttons so another attachment kind can be
     * chosen.
     */
    private PicGridWithDeleteAdapter.DeleteCallBack callBack = new PicGridWithDeleteAdapter.DeleteCallBack() {
        @Override
        public void deleteAttaches() {
        }

        @Override
        public void deleteAllAttaches() {
            hasDeleteAllPic();
        }
    };

    /**
     * Ids of the back-dialog menu entries. showBackDialog matches the tapped item's id against
     * these to choose between save, delete and quit.
     */
    private String MENU_ID_SAVE_STORE = "save_store";
    private String MENU_ID_DELETE_STORE = "delete_store";
    private String MENU_ID_BACK = "back";
    private List<BackMenuItem> backMenuList;
    @Bind(R.id.tv_subject_chinese)
    TextView textViewChinese;
    @Bind(R.id.tv_subject_chinese_one)
    TextView textViewChineseOne;
    @Bind(R.id.homework_subject_layout_chinese)
    RelativeLayout subJectRelativeLayout;
    @Bind(R.id.homework_subject_layout_chinese_one)
    RelativeLayout subJectRelativeLayoutOne;
    @Bind(R.id.arrow_subject_chinese)
    ImageView imageViewSubjectChinese;
    @Bind(R.id.arrow_subject_chinese_one)
    ImageView imageViewSubjectChineseOne;

    @Bind(R.id.content_layout)
    View contentLayout;

    @Bind(R.id.oral_layout)
    View oralLayout;
    /**
     * Preferences file opened under SUBJECT_NAME in onCreate; no other method reads or writes it.
     */
    SharedPreferences mSubjectSp;

    @Bind(R.id.deadline_ico)
    RelativeLayout mChooseDeadLineIcon;
    @Bind(R.id.icon_pic)
    ImageView mPicImage;
    @Bind(R.id.icon_recorder)
    ImageView mRecordImage;
    @Bind(R.id.picgrid)
    MyGridView mPicgrid;
    private ChooseTimeDialog mChooseTimeDialog;


    /**
     * Order matters here. The intent extras must be read before initSubject because it reads
     * isStudentAssign, studentSubjectCode, curHomeworkType and list. initSubject must run before
     * initView, which uses subject for the oral hint, the receiver click handler and the default
     * title. The draft fetch runs last and overwrites those defaults when it completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homework_teacher_arrange);

        this.ctx = this;

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (EClassApplication) getApplication();
        mSubjectSp = app.getSharedPreferences(SUBJECT_NAME, Context.MODE_PRIVATE);
        res = getResources();
        // 设置统计用户
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        homeworkId = getIntent().getIntExtra(KEY_HOMEWOEK_ID, -1);
        curHomeworkType = getIntent().getStringExtra(KEY_HOMEWORK_TYPE);
        studentSubjectCode = getIntent().getStringArrayListExtra("subjects");
        isStudentAssign = getIntent().getBooleanExtra("isStudent", false);
        // The full subject catalogue handed over through TransDataManager. initSubject looks up
        // names in it for the student subject codes.
        list = (List<SubjectModel>) TransDataManager.getInstance().get(TransDataManager.MyKey.ALL_STUDENT_SUBJECTS, true);
        initSubject(null);

        initView();
        // The subject rows are only clickable when there is a choice. With one subject the arrow
        // is hidden and the name is shown as fixed text; with zero subjects neither branch runs,
        // although initSubject always adds a fallback entry.
        if (subjectModels.size() == 1) {
            imageViewSubjectChinese.setVisibility(View.INVISIBLE);
            textViewChinese.setText(subjectModels.get(0).getSubjectName());
        }
        if (subjectModels.size() > 1) {
            textViewChinese.setText(subjectModels.get(0).getSubjectName());
            subJectRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubjectDialog(textViewChinese);
                }
            });
        }

        if (subjectModels.size() == 1) {
            imageViewSubjectChineseOne.setVisibility(View.INVISIBLE);
            textViewChineseOne.setText(subjectModels.get(0).getSubjectName());
            LogUtil.info("NYC", "" + subjectModels.size() + "-------");
        }
        if (subjectModels.size() > 1) {
            textViewChineseOne.setText(subjectModels.get(0).getSubjectName());
            subJectRelativeLayoutOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubjectDialog(textViewChineseOne);
                }
            });
        }

        // A homework id of -1 (the default when the extra is absent) means creation mode. Any
        // other id switches to edit mode and loads the existing draft, and the screen closes if
        // that load fails.
        if (homeworkId != -1) {
            isInEditMode = true;
            getHomeworkInfoFromNet();
        }
    }

    /**
     * Wires every listener and sets defaults for page 0. It must run after initSubject, because
     * the oral hint, the receiver click handler and the default title are only set up when subject
     * is non-null.
     */
    public void initView() {

        // Showing page 0 first also attaches etP1Watcher, so the default titles set further down
        // are mirrored between the two title fields from the start.
        gotoPage(pageIndex);

        /**根据口语还是普通初始化页面*/
        if (curHomeworkType.equals(TYPE_ORAL)) {
            contentLayout.setVisibility(View.GONE);
            oralLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            oralLayout.setVisibility(View.GONE);
        }
        // 显示剩余字数
        etOralContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the remaining count from the whole text on every change instead of
                // using the change delta. For example, 2490 characters leaves 10.
                wordCounterTv.setText(getString(R.string.view_note_publish_words_left, MAX_WORD_LENGTH - etOralContent
                        .getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On page 1 the button submits: an update in edit mode, a new assignment otherwise, with
        // isAssign 1 meaning publish. On page 0 it moves to page 1. For oral homework it first
        // validates the text, and the verify methods do the page change themselves only when the
        // text passes.
        headerOp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pageIndex == 1) {
                    if (isInEditMode) { // 编辑模式
                        homeworkUpdate(1);
                    } else { // 创建模式
                        homeworkAssign(1);
                    }
                } else {
                    if (curHomeworkType.equals(TYPE_ORAL)) { // 口语作业
                        String oralContent = etOralContent.getText().toString();
                        // Empty oral text is allowed for English and moves straight to page 1,
                        // while for Chinese it is rejected with a notice. The choice is made on
                        // the subject's display name rather than its id.
                        if (StringUtils.isEmpty(oralContent) && subject.getSubjectName().equals("英语")) { // 英语可以为空
                            pageIndex++;
                            gotoPage(pageIndex);
                        } else {
                            if (StringUtils.isEmpty(oralContent) && subject.getSubjectName().equals("语文")) {
                                ToastUtil.showNoticeToast(app, "请输入中文评测内容");
                            } else {
                                if (subject.getSubjectName().equals("语文")) {
                                    verifyOralChineseText(oralContent);
                                } else {
                                    verifyOralText(oralContent);
                                }
                            }
                        }
                    } else {
                        pageIndex++;
                        gotoPage(pageIndex);
                    }
                }
            }
        });
        // The Chinese hint is used only for subject id "01"; every other subject gets the English
        // hint. showSubjectDialog repeats this rule when the subject changes.
        if (subject != null) {
            if (SUBJECT_ID_CHINESE.equals(subject.getSubjectId())) { // 口语提示语
                etOralContent.setHint(R.string.homework_oral_tip_chinese);
            } else {
                etOralContent.setHint(R.string.homework_oral_tip_english);
            }
        }
        // The receiver picker gets the current selection so it can show it pre-checked. The
        // subject id is added only for teachers, which lets the picker limit choices to that
        // subject.
        if (subject != null) {
            homeworkReceiverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, HomeworkReceiverView.class);
                    // 传递已选择的接收人
                    intent.putExtra("key_show_selected_title", showSelectedTitle);
                    intent.putExtra("key_selected_user_id", selectedUserIds);
                    intent.putExtra("key_selected_class_id", selectedClassIds);
                    if (!isStudentAssign) { // 非学生模式
                        intent.putExtra("key_subject_id", subject.getSubjectId());
                    }
                    startActivityForResult(intent, REQUEST_CODE_FOR_RECEIVER);
                }
            });
        }
        // 默认作业标题为 周几 + 科目名称 + 作业
        String homeworkTitle = getHomeworkTitle();
        // The default title is the weekday plus the subject name plus the word for homework, for
        // example "周三" followed by the subject name and "作业". fillEditInfo replaces it with the
        // stored title in edit mode.
        mHomeWorkTitleEditP1.setText(homeworkTitle);
        mHomeWorkTitleEditP2.setText(homeworkTitle);

        mHomeworkContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeworkContentEdit.requestFocus();
                mHomeworkContentEdit.setCursorVisible(true);
            }
        });
        bookLayout.setVisibility(View.GONE);

        // Removing the recording clears from and re-enables the picture and record buttons. The
        // record* fields keep their values, but generateAttachments no longer reads them once from
        // is empty.
        mOnlyRecordDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnlyRecordLayout.setVisibility(View.GONE);
                from = "";
                singleAudioView.release();
                setImgAndRecordBtnClickable(true);
            }
        });

        mRecordDeleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRecordLayout.setVisibility(View.GONE);
                from = "";
                recordWithPic.release();
                setImgAndRecordBtnClickable(true);

            }
        });

        // The left button clears the deadline by restoring the "no time" label, which
        // generateAssignModel then treats as no deadline. The right button accepts the picked time
        // only when it lies after the current time.
        mChooseDeadLineIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //点击显示时间选择Dialog
                showChooseTimeDialog(new DialogInterface.OnClickListener() { // leftClick

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeadlineDateText.setText(res.getString(R.string.homework_arrange_no_time));
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() { // rightClick

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ":00" seconds are added to the picked date so DateUtil.beyondCurrTime
                        // can parse it. The label shows it without seconds, and
                        // generateAssignModel adds ":00" back. A ParseException leaves the dialog
                        // open.
                        String selectedDate = mChooseTimeDialog.getDate() + " " + mChooseTimeDialog.getTime() + ":00";
                        try {
                            // 不能小于当前时间
                            if (!DateUtil.beyondCurrTime(selectedDate)) {
                                ToastUtil.showNoticeToast(HomeworkTeacherArrangeView.this, getResources().getString(R.string.before_curr_time));
                            } else {
                                mDeadlineDateText.setText(
                                        mChooseTimeDialog.getDate() + " " + mChooseTimeDialog.getTime());
                                dialog.dismiss();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, true, getResources().getString(R.string.set_deadline_time));
            }
        });

        // Opens the recorder. Its result comes back through onActivityResult with result code 20,
        // carrying the recording extras.
        mRecordImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeworkTeacherArrangeView.this, MediaRecordView.class);
                intent.putExtra("from", 7);
                startActivityForResult(intent, 0);
            }
        });

        // maxnum is passed only when pictures already exist, and then equals 9 - size + 1 as in
        // the grid listener. With an empty list the picker's own default limit applies.
        mPicImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeworkTeacherArrangeView.this, AlbumView.class);
                intent.putExtra("from", 17);
                if (mPiclist.size() > 0) {
                    intent.putExtra("maxnum", 9 - mPiclist.size() + 1);
                }
                startActivityForResult(intent, 0);
            }
        });
        // mPublicMode goes into the request's public level: 0 for public and 2 for private. When a
        // draft is loaded, fillEditInfo checks the public button for 0 and the private button for
        // any other value.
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
                }
            }
        });
    }

    /**
     * Page 0 shows "next" and a title that depends on the homework type; page 1 shows the
     * save/publish label and the settings title. gotoPage calls this on every page change.
     */
    private void initHeader(int page) {
        if (page == 0) {
            headerOp.setText(R.string.next);
            if (("key_type_oral").equals(curHomeworkType)) {
                headerTitle.setText(R.string.homework_type_oral);
            } else {
                headerTitle.setText(R.string.homework_type_normal);
            }
        } else {
            headerOp.setText(R.string.send_save);
            headerTitle.setText(R.string.homework_setting);
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
     * weekDays directly. Wednesday gives 4 - 1 = 3, which is "周三". The w < 0 guard only clamps a
     * value outside that range.
     */
    public static String getWeekOfDate() {
        Date dt = new Date();
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }

        return weekDays[w];
    }


    /**
     * 当选择图片或者是录音后不能够选择图片和录音
     *
     * @param isClickable 是否可点击
     */
    private void setImgAndRecordBtnClickable(boolean isClickable) {

        // Pictures and a recording exclude each other. Once either is attached, both buttons are
        // disabled and greyed. They are re-enabled only when that attachment is removed.
        if (isClickable) {
            mPicImage.setClickable(true);
            mPicImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_selector));
            mRecordImage.setClickable(true);
            mRecordImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_selector));
        } else {
            mRecordImage.setClickable(false);
            mRecordImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_dis));
            mPicImage.setClickable(false);
            mPicImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_dis));
        }
    }

    /**
     * Handles picture results delivered as a new intent instead of an activity result. The
     * trailing placeholder is removed, album paths are appended with from 2, the placeholder is
     * re-added at the end, and the adapter is rebuilt so the grid shows the new list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setImgAndRecordBtnClickable(false);
        from = intent.getStringExtra(FROM_TYPE);

        if (mPiclist.size() > 0)
            mPiclist.remove(mPiclist.size() - 1);

        if (FROM_ALBUM.equals(from)) {
            ArrayList<String> urls = intent.getStringArrayListExtra(URLS);
            for (String str : urls) {
                PicModel model = new PicModel();
                model.setFrom(2);
                model.setUrl(str);
                mPiclist.add(model);
            }
        }

        PicModel model = new PicModel();
        model.setFrom(0);
        mPiclist.add(model);

        mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 1, callBack);
        mPicgrid.setAdapter(mPicadapter);
        mPicgrid.setOnItemClickListener(picgridItemclicklistener);

        super.onNewIntent(intent);
    }

    /**
     * Results are told apart by code. Receiver results carry the selection, result code 20 carries
     * a recording, and 30 carries new picture paths. Request 110 with RESULT_OK returns the full
     * picture list kept after preview. The first matching branch wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == REQUEST_CODE_FOR_RECEIVER && resultCode == HomeworkReceiverView.RESULT_CODE_FOR_RECEIVER) {
            showSelectedTitle = data.getStringExtra("key_show_selected_title");
            if (StringUtils.isEmpty(showSelectedTitle)) {
                tvReceiver.setText(R.string.please_choose);
            } else {
                tvReceiver.setText(showSelectedTitle);
            }
            selectedClassIds = data.getStringArrayListExtra("key_selected_class_id");
            selectedUserIds = data.getStringArrayListExtra("key_selected_user_id");
        } //录音
        else if (resultCode == 20) {
            // A recording result. The layout used depends on whether a cover image came with it:
            // with one, recordWithPic shows the image behind the audio; without one, the single
            // audio view is used.
            setImgAndRecordBtnClickable(false);
            recordImageUrl = data.getStringExtra("record_image");
            from = data.getStringExtra(FROM_TYPE);
            recordName = data.getStringExtra("record_name");
            recordUrl = data.getStringExtra("record_url");
            recordLength = data.getLongExtra("record_length", 0L);
            //录音带图片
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

            if (mPiclist.size() > 0)
                mPiclist.remove(mPiclist.size() - 1);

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
            PicModel model = new PicModel();
            model.setFrom(0);
            mPiclist.add(model);

            mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 1, callBack);
            mPicgrid.setAdapter(mPicadapter);
            mPicgrid.setOnItemClickListener(picgridItemclicklistener);

        } else if (resultCode == RESULT_OK && requestCode == 110) {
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

            PicModel model = new PicModel();
            model.setFrom(0);
            mPiclist.add(model);

            mPicadapter.notifyDataSetInvalidated();
            LogUtil.debug(TAG, "图片数量" + mPicadapter.getCount());

            // A count of 1 means only the placeholder is left, i.e. every picture was removed in
            // the preview. The list is emptied and the attachment buttons are re-enabled,
            // mirroring hasDeleteAllPic.
            if (mPicadapter.getCount() == 1) {
                mPiclist.clear();
                from = "";

                mPicadapter.notifyDataSetInvalidated();
                setImgAndRecordBtnClickable(true);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发布或者保存逻辑，参数为1发布，为0保存
     *
     * @param isAssign 1发布，0保存
     */
    @SuppressWarnings("unchecked")
    private void homeworkAssign(final int isAssign) {
        // Creation path. It validates, builds the request, shows a loading dialog and then
        // uploads. With attachments the files are uploaded first and the homework is posted
        // afterwards; without them the homework is posted directly. Either way the result reaches
        // mHandler, and isAssign 0 means save draft while 1 means publish.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else if (checkValidBeforePost(isAssign)) {
            // Cleared so that the result of this submission is handled even if an earlier one
            // already set the flag.
            isFinished = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "homeworkex.assign");
            // 封装
            RequestAssignModel requestAssignModel = generateAssignModel(isAssign);
            if (requestAssignModel != null) {
                String json = new Gson().toJson(requestAssignModel);
                params.put("assignModel", json);
                String ingMsg = null;
                if (isAssign == 0) { // 保存
                    ingMsg = res.getString(R.string.store_ing);
                } else { // 发布
                    ingMsg = res.getString(R.string.post_ing);
                }
                showLoadingDialog(ingMsg);
                // 存在附件
                if (!CollectionUtils.isEmpty(attachInfoList)) {
                    // attachInfoList is filled by generateAttachments inside generateAssignModel
                    // above. This check therefore reflects the current attachments, and it must
                    // come after that call.
                    postAttachmentAndHomeworkInfo(params, isAssign);

                } else {
                    postHomeworkInfo(params, isAssign);
                }
            }
        }
    }

    /**
     * Two-step upload. First the server is asked for upload slots for the attachments, described
     * as JSON. Its response, together with the files and a HomeworkInfoBO, goes to startHomework.
     * When that upload finishes, the contextIds from its result are added to params and the
     * homework itself is posted. A failure at either step sends MSG_FAILURE.
     */
    private void postAttachmentAndHomeworkInfo(final Map<String, String> params, final int isAssign) {
        ResultCallback listener = new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                sendMessage(MSG_FAILURE, isAssign);
            }

            private Map<String, Object> resultMap;

            @Override
            public void onResponse(String response) {
                // Bundles the attachment type, homework type, request params, local attachment
                // models and current title for the async committer, so it has everything needed to
                // finish the post.
                HomeworkInfoBO homeworkInfo = new HomeworkInfoBO(attachmentType, homeworkType, "", params, attachs, mHomeWorkTitleEditP1.getText().toString());
                HomeworkAsyncCommitImple.getInstance(HomeworkTeacherArrangeView.this).startHomework(response, attachments, attachInfoList,
                        homeworkInfo, new ResultCallback<HomeworkUploadInfoBO>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        sendMessage(MSG_FAILURE, isAssign);
                    }

                    @Override
                    public void onResponse(HomeworkUploadInfoBO homeworkUploadInfoBO) {
                        List<String> contextIds = new ArrayList<String>();
                        for (UploadInfo info : homeworkUploadInfoBO.getResult()) {
                            contextIds.add(info.getContextId());
                        }
                        // The uploaded files' contextIds are joined in the order of the upload
                        // result, for example "a1,a2". postHomeworkInfo then sends them alongside
                        // assignModel.
                        params.put("contextIds", StringUtil.join(contextIds, ","));
                        postHomeworkInfo(params, isAssign);
                    }

                });
            }
        };
        HomeworkAsyncCommitImple.getInstance(HomeworkTeacherArrangeView.this).getAttachmentsUploadInfos(new Gson().toJson(attachInfoList), listener);
    }


    /**
     * Chinese oral check, run locally without a server call. If any character falls outside
     * regJustNum's allowed set, the offending characters are stripped from the field and the user
     * stays on page 0. If no character from regJustChi's range is present (for example, only
     * punctuation), the field is cleared. Otherwise the page advances.
     */
    private void verifyOralChineseText(String evaluateContent) {
        String regJustNum = "[^\\u4e00-\\u9fa5\\u3002\\uff1f\\uff01" + "\\uff0c\\u3001\\uff1b" +
                "\\uff1a\\u2018\\u2019\\u201c\\u201d" + "\\uff08\\uff09\\u3010\\u3011" +
                "\\u300a\\u300b@\\s]";

        String regJustChi = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regJustNum);
        Pattern patternNext = Pattern.compile(regJustChi);
        Matcher matcher = pattern.matcher(evaluateContent);
        Matcher matcherNext = patternNext.matcher(evaluateContent);
        // find() stops at the first match, so one disallowed character is enough to reject the
        // text; the replaceAll below then removes every such character.
        boolean isOrNotEnglish = matcher.find();
        boolean isOrNotChinese = matcherNext.find();
        if (isOrNotEnglish) {
            ToastUtil.showNoticeToast(app, "中文口语作业不允许有英文内容和特殊字符");
            String oralContent = etOralContent.getText().toString();
            etOralContent.setText(oralContent.replaceAll(regJustNum, ""));
        } else {
            if (!isOrNotChinese) {
                ToastUtil.showNoticeToast(app, "中文口语作业不允许全部为标点符号");
                etOralContent.setText("");
            } else {
                tvOralVerifyResult.setText("");
                pageIndex++;
                gotoPage(pageIndex);

            }
        }
    }

    private void deleteNotChinese() {

    }


    /**
     * Server-side oral check used for non-Chinese subjects. It sends the text with category
     * "read_chapter". A response code of 0 with a data status of 0 advances to page 1. A non-zero
     * status lists the rejected words under the input. Transport errors and unparsable responses
     * only show the failure toast.
     */
    private void serverTest(String evaluateContent) {
        showLoadingDialog("正在检测内容");
        RequestParams requestParams = new RequestParams();
        requestParams.add("category", "read_chapter");
        requestParams.add("evaluateContent", evaluateContent);
        String url = UrlConfig.VerifyHomeworkOralText;
        app.getClient().get(app, url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int position, Header[] headers, String responseString, Throwable throwable) {
                DialogUtil.cancelDialog(mLoadingDialog);
                ToastUtil.showErrorToast(app, getString(R.string.homework_oral_verify_fail));
            }

            @Override
            public void onSuccess(int position, Header[] headers, String responseString) {
                DialogUtil.cancelDialog(mLoadingDialog);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // Two status levels are checked: the outer code for the request and the inner
                    // statusCode inside data for the verification itself. A non-zero outer code
                    // does nothing beyond closing the loading dialog.
                    int code = obj.getInt("code");
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        if (data != null) {
                            String dataJson = data.toString();
                            OvalContentVerifyResultModel dataResult = new Gson().fromJson(dataJson, OvalContentVerifyResultModel.class);
                            /**oralContentVerifyResultModel.getStatusCode == 0 表示验证通过**/
                            int statusCode = dataResult.getStatusCode();
                            if (statusCode == 0) {
                                tvOralVerifyResult.setText("");
                                pageIndex++;
                                gotoPage(pageIndex);
                            } else {
                                ToastUtil.showErrorToast(app, getString(R.string.homework_oral_verify_fail));
                                // The set keeps each rejected word once, in first-seen order. A
                                // result of ["cat","dog","cat"] is shown as "[cat]  [dog]  " after
                                // the prefix.
                                Set<String> set = new HashSet<String>();
                                if (!CollectionUtils.isEmpty(dataResult.getResult())) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("校验失败词汇：");
                                    for (String s : dataResult.getResult()) {
                                        if (!set.contains(s)) { // 避免重复字符出现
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

    /**
     * 校验内容文本的合法性
     *
     * @param evaluateContent 最终提交的内容
     */
    private void verifyOralText(String evaluateContent) {
        // Length is checked first, so an over-long text is rejected without any pattern check or
        // network call.
        if (evaluateContent.length() > MAX_ORAL_CONTENT_LENGTH) {
            ToastUtil.showNoticeToast(app, res.getString(R.string.homework_oral_too_long, MAX_ORAL_CONTENT_LENGTH));
        } else {
            String regJustNum = "[\\u4e00-\\u9fa5\\u3002\\uff1f\\uff01" + "\\uff0c\\u3001\\uff1b" +
                    "\\uff1a\\u2018\\u2019\\u201c\\u201d" + "\\uff08\\uff09\\u3010\\u3011" +
                    "\\u300a\\u300b@]";
            String regJustChi = "[a-zA-Z]";
            Pattern pattern = Pattern.compile(regJustNum);
            Pattern patternNext = Pattern.compile(regJustChi);
            Matcher matcher = pattern.matcher(evaluateContent);
            Matcher matcherNext = patternNext.matcher(evaluateContent);
            boolean isOrNotEnglish = matcher.find();
            boolean isOrNotChinese = matcherNext.find();
            // regJustNum here lists the characters that must not appear in English text, the
            // reverse of the Chinese check. Any match is stripped from the field and the user
            // stays on page 0. Text with no ASCII letter is cleared. Only text that passes both
            // checks is sent to serverTest.
            if (isOrNotEnglish) {
                ToastUtil.showNoticeToast(app, "英语口语作业不允许有中文内容和特殊字符");
                etOralContent.setText(evaluateContent.replaceAll(regJustNum, ""));
            } else {
                if (!isOrNotChinese) {
                    ToastUtil.showNoticeToast(app, "英文口语作业不允许全部为标点符号");
                    etOralContent.setText("");
                } else {
                    serverTest(evaluateContent);
                }
            }
        }
    }

    /**
     * Funnels every network outcome into mHandler, so results are handled on the handler's thread,
     * the one that created the activity.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Closes the loading and time dialogs so they do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.cancelDialog(mLoadingDialog);
        DialogUtil.cancelDialog(mChooseTimeDialog);
    }

    /**
     * 退出布置作业页面，弹出提示
     */
    private void quitView() {
        // Leaving the page always goes through the back dialog, which offers save or quit to
        // teachers and shows a confirmation to students.
        hideImm();
        if (true) { // 只要存在，就弹出对话框
            showBackDialog();
        }
    }

    /**
     * Called when the picture adapter reports that every picture was deleted. Clearing from makes
     * checkValidBeforePost see no attachment and makes generateAttachments skip picture upload.
     */
    public void hasDeleteAllPic() {
        from = "";
        setImgAndRecordBtnClickable(true);
    }


    /**
     * Both back buttons step back one page from page 1, and on page 0 they open the quit dialog.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back1:
                if (pageIndex == 0) {
                    quitView();
                } else {
                    pageIndex--;
                    gotoPage(pageIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * getCurrentFocus() can return null when no view has focus; the resulting exception is
     * swallowed, so calling this with no focused view is harmless.
     */
    private void hideImm() {
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    0);
        } catch (Exception e) {
        }
    }

    /**
     * Switches the visible page and moves title mirroring to the field on that page. Removing one
     * watcher before adding the other keeps exactly one active. The receiver row is hidden on page
     * 1 for students, whose receivers generateAssignModel fills in.
     */
    private void gotoPage(int page) {

        hideImm();
        initHeader(page);
        if (page == 0) {
            first_page.setVisibility(View.VISIBLE);
            second_page.setVisibility(View.GONE);
            mHomeWorkTitleEditP2.removeTextChangedListener(etP2Watcher);// 移除第二页标题监听
            mHomeWorkTitleEditP1.addTextChangedListener(etP1Watcher);
        } else {
            first_page.setVisibility(View.GONE);
            second_page.setVisibility(View.VISIBLE);
            if (isStudentAssign) {
                homeworkReceiverLayout.setVisibility(View.GONE);
            }
            mHomeWorkTitleEditP1.removeTextChangedListener(etP1Watcher);// 移除第一页面监听
            mHomeWorkTitleEditP2.addTextChangedListener(etP2Watcher);
        }
    }

    /**
     * Only the back key is consumed, and it goes to quitView instead of finishing. All other keys
     * return false without calling super.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitView();
            handled = true;
        }
        return handled;
    }

    /**
     * Display a loading dialog
     *
     * @param text
     */
    private void showLoadingDialog(String text) {
        // Any previous loading dialog is closed first, so at most one is shown and mLoadingDialog
        // always refers to the visible one that the handlers close.
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, text);
        mLoadingDialog.show();
    }

    /**
     * Display a choose-time dialog
     *
     * @param leftListener
     * @param rightListener
     * @param cancelFlag
     * @param title
     */
    private void showChooseTimeDialog(DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, boolean cancelFlag, String title) {
        // Closes any previous time dialog and keeps the new one in mChooseTimeDialog. The
        // right-button listener reads the chosen date and time back from that field.
        DialogUtil.cancelDialog(mChooseTimeDialog);
        mChooseTimeDialog = DialogUtil.createChooseTimeDialog(this, leftListener, rightListener, cancelFlag, title, 22, 0, true);
        mChooseTimeDialog.show();
    }

    /**
     * Builds the request sent as assignModel JSON. It also updates deadTime, title, content and
     * the three attachment lists through generateAttachments, so it must run before the upload
     * step reads those lists. Receivers come from getAssignType and the selected lists, except for
     * students, who assign to their first class.
     */
    private RequestAssignModel generateAssignModel(final int isAssign) {
        RequestAssignModel requestAssignModel = new RequestAssignModel();
        int assignType = getAssignType();
        ArrayList<String> assignClassIds = null;
        String studentIds = null;
        // A student assigning on a teacher's behalf always targets the first class in
        // app.getClassList() with type 1, whatever the receiver lists hold.
        if (isStudentAssign) { //学生布置
            assignClassIds = new ArrayList<String>();
            assignClassIds.add(app.getClassList().get(0).getClassId());
            assignType = 1; // 默认发布给学生所在的班级
        } else { // 老师布置
            if (assignType == 3) { // 发送给班级和学生
                assignClassIds = selectedClassIds;
                studentIds = StringUtil.join(selectedUserIds, ",");
            } else if (assignType == 1) { // 发给班级
                assignClassIds = selectedClassIds;
            } else if (assignType == 2) { // 发给学生
                // A students-only assignment still sends a class list, holding the single id "0",
                // with the student ids joined by commas as the collector.
                assignClassIds = new ArrayList<String>();
                assignClassIds.add("0");
                studentIds = StringUtil.join(selectedUserIds, ",");
            }
        }
        requestAssignModel.setAssignType(assignType); // 发送对象类别
        requestAssignModel.setClasses(assignClassIds); // 发送班级
        requestAssignModel.setCollector(studentIds); // 发送学生
        requestAssignModel.setCreator(app.getCurrentUser().getUserId()); // 创建者
        requestAssignModel.setIsAssign(isAssign); // 是否发布
        requestAssignModel.setCommitType(commitType);// 作业提交类型
        // For oral homework the text is written back into the field unchanged and set as the
        // evaluation content. Empty oral text leaves the evaluation content unset.
        if (("key_type_oral").equals(curHomeworkType)) {
            String oralText = etOralContent.getText().toString();
            if (!StringUtils.isEmpty(oralText)) {
                etOralContent.setText(oralText);
                requestAssignModel.setEvaluateContent(oralText);
            }
        }
        String oralText = etOralContent.getText().toString();
        boolean hasOralContent = false;
        if (!StringUtils.isEmpty(oralText)) {
            hasOralContent = true;
        }
        boolean isOralEva = ("key_type_oral").equals(curHomeworkType);
        // Type is 6 for oral homework with evaluation text, 5 for oral homework without text, and
        // 1 otherwise. An English oral task left empty on page 0 is therefore sent as type 5.
        if ((commitType == 1) && (isOralEva == true) && hasOralContent) {
            //口语且测评有文本
            requestAssignModel.setType(6);
        } else if ((commitType == 1) && isOralEva && !hasOralContent) {
            //口语且测评无文本
            requestAssignModel.setType(5);
        } else {// 普通作业
            requestAssignModel.setType(1);
        }
        requestAssignModel.setFromApp(1); // 客户端来源标识
        // Any label other than the "no time" text is treated as a "yyyy-MM-dd HH:mm" value, and
        // ":00" is appended. A time already in the past is replaced with the current time. A parse
        // error leaves the label value in place.
        if (!mDeadlineDateText.getText().toString().equals(res.getString(R.string.homework_arrange_no_time))) {
            String selectedDate = mDeadlineDateText.getText().toString() + ":00";
            try {
                if (!DateUtil.beyondCurrTime(selectedDate)) {
                    selectedDate = DateUtil.getCurrTime() + ":00"; // 早于当前时间的截止时间直接用当前时间
                }
            } catch (Exception e) {
            }
            // Spaces in the date become %20 in the request, while deadTime keeps the plain form
            // for the local feed model.
            requestAssignModel.setDeadLine(selectedDate.replace(" ", "%20"));
            deadTime = selectedDate;
        } else { // deadline 时间为null
            deadTime = null;
        }
        // The trimmed page-1 title is URL-encoded as UTF-8, for example "A B" becomes "A+B". On an
        // encoding error the title is sent as empty.
        try {
            title = URLEncoder.encode(mHomeWorkTitleEditP1.getText().toString()
                    .trim(), "UTF-8");
        } catch (Exception e) {
            title = "";
        }
        requestAssignModel.setTitle(title); // 作业标题
        // Must run before setAttachInfoList because it clears and refills attachInfoList,
        // attachments and attachs from the current picture or recording state.
        generateAttachments();
        requestAssignModel.setAttachInfoList(attachInfoList); // 附件信息
        requestAssignModel.setSubjectCode(subject.getSubjectId()); // 科目
        requestAssignModel.setPubLevel(mPublicMode); // 公开级别
        if (isStudentAssign) { // 学生代替布置作业
            requestAssignModel.setSubstitue(true);
        } else {
            requestAssignModel.setSubstitue(false);
        }
        requestAssignModel.setSubstitueUid(app.getCurrentUser().getUserId()); // 学生或者老师Id
        if (!CollectionUtils.isEmpty(mHangupIdsList)) { // 提示
            requestAssignModel.setHangupIds(StringUtil.join(mHangupIdsList, ","));
        }
        // Content passes through three steps: escapeJavaString on the UTF-8 re-decoded text,
        // doubling of every backslash, then URL encoding. Only the first result is kept in the
        // content field; the encoded form goes only into the request.
        content = mHomeworkContentEdit.getText().toString(); // 作业内容
        try {
            content = Util.escapeJavaString(new String(content.getBytes(),
                    "UTF-8"));
        } catch (Exception e1) {
        }// utf-8编译
        try {
            requestAssignModel.setContent(URLEncoder.encode(content.replace("\\", "\\\\"), "utf-8"));
        } catch (Exception e) {
        } // 文件编码
        return requestAssignModel;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * title, title over 50 characters, title pattern, missing receivers (teachers only), then
     * type-specific content rules. Normal homework needs text or an attachment and at most 500
     * characters; oral homework needs at most 2500 characters.
     */
    private boolean checkValidBeforePost(final int isAssign) {
        boolean valid = true;
        String orinTitle = mHomeWorkTitleEditP1.getText().toString().trim();
        // The pattern is applied to the title with spaces removed. It requires 1 to 20 characters,
        // each a letter, digit, a character in the listed range, punctuation, or one of the listed
        // symbols. "Unit 3 review" becomes "Unit3review" and passes.
        String reg = "^([a-z]|[A-Z]|[0-9]|[⺀-鿿]|[\\p{P}]|[\\+~￥$]){1,20}$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern
                .matcher(orinTitle.replaceAll(" ", ""));
        if (StringUtils.isEmpty(orinTitle)) {
            valid = false;
            ToastUtil.showNoticeToast(this, res.getString(R.string.enter_title));
        } else if (((orinTitle != null) && (orinTitle.length() > MAX_TITLE_LENGTH))) {
            valid = false;
            ToastUtil.showNoticeToast(app, res.getString(R.string.homework_title_too_long, MAX_TITLE_LENGTH));
        } else if (!matcher.matches()) {
            valid = false;
            ToastUtil.showNoticeToast(this, res.getString(R.string.error_text));
        } else if (!isStudentAssign && CollectionUtils.isEmpty(selectedClassIds) && CollectionUtils.isEmpty(selectedUserIds)) {
            valid = false;
            ToastUtil.showNoticeToast(app, res.getString(R.string.homework_receiver_not_empty));
        } else if ((TYPE_NORMAL).equals(curHomeworkType)) { // 普通作业
            String content = mHomeworkContentEdit.getText().toString().trim();
            if (content.length() > MAX_CONTENT_LENGTH) { // 文字内容大于500
                valid = false;
                ToastUtil.showNoticeToast(app, res.getString(R.string.feed_content_overlimit));
                return false;
            }
            boolean hasContent = true; // 是否有文字
            if (StringUtils.isEmpty(content)) {
                hasContent = false;
            }
            boolean hasAttachment = true; // 是否有附件
            // Any non-empty from value counts as an attachment, whether pictures or a recording.
            if (StringUtils.isEmpty(from)) {
                hasAttachment = false;
            }
            if (!hasAttachment && !hasContent) { // 即没有内容，又没有附件

                valid = false;
                ToastUtil.showNoticeToast(app, res.getString(R.string.homework_no_content));
                return false;
            }
        } else if ((TYPE_ORAL).equals(curHomeworkType)) {// 口语作业
            String oralContent = etOralContent.getText().toString().trim();
            if (oralContent.length() > MAX_ORAL_CONTENT_LENGTH) {
                valid = false;
                ToastUtil.showNoticeToast(app, res.getString(R.string.homework_oral_too_long, MAX_ORAL_CONTENT_LENGTH));
                return false;
            }
        }
        return valid;
    }

    /**
     * 过滤中文字符
     *
     * @param content 原始内容
     * @return 去掉汉字后的内容
     */
    private String generateLegalEnglishOralContent(String content) {
        // Walks the text one char at a time and keeps every char for which isHanzi is false. For
        // example "read 你好 now" becomes "read  now". Empty input returns an empty string.
        if (StringUtils.isEmpty(content)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < content.length(); ++i) {
                char c = content.charAt(i);
                // 不是汉字
                if (!com.utils.StringUtils.isHanzi(c)) {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    }

    // 把附件信息填入attachments
    private ArrayList<FeedAttachmentModel> generateAttachments() {
        // The three lists are cleared first so that a second submit does not send attachments
        // twice. In edit mode the draft's server attachments are compared with the current state.
        // Replaced or removed ones are collected into delContextIds, and only new local files are
        // queued for upload. In creation mode every current attachment is queued.
        attachments.clear();
        attachInfoList.clear();
        attachs.clear();
        if (isInEditMode) { // 更新模式
            StringBuilder deleteIdSb = new StringBuilder();
            List<HomeworkCardAttachItemModel> oldPicAttach = new ArrayList<HomeworkCardAttachItemModel>();
            List<HomeworkCardAttachItemModel> oldAudioAttach = new ArrayList<HomeworkCardAttachItemModel>();
            if (!CollectionUtils.isEmpty(taskInfoModel.getAttacheList())) {
                List<HomeworkCardAttachItemModel> picAttachments = new ArrayList<HomeworkCardAttachItemModel>();
                List<HomeworkCardAttachItemModel> audioAttachments = new ArrayList<HomeworkCardAttachItemModel>();
                for (int j = 0; j < taskInfoModel.getAttacheList().size(); ++j) {
                    HomeworkCardAttachItemModel attachItemModel = taskInfoModel.getAttacheList().get(j);
                    int attachType = attachItemModel.type;
                    if (attachType == 1) { // 音频
                        audioAttachments.add(attachItemModel);
                    } else if (attachType == 0) { // 图片
                        picAttachments.add(attachItemModel);
                    }
                }
                // A stored recording and its first picture (the cover) are treated as one unit to
                // replace. When there is no recording, every stored picture is a candidate for
                // deletion.
                if (audioAttachments.size() > 0) { // 音频和图片都被替换要删除
                    HomeworkCardAttachItemModel first = audioAttachments.get(0);
                    oldAudioAttach.add(first);
                    if (picAttachments.size() > 0) {
                        oldAudioAttach.add(picAttachments.get(0));
                    }
                } else {
                    oldPicAttach.addAll(picAttachments);
                }
            }
            // A recording is being kept or replaced. Old pictures are always deleted. The old
            // recording is deleted only when its download URL differs from recordUrl, i.e. a new
            // recording was made. An unchanged recording leaves hasNewAudio false and nothing is
            // uploaded.
            if (FROM_RECORD.equals(from)) { // 录音来源
                attachmentType = 1; // 当前发布类型：0：图片 1：语音
                homeworkType = 0;
                boolean hasNewAudio = false;
                if (!CollectionUtils.isEmpty(oldPicAttach)) {// 原来有图片，要被删除
                    hasNewAudio = true;
                    for (int j = 0; j < oldPicAttach.size(); ++j) {
                        deleteIdSb.append(oldPicAttach.get(j).contextId).append(
                                ",");
                    }
                }
                if (!CollectionUtils.isEmpty(oldAudioAttach)) { // 原来有音频
                    int size = oldAudioAttach.size();
                    String oldRecordUrl = oldAudioAttach.get(0).downloadUrl;
                    // recordUrl keeps the server download URL set by fillEditInfo until a new
                    // recording replaces it with a local path, so equal URLs mean the stored
                    // recording was left alone.
                    if (!oldRecordUrl.equals(recordUrl)) {// 如果新的录音不同就删除
                        hasNewAudio = true;
                        deleteIdSb.append(oldAudioAttach.get(0).contextId)
                                .append(",");
                        if (size > 1) { // 录音附带的图片
                            deleteIdSb.append(oldAudioAttach.get(1).contextId)
                                    .append(",");
                        }
                    }
                } else {
                    hasNewAudio = true;
                }
                if (hasNewAudio) { // 重新传音频
                    File recordFile = new File(recordUrl);
                    attachments.add(recordFile);
                    attachmentType = 1; // 当前发布类型：0：图片 1：语音
                    homeworkType = 0;
                    AttachInfoModel attachInfoModel = new AttachInfoModel(1,
                            0, recordLength, 0, 0);
                    attachInfoModel.setFileName(recordFile.getName());
                    attachInfoList.add(attachInfoModel);
                    attachs.add(new FeedAttachmentModel(recordFile.getName(),
                            recordUrl, recordUrl, recordUrl, 1,
                            recordLength));
                    if (!StringUtil.isBlank(recordImageUrl)) { // 带图片
                        File recordImageFile = new File(recordImageUrl);
                        attachments.add(recordImageFile);
                        AttachInfoModel attachInfoModel1 = new AttachInfoModel(
                                0, 0, 0, 1, 0);
                        attachInfoModel1.setFileName(recordImageFile.getName());
                        attachInfoList.add(attachInfoModel1);
                        attachs.add(new FeedAttachmentModel(recordImageFile
                                .getName(), "file://" + recordImageUrl,
                                "file://" + recordImageUrl, "file://" + recordImageUrl, 0,
                                0));
                    }
                }
                // Drops the trailing comma, so "12,15," becomes "12,15". When nothing was
                // collected, delContextIds keeps whatever value it already had.
                if (deleteIdSb.length() > 0) {
                    deleteIdSb.deleteCharAt(deleteIdSb.length() - 1);
                    delContextIds = deleteIdSb.toString();
                }
            } else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) { // 相册
                attachmentType = 0;
                homeworkType = 0;
                if (!CollectionUtils.isEmpty(oldAudioAttach)) {
                    for (int j = 0; j < oldAudioAttach.size(); ++j) {
                        deleteIdSb.append(oldAudioAttach.get(j).contextId)
                                .append(",");
                    }
                }
                List<PicModel> netPicLeft = new ArrayList<PicModel>(); // 删除以后剩下的图片
                for (PicModel p : mPiclist) {
                    if (p.getFrom() == 3) {
                        netPicLeft.add(p);
                    }
                }
                // 用户删除图片
                if (!CollectionUtils.isEmpty(oldPicAttach)) {
                    // A stored picture counts as kept when its download URL equals the URL of a
                    // from-3 entry still in the grid. Unmatched ones were removed by the user and
                    // are queued for deletion.
                    for (HomeworkCardAttachItemModel item : oldPicAttach) {
                        boolean find = false;
                        for (PicModel model : netPicLeft) {
                            if (model.getUrl().equals(item.downloadUrl)) {
                                find = true;
                                break;
                            }
                        }
                        if (find == false) {
                            deleteIdSb.append(item.contextId).append(",");
                        }
                    }
                }
                // picCount counts only uploaded local pictures, so with two kept server pictures
                // and one new local picture, the new one gets index 0.
                int picCount = 0;
                for (PicModel p : mPiclist) {
                    if (p.getFrom() == 0 || p.getFrom() == 3) { // 空
                        continue;
                    } else {
                        File picFile = new File(p.getUrl());
                        attachments.add(picFile);
                        AttachInfoModel attachInfoModel1 = new AttachInfoModel(
                                0, 0, 0, picCount, 0);
                        attachInfoModel1.setFileName(picFile.getName());
                        attachInfoList.add(attachInfoModel1);
                        attachs.add(new FeedAttachmentModel(picFile
                                .getName(), "file://" + p.getUrl(),
                                "file://" + p.getUrl(), "file://" + p.getUrl(), 0,
                                0));
                        ++picCount;
                    }
                }
                if (deleteIdSb.length() > 0) {
                    deleteIdSb.deleteCharAt(deleteIdSb.length() - 1);
                    delContextIds = deleteIdSb.toString();
                }
            } else { // 附件已全部移除，删除原有附件
                // from is empty, meaning the user removed every attachment, so every stored
                // attachment's contextId is queued for deletion.
                if (!CollectionUtils.isEmpty(taskInfoModel.getAttacheList())) {
                    for (int j = 0; j < taskInfoModel.getAttacheList().size(); ++j) {
                        deleteIdSb.append(taskInfoModel.getAttacheList().get(j).contextId)
                                .append(",");
                    }
                    deleteIdSb.deleteCharAt(deleteIdSb.length() - 1);
                    delContextIds = deleteIdSb.toString();
                }
            }
        } else { // 创建模式
            // In creation mode there is nothing to delete. The recording, plus its cover image
            // when recordImageUrl is set, or every non-placeholder picture, is queued for upload.
            if (FROM_RECORD.equals(from)) { // 录音
                File recordFile = new File(recordUrl);
                attachments.add(recordFile);
                attachmentType = 1; // 当前发布类型：0：图片 1：语音
                homeworkType = 0;
                AttachInfoModel attachInfoModel = new AttachInfoModel(1, 0,
                        recordLength, 0, 0);
                attachInfoModel.setFileName(recordFile.getName());
                attachInfoList.add(attachInfoModel);
                attachs.add(new FeedAttachmentModel(recordFile.getName(),
                        recordUrl, recordUrl, recordUrl, 1, recordLength));
                if (!StringUtil.isBlank(recordImageUrl)) {
                    File recordImageFile = new File(recordImageUrl);
                    attachments.add(recordImageFile);
                    AttachInfoModel attachInfoModel1 = new AttachInfoModel(0,
                            0, 0, 1, 0);
                    attachInfoModel1.setFileName(recordImageFile.getName());
                    attachInfoList.add(attachInfoModel1);
                    attachs.add(new FeedAttachmentModel(recordImageFile
                            .getName(), "file://" + recordImageUrl, "file://"
                            + recordImageUrl, "file://" + recordImageUrl, 0, 0));
                }
            } else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) { // 相片
                attachmentType = 0;
                homeworkType = 0;
                int picCount = 0;
                for (PicModel p : mPiclist) {
                    if (p.getFrom() == 0) { // 空
                        continue;
                    } else {
                        File picFile = new File(p.getUrl());
                        attachments.add(picFile);
                        AttachInfoModel attachInfoModel1 = new AttachInfoModel(
                                0, 0, 0, picCount, 0);
                        attachInfoModel1.setFileName(picFile.getName());
                        attachInfoList.add(attachInfoModel1);
                        attachs.add(new FeedAttachmentModel(picFile
                                .getName(), "file://" + p.getUrl(),
                                "file://" + p.getUrl(), "file://" + p.getUrl(), 0,
                                0));
                        ++picCount;
                    }
                }
            }
        }
        // The returned list is the same attachs field that generateFeedModel later puts on the
        // local feed.
        return attachs;
    }

    /**
     * 封装本地展示用的作业模型
     *
     * @param isAssign 是否发布
     */
    private void generateHomeworkAssignNewModel(HomeworkAssignGetModel assignNew, int homeworkAssignId, int isAssign) {
        // Fills the assignment shown in the locally built feed from the same UI state and fields
        // as the request. The evaluation content is set twice, and the trimmed value written
        // second is the one that remains.
        assignNew.setContent(content);
        assignNew.setEvaluateContent(etOralContent.getText().toString()); // 口语评测内容
        assignNew.setTitle(mHomeWorkTitleEditP1.getText().toString().trim());
        assignNew.setIsAssign(isAssign); // 是否布置
        int assignType = getAssignType();
        assignNew.setAssignType(assignType);
        // 判断是否是学生
        if (isStudentAssign) {
            assignNew.setIsSubstitute(1);
            assignNew.setSubstituteUserName(app.getCurrentUser().getUserName());
        } else {
            assignNew.setIsSubstitute(0);
        }
        assignNew.setSubstituteUserId(app.getCurrentUser().getUserId());
        assignNew.setCommitCout(0);
        // 时间
        if (mDeadlineDateText.getText().toString().equals(
                getResources().getString(R.string.homework_arrange_no_time))) {
            assignNew.setDeadline(null);
        } else {
            assignNew.setDeadline(deadTime);
        }
        assignNew.setEvaluateContent(etOralContent.getText()
                .toString().trim());
        assignNew.setHomeworkAssignId(homeworkAssignId);
        assignNew.setCommitType(commitType); // 作业提交类型
        boolean hasOralContent = true;
        if (StringUtils.isEmpty(etOralContent.getText().toString().trim())) {
            hasOralContent = false;
        }
        int realType = 1;
        // Same type rule as generateAssignModel but on trimmed text and without the commitType
        // condition, so whitespace-only oral text counts as empty here, giving type 5.
        if (("key_type_oral").equals(curHomeworkType) && !hasOralContent) { // 无评测口语
            realType = 5;
        } else if (("key_type_oral").equals(curHomeworkType) && hasOralContent) { //有评测口语
            realType = 6;
        }
        assignNew.setType(realType);
    }

    /**
     * 获取发布的类型：班级，学生，班级和学生
     */
    private int getAssignType() {
        // Derives the receiver kind from which lists are non-empty: both gives 3, classes only
        // gives 1, students only gives 2. With neither, the default 1 is returned;
        // checkValidBeforePost blocks that case for teachers.
        boolean assignToClass = false;
        boolean assignToStudent = false;
        int assignType = 1; // 默认是发送班级
        if (!CollectionUtils.isEmpty(selectedClassIds)) {
            assignToClass = true;
        }
        if (!CollectionUtils.isEmpty(selectedUserIds)) {
            assignToStudent = true;
        }
        if (assignToClass == true && assignToStudent == true) {
            assignType = 3;
        } else if (assignToClass == true && assignToStudent == false) {
            assignType = 1;
        } else if (assignToClass == false && assignToStudent == true) {
            assignType = 2;
        }
        return assignType;
    }

    /**
     * 封装结果附带的发起人
     */
    private UserModel generateUserModel(StuResult result) {
        // Builds the feed owner for a student's submission from the server result, since the
        // current user is not used as owner in that case. Only the middle avatar size is set.
        UserModel userModel = new UserModel();
        userModel.setUserId(result.creator);
        userModel.setUserName(result.userName);
        AvatarModel avatarModel = new AvatarModel();
        avatarModel.setMiddle(result.userAvatar);
        userModel.setAvatar(avatarModel);
        return userModel;
    }

    /**
     * Builds the feed that mHandler broadcasts after a successful creation, so other screens can
     * show it without reloading. Classes are resolved against app.getClassList() for student
     * counts and names. A selected class id missing from that list is left out of the feed.
     */
    private FeedModel generateFeedModel(int feedId, UserModel user, int homeworkAssignId, int isAssign) {
        FeedModel feedModel = new FeedModel();
        feedModel.setId(feedId);
        feedModel.setContent(content); // 作业内容
        feedModel.setFromApp(1);// 默认是1
        feedModel.setCreateTime(System.currentTimeMillis());
        // 时间
        if (mDeadlineDateText.getText().toString().equals(
                getResources().getString(R.string.homework_arrange_no_time))) {
            feedModel.setDeadline(null);
        } else {
            feedModel.setDeadline(deadTime);
        }
        // 构造班级
        ArrayList<ClazzModel> classes = new ArrayList<ClazzModel>();
        for (int i = 0; i < selectedClassIds.size(); ++i) {
            for (int j = 0; j < app.getClassList().size(); ++j) {
                if (selectedClassIds.get(i).equals(app.getClassList().get(j).getClassId())) {
                    ClazzModel clss = new ClazzModel();
                    clss.setClassId(selectedClassIds.get(i));
                    clss.setStudentCount(app.getClassList().get(j).getStudentCount());
                    clss.setClassName(queryClassName(selectedClassIds.get(i)));
                    classes.add(clss);
                    break;
                }
            }
        }
        feedModel.setClazzs(classes);
        HomeworkAssignGetModel assignNew = new HomeworkAssignGetModel();
        generateHomeworkAssignNewModel(assignNew, homeworkAssignId, isAssign);
        // The homework label is added only when commitType is 2.
        if (commitType == 2) { // 手动添加作业标签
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
        ArrayList<UserModel> userList = new ArrayList<UserModel>();
        // Receivers carry only their user ids; names and avatars are not filled in here.
        if (!CollectionUtils.isEmpty(selectedUserIds)) {
            for (int j = 0; j < selectedUserIds.size(); ++j) {
                UserModel tUser = new UserModel();
                tUser.setUserId(selectedUserIds.get(j));
                userList.add(tUser);
            }
        }
        feedModel.setRecievers(userList);
        return feedModel;
    }

    /**
     * Linear scan of the application's class list by id; an unknown id yields an empty name.
     */
    private String queryClassName(String classId) {
        for (UserClazzModel model : EClassApplication.getApplication().getClassList()) {
            if (model.getClassId().equals(classId)) {
                return model.getClassName();
            }
        }
        return "";
    }

    /**
     * Without a subject the title is just the weekday plus the word for homework; otherwise the
     * subject name sits between them.
     */
    private String getHomeworkTitle() {
        String homeworkTitle = getWeekOfDate() + "作业";
        if (subject != null) {
            homeworkTitle = getWeekOfDate() + subject.getSubjectName() + "作业";
        }
        return homeworkTitle;
    }

    /**
     * 初始化科目，如果isStudent为true，则需要判断是否在已有科目之中，判断老师是否有科目，老师至少有一个科目
     */
    private void initSubject(String subjectId) {
        // Builds subjectModels once and picks subject. For students, their subject codes are
        // matched against the full catalogue; for teachers, the subjects come from the classes
        // they teach. Both keep the first occurrence of each id and, for oral homework, only
        // Chinese and English. If nothing remains, a single fallback subject with id "01" is
        // added.
        if (isStudentAssign) { // 学生布置作业
            List<SubjectModel> studentSubject = new ArrayList<SubjectModel>();
            // Nested scan over codes × catalogue. A code that appears twice in the catalogue adds
            // two entries here, and the set below removes the duplicate.
            for (int i = 0; i < studentSubjectCode.size(); ++i) {
                for (int j = 0; j < list.size(); ++j) {
                    if (studentSubjectCode.get(i).equals(list.get(j).getSubjectId())) {
                        SubjectModel subjectModel = new SubjectModel();
                        subjectModel.setSubjectId(list.get(j).getSubjectId());
                        subjectModel.setSubjectName(list.get(j).getSubjectName());
                        studentSubject.add(subjectModel);
                    }
                }
            }
            // 用户所教科目非空
            Set<String> subjectSet = new HashSet<String>();
            for (int i = 0; i < studentSubject.size(); ++i) {
                String subjectIdWave = studentSubject.get(i).getSubjectId();
                if (!StringUtils.isEmpty(subjectIdWave)) {
                    boolean needToAdd = false;
                    if (!subjectSet.contains(subjectIdWave)) {
                        if (TYPE_ORAL.equals(curHomeworkType)) { // 口语只能列出中文/英语
                            if (SUBJECT_ID_ENGLISH.equals(subjectIdWave) || SUBJECT_ID_CHINESE.equals(subjectIdWave)) {
                                needToAdd = true;
                            }
                        } else {
                            needToAdd = true;
                        }
                    }
                    if (needToAdd) {
                        subjectSet.add(subjectIdWave);
                        SubjectModel subjectModel = new SubjectModel();
                        subjectModel.setSubjectId(subjectIdWave);
                        subjectModel.setSubjectName(studentSubject.get(i).getSubjectName());
                        subjectModels.add(subjectModel);
                    }
                }
            }
            // The fallback guarantees at least one subject, so onCreate and the header button can
            // read subject without a null check after this method.
            if (CollectionUtils.isEmpty(subjectModels)) {
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setSubjectId("01");
                subjectModel.setSubjectName("语文");
                subjectModels.add(subjectModel);
            }

        } else { // 老师布置作业
            // 用户所教科目非空
            Set<String> subjectSet = new HashSet<String>();

            List<UserClazzModel> list = app.getUserSubjectList();
            for (UserClazzModel clazz : list) {
                if (!StringUtils.isEmpty(clazz.getSubject())) {
                    boolean needToAdd = false;
                    if (!subjectSet.contains(clazz.getSubject())) {
                        if (TYPE_ORAL.equals(curHomeworkType)) { // 口语只能列出中文/英语
                            if (SUBJECT_ID_ENGLISH.equals(clazz.getSubject()) || SUBJECT_ID_CHINESE.equals(clazz.getSubject())) {
                                needToAdd = true;
                            }
                        } else {
                            needToAdd = true;
                        }
                    }
                    if (needToAdd) {
                        subjectSet.add(clazz.getSubject());
                        SubjectModel subjectModel = new SubjectModel();
                        subjectModel.setSubjectId(clazz.getSubject());
                        subjectModel.setSubjectName(clazz.getSubjectName());
                        subjectModels.add(subjectModel);
                    }
                }
            }
            if (CollectionUtils.isEmpty(subjectModels)) {
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setSubjectId("01");
                subjectModel.setSubjectName("语文");
                subjectModels.add(subjectModel);
            }
        }
        // With a subjectId, the matching entry is chosen; if none matches, subject keeps its
        // previous value. onCreate passes null, so the first subject is chosen.
        if (!CollectionUtils.isEmpty(subjectModels)) {
            if (!StringUtils.isEmpty(subjectId)) { // 选择了自己布置的科目
                for (SubjectModel s : subjectModels) {
                    if (s.getSubjectId().equals(subjectId)) {
                        subject = s;
                        break;
                    }
                }
            } else { // 没有选择科目，就默认为第一个科目
                subject = subjectModels.get(0);
            }
        }
    }

    /**
     * Picking a subject updates the tapped label, the oral hint and the page-1 title. When
     * etP1Watcher is attached, which is the case on page 0, the new title also reaches the page-2
     * field.
     */
    private void showSubjectDialog(final TextView viewText) {
        DialogUtil.cancelDialog(subjectListDialog);
        subjectListDialog = new BottomListDialog(ctx);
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
                viewText.setText(subjectModel.getSubjectName());
                if (SUBJECT_ID_CHINESE.equals(subject.getSubjectId())) { // 口语提示语
                    etOralContent.setHint(R.string.homework_oral_tip_chinese);
                } else {
                    etOralContent.setHint(R.string.homework_oral_tip_english);
                }
                mHomeWorkTitleEditP1.setText(getHomeworkTitle());
            }
        });
        subjectListDialog.show();
    }

    /**
     * 选择科目
     */
    private void showSubjectDialogNew() {
        // Variant of showSubjectDialog that writes the new default title into both title fields
        // and also clears the chosen receivers, because they were picked for the previous subject.
        DialogUtil.cancelDialog(subjectListDialog);
        subjectListDialog = new BottomListDialog(ctx);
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
                mHomeWorkTitleEditP1.setText(getHomeworkTitle());
                mHomeWorkTitleEditP2.setText(getHomeworkTitle());
                // 科目变化，接收人清空

                selectedUserIds.clear();
                selectedClassIds.clear();
                showSelectedTitle = "";
                tvReceiver.setText(R.string.please_choose);
            }
        });
        subjectListDialog.show();
    }

    /**
     * The student exit confirmation cannot be dismissed by back or outside touch. The positive
     * button closes the screen without saving.
     */
    private void showStudentDialog() {
        FoxConfirmDialog dialog = new FoxConfirmDialog(this, getString(R.string.notice_msg), getString(R.string.view_system_homework_dialog));
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnNegativeButtonClickListener(null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A menu entry: id is matched against the MENU_ID_* constants and title is the text shown in
     * the list.
     */
    class BackMenuItem {
        String title;
        String id;

        BackMenuItem(String id, String title) {
            this.title = title;
            this.id = id;
        }
    }

    /**
     * 退出或者保存对话框
     */
    private void showBackDialog() {
        // The teacher menu is built on first use and cached in backMenuList: save, quit, and
        // delete when in edit mode. Since isInEditMode is fixed in onCreate, the cached list keeps
        // matching the mode.
        if (isStudentAssign) {
            showStudentDialog();
        } else {
            DialogUtil.cancelDialog(backDialog);
            backDialog = new BottomListDialog(ctx);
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
                    // Saving uses isAssign 0 through the same update or create path as the header
                    // button, so validation still applies and an invalid draft is not saved.
                    if (MENU_ID_SAVE_STORE.equals(model.id)) {
                        if (isInEditMode) {
                            homeworkUpdate(0);
                        } else {
                            homeworkAssign(0);
                        }
                    } else if (MENU_ID_DELETE_STORE.equals(model.id)) {
                        homeworkDelete();
                    } else if (MENU_ID_BACK.equals(model.id)) {
                        finish();
                    }
                }
            });
            backDialog.show();
        }
    }

    /**
     * Loads the draft for edit mode and closes the screen on any failure: no network, no token,
     * transport error, bad JSON, or a non-zero statusCode. Status -4015 also broadcasts
     * DELETE_ASSIGN_HOMEWORK so other screens drop the homework. On success fillEditInfo populates
     * the form.
     */
    private void getHomeworkInfoFromNet() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            finish();
        } else {
            showLoadingDialog("加载作业草稿");
            RequestParams params = new RequestParams();
            params.add("uid", app.getCurrentUser().getUserId());
            params.add("homeworkId", String.valueOf(homeworkId));
            String url = UrlConfig.TaskInformation;
            if (app.getToken(url) == null) {
                DialogUtil.cancelDialog(mLoadingDialog);
                ToastUtil.showErrorToast(this, res.getString(R.string.info_token_fail));
                finish();
            } else {
                app.getClient().get(this, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int i, Header[] headers,
                                          String responseString, Throwable throwable) {
                        NetAlertEnum.showHttpFailureToast(i);
                        DialogUtil.cancelDialog(mLoadingDialog);
                        /**获取失败**/
                        finish();

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        DialogUtil.cancelDialog(mLoadingDialog);
                        JSONObject jasoninfo = null;
                        try {
                            jasoninfo = new JSONObject(responseString);
                            if (!StringUtils.isEmpty(jasoninfo.getString("result")) && jasoninfo.getInt("statusCode") == 0) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<HomeworkDeatailInformationGet>() {
                                }.getType();
                                // questionCard is set to null in the JSON before Gson parses it,
                                // so that field is not mapped into HomeworkDeatailInformationGet.
                                jasoninfo.getJSONObject("result").put("questionCard", null); // 移除questionCard
                                String data = jasoninfo.getString("result");
                                taskInfoModel = gson.fromJson(data, type);
                                fillEditInfo();
                            } else { /**获取成功，但数据异常**/
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    String statusMsg = object.getString("statusMsg");
                                    if (object.optInt("statusCode") == -4015) { // 该作业已经被删除
                                        EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, Integer.valueOf(homeworkId)));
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
        }
    }

    /**
     * Copies the loaded draft into the UI and into the fields that the submit path reads: subject,
     * title, content, oral text, deadline, public mode, and either the recording fields or picture
     * entries marked from 3. It then fetches receiver lists in order to rebuild the selected ids
     * and the receiver summary.
     */
    private void fillEditInfo() {
        // 构造科目
        if (!CollectionUtils.isEmpty(subjectModels)) {
            // The draft's subject is looked up among the allowed subjects. If it is not among
            // them, subject keeps the default chosen by initSubject. A new subject is created from
            // the draft only when the list is empty.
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

        title = taskInfoModel.getTitle();
        mHomeWorkTitleEditP1.setText(title); // 作业标题
        mHomeWorkTitleEditP2.setText(title);
        mHomeworkContentEdit.setText(taskInfoModel.getContent());
        String extInfo = taskInfoModel.getExtInfo();
        // The oral text lives in extInfo as JSON under "evaluateContent". A missing key or bad
        // JSON leaves it empty.
        if (!StringUtils.isEmpty(extInfo)) {
            String evaluateContent = "";
            try {
                evaluateContent = new JSONObject(extInfo).getString("evaluateContent");
            } catch (Exception e) {
            }
            taskInfoModel.setEvaluateContent(evaluateContent);
            etOralContent.setText(evaluateContent); // 口语评测内容
        }
        deadTime = taskInfoModel.getDeadLine();
        if (!StringUtils.isEmpty(deadTime)) {
            // The server deadline is cut to its first 16 characters, the "yyyy-MM-dd HH:mm" form
            // used by the label, so generateAssignModel can append ":00" again.
            String showTimeStr = deadTime.substring(0, 16);
            mDeadlineDateText.setText(showTimeStr);
        }

        int type = taskInfoModel.getType();//作业类型
        mPublicMode = taskInfoModel.getPubLevel();//公开级别
        if (mPublicMode == 0) {  //所有人
            rbPublic.setChecked(true);
        } else {
            rbPrivate.setChecked(true);
        }
        // 附件
        if (!CollectionUtils.isEmpty(taskInfoModel.getAttacheList())) {
            setImgAndRecordBtnClickable(false);
            List<HomeworkCardAttachItemModel> picAttachments = new ArrayList<HomeworkCardAttachItemModel>();
            List<HomeworkCardAttachItemModel> audioAttachments = new ArrayList<HomeworkCardAttachItemModel>();
            for (int j = 0; j < taskInfoModel.getAttacheList().size(); ++j) {
                HomeworkCardAttachItemModel attachItemModel = taskInfoModel.getAttacheList().get(j);
                int attachType = attachItemModel.type;
                if (attachType == 1) { // 音频
                    audioAttachments.add(attachItemModel);
                } else if (attachType == 0) { // 图片
                    picAttachments.add(attachItemModel);
                }
            }
            // Mirrors the rule in generateAttachments: any stored audio makes this a recording,
            // with the first picture as its cover. Otherwise every stored picture goes into the
            // grid as from 3, ending with the placeholder.
            if (audioAttachments.size() > 0) {
                from = FROM_RECORD;
                HomeworkCardAttachItemModel first = audioAttachments.get(0);
                if (picAttachments.size() > 0) {
                    HomeworkCardAttachItemModel picFirst = picAttachments.get(0);
                    recordImageUrl = picFirst.previewUrl;
                }
                recordName = first.attachName;
                // 录音的路径
                recordUrl = first.downloadUrl;
                // 录音时间长度
                recordLength = first.duration;
                if (!StringUtil.isBlank(recordImageUrl)) {
                    mOnlyRecordLayout.setVisibility(View.GONE);
                    mRecordLayout.setVisibility(View.VISIBLE);
                    recordWithPic.setAudioBackground(
                            recordImageUrl, recordImageUrl);
                    recordWithPic.initData(recordLength, recordName, recordUrl,
                            true);
                } else {
                    mOnlyRecordLayout.setVisibility(View.VISIBLE);
                    mRecordLayout.setVisibility(View.GONE);
                    singleAudioView.initData(recordLength, recordName, recordUrl, true);
                }
            } else { // 图片
                from = FROM_ALBUM;
                mPiclist.clear();
                for (HomeworkCardAttachItemModel pic : picAttachments) {
                    PicModel model = new PicModel();
                    model.setFrom(3);
                    model.setUrl(pic.downloadUrl);
                    mPiclist.add(model);
                }
                PicModel model = new PicModel();
                model.setFrom(0);
                mPiclist.add(model);
                mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 1, callBack);
                mPicgrid.setAdapter(mPicadapter);
                mPicgrid.setOnItemClickListener(picgridItemclicklistener);
            }
        }
        // Receivers are rebuilt asynchronously. Until the callback runs, the selected lists are
        // empty, and a submit made before then fails the receiver check. On failure nothing
        // changes.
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
                    showSelectedTitle = "";
                    int count = 0;
                    // Class names are collected from the draft's class info, and each is followed
                    // by the list separator that is trimmed at the end.
                    for (int j = 0; j < taskInfoModel.getClassInfoList().size(); ++j) {
                        HashMap<String, String> map = taskInfoModel.getClassInfoList().get(j);
                        tSelectedClassIds.add(map.get("classId"));
                        titleSb.append(map.get("className")).append("、");
                    }
                    // The count adds the connector size of every selected class and then one for
                    // each individually selected user found in any class. A user who belongs to a
                    // selected class and is also picked individually is therefore counted twice.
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
                    // 构建老师和学生
                    for (ClazzConnectModel clazz : result) {
                        // Names are added only for selected student ids found among some class's
                        // connectors. Ids not found still stay in selectedUserIds, but they are
                        // neither named nor counted.
                        List<UserModel> users = clazz.getConnector();
                        for (UserModel user : users) {
                            for (int i = 0; i < tSelectedUserIds.size(); ++i) {
                                if (user.getUserId().equals(tSelectedUserIds.get(i))) {
                                    titleSb.append(user.getUserName()).append("、");
                                    ++count;
                                }
                            }
                        }
                    }
                    // 保存用户数据到全局变量
                    if (!CollectionUtils.isEmpty(tSelectedClassIds)) {
                        // The shared lists are replaced only when the draft has entries of that
                        // kind, so an empty draft list leaves the current selection as it is.
                        selectedClassIds.clear();
                        selectedClassIds.addAll(tSelectedClassIds);
                    }
                    if (!CollectionUtils.isEmpty(tSelectedUserIds)) {
                        selectedUserIds.clear();
                        selectedUserIds.addAll(tSelectedUserIds);
                    }
                    // The trailing separator is removed and "等N人" is appended. For example, class
                    // names "A、B、" with a total count of 40 become "A、B等40人".
                    if (titleSb.length() > 0) {
                        titleSb.deleteCharAt(titleSb.length() - 1); // 删除尾部的顿号
                        titleSb.append("等").append(count).append("人");
                    }
                    showSelectedTitle = titleSb.toString();
                    // 展示数据
                    tvReceiver.setText(showSelectedTitle);
                }
            }
        });
    }

    /**
     * Deletes the draft using taskInfoModel's id, so it is only meaningful in edit mode after the
     * draft has loaded. Success requires statusCode 0 and a true result. On success the screen
     * closes and DELETE_ASSIGN_HOMEWORK and FEED_COUNT_CHANGE are broadcast.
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
                public void onFailure(int position, Header[] headers,
                                      String responseString, Throwable throwable) {
                    ToastUtil.showNoticeToast(app, res.getString(R.string.group_delete_fail));

                }

                @Override
                public void onSuccess(int position, Header[] headers, String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int statusCode = jsonObject.optInt("statusCode");
                        boolean result = jsonObject.optBoolean("result");
                        if (statusCode == 0 && result) {
                            EventBus.getDefault().post(
                                    new BaseEvents(EventsConfig.DELETE_ASSIGN_HOMEWORK, Integer.valueOf(homeworkId)));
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
     * 更新作业草稿
     *
     * @param isAssign 作业状态
     */
    private void homeworkUpdate(final int isAssign) {
        // Edit-mode counterpart of homeworkAssign. It uses the update method and adds the operator
        // id, the draft id and any deletions computed by generateAttachments. The upload path is
        // the same, but postHomeworkInfo closes the screen itself on success in edit mode.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else if (checkValidBeforePost(isAssign)) {
            isFinished = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "homeworkex.assign.update"); // 更新作业
            // 封装
            RequestAssignModel requestAssignModel = generateAssignModel(isAssign);
            if (requestAssignModel != null) {
                String json = new Gson().toJson(requestAssignModel);
                params.put("assignModel", json);
                String teacherId = app.getCurrentUser().getUserId();// 操作者
                params.put("teacherId", teacherId);
                // 更新删除
                if (!StringUtils.isEmpty(delContextIds)) {
                    // delContextIds is filled during generateAssignModel above, so this read must
                    // follow that call.
                    params.put("delContextIds", delContextIds);
                }
                params.put("homeworkAssignId", String.valueOf(taskInfoModel.getId()));
                String ingMsg = null;
                if (isAssign == 0) { // 保存草稿
                    ingMsg = res.getString(R.string.store_ing);
                } else { // 更新作业
                    ingMsg = res.getString(R.string.post_ing);
                }
                showLoadingDialog(ingMsg);
                // 存在附件
                if (!CollectionUtils.isEmpty(attachInfoList)) {
                    postAttachmentAndHomeworkInfo(params, isAssign);
                } else {
                    postHomeworkInfo(params, isAssign);
                }
            }
        }
    }

    /**
     * Posts the final params to a URL derived from them. An empty body counts as failure. In edit
     * mode success broadcasts NOTIFICHANGED_TASK and closes the screen without going through
     * mHandler. In creation mode the body is parsed by role and a local feed is built, and the
     * result goes to mHandler. A parse exception also counts as failure.
     */
    public void postHomeworkInfo(final Map<String, String> params, final int isAssign) {
        String url = UrlConfig.getHomeworkUrl(params);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url).params(params);
        builder.upload(new ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                sendMessage(MSG_FAILURE, isAssign);
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (result.equals("")) { // 接口返回空，表示上传失败
                        sendMessage(MSG_FAILURE, isAssign);
                    } else {
                        if (isInEditMode == true) { // 如果是更新作业，更新完成以后直接关闭页面
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.NOTIFICHANGED_TASK));
                            finish();
                        } else {
                            Gson gson = new Gson();
                            FeedModel feedModel = null;
                            // Teacher and student responses have different shapes. A teacher's
                            // result carries only ids, and the current user becomes the feed
                            // owner. A student's result also carries the creator's id, name and
                            // avatar, and the owner is built from those.
                            if (app.getCurrentUser().getRoleName().equals("teacher")) {//老师用户登录
                                FeedTeaResult addResult = gson.fromJson(result, FeedTeaResult.class);
                                if (addResult.statusCode != 0) {// 服务器发布失败
                                    sendMessage(MSG_FAILURE, isAssign);
                                } else {
                                    feedModel = generateFeedModel(addResult.result.feedId,
                                            app.getCurrentUser(), addResult.result.homeworkAssignId,
                                            isAssign);
                                    sendMessage(MSG_SUCCESS, feedModel);
                                }
                            } else { // 学生用户发布
                                FeedStuResult addResult = gson.fromJson(result, FeedStuResult.class);
                                if (addResult.statusCode != 0) { //服务器发布失败
                                    sendMessage(MSG_FAILURE, isAssign);
                                } else {
                                    UserModel userModel = generateUserModel(addResult.result);
                                    feedModel = generateFeedModel(addResult.result.feedId, userModel,
                                            addResult.result.homeworkAssignId, isAssign);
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
     * Gson target for a student's result; the field names must match the JSON keys exactly.
     */
    class StuResult {
        public String creator; // userId
        public String userAvatar;
        public String userName;
        public int feedId;
        public int homeworkAssignId;
    }

    /**
     * Outer envelope of a student's response; postHomeworkInfo treats any non-zero statusCode as
     * failure.
     */
    class FeedStuResult {
        public StuResult result;
        public int statusCode;
        public String statusMsg; // 错误信息
    }

    /**
     * Gson target for a teacher's result, carrying only the ids needed by generateFeedModel.
     */
    class TeaResult {
        public int feedId;
        public int homeworkAssignId;
    }

    /**
     * Outer envelope of a teacher's response, checked the same way as FeedStuResult.
     */
    class FeedTeaResult {
        public TeaResult result;
        public int statusCode;
        public String statusMsg; // 错误信息
    }

}
