/*
 * Shows the attachments of one feed item inside a LinearLayout. Construction reads an XML
 * attribute, inflates one of three layouts and keeps references to its sections: single picture,
 * audio, picture with audio, video, document list, picture grid and hanzi. initdata sends every
 * view type to initGroupAndCollectionData. That method hides all sections and picks one from the
 * attachment count and types and the feed's fromApp and typeExt. It fills that section, then
 * installs click listeners that open a video player, an image browser, a stroke view, a mistake
 * detail or the feed detail. Listeners are replaced on each call and read the feed from the latest
 * call.
 */
package com.iflytek.eclass.views.commenviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.JXTMain;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.PictureShowAdapter;
import com.iflytek.eclass.media.MediaManager;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.MistakeInfoModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.ChineseCharacterStrokeView;
import com.iflytek.eclass.views.ClassQuestionDetailView;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.eclass.widget.RectAudioView;
import com.iflytek.utilities.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Only the two constructors that take an AttributeSet exist, so the view is built from XML or with
 * explicit attributes. Every child field stays null until the constructor's initView has inflated
 * the layout, and initdata depends on that.
 */
public class CommonAttachView extends LinearLayout{
	
	/**
	 * Values of the XML attribute read in initView. Each one selects which layout resource gets
	 * inflated; any other value falls back to the group layout.
	 */
	public static final int GROUP_ATTACH = 0;
	public static final int ACHIEVE_ATTACH = 1;
	public static final int MY_COLLECTIONS_ATTACH = 2;
	
	/**
	 * Set once in initView and never changed afterwards. It is also passed to PictureShowAdapter,
	 * so the grid adapter knows which screen it is drawn for.
	 */
	private int viewType = GROUP_ATTACH;
	
	// single picture     单图
	public ImageView talk_single_picture;
	public FrameLayout talk_single_layout;
	public ImageView talk_single_picture_mask;
	
	//record layout      语音
	public RelativeLayout  record_layout;
	// record with picture  背带图片语音
	public ImageView record_pic;
	public ImageView record_pic_mask;
	/**
	 * Audio player drawn over a picture. It is used only when the feed has exactly two attachments
	 * and one of them is audio.
	 */
	public AudioPlayView recordWithPic;
	public RectAudioView mRectRecordWithPic;
	// pure record record-view   不带图片语音、单独的语音
	public AudioPlayView recordView;
	public RectAudioView mRectRecordView;
	
	//video layout		视频
	public RelativeLayout videoLayout;
	public ImageView videoPreview;
	public ImageView videoPreviewMask;
	//attach layout 	    附件
	public PcAttachView attach_layout;
	// two to nine pictures	   多图
	public MyGridView talk_pictures;
	
	//hanzi layout    写字控件
	public RelativeLayout hanzi_layout;
	public TextView hanzi_text;
	
	/**
	 * The context passed to the constructor. showFeedDetailView uses this field, not its own
	 * parameter, both for the JXTMain check and to start the activity.
	 */
	private Context context;
	
	public CommonAttachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context, attrs);
	}
	
	public CommonAttachView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		initView(context, attrs);
	}
	/**
	 * Reads the view type and inflates the matching layout into this view. It then binds the audio
	 * players, which every layout must provide as AudioPlayView under record_with_pic and
	 * record_view.
	 */
	private void initView(Context context, AttributeSet attrs) {
		TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonAttachView);

		// Index 0 is the first attribute of the CommonAttachView styleable. When the attribute is
		// absent the result is GROUP_ATTACH. The value is read before recycle because the
		// TypedArray must not be used after it is recycled.
		viewType = typeArray.getInt(0, GROUP_ATTACH);
		typeArray.recycle();
		// An unknown value, for example 5, reaches the default case and gets the group layout, the
		// same as GROUP_ATTACH.
		switch (viewType) {
		case ACHIEVE_ATTACH:
			initCommonView(R.layout.archive_commen_attach_item);
			initGroupAttachView();
			break;
		case MY_COLLECTIONS_ATTACH:
			initCommonView(R.layout.my_collection_commen_attach_item);
			initGroupAttachView();
			break;
		case GROUP_ATTACH:
		default:
			initCommonView(R.layout.group_commen_attach_item);
			initGroupAttachView();
			break;
		}
		
	}
	/**
	 * Must run before any findViewById here. Until the layout is inflated, every lookup returns
	 * null and the fields stay null.
	 */
	private void initCommonView(@LayoutRes int layoutId) {
		// Passing this as the root attaches the inflated children directly to this LinearLayout.
		// That is why the lookups below can find them with this view's findViewById.
		inflate(context, layoutId, this);
		talk_single_picture = (ImageView) findViewById(R.id.talk_single_picture);
		talk_single_layout = (FrameLayout) findViewById(R.id.talk_single_layout);
		talk_single_picture_mask = (ImageView) findViewById(R.id.talk_single_picture_mask);
		record_layout = (RelativeLayout) findViewById(R.id.record_layout);
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		videoPreview = (ImageView) findViewById(R.id.video_preview);
		videoPreviewMask = (ImageView) findViewById(R.id.video_preview_mask);
		attach_layout = (PcAttachView) findViewById(R.id.attach_view);
		talk_pictures = (MyGridView) findViewById(R.id.talk_pitcure);
		hanzi_layout = (RelativeLayout) findViewById(R.id.hanzi_layout);
		hanzi_text = (TextView)findViewById(R.id.hanzi_text);
	}
	private void initAchieveAttachView() {
		record_pic = (ImageView) findViewById(R.id.record_picture);
		record_pic_mask = (ImageView) findViewById(R.id.record_picture_mask);
		mRectRecordWithPic = (RectAudioView) findViewById(R.id.record_with_pic);
		mRectRecordView = (RectAudioView) findViewById(R.id.record_view);
	}
	
	/**
	 * The ids record_with_pic and record_view are cast to AudioPlayView. Each of the three layouts
	 * must therefore declare those ids with that type, or the cast throws ClassCastException at
	 * construction.
	 */
	private void initGroupAttachView() {
		recordWithPic = (AudioPlayView) findViewById(R.id.record_with_pic);
		recordView = (AudioPlayView) findViewById(R.id.record_view);
	}

	/**
	 * 初始化内容
	 * 
	 * @param context
	 * @param feed
	 */
	public void initdata(final Context context, final FeedModel feed) {
		// ACHIEVE_ATTACH and the default call the same method. MY_COLLECTIONS_ATTACH has no case
		// of its own and falls into default. Every view type therefore renders through
		// initGroupAndCollectionData and differs only in its inflated layout and in the adapter's
		// viewType.
		switch (viewType) {
		case ACHIEVE_ATTACH:
			initGroupAndCollectionData(context, feed);
			break;
		case GROUP_ATTACH:
		default:
			initGroupAndCollectionData(context, feed);
			break;
		}
	}
	
	private void initAchieveData(final Context context, final FeedModel feed) {
		if ((feed.getFromApp() == 0 ||feed.getFromApp() == 1 || feed.getFromApp() == 2
				|| feed.getAttachments().size() <= 1 || GroupUtil.isAttchAllPic(feed.getAttachments()))) {
			attach_layout.setVisibility(GONE);
			if (feed.getAttachments().size() > 0) {
				if (feed.getAttachments().size() == 1) {
					if ((feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT
							|| feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD || feed
							.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_ICW)) {
						talk_single_layout.setVisibility(GONE);
						mRectRecordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						attach_layout.setVisibility(VISIBLE);
						attach_layout.initdata(context, feed.getAttachments());
					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
						talk_single_layout.setVisibility(VISIBLE);
						mRectRecordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						videoLayout.setVisibility(GONE);

						ImageLoader.getInstance().displayImage(
								feed.getAttachments().get(0).getThumbUrl(),
								talk_single_picture,EClassApplication.getApplication().getOptionsForThumb());
						
					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO) {
						talk_single_layout.setVisibility(GONE);
						mRectRecordView.setVisibility(VISIBLE);
						record_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						mRectRecordView.init(DateUtil.recordLengthShow(
											feed.getAttachments().get(0).getDuration() / 1000),
											feed);

						GroupUtil.setRecordWidth(mRectRecordView, (int) feed.getAttachments().get(0).getDuration() / 1000);

					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_HANZIBISHUN) {
						String hanzi = "";
						try {
							hanzi = URLDecoder.decode(feed.getAttachments().get(0).getAttachName(), "utf-8");
							URLDecoder.decode(feed.getContent() , "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						talk_single_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						mRectRecordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						videoLayout.setVisibility(GONE);

						hanzi_layout.setVisibility(VISIBLE);
						hanzi_text.setText(hanzi);
					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_VIDEO) {
						talk_single_layout.setVisibility(GONE);
						mRectRecordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);

						videoLayout.setVisibility(VISIBLE);
						ImageLoader.getInstance().displayImage(
								feed.getAttachments().get(0).getThumbUrl(),
								videoPreview,EClassApplication.getApplication().getOptionsForThumb());
					}

				} else {
					if (feed.getAttachments().size() == 2
							&& (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO || feed
									.getAttachments().get(1).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO)) {
						talk_single_layout.setVisibility(GONE);
						mRectRecordView.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						record_layout.setVisibility(VISIBLE);
						if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
							ImageLoader.getInstance().displayImage(
									feed.getAttachments().get(0).getThumbUrl(),
									record_pic,
									EClassApplication.getApplication().getOptionsForThumb());
							
							mRectRecordWithPic.init(DateUtil.recordLengthShow(
										feed.getAttachments().get(1).getDuration() / 1000),
										feed);
							
						} else {
							ImageLoader.getInstance().displayImage(
									feed.getAttachments().get(1).getThumbUrl(),
									record_pic,
									EClassApplication.getApplication().getOptionsForThumb());
							
							mRectRecordWithPic.init(DateUtil.recordLengthShow(
									feed.getAttachments().get(0).getDuration() / 1000),
									feed);
						}

					} else {
						PictureShowAdapter adapter = new PictureShowAdapter(context, feed.getAttachments(), viewType);
						talk_pictures.setAdapter(adapter);
						talk_single_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(View.VISIBLE);
						mRectRecordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
					}

				}
			} else {
				talk_single_layout.setVisibility(GONE);
				mRectRecordView.setVisibility(GONE);
				record_layout.setVisibility(GONE);
				videoLayout.setVisibility(GONE);
				hanzi_layout.setVisibility(GONE);
				talk_pictures.setVisibility(GONE);
			}

		} else {
			attach_layout.setVisibility(GONE);
			talk_single_layout.setVisibility(GONE);
			mRectRecordView.setVisibility(GONE);
			record_layout.setVisibility(GONE);
			videoLayout.setVisibility(GONE);
			hanzi_layout.setVisibility(GONE);
			talk_pictures.setVisibility(GONE);
			attach_layout.setVisibility(VISIBLE);
			attach_layout.initdata(context, feed.getAttachments());
		}

		videoPreviewMask
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.error("yhtest", "video data id is "
								+ feed.getId() + "; status is "
								+ feed.getStatus());
						MediaManager.getManager(context).startVideoPlayer(
								feed.getAttachments().get(0).getPreviewUrl());

					}
				});
		videoLayout.findViewById(R.id.icon_play_video).setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.error("yhtest", "video data id is "
								+ feed.getId() + "; status is "
								+ feed.getStatus());
						MediaManager.getManager(context).startVideoPlayer(
								feed.getAttachments().get(0).getPreviewUrl());

					}
				});
		talk_single_picture_mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feed.getTypeExt() == 3) {
					try {
						int mistakeId=-1;
						if(feed.getMistakeInfo().size()>0){
							mistakeId = feed.getMistakeInfo().get(0).getMistake_id();
						}
						for (int j = 0; j < feed.getMistakeInfo().size(); j++) {
						if(CollectionUtils.isEmpty(EClassApplication.getApplication().getClassList())){
							UIhelper.showClassListException(context);
							return;
						}
						if(EClassApplication.getApplication().getClassList().get(0)
								.getClassId().equals(feed.getMistakeInfo().get(j).getOwner_id()))
						{
							mistakeId = feed.getMistakeInfo().get(j).getMistake_id();
							break;
						}
							
						}
						
						Intent intent = new Intent();
						intent.setClass(context, ClassQuestionDetailView.class);
						intent.putExtra("mistakeId", mistakeId);
						context.startActivity(intent);
					} catch (Exception e) {
						if(e instanceof IndexOutOfBoundsException){
							LogUtil.error("学生没有班级", "");
						}
					}
				} else {
					ArrayList<String> images = new ArrayList<String>();
					images.add(feed.getAttachments().get(0).getPreviewUrl());
					GroupUtil.imageBrower(context, 0,
							images.toArray(new String[images.size()]));
				}

			}

		});
		record_pic_mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
					images.add(feed.getAttachments().get(0).getPreviewUrl());
				} else {
					images.add(feed.getAttachments().get(1).getPreviewUrl());
				}

				GroupUtil.imageBrower(context, 0,
						images.toArray(new String[images.size()]));

			}
		});
		hanzi_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ChineseCharacterStrokeView.class);
				intent.putExtra("EXTRA_STROKE_URL", feed.getAttachments().get(0)
						.getDownloadUrl());
				context.startActivity(intent);
			}
		});
		mRectRecordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mRectRecordView.isPlaying()){
					mRectRecordView.stopPlaying();
				}else {
					if (feed.getAttachments().get(0).isLocal()) {
						mRectRecordView.setAudioConfig(
								feed.getAttachments().get(0).getAttachName() + ".mp3",
								feed.getAttachments().get(0).getDownloadUrl(),
								1);
					}else {
						mRectRecordView.setAudioConfig(
								GroupUtil.getFileName(feed.getAttachments().get(0).getDownloadUrl()),
								feed.getAttachments().get(0).getDownloadUrl(),
								2);
					}
					
					mRectRecordView.startPlay(feed);
				}
				

			}
		});
		mRectRecordWithPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mRectRecordWithPic.isPlaying()){
					mRectRecordWithPic.stopPlaying();
				}else {
					if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
						if (feed.getAttachments().get(1).isLocal()) {
							mRectRecordWithPic.setAudioConfig(
									feed.getAttachments().get(1).getAttachName()
											+ ".mp3", feed.getAttachments().get(1)
											.getDownloadUrl(),
									1);
						}else {
							mRectRecordWithPic.setAudioConfig(
									GroupUtil.getFileName(feed.getAttachments().get(1)
											.getDownloadUrl()),
									feed.getAttachments().get(1).getDownloadUrl(),
									2);
						}
					} else {
						if(feed.getAttachments().get(0).isLocal()){
							mRectRecordWithPic.setAudioConfig(
									feed.getAttachments().get(0).getAttachName()
											+ ".mp3", feed.getAttachments().get(0)
											.getDownloadUrl(),
									1);
						}else {
							mRectRecordWithPic.setAudioConfig(
									GroupUtil.getFileName(feed.getAttachments().get(0)
											.getDownloadUrl()),
									feed.getAttachments().get(0).getDownloadUrl(),
									2);
						}
					}
					
					mRectRecordWithPic.startPlay(feed);
				}
				

			}
		});
		talk_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < feed.getAttachments().size()) {
					int count=feed.getAttachments().size();
					ArrayList<String> ibs = new ArrayList<String>();
					for (int j = 0; j < count; j++) {
						ibs.add(feed.getAttachments().get(j).getPreviewUrl());
					}
					GroupUtil.imageBrower(context, position,
						 ibs.toArray(new String[ibs.size()]));
				} else {
					try {
						if (feed.getTypeExt() == 1&&feed.getHomeworkAssign().getCommitType()==1) {
							GroupUtil.goTaskIntent(context, feed,false);
						} else {
							GroupUtil.goIntent(context, feed, false);
						}
					} catch (Exception e) {
						LogUtil.error("CommonAttachView", "图片空格显示有误");
					}
				}

			}

		});
	}
/**
 * 班圈，个人空间  按钮的初始化
 * @param context
 * @param feed
 */
	private void initGroupAndCollectionData(final Context context, final FeedModel feed) {
		// Hides every section first, so that nothing shown by an earlier call on this view carries
		// over. This also means that a single attachment of a type not matched below leaves
		// nothing visible.
		talk_single_layout.setVisibility(GONE);
		talk_pictures.setVisibility(GONE);
		recordView.setVisibility(GONE);
		record_layout.setVisibility(GONE);
		videoLayout.setVisibility(GONE);
		hanzi_layout.setVisibility(GONE);
		attach_layout.setVisibility(GONE);
		// In-place media rendering is chosen when fromApp is 1 or 2, when there is at most one
		// attachment, or when GroupUtil.isAttchAllPic accepts the list. Example: three attachments
		// including a PPT with fromApp 0 fail every test and go to the document list further down.
		if ((feed.getFromApp() == 1 || feed.getFromApp() == 2
				|| feed.getAttachments().size() <= 1 || GroupUtil
				.isAttchAllPic(feed.getAttachments()))) {
			attach_layout.setVisibility(GONE);
			// With zero attachments the else branch below shows either link data or nothing. With
			// one attachment the type decides the section. With two or more, the
			// picture-plus-audio pair and the grid are the choices.
			if (feed.getAttachments().size() > 0) {
				if (feed.getAttachments().size() == 1) {
					// Document types (PPT, Word, ICW, SWF) are shown through the PcAttachView list
					// even when there is only one of them.
					if ((feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT
							|| feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD || feed
							.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_ICW
							||feed
							.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_SWF)) {
						talk_single_layout.setVisibility(GONE);
						recordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						attach_layout.setVisibility(VISIBLE);
						attach_layout.initdata(context, feed.getAttachments());

					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
						talk_single_layout.setVisibility(VISIBLE);
						recordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						ImageLoader.getInstance().displayImage(
								feed.getAttachments().get(0).getThumbUrl(),
								talk_single_picture,EClassApplication.getApplication().getOptionsForThumb());
						
					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO) {
						
						talk_single_layout.setVisibility(GONE);
						recordView.setVisibility(VISIBLE);
						record_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						// Local attachments are named from attachName plus ".mp3" and get false as
						// the last argument. Remote ones take their file name from the download
						// URL through GroupUtil.getFileName and get true. Example: a local
						// attachment named note1 is played as note1.mp3.
						FeedAttachmentModel feedAttachMode = feed.getAttachments()
								.get(0);
						recordView.setSynObj(feed.getAttachments().get(0).getDownloadUrl());
						if (feedAttachMode.isLocal()) {
							recordView.initData(feedAttachMode.getDuration(),
									feedAttachMode.getAttachName() + ".mp3",
									feedAttachMode.getDownloadUrl(), false);
						} else {
							recordView.initData(
									feedAttachMode.getDuration(),
									GroupUtil.getFileName(feedAttachMode.getDownloadUrl()),
									feedAttachMode.getDownloadUrl(), true);
						}
						// The cast applies to getDuration() before the division, so the division
						// is integer and truncates. Example: a duration of 65400 passes 65 as the
						// width value, while initData above received the raw 65400.
						GroupUtil.setRecordWidth(recordView, (int) feed.getAttachments().get(0).getDuration() / 1000);

					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_HANZIBISHUN) {
						// If decoding throws, hanzi stays empty and the hanzi section is shown
						// with blank text. URLDecoder also turns every '+' in the name into a
						// space.
						String hanzi = "";
						try {
							hanzi = URLDecoder.decode(feed.getAttachments().get(0).getAttachName(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						talk_single_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						recordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						videoLayout.setVisibility(GONE);

						hanzi_layout.setVisibility(VISIBLE);
						hanzi_text.setText(hanzi);
					} else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_VIDEO) {
						talk_single_layout.setVisibility(GONE);
						recordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);

						videoLayout.setVisibility(VISIBLE);
						ImageLoader.getInstance().displayImage(
								feed.getAttachments().get(0).getThumbUrl(),
								videoPreview,EClassApplication.getApplication().getOptionsForThumb());
					}

				} else {
					// Only exactly two attachments with at least one audio take this path.
					// Example: [image, audio] or [audio, image] show the picture with audio.
					// [image, image], or three items with audio among them, go to the grid
					// instead.
					if (feed.getAttachments().size() == 2
							&& (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO || feed
									.getAttachments().get(1).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO)) {
						talk_single_layout.setVisibility(GONE);
						recordView.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(GONE);
						record_layout.setVisibility(VISIBLE);
						// The non-image slot is treated as the audio. If attachment 0 is an image,
						// attachment 1 supplies the audio; otherwise attachment 1's thumb and
						// preview become the background and attachment 0 is the audio.
						if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {

							recordWithPic.setAudioBackground(feed
									.getAttachments().get(0).getThumbUrl(),
									feed.getAttachments().get(0).getPreviewUrl());
							
							// The local and remote handling is the same as for a single audio: a
							// name plus ".mp3" with false, or the URL-derived file name with true.
							if (feed.getAttachments().get(1).isLocal()) {

								recordWithPic.initData(
										feed.getAttachments().get(1)
												.getDuration(), feed
												.getAttachments().get(1)
												.getAttachName()
												+ ".mp3",feed
												.getAttachments().get(1)
												.getDownloadUrl(),false);
							} else {
								recordWithPic.initData(
									feed.getAttachments().get(1).getDuration(),
									GroupUtil.getFileName(feed.getAttachments().get(1).getDownloadUrl()),
									feed.getAttachments().get(1).getDownloadUrl(),true);
							}
						} else {
							recordWithPic.setAudioBackground(feed
									.getAttachments().get(1).getThumbUrl(),
									feed.getAttachments().get(1).getPreviewUrl());
							
							if (feed.getAttachments().get(0).isLocal()) {

								recordWithPic.initData(
										feed.getAttachments().get(0)
												.getDuration(), feed
												.getAttachments().get(0)
												.getAttachName()
												+ ".mp3",feed
												.getAttachments().get(0)
												.getDownloadUrl(),false);
							} else {

								recordWithPic.initData(
										feed.getAttachments().get(0)
												.getDuration(), GroupUtil
												.getFileName(feed
														.getAttachments()
														.get(0)
														.getDownloadUrl()),
										feed.getAttachments().get(0)
												.getDownloadUrl(),true);
							}
						}

					} else {
						// A new adapter is built on every call and wraps the feed's own attachment
						// list. Grid clicks on positions below its size map one to one onto that
						// list.
						PictureShowAdapter adapter = new PictureShowAdapter(
								context, feed.getAttachments(), viewType);
						talk_pictures.setAdapter(adapter);
						talk_single_layout.setVisibility(GONE);
						hanzi_layout.setVisibility(GONE);
						talk_pictures.setVisibility(View.VISIBLE);
						recordView.setVisibility(GONE);
						record_layout.setVisibility(GONE);
						videoLayout.setVisibility(GONE);
					}

				}
			} else {
				// With no attachments, typeExt 4 or 7 still shows the document list, filled from
				// the whole feed through initLinkData. Any other typeExt leaves every section
				// hidden.
				if (feed.getTypeExt() == 4||feed.getTypeExt() == 7) {
				talk_single_layout.setVisibility(GONE);
				recordView.setVisibility(GONE);
				record_layout.setVisibility(GONE);
				videoLayout.setVisibility(GONE);
				hanzi_layout.setVisibility(GONE);
				talk_pictures.setVisibility(GONE);
				attach_layout.setVisibility(VISIBLE);
				attach_layout.initLinkData(context, feed);

				} else {
				talk_single_layout.setVisibility(GONE);
				recordView.setVisibility(GONE);
				record_layout.setVisibility(GONE);
				videoLayout.setVisibility(GONE);
				hanzi_layout.setVisibility(GONE);
				talk_pictures.setVisibility(GONE);
				
				}
			}

		} else {
			// Several attachments that are not all pictures and come with fromApp other than 1 or
			// 2 land here. Link feeds (typeExt 4 or 7) use initLinkData; all other feeds list
			// their attachments in the PcAttachView.
			if (feed.getTypeExt() == 4||feed.getTypeExt() == 7) {
				talk_single_layout.setVisibility(GONE);
				recordView.setVisibility(GONE);
				record_layout.setVisibility(GONE);
				videoLayout.setVisibility(GONE);
				hanzi_layout.setVisibility(GONE);
				talk_pictures.setVisibility(GONE);
				attach_layout.setVisibility(VISIBLE);
				attach_layout.initLinkData(context, feed);
			} else {
				hanzi_layout.setVisibility(GONE);
				talk_pictures.setVisibility(GONE);
				talk_single_layout.setVisibility(GONE);
				recordView.setVisibility(GONE);
				record_layout.setVisibility(GONE);
				videoLayout.setVisibility(GONE);
				attach_layout.setVisibility(VISIBLE);
				attach_layout.initdata(context, feed.getAttachments());
			}
		}

		// The preview mask and the play icon start the same player with attachment 0's preview
		// URL. These listeners are installed on every call, even when the video section is hidden.
		videoPreviewMask
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MediaManager.getManager(context).startVideoPlayer(
								feed.getAttachments().get(0).getPreviewUrl());

					}
				});
		videoLayout.findViewById(R.id.icon_play_video).setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MediaManager.getManager(context).startVideoPlayer(
								feed.getAttachments().get(0).getPreviewUrl());

					}
				});
		// Replaced on each call, so a click always acts on the feed passed most recently to
		// initdata.
		talk_single_picture_mask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When typeExt is 3, the click opens a mistake detail instead of the image
				// browser.
				if (feed.getTypeExt() == 3) {
					try {
						// Starts with the first mistake's id, or -1 when there is none. The loop
						// then prefers the mistake whose owner id equals the id of the first class
						// in the application's class list. Example: mistakes (10, owner A) and
						// (11, owner B) with first class B give 11. With no mistakes the loop is
						// skipped and -1 is sent.
						int mistakeId=-1;
						if(feed.getMistakeInfo().size()>0){
							mistakeId = feed.getMistakeInfo().get(0).getMistake_id();
						}
						// The empty class-list check sits inside the loop. It stops the click with
						// UIhelper.showClassListException only when there is at least one mistake
						// to compare.
						for (int j = 0; j < feed.getMistakeInfo().size(); j++) {
						if(CollectionUtils.isEmpty(EClassApplication.getApplication().getClassList())){
							UIhelper.showClassListException(context);
							return;
						}
						if(EClassApplication.getApplication().getClassList().get(0)
								.getClassId().equals(feed.getMistakeInfo().get(j).getOwner_id()))
						{
							mistakeId = feed.getMistakeInfo().get(j).getMistake_id();
							break;
						}
							
						}
						
						Intent intent = new Intent();
						intent.setClass(context, ClassQuestionDetailView.class);
						intent.putExtra("mistakeId", mistakeId);
						context.startActivity(intent);
					} catch (Exception e) {
						// Only IndexOutOfBoundsException is logged. Any other exception from this
						// block ends the click without starting an activity.
						if(e instanceof IndexOutOfBoundsException){
							LogUtil.error("学生没有班级", "");
						}
					}
				} else {
					// Builds one-element arrays so that the browser opens at index 0. It receives
					// the thumbnail's current on-screen size together with its thumb and preview
					// URLs.
					int picCount = 1;
					int widths[]=new int[picCount];
					int heights[]=new int[picCount];
					String MthumbPic[]=new String[picCount];
					String MbpPic[]=new String[picCount];
					widths[0] = talk_single_picture.getWidth();
					heights[0] = talk_single_picture.getHeight();
					MthumbPic[0] = feed.getAttachments().get(0)
							.getThumbUrl();
					MbpPic[0] = feed.getAttachments().get(0).getPreviewUrl();
					GroupUtil.imageBrower(context, 0, MbpPic, MthumbPic, widths, heights);
				}
			
			}
		
		});
		hanzi_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ChineseCharacterStrokeView.class);
				intent.putExtra("EXTRA_STROKE_URL", feed.getAttachments().get(0)
						.getDownloadUrl());
				context.startActivity(intent);
			}
		});
		// A position below the attachment count opens the image browser at that picture. Any
		// higher position the adapter supplies opens the feed instead.
		talk_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int count = feed.getAttachments().size();
				if (position < count) {
					int picCount = feed.getAttachments().size();
					int widths[]=new int[picCount];
					int heights[]=new int[picCount];
					String MthumbPic[]=new String[picCount];
					String MbpPic[]=new String[picCount];
					// Only the clicked cell is measured, through its R.id.picture child. The loop
					// below copies that width and height into every slot, so all pictures share
					// one size.
					ImageView talk_single_picture = (ImageView) view
							.findViewById(R.id.picture);
					widths[position] = talk_single_picture.getWidth();
					heights[position] = talk_single_picture.getHeight();
					for (int i = 0; i < count; i++) {
						FeedAttachmentModel attachMode = feed.getAttachments().get(i);
						MbpPic[i] = attachMode.getPreviewUrl();
						MthumbPic[i] = attachMode.getThumbUrl();
						// Also fills the thumb and preview URL arrays in attachment order, so the
						// browser's index matches the clicked position. Example: a click at 2 of 4
						// opens the third picture, with all four sized like cell 2.
						widths[i]=widths[position];
						heights[i]=heights[position];
					}
					GroupUtil.imageBrower(context, position, MbpPic, MthumbPic, widths, heights);
				} else {
					// When uploadingStatus is 2 or 3, the click does nothing. Otherwise a typeExt
					// 1 feed whose homework commitType is 1 goes to the task screen, and every
					// other feed opens its detail view.
					if (feed.getUploadingStatus() != 2
							&& feed.getUploadingStatus() != 3) {
						try {
							// getHomeworkAssign is called only when typeExt is 1. Any exception it
							// or the navigation throws is caught and logged instead of reaching
							// the click handler's caller.
							if (feed.getTypeExt() == 1&&feed.getHomeworkAssign().getCommitType()==1) {
								GroupUtil.goTaskIntent(context, feed, false);
							} else {
								showFeedDetailView(context, feed.getId());
							}
						} catch (Exception e) {
							LogUtil.error("CommonAttachView", "图片空格显示有误");
						}

					}
				}

			}

		});
	}
	
	/**
	 * Opens FeedDetailView with the feed id under the extra "feedId". The context parameter is
	 * used only to build the Intent.
	 */
	private void showFeedDetailView(Context context , int id){
		Intent intent = new Intent(context,FeedDetailView.class);
		intent.putExtra("feedId", id);
		// A class id is added under "class_id" only when the stored context is a JXTMain and the
		// user is a teacher. The id comes from that activity's group fragment through GroupUtil.
		if(this.context instanceof JXTMain){
			if(AppUtils.isTeacher()){
				String cid = GroupUtil.getGroupFragmentClassId((JXTMain)this.context);
				LogUtil.debug("GroupUtil", "goIntent(), retrieved class id: " + cid);
				intent.putExtra("class_id", cid);
			}
		}
		this.context.startActivity(intent);
	}
}
