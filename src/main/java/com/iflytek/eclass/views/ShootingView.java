/*
 * Lets the user record a short video into MovieRecorderView, preview it with a progress bar driven
 * by a timer, and save a PNG thumbnail next to the video file. When opened with "from" equal to 7,
 * the finish button returns the video path and a scaled duration to the caller. State changes come
 * from taps, the recorder callback, the timer thread and a home-key broadcast, and they meet in
 * the EventBus handler. The activity registers with EventBus and the home-key receiver in onCreate
 * and releases both in onDestroy. onPause ends an unfinished recording directly.
 */
package com.iflytek.eclass.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.events.ShootingEvents;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.ScreenUtil;
import com.iflytek.utilities.shooting.MovieRecorderView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Record/playback screen driven by record_state: START (idle), then STOP (recording), then PLAY
 * (recorded, idle), then PLAY_RESET (playing), then back to PLAY. SHOOTING_RECORD_FINISH ends
 * recording and SHOOTING_PLAY_FINISH ends playback. Both are handled on the main thread.
 */
public class ShootingView extends InsideActivity {
	private final String TAG = "ShootingView";
	public MovieRecorderView view;
	private TextView back;
	private TextView finish;
	private ProgressBar progress;
	private EClassApplication app;
	private ImageButton button;
	private TextView text;
	static final int RECORD_START = 0;
	static final int RECORD_STOP = 1;
	static final int RECORD_PLAY = 2;
	static final int RECORD_PLAY_RESET = 3;
	private int record_state = RECORD_START;
	private Timer mTimer;
	/**
	 * Counts timer ticks during playback and is compared against view.getTimeCount(). It is reset
	 * to 0 whenever playback starts or ends.
	 */
	private int playTimeCount;
	private ChooseDialog mChooseDialog;
    /**
     * Only onPause fills this field, and onDestroy recycles it. The event handler uses a local of
     * the same name instead.
     */
    private Bitmap bitmap =null;
    /**
     * This is the result code passed to setResult when the video is handed back.
     */
    public static int  FROM_SHOOTING = 40;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shooting_view);
		app = (EClassApplication) getApplicationContext();
		if(app.getCurrentUser()!=null&&!TextUtils.isEmpty(app.getCurrentUser().getUserId())){
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}
		EventBus.getDefault().register(this);
		view = (MovieRecorderView) findViewById(R.id.view);
		back = (TextView) findViewById(R.id.back);
		finish = (TextView) findViewById(R.id.finish);
		button = (ImageButton) findViewById(R.id.button);
		text = (TextView) findViewById(R.id.text);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		// Height is width times 640/480. Multiplying before dividing keeps integer precision, so a
		// 720-pixel-wide screen gives 960.
		final int height = ScreenUtil.getWidth(this)*640/480;
		// The cast fails if the view's parent is not a RelativeLayout. In that case the layout's
		// own height stays.
		try
		{
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)view.getLayoutParams();
			param.height=height;
			view.setLayoutParams(param);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		view.setProgressBar(progress);
		IntentFilter iFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS so that a home press can end a
		// recording. onDestroy unregisters it.
		registerReceiver(mHomeKeyEventReceiver, iFilter);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
			// Coming back mid-playback restarts the video from the beginning and zeroes the
			// progress. The timer keeps running and recounts from 0.
			if (view != null && record_state == RECORD_PLAY_RESET) {
				view.startPlay();
				progress.setProgress(0);
				playTimeCount = 0;
			}
	}
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;
		case R.id.finish:
			// The state and icon are reset for every caller, but a result is returned and the
			// screen closed only when "from" is 7.
			record_state = RECORD_START;
			String imageUrl = "";
			button.setBackgroundResource(R.drawable.shooting_record);
			int from =getIntent().getIntExtra("from", 0);
			if(from==7)
			{
				imageUrl = this.view.getmVecordFile().getPath();
				Intent data = new Intent();
				data.putExtra("from_type", "from_video");
				data.putExtra("videoUrl", imageUrl);
				// The duration is the recorder's count times 50, so a count of 100 is returned as
				// 5000.
				data.putExtra("time", this.view.getTimeCount()*50);
				setResult(FROM_SHOOTING, data);
				finish();
			}
			break;
		case R.id.button:
			switch (record_state) {
			case RECORD_START:
				record_state = RECORD_STOP;
				text.setText("点击停止录制");
				// Back and finish are disabled while recording. onBack also ignores the STOP
				// state, so the hardware key cannot leave either.
				back.setEnabled(false);
				finish.setEnabled(false);
				button.setBackgroundResource(R.drawable.shooting_stop);
				view.record(new MovieRecorderView.OnRecordStateListener() {
					@Override
					public void onRecordStart() {

					}

					@Override
					public void onRecordFinish() {
						// Both the recorder's own finish and a user tap post SHOOTING_RECORD_FINISH, so stopping
						// always runs through one main-thread handler.
						EventBus.getDefault().post(new ShootingEvents(EventsConfig.SHOOTING_RECORD_FINISH));
					}
				});
				
				break;
			case RECORD_STOP:
				EventBus.getDefault().post(new ShootingEvents(EventsConfig.SHOOTING_RECORD_FINISH));
				
				break;
			case RECORD_PLAY:
				record_state = RECORD_PLAY_RESET;
				text.setText("点击停止播放");
				button.setBackgroundResource(R.drawable.shooting_stop);
				progress.setProgress(0);
				// Counts above twice PROGRESS_FRAM have one PROGRESS_FRAM subtracted from the
				// maximum. A count of 3×PROGRESS_FRAM gives a maximum of 2×PROGRESS_FRAM, and the
				// bar stays clamped there for the remaining ticks.
				progress.setMax(view.getTimeCount()>MovieRecorderView.PROGRESS_FRAM*2?view.getTimeCount()-MovieRecorderView.PROGRESS_FRAM*1:view.getTimeCount());
				LogUtil.debug(TAG, "record total time", view.getTimeCount()+"");
				playTimeCount = 0;
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							
							// Runs on the timer thread. Once playTimeCount reaches the full count,
							// it posts SHOOTING_PLAY_FINISH on every tick until the handler cancels the timer. The
							// PLAY guard turns the repeats into no-ops.
							if(record_state == RECORD_PLAY_RESET){
								playTimeCount += 1;
								progress.setProgress(playTimeCount);
								if(playTimeCount>=view.getTimeCount()){
									EventBus.getDefault().post(new ShootingEvents(EventsConfig.SHOOTING_PLAY_FINISH));
								}
								
							} else{
								EventBus.getDefault().post(new ShootingEvents(EventsConfig.SHOOTING_PLAY_FINISH));
							}
						}
					}, 0, 1000 / MovieRecorderView.PROGRESS_FRAM);
				view.startPlay();
			
				break;
			case RECORD_PLAY_RESET:
				EventBus.getDefault().post(new ShootingEvents(EventsConfig.SHOOTING_PLAY_FINISH));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true consumes BACK, so the default back handling never runs. Any other key returns
	 * false without calling super.
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Only the recording (STOP) state keeps the screen open. Every other state closes it.
	 */
	public void onBack() {
		if (record_state == RECORD_START) {
			finish();
		}else if (record_state == RECORD_PLAY || record_state == RECORD_PLAY_RESET) {
			finish();
		} 
	}
	/**
	 * Any dialog that is still showing is cancelled before the new one is created, so only one
	 * choose dialog exists at a time.
	 */
	private void showChooseDialog(String title,String lefttext,String righttext,DialogInterface.OnClickListener leftClickListener,DialogInterface.OnClickListener rightClickListener){
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(ShootingView.this, title, lefttext, righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
    }
		
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {  
	    String SYSTEM_REASON = "reason";  
	    String SYSTEM_HOME_KEY = "homekey";//home key  
	    String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();  
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
	            String reason = intent.getStringExtra(SYSTEM_REASON);  
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {  
                	// Home pressed during recording ends it through the same SHOOTING_RECORD_FINISH path.
                	if(record_state==RECORD_STOP){
                		EventBus.getDefault().post(new ShootingEvents(EventsConfig.SHOOTING_RECORD_FINISH));
                	}
                	//表示按了home键,程序到了后台 
	            }  
	            else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {  
	                //长按home key处理点  
	            }
	        }  
	    }
	};  
	

	
	@Override
	protected void onDestroy(){
		// Each release step has its own try, so a failure, such as a null bitmap when onPause
		// never made one, does not skip the later steps.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		try{
			unregisterReceiver(mHomeKeyEventReceiver);
		}catch(Exception e){}
		DialogUtil.cancelDialog(mChooseDialog);
		try{
			view.releasePlay();
		}catch(Exception e){}
		try{
			view.stop();
		}catch(Exception e){}
		try{
			if(mTimer!=null){
				mTimer.cancel();
			}
		}catch(Exception e){}
		try{
			bitmap.recycle();
		}catch(Exception e){}
		
	}
	public void saveBitmap(Bitmap bitmap, String videoPath)
	{
		// The last four characters are dropped as the extension, so "/dir/clip.mp4" becomes
		// "/dir/clip.png". Any older thumbnail is deleted first.
		String bitmapName =videoPath.substring(0, videoPath.length()-4);
		File f = new File(bitmapName+".png");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public void onEventMainThread(ShootingEvents event) {
		switch (event.getType()) {
		case EventsConfig.SHOOTING_RECORD_FINISH:
			// A repeated SHOOTING_RECORD_FINISH, for example from both the recorder and a tap, is
			// ignored once the state is PLAY.
			if (record_state == RECORD_PLAY) {
				return;
			}
			record_state = RECORD_PLAY;
			text.setText("点击播放");
			back.setEnabled(true);
			finish.setEnabled(true);
			button.setBackgroundResource(R.drawable.shooting_play);
			// The recorder is stopped before initPlay prepares playback of the same file. The
			// thumbnail is taken from that file, with kind 1 being MediaStore's MINI_KIND.
			view.stop();
			view.initPlay();
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.view.getmVecordFile().getPath(), 1);

			if(bitmap!=null){
				saveBitmap(bitmap, view.getmVecordFile().getPath());
			}
			 break;
		case EventsConfig.SHOOTING_PLAY_FINISH:
			if (record_state == RECORD_PLAY) {
				return;
			}
			record_state = RECORD_PLAY;
			text.setText("点击播放");
			button.setBackgroundResource(R.drawable.shooting_play);
			// Cancelling the timer stops the ticks that post repeated finish events. Any error
			// from it or from stopPlay is only logged.
			try{
				if(mTimer!=null){
					mTimer.cancel();
				}
				view.stopPlay();
			}catch(Exception e){
				LogUtil.error(TAG, "e2");
			}
			playTimeCount = 0;
			 break;
		default:
			break;
		}
	}

	@Override
	public void onPause(){
		// Pausing mid-recording stops it inline before super.onPause. The state becomes PLAY, so a
		// later SHOOTING_RECORD_FINISH is ignored.
		if (record_state == RECORD_STOP) {
			record_state = RECORD_PLAY;
			text.setText("点击播放");
			back.setEnabled(true);
			finish.setEnabled(true);
			button.setBackgroundResource(R.drawable.shooting_play);
			view.stop();
			view.initPlay();
			bitmap = ThumbnailUtils.createVideoThumbnail(this.view.getmVecordFile().getPath(), 1);
			
			if(bitmap!=null){
				saveBitmap(bitmap, view.getmVecordFile().getPath());
			}
			
		}
		// A running playback is paused too. onResume restarts it from the beginning if the state
		// is still PLAY_RESET.
		if(view!=null && view.isPlaying()){
			view.onPause();
		}
		super.onPause();
	}

	
}
