/*
 * Shows one voice note as a row: a wide label with a play or stop mark and the voice length, and a
 * delete mark whose click goes to the caller. The view holds at most one MediaPlayer. A tap on the
 * label creates and starts it, and a second tap or the end of playback releases it and restores
 * the play mark.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.model.TweetItem;

import com.media.FoxAudio;

/**
 * The voice note of a tweet: a play button with its length that plays or stops the recording,
 * and a delete button handed to setOnDeleteListener.
 */
public class TweetPlayView extends LinearLayout implements View.OnClickListener {

	private final TextView tvPlay;
	private final TextView tvDelete;
	private FoxAudio voice;
	private MediaPlayer player;

	public TweetPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tvPlay = new TextView(context);
		tvPlay.setPadding(pad, pad, pad, pad);
		// Weight 1 with width 0 lets the label take all the width the delete mark leaves.
		addView(tvPlay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tvDelete = new TextView(context);
		tvDelete.setText("\u2715");
		tvDelete.setPadding(pad, pad, pad, pad);
		addView(tvDelete);
		tvPlay.setOnClickListener(this);
	}

	public void setOnDeleteListener(OnClickListener listener) {
		tvDelete.setOnClickListener(listener);
	}

	/** Shows the item's voice, ready to play. */
	public void bindListener(TweetItem item) {
		// Releasing first means a view bound to a new item never keeps playing the old one.
		unbindListener();
		voice = item.getVoice();
		showLength(false);
	}

	/** Stops playing and lets the voice go. */
	public void unbindListener() {
		if (player != null) {
			player.release();
			player = null;
		}
		voice = null;
	}

	private void showLength(boolean playing) {
		tvPlay.setText((playing ? "\u25A0 " : "\u25B6 ") + (voice == null ? 0 : voice.getLength()) + "\"");
	}

	@Override
	public void onClick(View v) {
		if (voice == null) {
			return;
		}
		// A non-null player means playback is running, so this tap stops it.
		if (player != null) {
			player.release();
			player = null;
			showLength(false);
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(voice.getUri());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					player = null;
					showLength(false);
				}
			});
			// prepare blocks until the source is ready; the label changes only after start
			// succeeds.
			player.prepare();
			player.start();
			showLength(true);
		} catch (Exception e) {
			Log.w("TweetPlayView", "Cannot play voice", e);
			// The half-built player is released so the next tap starts over.
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
}
