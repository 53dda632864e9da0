package cn.com.belterix.clover.view;

import android.os.Bundle;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseActivity;

/** What is new in this version of the app. */
public class UpdateIntroduce extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_introduce);
		IntroduceView.showText(this, R.string.view_about_update_introduce, R.string.introduce_update);
	}
}
