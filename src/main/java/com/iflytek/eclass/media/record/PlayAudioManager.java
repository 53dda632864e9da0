package com.iflytek.eclass.media.record;

import android.media.MediaPlayer;

import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.utilities.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Plays the voice records of feeds, one at a time. When a record ends, fails or is stopped,
 * FINISH_PLAY is posted with the screen it came from, so lists clear their playing mark.
 */
public class PlayAudioManager {

	private static final String TAG = "PlayAudioManager";

	private static PlayAudioManager mInstance;

	private MediaPlayer mAudioPlayer;

	private ShowFrom mPlayFrom;

	public static synchronized PlayAudioManager getInstance() {
		if (mInstance == null) {
			mInstance = new PlayAudioManager();
		}
		return mInstance;
	}

	public MediaPlayer getAudioPlayer() {
		if (mAudioPlayer == null) {
			mAudioPlayer = new MediaPlayer();
		}
		return mAudioPlayer;
	}

	/** Stops what is playing and plays the file at path. */
	public void playAudio(String path, final ShowFrom from) {
		releasePlayer();
		mAudioPlayer = new MediaPlayer();
		mPlayFrom = from;
		mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				releasePlayer();
				EventBus.getDefault().post(new BaseEvents(EventsConfig.FINISH_PLAY, from));
			}
		});
		try {
			mAudioPlayer.setDataSource(path);
			mAudioPlayer.prepare();
			mAudioPlayer.start();
		} catch (Exception e) {
			LogUtil.error(TAG, "play " + path + " failed: " + e.getMessage());
			releasePlayer();
			EventBus.getDefault().post(new BaseEvents(EventsConfig.FINISH_PLAY, from));
		}
	}

	public void stopAudio() {
		if (mAudioPlayer != null) {
			releasePlayer();
			EventBus.getDefault().post(new BaseEvents(EventsConfig.FINISH_PLAY, mPlayFrom));
		}
	}

	public void resetPlayAudioManager() {
		releasePlayer();
	}

	private void releasePlayer() {
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
	}
}
