/*
 * Plays a video, whose path comes from the "videopath" intent extra, in a screen with no title
 * bar. onStart checks the path, hands it to a CustomVideoView built in code, and posts a message
 * to a main-thread handler. That handler starts a background thread to read the video's
 * parameters. The thread then posts a second message, which attaches the view to a RelativeLayout
 * container and starts playback. onPause saves the position and stops playback, and onResume seeks
 * back to it. An error shows a toast and closes the screen, while completion and the play/pause
 * listener show or hide a replay image.
 */
package com.iflytek.eclass.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.widget.CustomVideoView;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoPlayerView extends InsideActivity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnPreparedListener {

	private CustomVideoView mVideoView;
	private MediaController mMediaController;
	private ProgressBar mLoadingProgressBar;
	private ImageView mReplayImage;
	private Uri mUri;
	private Toast mToast;
	/**
	 * -1 means no saved position; onPause stores the current position here and onResume seeks to
	 * it, then resets the field to -1.
	 */
	private int mPositionWhenPaused = -1;
	private EClassApplication app;
	/**
	 * Set in onStart; addVideoView reads index 0 as width and index 1 as height.
	 */
	int[] screenSize;
	private Thread thread = null;

	private RelativeLayout mVideoViewBg;
	/**
	 * Written by the background thread in initVideoParams and read on the main thread in
	 * addVideoView, where indices 1 and 2 are taken as width and height.
	 */
	String[] videoParams;

	private static final int MSG_GET_VIDEO_PARAMS = 0x01;
	private static final int MSG_ADD_VIDEOVIEW = 0x02;

	static final String TAG = VideoPlayerView.class.getSimpleName();

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player_view);
		app = (EClassApplication) getApplicationContext();
		if(app.getCurrentUser()!=null&&!TextUtils.isEmpty(app.getCurrentUser().getUserId()))
		{
			//讯飞的语音统计埋点
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}
		// One toast is made with empty text and reused, and each caller sets its text before
		// showing it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		initView();
	}

	private void initView() {
		mVideoViewBg = (RelativeLayout)findViewById(R.id.videoview_bg);
		// The view is built in code rather than taken from the layout, and it has no parent until
		// addVideoView adds it to the container.
		mVideoView = new CustomVideoView(this);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.video_loading);
		mReplayImage = (ImageView) findViewById(R.id.video_replay);
		mReplayImage.setOnClickListener(this);
		mMediaController = new MediaController(this);
		
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setPlayPauseListener(mVideoStateListener);
		mVideoView.setKeepScreenOn(true);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		LogUtil.error(TAG, "onstart");
		super.onStart();

		String videoPath = getIntent().getStringExtra("videopath");
		
		// With no path the screen shows a toast and finishes, and the return keeps an empty URI
		// away from the view.
		if (TextUtils.isEmpty(videoPath)) {
			mToast.setText(getResources().getString(
					R.string.video_path_invalid));
			mToast.show();
			finish();
			return;
		}
		
		// The delay is 0, but the message is handled on the main looper only after onStart
		// returns, so screenSize below is set before the background thread, and thus addVideoView,
		// can run.
		generateMessage(MSG_GET_VIDEO_PARAMS, videoPath, 0);
		mUri = Uri.parse(videoPath);
		mVideoView.setVideoURI(mUri);
		
		screenSize = Util.getRealScreenSize();
	}

	@Override
	protected void onPause() {
		
		mLoadingProgressBar.animate().cancel();
		
		if (mVideoView != null) {
			// The position is read before stopPlayback, because after stopping the view no longer
			// holds it.
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			mVideoView.stopPlayback();
		}
		if(thread!=null)
		{
			thread.interrupt();
			thread = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LogUtil.error(TAG, "onresume");
		super.onResume();
		// On first launch the field is still -1, so nothing happens here, and playback first
		// starts from the MSG_ADD_VIDEOVIEW handler instead.
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
			mPositionWhenPaused = -1;
		}
		
		if (!mLoadingProgressBar.isActivated() && mPositionWhenPaused >= 0) {
			mLoadingProgressBar.setActivated(true);
			mLoadingProgressBar.animate().start();
		}
		LogUtil.error(TAG, "end onresume");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		// Tapping the replay image that appears here goes through onClick, which hides the image
		// and restarts the view.
		mReplayImage.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mToast.setText(getResources().getString(R.string.video_source_invalid));
		mToast.show();
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_replay:
			
			mReplayImage.setVisibility(View.GONE);
			mVideoView.start();
			break;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The spinner stays visible from launch until the player reports it is prepared.
		mLoadingProgressBar.clearAnimation();
		mLoadingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		if (mVideoView != null) {
			// Every exit goes through here: the back button, the back key, onError and an empty
			// path.
			mVideoView.stopPlayback();
		}
		super.finish();
	}

	/**
	 * Play hides the replay image and pause shows it, keeping the image in step with the media
	 * controller's own play and pause actions.
	 */
	CustomVideoView.PlayPauseListener mVideoStateListener = new CustomVideoView.PlayPauseListener() {

		@Override
		public void onPlay() {

			if (mReplayImage.getVisibility()==View.VISIBLE) {
				mReplayImage.setVisibility(View.GONE);
			}

		}

		@Override
		public void onPause() {
			if (mReplayImage.getVisibility()==View.GONE) {
				mReplayImage.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Bound to the main looper so that a message sent from the background thread runs on the UI
	 * thread, where views may be changed.
	 */
	private Handler mHandler = new Handler(
			Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_VIDEO_PARAMS://获取视频宽高
				initVideoParams(String.valueOf(msg.obj));
				break;
			case MSG_ADD_VIDEOVIEW://初始化出入videoview容器
				long startTime = System.currentTimeMillis();
				addVideoView();
				
				LogUtil.error(TAG, "addvideoView "+(System.currentTimeMillis() - startTime));
				
				// start is called only after addVideoView, once the view has a parent in the
				// window.
				mVideoView.start();//在addView之后
				
				LogUtil.error(TAG, "start "+(System.currentTimeMillis() - startTime));
				
				break;
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Builds layout params again for the new orientation; since the view already has a parent,
		// it is invalidated rather than added a second time.
		addVideoView();
	}
	
	/**
	 * 动态添加videoview
	 */
	private void addVideoView(){
		
		// The width/height ratio stays 1 when either value is empty; for 1280 and 720 the float
		// cast gives 1280/720 ≈ 1.78, not the integer 1.
		float rate = 1.0f;
		
		if (!TextUtils.isEmpty(videoParams[1]) && !TextUtils.isEmpty(videoParams[2])) {
			rate = (float)Integer.valueOf(videoParams[1])/Integer.valueOf(videoParams[2]);
			LogUtil.error(TAG, "video params width "+videoParams[1]+";height "+videoParams[2]+";rate "+rate);
		}
		
		int width = screenSize[0];
		int height = screenSize[1];
		
		int dimen = 0;
		
		// dimen is the larger screen side, so for 1080x1920 it is 1920.
		if (width>height) {
			dimen = width;
		}else {
			dimen = height;
		}
		
		LogUtil.error(TAG, "dimen is "+dimen);
		
		boolean isAddView = false;
		// Any child already in the container is taken to mean the video view was attached earlier.
		if (mVideoViewBg.getChildCount()!=0) {
			isAddView = true;
		}
		
		RelativeLayout.LayoutParams mLayoutParams =null;
		
		// Every branch fills the parent in both directions; landscape adds top/bottom alignment,
		// portrait adds left/right, any other orientation adds none, and all are centred below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rate<1) {
				int height1 = (int) (dimen*(1/rate));
			}
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			
		}else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
		}else {
			mLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(mLayoutParams);
		
		if (isAddView) {//已经添加到parent中
			mVideoView.invalidate();
		}else {
			// A view can have only one parent, so adding it a second time would throw
			// IllegalStateException; the isAddView check prevents that.
			mVideoViewBg.addView(mVideoView);
		}
	}
	/**
	 * 初始化videos参数，包括宽、高
	 * @param videoPath 视频网络路径
	 */
	private void initVideoParams(final String videoPath){
		
		// Util.getVideoParams runs off the main thread, and only after it returns is
		// MSG_ADD_VIDEOVIEW posted, so addVideoView always sees videoParams already filled.
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				long start = System.currentTimeMillis();
				videoParams = Util.getVideoParams(videoPath);
				LogUtil.error(TAG, "mediaRecord Times " + (System.currentTimeMillis() - start));
				
				VideoPlayerView.this.generateMessage(MSG_ADD_VIDEOVIEW, null, 0);
			}
		});
		thread.start();
	}
	
	/**
	 * 发送消息
	 */
	private void generateMessage(int msgCode, Object obj, long delayMillis){
		Message msg = new Message();
		msg.what = msgCode;
		msg.obj = obj;
		// Sending through mHandler lets callers on any thread have their message handled on the
		// main thread.
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

}
