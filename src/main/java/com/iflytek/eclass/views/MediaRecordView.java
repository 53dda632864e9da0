/*
 * Records audio from the microphone into a new file, lets the user play it back, attach a picture
 * and, when opened with from 7, return the recording's details as a result. Recorder callbacks
 * write the PCM data to the file writers and post messages to RecordHandler, which calls back into
 * the activity on the main thread to update the UI. The opType field is the state machine that
 * every button press reads and changes. mBeginTime, recordLength, fileName and recordUrl are
 * shared between the recorder callbacks, the handler and the button handlers.
 */
package com.iflytek.eclass.views;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.record.AudioPlayManager;
import com.iflytek.eclass.media.record.IflyAudioPlay;
import com.iflytek.eclass.media.record.RecordSettingAdapter;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.recinbox.bl.dal.AacFileWriter;
import com.iflytek.recinbox.bl.dal.SpeexFileWriter;
import com.iflytek.recinbox.bl.record.IRecorderListener;
import com.iflytek.recinbox.bl.record.RecordParams;
import com.iflytek.recinbox.bl.record.RecorderManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaRecordView extends InsideActivity implements View.OnClickListener, IRecorderListener {

	public static final String TAG= "MediaRecordView"; 
	
	/**
	 * Message codes for RecordHandler. 10 and 11 are sent by audioImple; 12 to 15 are sent by the
	 * recorder callbacks.
	 */
	private static final int MSG_START_RECORD= 10;
	private static final int MSG_STOP_RECORD= 11;
	private static final int MSG_VOLUME= 12;
	private static final int MSG_START_OK= 13;
	private static final int MSG_START_ERROR= 14;
	private static final int MSG_FINISH= 15;
	
	private ImageView recordImgBg;
	private ImageView recordImgBgCopy;
	private TextView recordLengthView;
	private FrameLayout recordIngFrameLayout;
	private FrameLayout recordRedoLayout;
	private FrameLayout stopFrameLayout;
	private RelativeLayout recordingLayout;
	private TextView okBtn;
	private LinearLayout photoAddLayout;
	private ImageView previewImage;
	private RelativeLayout recordPhotoAdd;
	
	private ImageView recordOPBtn;
	private ImageView recordStopBtn;
	private TextView recordOPName;
	private EClassApplication app;
	private IflyAudioPlay audio;
	
	/**
	 * Value of the "from" intent extra that makes complete() hand the recording back with
	 * setResult and finish.
	 */
	private static final int FROM_HOMEWORK = 7;
	
	/**
	 * Transitions: 0 goes to 1 in audioImple, 1 goes to 2 or 0 in onMsgFinish, 2 goes to 3 when
	 * playback starts, and 3 goes back to 2 when playback ends or is stopped.
	 */
	private int opType = 0;   // 0操作为开始，1操作为结束，2操作为播放，3操作为停止
	private RoundProgressBar playProgress;
	/**
	 * Divisor for the volume bar. A sample peak at or above it fills the bar.
	 */
	private double MAX_VOL = 20000;
	/**
	 * Milliseconds between MSG_START_OK and MSG_FINISH, set in onMsgFinish and reset to 0 by every
	 * reset path.
	 */
	private long recordLength = 0;
	private String recordUrl = "";
	private String urlPath = "";
	private int MIN_RECORD_LENGTH = 2000;//最小的录音时间，单位：ms
	private RecorderManager mRecorder;
	private Handler mRecordHandler;

	private Dialog mChooseDialog;//选择对话框
	
	private String fileName;
	private SpeexFileWriter mSpeexFile;
	private AacFileWriter mAacFile;
	private String mEvaluateFilePath;
	/**
	 * Set to 0 before each start and to the wall-clock time in onMsgStart, so a value above 0
	 * proves the recorder really started.
	 */
	private long mBeginTime;
	
	Handler handle = new Handler();
	private int from = 0;
	private boolean isFinish = false;
	
	/**
	 * Advances playback progress by 10000/recordLength every 100 ms, kept as a double in the
	 * view's tag so fractions build up. For a 5000 ms recording each tick adds 2.0, so progress
	 * passes 100 after about 50 ticks, or 5 s, and the runnable stops re-posting itself.
	 */
	Runnable progressRunnable = new Runnable(){
		@Override
		public void run() {
			playProgress.setTag(((Double)playProgress.getTag())+10000.0/recordLength);
			int onProgress = (int)((Double)playProgress.getTag()).doubleValue();
			playProgress.setProgress(onProgress);
			if(onProgress > 100){
				handle.removeCallbacks(progressRunnable);
			}else{
				handle.postDelayed(progressRunnable, 100);
			}
		}
	};
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		from = getIntent().getIntExtra("from", 0);
		//keep Screen On
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.media_record_view);
		initView();
		
		//Just to stop the last media play
		(IflyAudioPlay.getInstansce(this)).stopPlay();
		AudioPlayManager.getManager().stop();
		
		mRecorder = RecorderManager.getInstance();
		// Created on the main thread, so recorder callbacks that post to it have their UI work run
		// there.
		mRecordHandler = new RecordHandler(this);
		
		// The evaluate_path extra, when set, makes onStart also write a Speex copy of the
		// recording to that path. onNewIntent replaces it when the activity is reused.
		if(TextUtils.isEmpty(mEvaluateFilePath) && getIntent().getExtras() != null){
			mEvaluateFilePath = getIntent().getExtras().getString("evaluate_path", "");
		}
		
		// Registered here and unregistered in onDestroy. This delivers the AUDIO_RECORD_ADD_PIC image events.
		EventBus.getDefault().register(this);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			mEvaluateFilePath = bundle.getString("evaluate_path", "");
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Handles the same picture result as onActivityResult, but delivered through EventBus. The
	 * path is stored in urlPath for complete().
	 */
	public void onEventMainThread(BaseEvents baseEvent){
		switch(baseEvent.getType()){
		case EventsConfig.AUDIO_RECORD_ADD_PIC: // image chosen for the recording
			photoAddLayout.setVisibility(View.GONE);
			previewImage.setVisibility(View.VISIBLE);
			urlPath = String.valueOf(baseEvent.getData());
			ImageLoader.getInstance().displayImage("file://"+urlPath, previewImage);
			break;
		}
	}
	
	private void initView(){
		recordOPBtn = (ImageView)findViewById(R.id.record_op_btn);
		recordOPBtn.setOnClickListener(this);	
		recordStopBtn = (ImageView)findViewById(R.id.record_stop_btn);
		recordStopBtn.setOnClickListener(this);
		recordOPName = (TextView)findViewById(R.id.record_op_name);
		recordPhotoAdd = (RelativeLayout)findViewById(R.id.photo_add_layout);
		recordingLayout = (RelativeLayout)findViewById(R.id.record_ing);
		recordImgBg = (ImageView)findViewById(R.id.record_ing_bg);
		recordImgBgCopy = (ImageView)findViewById(R.id.record_ing_bg_copy);
		recordLengthView = (TextView)findViewById(R.id.record_time_length);
		recordIngFrameLayout =  (FrameLayout)findViewById(R.id.record_ing_layout);
		recordRedoLayout = (FrameLayout)findViewById(R.id.record_redo);
		recordRedoLayout.setOnClickListener(this);
		photoAddLayout = (LinearLayout)findViewById(R.id.photo_add_btn);
		photoAddLayout.setOnClickListener(this);
		previewImage = (ImageView)findViewById(R.id.preview_img);
		previewImage.setOnClickListener(this);
		okBtn = (TextView)findViewById(R.id.post_save);
		okBtn.setOnClickListener(this);
		stopFrameLayout = (FrameLayout)findViewById(R.id.record_stop_layout);
		playProgress = (RoundProgressBar)findViewById(R.id.play_progress);
		playProgress.setProgress(0);
		playProgress.setTag(0.0);
	}
	
	/**
	 * Decodes a raw drawable resource into a Bitmap. The stream is always closed, and an error on
	 * close is only logged.
	 */
	private Bitmap decodeRawBitmap(int resId){
		InputStream is = getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.debug("","",e.toString());
			}
		}
	}
	
	/**
	 * Stops playback and the recorder, then checks the file that getAudioFile named. If the file
	 * is under 2000 bytes while recordLength is at least 2, it shows the permission toast and
	 * resets to the start state. Otherwise, only when launched with from 7, it returns result code
	 * 20 with the picture path, length, full path and file name, then finishes.
	 */
	private void complete(){
		isFinish = true;
		if(audio != null){
			audio.stopPlay();
		}
		mRecorder.stopRecord(this);
		
		File f = new File(AppConstants.RECORD_PATH + this.fileName);
		long fileSize = 0;
		if (f.exists() && f.isFile()) {
			fileSize = f.length();
		}
		
		if(fileSize < 2000 && recordLength >= 2)// 文件尺寸大小小于2000时，表明没有音频文件数据
		{
			ToastUtil.showErrorToast(this, getResources().getString(R.string.record_permission_denied));
			playProgress.setProgress(0);
			playProgress.setTag(0.0);
			handle.removeCallbacks(progressRunnable);
			stopFrameLayout.setVisibility(View.GONE);
			recordOPBtn.setVisibility(View.VISIBLE);
			Bitmap bm = decodeRawBitmap(R.drawable.record_ico_record_default);
			recordOPBtn.setImageBitmap(bm);
			recordOPName.setText(getResources().getString(R.string.record_start));
			recordingLayout.setVisibility(View.GONE);
			recordLengthView.setVisibility(View.GONE);
			recordRedoLayout.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.GONE);
			recordPhotoAdd.setVisibility(View.GONE);
			opType = 0;
			recordUrl = "";
			recordLength = 0;
		}
		else
		{
			if(from == FROM_HOMEWORK){
				Intent data = new Intent();
				data.putExtra("record_image", urlPath);
				data.putExtra("from_type", "from_record");
				data.putExtra("record_length", recordLength);
				data.putExtra("record_url", recordUrl);
				data.putExtra("record_name", fileName);
				setResult(20, data);
				finish();
			}
		}
	}
	
	/**
	 * Runs the main button according to opType. In state 1 it only asks for a stop. The UI changes
	 * to play or to start later, in onMsgFinish, once the recorder reports it has finished.
	 */
	private void audioImple(){
		if (opType == 0) {
			Bitmap bm = decodeRawBitmap(R.drawable.record_ico_record_press);
			recordOPBtn.setImageBitmap(bm);
			recordOPName.setText(getResources().getString(R.string.record_finish));
			recordingLayout.setVisibility(View.VISIBLE);
			recordIngFrameLayout.setVisibility(View.VISIBLE);
			opType = 1;
			isFinish = false;
			
			// The actual start happens in the handler, which calls onStartRecord.
			mRecordHandler.sendEmptyMessage(MSG_START_RECORD);
			
		} else if (opType == 1) {
			mRecordHandler.sendEmptyMessage(MSG_STOP_RECORD);
		} else if (opType == 2) {
			recordOPBtn.setVisibility(View.GONE);
			stopFrameLayout.setVisibility(View.VISIBLE);
			recordOPName.setText(getResources().getString(R.string.record_click_stop));
			audio = IflyAudioPlay.getInstansce(this);
			// If startPlay throws, the UI goes back to the play button and opType stays 2, so the
			// user can try again.
			try {
				audio.startPlay(AppConstants.RECORD_PATH, fileName);
			} catch (Exception e) {
				if(audio != null){
					audio.stopPlay();
				}
				stopFrameLayout.setVisibility(View.GONE);
				recordOPBtn.setVisibility(View.VISIBLE);
				recordOPName.setText(getResources().getString(R.string.record_click_play));
				return;
			}
			opType = 3;
			handle.post(progressRunnable);
			// On natural completion the UI and progress are reset to state 2. The player is
			// released and replaced with a new MediaPlayer, so audio.player is not left pointing
			// at a released instance.
			audio.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					stopFrameLayout.setVisibility(View.GONE);
					recordOPBtn.setVisibility(View.VISIBLE);
					recordOPName.setText(getResources().getString(R.string.record_click_play));
					opType = 2;
					handle.removeCallbacks(progressRunnable);
					playProgress.setProgress(0);
					playProgress.setTag(0.0);
					audio.player.stop();
					audio.player.release();
					audio.player = new MediaPlayer();
				}
			});
		}
	}
	
	/**
	 * Only acts while playing (opType 3). In any other state the stop button does nothing.
	 */
	private void stopPlay(){
		if(opType == 3){
			stopFrameLayout.setVisibility(View.GONE);
			recordOPBtn.setVisibility(View.VISIBLE);
			recordOPName.setText(getResources().getString(R.string.record_click_play));
			if(audio != null){
				audio.stopPlay();
			}
			opType = 2;
			handle.removeCallbacks(progressRunnable);
			playProgress.setProgress(0);
			playProgress.setTag(0.0);
		}
	}
	
	/**
	 * Discards the finished recording and returns to state 0. The OK button is disabled until
	 * onMsgFinish accepts a new recording. The file on disk is not deleted here; the next start
	 * writes a new time-stamped file.
	 */
	private void reRecord(){
		okBtn.setEnabled(false);
		okBtn.setTextColor(getResources().getColor(R.color.transparent40));
		if(audio != null){
			audio.stopPlay();
		}
		playProgress.setProgress(0);
		playProgress.setTag(0.0);
		handle.removeCallbacks(progressRunnable);
	    stopFrameLayout.setVisibility(View.GONE);
		recordOPBtn.setVisibility(View.VISIBLE);
		Bitmap bm = decodeRawBitmap(R.drawable.record_ico_record_default);
		recordOPBtn.setImageBitmap(bm);
		recordOPName.setText(getResources().getString(R.string.record_start));
		recordingLayout.setVisibility(View.VISIBLE);
		recordIngFrameLayout.setVisibility(View.VISIBLE);
		onVolumeUi(0);
		recordLengthView.setVisibility(View.GONE);
		recordRedoLayout.setVisibility(View.GONE);
		recordPhotoAdd.setVisibility(View.GONE);
		opType = 0;
		recordUrl = "";
		recordLength = 0;
	}

	/**
	 * Opens AlbumView with request code 1. The chosen path comes back in onActivityResult.
	 * switchPic does the same for replacing a picture already shown.
	 */
	private void addAudioPic(){
		Intent intent = new Intent();
		intent.setClass(this, AlbumView.class);
		intent.putExtra("from", 1);
		startActivityForResult(intent, 1);
	}
	
	private void switchPic(){
		Intent intent = new Intent();
		intent.setClass(this, AlbumView.class);
		intent.putExtra("from", 1);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 1 is used, and its "url" extra becomes
		// urlPath.
		if (requestCode == 1
				&& resultCode == RESULT_OK) {
			photoAddLayout.setVisibility(View.GONE);
			previewImage.setVisibility(View.VISIBLE);
			urlPath =  data.getExtras().getString("url");
			ImageLoader.getInstance().displayImage("file://"+urlPath, previewImage);
		}
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			res = true;
			quitView();
		} 
		return res;
	}
	
	/**
	 * Asks for confirmation when a usable recording exists (at least 2000 ms) or the recorder is
	 * still running, with a different message while recording. Otherwise it finishes at once. In
	 * both paths the recorder is stopped right after finish().
	 */
	private void quitView()
	{
		// 录音没有结束，弹出提示框，选择是否退出不录音
		if((recordLength >= MIN_RECORD_LENGTH
				|| (mRecorder != null && mRecorder.isRecording()))) {
			int strId = R.string.sure_to_quit;
			if(mRecorder != null && mRecorder.isRecording()){
				strId = R.string.recording_sure_to_quit;
			}
			// Playback is stopped before the dialog appears, using the same reset as the
			// completion listener.
			if(audio != null && opType == 3){
				stopFrameLayout.setVisibility(View.GONE);
				recordOPBtn.setVisibility(View.VISIBLE);
				recordOPName.setText(getResources().getString(R.string.record_click_play));
				opType = 2;
				handle.removeCallbacks(progressRunnable);
				playProgress.setProgress(0);
				playProgress.setTag(0.0);
				audio.player.stop();
				audio.player.release();
				audio.player = new MediaPlayer();
			}
			showChooseDialog(getResources().getString(strId), 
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
							finish();
							if(mRecorder != null){
								mRecorder.stopRecord(MediaRecordView.this);
							}
						}
					});
		}else{
			finish();
			if(mRecorder != null){
				mRecorder.stopRecord(this);
			}
		}
	}
	
	/**
	 * Callback for a view in the layout. It behaves like Back.
	 */
	public void buttonClick(View view){
		quitView();
	}
	
	private void showChooseDialog(String info, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
		// Any earlier dialog is cancelled first, so only one confirmation dialog is shown at a
		// time.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this, info, lefttext, righttext,
				leftClickListener, rightClickListener);
		mChooseDialog.show();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
        // Stops a recording that is still running, so the recorder stops calling back into a
        // destroyed activity.
        if(mRecorder != null && mRecorder.isRecording()){
        	mRecorder.stopRecord(null);
        }
        
        DialogUtil.cancelDialog(mChooseDialog);
        
        EventBus.getDefault().unregister(this);
    }
	
	/**
	 * Resets mBeginTime so a failed start leaves it at 0. onMsgFinish then treats the session as
	 * never started. A second start request while already recording is ignored.
	 */
	private void onStartRecord()
	{
		if(!mRecorder.isRecording()){
			mBeginTime = 0;
			RecordParams params = new RecordParams();
        	mRecorder.startRecord(this, params, RecordSettingAdapter.getInstance());
        }
	}
	
	/**
	 * The message text is not used. A button press passes this activity to stopRecord, while the
	 * finish and error paths pass null.
	 */
	private void onStopRecord(String msg, boolean isClick)
	{
		if(isClick){
			mRecorder.stopRecord(this);
		}else{
			mRecorder.stopRecord(null);
		}
	}
	
	/**
	 * Scales the level bar's height to the volume share of its full-height copy. For example,
	 * volume 5000 gives rate 0.25, so a copy height of 200 gives a height of 50. Volumes of 20000
	 * or more give the full height.
	 */
	private void onVolumeUi(int volume)
	{
		LogUtil.debug(TAG, "volume:"+volume);
		double rate = volume/MAX_VOL;
		if(rate > 1 ){
			rate = 1;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)recordImgBg.getLayoutParams();
		FrameLayout.LayoutParams lpCopy = (FrameLayout.LayoutParams)recordImgBgCopy.getLayoutParams();
		lp.height = (int)(lpCopy.height * rate);
		recordImgBg.setLayoutParams(lp);
	}
	
	/**
	 * Runs on MSG_FINISH. A recording counts only if the recorder has stopped, it started
	 * (mBeginTime > 0) and it lasted at least MIN_RECORD_LENGTH. Such a recording moves to play
	 * state 2 with OK enabled; anything else goes back to start state 0.
	 */
	public void onMsgFinish()
	{
		LogUtil.debug(TAG, "onMsgFinish", "---->onMsgFinish");
		
		onStopRecord("录音结束，点击“开始”录音", false);
		// If mBeginTime is 0 this gives the full current time, which is why the checks below also
		// test mBeginTime > 0.
		recordLength = System.currentTimeMillis() - mBeginTime;
		//如果录音时间大于最小时间，操作为播放,
		if(!mRecorder.isRecording() && recordLength >= MIN_RECORD_LENGTH 
				&& mBeginTime > 0) {
			okBtn.setEnabled(true);
			okBtn.setTextColor(getResources().getColor(R.color.header_back_text_color));
			// The play icon has pressed and focused images, with a default image for enabled.
			StateListDrawable drawable = new StateListDrawable();
			Drawable normal = getResources().getDrawable(R.drawable.record_ico_play_default);
			Drawable selected = getResources().getDrawable(R.drawable.record_ico_play_press);
			Drawable pressed = getResources().getDrawable(R.drawable.record_ico_play_press);
			
			drawable.addState(new int[]{android.R.attr.state_pressed},pressed);
			drawable.addState(new int[]{android.R.attr.state_focused}, selected);
			drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
			recordOPBtn.setImageDrawable(drawable);
			recordOPName.setText(getResources().getString(R.string.record_click_play));
			recordPhotoAdd.setVisibility(View.VISIBLE);
			if(!isFinish)
				recordLengthView.setText(Math.round(recordLength/1000)+"''");
			recordLengthView.setVisibility(View.VISIBLE);
			recordRedoLayout.setVisibility(View.VISIBLE);
			opType = 2;
		}
		else {
			recordingLayout.setVisibility(View.VISIBLE);
			recordIngFrameLayout.setVisibility(View.VISIBLE);
			onVolumeUi(0);
			Bitmap bm = decodeRawBitmap(R.drawable.record_ico_record_default);
			recordOPBtn.setImageBitmap(bm);
			recordOPName.setText(getResources().getString(R.string.record_start));
			//录音时间太短
			if(recordLength < MIN_RECORD_LENGTH && mBeginTime > 0) {
				ToastUtil.showNoticeToast(this, getResources().getString(R.string.record_length_too_short));
			}
			recordLength = 0;
			opType = 0;
		}
	}
	
	/**
	 * Runs on MSG_START_ERROR. It stops the recorder and shows the permission toast. The error
	 * code is not used.
	 */
	public void onMsgError(int arg1) {
		LogUtil.debug(TAG, "onMsgError", "---->onMsgError");
        
        onStopRecord("开始录音出错", false);
        ToastUtil.showErrorToast(this, getResources().getString(R.string.record_permission_denied));
	}
	
	public void onMsgStart(RecordParams params)
	{
		mBeginTime = System.currentTimeMillis();
	}

	/**
	 * Sends recorder events to the activity. Because dispatchMessage is overridden, only sent
	 * messages are handled; Runnables posted to this handler would never run.
	 */
	public static class RecordHandler extends Handler
	{
		private MediaRecordView mForm;
		
		public RecordHandler(MediaRecordView activity)
		{
			super();
			mForm = activity;
		}
		
		@Override
		public void dispatchMessage(Message msg) 
		{
			switch(msg.what){
			case MSG_START_RECORD:
				mForm.onStartRecord();
				
				break;
			case MSG_STOP_RECORD:
				mForm.onStopRecord("录音停止", true);
				break;
			case MSG_VOLUME:
				mForm.onVolumeUi(msg.arg1);
				break;
			case MSG_START_OK:
				mForm.onMsgStart((RecordParams)msg.obj);
				break;
			case MSG_START_ERROR:
				mForm.onMsgError(msg.arg1);
				break;
			case MSG_FINISH:
				mForm.onMsgFinish();
				break;
			}
		}
	}
	
	/**
	 * Routes each clickable view from initView to its action.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.record_op_btn:
				audioImple();
				break;
			case R.id.post_save:
				complete();
				break;
			case R.id.record_stop_btn:
				stopPlay();
				break;
			case R.id.record_redo:
				reRecord();
				break;
			case R.id.photo_add_btn:
				addAudioPic();
				break;
			case R.id.preview_img:
				switchPic();
				break;
		}
	}

	@Override
	public boolean onStart(RecordParams params) 
	{
		Message msg = mRecordHandler.obtainMessage(MSG_START_OK);
		try {
			if (mAacFile != null) {
				mAacFile.close();
			}
			mAacFile = new AacFileWriter();
			String file = getAudioFile();
			mAacFile.open(file);
			mAacFile.init(params.getSampleRate());
			
			if(mSpeexFile != null){
				mSpeexFile.close();
			}
			if(!TextUtils.isEmpty(mEvaluateFilePath)){
				mSpeexFile = new SpeexFileWriter();
				mSpeexFile.open(mEvaluateFilePath);
				mSpeexFile.init(params.getSampleRate());
			}
			
			params.setFileId(file);
			msg.obj = params;
			mRecordHandler.sendMessage(msg);
			
			return true;
		} catch (IOException e) {
			
		}
		
		return false;
	}

	@Override
	public void onError(RecordParams params, int errorCode) 
	{
        if(mAacFile != null){
	    	try {
	    		mAacFile.close();
	    	} catch (IOException e) {
	    		LogUtil.debug("","",e.toString());
	    	}
	    	mAacFile = null;
        }
        
        if(mSpeexFile != null){
    		try {
    			mSpeexFile.close();
    		} catch (IOException e) {
    			LogUtil.debug("","",e.toString());
    		}
    		mSpeexFile = null;
		}
        
		Message msg = mRecordHandler.obtainMessage(MSG_START_ERROR);
		msg.arg1 = errorCode;
		mRecordHandler.sendMessage(msg);
	}

	@Override
	public int onRecordData(byte[] data) 
	{
		if(mAacFile != null){
			mAacFile.appendPcmData(data, data.length);
		}
		
		if(mSpeexFile != null){
			mSpeexFile.appendPcmData(data, data.length, false);
		}
		
		Message msg = mRecordHandler.obtainMessage(MSG_VOLUME);
		msg.arg1 = getDataVolume(data);
		mRecordHandler.sendMessage(msg);
		return data.length;
	}

	@Override
	public void onRecordInterrupt() 
	{
	}

	@Override
	public void onFinished(RecordParams params) 
	{
		if(mAacFile != null){
    	    try {
    	    	mAacFile.close();
    	    } catch (IOException e) {
    	    	LogUtil.debug("","",e.toString());
    	    }
    	    mAacFile = null;
        }
		
		if(mSpeexFile != null){
			try {
				byte[] data = new byte[0];
				mSpeexFile.appendPcmData(data, 0, true);
				mSpeexFile.close();
			} catch (IOException e) {
				LogUtil.debug("","", e.toString());
			}
			
			mSpeexFile = null;
		}
        
		Message msg = mRecordHandler.obtainMessage(MSG_FINISH);
		mRecordHandler.sendMessage(msg);
	}
	
	/**
	 * Builds a path under RECORD_PATH from the current time to the second, and stores it in
	 * fileName and recordUrl. These are later read by complete(), playback and the result intent.
	 * Because the prefix ends in "_" and the pattern starts with "_", the name has a double
	 * underscore after "record".
	 */
	private String getAudioFile() 
	{
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.CHINESE);
		
		fileName = "record_"+simpleDateFormat.format(date)+".mp3";
		
		String ret = AppConstants.RECORD_PATH + fileName;
		recordUrl = ret;
		return ret;
	}
	
	/**
	 * Reads the buffer as little-endian signed 16-bit samples and returns the largest. Because the
	 * maximum starts at 0, the result is always 0 to 32767. For example, bytes 0x10 and 0x02 make
	 * 0x0210, which is 528. A trailing odd byte is skipped.
	 */
	private int getDataVolume(byte[] data)
	{
		short tmp = 0;
		short tmpMax = 0;
		for(int i = 0;i<data.length-1;i+=2)
		{
			tmp = (short) ((data[i+1]<<8) + (data[i] & 0xff));
			if(tmpMax < tmp)
			{
				tmpMax = tmp;
			}
		}
		return tmpMax;
	}

}
