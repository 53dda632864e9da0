/*
 * Opened from a notification: it resets the unread count, picks a target from the "type" extra,
 * starts it with CLEAR_TOP and finishes without showing a layout. If no one is logged in, it opens
 * LoginView and stores the target as an action string in the application, plus the feed id for
 * type 12. Type 9 goes to the homepage, type 12 to the feed detail, and any other type, including
 * the default 1, to FeedMessageView.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NotifyUtil;

/**
 * 消息提醒
 */
public class NotifyView extends InsideActivity{
	
	private EClassApplication app;
	private final String TAG = "NotifyView";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (EClassApplication) getApplicationContext();
		
		NotifyUtil.unreadNum = 0;
		
		int type = getIntent().getIntExtra("type", 1);
		
		Intent intent;
		
		if (!app.isLogin()) {
			intent = new Intent(this, LoginView.class);
			if(type == 9){ //家校说
				app.setIntentAction("FeedView");
			}else if(type == 12){  // 家校说点赞
				// The feed id defaults to -1 when the extra is missing.
				int feedId = getIntent().getIntExtra("feedId", -1);
				app.setIntentAction("FeedDetailView");
				app.setIntentId(feedId);
			}else{
				app.setIntentAction("FeedMessageView");
			}
		} else {
			if(type == 9){ //家校说
				intent = new Intent(this, HomepageView.class);
				app.setIntentAction("FeedView");
			}else if(type == 12){  //家校说赞
				intent = new Intent(this, FeedDetailView.class);
				int feedId = getIntent().getIntExtra("feedId", -1);
				intent.putExtra("feedId", feedId);
			} else{
				intent = new Intent(this, FeedMessageView.class);
			}
		}
		
		// CLEAR_TOP reuses an existing instance of the target in the task and closes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		finish();
	}
}
