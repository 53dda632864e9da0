/*
 * Screen for adding a wrong question, with a different form for teachers (subject and classes) and
 * for students or parents (subject, wrong-reason tags, and optional difficulty, knowledge point,
 * understood flag and rethink text). `onCreate` sets the role flags, then `initView` shows the
 * role's controls and loads the default subject and class. The content and answer picture lists
 * are static and shared with the adapters, with `setList` and with `onActivityResult`. While the
 * screen is resumed, each list ends in a null entry that stands for the add-picture slot. Saving
 * runs `check`, then `uploadQuestion`, which uploads every picture on a background task through
 * the prepare/post/complete steps of `uploadOneFile` and offers a retry if any picture fails.
 * After that, `uploadQuestionInfo` sends the question JSON, posts an EventBus event on success,
 * and either finishes or shares through `shareBefore` and `doShare`.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.EmojiFilter;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.upload.PrepareInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.dialogs.AttachUploadProgressDialog;
import com.iflytek.eclass.views.dialogs.BottomListDialog;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.SlipButton;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.utilities.camera.CameraConfig;
import com.iflytek.wrongquestion.adapter.AddQuestionPicAdapter;
import com.iflytek.wrongquestion.model.CollectionArrayModel;
import com.iflytek.wrongquestion.model.PicFileBean;
import com.iflytek.wrongquestion.model.TeacherSubjectModel;
import com.iflytek.wrongquestion.utils.SubjectGetter;
import com.iflytek.wrongquestion.utils.WrongQuestionHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.MathUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 创建错题的界面<br>
 * 老师：【选择科目】【选择班级】【输入题目】【输入答案】<br>
 * 学生：【选择科目】【输入题目】【输入答案】【错题原因】以及更多设置中的【难度】【知识点】【是否听懂】【我的困惑】
 */
public class WrongQuestionAddView extends InsideActivity implements View.OnClickListener, View.OnTouchListener {

	@Bind(R.id.header_back)
	RotateImageView headerBack;
	@Bind(R.id.tv_back)
	TextView tvBack;
	@Bind(R.id.header_title)
	TextView headerTitle;
	@Bind(R.id.tv_save_and_share)
	TextView tvSaveAndShare;
	@Bind(R.id.tv_save)
	TextView tvSave;
	@Bind(R.id.tv_content_label)
	TextView tvContentLabel;
	@Bind(R.id.et_content)
	EditText etContent;// 文字输入框
	@Bind(R.id.gridview_content_pic)
	MyGridView gridviewContentPic;// 图片区域
	@Bind(R.id.tv_anw_label)
	TextView tvAnwLabel;
	@Bind(R.id.et_answer)
	EditText etAnswer;// 答案输入框
	@Bind(R.id.gridview_answer_pic)
	MyGridView gridviewAnswerPic;
	@Bind(R.id.answer_view)
	LinearLayout answerView;
	@Bind(R.id.tv_subject)
	TextView tvSubject;
	@Bind(R.id.rl_choose_subject)
	RelativeLayout rlChooseSubject;
	@Bind(R.id.rl_choose_class)
	RelativeLayout rlChooseClass;
	@Bind(R.id.tv_class)
	TextView tvClass;
	@Bind(R.id.tv_wrong_reason)
	TextView tvWrongReason;
	@Bind(R.id.rl_wrong_reason)
	RelativeLayout rlWrongReason;
	/**
	 * Slide toggle shown only to students. Switching it on reveals the extra settings block;
	 * switching it off hides the block and clears its values.
	 */
	@Bind(R.id.rb_more)
	SlipButton rbMore;
	@Bind(R.id.rl_more)
	RelativeLayout rlMore;
	@Bind(R.id.tv_not_required_input_label)
	TextView tvNotRequiredInputLabel;
	@Bind(R.id.rl_choose_difficulty)
	RelativeLayout rlChooseDifficulty;
	@Bind(R.id.tv_difficulty_des)
	TextView tvDifficultyDes;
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
	@Bind(R.id.ll_stars)
	LinearLayout llStars;
	@Bind(R.id.tv_knowledge)
	TextView tvKnowledge;
	@Bind(R.id.rl_choose_knowledge)
	RelativeLayout rlChooseKnowledge;
	@Bind(R.id.ll_more_settings)
	LinearLayout llMoreSettings;
	@Bind(R.id.ll_rethink)
	LinearLayout llRethink;
	@Bind(R.id.et_rethink_content)
	EditText etRethinkContent;
	@Bind(R.id.tv_rethink_char_left)
	TextView tvRethinkCharLeft;
	@Bind(R.id.rl_choose_understand)
	RelativeLayout rlChooseUnderstand;
	@Bind(R.id.rb_understood)
	RadioButton rbUnderstood;// 听懂
	@Bind(R.id.rb_not_understand)
	RadioButton rbNotUnderstand;// 没有听懂
	@Bind(R.id.rg_understand)
	RadioGroup rgUnderstand;
	@Bind(R.id.root)
	RelativeLayout root;// 根元素，用于监听键盘出现时滚动视图


	/**
	 * Request codes for startActivityForResult. `onActivityResult` dispatches on these four
	 * values, so each one must stay distinct.
	 */
	public static final int REQUEST_CODE_FOR_CONTENT_ALBUM_PAGER = 10002;
	public static final int REQUEST_CODE_FOR_ANSWER_ALBUM_PAGER = 10003;
	public static final int REQUEST_CODE_FOR_KNOWLEDGE = 10000;
	public static final int REQUEST_CODE_FOR_WRONG_TAG = 10001;

	private EClassApplication app;
	private Gson gson;
	private Resources res;
	private Activity ctx;
	/**
	 * Kept so that `onCancelEdit` can cancel any earlier confirm dialog before making a new one.
	 */
	private ChooseDialog mBackDialog;//返回的提示
	BottomListDialog subjectListDialog, classListDialog;//科目列表,班级列表
	private ChooseDialog reUploadDialog;
	LoadingDialog dialogLoading;//正在加载的对话框
	private AttachUploadProgressDialog uploadProgressDialog;//上传错题的对话框
	private BaseTask<Void, Boolean> uploadAttachTask;//上传附件的异步任务
	private BaseTask<Void, String> uploadQuestionInfoTask;//上传错题信息的异步任务

	/**
	 * Static, so `setList` can fill it without an instance. In `onResume` a trailing null entry is
	 * appended to mark the add-picture slot, and the counting code subtracts one for it.
	 * `onDestroy` clears both lists so the next screen starts empty.
	 */
	public static ArrayList<PicFileBean> contentPicList = new ArrayList<PicFileBean>();//添加错题后选择的内容图片
	public static ArrayList<PicFileBean> answerPicList = new ArrayList<PicFileBean>();//添加错题后选择的答案图片
	private AddQuestionPicAdapter contentPicAdapter;//内容图片的适配器
	private AddQuestionPicAdapter answerPicAdapter;//答案图片的适配器
	/**
	 * Holds the last paths split by `setList`. Only the loops inside that method read it.
	 */
	private static String[] imagePaths;

	/**
	 * Both flags come from the logged-in host in `onCreate`. Parents count as students. If both
	 * are false, neither role branch in `initView` runs.
	 */
	private boolean isTeacher = false;//是否是老师登录
	private boolean isStudent = false;//是否是学生（家长）登录
	private String classId = "";//班级id
	/**
	 * Set by the star clicks: star 1 gives "05" down to star 5 giving "01". An empty value means
	 * no difficulty was chosen and leaves the key out of the question JSON.
	 */
	private String difficulty = "";//题目难度（学生）
	/**
	 * "1" when the understood button is checked, "0" otherwise. It starts at "0" and is reset to
	 * "0" when the more-settings toggle is switched off.
	 */
	private String understand = "0";//是否听懂（学生）
	/**
	 * Tag ids returned by the wrong-tag list screen. They are passed back to that screen so it can
	 * pre-select them, and are sent in the student userInfo.
	 */
	private String tags = ""; //标签id（学生）
	private String tagsNames = "";//标签名（学生）
	private String subjectCode = "";//科目id（老师，学生）
	/**
	 * Taken from a class model: the last selected class for teachers, or the first class for
	 * students. The knowledge chooser cannot be opened while it is empty.
	 */
	private String phaseCode = "";//学段id（老师，学生）
	private List<SubjectModel> subjectModels = new ArrayList<SubjectModel>();
	private List<UserClazzModel> classModels = new ArrayList<UserClazzModel>();
	private Map<String,List<UserClazzModel>> map_subjectId_classModels =new HashMap<String,List<UserClazzModel>>();  // 用于记录一个科目对应的班级列表，方便通过选择科目展示班级列表
	// 知识点树各级选中的位置
	private int curPos0 = -1;// 章的位置
	private int curPos1 = -1;// 节的位置
	private int curPos2 = -1;// 知识点位置
	private int curPos3 = -1;// 习题的位置

	private String knowledgeId = "";
	private String knowledgeName = "";



	private boolean toShare = false;//是否马上分享

	/**
	 * Listener used when the subject row is tapped. On success it replaces the subject list with
	 * the returned codes and names and opens the subject dialog. On failure it only hides the
	 * loading dialog.
	 */
	private SubjectGetter.GetListener getListener = new SubjectGetter.GetListener() {
		@Override
		public void onStart() {
			showLoadingDialog();
		}

		@Override
		public void onCompleted(boolean isSuccess, List<SubjectGetter.ResultBean> resultList, String errorMsg) {
			hideLoadingDialog();
			if(isSuccess && resultList != null) {
				subjectModels.clear();
				for(SubjectGetter.ResultBean bean : resultList) {
					SubjectModel model = new SubjectModel();
					model.setSubjectId(bean.getCode());
					model.setSubjectName(bean.getName());
					subjectModels.add(model);
				}
				showSubjectDialog();
			}
		}
	};

	/**
	 * One limit, 200 characters, shared by the rethink counter and by the content, answer and
	 * rethink length checks in `check`.
	 */
	private int maxTextLength = 200;//输入框的字数限制

	/**
	 * The role flags are set before `initView`, because it branches on them. `dialogLoading` is
	 * also created first, because the default subject lookup started from `initView` may call
	 * `showLoadingDialog`.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question_add_view);
		app = (EClassApplication) getApplication();
		ctx = this;
		res = getResources();
		gson = new Gson();
		isTeacher = AppContext.getInstance().getHost().isTeacher();//是否是老师登录
		isStudent = AppContext.getInstance().getHost().isStudent() || AppContext.getInstance().getHost().isParent();//是否是学生或家长登录

		dialogLoading = new LoadingDialog(this);
		initView();
	}

	/**
	 * Both helpers ignore a null dialog. `hideLoadingDialog` only hides it; the dialog is
	 * dismissed for good in `onDestroy`.
	 */
	private void showLoadingDialog() {
		if(dialogLoading!=null) {
			dialogLoading.show();
		}
	}
	private void hideLoadingDialog() {
		if(dialogLoading!=null) {
			dialogLoading.hide();
		}
	}

	private void initView() {
		headerBack.setOnClickListener(this);
		headerTitle.setText(R.string.wq_add_question);
		rlWrongReason.setOnClickListener(this);
		rlChooseClass.setOnClickListener(this);
		ivStar1.setOnClickListener(this);
		ivStar2.setOnClickListener(this);
		ivStar3.setOnClickListener(this);
		ivStar4.setOnClickListener(this);
		ivStar5.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvSaveAndShare.setOnClickListener(this);
		rlChooseKnowledge.setOnClickListener(this);
		rlChooseSubject.setOnClickListener(this);
		// Maps the checked radio button to the `understand` code. Any other id leaves the value
		// unchanged.
		rgUnderstand
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_understood:
							// 听懂了
							understand = "1";

							break;
						case R.id.rb_not_understand:
							// 没听懂
							understand = "0";
							break;
						default:
							break;
						}
					}
				});
		/**自定义的适配器，具体详情去查看其中的实现*/
		// 内容图片区域的适配器
		contentPicAdapter = new AddQuestionPicAdapter(contentPicList, ctx,
				AlbumView.FROM_WRONG_QUESTION_CONTENT);
		// The adapters are given the static lists themselves, so later changes by `setList`,
		// `onResume` or `onActivityResult` appear after `notifyDataSetChanged`.
		gridviewContentPic.setAdapter(contentPicAdapter);
		// 答案图片区域的适配器
		answerPicAdapter = new AddQuestionPicAdapter(answerPicList, ctx,
				AlbumView.FROM_WRONG_QUESTION_ANS);
		gridviewAnswerPic.setAdapter(answerPicAdapter);

		// 老师和学生不同的界面处理
		if(isTeacher) {//老师
			rlChooseUnderstand.setVisibility(View.GONE);
			llRethink.setVisibility(View.GONE);
			rlWrongReason.setVisibility(View.GONE);
			rlChooseClass.setVisibility(View.VISIBLE);
			tvNotRequiredInputLabel.setVisibility(View.VISIBLE);
			rlMore.setVisibility(View.GONE);//老师没有更多设置的选项
			etContent.setHint(R.string.wq_input_content_teacher);
		}else if(isStudent){//学生

			rlChooseUnderstand.setVisibility(View.VISIBLE);//是否听懂
			llRethink.setVisibility(View.VISIBLE);//我的困惑
			rlWrongReason.setVisibility(View.VISIBLE);//错题原因
			rlChooseClass.setVisibility(View.GONE);//学生没有选择班级的选项
			tvNotRequiredInputLabel.setVisibility(View.GONE);
			rlMore.setVisibility(View.VISIBLE);
			llMoreSettings.setVisibility(View.GONE);
			rbMore.setCheck(false);
			// Turning the toggle off resets difficulty, understood flag, knowledge point and
			// rethink text, so hidden values are not sent. The wrong-reason tags live outside this
			// block and are kept.
			rbMore.SetOnChangedListener(new SlipButton.OnChangedListener() {
                public void OnChanged(boolean CheckState) {
                    if (CheckState) {
                        llMoreSettings.setVisibility(View.VISIBLE);
                    } else {
                        llMoreSettings.setVisibility(View.GONE);
                        difficulty="";
						understand="0";
						knowledgeId="";
						knowledgeName="";
						tvKnowledge.setText(R.string.please_choose);
						etRethinkContent.setText("");
						rbNotUnderstand.setChecked(true);
						// With an empty difficulty, the helper redraws the stars in their unchosen
						// state.
						WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, tvDifficultyDes, difficulty);
                    }
                }
            });
			etContent.setHint(R.string.wq_input_content_student);
		}

		// Lets the rethink box scroll its own text inside a scrolling parent; see `onTouch`.
		etRethinkContent.setOnTouchListener(this);

		// Both text boxes are hidden, but `check` and `uploadQuestionInfo` still read their text.
		etContent.setVisibility(View.GONE);
		etAnswer.setVisibility(View.GONE);


		// The format takes the characters left, then the maximum. Typing 15 characters shows 185
		// of 200.
		tvRethinkCharLeft.setText(getResources().getString(R.string.char_left, maxTextLength, maxTextLength));
		etRethinkContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed from the box's full text on every change, not from the change counts
				// passed in.
				tvRethinkCharLeft.setText(getResources().getString(R.string.char_left, (maxTextLength - etRethinkContent.getText().toString().length()), maxTextLength));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		if(isTeacher) {//老师
			tvContentLabel.setText(R.string.wq_content_label_teacher);
		}else if(isStudent) {
			tvContentLabel.setText(R.string.wq_content_label_student);
		}
		tvAnwLabel.setText(R.string.wq_answer_label_new);
		if(isStudent) {
			tvSaveAndShare.setVisibility(View.GONE);//学生没有保存并分享的选项
		}

		setDefaultClassAndSubject();//设置默认科目以及班级信息


		//监听键盘的显示和隐藏
		controlKeyboardLayout(root, tvRethinkCharLeft);
	}

	/**监听系统中键盘输入法出现和隐藏的类*/
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		// A global layout listener runs after every layout pass, including the one caused by the
		// keyboard opening or closing.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				int rootInvisibleHeight = root.getRootView().getHeight()
						- rect.bottom;//rect.bottom是可见区域的底部，两者相减就是键盘的高度
				// A hidden height above 100 px is taken to mean the keyboard is open. Smaller gaps
				// are treated as closed and undo any scroll.
				if (rootInvisibleHeight > 100) {// 当键盘弹出的时候
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);//获取某个view在这个单独的窗口中的Y坐标
					// The distance is the counter's bottom edge minus the visible bottom. For
					// example, a counter at y 1500 that is 40 px tall, with the visible area
					// ending at 1100, scrolls the root up by 440 px.
					int srollHeight = (location[1] + scrollToView.getHeight())
							- rect.bottom;//界面要向上滚动的距离
					root.scrollTo(0, srollHeight);
				} else {
					root.scrollTo(0, 0);//键盘隐藏的时候让root滚动到顶部
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		int questionPicLength = contentPicList.size();
		// The condition holds when the list is empty or its last entry is a real picture, so a
		// slot is never added twice.
		if (questionPicLength == 0
				|| (questionPicLength != 0 && contentPicList
						.get(questionPicLength - 1) != null)) {// 进入这个分支要么列表为空，要么最后一个位置还没有+号图标
			contentPicList.add(null);
		}
		contentPicAdapter.notifyDataSetChanged();
		int answerPicLength = answerPicList.size();
		if (answerPicLength == 0
				|| (answerPicLength != 0 && answerPicList
						.get(answerPicLength - 1) != null)) {
			answerPicList.add(null);
		}
		answerPicAdapter.notifyDataSetChanged();
		// Returning from the class selection screen: the shared class models now carry selection
		// flags. The phase of the last selected class is kept, and the selected names are shown
		// comma-joined, or the placeholder if none are selected.
		if(TransDataManager.getInstance().getFromSelectClass()) {
			List<String> names = new ArrayList<String>();
			for(int i=0;i<classModels.size();i++) {
				UserClazzModel ucm = classModels.get(i);
				if(ucm.isSelectedWhileIsTeacher()) {
					phaseCode = ucm.getPhase();//记录选中班级的学段，用于后面知识点的选择
					names.add(ucm.getClassName());
				}
			}
			if(names.size()>0) {
				final String txt = StringUtil.join(names, ",");
				tvClass.setText(txt);
			}else {
				tvClass.setText(R.string.please_choose);
			}
		}

	}

	/* 从相册中获取图片后执行的，放置于静态中的方法
	 */
	public static void setList(String str, int from) {

		imagePaths = str.split("&");

		if (from == AlbumView.FROM_WRONG_QUESTION_CONTENT) {
			if(contentPicList.size() > 0) {
				contentPicList.remove(contentPicList.size() - 1);//去除最后一个位置的添加图标
			}
			for (int i = 0; i < imagePaths.length; i++) {
				PicFileBean item = new PicFileBean();
				item.setFrom(0);
				item.setFilePath(imagePaths[i]);
				contentPicList.add(item);
			}
		} else {
			if(answerPicList.size() > 0) {
				answerPicList.remove(answerPicList.size() - 1);
			}
			for (int i = 0; i < imagePaths.length; i++) {
				PicFileBean item = new PicFileBean();
				item.setFrom(1);
				item.setFilePath(imagePaths[i]);
				answerPicList.add(item);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onCancelEdit();
			break;
		case R.id.iv_star1:
			// Stars map to codes in reverse order: star 1 is "05" and star 5 is "01". The helper
			// redraws all five stars and the description from the code.
			difficulty = "05";
			WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, tvDifficultyDes, difficulty);
			break;
		case R.id.iv_star2:
			difficulty = "04";
			WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, tvDifficultyDes, difficulty);
			break;
		case R.id.iv_star3:
			difficulty = "03";
			WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, tvDifficultyDes, difficulty);
			break;
		case R.id.iv_star4:
			difficulty = "02";
			WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, tvDifficultyDes, difficulty);
			break;
		case R.id.iv_star5:
			difficulty = "01";
			WrongQuestionHelper.showDifficultyStar(ctx, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, tvDifficultyDes, difficulty);
			break;
		case R.id.tv_save:
			// The share choice is stored before upload starts, because the upload success handler
			// reads `toShare` to choose between finishing and sharing.
			if(check()) {
				toShare = false;
				uploadQuestion();
			}
			break;
		case R.id.tv_save_and_share:
			if(check()) {
				toShare = true;
				uploadQuestion();
			}
			break;
		case R.id.rl_choose_subject:
			getSubject(getListener);
			break;
		case R.id.rl_choose_class:
			getClassAndShowClassDialog();
			break;
		case R.id.rl_choose_knowledge:
			// The chooser needs both a subject and a phase. Teachers get a phase from their class
			// choice and students from their first class.
			if(StringUtils.isEmpty(subjectCode) || StringUtils.isEmpty(phaseCode)) {
				ToastUtil.showNoticeToast(ctx, R.string.please_choose_one_subject);
				return;
			}
			Intent intent = new Intent(ctx, ChooseKnowledgeView.class);
			intent.putExtra("key_subject", subjectCode);
			intent.putExtra("key_phase", phaseCode);
			intent.putExtra("key_knowledge_pos0", curPos0);
			intent.putExtra("key_knowledge_pos1", curPos1);
			intent.putExtra("key_knowledge_pos2", curPos2);
			intent.putExtra("key_knowledge_pos3", curPos3);
			startActivityForResult(intent, REQUEST_CODE_FOR_KNOWLEDGE);
			break;
		case R.id.rl_wrong_reason:
			Intent intent2 = new Intent(ctx, WrongTagListView.class);
			// The current tag ids are passed so the tag screen can show them as already chosen.
			intent2.putExtra("key_tags", tags);
			startActivityForResult(intent2, REQUEST_CODE_FOR_WRONG_TAG);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onCancelEdit();
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private void onCancelEdit() {
		DialogUtil.cancelDialog(mBackDialog);
		mBackDialog = DialogUtil.createChooseDialog(this,
				getString(R.string.wq_upload_cancle_tip),
				getString(R.string.cancel),
				getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						DialogUtil.cancelDialog(mBackDialog);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// 清空垃圾图片
						File file = new File(CameraConfig.OUTPUT_PIC_PATH);
						CameraConfig.delete(file);
						DialogUtil.cancelDialog(mBackDialog);
						finish();
					}
				});
		mBackDialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. The extras of `data` are read for every request
		// code.
		if(resultCode == RESULT_OK) {
			final Bundle b = data.getExtras();
			if(requestCode == REQUEST_CODE_FOR_WRONG_TAG) {//处理返回的标签信息
				tagsNames = b.getString("key_tag_name", "");
				tags = b.getString("key_tag_id", "");
				// Tag names come joined by "@##@" and are shown comma-joined, so "A@##@B" shows as
				// "A,B". With no tag ids, the label falls back to the placeholder.
				if(!StringUtils.isEmpty(tags)) {
					tagsNames = tagsNames.replaceAll("@##@", ",");
				}else {
					tagsNames = res.getString(R.string.please_choose);
				}
				tvWrongReason.setText(tagsNames);
			}else if(requestCode == REQUEST_CODE_FOR_KNOWLEDGE){//知识点的选择的结果信息的处理
				// The chosen tree positions are kept so the next chooser launch can restore them.
				curPos0 = b.getInt("key_knowledge_pos0", -1);
				curPos1 = b.getInt("key_knowledge_pos1", -1);
				curPos2 = b.getInt("key_knowledge_pos2", -1);
				curPos3 = b.getInt("key_knowledge_pos3", -1);
				knowledgeName = b.getString("key_knowledge_name");
				knowledgeId = b.getString("key_knowledge_id");
				tvKnowledge.setText(knowledgeName);
			}else if(requestCode == REQUEST_CODE_FOR_CONTENT_ALBUM_PAGER){//选择内容图片
				// The album pager returns the full list of paths, which replaces the content list
				// entirely; `onResume` then re-adds the trailing slot.
				ArrayList<String> urls = data.getStringArrayListExtra("urls");
				contentPicList.clear();
				for(int i=0;i<urls.size();i++) {
					PicFileBean item = new PicFileBean();
					item.setFrom(0);
					item.setFilePath(urls.get(i));
					contentPicList.add(item);
				}
			}else if(requestCode == REQUEST_CODE_FOR_ANSWER_ALBUM_PAGER) {//选择答案图片
				ArrayList<String> urls = data.getStringArrayListExtra("urls");
				answerPicList.clear();
				for(int i=0;i<urls.size();i++) {
					PicFileBean item = new PicFileBean();
					item.setFrom(1);
					item.setFilePath(urls.get(i));
					answerPicList.add(item);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取科目信息：
	 * 1. 如果是老师，有已获取的任教科目时直接调用{@link #showSubjectDialog()} 显示科目dialog；
	 * 2. 如果是家长/学生，根据学校获取科目，结果通过 getListener 回调。
	 */
	public void getSubject(SubjectGetter.GetListener getListener) {
		if(isTeacher) {
			if(subjectModels.size() > 0) {
				showSubjectDialog();
			}
		}else if(isStudent && !CollectionUtils.isEmpty(AppContext.getInstance().getAuthToken().getClasses())){
			SubjectGetter.getStudentSubject(AppContext.getInstance().getAuthToken().getClasses().get(0).getSchoolId() + "", getListener);
		}
	}

	private void setDefaultClassAndSubject() {
		//获取教师的任教科目与班级信息
		if(isTeacher) {
			// The teacher's subjects and classes are fetched asynchronously. The subject and class
			// labels stay unset until the response arrives.
			DataProvider.querySubjectAndClassInfoOfTeacher(app, ctx, AppContext.getInstance().getAuthToken().getOpenId(), getClass().getName(), new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtil.error("获取老师的任教科目与班级信息", "onFailure: " + responseString);
					ToastUtil.showNoticeToast(ctx, R.string.get_teacher_subject_class_fail);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtil.error("获取老师的任教科目与班级信息", "onSuccess: " + responseString);
					try {
						// A null model, a non-zero code, empty data or any parse exception is
						// routed to `onFailure` with the same response, which logs it and shows
						// the failure toast.
						TeacherSubjectModel model = gson.fromJson(responseString, TeacherSubjectModel.class);
						if(model != null) {
							if(model.getCode() == 0) {
								if(model.getData() != null && model.getData().size() > 0) {
									List<SubjectModel> rawSubjectModels = new ArrayList<SubjectModel>();
									rawSubjectModels.addAll(model.convert());
									List<UserClazzModel> rawClass = app.getClassList();
									// `fillData` appends to `subjectModels` and fills the
									// per-subject class map. It is then used to pick the first
									// subject as the default.
									fillData(rawSubjectModels, rawClass);
									subjectCode = subjectModels.get(0).getSubjectId();
									tvSubject.setText(subjectModels.get(0).getSubjectName());

									// `fillData` made a map entry for every subject id, so looking
									// up the default subject's classes finds a list. The phase
									// starts from the first class of that list.
									resetClassModels();
									if(!CollectionUtils.isEmpty(classModels)) {
										tvClass.setText(R.string.please_choose);
										phaseCode = classModels.get(0).getPhase();
									}
								}else {
									onFailure(0, null, responseString, null);
								}
							}else {
								onFailure(0, null, responseString, null);
							}
						}else {
							onFailure(0, null, responseString, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(0, null, responseString, null);
					}


				}
			});


		}else {
			if(CollectionUtils.isEmpty(classModels)) {
				// For students, the class list comes from the user's subject list. Its first class
				// supplies the class id, the phase and the class label.
				classModels = app.getUserSubjectList();
			}
			if(!CollectionUtils.isEmpty(classModels)) {
				classId = classModels.get(0).getClassId();
				phaseCode = classModels.get(0).getPhase();
				tvClass.setText(classModels.get(0).getClassName());
				// Unlike the tap listener, this one sets the first returned subject as the default
				// without opening the dialog.
				getSubject(new SubjectGetter.GetListener() {
					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onCompleted(boolean isSuccess, List<SubjectGetter.ResultBean> resultList, String errorMsg) {
						hideLoadingDialog();
						if(isSuccess && resultList != null) {
							subjectModels.clear();
							for(SubjectGetter.ResultBean bean : resultList) {
								SubjectModel model = new SubjectModel();
								model.setSubjectId(bean.getCode());
								model.setSubjectName(bean.getName());
								subjectModels.add(model);
							}
							if(!CollectionUtils.isEmpty(subjectModels)) {
								subjectCode = subjectModels.get(0).getSubjectId();
								tvSubject.setText(subjectModels.get(0).getSubjectName());
							}
						}
					}
				});
			}
		}
	}

	/**为老师填充需要的班级和科目信息*/
	private void fillData(List<SubjectModel> rawSubjectModels, List<UserClazzModel>  rawClass) {
		List<String> sujectIds = new ArrayList<String>();
		Map<String,List<String>> map_subjectId_classIds =new HashMap<String,List<String>>();
		for(SubjectModel model : rawSubjectModels) {
			String subjectId = model.getSubjectId();
			if(!sujectIds.contains(subjectId)) {
				sujectIds.add(subjectId);
				subjectModels.add(model);
			}
			List<String> classIds = map_subjectId_classIds.get(subjectId);
			if(classIds == null) {
				classIds = new ArrayList<String>();
				map_subjectId_classIds.put(subjectId,classIds);
			}
			List<UserClazzModel> userClassModels = map_subjectId_classModels.get(subjectId);
			if(userClassModels == null) {
				userClassModels = new ArrayList<UserClazzModel>();
				map_subjectId_classModels.put(subjectId, userClassModels);
			}
			String classId = model.getClassId();
			if(!classIds.contains(classId)){
				classIds.add(classId);
				for(UserClazzModel ucm : rawClass) {
					if(classId.equals(ucm.getClassId())) {
						userClassModels.add(ucm);
						break;
					}
				}
			}
		}
	}

	/**
	 * Switches `classModels` to the current subject's list and clears the selection flags. Class
	 * objects are shared between subjects, so flags from another subject could otherwise leak in.
	 */
	private void resetClassModels() {
		classModels = map_subjectId_classModels.get(subjectCode);//重新为当前的classModels赋值
		for(UserClazzModel model : classModels) {
			model.setSelectedWhileIsTeacher(false);//清除选中状态
		}
	}

	/**显示科目选择列表*/
	private void showSubjectDialog() {
		DialogUtil.cancelDialog(subjectListDialog);
		subjectListDialog = new BottomListDialog(ctx);
		// With more than 5 subjects, the list height is fixed at 200 dp so the list scrolls inside
		// the dialog.
		if(subjectModels.size() > 5) {
			subjectListDialog.setListHeight(MathUtils.dip2px(ctx, 200.0F));
		}
		subjectListDialog
				.setAdapter(new QuickAdapter<SubjectModel>(app,
						R.layout.subject_list_item, subjectModels) {
					@Override
					protected void convert(BaseAdapterHelper helper,
							SubjectModel item) {
						helper.setText(R.id.subjectName, item.getSubjectName());
					}
				});
		subjectListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DialogUtil.cancelDialog(subjectListDialog);
				SubjectModel subjectModel = subjectModels.get(position);
				subjectCode = subjectModel.getSubjectId();
				tvSubject.setText(subjectModel.getSubjectName());
				// A knowledge point belongs to a subject, so changing the subject clears it.
				clearKnowledgeDate();
				if(isTeacher) {//老师
					// The flags on the old class list are cleared first, and then
					// `resetClassModels` switches to the new subject's list.
					clearClassData();
					resetClassModels();
				}
			}
		});
		subjectListDialog.show();
	}

	private void clearClassData() {
		tvClass.setText(R.string.please_choose);
		for(int i=0;i<classModels.size();i++) {
			classModels.get(i).setSelectedWhileIsTeacher(false);
		}
	}

	private void clearKnowledgeDate() {
		curPos0 = -1;
		curPos1 = -1;
		curPos2 = -1;
		curPos3 = -1;
		knowledgeId = "";
		knowledgeName = "";
		tvKnowledge.setText(R.string.please_choose);
	}


	private void getClassAndShowClassDialog() {
		Intent i = new Intent(this,WrongQuestionSelectClassActivity.class);
		// The selection screen gets this same list and marks selections on it. `onResume` reads
		// those flags when the select-class flag is set.
		TransDataManager.getInstance().store(TransDataManager.MyKey.CLASS_FOR_SELECT, classModels);
		startActivity(i);
	}

	private String getSubjectName() {
		for(SubjectModel sm : subjectModels) {
			if(subjectCode.equals(sm.getSubjectId())) {
				return sm.getSubjectName();
			}
		}
		// Returns an empty string when the current subject code matches no subject.
		return "";
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static lists keeps pictures from carrying over into the next add screen.
		contentPicList.clear();
		answerPicList.clear();
		DialogUtil.cancelDialog(subjectListDialog);
		DialogUtil.cancelDialog(mBackDialog);
		DialogUtil.cancelDialog(classListDialog);
		DialogUtil.cancelDialog(uploadProgressDialog);
		if(dialogLoading!=null) {
			dialogLoading.dismiss();
		}
	}

	/**
	 * 检查能否上传：从题目、答案、班级等关键信息处来判断
	 */
	private boolean check() {
		boolean flag = true;
		String contentText = etContent.getText().toString();
		// One is subtracted for the trailing slot, so [p1, null] counts as one picture and passes
		// even with empty text.
		int contentPicSize = contentPicList.size() - 1;
		if(StringUtils.isEmpty(contentText) && contentPicSize == 0) {
			ToastUtil.showErrorToast(ctx, R.string.wq_content_not_be_blank_tip);
			flag = false;
		}else if(!StringUtils.isEmpty(contentText) && contentText.length() > maxTextLength) {
			String tip = getString(R.string.wq_content_length_tip, maxTextLength);
			ToastUtil.showErrorToast(ctx, tip);
			flag = false;
		}else {
			String answerText = etAnswer.getText().toString();
			if(!StringUtils.isEmpty(answerText) && answerText.length() > maxTextLength) {
				String tip = getString(R.string.wq_answer_length_tip, maxTextLength);
				ToastUtil.showErrorToast(ctx, tip);
				flag = false;
			}else if(StringUtils.isEmpty(subjectCode)) {
				ToastUtil.showErrorToast(ctx, R.string.please_choose_one_subject);
				flag = false;
			}else if(isTeacher && CommonUtil.noClassSelected(classModels)) {
				ToastUtil.showErrorToast(ctx, R.string.please_choose_one_class);
				flag = false;
			}else {
				if(isStudent) {

				}
				String rethinkText = etRethinkContent.getText().toString();
				if(!StringUtils.isEmpty(rethinkText) && rethinkText.length() > maxTextLength) {
					String tip = getString(R.string.wq_rethink_length_tip, maxTextLength);
					ToastUtil.showErrorToast(ctx, tip);
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Uploads one file in three blocking steps, so it is only called from a background task. The
	 * steps are a prepare request that returns upload parameters, a multipart post to the returned
	 * host, and a complete request. Any exception or non-zero prepare code fails that step and
	 * returns success false. On success, `msg` carries the file URL from the prepare info.
	 */
	private Result uploadOneFile(String filePath) {
		Result result = new Result();
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		PrepareInfo prepareInfo = null;
		boolean isSuccess = false;
		try {
			RequestParams p = new RequestParams();
			p = UrlConfig.preRequestParams(UrlConfig.PREPARE_RESOURCE_TO_DISK, p);
			String ext = FileUtils.getExt(filePath);
			String s = UrlConfig.PREPARE_RESOURCE_TO_DISK
					+ "&" + p.toString().trim()
					+ "&extension=" + ext;
			String jsonString = httpUtils.httpGetForString(app, s);
			JSONObject obj = new JSONObject(jsonString);
			if(obj.getInt("code") == 0) {
				JSONObject info = obj.getJSONObject("data")
						.getJSONObject("prepareInfo");
				prepareInfo = gson.fromJson(info.toString(),new TypeToken<PrepareInfo>(){}.getType());
				if(prepareInfo != null) {
					isSuccess = true;
				}

			}
		} catch (Exception e) {
		}
		if(!isSuccess) {
			result.setSuccess(false);
			return result;
		}else {
			// The flag is reset between steps so each step must set it again for the next one to
			// run.
			isSuccess = false;
		}
		try {
			File f = new File(filePath);
			String fileName = FileUtils.getFileName(f);
			LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
			files.put("file", f);
			LinkedList<String> fileNames = new LinkedList<String>();
			fileNames.add(fileName);
			// Only the first upload entry of the prepare info is used for both the post and the
			// complete step.
			PrepareInfo.UploadsBean.ParamsBean paramsBean = prepareInfo.getUploads().get(0).getParams();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("appKey", paramsBean.getAppKey());
			paramMap.put("contextId", paramsBean.getContextId());
			paramMap.put("expires", paramsBean.getExpires());//expires
			paramMap.put("token", paramsBean.getToken());//token
			String jsonString = httpUtils.httpPostForString("",ctx,
					prepareInfo.getUploads().get(0).getHost(), paramMap, files, fileNames,null);
			JSONObject obj = new JSONObject(jsonString);
			isSuccess = true;
		} catch (Exception e) {
		}
		if(!isSuccess) {
			result.setSuccess(false);
			return result;
		}else {
			isSuccess = false;
		}
		try {
			RequestParams paramCompleteMap = new RequestParams();
			paramCompleteMap = UrlConfig.preRequestParams(
					UrlConfig.COMPLETE_RESOURCE_TO_DISK, paramCompleteMap);
			PrepareInfo.UploadsBean.ParamsBean paramsBean = prepareInfo.getUploads().get(0).getParams();
			paramCompleteMap.put("platForm", paramsBean.getAppKey());
			paramCompleteMap.put("contextId", paramsBean.getContextId());
			String completeUrl = UrlConfig.COMPLETE_RESOURCE_TO_DISK + "&"
					+ paramCompleteMap.toString();
			String jsonString = httpUtils.httpGetForString(app, completeUrl);
			isSuccess = true;
		} catch (Exception e) {
		}
		if(!isSuccess) {
			result.setSuccess(false);
			return result;
		}
		result.setMsg(prepareInfo.getUrl());
		result.setSuccess(true);
		return result;
	}

	private void notifyUploadProgress(final int progress,final int total) {
		// Called from the upload task's background thread, so the dialog title is updated through
		// the handler on the UI thread.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				uploadProgressDialog.setTitle(getString(
						R.string.attach_upload_progress, progress, total));
			}
		});
	}
	private void notifyUploadQuestion() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				uploadProgressDialog.setTitle(getString(
						R.string.wrong_question_uploading));
			}
		});
	}

	private void showUploadDialog(int progress, int total) {
		DialogUtil.cancelDialog(uploadProgressDialog);
		uploadProgressDialog = new AttachUploadProgressDialog(ctx);
		uploadProgressDialog.setSingleButtonMode(true);
		uploadProgressDialog.setCancelable(false);
		uploadProgressDialog.setCanceledOnTouchOutside(false);
		// With no attachments, the title shows the generic uploading text instead of a 0-of-0
		// count.
		if(total>0) {
		uploadProgressDialog.setTitle(getString(R.string.attach_upload_progress,
				progress, total));
		}else {
			uploadProgressDialog.setTitle(getString(
					R.string.wrong_question_uploading));
		}
		uploadProgressDialog.setButtonRight(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling with interrupt stops whichever task is running, and the
						// dialog is closed in either case.
						if(null!=uploadAttachTask
								&&uploadAttachTask.getStatus()==AsyncTask.Status.RUNNING) {
							uploadAttachTask.cancel(true);//取消这个task
						}
						if(null!=uploadQuestionInfoTask
								&&uploadQuestionInfoTask.getStatus()==AsyncTask.Status.RUNNING) {
							uploadQuestionInfoTask.cancel(true);//取消这个task
						}
						DialogUtil.cancelDialog(uploadProgressDialog);
					}
				});
		uploadProgressDialog.show();
	}



	/**
	 * 上传试题:
	 * <p>上传的流程：
	 * <br>
	 * 1. 判断是否有附件（图片）
	 * <br>
	 * &#09;2. 有——进行附件上传
	 * <br>
	 * &#09;&#09;3. 返回中有地址就代表成功，没有则失败
	 * <br>
	 * &#09;&#09;4. 附件全部上传成功，则在试题信息对象中添加附件的对应信息，进行信息的上传
	 * <p>
	 * &#09;5. 无——直接进行试题信息的上传
	 */
	private void uploadQuestion() {
		// One is subtracted from each list for its slot. For example, content [p1, p2, null] and
		// answer [null] give 2 attachments. `subList` then leaves out the slots.
		int contentPicSize = contentPicList.size() - 1;
		int answerPicSize = answerPicList.size() - 1;
		int attachSize = contentPicSize + answerPicSize;
		showUploadDialog(0, attachSize);//显示正在上传的对话框
		if(attachSize > 0) {
			List<PicFileBean> all = new ArrayList<PicFileBean>();
			if(contentPicSize > 0) {
				all.addAll(contentPicList.subList(0, contentPicSize));
			}
			if(answerPicSize > 0) {
				all.addAll(answerPicList.subList(0, answerPicSize));
			}
			uploadAttach(all);
		}else {
			// With no pictures, the question info is sent straight away with no picture list.
			uploadQuestionInfo(null);
		}
	}

	private void showReUploadDialog(final List<PicFileBean> all) {
		DialogUtil.cancelDialog(reUploadDialog);
		reUploadDialog = DialogUtil.createChooseDialog(ctx,getString(R.string.wq_upload_attach_fail_tip)
				, getString(R.string.cancel),
				getString(R.string.sure)
				,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						DialogUtil.cancelDialog(reUploadDialog);
					}
				},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						DialogUtil.cancelDialog(reUploadDialog);
						// A retry reuses the same picture objects. Pictures that already have a
						// URL are skipped by `uploadAttach`, so only the failed ones are sent
						// again.
						showUploadDialog(0, all.size());//显示正在上传的对话框
						uploadAttach(all);
					}
				});
		reUploadDialog.show();
	}

	public void uploadAttach(final List<PicFileBean> all) {
		// A task that is still running is cancelled before a new one starts, so two uploads never
		// fill the same list.
		if(null!=uploadAttachTask
				&&uploadAttachTask.getStatus()==AsyncTask.Status.RUNNING) {
			uploadAttachTask.cancel(true);//取消这个task
		}
		uploadAttachTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void ... values) {
				// Pictures uploaded in an earlier try are counted first so the progress continues.
				// For example, with 3 pictures and 1 already done, the next success shows 2 of 3.
				int index = 0;
				for(int i=0;i<all.size();i++) {
					if(!StringUtils.isEmpty(all.get(i).getUrl())) {
						index++;//直接把之前已经上传成功了的增加数量
					}
				}
				for(int i=0;i<all.size();i++) {
					PicFileBean pic = all.get(i);
					if(StringUtils.isEmpty(all.get(i).getUrl())) {
						Result rt = uploadOneFile(pic.getFilePath());//执行一个文件的上传
						if(rt.isSuccess()) {//上传成功
							index++;
							pic.setUrl(rt.getMsg());
							notifyUploadProgress(index, all.size());//通知界面更新进度
						}
					}
				}
				// Always returns true. Failed pictures are found afterwards by their empty URL.
				return true;
			}
		};
		uploadAttachTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSucess(Boolean result) {
				//所有图片都上传成功了才会进行接下来试题内容方面的上传
				int successSize = 0;
				for(int i=0;i<all.size();i++) {
					if(!StringUtils.isEmpty(all.get(i).getUrl())) {
						successSize++;
					}
				}
				// If any picture still lacks a URL, the progress dialog closes and the retry
				// prompt opens. Otherwise the question info is sent with all pictures.
				if(successSize<all.size()) {//表示上传失败的对象还存在
					DialogUtil.cancelDialog(uploadProgressDialog);
					showReUploadDialog(all);
				}else {
					notifyUploadQuestion();
					uploadQuestionInfo(all);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
			}
		});
		uploadAttachTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 上传试题信息
	 * @param result 已上传成功的图片
	 */
	public void uploadQuestionInfo(final List<PicFileBean> result){
		// The texts are read here on the UI thread, before the background task starts. Emoji are
		// removed from the rethink text.
		final String contentText = etContent.getText().toString();
		final String answerText = etAnswer.getText().toString();
		String rethinkEdutext = etRethinkContent.getText().toString();
		final String rethink = EmojiFilter.filterEmoji(rethinkEdutext);
		if(null!=uploadQuestionInfoTask
				&&uploadQuestionInfoTask.getStatus()==AsyncTask.Status.RUNNING) {
			uploadQuestionInfoTask.cancel(true);//取消这个task
		}
		uploadQuestionInfoTask = new BaseTask<Void, String>() {
			@Override
			protected String doInBackground(Void ... args) {
				String response = "";//请求的结果。json字符串
				//------------对图片的处理
				// 处理上传成功的图片内容
				List<String> contentResult = new ArrayList<String>();
				List<String> answerResult = new ArrayList<String>();
				if (!CollectionUtils.isEmpty(result)) {
					for (PicFileBean f : result) {
						// The `from` tag set when the picture was added decides whether its URL
						// goes with the content or the answer.
						if (f.getFrom() == 0) {// 题目区域的图片
							contentResult.add(f.getUrl());
						} else {// 答案区域的图片
							answerResult.add(f.getUrl());
						}
					}
				}

				//------------处理题目内容部分
				boolean hasContentText = false;
				boolean hasContentPic = false;
				int contentType = 2;
				String contentInfoJson = "";
				if (!StringUtils.isEmpty(contentText)) {
					hasContentText = true;
				}
				// More than one entry means at least one picture besides the slot.
				if (contentPicList.size() > 1) {
					hasContentPic = true;
				}
				String contentPicJson = "";
				// 处理图片URL列表字符串
				if (hasContentPic) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < contentResult.size(); i++) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("url", contentResult.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(obj);
						contentPicJson = array.toString();
					}
				}
				// 处理是图片还是文字
				if(hasContentText && hasContentPic) {
					contentType = 2;//表示图文
					contentInfoJson = contentPicJson;
				}else if(hasContentText && !hasContentPic){
					contentType = 1;//纯文字
					contentInfoJson = contentText;
				}else if(!hasContentText && hasContentPic) {
					contentType = 2;//纯图片
					contentInfoJson = contentPicJson;
				}

				//------------处理答案部分
				int answerType = 0;
				boolean hasAnswerPic = false;
				boolean hasAnswerText = false;
				if (!StringUtils.isEmpty(answerText)) {
					hasAnswerText = true;
				}
				if (answerPicList.size() > 1) {
					hasAnswerPic = true;
				}
				String answerPicJson = "";
				// 处理图片URL列表字符串
				if (hasAnswerPic) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < answerResult.size(); i++) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("url", answerResult.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(obj);
					}
					answerPicJson = array.toString();
				}
				// 处理有答案，是图片还是文字
				String answerInfoJson = "";
				if(hasAnswerText && hasAnswerPic) {
					answerType = 2;//表示图文
					answerInfoJson = answerPicJson;
				}else if(hasAnswerText && !hasAnswerPic){//答案为纯文字
					answerType = 1;
					answerInfoJson = answerText;
				}else if(!hasAnswerText && hasAnswerPic) {//纯图片
					answerType = 2;
					answerInfoJson = answerPicJson;
				}else {
					answerType = 0;//没有答案（无内容）
					answerInfoJson = "";
				}

				//--------------对questionInfo的构建
				String questionInfoJson = "";
				try {
					JSONObject questionInfo = new JSONObject();
					questionInfo.put("source", 4);//错题来源
					questionInfo.put("subject", subjectCode);//科目id
					if(!StringUtils.isEmpty(difficulty)) {
						questionInfo.put("difficulty", difficulty);
					}
					if(!StringUtils.isEmpty(knowledgeId)) {
						questionInfo.put("knowledge", knowledgeId);//知识点
					}
					questionInfo.put("contentType", contentType);//题目内容类型1-文本 2-图片资源
					questionInfo.put("content", contentInfoJson);//题目内容
					if(hasAnswerText || hasAnswerPic) {
						questionInfo.put("answerType", answerType);//答案类型——同题目类型一样
						questionInfo.put("answer", answerInfoJson);//答案信息
					}
					questionInfoJson = questionInfo.toString();
				} catch (Exception e) {
				}
				//----------进行请求
				RequestParams params = new RequestParams();
				params.put("questionInfo", questionInfoJson);
				String url = "";
				// Teachers send the selected class ids. Students send a userInfo object holding
				// only the non-empty understood, rethink and tags values.
				if(isTeacher) {//老师
					url = UrlConfig.CTB_ADD_TEACHER_WRONG_QUESTION;
					params.put("classId", CommonUtil.getSelectedClassIdText(classModels));//错题传班级Id
				}else{

					//userInfo对象的构建
					String userInfoJson = "";
					try {
						JSONObject userInfo = new JSONObject();
						if(!StringUtils.isEmpty(understand)) {
							userInfo.put("understand", understand);
						}
						if(!StringUtils.isEmpty(rethink)) {
							userInfo.put("rethink", rethink);
						}
						if(!StringUtils.isEmpty(tags)) {
							userInfo.put("tags", tags);
						}
						userInfoJson = userInfo.toString();
					} catch (JSONException e) {

					}


					url = UrlConfig.CTB_ADD_STUDENT_WRONG_QUESTION;
					params.put("userInfo", userInfoJson);
				}
				// The prepared parameters are appended to the URL, and the request is sent as a
				// GET.
				params = UrlConfig.preRequestParams(url, params);
				url = url + "&" + params.toString();
				HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
				try {
					response = httpUtils.httpGetForString(ctx, url);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return response;
			}
		};

		uploadQuestionInfoTask.setTaskListener(new BaseTask.TaskListener<String>() {

			@Override
			public void onSucess(String response) {
				try {
					// A code of 0 shows success and posts the add event. The new id comes from the
					// first item of the data array for teachers, or from the data string for
					// students. Other codes leave the screen open.
					JSONObject obj = new JSONObject(response);
					int statusCode = obj.getInt("code");
					if(statusCode == 0) {
						ToastUtil.showHookToast(ctx, R.string.wrong_question_upload_success);
						//添加错题成功后发布通知刷新数据
						EventBus.getDefault().post(new BaseEvents(EventsConfig.WQ_ADD_QUESTION_SUCCESS));
						String collectionId = "";
						if(isTeacher) {
							collectionId = obj.getJSONArray("data").getString(0);
						}else {
							collectionId = obj.getString("data");
						}
						if(toShare) {
							shareBefore(collectionId);
						}else {
							finish();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				ToastUtil.showErrorToast(ctx, R.string.wrong_question_upload_fail);
			}
		});
		uploadQuestionInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//启动这个任务
	}

	/**
	 * 分享前的请求：获取错题集Id，拼接分享链接后执行{@link #doShare(String)}
	 * @param collectionId 错题Id
	 */
	private void shareBefore(final String collectionId){
		// Asks the server for an id covering the saved question, with role 0 for teachers and 1
		// otherwise. The share link is then built from that id.
		JSONObject queryObj = new JSONObject();
		try {
			queryObj.put("collectionIds", collectionId);
		} catch (Exception e) {
		}
		RequestParams params = new RequestParams();
		int role = 0;
		if(isTeacher) {
			role = 0;
		}else {
			role = 1;
		}
		params.put("role", role);
		params.put("queryInfo", queryObj.toString());
		String url = UrlConfig.CTB_SHARE_BEFORE;
		app.getClient().get(app, url, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,Header[] headers,String response) {
						try {
							if(StringUtils.isJson(response)) {
								CollectionArrayModel result = gson.fromJson(response, new TypeToken<CollectionArrayModel>(){}.getType());
								if(result.getCode()==0&&result.getData()!=null) {//取出有用的数据
									String arrayId = result.getData().getCollectionArrayId();
									String shareUrl = WrongQuestionHelper.buildShareUrl(isTeacher, arrayId, AppContext.getInstance().getAuthToken().getOpenId());
									doShare(shareUrl);
									return;
								}
							}
							// A response that is not JSON, or that has a non-zero code or no data,
							// goes to `onFailure`, which closes the dialogs and shows the share
							// failure toast.
							onFailure(statusCode, headers, response, null);
						} catch (Exception e) {
							onFailure(statusCode, headers, response, e);
						}
					}
					@Override
					public void onFailure(int statusCode,Header[] headers,String responseString,Throwable throwable) {
						hideLoadingDialog();
						DialogUtil.cancelDialog(uploadProgressDialog);
						ToastUtil.showErrorToast(ctx, R.string.wrong_question_share_fail);
					}
				});
	}

	/**
	 * 调取分享接口的具体执行方法
	 * @param shareUrl 分享链接（已经拼接好的）
	 */
	private void doShare(String shareUrl) {
		// Posts a link share. The text includes the class label, and the share targets the
		// teacher's selected classes or all of a student's classes, comma-joined. The screen
		// closes only on success.
		RequestParams rp = new RequestParams();
		// 设置分享人
		rp.put("ownerId", app.getCurrentUser().getUserId());
		rp.put("content", getString(R.string.wq_share_contents, tvClass.getText().toString()));
		if(isTeacher) {
			rp.put("classIds", CommonUtil.getSelectedClassIdText(classModels));
		}else {
			List<String> selectedClassList = new ArrayList<String>();
			for(ClazzModel c : app.getUserSubjectList()) {
				selectedClassList.add(c.getClassId());
			}
			rp.put("classIds", StringUtil.join(selectedClassList, ","));
		}

		String infoExt = "";
		// 设置扩展信息:infoExt
		try {
			EClassApplication app=(EClassApplication)getApplication();
			JSONObject infoExtObj=new JSONObject();
			String knowledgeName = (String) tvKnowledge.getText();
			// While the knowledge label still shows its placeholder, the title falls back to the
			// "{username}" token.
			if (knowledgeName.equals("请选择")) {
				knowledgeName = "";
			}
			if(knowledgeName != null && knowledgeName !="") {
				infoExtObj.put("title", "-" + knowledgeName);// title为“-知识点名”，可以为空，但是下面url一定不能为空
			}else{
				infoExtObj.put("title", "{username}");//如果为空，则显示此时用户的姓名
			}
			infoExtObj.put("url",shareUrl);// 分享链接
			infoExt = infoExtObj.toString();
		}
		catch (Exception e) {
		}
		rp.put("infoExt", infoExt);
		// 设置分享类型。7链接
		rp.put("typeExt", 7);
		String url = UrlConfig.SHARE_TO_TWEET_EX;
		app.getClient().post(app, url, rp,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,Header[] headers,String responseString,Throwable throwable) {
						ToastUtil.showErrorToast(ctx, R.string.wrong_question_share_fail);
					}

					@Override
					public void onSuccess(int statusCode,Header[] headers,String responseString) {
						ToastUtil.showNoticeToast(ctx, R.string.wrong_question_share_success);
						finish();
					}
				});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.et_rethink_content:
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				break;
		}
		return false;
	}
}
