/*
 * Shows the current user's avatar, name, school and classes from EClassApplication, and opens
 * AlbumView for a single picture when the avatar is tapped. The activity registers with the
 * default EventBus in onCreate and unregisters in onDestroy. Between those calls,
 * onEventMainThread reloads the avatar on REFRESH_AVATAR. The school and class list are filled
 * only when the class list has entries.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.UserInfoClassAdapter;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 用户信息页面
 *
 */
public class SettingsUserInfoView extends InsideActivity {
	private static String TAG = "SettingsUserInfoView";
	/** 头像 */
	private ImageView image;
	/** 班级列表 */
	private MyListView listview;
	/** 班级列表适配器 */
	private UserInfoClassAdapter adapter;
	private EClassApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_userinfo_view);
		EventBus.getDefault().register(this);
		// init must run before the avatar and list fields are used below.
		init();
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
		
		// 没有头像地址时显示默认头像
		if (app.getCurrentUser().getAvatar().getMiddle() != null) {
			ImageLoader.getInstance().displayImage(
					app.getCurrentUser().getAvatar().getMiddle(), image);
		} else {
			image.setImageResource(R.drawable.user_default_s);
		}
		((TextView) findViewById(R.id.name))
				.setText(app.getCurrentUser().getUserName());
		// The school name is taken from the first class. With no classes, no adapter is set and
		// the school label is left untouched.
		if (app.getClassList().size() > 0) {
			((TextView) findViewById(R.id.school_text)).setText(app
					.getClassList().get(0).getSchoolName());
			adapter = new UserInfoClassAdapter(this, app.getClassList());
			listview.setAdapter(adapter);
			// Both flags are turned off so the list does not take focus.
			listview.setFocusableInTouchMode(false);
			listview.setFocusable(false);
		}
	}

	public void init() {
		image = (ImageView) findViewById(R.id.image);
		listview = (MyListView) findViewById(R.id.listview);
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.image:
			Intent intent = new Intent(this, AlbumView.class);
			intent.putExtra("from", 3);// 标识
			intent.putExtra("maxnum", 1);// 最大选取个数
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the page; other keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. REFRESH_AVATAR redraws the avatar with the same rule as
	 * onCreate, a null middle URL showing the default image.
	 */
	public void onEventMainThread(BaseEvents event) {
		// Event types other than REFRESH_AVATAR are ignored.
		switch (event.getType()) {

		// 刷新头像
		case EventsConfig.REFRESH_AVATAR:

			if (app.getCurrentUser().getAvatar().getMiddle() != null) {
				ImageLoader.getInstance().displayImage(
						app.getCurrentUser().getAvatar().getMiddle(), image);
			} else {
				image.setImageResource(R.drawable.user_default_s);
			}
			break;
		default:
			break;
		}
	}
}
