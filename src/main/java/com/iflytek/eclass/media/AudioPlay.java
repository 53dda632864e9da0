/*
 * Plays one audio clip at a time for an AudioPlayView through a single MediaPlayer, tracking the
 * player's stage in a static state that each method checks before touching the player. play either
 * resumes a paused clip or releases the old player and calls init, which wires the view in as
 * buffering, completion and error listener and prepares asynchronously. Playback starts only in
 * the prepared callback, which also hands the duration to the view.
 */
package com.iflytek.eclass.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.widget.AudioPlayView;

import java.io.IOException;

public class AudioPlay implements AudioManager.OnAudioFocusChangeListener {
	
	private final static String TAG = AudioPlay.class.getSimpleName();

	/**
     * 播放器的状态
     */
    public enum PLAYERSTATE {
        IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, END
    }

	private static AudioPlay player = null;
	private AudioPlayView mAudioObject; 
	private MediaPlayer mMediaPlayer;
	
	private static String audio_file_path = "";
	private AudioManager mAudioManager;

    /**
     * Static like the path; every release resets it to IDLE and the prepared callback sets
     * STARTED.
     */
    private static PLAYERSTATE STATE = PLAYERSTATE.IDLE;   
    
    private Context ctx;
    
    private int duration;
    
    /**
     * 准备好播放的回调，准时获取时长
     */
    MediaPlayer.OnPreparedListener preparedListen = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			duration = mMediaPlayer.getDuration();	//获取到音频的时长
			mAudioObject.setSeekbarProgress(duration, duration);
			mAudioObject.setAudioFileDuration(duration);
			mMediaPlayer.start();
			STATE = PLAYERSTATE.STARTED;
		}
	};
	
	/**
	 * 获取实例对象 
	 */
	public static AudioPlay getInstance(Context ctx) {
		
		if(player == null)
			player = new AudioPlay(ctx);
		
		return player; 
	}
	
	private AudioPlay(Context ctx) {
		this.ctx = ctx; 
	}

	private void init(String path) {
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		STATE = PLAYERSTATE.IDLE;
		
		boolean throwException = false;
		
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnBufferingUpdateListener(mAudioObject);
		mMediaPlayer.setOnCompletionListener(mAudioObject);
		mMediaPlayer.setOnErrorListener(mAudioObject);
		mMediaPlayer.setOnPreparedListener(preparedListen); 
		
		STATE = PLAYERSTATE.INITIALIZED; 
		
		try {
			// Reads audio_file_path, which play sets just before calling init, not the path
			// argument.
			mMediaPlayer.setDataSource(audio_file_path);
		} catch (IllegalArgumentException ilae) {
			throwException = true;
			ilae.printStackTrace();
		} catch (SecurityException se) {
			throwException = true;
			se.printStackTrace();
		} catch (IllegalStateException ise) {
			throwException = true;
			ise.printStackTrace();
		} catch (IOException ioe) {
			throwException = true;
			ioe.printStackTrace();
		} finally {
			// On any data-source failure the view gets onError with null and zeros, the player is
			// released to IDLE and prepareAsync is skipped.
			if (throwException) {
				LogUtil.error(TAG, "init error");
				mAudioObject.onError(null, 0, 0);
				release();
				return;
			}
		}
		
		// Returns at once; STATE stays INITIALIZED until the prepared callback runs.
		mMediaPlayer.prepareAsync();
	}

	public PLAYERSTATE play(String path, AudioPlayView audioplay) {
		
		// A paused player resumes as it is when the same clip is requested from the same view.
		if(STATE == PLAYERSTATE.PAUSED && audioplay == mAudioObject
				&& TextUtils.equals(path, audio_file_path)) {
			start();
			return STATE;
		} 
		
		// Any other request drops the current player, even one playing for another view.
		if(mMediaPlayer != null) {
			release();
		} 
		
		mAudioObject = audioplay;
		
		if(TextUtils.isEmpty(path)) {
			mAudioObject.onError(null, 0, 0);
			// The player was already released, so the returned state is IDLE.
			return STATE;
		}
		
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		audio_file_path = path;
		init(path);
		
		// After a successful init this is INITIALIZED, not STARTED, because preparation is
		// asynchronous; a failed init gives IDLE.
		return STATE;
	}

	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			STATE = PLAYERSTATE.STOPPED;
		}
		
		release();
	}

	public void pause() {
		if (mMediaPlayer != null && isPlaying()) {
			mMediaPlayer.pause();
			STATE = PLAYERSTATE.PAUSED;
		}
	}

	public void start() {
		if(mMediaPlayer != null && STATE == PLAYERSTATE.PAUSED) {
		    mMediaPlayer.start();
		    STATE =  PLAYERSTATE.STARTED;
		}
	}
	
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		
		mMediaPlayer = null;
		STATE = PLAYERSTATE.IDLE;
	}
	
	/**
	 * 拖动滚动条，暂停播放，弹起的时候，重新播放
	 */
	public void seekTo(int msec) {

		// Also works as a resume: a paused clip is not paused again, so start resumes it after the
		// seek. Example: paused at 5 s, seekTo(9000) leaves it playing from 9 s.
		this.pause();
        mMediaPlayer.seekTo(msec);
        this.start();
	}
	
	public void pauseSeekTo(int msec) {
		// Moves the position while staying paused; in any other state the call does nothing.
		if(STATE == PLAYERSTATE.PAUSED) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		// Asks MediaPlayer only once past IDLE and INITIALIZED; before that it answers false
		// without calling it.
		return mMediaPlayer != null && STATE != PLAYERSTATE.IDLE && STATE != PLAYERSTATE.INITIALIZED ? mMediaPlayer
				.isPlaying() : false;
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrentProgress() {
		return mMediaPlayer != null && STATE != PLAYERSTATE.IDLE && STATE != PLAYERSTATE.END ? mMediaPlayer
				.getCurrentPosition() : 0;
	}
	
	/*
	 * 获取是哪一个播放界面正在播放音频
	 */
	public AudioPlayView getAudioPlayObject() {
		return mAudioObject;
	}

	public PLAYERSTATE getState() {
		return STATE;
	}
	
	/**
	 * 释放焦点
	 */
	private boolean abandonFocus() {
	    
	    // True only when the system reports the request granted; mAudioManager is set in play.
	    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
	    		mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * 释放所有资源
	 */
	public void releaseAll() {
		
		// Releases the MediaPlayer and the view.
		release();
		if(mAudioObject != null) {
			mAudioObject.release();
			mAudioObject = null;
		}
	}
}
