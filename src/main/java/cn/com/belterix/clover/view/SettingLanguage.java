/*
 * Offers two radio buttons, English and Chinese, with the current one preselected from
 * AppContext.language. A new choice stores the language code in memory and in the preferences,
 * switches the application resources' configuration to that locale, sends 136 to MsgObservable and
 * closes the screen.
 */
package cn.com.belterix.clover.view;

import java.util.Locale;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;

import com.torrevio.view.BaseActivity;

/**
 * Switches the app between Chinese and English: the choice is kept as key_language, becomes
 * AppContext.language and the resources' locale, and the open screens close (136) so that they
 * come back in the new language.
 */
public class SettingLanguage extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_language);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup group = (RadioGroup) findViewById(R.id.setting_language_group);
		// Any value other than English's language code, null included, preselects Chinese.
		group.check(Locale.ENGLISH.getLanguage().equals(AppContext.getInstance().language)
				? R.id.setting_language_en : R.id.setting_language_ch);
		// Attached only after check, so the preselection does not fire onCheckedChanged and store
		// anything.
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the English button maps to Chinese.
		Locale locale = checkedId == R.id.setting_language_en ? Locale.ENGLISH : Locale.CHINESE;
		AppContext app = AppContext.getInstance();
		app.language = locale.getLanguage();
		AppContext.getSharedPreferenceUtils().put("key_language", locale.getLanguage());
		Configuration config = app.getResources().getConfiguration();
		config.setLocale(locale);
		// Applied to the application's resources, so strings loaded through them afterwards follow
		// the new locale.
		app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
		// Sent once the new locale is in place, before this screen finishes.
		MsgObservable.getInstance().sendObjectResult(136);
		finish();
	}
}
