/*
 * Shows a single audio clip with play/pause, seek bar, duration label, loading spinner and, for
 * picture layouts, a background image, and plays it through one static AudioPlay player shared by
 * every instance. A styled attribute picks the layout and the icon size. Taps reach
 * playOrPauseAudio, which takes ownership of the player from any other view, picks the source
 * (downloaded copy, web URL, then local file) and starts, pauses or cancels playback. MediaPlayer
 * callbacks end playback or, for a null player error, download the file and replay it through the
 * handler. While this view owns playback, a runnable moves the seek bar every 500 ms.
 */
package com.iflytek.eclass.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.interf.DownloadFileInterface;
import com.iflytek.eclass.media.AudioPlay;
import com.iflytek.eclass.utilities.AsyncHttpWrapper;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 播放网络资源或本地资源的音频
 * 
 * （1）可以根据需要设置： ①类型：布局类型 ②数据源： [1]网络绝对路径 [2]本地绝对路径
 * 
 * （2）控制手段：播放、暂停
 * 
 */
public class AudioPlayView extends FrameLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = AudioPlayView.class.getSimpleName();
	/**
	 * Each view type is the integer read from the first audioview attribute; initView maps it to a
	 * layout and playIcon maps it to a small or medium icon set.
	 */
	private static final int SINGLE_AUDIO_VIEW = 0;
	private static final int PIC_AUDIO_VIEW = 1;
	private static final int TXT_AUDIO_VIEW = 2;
	private static final int PIC_AUDIO_TWEET_VIEW = 3;
	private static final int SINGLE_PIC_AUDIO_VIEW = 4;
	private static final int SMALL_SINGLE_AUDIO_VIEW = 5;
	private static final int ARCHIVE_SINGLE_AUDIO_VIEW = 6;
	/**
	 * openImageBrows writes the view's state under these keys and initData(String) reads them
	 * back, so they must stay identical.
	 */
	public static final String KEY_AUDIO_NAME = "audioname";
	public static final String KEY_AUDIO_SOURCE = "audiosource";
	public static final String KEY_AUDIO_DURATION = "duration";
	public static final String KEY_AUDIO_ISONLINE = "isonline";
	/**
	 * A message with one of these codes makes mHandler call playOrPauseAudio or downloadAudio; a
	 * finished download sends MSG_PLAY_PAUSE to start playback.
	 */
	private static final int MSG_PLAY_PAUSE = 1;
	private static final int MSG_DOWNLOAD_AUDIO = 2;

	/**
	 * The field is static, so every view shares one player, and each constructor reassigns it from
	 * getInstance; player.getAudioPlayObject() reports which view currently owns it.
	 */
	protected static AudioPlay player;
    /**
     * 音频名称
     */
    private String mAudioName = "";
    /**
     * 路径：网络绝对路径、本地绝对路径
     */
    private String mAudioUri = "";
    /**
     * 是否在线播放
     */
    private boolean isOnline = false;
    /**
     * 是否是当前播放对象，可能有多个 MediaPlayer对象在播放
     */
    private boolean isCurrentObject = false;
	private Context mContext;
	
	private TextView mAudioDurationView;
	ImageButton mPlayPause_btn;
    SeekBar mSeekbar;
	private ImageView mBackground;
	ImageView loadingImg;
	/**
	 * 当前音频的时长
	 */
	private int mAudioFileDuration = 0;
	/**
	 * Set while a download runs so that a second MSG_DOWNLOAD_AUDIO returns at once; both download
	 * callbacks clear it.
	 */
	private boolean isDownLoading = false;
	private int _viewType = 0;
	private View mParentView;
	private View mCurrentView;
    private String imageUrl = "";
    private String thumbImageUrl = "";
    private String sourceDataUrl = "";
	/**
	 * 是否消息同步对象
	 */
	private String synObject = null;
	/**
	 * Holds the last value passed to playIcon; the refresh runnable moves the seek bar only while
	 * this is true.
	 */
	private boolean isSimulateView = true;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PLAY_PAUSE:
			    playOrPauseAudio();
				break;
			case MSG_DOWNLOAD_AUDIO:
			    downloadAudio();
				break;
			}
		};
	};

	public AudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
		
		player = AudioPlay.getInstance(mContext);
	}
	
	private void initView(AttributeSet attrs) {
		final TypedArray typeArray = getContext().obtainStyledAttributes(
				attrs, R.styleable.audioview);
		// The value is copied into an int, so recycling the TypedArray right after is fine; a
		// missing attribute gives SINGLE_AUDIO_VIEW.
		_viewType = typeArray.getInt(0, SINGLE_AUDIO_VIEW);
		typeArray.recycle();
		
		switch (_viewType) {
		case SINGLE_AUDIO_VIEW:
		    initView(R.layout.audio_single_view);
			break;
			
		case PIC_AUDIO_VIEW:
		    initView(R.layout.audio_pic_view);
			break;
			
		case TXT_AUDIO_VIEW:
			initView(R.layout.audio_text_view);
			break;
			
		case PIC_AUDIO_TWEET_VIEW:
		    initView(R.layout.audio_pic_tweet_view);
			break;
			
		case SINGLE_PIC_AUDIO_VIEW:
		    initView(R.layout.audio_single_pic_view);
			break;
			
		case SMALL_SINGLE_AUDIO_VIEW:
		    initView(R.layout.audio_small_single_view);
			break;
			
		case ARCHIVE_SINGLE_AUDIO_VIEW:
		    initView(R.layout.audio_archive_single_view);
		    break;

		// Types outside 0 to 6 inflate no layout and leave the child view fields unset.
		default:
			break;
		}
	}
	
	private void initView(@LayoutRes int id) {
	    // Inflates into this FrameLayout as root, so the layout's views become children and
	    // findViewById below can reach them.
	    LayoutInflater.from(mContext).inflate(id, this);
	    
        // Every layout must contain play_btn, audio_seekbar, audio_duration and
        // imageview_audio_loading; audio_pic is looked up only for the two picture layouts, so
        // mBackground stays null for the others.
        mPlayPause_btn = (ImageButton) findViewById(R.id.play_btn);
		mPlayPause_btn.setOnClickListener(this);
		mSeekbar = (SeekBar) findViewById(R.id.audio_seekbar);
		mAudioDurationView = (TextView) findViewById(R.id.audio_duration);
		
		if(id==R.layout.audio_pic_view  || id==R.layout.audio_pic_tweet_view)
        {
            mBackground = (ImageView) findViewById(R.id.audio_pic);
        }
		
		// The bar stays disabled until playOrPauseAudio enables it, and endPlay disables it again.
		mSeekbar.setEnabled(false);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Acts only on release of the thumb. If this view owns playback it seeks while playing
			// or uses pauseSeekTo while paused; setSeekbarProgress then keeps the max and
			// reschedules the refresh, which reads the real position back from the player.
			public void onStopTrackingTouch(SeekBar signalBar) {
				int position = signalBar.getProgress();
				
				// 如果是当前进度条，滚动时则设置
				if (isCurrentObject) {
				    if(player.isPlaying())
				    {
				        player.seekTo(position);
				    }
				    else if(player.getState()==AudioPlay.PLAYERSTATE.PAUSED)
				    {
				        player.pauseSeekTo(position);
				    }
		            setSeekbarProgress(position, signalBar.getMax());
                }else{
                    setSeekbarProgress(0,signalBar.getMax());
                }
				
			}

			public void onStartTrackingTouch(SeekBar signalBar) {

			}

			public void onProgressChanged(SeekBar signalBar, int paramInt, boolean manually) {
			}
		});
		
		loadingImg = (ImageView) findViewById(R.id.imageview_audio_loading);
		
	}

	/**
	 * Takes milliseconds, truncates to int and always overwrites, unlike setAudioFileDuration,
	 * which keeps an earlier nonzero value.
	 */
	public void setDuration(long duration)
	{
	    mAudioFileDuration = (int) duration;
	    mAudioDurationView.setText(formatTime(duration, duration));
	}

	public void setParentView(View parentView)
	{
		mParentView = parentView;
	}

	public void setCurrentView(View currentView)
	{
		mCurrentView = currentView;
	}
	
	public void setFocusView(View parentView, View currentView)
	{
		mParentView = parentView;
		mCurrentView = currentView;
	}
	
	/**
	 * Null or empty input keeps the previous source.
	 */
	public void setSource(String sourceData)
	{
	    if(!TextUtils.isEmpty(sourceData))
	    {
	        sourceDataUrl = sourceData;
	    }
	}
	
	
	public void setAudioName(String audioName)
	{
	    if(!TextUtils.isEmpty(audioName))
	    {
	        mAudioName = audioName;
	    }
	}
	
	/**
	 * Reached once the clip's length is known: the spinner shown by playOrPauseAudio is cleared
	 * and the button enabled again. The duration is stored only if still 0, so a value from
	 * initData wins.
	 */
	public void setAudioFileDuration(int duration)
	{
	    if(loadingImg.getVisibility()==VISIBLE)
	    {
	        loadingImg.clearAnimation();
	        loadingImg.setVisibility(GONE);
	        mPlayPause_btn.setEnabled(true);
	    }
	    LogUtil.debug(TAG, "setAudioFileDuration is "+duration);
	    if(mAudioFileDuration==0)
	    {
	        mAudioFileDuration = duration;
	        mAudioDurationView.setText(formatTime(duration, duration));
	    }
	  
	}
	
	public void isOnline(boolean isOnlineUrl)
	{
	    isOnline = isOnlineUrl;
	}

    /**
     * Only picture layouts have mBackground. A path that FileUtil.checkUILFilePath rejects gets a
     * file scheme prefix before reaching Universal Image Loader; the thumbnail is displayed now
     * and the full image URL is kept for openImageBrows.
     */
    public void setAudioBackground(String path, String imageUrl) {
        if(_viewType==PIC_AUDIO_VIEW || _viewType==PIC_AUDIO_TWEET_VIEW)
        {
            LogUtil.error(TAG, "path is "+path+ "; imageUrl is "+imageUrl);
            String lastPath = path;
            String lastImagePath = imageUrl;
            if(!FileUtil.checkUILFilePath(path))
            {
                lastPath = "file://///"+path;
            }
            
            if(!FileUtil.checkUILFilePath(lastImagePath))
            {
                lastImagePath = "file://///"+imageUrl;
            }
            
            this.imageUrl = lastImagePath;
            this.thumbImageUrl = lastPath;
            
            LogUtil.error(TAG, "lastPath is "+lastPath+ "; lastImagePath is "+lastImagePath);
            mBackground.setOnClickListener(this);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                    .resetViewBeforeLoading(true).showImageOnLoading(R.drawable.half_rect_bg)
                    .showImageOnFail(R.drawable.half_rect_bg).showImageForEmptyUri(R.drawable.half_rect_bg).build();
            
            ImageLoader.getInstance().displayImage(lastPath, mBackground, options);
        }
    }
	
	/**
	 * Runs the four setters, so an empty name or source leaves the earlier value in place.
	 */
	public void initData(@NonNull long duration, @NonNull String audioName, @NonNull String sourceData, @NonNull boolean isOnline)
	{
	    setDuration(duration);
	    setAudioName(audioName);
	    setSource(sourceData);
	    isOnline(isOnline);
	}
	
	/**
	 * The first call only stores obj. Later calls matter only while this view owns playback: a
	 * case-insensitive match shows the pause icon and a mismatch shows the play icon, which also
	 * clears isSimulateView. The refresh then runs ahead of other queued work and either advances
	 * the bar or sets it to 0.
	 */
	public void setSynObj(String obj)
	{
	    if(synObject==null)
	    {
	        synObject = obj;
	    }else{
	        if(isCurrentObject)
	        {
	            LogUtil.error("isSync", "synObject is "+synObject+"| obj is "+obj);
	            if(!synObject.equalsIgnoreCase(obj))
	            {
	                playIcon(false);
	            }else{
	                playIcon(true);
	            }
	            mHandler.postAtFrontOfQueue(mRefrshSeekbarProgress);
	        }
	    }
	    
	}
	
    /**
     * Missing keys fall back to the opt defaults 0, "" and false; malformed JSON leaves the view
     * as it was.
     */
    public void initData(String audioParams) {
        try {
            JSONObject p = new JSONObject(audioParams);
            initData(p.optLong(KEY_AUDIO_DURATION), p.optString(KEY_AUDIO_NAME),
                    p.optString(KEY_AUDIO_SOURCE), p.optBoolean(KEY_AUDIO_ISONLINE));

        } catch (JSONException e) {
        }
    }
	
	public void onClick(View v) {
	    // Focus is moved to the parent before any click is handled.
	    setParentFocus();
        switch (v.getId()) {
        case R.id.play_btn:
            playOrPauseAudio();
            break;
        case R.id.audio_pic: // 跳转到图片浏览界面
            openImageBrows();
            break;
        default:
            break;
        }
	}
	
	/**
	 * Packs the same four values as initData(String) reads, plus one-element arrays for the image,
	 * its thumbnail and the thumbnail's current on-screen size, and opens the browser at index 0.
	 */
	private void openImageBrows()
	{
	    JSONObject audioParamsJson = new JSONObject();
	    try {
            audioParamsJson.put(KEY_AUDIO_DURATION, mAudioFileDuration);
            audioParamsJson.put(KEY_AUDIO_NAME, mAudioName);
            audioParamsJson.put(KEY_AUDIO_SOURCE, sourceDataUrl);
            audioParamsJson.put(KEY_AUDIO_ISONLINE, isOnline);
            String[] urls = {imageUrl};
            String[] thumbImageUrls = {thumbImageUrl};
            int[] thumbImageWidths = {mBackground.getWidth()};
            int[] thumbImageHeights = {mBackground.getHeight()};
            GroupUtil.audioImageBrowers(mContext, 0, urls, audioParamsJson.toString(), thumbImageUrls, thumbImageWidths, thumbImageHeights);
            
        } catch (JSONException e) {
             e.printStackTrace();
        }
	}
	
	private void playOrPauseAudio()
	{
	    // The network check runs before any branch, so even a local file is refused when it fails.
	    if(!AsyncHttpWrapper.checkNetRequestCondition(mContext)||!Util.isNetOn())
	    {
	        Toast.makeText(mContext, "音频播放错误", Toast.LENGTH_LONG).show();
	        return;
	    }
	    // Ownership is claimed first; release on the previous owner acts only if that view is
	    // current, resetting its UI and releasing the shared player.
	    isCurrentObject = true;
        AudioPlayView audioObj = player.getAudioPlayObject();
        if (audioObj != null) {
            if (audioObj != this) {
                audioObj.release();
            }
        }
        
        //判断当前是否在播放  
        boolean  isPalying= player.isPlaying(); 
        LogUtil.debug(TAG, "ispalying "+isPalying);
        mSeekbar.setEnabled(true);
        // INITIALIZED means a start is still pending, so a tap in that state cancels it instead of
        // starting again.
        if(player.getState() == AudioPlay.PLAYERSTATE.INITIALIZED){
        	player.release();
        	playIcon(false);
        }else if (!isPalying) {
            playIcon(true);
            // Source order: a copy already in the download folder named by mAudioName, then a web
            // URL, then an existing local file; if none applies a toast is shown and nothing
            // plays.
            String recordPath = getRecordDownloadPath();
            if(recordPath != null && FileUtil.isFileExist(recordPath)){
            	mAudioUri = recordPath;
            }else if (FileUtil.isWebUrlString(sourceDataUrl)) {
            	mAudioUri = sourceDataUrl;
            }else if(FileUtil.isFileExist(sourceDataUrl)){
            	mAudioUri = sourceDataUrl;
            }else{
            	Toast.makeText(mContext, "音频文件不存在", Toast.LENGTH_LONG).show();
            	return;
            }
            
            AudioPlay.PLAYERSTATE state = player.play(mAudioUri, this);
            
            // Any state other than PAUSED or STARTED means the player is still preparing. The
            // spinner runs and the button stays disabled until setAudioFileDuration,
            // playIcon(false) or endPlay clears them.
            if (state != AudioPlay.PLAYERSTATE.PAUSED && state != AudioPlay.PLAYERSTATE.STARTED) {
                loadingImg.setVisibility(VISIBLE);
                loadingImg.startAnimation(audioLoadingAnim(mContext));
                mPlayPause_btn.setEnabled(false);
            }
            if (state == AudioPlay.PLAYERSTATE.STARTED) {
                // Refresh starts here only when playback has already begun; otherwise it starts
                // when setSeekbarProgress is called.
                mHandler.postDelayed(mRefrshSeekbarProgress, 500);
            }
        }
        else {
            playIcon(false);
            player.pause();
        }
	}
	
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage is written directly onto the bar's own scale, whose max comes
        // from setSeekbarProgress.
        mSeekbar.setSecondaryProgress(percent);

    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.error(TAG, "onError what is " + what+";extra is "+extra);
        // A null player turns the error into a download of the source through the handler; any
        // real player error shows a toast and ends playback. Returning true tells MediaPlayer the
        // error is handled, so onCompletion is not called for it.
        if(mp==null)
        {
            Message msg = new Message();
            msg.what=MSG_DOWNLOAD_AUDIO;
            mHandler.sendMessage(msg);
        }else{
            Toast.makeText(mContext, "音频播放错误", Toast.LENGTH_LONG).show();
            endPlay();
        }
        return true;
    }

    private RotateAnimation audioLoadingAnim(Context context) {
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,
                R.anim.loading_audio);
        // A linear interpolator keeps the loaded rotation spinning at a constant speed instead of
        // easing on each loop.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    public void onCompletion(MediaPlayer mp) {
        LogUtil.debug("yhtest", "onCompletion");
        endPlay();
    }

    /**
     * end play
     */
    private void endPlay() {
        // Ownership is dropped first, so any refresh already posted returns without touching the
        // bar.
        isCurrentObject = false;
        mSeekbar.setEnabled(false);
        player.release();
        playIcon(false);
        mSeekbar.setProgress(0);
        if (loadingImg.getVisibility() == VISIBLE) {
            loadingImg.clearAnimation();
            loadingImg.setVisibility(GONE);
            mPlayPause_btn.setEnabled(true);
        }
    }
    
    public void playIcon(boolean isPlaying)
    {
        // Recorded before the icon changes so the refresh runnable knows whether to keep advancing
        // the bar.
        isSimulateView = isPlaying;
        switch (_viewType) {
        // The four compact layouts use the _s icons and the other three use _m. Both branches
        // clear a running spinner when switching to the play icon.
        case SINGLE_AUDIO_VIEW:
        case SMALL_SINGLE_AUDIO_VIEW:
        case ARCHIVE_SINGLE_AUDIO_VIEW:
        case PIC_AUDIO_TWEET_VIEW:
            if (isPlaying) {
                mPlayPause_btn.setImageResource(R.drawable.audio_pause_btn_np_s);
            } else {
                mPlayPause_btn.setImageResource(R.drawable.audio_play_btn_np_s);
                if(loadingImg.getVisibility() == VISIBLE)
                {
                    loadingImg.clearAnimation();
                    loadingImg.setVisibility(GONE);
                    mPlayPause_btn.setEnabled(true);
                }
            }
            break;

        case PIC_AUDIO_VIEW:
        case TXT_AUDIO_VIEW:
        case SINGLE_PIC_AUDIO_VIEW:
            if (isPlaying) {
                mPlayPause_btn.setImageResource(R.drawable.audio_pause_btn_np_m);
            } else {
                mPlayPause_btn.setImageResource(R.drawable.audio_play_btn_np_m);
                if(loadingImg.getVisibility() == VISIBLE)
                {
                    loadingImg.clearAnimation();
                    loadingImg.setVisibility(GONE);
                    mPlayPause_btn.setEnabled(true);
                }
            }
            break;

        default:
            break;
        }
        
    }
    
	/**
	 * 设置进度条最大值，并延时刷新进度
	 */
    public void setSeekbarProgress(int position, int duration) {
        // The position argument is not used; only the max is set, and the refresh posted here
        // fills in progress from the player.
        mSeekbar.setMax(duration); 
        mHandler.postDelayed(mRefrshSeekbarProgress, 500);
    }
    
    /**
     * Reposts itself every 500 ms only while this view owns playback, the player is playing, the
     * thumb is not pressed and isSimulateView is true. In any other case the chain stops and must
     * be posted again by playOrPauseAudio, setSeekbarProgress or setSynObj.
     */
    Runnable mRefrshSeekbarProgress = new Runnable()
    {
        public void run()
        {
            if(!isCurrentObject)
            {
                LogUtil.debug(TAG, "isCurrentObject is false");
                return;
            }
            
            if(player.isPlaying())
            {
                if(!mSeekbar.isPressed() && isSimulateView)
                {
                    int currentProgress = player.getCurrentProgress();
                    LogUtil.debug(TAG, "is playing progress is "+currentProgress);
                    mSeekbar.setProgress(currentProgress);
                    mHandler.postDelayed(this, 500);
                }else{
                    mSeekbar.setProgress(0);
                }
            }
        }
    };
    
    private void setParentFocus()
    {
        // Both views must have been set with setFocusView or the two setters; otherwise focus is
        // left alone.
        if (mParentView!=null && mCurrentView!=null)
        {
            mParentView.setFocusable(true);
            mParentView.setFocusableInTouchMode(true);
            mCurrentView.clearFocus();
        }
    }
        
    @SuppressLint("DefaultLocale")
	private String formatTime(long time, long duration) {
        long ms = time;
        String lHourString = String.valueOf(TimeUnit.MILLISECONDS.toHours(ms));
        String lMinuteString = String.format(
                "%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms)
                        % TimeUnit.HOURS.toMinutes(1));
        String lSecondString = String.format(
                "%02d",
                TimeUnit.MILLISECONDS.toSeconds(ms)
                        % TimeUnit.MINUTES.toSeconds(1));
        
        if (TimeUnit.MILLISECONDS.toHours(duration) == 0) {
            return lMinuteString.equals("00") && lSecondString.equals("00")
                    ? "" : lMinuteString + ":" + lSecondString;
        }
        return lHourString + ":" + lMinuteString + ":" + lSecondString;
    }
    
    /**
     * 释放播放资源
     * 
     * @return void
     */
    public final void release()
    {
        // Has no effect unless this view owns playback; endPlay already resets the icon, so the
        // playIcon call repeats that.
        if(isCurrentObject)
        {
            endPlay();
            playIcon(false);
        }
    }
    
    /**
     * 下载音频
     * 
     * @return void
     */
    private void downloadAudio()
    {
        if (isDownLoading)
        {
            return;
        }
        // With no usable download path playback ends at once instead of retrying.
        String recordPath = getRecordDownloadPath();
        if (recordPath == null)
        {
            LogUtil.error(TAG, "download is faile msg is invalid audio name " + mAudioName);
            endPlay();
            return;
        }
        isDownLoading = true;
        // Downloads mAudioUri, the source that just failed, to the record folder. On success the
        // local file replaces the source and MSG_PLAY_PAUSE replays it, and playOrPauseAudio then
        // finds the copy first; failure ends playback.
        ApiHttpManager.getManager().downloadAudioVolley(mAudioUri, recordPath,
                new DownloadFileInterface()
                {

                    @Override
                    public void onSuccess(String filePath)
                    {
                        mAudioUri = filePath;
                        isOnline = false;
                        isDownLoading = false;
                        mHandler.sendEmptyMessage(MSG_PLAY_PAUSE);
                        LogUtil.error(TAG, "download is success filepath is " + filePath);
                    }

                    @Override
                    public void onFailure(String des)
                    {
                        LogUtil.error(TAG, "download is faile msg is " + des);
                        endPlay();
                        isDownLoading = false;
                    }
                });
    }

    /**
     * 获取音频在下载目录中的路径，路径不在下载目录内时返回 null
     */
    private String getRecordDownloadPath()
    {
        // The name is joined to the folder and the result is accepted only if its canonical path
        // stays inside the folder. For example, "a.mp3" is returned, while "../a.mp3" resolves
        // outside and gives null.
        String path = AppConstants.RECORD_DOWNLOAD_PATH + mAudioName;
        try {
            String basePath = new File(AppConstants.RECORD_DOWNLOAD_PATH).getCanonicalPath();
            // The trailing separator stops a sibling folder whose name merely begins with the same
            // characters from passing the prefix test.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (new File(path).getCanonicalPath().startsWith(basePath)) {
                return path;
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "record path error " + e.getMessage());
        }
        // An IOException during canonicalisation also yields null, which playOrPauseAudio skips
        // and downloadAudio treats as a failure.
        return null;
    }
 
}
