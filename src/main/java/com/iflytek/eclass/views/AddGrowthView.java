/*
 * Builds and posts a growth entry made of text, at most one kind of attachment (pictures, a voice
 * recording with or without an image, or a video) and one selected label. Results from other
 * screens arrive through onActivityResult and onNewIntent and are sorted by result code into the
 * picture, recording or video handlers. Each handler fills the matching layout and sets the shared
 * field from, which records the attachment kind and is cleared when attachments are deleted. The
 * label list is fetched once at start and drives single-choice tag views. The sure button passes
 * the text, pictures, labels, from and the share flag to PostUtil.sureProcess.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.media.MediaManager;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.PostUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.eclass.widget.BottomCommentView;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.TagListView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * Screen for composing a growth entry; it also listens for tags added to tagListView so each tag
 * view gets its selection behaviour.
 */
public class AddGrowthView extends BaseActivity implements
		TagListView.TagListener {
	/**
	 * Application object; supplies the HTTP client and the token check used when loading labels.
	 */
	private EClassApplication app;
	// UI
	private TextView sureBtn;
	private TextView backBtn;
	private Button shareBtn;
	private LinearLayout shareLay;
	private BottomCommentView bottomComment;
	private EmojiEditTextView mContentEdit;
	private LinearLayout mOnlyRecordLayout;
	private AudioPlayView singleAudioView;
	private LinearLayout mRecordLayout;
	private AudioPlayView recordWithPic;
	private MyGridView mPicgrid;
	private RelativeLayout mVideoLayout;
	private ImageView mVideoPreviewImage;
	private TextView mVideoLengthText;
	private ImageView mVideoPlayImage;
	private ImageView mOnlyRecordDeleteImg;
	private ImageView mRecordDeleteImg;
	private LinearLayout mVideoDeleteImg;
	private LinearLayout post_scroll;
	private ScrollView post_scroll_view;
    private TagListView tagListView;
	// 标签集合
	private List<FeedLabelModel> feedLabelList = new ArrayList<FeedLabelModel>();
	private ImageView chooseLabelBtn;

	// 来源类型
	public static final String FROM_TYPE = "from_type";
	public static final String FROM_RECORD = "from_record";
	public static final String FROM_CAMERA = "from_camera";
	public static final String FROM_ALBUM = "from_album";
	public static final String FROM_VIDEO = "from_video";
	// 图片地址列表
	public static final String URLS = "urls";
	// 来源
	public String from = "";

	// 音频
	private String recordUrl;
	private String recordName;
	private long recordLength;
	private String recordImageUrl;
	// 图片
	public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>();
	/**
	 * Adapter over mPiclist. Once pictures are shown, the list ends with one placeholder PicModel
	 * whose from is 0, and the grid uses that last cell to pick more pictures.
	 */
	private PicGridWithDeleteAdapter mPicadapter;
	// 视频
	private String videoUrl, videoPreviewUrl;
	private int videoLength;
	private ChooseDialog mChooseDialog;
	/**
	 * Whether the entry is also shared to classes; starts true, is flipped by the share row and is
	 * passed to sureProcess.
	 */
	private boolean isSharing = true;
	/**
	 * Views are bound before the intent is read, because getIntentData needs bottomComment, the
	 * grid and callBack to exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_growth_lay);
		
		app = (EClassApplication) getApplication();
		initViews();
		getIntentData();
	}

	// 获取意图，读取界面初始数据
	private void getIntentData() {
		// Only album and camera starts preload pictures, with origin code 2 or 1. Any other start
		// type leaves the grid without an adapter until pictures arrive.
		Intent intent = getIntent();
		from = intent.getStringExtra(FROM_TYPE);
		if (!TextUtils.isEmpty(from)) {
			if (FROM_ALBUM.equals(from)) {// 图片
				ProcessPics(intent, 2);
				bottomComment.btnDimmed();
				refreshPicAdapter();
			} else if (FROM_CAMERA.equals(from)) {// 拍照
				ProcessPics(intent, 1);
				bottomComment.btnDimmed();
				refreshPicAdapter();
			}
		}
	}

	private void initViews() {
		//确定
		sureBtn = (TextView) findViewById(R.id.sure);
		sureBtn.setOnClickListener(buttonClick);
		//下方功能菜单
		bottomComment = (BottomCommentView) findViewById(R.id.bottom_commet);
		bottomComment.initData(this, 12);
		//隐藏同步短信按钮
		bottomComment.hideMessage();
		//设置bottomcomment的图片
		bottomComment.setmPiclist(mPiclist);
		//输入的文
		mContentEdit = (EmojiEditTextView) findViewById(R.id.post_description);
		//录音
		mOnlyRecordLayout = (LinearLayout) findViewById(R.id.attchments_only_record_layout);
		singleAudioView = (AudioPlayView) findViewById(R.id.single_audio_view);
		//带音频
		mRecordLayout = (LinearLayout) findViewById(R.id.attchments_record_layout);
		recordWithPic = (AudioPlayView) findViewById(R.id.record_with_pic);
		//图
		mPicgrid = (MyGridView) findViewById(R.id.picgrid);
		//视频
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoPreviewImage = (ImageView) findViewById(R.id.video_preview_img);
		mVideoLengthText = (TextView) findViewById(R.id.video_length);
		mVideoPlayImage = (ImageView) findViewById(R.id.video_play_btn);
		// 删除按钮
		mOnlyRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record);
		mRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record_img);
		mVideoDeleteImg = (LinearLayout) findViewById(R.id.btn_delete_video_img);
		mOnlyRecordDeleteImg.setOnClickListener(onDeleteListener);
		mRecordDeleteImg.setOnClickListener(onDeleteListener);
		mVideoDeleteImg.setOnClickListener(onDeleteListener);
		//返回
		backBtn = (TextView) findViewById(R.id.back);
		backBtn.setOnClickListener(buttonClick);
		//分享班级
		shareBtn = (Button) findViewById(R.id.share_classes);
		shareLay = (LinearLayout) findViewById(R.id.share_to_classes);
		shareLay.setOnClickListener(buttonClick);
		//滚动的LL
		post_scroll = (LinearLayout) findViewById(R.id.post_scroll);
		//滚动条
		post_scroll_view = (ScrollView) findViewById(R.id.feed_post_scroll);
		//设置滚动焦点
		recordWithPic.setFocusView(post_scroll, mContentEdit);
		singleAudioView.setFocusView(post_scroll, mContentEdit);
		//设置滚动条触摸，当下拉到滚动条的中间一点点不能缩回，点击EditText，获得焦点，再向上滚，恢复正常
		post_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the scroll view is at the top, focus goes back to the editor. Returning
				// false lets the scroll view still handle the touch itself.
				if (v.getScrollY()==0) {
					Util.getFocusable(mContentEdit);
				}
				
				return false;
			}
		});
	
		
		chooseLabelBtn = (ImageView)findViewById(R.id.label_ico);
		tagListView = (TagListView)findViewById(R.id.tagview);
		tagListView.addTagListener(this);
		// The label request is sent while views are being set up; tags are added to tagListView
		// when the response arrives.
		ListLabelAsyncTask();;
		chooseLabelBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				tagListView.setVisibility(View.VISIBLE);
			}
		});
		
		mVideoPlayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 视频全屏播放
				Util.setParentFocusable(post_scroll, mContentEdit);
				try {
					MediaManager.getManager(AddGrowthView.this)
							.startVideoPlayer(videoUrl); // 播放视频
				} catch (Exception e) {
					// 未找到文件
					ToastUtil.showErrorToast(AddGrowthView.this,
							getResources().getString(R.string.no_file));
				}
			}
		});

		// Created here, before refreshPicAdapter can run, so the adapter always gets a non-null
		// callback. Deleting one picture only fixes focus, while deleting all of them also clears
		// the attachment state.
		callBack = new PicGridWithDeleteAdapter.DeleteCallBack() {
			
			@Override
			public void deleteAttaches() {
				Util.setPicFocusable(mPiclist,post_scroll, mContentEdit);
			}
			
			@Override
			public void deleteAllAttaches() {
				hasDeleteAllPic();
			}
		};

	}
	
	private PicGridWithDeleteAdapter.DeleteCallBack callBack;
	/**
	 * Appends the placeholder cell and either creates the adapter on first use or tells it to
	 * redraw. Callers must first remove any old placeholder, or there will be two.
	 */
	private void refreshPicAdapter() {
		PicModel temppic = new PicModel();
		temppic.setFrom(0);
		mPiclist.add(temppic);
		if (mPicadapter == null) {
			mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 3,callBack);
			mPicgrid.setAdapter(mPicadapter);
			mPicgrid.setOnItemClickListener(picgridItemclicklistener);
		} else {
			mPicadapter.notifyDataSetChanged();
		}

	}

	/**
	 * The last grid position is the placeholder and opens the album picker. Every other position
	 * opens the preview pager at that picture.
	 */
	private AdapterView.OnItemClickListener picgridItemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position != mPicadapter.getCount() - 1) {// 浏览
				Util.setParentFocusable(post_scroll, mContentEdit);
					// 图片，跳到图片浏览页面
					Intent intent = new Intent(AddGrowthView.this,
							AlbumPagerView.class);
					// The preview list leaves out the placeholder (from 0). Because the
					// placeholder is last, a clicked position is also the right index into this
					// list.
					ArrayList<LocalFileModel> templist = new ArrayList<LocalFileModel>();
					LocalFileModel tempmodel;
					for (PicModel tempmodel2 : mPiclist) {
						tempmodel = new LocalFileModel();
						tempmodel.setFilePath(tempmodel2.getUrl());
						tempmodel.setSelect(true);
						if (tempmodel2.getFrom() != 0) {
							templist.add(tempmodel);
						}
					}
					AlbumListModel.setList(templist);
					intent.putExtra("from", AlbumView.FROM_POSTVIEW);
					intent.putExtra("image_index", position);
					// Request code 110 is the one onActivityResult matches with RESULT_OK to
					// rebuild the list from the preview's result.
					startActivityForResult(intent, 110);
			}
			// 调用相册选择器，选择图片
			else {// 上传
				// A count above 9 means 9 real pictures plus the placeholder, so no more can be
				// added.
				if (mPicadapter.getCount() > 9) {
					Toast.makeText(AddGrowthView.this, "您不能上传超过9张图片", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(AddGrowthView.this,
							AlbumView.class);
					// The picker limit counts the placeholder as a free slot. For example, 3
					// pictures plus the placeholder give a size of 4, so the limit is 6 and the
					// total can reach 9.
					intent.putExtra("maxnum", 10 - mPiclist.size());
					intent.putExtra("from", AlbumView.FROM_ADD_GROWTH);
					startActivityForResult(intent, 0);
				}

			}
		}
	};

	/**
	 * Shared by all three delete buttons. Whichever one is tapped, both recording layouts and the
	 * video layout are hidden, both audio views are released and the bottom menu is reset.
	 */
	View.OnClickListener onDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏录音和视频附件
			mOnlyRecordLayout.setVisibility(View.GONE);
			mRecordLayout.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.GONE);
			// Clearing from tells quitView that no attachment is left.
			from = "";
			singleAudioView.release();
			recordWithPic.release();
			mContentEdit.requestFocus();
			bottomComment.resetAllBtn();
		}
	};

	/**
	 * Sorted by result code first: 20 is a recording, 30 is pictures and 40 is a video. The
	 * preview result also needs request 110 and RESULT_OK. The cursor is made visible before any
	 * branch runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mContentEdit.setCursorVisible(true);// 返回时将EditText焦点恢复正常	
		if (resultCode == 20) {
			getRecordProcess(data);
		} else if (resultCode == 30) {
			getPicsProcess(data);
		} else if (resultCode == RESULT_OK && requestCode == 110) {
			PicsShowProcess(data);
		} else if (resultCode == 40) {
			getVideoProcess(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重置所有的发表图片
	 */
	public void hasDeleteAllPic() {
		// Runs when the adapter reports that every picture was deleted. It clears the attachment
		// kind so the menu and the quit check treat the entry as having no attachment.
		from = "";
		bottomComment.resetAllBtn();
		mContentEdit.requestFocus();
	}

	/**
	 * Pictures can also come through a new intent while this screen is still running; they go
	 * through the same path as a result with code 30.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		getPicsProcess(intent);
		super.onNewIntent(intent);
	}

	/**
	 * getIntent获取图片集合
	 */
	private void ProcessPics(Intent data,int code) {
		// 获取图片地址列表
		ArrayList<String> tempList = data.getStringArrayListExtra(URLS);
		// Each URL in the URLS extra becomes a PicModel with the given origin code (1 camera, 2
		// album), appended after any pictures already in the list.
		for (String temppic : tempList) {
			PicModel tempmodel = new PicModel();
			tempmodel.setFrom(code);
			tempmodel.setUrl(temppic);
			mPiclist.add(tempmodel);
		}
	}

	/**
	 * 获取录音
	 */
	private void getRecordProcess(Intent data) {
		// The menu buttons are dimmed so no second attachment kind can be added. The record length
		// defaults to 0 when the extra is missing.
		bottomComment.btnDimmed();
		// 获取录音地址以及录音时长，判断是否是带图片录音
		recordImageUrl = data.getStringExtra("record_image");
		from = data.getStringExtra(FROM_TYPE);
		recordName = data.getStringExtra("record_name");
		recordUrl = data.getStringExtra("record_url");
		recordLength = data.getLongExtra("record_length", 0);
		PostUtil.setRecordParam(data);
		// A recording with an image uses the image layout; otherwise the plain audio layout is
		// shown. In both cases the other layout is hidden.
		if (!StringUtil.isBlank(recordImageUrl)) {// 如果录音带图片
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
	 * 获取图片
	 */
	private void getPicsProcess(Intent data) {
		// The old placeholder is removed before new pictures are appended; refreshPicAdapter then
		// adds it back at the end.
		bottomComment.btnDimmed();
		from = data.getStringExtra(FROM_TYPE);
		if (mPiclist.size() > 0) {
			mPiclist.remove(mPiclist.size() - 1);
		}
		if (FROM_ALBUM.equals(from)) {
			ProcessPics(data,2);
		} else if (FROM_CAMERA.equals(from)) {
			ProcessPics(data,1);
		}
		refreshPicAdapter();
	}

	/**
	 * 获取视频
	 */
	private void getVideoProcess(Intent data) {
		// The layout is shown and the menu is dimmed before the extras are read.
		mVideoLayout.setVisibility(View.VISIBLE);
		bottomComment.btnDimmed();
		// 获取视频地址以及视频时长
		from = data.getStringExtra(FROM_TYPE);
		videoUrl = data.getStringExtra("videoUrl");
		// The preview path swaps the last four characters of the video path for ".png", so
		// "/v/clip.mp4" becomes "/v/clip.png".
		videoPreviewUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".png";
		// The time extra is in milliseconds and is shown rounded to seconds: 15400 gives 15.4,
		// which rounds to 15, shown as 时长15''.
		videoLength = data.getIntExtra("time", 0);
		PostUtil.setVideoParam(data);

		// 显示视频预览图
		mVideoPreviewImage.setImageBitmap(BitmapFactory
				.decodeFile(videoPreviewUrl));
		// 显示视频时长
		mVideoLengthText.setText("时长" + Math.round((videoLength / 1000.0)) + "''");
	}

	/**
	 * Rebuilds the list from the preview's kept URLs. Every kept picture gets origin 2, even if it
	 * was taken with the camera, and the placeholder is added back at the end.
	 */
	private void PicsShowProcess(Intent data) {
		mPiclist.clear();
		ProcessPics(data,2);
		
		PicModel temppic = new PicModel();
		temppic.setFrom(0);
		mPiclist.add(temppic);
		mPicadapter.notifyDataSetInvalidated();

		// A count of one is treated as only the placeholder being left. The list is emptied, from
		// is cleared and the menu is reset, as when all pictures are deleted.
		if (mPicadapter.getCount() == 1) {
			mPiclist.clear();
			mPicadapter.notifyDataSetInvalidated();
			from = "";
			bottomComment.resetAllBtn();
		}
		// With five items or fewer, focus goes back to the text editor.
		if (mPicadapter.getCount()<=5) {
			Util.getFocusable(mContentEdit);
		}

	}

	/**
	 * 按钮点击：返回、发表、是否要同步到班级
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:// 返回键
				quitView();
				break;
			case R.id.share_to_classes:
				// Each tap flips isSharing and switches the button drawable to match.
				if(isSharing){
					shareBtn.setBackgroundResource(R.drawable.btn_share_nor);
					isSharing = false;
				}else{
					shareBtn.setBackgroundResource(R.drawable.btn_share_pre);
					isSharing = true;
				}
				break;
			case R.id.sure:
				// 隐藏键盘事件
				Util.hideKeyboardLayout(v);
				
				// With no network, a toast is shown and nothing is posted.
				if (!Util.isNetOn()) {
					NetAlertEnum.NO_NET.showToast();
					break;
				}
				
				// Fast repeat taps are ignored. Sure and back stay disabled from here on;
				// seSureClickable turns them back on.
				if (!Util.isSureFastDoubleClick()) {
					sureBtn.setClickable(false);
					backBtn.setClickable(false);
					PostUtil post = new PostUtil();
					post.sureProcess(AddGrowthView.this, app,feedLabelList, from, mPiclist,
							mContentEdit, "jx.growth.add",isSharing);

				}

				break;
			default:
				break;
			}
		}
	};

    
	/**
	 * 获取标签列表
	 */
	@SuppressWarnings("unchecked")
	private void ListLabelAsyncTask(){
		// Requests labels of type 4. If the app has no token for the URL, an error toast is shown
		// and no request is sent.
		RequestParams params = new RequestParams();
		params.put("labelType", 4);
		String url = UrlConfig.GET_GROWTH_LABLES;
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this,
					getResources().getString(R.string.info_token_fail));
		} else {
			app.getClient().get(this,url,params,new TextHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					NetAlertEnum.showHttpFailureToast(statusCode);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						Gson gson = new Gson();
						List<FeedLabelModel> tempTagList = gson.fromJson(responseString,
								new TypeToken<List<FeedLabelModel>>() {
								}.getType());
						// The list is replaced only when parsing succeeds. If parsing fails, the
						// previous labels stay and the loop below adds them again.
						feedLabelList.clear();
						feedLabelList.addAll(tempTagList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Tags are added in list order, so child i of tagListView matches
					// feedLabelList entry i. The selection loop in onAddedTag relies on this.
					for(FeedLabelModel label:feedLabelList){
						tagListView.addTag(label.getLabelName(), label.getTag());
					}
				}
			});
		}
		
	}

	/**
	 * Tag value 1 means selected, 0 or null means unselected, and -1 marks the tag that opens the
	 * label editor. A tag added as 1 is drawn selected at once.
	 */
	@Override
	public void onAddedTag(final TextView tagView) {
		if(tagView.getTag()!=null&&((Integer)tagView.getTag())==1){
			tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_tag_bg_clicked));
		}
		tagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selected tag is unselected here. Its model is found by matching label text,
				// and only the first match is changed.
				if(tagView.getTag()!=null && ((Integer)tagView.getTag())!=0){
					if(((Integer)tagView.getTag())!=-1){
					    tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_tag_bg));
					    tagView.setTag(0);
					    for(FeedLabelModel tempModel:feedLabelList){
					    	if(tempModel.getLabelName().toString().equals(tagView.getText().toString())){
					    		tempModel.setTag(0);
					    		break;
					    	}
					    }
					}else{
						// The -1 tag sends the whole label list, serialised as JSON, to the editor
						// with request code 100.
						Intent intent = new Intent();
						intent.putExtra("labels", new Gson().toJson(feedLabelList));
						intent.setClass(AddGrowthView.this,FeedEditLabel.class);
						startActivityForResult(intent, 100);
					}
				}else{
					// Selecting a tag makes the choice single. Every other model and its tag view
					// at the same index is set to 0 and redrawn as unselected.
					tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_tag_bg_clicked));
					tagView.setTag(1);
					for(int i = 0;i<feedLabelList.size();i++){
						FeedLabelModel tempLabelModel = feedLabelList.get(i);
					    if(tempLabelModel.getLabelName().toString().equals(tagView.getText().toString())){
					    	tempLabelModel.setTag(1);
					    }else{
					    	tempLabelModel.setTag(0);
					    	tagListView.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_tag_bg));
					    	tagListView.getChildAt(i).setTag(0);
					    }
					}
				}
			}
		});
	}

	@Override
	public void onRemovedTag(TextView tag) {
		
	}
	
	// 隐藏键盘
	public static void HideKeyboard(View v) {
		// The keyboard is hidden only when the input method manager reports it is active.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Any dialog already open is cancelled first, so at most one choose dialog is on screen.
	 */
	private void showChooseDialog(String title, String leftText,
			String rightText, DialogInterface.OnClickListener leftBtnListener,
			DialogInterface.OnClickListener rightBtnListener) {
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this, title, leftText,
				rightText, leftBtnListener, rightBtnListener);
		mChooseDialog.show();
	}

	/**
	 * The back key goes to quitView. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitView();
		}
		return false;
	}

	/**
	 * Asks for confirmation before discarding work. The left button only closes the dialog; the
	 * right button also finishes the screen.
	 */
	private void quitView() {
		HideKeyboard(mContentEdit);

		// The screen closes with no prompt only when the text is blank after trimming and no
		// attachment kind is set.
		if (mContentEdit.getText().toString().trim().equals("")
				&& TextUtils.isEmpty(from)) {
			finish();
		} else {
			showChooseDialog(
					getResources().getString(R.string.add_growth_sure_quit),
					getResources().getString(R.string.send_cancel),
					getResources().getString(R.string.send_ok),
					new DialogInterface.OnClickListener() {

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
	
	/**
	 * 恢复按键
	 */
	public void seSureClickable(){
		// Turns sure and back on again after they were disabled when a post started.
		sureBtn.setClickable(true);
		backBtn.setClickable(true);
	}
	
}
