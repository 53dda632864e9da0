/*
 * Shows eight check boxes for the host's reminder settings, loaded from NativeUtils' current
 * NativeSetting. Each change updates that one object, saves it under the host's user id in the
 * local database, hands it to NativeUtils and posts the full set of flags to the server. A failed
 * local save is only logged, and the server reply is not looked at.
 */
package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.utils.NativeUtils;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;
import com.torrevio.view.BaseActivity;

/**
 * The host's new-message reminders: sound, vibration and which kinds of notice notify. Each
 * switch is kept at once in the host's NativeSetting row, which the notifications read.
 */
public class SettingsMessageView extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * The one object every box writes into; it is saved whole after each change, not just the flag
	 * that changed.
	 */
	private NativeSetting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_message);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setting = NativeUtils.getInstance(this).getNativeSettings();
		bind(R.id.settings_msg_sound, setting.isSoundRemind());
		bind(R.id.settings_msg_vibration, setting.isVibrationRemind());
		bind(R.id.settings_msg_tweet, setting.isTweenNotice());
		bind(R.id.settings_msg_info, setting.isInfoNotice());
		bind(R.id.settings_msg_group, setting.isGroupNotice());
		bind(R.id.settings_msg_homework, setting.isHomeWorkNotice());
		bind(R.id.settings_msg_exam, setting.isExamNotice());
		bind(R.id.settings_msg_at_me, setting.isAtMeNotice());
	}

	private void bind(int id, boolean checked) {
		CheckBox box = (CheckBox) findViewById(id);
		// The state is set before the listener is attached, so loading the initial values does not
		// save them back.
		box.setChecked(checked);
		box.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		int id = button.getId();
		if (id == R.id.settings_msg_sound) {
			setting.setIsSoundRemind(checked);
		} else if (id == R.id.settings_msg_vibration) {
			setting.setIsVibrationRemind(checked);
		} else if (id == R.id.settings_msg_tweet) {
			setting.setIsTweet(checked);
		} else if (id == R.id.settings_msg_info) {
			setting.setInfoNotice(checked);
		} else if (id == R.id.settings_msg_group) {
			setting.setGroupNotice(checked);
		} else if (id == R.id.settings_msg_homework) {
			setting.setHomeWorkNotice(checked);
		} else if (id == R.id.settings_msg_exam) {
			setting.setExamNotice(checked);
		} else if (id == R.id.settings_msg_at_me) {
			setting.setAtMeNotice(checked);
		}
		// Set on every save, so the row belongs to whoever is the host at that moment.
		setting.setUserId(AppContext.getInstance().getHost().getId());
		try {
			// saveOrUpdate writes the row whether or not it existed before.
			DbManager.getCloverDbUtils(this).saveOrUpdate(setting);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		// Passed to NativeUtils after the save, whether or not the save succeeded.
		NativeUtils.getInstance(this).setNativeSetting(setting);
		// POST lexin/setting/{uid}/notice: the server keeps it as the notice_config that LoadConfigsTask reads at start.
		new LexinRequest(this, true, "setting/{uid}/notice", "soundRemind", setting.isSoundRemind(),
				"vibrationRemind", setting.isVibrationRemind(), "tweenNotice", setting.isTweenNotice(),
				"infoNotice", setting.isInfoNotice(), "groupNotice", setting.isGroupNotice(),
				"weiKeNotice", setting.isWeiKeNotice(), "homeWorkNotice", setting.isHomeWorkNotice(),
				"examNotice", setting.isExamNotice(), "atMeNotice", setting.isAtMeNotice()) {
			// The body is empty: success changes nothing more, and as onFailure is not overridden,
			// failures get only the base handling. Every flag goes out on each toggle, weiKeNotice
			// too, which has no box here and is sent as it was loaded.
			@Override
			protected void onSuccess(JSONObject json) {
			}
		}.execute();
	}
}
