package com.iflytek.eclass.widget;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when playback starts and when it pauses, so that the player
 * screen can hide or show its replay button.
 */
public class CustomVideoView extends VideoView {

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}

	private PlayPauseListener mListener;

	public CustomVideoView(Context context) {
		super(context);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}
}
