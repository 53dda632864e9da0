/*
 * Runs the settings screen. It keeps a local push-notification switch in the "SettingsInfo"-style
 * preferences file, shows and clears the cache through CacheDataManager, and opens the sub-screens
 * or logs out when rows are clicked. For teachers only, it reads the substitute-homework state
 * from the server through SettingsController and sends it back when the switch is flipped. Users
 * who are not teachers get the homework row hidden, and no request is made for them. The on/off
 * labels of each switch are kept in step by hand, so that only one of each pair is ever visible.
 */
package com.iflytek.eclass.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.cache.CacheDataManager;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.SlipButton;
import com.iflytek.utilities.Util;

import java.util.HashMap;
import java.util.Map;

public class SettingsView extends InsideActivity {
	public static String TAG = "SettingInfoView";

	CacheDataManager mCacheDataManager;
	TextView mCacheSizeTextView;
	private SharedPreferences preference;
	private RelativeLayout aboutlay;
	private EClassApplication app;
	private Dialog mCacheCleaningDialog;
	private Dialog mCleanCacheDialog;
	private SlipButton push_button;
	private SlipButton homework_button;
    private TextView push_message_on; 
    private TextView push_message_off;
    private TextView homework_message_on;
    private TextView homework_message_off;
    private LinearLayout send_homework;
    private LinearLayout push_message;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		app = (EClassApplication)getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		// All reads and writes of "isNewMessagePush" go through this private file. A value that
		// was never written reads as true, so the switch starts on.
		preference = getSharedPreferences("SettingInfo", MODE_PRIVATE);
		
		aboutlay = (RelativeLayout)findViewById(R.id.about);
		send_homework = (LinearLayout)findViewById(R.id.send_homework);
		push_message=(LinearLayout)findViewById(R.id.push_message);
		// buttonClickListener acts only on R.id.about. A click on push_message goes through its
		// default branch.
		aboutlay.setOnClickListener(buttonClickListener);
		push_message.setOnClickListener(buttonClickListener);
		
		//监听推送消息开关
		push_button = (SlipButton) findViewById(R.id.push_button);
		push_message_on = (TextView) findViewById(R.id.push_message_on);
        push_message_off = (TextView) findViewById(R.id.push_message_off);
		// The stored value sets the switch and decides which of the two labels is visible.
		// OnChanged repeats the same pairing later.
		boolean isNewMessagePush = preference.getBoolean("isNewMessagePush", true);
		push_button.setCheck(isNewMessagePush);
		if(isNewMessagePush){
			push_message_on.setVisibility(View.VISIBLE);
    		push_message_off.setVisibility(View.GONE);
		}else{
			push_message_on.setVisibility(View.GONE);
    		push_message_off.setVisibility(View.VISIBLE);
		}
		push_button.SetOnChangedListener(new SlipButton.OnChangedListener() {			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					push_message_on.setVisibility(View.VISIBLE);
	        		push_message_off.setVisibility(View.GONE);
	        	}else{
	        		push_message_on.setVisibility(View.GONE);
	        		push_message_off.setVisibility(View.VISIBLE);
	        	}
				// commit() writes synchronously, so the next onCreate reads the value the user
				// just chose.
				preference.edit().putBoolean("isNewMessagePush", CheckState).commit();
			}
		});
		
		mCacheSizeTextView = (TextView) findViewById(R.id.cache_size_info);
		mCacheDataManager = CacheDataManager.getInstance();
		
		homework_button = (SlipButton) findViewById(R.id.homework_button);
		homework_message_on = (TextView) findViewById(R.id.homework_message_on);
        homework_message_off = (TextView) findViewById(R.id.homework_message_off);
		// Only teachers get the homework listener and the initial fetch. Everyone else just has
		// the row hidden.
		if(AppUtils.isTeacher()){
			//监听接收作业开关
			homework_button.SetOnChangedListener(new SlipButton.OnChangedListener() {			
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						homework_message_on.setVisibility(View.VISIBLE);
						homework_message_off.setVisibility(View.GONE);
						// The switch turning on sends state 0 and turning off sends state 1.
						// Checking it sends {teacherId, state: 0}.
						setSubstitutestate(0);
		        	}else{
		        		homework_message_on.setVisibility(View.GONE);
		        		homework_message_off.setVisibility(View.VISIBLE);
		        		setSubstitutestate(1);
		        	}
				}
			});
			getSubstitutestate();
		}else{
			send_homework.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cache size is re-read on every resume, so it also reflects changes made while
		// another screen was open. The mobile number replaces the layout text only when it is
		// non-null and non-empty.
		mCacheSizeTextView.setText(mCacheDataManager.getExternFileSize());
		if(app.getCurrentUser().getMobile() != null && app.getCurrentUser().getMobile().length() > 0){
			((TextView)findViewById(R.id.mobile_text)).setText(app.getCurrentUser().getMobile());
		}
	}

	public void buttonClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.mobile:
			Intent intent = new Intent(this, SettingsEditMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.pass:
			Intent pp = new Intent(this, SettingsEditpassView.class);
			startActivity(pp);
			break;
		case R.id.clean_cache_layout:
			// Any prompt already open is cancelled before a new one is built, so repeated taps
			// never stack dialogs.
			DialogUtil.cancelDialog(mCleanCacheDialog);
			mCleanCacheDialog = DialogUtil.createChooseDialog(
					SettingsView.this,
					"确认清除缓存吗?",
					"取消",
					"确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mCleanCacheDialog);
						}
					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirm button closes the prompt first, so only the loading
							// dialog from cleanCache stays on screen.
							DialogUtil.cancelDialog(mCleanCacheDialog);
							cleanCache();
						}
					});
			mCleanCacheDialog.show();
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		EClassApplication.getApplication().logout(this);
		LogUtil.error(TAG, "logout click", "release  audioplayer");
	}

	private void cleanCache() {
		// The loading dialog stays up until onComplete fires. That callback re-reads the cache
		// size, shows a toast and then dismisses the dialog.
		DialogUtil.cancelDialog(mCacheCleaningDialog);
		mCacheCleaningDialog = DialogUtil.createLoadingDialog(this, "正在清除缓存...");
		mCacheCleaningDialog.show();
		mCacheDataManager
				.cleanSafeCache(new CacheDataManager.CleanCacheCompleteInterface() {

					@Override
					public void onComplete() {
						mCacheSizeTextView.setText(mCacheDataManager
								.getExternFileSize());
						ToastUtil.showHookToast(SettingsView.this, "缓存已清除");
						DialogUtil.cancelDialog(mCacheCleaningDialog);
					}
				});
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about:
				Intent intent = new Intent();
				intent.setClass(SettingsView.this, SettingsAboutView.class);
				startActivity(intent);
				break;
			
			default:
				break;
			}

		}
	};
	
	public void getSubstitutestate() {
		// With no network only a toast is shown. The switch keeps whatever check state the layout
		// gave it.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			final Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("teacherId", app.getCurrentUser().getUserId());
			SettingsController.INSTANCE.getSubstitutestate(this, requestParams, new OnControllerResponseHandler<Boolean>() {
			    
		        public void onSuccess(MessageModel msg, Boolean result){
		         
		            // A true result checks the switch and shows the "on" label. False does the
		            // opposite.
		            if(result){
		            	homework_button.setCheck(true);
		            	homework_message_on.setVisibility(View.VISIBLE);
		            	homework_message_off.setVisibility(View.GONE);
		            }else{
		            	homework_button.setCheck(false);
		            	homework_message_on.setVisibility(View.GONE);
		            	homework_message_off.setVisibility(View.VISIBLE);
		            }
		        }
		        public void onFailure(MessageModel msg){
		        	MessageConfig.showToast(SettingsView.this, msg);
		        }						
			});
		}
	}
	/**
	 * 提交代交作业状态
	 */
	public void setSubstitutestate(int state) {
		// When offline nothing is sent and the switch is not moved back, so the UI can differ from
		// the server until the next getSubstitutestate.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			final Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("teacherId", app.getCurrentUser().getUserId());
			requestParams.put("state", state);
			SettingsController.INSTANCE.setSubstitutestate(this, requestParams, new OnControllerResponseHandler<Boolean>() {
			    
		        // The result is ignored. Only a failure produces visible feedback, through
		        // MessageConfig's toast, and the switch is not reverted.
		        public void onSuccess(MessageModel msg, Boolean result){
		            
		        }
		        public void onFailure(MessageModel msg){
		        	MessageConfig.showToast(SettingsView.this, msg);
		        }						
			});
		}
	}
}
