package cn.com.belterix.clover.widget.videoplayer;

/**
 * Told of what the user does with a video player (the statistics of the screens that play
 * videos). url is the video's address; objects are the ones given to setUp, the title first.
 */
public interface FleafBuriedPointStandard {

	void onClickStartThumb(String url, Object... objects);

	void onClickBlank(String url, Object... objects);

	void onClickBlankFullscreen(String url, Object... objects);

	void onClickStartIcon(String url, Object... objects);

	void onClickStartError(String url, Object... objects);

	void onClickStop(String url, Object... objects);

	void onClickStopFullscreen(String url, Object... objects);

	void onClickResume(String url, Object... objects);

	void onClickResumeFullscreen(String url, Object... objects);

	void onClickSeekbar(String url, Object... objects);

	void onClickSeekbarFullscreen(String url, Object... objects);

	void onAutoComplete(String url, Object... objects);

	void onAutoCompleteFullscreen(String url, Object... objects);

	void onEnterFullscreen(String url, Object... objects);

	void onQuitFullscreen(String url, Object... objects);

	void onTouchScreenSeekVolume(String url, Object... objects);

	void onTouchScreenSeekPosition(String url, Object... objects);
}
