package com.iflytek.eclass.media.record;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays back a recording just made. Callers listen on the public player and replace it with a
 * new MediaPlayer after releasing it.
 */
public class IflyAudioPlay {

	private static IflyAudioPlay mInstance;

	public MediaPlayer player = new MediaPlayer();

	private IflyAudioPlay() {
	}

	public static synchronized IflyAudioPlay getInstansce(Context context) {
		if (mInstance == null) {
			mInstance = new IflyAudioPlay();
		}
		return mInstance;
	}

	public void startPlay(String dirPath, String fileName) throws Exception {
		player.reset();
		player.setDataSource(dirPath + fileName);
		player.prepare();
		player.start();
	}

	public void stopPlay() {
		try {
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
		} catch (IllegalStateException e) {
			player.release();
			player = new MediaPlayer();
		}
	}
}
