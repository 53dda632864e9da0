package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

/**
 * NAME：TweetApi<br>
 * DESCRIPTION：启动图请求接口<br>
 */
public interface TweetApi {

	/**
	 * Fetches the splash image of the given update time and keeps it on the device for the next
	 * start.
	 */
	public void getSplashImage(Context context, String latestTime) throws AlbumConnectException;
}
