/*
 * Runs a screen for composing a class feed post: text with a live character counter and
 * @-mentions, plus one kind of attachment (pictures, a voice recording with or without a photo, or
 * a video), the receiving classes or users, and labels. onCreate builds the views, then reads the
 * launching intent to preload pictures or shared text. Results from the album, recorder, video,
 * recipient, label and mention screens come back through onActivityResult, which picks a handler
 * by result code and then request code. Those handlers fill the shared fields, with `from` naming
 * the current attachment kind. The send button hands all of this state to PostUtil.sureProcess.
 */
package com.iflytek.eclass.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.common.InputHelper.FocusTarget;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter;
import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter.DeleteCallBack;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.media.MediaManager;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.CommonResp;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.models.RecipentListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.PostUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.eclass.widget.BottomCommentView;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.TagListView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.AtHelper;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * Also acts as the TagListView listener, so tag views it is told about toggle their label's
 * selected state on click.
 */
public class HomepageSendShareActivity extends BaseActivity implements TagListView.TagListener{
	/**
	 * Intent extra key whose value is one of the FROM_* constants below; the same string is kept
	 * in the `from` field.
	 */
	public static final String FROM_TYPE = "from_type";
	public static final String FROM_ALBUM = "from_album";
	public static final String FROM_CAMERA = "from_camera";
	public static final String FROM_RECORD = "from_record";
	public static final String FROM_SHARE = "from_share";
	/**
	 * Intent extra key for the ArrayList of picture paths read by ProcessPics.
	 */
	public static final String URLS = "urls";
	
	/**
	 * Base for the words-left counter and the length filter given to AtHelper; at 120 typed
	 * characters the counter shows 380.
	 */
	private static final int MAX_WORD_LENGTH = 500;
	
	private EClassApplication app;
	private ChooseDialog mChooseDialog;

	/**
	 * Attachment kind for the current draft; an empty string means nothing is attached, which lets
	 * quitView close without asking.
	 */
	public String from = "";
	public String content = "";

	// 录音
	private LinearLayout mOnlyRecordLayout;
	private LinearLayout mRecordLayout;// 如果录音时拍有照片，在录音上贴上照片，进行播放
	private AudioPlayView recordWithPic;
	private AudioPlayView singleAudioView;// 纯音频

	// 图片
	public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>();
	private MyGridView mPicgrid;

	// 视频
	private RelativeLayout mVideoLayout;
	private ImageView mVideoPreviewImage;
	private ImageView mVideoPlayImage;
	private TextView mVideoLengthText;

	// 删除按钮
	private ImageView mOnlyRecordDeleteImg;
	private ImageView mRecordDeleteImg;
	private LinearLayout mVideoDeleteImg;

	private LinearLayout post_scroll;
	private ScrollView post_scroll_view;
	private BottomCommentView mBottomComment;
	private EmojiEditTextView mContentEdit;
	private TextView backBtn;
	private TextView sureBtn;
	private ImageView chooseLabelBtn;

	private PicGridWithDeleteAdapter mPicadapter;
	private PicGridWithDeleteAdapter.DeleteCallBack callBack;
	
	/**
	 * Replaced as a whole by the label editor's JSON result; checked entries are sent with the
	 * post.
	 */
	private List<FeedLabelModel> feedLabelList=new ArrayList<FeedLabelModel>();

	private RelativeLayout receiversChooseLayout;
	private TextView selectedTextView;
	/**
	 * Both recipient lists are replaced by the recipient screen's result. The class list starts as
	 * every class of the user, or one class in share mode.
	 */
	private List<String> selectedUserList = new ArrayList<String>();
	private List<String> selectedClassList = new ArrayList<String>();

	private String recordImageUrl;
	private String recordName;
	private long recordLength;
	private String recordUrl;

	private String videoUrl;
	private String videoPreviewUrl;
	private int videoLength;
	private TextView wordCounter;

    private AtHelper atHelper;
    /**
     * Set when the @ icon is tapped and copied into the request-code-2 result before AtHelper
     * handles it, then reset.
     */
    private boolean isAtAction;
	private ImageView atImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initViews, which reads the class list and current user from it.
		app = (EClassApplication) getApplication();
		setContentView(R.layout.homepage_send_share);
		initViews();

		// On API 19 and above, InputHelper is attached to the activity and pointed at the content
		// editor as its focus view.
		if (Build.VERSION.SDK_INT >= 19) {
			InputHelper bugWork = InputHelper.assistActivity(this);
			bugWork.setTarget(new FocusTarget() {
				@Override
				public View getFocusView() {
					return mContentEdit;
				}
			});
		}

		// Runs after initViews because it writes into views and lists that initViews creates.
		getIntentData();
	}

	/**
	 * Asks the server whether a student or parent may attach video and shows or hides the camera
	 * button to match. A loading dialog that cannot be cancelled blocks input until a reply
	 * arrives.
	 */
	private void getVideoPrivilege() {
		final LoadingDialog dialog = DialogUtil.createLoadingDialog(this, "加载中");
		dialog.setCancelable(false);
		dialog.show();
		
		final HomepageSendShareActivity activity = this;
		DataProvider.getVideoPrivilege(this, "查询当前用户是否有添加视频权限",new TextHttpResponseHandler() {
			
			// Every outcome passes through here, so the dialog is always dismissed; a failure only
			// adds an error toast and leaves the camera hidden.
			private void handleResult(boolean success){
				dialog.dismiss();
				if(!success){
					ToastUtil.showErrorToast(activity, "查询当前用户是否有添加视频权限失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				LogUtil.debug("查询当前用户是否有添加视频权限", ""+responseString);
				handleResult(false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				LogUtil.debug("查询当前用户是否有添加视频权限", ""+responseString);
				
				// A null body, a body that Gson parses to null, a non-zero code and a parse
				// exception are all treated as failure.
				if(responseString==null){
					handleResult(false);
					return ;
				}
				
				try {
					
					CommonResp result = new Gson().fromJson(responseString, CommonResp.class);
					
					if(result==null){
						handleResult(false);
						return;
					}
					
					if(result.getCode()!=0){
						handleResult(false);
						return;
					}
					
					// The dialog is dismissed before the camera is toggled; isData is the
					// permission flag itself.
					handleResult(true);
					if(result.isData()){
						mBottomComment.showCamera();
					}else{
						mBottomComment.hideCamera();
					}
				} catch (Exception e) {
					LogUtil.debug("查询当前用户是否有添加视频权限", ""+e.getMessage());
					handleResult(false);
				}
			}
			
		});
	}
	
	/**
	 * Finds and wires every view, decides camera visibility by role, fills the default recipients
	 * and sets the hint and title.
	 */
	private void initViews() {
		mBottomComment = (BottomCommentView) findViewById(R.id.bottom_commet);
		// The meaning of 11 is defined in BottomCommentView.
		mBottomComment.initData(this, 11);
		mBottomComment.hideMessage();
		
		// Students and parents start with the camera hidden, and the privilege query runs only
		// when they have classes; all other roles get the camera at once.
		if (AppContext.getInstance().getHost().isStudent()
			|| AppContext.getInstance().getHost().isParent()) {
			mBottomComment.hideCamera();
			if (!CollectionUtils.isEmpty(app.getClassList())) {
				getVideoPrivilege();
			}
		}else{
			mBottomComment.showCamera();
		}
		
		mBottomComment.setmPiclist(mPiclist);

		atImage = (ImageView) mBottomComment.findViewById(R.id.img_at);
		atImage.setVisibility(View.VISIBLE);
		atImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAtAction = true;
				atHelper.goAt();
			}
		});

		mContentEdit = (EmojiEditTextView) findViewById(R.id.post_description);

		// Returns false so the editor still handles the touch. Any touch other than ACTION_OUTSIDE
		// moves focusability from the scroll container to the editor.
		mContentEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
					mContentEdit.setFocusable(true);
					post_scroll.setFocusable(false);
					post_scroll.setFocusableInTouchMode(false);
				}
				return false;
			}
		});

		// The filter is not applied here; it is handed to AtHelper together with the editor.
		InputFilter filters = new InputFilter.LengthFilter(MAX_WORD_LENGTH);
		atHelper = new AtHelper(this, mContentEdit, filters);

		wordCounter = (TextView) findViewById(R.id.wordCounterTv);
		wordCounter.setVisibility(View.VISIBLE);
		mContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole text on every change, not just the edited range; a pasted
				// 500-character text shows 0 left.
				wordCounter.setText(getString(R.string.view_note_publish_words_left, MAX_WORD_LENGTH - mContentEdit.getText().toString().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

		});

		mOnlyRecordLayout = (LinearLayout) findViewById(R.id.attchments_only_record_layout);
		mRecordLayout = (LinearLayout) findViewById(R.id.attchments_record_layout);
		recordWithPic = (AudioPlayView) findViewById(R.id.record_with_pic);
		singleAudioView = (AudioPlayView) findViewById(R.id.single_audio_view);

		mPicgrid = (MyGridView) findViewById(R.id.picgrid);

		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoPreviewImage = (ImageView) findViewById(R.id.video_preview_img);
		mVideoLengthText = (TextView) findViewById(R.id.video_length);
		mVideoPlayImage = (ImageView) findViewById(R.id.video_play_btn);

		mOnlyRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record);
		mRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record_img);
		mVideoDeleteImg = (LinearLayout) findViewById(R.id.btn_delete_video_img);

		// One listener serves the three delete buttons because only one attachment kind is shown
		// at a time.
		mOnlyRecordDeleteImg.setOnClickListener(onDeleteListener);
		mRecordDeleteImg.setOnClickListener(onDeleteListener);
		mVideoDeleteImg.setOnClickListener(onDeleteListener);

		post_scroll = (LinearLayout) findViewById(R.id.post_scroll);
		post_scroll_view = (ScrollView) findViewById(R.id.feed_post_scroll);

		recordWithPic.setFocusView(post_scroll, mContentEdit);
		singleAudioView.setFocusView(post_scroll, mContentEdit);

		// When the scroll view is at its top, any touch gives focus back to the editor. Returning
		// false keeps normal scrolling.
		post_scroll_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (view.getScrollY() == 0) {// 如果滑动到顶部
					mContentEdit.requestFocus();
				}
				return false;
			}
		});

		backBtn = (TextView) findViewById(R.id.back);
		backBtn.setOnClickListener(buttonClick);

		sureBtn = (TextView) findViewById(R.id.sure);
		sureBtn.setOnClickListener(buttonClick);

		chooseLabelBtn=(ImageView) mBottomComment.findViewById(R.id.img_lable);
		chooseLabelBtn.setVisibility(View.VISIBLE);
		
		chooseLabelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLableList();
			}
		});

		selectedTextView = (TextView) findViewById(R.id.post_selected);

		// With no classes, the user gets an error and the activity is finished. finish() does not
		// return early, though, so onCreate still goes on to getIntentData while the receiver
		// layout, video play listener, delete callback and title stay unset.
		if (CollectionUtils.isEmpty(app.getClassList())) {
			UIhelper.showClassListException(this);
			finish();
		} else {
			// By default the post goes to every class the user belongs to; the label shows a class
			// name only when there is exactly one.
			for (ClazzModel c : app.getClassList()) {
				selectedClassList.add(c.getClassId());
			}

			// 默认是发给班级的
			if (app.getClassList().size() == 1) {
				selectedTextView.setText(app.getClassList().get(0).getClassName());
			}

			// Only the exact role name "teacher" gets the teacher hint; any other role gets the
			// parent hint.
			if (!app.getCurrentUser().getRoleName().equals("teacher")) {
				mContentEdit.setHint(getResources().getString(R.string.send_share_tips_parent));
			} else {
				mContentEdit.setHint(getResources().getString(R.string.send_share_tips_teacher));
			}

			receiversChooseLayout = (RelativeLayout) findViewById(R.id.receiver_choose);
			receiversChooseLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(HomepageSendShareActivity.this, RecipentActivity.class);

					// In share mode the class list was reduced to one id by getIntentData, and
					// that id is passed so the recipient screen can use it. The result comes back
					// under request code 1.
					if (!TextUtils.isEmpty(from) && FROM_SHARE.equals(from)) {
						intent.putExtra("class_id", selectedClassList.get(0));
					}

					startActivityForResult(intent, 1);
				}
			});

			mVideoPlayImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Util.setParentFocusable(post_scroll, mContentEdit);
					try {
						MediaManager.getManager(HomepageSendShareActivity.this).startVideoPlayer(videoUrl);
					} catch (Exception e) {
						ToastUtil.showErrorToast(HomepageSendShareActivity.this, getResources().getString(R.string.no_file));
					}
				}
			});

			// Given to the picture adapter, which calls it when pictures are deleted. Removing the
			// last one resets the draft through hasDeleteAllPic.
			callBack = new DeleteCallBack() {

				@Override
				public void deleteAllAttaches() {
					hasDeleteAllPic();
				}

				@Override
				public void deleteAttaches() {
					Util.setPicFocusable(mPiclist, post_scroll, mContentEdit);
				}

			};
			
			TextView titleTv = (TextView) findViewById(R.id.title);
			
			if(AppContext.getInstance().getHost().isTeacher()){
				titleTv.setText(R.string.menu_pub_eassy);
			}else{
				titleTv.setText(R.string.menu_add_stu_eassy);
			}
		}
	}

	/**
	 * Reads the launch mode. Album pictures get from code 2 and camera pictures code 1, then the
	 * add placeholder is appended. Share mode fills the text and limits recipients to the class
	 * passed in the intent.
	 */
	private void getIntentData() {
		final Intent intent = getIntent();
		from = intent.getStringExtra(FROM_TYPE);
		if (!TextUtils.isEmpty(from)) {
			if (FROM_ALBUM.equals(from)) {
				ProcessPics(intent, 2);
				mBottomComment.btnDimmed();
				refreshPicAdapter();
			} else if (FROM_CAMERA.equals(from)) {
				ProcessPics(intent, 1);
				mBottomComment.btnDimmed();
				refreshPicAdapter();
			} else if (FROM_SHARE.equals(from)) {
				content = intent.getStringExtra(ContactFragment.SHARE_CONTENT);
				String classId = intent.getStringExtra("current_class_id");
				String className = intent.getStringExtra("current_class_name");
				mContentEdit.setText(content);
				selectedClassList.clear();
				selectedClassList.add(classId);
				selectedTextView.setText(className);
			}
		}

	}

	/**
	 * Appends the add placeholder (from code 0) after the real pictures. The adapter is created on
	 * first use with 3 as its third argument; later calls only notify it.
	 */
	private void refreshPicAdapter() {
		PicModel add = new PicModel();
		add.setFrom(0);
		mPiclist.add(add);

		if (mPicadapter == null) {
			mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 3, callBack);
			mPicgrid.setAdapter(mPicadapter);
			mPicgrid.setOnItemClickListener(picgridItemclicklistener);
		} else {
			mPicadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called through the adapter callback when all pictures are gone. It clears the attachment
	 * kind so other attachment buttons can be enabled again.
	 */
	public void hasDeleteAllPic() {
		from = "";
		singleAudioView.release();
		recordWithPic.release();
		mBottomComment.resetAllBtn();
		mContentEdit.requestFocus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent sent to this running activity is handled like a picture result, adding its
		// URLs to the current list.
		getPicsProcess(intent);
		super.onNewIntent(intent);
	}

	/**
	 * The parameter `from` is a numeric source code stored on each model and is separate from the
	 * `from` field. The intent must carry the URLS list.
	 */
	private void ProcessPics(Intent data, int from) {
		final ArrayList<String> urls = data.getStringArrayListExtra(URLS);
		for (String str : urls) {
			LogUtil.error("xxxxxxxxxxxxxxxxxxxx", str);
			PicModel model = new PicModel();
			model.setFrom(from);
			model.setUrl(str);
			mPiclist.add(model);
		}
	}

	/**
	 * Loads a finished recording from the intent into one of two players: the one with a photo
	 * background when a record image is given, else the plain audio view.
	 */
	private void getRecordProcess(Intent data) {
		mBottomComment.btnDimmed();
		recordImageUrl = data.getStringExtra("record_image");
		from = data.getStringExtra(FROM_TYPE);
		recordName = data.getStringExtra("record_name");
		recordUrl = data.getStringExtra("record_url");
		recordLength = data.getLongExtra("record_length", 0);

		// PostUtil keeps the recording parameters separately for the upload done by sureProcess.
		PostUtil.setRecordParam(data);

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

	}

	/**
	 * Adds newly picked pictures. The last entry is removed first because it is taken to be the
	 * add placeholder, and refreshPicAdapter then puts a fresh one back at the end.
	 */
	private void getPicsProcess(Intent data) {
		mBottomComment.btnDimmed();
		from = data.getStringExtra(FROM_TYPE);

		if (mPiclist.size() > 0) {
			mPiclist.remove(mPiclist.size() - 1);// 为手机相册那张图片
		}

		if (FROM_ALBUM.equals(from)) {
			ProcessPics(data, 2);
		} else if (FROM_CAMERA.equals(from)) {
			ProcessPics(data, 1);
		}
		refreshPicAdapter();
	}

	/**
	 * Shows the video attachment. The preview path is the video path without its last four
	 * characters plus ".png", so "/v/clip.mp4" becomes "/v/clip.png"; the URL therefore needs at
	 * least four characters.
	 */
	private void getVideoProcess(Intent data) {
		mVideoLayout.setVisibility(View.VISIBLE);
		mBottomComment.btnDimmed();
		from = data.getStringExtra(FROM_TYPE);
		videoUrl = data.getStringExtra("videoUrl");
		videoPreviewUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".png";
		videoLength = data.getIntExtra("time", 0);

		PostUtil.setVideoParam(data);

		mVideoPreviewImage.setImageBitmap(BitmapFactory.decodeFile(videoPreviewUrl));
		// The time extra is in milliseconds and is rounded to whole seconds, so 12400 shows 12.
		mVideoLengthText.setText("时长" + Math.round((double) videoLength / 1000) + "''");
	}

	/**
	 * Rebuilds the list from the picture viewer's result, keeping only the paths it returns, and
	 * then appends the placeholder. When the adapter then reports a single item, the list is
	 * emptied and the attachment kind reset so the draft is picture-free.
	 */
	private void PicsShowProcess(Intent data) {
		mPiclist.clear();
		ProcessPics(data, 2);

		PicModel add = new PicModel();
		add.setFrom(0);
		mPiclist.add(add);
		mPicadapter.notifyDataSetInvalidated();
		if (mPicadapter.getCount() == 1) {
			mPiclist.clear();
			mPicadapter.notifyDataSetInvalidated();
			from = "";
			mBottomComment.resetAllBtn();
		}

		if (mPicadapter.getCount() <= 5) {
			Util.getFocusable(mContentEdit);
		}
	}

	public void setMessageTime() {
		HideKeyboard(mContentEdit);
	}

	/**
	 * Hides the soft keyboard using the view's window token, but only when the input method
	 * manager reports itself active.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	private OnItemClickListener picgridItemclicklistener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any item but the last opens the pager viewer. The list passed to it skips the
			// placeholder, and the clicked position is used as the start index; its result returns
			// under request code 110.
			if (position != mPicadapter.getCount() - 1) {
				Util.setParentFocusable(post_scroll, mContentEdit);

				Intent intent = new Intent(HomepageSendShareActivity.this, AlbumPagerView.class);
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
			} else {
				if (mPicadapter.getCount() > 9) {
					Toast.makeText(HomepageSendShareActivity.this, "您不能上传超过9张图片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(HomepageSendShareActivity.this, AlbumView.class);
					// Each picture slot counts toward nine; with three pictures plus the
					// placeholder the size is 4, so the album allows 9 - 4 + 1 = 6 more.
					intent.putExtra("maxnum", 9 - mPiclist.size() + 1);
					intent.putExtra("from", AlbumView.FROM_SEND_SHARE);
					startActivityForResult(intent, 0);
				}
			}
		}

	};

	View.OnClickListener onDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Removes whichever recording or video is shown, releases both audio players and
			// re-enables the attachment buttons by clearing `from`.
			mOnlyRecordLayout.setVisibility(View.GONE);
			mRecordLayout.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.GONE);
			from = "";
			resetAudio();
			mBottomComment.resetAllBtn();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 20, 30 and 40 are tested before any request code, so they win for every
		// request. Code 200 is then told apart by request code: 1 for recipients, 100 for labels.
		if (resultCode == 20) {
			getRecordProcess(data);
		} else if (resultCode == 30) {
			getPicsProcess(data);
		} else if (resultCode == RESULT_OK && requestCode == 110) {
			PicsShowProcess(data);
		} else if (200 == resultCode) {
			if (1 == requestCode) {
				Bundle bundle = data.getExtras();
				String selectedNameString = bundle.getString("recipent");
				selectedClassList = bundle.getStringArrayList("selectClassesId");
				selectedUserList = bundle.getStringArrayList("selectUsesId");
				selectedTextView.setText(selectedNameString);
				
			} else if (100 == requestCode) {
				String labelsJson = data.getExtras().getString("labels");
				// The label button shows as selected if at least one returned label is checked.
				feedLabelList = new Gson().fromJson(labelsJson, new TypeToken<List<FeedLabelModel>>() {}.getType());
				
				boolean hasLable = false;
				for(FeedLabelModel fm : feedLabelList) {
					if(fm.isCheck()) {
						hasLable = true;
						break;
					}
				}
				chooseLabelBtn.setSelected(hasLable);
			}
		} else if (resultCode == 40) {
			getVideoProcess(data);
		} else if (resultCode == RESULT_OK && requestCode == 2) {
			// The mention flag rides along in the result so AtHelper knows the request started
			// from the @ icon. It is cleared first so a later result does not reuse it.
			data.putExtra("isAtAction", isAtAction);
			isAtAction = false;
			atHelper.doCallback(data);
		}
		mContentEdit.setCursorVisible(true);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showChooseDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener,
			DialogInterface.OnClickListener rightClickListener) {
		// Any earlier dialog is cancelled first, so mChooseDialog always points at the one on
		// screen.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this, title, lefttext, righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
	}

	private OnClickListener buttonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					quitView();
					break;
				case R.id.sure:
					Util.hideKeyboardLayout(v);
					PostUtil postUtil = new PostUtil();
					postUtil.setSelectedClassList(selectedClassList);
					postUtil.setSelectedUserList(selectedUserList);
					// Only checked labels are sent, and the entry with id -1 is always left out;
					// it is the one that opens the label editor in onAddedTag.
					List<FeedLabelModel> labels = new ArrayList<FeedLabelModel>();
					for(FeedLabelModel fm : feedLabelList) {
						if(fm.getLabelId() != -1 && fm.isCheck()) {
							labels.add(fm);
						}
					}
					// The whole draft, including the live list and the editor itself, is passed to
					// PostUtil, which performs the upload and posting.
					postUtil.sureProcess(HomepageSendShareActivity.this, app, labels, from, mPiclist, mContentEdit, "jx.upload.beforeinfo", true);
					break;
			}
		}

	};

	private void quitView() {
		HideKeyboard(mContentEdit);
		// Closes at once only when the text is empty after trimming and nothing is attached;
		// otherwise a dialog asks first. Its left button just closes the dialog, while the right
		// one also finishes the activity.
		if (mContentEdit.getText().toString().trim().equals("") && TextUtils.isEmpty(from)) {
			finish();
		} else {
			showChooseDialog(getResources().getString(R.string.homepage_send_sure_tips), getResources().getString(R.string.send_cancel),
					getResources().getString(R.string.send_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mChooseDialog);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mChooseDialog);
							finish();
						}
					});
		}
	}

	private void resetAudio() {
		singleAudioView.release();
		recordWithPic.release();
		mContentEdit.requestFocus();
	}

	/**
	 * Sends the current labels as JSON so the editor can show their checked state; the result
	 * comes back under request code 100.
	 */
	private void gotoLableList() {
		Intent intent = new Intent();
		intent.putExtra("labels",  new Gson().toJson(feedLabelList));
		intent.setClass(HomepageSendShareActivity.this, FeedEditLabel.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * The view's tag holds the state: null or 0 means unselected, 1 selected, and -1 marks the
	 * entry that opens the label editor. A tag already at 1 is drawn selected right away.
	 */
	@Override
	public void onAddedTag(final TextView tagView) {
		if(tagView.getTag() != null && (Integer)tagView.getTag() == 1) {
			tagView.setBackgroundDrawable((getResources().getDrawable(R.drawable.feed_tag_bg_clicked)));
		}
		
		tagView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(tagView.getTag() == null || (Integer)tagView.getTag() == 0) {
					tagView.setBackgroundDrawable((getResources().getDrawable(R.drawable.feed_tag_bg_clicked)));
					tagView.setTag(1);
					// The first label whose name equals the view's text gets the same tag value;
					// labels are matched by name only.
					for(FeedLabelModel m : feedLabelList) {
						if(m.getLabelName().toString().equals(tagView.getText().toString())) {
							if(m.getLabelId() == 1 && app.getCurrentUser().getRoleName().equals("teacher")) {
							}
							m.setTag(1);
							break;
						}
					}
				} else if((Integer)tagView.getTag() == -1) {
					Intent intent = new Intent();
					intent.putExtra("labels", new Gson().toJson(feedLabelList));
					intent.setClass(HomepageSendShareActivity.this, FeedEditLabel.class);
					startActivityForResult(intent, 100);
				} else {
					tagView.setBackgroundDrawable((getResources().getDrawable(R.drawable.feed_tag_bg)));
					tagView.setTag(0);
					for(FeedLabelModel m : feedLabelList) {
						if(m.getLabelName().toString().equals(tagView.getText().toString())) {
							m.setTag(0);
							break;
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onRemovedTag(TextView tag) {
		
	}
	
	@Override
	protected void onDestroy() {
		// 清空上次的选择
		if (RecipentListModel.getList() != null && RecipentListModel.getList().size() > 0) {
			RecipentListModel.getList().clear();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through quitView so a draft is not dropped without asking. The super method is
		// not called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitView();
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}
}
