/*
 * Launches the video player or the in-app browser activity with the given path or URL, using the
 * context kept when the singleton was first created.
 */
package com.iflytek.eclass.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public class MediaManager {
	
	final static String TAG = MediaManager.class.getSimpleName();

	private Context mContext;

	private MediaManager(Context ctx) {
		mContext = ctx;
	}

	private static MediaManager mInstace = null;

	public static MediaManager getManager(Context ctx) {

		if (mInstace == null) {
			mInstace = new MediaManager(ctx);
		}

		return mInstace;
	}

	public void startVideoPlayer(String path) {
		
		// An empty path shows a toast and starts nothing; startWebBrowser does not check its URL.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(mContext, "视频无效", Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent mediaplayer = new Intent(mContext, VideoPlayerView.class);
		// Lets startActivity work when the kept context is not an Activity.
		mediaplayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		mediaplayer.putExtra("videopath", path);
		mContext.startActivity(mediaplayer);
	}
	
	public void startWebBrowser(String url) {
		
		Intent intent = new Intent(mContext, WebBrowserView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.putExtra("browserurl", url);
		mContext.startActivity(intent);
	}
	
}
