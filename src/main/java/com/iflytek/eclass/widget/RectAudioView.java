/*
 * A voice clip button that plays audio through the shared AudioPlayManager. It is drawn either as
 * a round play/pause icon or as a rectangle with an animated volume image and a duration label,
 * chosen by the view's first styleable attribute. Callers set the name, URL and type with
 * setAudioConfig or setAudioType, bind the view with init, and then call startPlay. Local clips
 * play from the record folder; online clips play from the download folder or are fetched first.
 * The manager tracks which view is current, and the obj passed to startPlay tells a reused view
 * whether the clip it now shows is the one playing.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.interf.AudioplayInterface;
import com.iflytek.eclass.interf.DownloadFileInterface;
import com.iflytek.eclass.media.record.AudioPlayManager;
import com.iflytek.eclass.utilities.FileUtil;

public class RectAudioView extends FrameLayout {
	private Context _context;
    private String audioName;
    private String audioUrl;
    static final String TAG = "RectAudioView";
    public static final String KEY_AUDIO_URL = "url";
    /**
     * Values accepted for audioType; any other value makes startPlay return false.
     */
    public static final int AUDIO_FILE_LOCAL = 1;
    public static final int AUDIO_FILE_ONLINE = 2;
    /**
     * Layout choices read from the styleable attribute; any value other than 0 gives the
     * rectangle.
     */
    private static final int CIRCLE_AUDIO_VIEW = 0;
    private static final int RECTANGLE_AUDIO_VIEW = 1;
    private int _viewType = RECTANGLE_AUDIO_VIEW;
    
    private TextView _time_record;
    private ImageView _circle_record;
    private ImageView _volume_record;
    /**
     * Volume animation of the rectangle layout. It stays null for the circle layout, which is why
     * startAnim and stopAnim check the view type first.
     */
    private AnimationDrawable drawable;
   
    private String audioTime;
    
    private int audioType = -1;//-1:未设置，1：本地文件,2：在线文件 
    /**
     * Data item last passed to startPlay, compared by reference in init.
     */
    private Object obj;
    private AudioPlayManager _audioManager;
    /**
     * Error, completion and interruption all return the icon to its idle state; an error also
     * shows a toast.
     */
    private AudioplayInterface audioPlayListen = new AudioplayInterface() {
    	@Override
		public void onerror(String errorText) {
			Toast.makeText(_context,"音频播放错误",Toast.LENGTH_LONG).show();
			stopAnim();
		}
		@Override
		public void complete() {
			stopAnim();
		}
		@Override
		public void interupt() {
			stopAnim();
		}
    };
    
    public RectAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initView(attrs);
    }
    
    private void initView(AttributeSet attrs){
    	TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.RectAudioView);
    	// Reads index 0 of the RectAudioView attributes, defaulting to the rectangle; the
    	// TypedArray is recycled at once because only this value is needed.
    	_viewType = typeArray.getInt(0, RECTANGLE_AUDIO_VIEW);
    	typeArray.recycle();
    	
    	switch(_viewType){
    	case CIRCLE_AUDIO_VIEW:
    		initCicleView();
    		break;
    	default:
    		initRectView();
    	}
    	_audioManager = AudioPlayManager.getManager();

    }
    
    private void initRectView(){
    	LayoutInflater.from(_context).inflate(R.layout.rect_audio_view,this);
    	_time_record = (TextView) findViewById(R.id.tweet_time_record);
    	_volume_record = (ImageView) findViewById(R.id.tweet_img_volume);
        // The image in the layout must be an AnimationDrawable. It is stopped and its first frame
        // is shown as the idle image.
        drawable = (AnimationDrawable) _volume_record.getDrawable();  
        drawable.stop();
        _volume_record.setImageDrawable(drawable.getFrame(0));
    }
    
    private void initCicleView(){
    	LayoutInflater.from(_context).inflate(R.layout.circle_audio_view,this);
    	_circle_record = (ImageView) findViewById(R.id.circle_image_bg);
    }
   
    /**
     * 对音频名称、地址和类型进行设置
     * @param audioName
     * @param audioUrl
     * @param audioType
     */
    public void setAudioConfig(String audioName, String audioUrl, int audioType){
    	this.audioName = audioName;
    	this.audioUrl = audioUrl;
    	this.audioType = audioType;
    }
    /**
     * 用于初始化UI界面
     * @param audioTime
     * @param obj
     */
    public void init(String audioTime,Object obj) {
        // Acts only when this view is the manager's current view and is playing. The animation
        // runs if obj is the same object that started playback and stops otherwise, so a recycled
        // list row does not animate for a different item.
        if(this.isPlaying()){
        	if(this.obj!=null && this.obj == obj){
        		startAnim();
        	}else{
        		stopAnim();
        	}
        }
    	if(_viewType == RECTANGLE_AUDIO_VIEW){
        	if(!TextUtils.isEmpty(audioTime)){
        		// A duration of 0'' shows as --, and an empty or null duration leaves the label as
        		// it was; the circle layout has no label.
        		if(audioTime.equals("0\'\'")){
        			_time_record.setText("--");
        		}else{
        			_time_record.setText(audioTime);
        		}
        	}
    	}
    }
    /**
     * 用于audioType 的初始化
     * @param audioType 1:本地文件，2：在线文件
     */
    public void setAudioType(int audioType){
    	this.audioType = audioType;
    }
    
    /**
     * @param obj ：通过此参数来区分不同的数据对象，以便当再次点击进行播放时 UI 的更新
     * @return 本地文件开始播放或在线文件开始下载时返回true
     */
    public boolean startPlay(Object obj) {
    	// Name, URL and a set type are all required; if any is missing, nothing plays and false is
    	// returned.
    	if(TextUtils.isEmpty(audioName)||TextUtils.isEmpty(audioUrl)||audioType == -1){
    		return false;
    	}
    	this.obj = obj;
    	// Any clip already playing, from this view or another, is stopped first.
    	if(_audioManager.isPlaying()){
    		stopPlaying();
    	}
    	String filePath = AppConstants.RECORD_PATH + audioName;
    	String downloadFilePath = AppConstants.RECORD_DOWNLOAD_PATH + audioName;
        switch(audioType){
        case AUDIO_FILE_LOCAL:
        	// A local clip missing from RECORD_PATH breaks out of the switch and returns false
        	// without animating.
        	if(FileUtil.isFileExist(filePath)){
        		startAnim();
				_audioManager.startPlay(filePath,audioName,audioPlayListen, this);
				return true;
			}
        	break;
        case AUDIO_FILE_ONLINE:
		// Online clips animate before the file check, so the icon keeps running while a download
		// is pending.
		startAnim();
		if (FileUtil.isFileExist(downloadFilePath)) {
				_audioManager.startPlay(downloadFilePath, audioName,
						audioPlayListen, this);
				return true;
		} else {
			downloadAudioFile(downloadFilePath);
			// True here when a download starts. A cached online file plays and also returns
			// true.
			return true;
		}
        }
        return false;
    }
    /**
     * 判断当前view所对应的该对象是否正在播放
     * @return 
     */
    public boolean isPlaying() {
    	// True only while the manager's current view is this instance; the cast expects the
    	// manager to hold a RectAudioView or null.
    	RectAudioView currentView = (RectAudioView) _audioManager.getCurrentView();
    	if(currentView == this){
    		return _audioManager.isPlaying();
    	}
    	return false;
    }
    
    public void stopPlaying(){
    	stopAnim();
    	_audioManager.stop();
    }
    
   
    private void downloadAudioFile(String downloadFilePath) {
    	// Names ending in .spx are never fetched: the animation that startPlay began is stopped
    	// and a wait message is shown, while startPlay still returns true.
    	if(downloadFilePath.endsWith(".spx")){
    		stopAnim();
			Toast.makeText(_context, "正在评测中请稍后", Toast.LENGTH_LONG).show();
    	}else{
    		ApiHttpManager.getManager().downloadAudioFile(audioUrl, downloadFilePath,
				new DownloadFileInterface() {
					// On success, playback starts from the path the download reports, with this
					// view as the current one. On failure, the animation stops and a timeout
					// message is shown.
					@Override
					 public void onSuccess(String filePath) {
						 startAnim();
						 _audioManager.startPlay(filePath, audioName,audioPlayListen, RectAudioView.this);
					}
		
					@Override
					public void onFailure(String des) {
						Toast.makeText(_context, "网络连接超时", Toast.LENGTH_LONG).show();
						stopAnim();
					}
	   		});
    	}
    }
    
    private void startAnim(){
    	switch(_viewType){
    	case CIRCLE_AUDIO_VIEW:
    		_circle_record.setImageResource(R.drawable.btn_audio_pause);
    		break;
    	default:
    		_volume_record.setImageDrawable(drawable);
    		drawable.start();
    	}
    }
    
    /**
     * Idle state: the circle shows the play icon, and the rectangle shows the animation's first
     * frame.
     */
    private void stopAnim(){
    	switch(_viewType){
    	case CIRCLE_AUDIO_VIEW:
    		_circle_record.setImageResource(R.drawable.btn_audio);
    		break;
    	default:
    		_volume_record.setImageDrawable(drawable.getFrame(0));
    		drawable.stop();
    	}
    }
    
}
