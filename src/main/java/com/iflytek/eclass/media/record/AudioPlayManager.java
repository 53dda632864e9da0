package com.iflytek.eclass.media.record;

import android.media.MediaPlayer;

import com.iflytek.eclass.interf.AudioplayInterface;

/**
 * Plays one audio file at a time for the view that asked for it, and tells that view's listener
 * when the file ends, fails or is stopped.
 */
public class AudioPlayManager {

	private static AudioPlayManager mManager;

	private MediaPlayer mPlayer;

	private AudioplayInterface mListener;

	private Object mCurrentView;

	public static synchronized AudioPlayManager getManager() {
		if (mManager == null) {
			mManager = new AudioPlayManager();
		}
		return mManager;
	}

	public void startPlay(String path, String name, final AudioplayInterface listener, Object view) {
		stop();
		mListener = listener;
		mCurrentView = view;
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				listener.complete();
			}
		});
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			release();
			listener.onerror(name + ": " + e.getMessage());
		}
	}

	public boolean isPlaying() {
		try {
			return mPlayer != null && mPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public Object getCurrentView() {
		return mCurrentView;
	}

	/** Stops the file playing, if any, and tells its listener it was interrupted. */
	public void stop() {
		if (mPlayer != null) {
			AudioplayInterface listener = mListener;
			release();
			if (listener != null) {
				listener.interupt();
			}
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mListener = null;
		mCurrentView = null;
	}
}
