/*
 * Builds a player in code from stacked children: the VideoView at the bottom, a thumbnail covering
 * it, then the title, the start button and a bottom bar with the seek bar and full-screen switch.
 * The static current field names the one player whose video is loaded, and starting another player
 * first releases it through releaseAllVideos. A 500ms self-reposting runnable moves the seek bar
 * while playing, and onStateChanged is the one place that starts or stops it. Full screen moves
 * this view into the window's decor view and back to its saved slot. Each user action is reported
 * to the shared listener returned by point().
 */
package cn.com.belterix.clover.widget.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A video player over android.widget.VideoView: a thumbnail with a start button until playing,
 * then play/pause, a seek bar, the title and a full-screen switch. Only one player plays at a
 * time; releaseAllVideos stops it.
 */
public class FleafVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Set only by startOrPause; cleared by releaseAllVideos and by an error in that player, so a
	 * null or other value means the next start loads the url again.
	 */
	private static FleafVideoPlayer current;

	public ImageView thumbImageView;
	protected final VideoView videoView;
	protected final TextView startButton;
	protected final TextView titleView;
	protected final TextView fullscreenButton;
	protected final SeekBar seekBar;
	protected final LinearLayout bottomBar;
	protected String url;
	protected Object[] objects = new Object[0];
	protected boolean fullscreen;
	private ViewGroup normalParent;
	private ViewGroup.LayoutParams normalParams;
	private int normalIndex;

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (videoView.isPlaying() && videoView.getDuration() > 0) {
				// Percent of duration, e.g. 30000ms of 120000ms gives 25; the runnable reposts
				// itself even while paused, so only removeCallbacks stops it.
				seekBar.setProgress(videoView.getCurrentPosition() * 100 / videoView.getDuration());
			}
			postDelayed(this, 500);
		}
	};

	public FleafVideoPlayer(Context context) {
		this(context, null);
	}

	public FleafVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Children added later draw on top, so the thumbnail hides the video until it is set GONE.
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(16, 16, 16, 16);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		startButton = new TextView(context);
		startButton.setText("\u25B6");
		startButton.setTextSize(40);
		startButton.setTextColor(Color.WHITE);
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		bottomBar = new LinearLayout(context);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);
		seekBar = new SeekBar(context);
		bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		fullscreenButton = new TextView(context);
		fullscreenButton.setText("\u26F6");
		fullscreenButton.setTextColor(Color.WHITE);
		fullscreenButton.setPadding(16, 16, 16, 16);
		bottomBar.addView(fullscreenButton);
		bottomBar.setVisibility(GONE);
		addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		startButton.setOnClickListener(this);
		thumbImageView.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		videoView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// current stays this player, so the next tap takes the resume branch of
				// startOrPause and reports onClickResume.
				onStateChanged(false);
				thumbImageView.setVisibility(VISIBLE);
				point().onAutoComplete(url, objects);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (current == FleafVideoPlayer.this) {
					current = null;
				}
				onStateChanged(false);
				point().onClickStartError(url, objects);
				// Returning true marks the error handled, so VideoView skips its own error
				// handling and the completion listener.
				return true;
			}
		});
	}

	/** The video to play and its title (objects[0]); the player waits for its start button. */
	public boolean setUp(String url, Object... objects) {
		// Stops this player's old video before its url changes; other players are left alone.
		if (current == this) {
			releaseAllVideos();
		}
		this.url = url;
		// null becomes an empty array, so the length check and the listener calls never get null.
		this.objects = objects == null ? new Object[0] : objects;
		titleView.setText(this.objects.length > 0 && this.objects[0] != null ? String.valueOf(this.objects[0]) : "");
		thumbImageView.setVisibility(VISIBLE);
		startButton.setVisibility(VISIBLE);
		seekBar.setProgress(0);
		return true;
	}

	/** Starts or pauses playback, as the start button does. */
	protected void startOrPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
			onStateChanged(false);
			point().onClickStop(url, objects);
			return;
		}
		// No video is loaded here: stop whichever player holds current, leaving its full screen,
		// then claim current and load url. A paused current player skips this and resumes.
		if (current != this) {
			releaseAllVideos();
			current = this;
			videoView.setVideoPath(url);
			point().onClickStartIcon(url, objects);
		} else {
			point().onClickResume(url, objects);
		}
		thumbImageView.setVisibility(GONE);
		videoView.start();
		onStateChanged(true);
	}

	private void onStateChanged(boolean playing) {
		startButton.setText(playing ? "\u275A\u275A" : "\u25B6");
		// The bottom bar appears on the first state change and stays visible; removing before
		// posting keeps a single updater running.
		bottomBar.setVisibility(VISIBLE);
		removeCallbacks(progressUpdater);
		if (playing) {
			post(progressUpdater);
		}
	}

	@Override
	public void onClick(View v) {
		// The full-screen switch works without a url, but start and thumbnail taps need one; a tap
		// on the video only shows or hides the start button.
		if (v == fullscreenButton) {
			if (fullscreen) {
				quitFullscreen();
			} else {
				enterFullscreen();
			}
		} else if (v == videoView) {
			startButton.setVisibility(startButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
			point().onClickBlank(url, objects);
		} else if (url != null) {
			if (v == thumbImageView) {
				point().onClickStartThumb(url, objects);
			}
			startOrPause();
		}
	}

	/** Lays the player over the whole activity in landscape. */
	public void enterFullscreen() {
		// The context must be an Activity, or this cast throws. Position and play state are read
		// before the view is detached. Parent, index and layout params are kept so quitFullscreen
		// can put the view back in the same slot.
		Activity activity = (Activity) getContext();
		if (fullscreen || !(getParent() instanceof ViewGroup)) {
			return;
		}
		int position = videoView.getCurrentPosition();
		boolean playing = videoView.isPlaying();
		normalParent = (ViewGroup) getParent();
		normalIndex = normalParent.indexOfChild(this);
		normalParams = getLayoutParams();
		normalParent.removeView(this);
		((ViewGroup) activity.getWindow().getDecorView()).addView(this,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		fullscreen = true;
		resumeAt(position, playing);
		point().onEnterFullscreen(url, objects);
	}

	/** Puts the player back in its place in portrait. */
	public void quitFullscreen() {
		if (!fullscreen) {
			return;
		}
		Activity activity = (Activity) getContext();
		int position = videoView.getCurrentPosition();
		boolean playing = videoView.isPlaying();
		((ViewGroup) getParent()).removeView(this);
		normalParent.addView(this, normalIndex, normalParams);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		fullscreen = false;
		resumeAt(position, playing);
		point().onQuitFullscreen(url, objects);
	}

	private void resumeAt(int position, boolean playing) {
		// The video view reopens the video after it is attached again.
		videoView.seekTo(position);
		if (playing) {
			videoView.start();
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && videoView.getDuration() > 0) {
			// Seek bar progress runs 0 to 100, so progress 25 of a 120000ms video seeks to
			// 30000ms; the fromUser check keeps the updater's own setProgress from seeking.
			videoView.seekTo(videoView.getDuration() * progress / 100);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Only the release of the thumb is reported, once per drag.
		if (fullscreen) {
			point().onClickSeekbarFullscreen(url, objects);
		} else {
			point().onClickSeekbar(url, objects);
		}
	}

	/** Stops the playing video, if any, and shows its thumbnail again. */
	public static void releaseAllVideos() {
		if (current != null) {
			// current is cleared first; then the view leaves full screen, stops, resets its
			// buttons and shows its thumbnail. Only the player in current is affected.
			FleafVideoPlayer player = current;
			current = null;
			player.quitFullscreen();
			player.videoView.stopPlayback();
			player.onStateChanged(false);
			player.thumbImageView.setVisibility(VISIBLE);
		}
	}

	protected FleafBuriedPointStandard point() {
		// Read on each call, so setJcBuriedPointStandard takes effect at once for all players; the
		// default listener ignores every event.
		return FleafVideoPlayerStandard.buriedPoint;
	}

	/** Turns the playing video to full screen when the device is held sideways, and back. */
	public static class JCAutoFullscreenListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (current == null || !current.videoView.isPlaying()) {
				return;
			}
			float x = event.values[0];
			float y = event.values[1];
			// A dead band keeps the mode unchanged between the limits: x=9, y=1 enters full
			// screen, x=1, y=9 quits, and x=5, y=5 does nothing. Only a playing current player
			// reacts.
			if (Math.abs(x) > 7 && Math.abs(y) < 3) {
				current.enterFullscreen();
			} else if (Math.abs(y) > 7 && Math.abs(x) < 3) {
				current.quitFullscreen();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
