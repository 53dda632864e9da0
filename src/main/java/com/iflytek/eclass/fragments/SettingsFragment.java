/*
 * Builds the personal settings page from the current user on the application object: avatar, user
 * name and login name. One shared click listener sends taps on its rows to other screens. A share
 * dialog is built once per view, listing apps that accept shared text and holding a QR code image.
 * The fragment registers with the default EventBus in onCreateView and unregisters in onDestroy;
 * avatar-refresh events reload the avatar, and onResume reloads the name and login name. A guide
 * popup is shown only while a default shared preferences flag is unset, and it is dismissed when
 * the fragment is hidden.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.ShareAdapter;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.HorizontalListView;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.views.ExperienceEClassActivity;
import com.iflytek.eclass.views.FeedCollectedView;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.SettingsFeedbackView;
import com.iflytek.eclass.views.SettingsHelpView;
import com.iflytek.eclass.views.SettingsUserInfoView;
import com.iflytek.eclass.views.SettingsView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class SettingsFragment extends BaseFragment{
	private static String TAG = "SettingsFragment";
	private LinearLayout				setup;
	private ImageView					image;
	private RelativeLayout				feedback,userinfo,mycollect,mysend,help, experience, share;
	private TextView					nametext, phonetext;
	private View.OnClickListener		buttonClickListener;
	private Context						context;
	private EClassApplication           app;
	/**
	 * Key in the default shared preferences; it reads as true until the guide has been shown once
	 * and written false.
	 */
	public static String IS_SETTING_FIRST_SHOW = "is_setting_first_show";
	/**
	 * Kept so onHiddenChanged can dismiss the guide; it stays null until the guide is actually
	 * shown.
	 */
	PopupWindow settingsGuideWin;
	private Dialog shareDialog;
	private ShareAdapter adapter;
	private HorizontalListView listview;
	private Button cancle;
	private ImageView qrcode;
	/**
	 * Holds the same list given to the adapter, so a clicked position indexes straight into it.
	 */
	private List<ResolveInfo> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.settings_fragment,container, false);
		
		// Created before context and app are assigned further down, which works because the
		// listener only reads them when a row is tapped.
		buttonClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.setup:// 设置
					// Only this row checks visibility before opening its screen; the other rows
					// open theirs unconditionally.
					if(isVisible()){
						intent.setClass(context, SettingsView.class);
						startActivity(intent);
					}
					break;
				case R.id.userinfo:// 个人信息设置
					intent.setClass(context, SettingsUserInfoView.class);
					startActivity(intent);
					break;
				case R.id.mycollect:// 我的收藏
					intent.setClass(context, FeedCollectedView.class);
					startActivity(intent);
					break;
				case R.id.mysend:// 我的发布
					intent.setClass(context, FeedPublishedView.class);
					intent.putExtra("user_id", app.getCurrentUser().getUserId());
					startActivity(intent);
					break;
				case R.id.experience_eclass:
					intent.setClass(context, ExperienceEClassActivity.class);
					startActivity(intent);
					break;
				case R.id.help://帮助
					intent.setClass(context, SettingsHelpView.class);
					startActivity(intent);
					break;
				case R.id.share://分享
					// The QR bitmap is made once. While the image has no drawable,
					// SettingsController builds it and the dialog opens only on success, or a
					// toast appears on failure. Later taps reuse the stored bitmap.
					if(qrcode.getDrawable()==null){
						SettingsController.INSTANCE.createQRCode(context, new OnControllerResponseHandler<Bitmap>() {
							
							@Override
							public void onSuccess(MessageModel msg, Bitmap data) {
								qrcode.setImageBitmap(data);
								shareDialog.show();
							}
							
							@Override
							public void onFailure(MessageModel msg) {
								MessageConfig.showToast(context, msg);
							}
						});
					}else{
						shareDialog.show();
					}
					break;
				case R.id.feedback://反馈
					intent.setClass(context, SettingsFeedbackView.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		// Later cast to Activity for the display height, so the inflater must come from an
		// activity context or that cast throws.
		context=inflater.getContext();
		app=(EClassApplication) context.getApplicationContext();
		{// 获取控件对象
			setup = (LinearLayout) rootview.findViewById(R.id.setup);
			image = (ImageView) rootview.findViewById(R.id.image);
			userinfo=(RelativeLayout)rootview.findViewById(R.id.userinfo);
			mycollect=(RelativeLayout)rootview.findViewById(R.id.mycollect);
			mysend=(RelativeLayout)rootview.findViewById(R.id.mysend);
			feedback=(RelativeLayout)rootview.findViewById(R.id.feedback);
			help=(RelativeLayout)rootview.findViewById(R.id.help);
			share=(RelativeLayout)rootview.findViewById(R.id.share);
			experience = (RelativeLayout) rootview.findViewById(R.id.experience_eclass);
			nametext = (TextView) rootview.findViewById(R.id.name);
			phonetext = (TextView) rootview.findViewById(R.id.phone);
		}
		{// 按钮事件绑定
			userinfo.setOnClickListener(buttonClickListener);
			mycollect.setOnClickListener(buttonClickListener);
			mysend.setOnClickListener(buttonClickListener);
			feedback.setOnClickListener(buttonClickListener);
			setup.setOnClickListener(buttonClickListener);
			help.setOnClickListener(buttonClickListener);
			share.setOnClickListener(buttonClickListener);
			experience.setOnClickListener(buttonClickListener);
		}
		// Paired with unregister in onDestroy; events reach onEventMainThread while the fragment
		// is registered.
		EventBus.getDefault().register(this);
		// A null middle-size avatar URL falls back to the default drawable; the same check is
		// repeated in onEventMainThread.
		if(app.getCurrentUser().getAvatar().getMiddle() != null){
			ImageLoader.getInstance().displayImage(app.getCurrentUser().getAvatar().getMiddle(), image);
		}else{
			image.setImageResource(R.drawable.user_default_s);
		}

		nametext.setText(app.getCurrentUser().getUserName());
		phonetext.setText(app.getCurrentUser().getLoginName());
		
		/*************分享 dialog ********************/
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		// The share dialog and its views are built once per onCreateView and reused by every share
		// tap.
		shareDialog = new Dialog(context,R.style.transparentFrameWindowStyle);
		shareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = shareDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited width, height and offsets to the dialog window.
		shareDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setCancelable(true);
		qrcode = (ImageView) shareDialog.findViewById(R.id.qrcode);
		listview = (HorizontalListView)shareDialog.findViewById(R.id.listview);
		cancle  = (Button) shareDialog.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.cancel();
			}
		});
		// Taken once when the view is created, so apps installed later do not appear until the
		// view is rebuilt.
		list = AppUtils.getShareApps(context);
		adapter = new ShareAdapter(context, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ResolveInfo appInfo = list .get(position);
				Intent share = new Intent(Intent.ACTION_SEND);
				// An explicit component sends the text straight to the chosen app without a system
				// chooser.
				share.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "我正在使用教学通，推荐你也一起来体验。下载地址："+app.getShortUrl());
				// The same recommendation text and short URL go in EXTRA_TEXT and in sms_body, the
				// extra read by messaging apps.
				share.putExtra("sms_body", "我正在使用教学通,推荐你也一起来下载体验:"+app.getShortUrl());
				// NEW_TASK starts the target app in its own task.
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(share);
				shareDialog.cancel();
			}
		});
		// Runs on the main thread 10 ms later, after onCreateView has returned the view the popup
		// is anchored to.
		image.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				if(sp.getBoolean(IS_SETTING_FIRST_SHOW, true)){
					settingsGuideWin = PopupwindowUtil.showPopupwindow(context,R.drawable.popwindow_up_left,R.string.guide_setting,6,image);
					// Written false right after the first display, so the guide appears at most
					// once per install unless preferences are cleared.
					sp.edit().putBoolean(IS_SETTING_FIRST_SHOW, false).commit();
				}
			}
		}, 10);
		return rootview;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only hiding dismisses the guide; showing the fragment again does not bring it back.
		if(hidden && settingsGuideWin != null){
			settingsGuideWin.dismiss();
		}
	}
	public boolean onBackClick() {
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(BaseEvents event){
		// Only REFRESH_AVATAR is handled; other event types are ignored here.
		switch (event.getType()) {
			// REFRESH_AVATAR signals changed user info and reloads the avatar. Name and login name are
			// refreshed in onResume instead.
			case EventsConfig.REFRESH_AVATAR: //人员信息改变刷新页面
				if(app.getCurrentUser().getAvatar().getMiddle() != null){
					ImageLoader.getInstance().displayImage(app.getCurrentUser().getAvatar().getMiddle(), image);
				}else{
					image.setImageResource(R.drawable.user_default_s);
				}
				break;
		}
	}
	
	public void onEventAsync(BaseEvents event)throws InterruptedException, IOException {
		event.getType();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so changes made on other screens appear when the user returns.
		nametext.setText(app.getCurrentUser().getUserName());
		phonetext.setText(app.getCurrentUser().getLoginName());
	}
	@Override
	public void onPause() {
		super.onPause();
	}
}
