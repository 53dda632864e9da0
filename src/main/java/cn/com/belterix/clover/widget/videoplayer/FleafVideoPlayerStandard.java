package cn.com.belterix.clover.widget.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player the screens lay out. A start with no video yet asks the screen for its preview
 * address through getPreUrlListener; the screen then calls setUp with it. Every player tells
 * one shared FleafBuriedPointStandard what the user does.
 */
public class FleafVideoPlayerStandard extends FleafVideoPlayer {

	/** Asked for the preview address when the user starts a player that has none yet. */
	public interface getPreUrlListener {
		void onGetPreUrl();
	}

	static FleafBuriedPointStandard buriedPoint = new FleafBuriedPointStandard() {
		public void onClickStartThumb(String url, Object... objects) {}
		public void onClickBlank(String url, Object... objects) {}
		public void onClickBlankFullscreen(String url, Object... objects) {}
		public void onClickStartIcon(String url, Object... objects) {}
		public void onClickStartError(String url, Object... objects) {}
		public void onClickStop(String url, Object... objects) {}
		public void onClickStopFullscreen(String url, Object... objects) {}
		public void onClickResume(String url, Object... objects) {}
		public void onClickResumeFullscreen(String url, Object... objects) {}
		public void onClickSeekbar(String url, Object... objects) {}
		public void onClickSeekbarFullscreen(String url, Object... objects) {}
		public void onAutoComplete(String url, Object... objects) {}
		public void onAutoCompleteFullscreen(String url, Object... objects) {}
		public void onEnterFullscreen(String url, Object... objects) {}
		public void onQuitFullscreen(String url, Object... objects) {}
		public void onTouchScreenSeekVolume(String url, Object... objects) {}
		public void onTouchScreenSeekPosition(String url, Object... objects) {}
	};

	private getPreUrlListener preUrlListener;

	public FleafVideoPlayerStandard(Context context) {
		super(context);
	}

	public FleafVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setJcBuriedPointStandard(FleafBuriedPointStandard point) {
		buriedPoint = point;
	}

	public void setListener(getPreUrlListener listener) {
		preUrlListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (url == null || url.length() == 0) {
			if (v != fullscreenButton && preUrlListener != null) {
				preUrlListener.onGetPreUrl();
			}
			return;
		}
		super.onClick(v);
	}
}
