package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseActivity;

/** The introduction of the app's functions. */
public class IntroduceView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_introduce);
		showText(this, R.string.view_settings_function_introduction, R.string.introduce_functions);
	}

	/** Sets the title and the text of the introduction layout, whose back closes the screen. */
	static void showText(final BaseActivity activity, int title, int text) {
		((TextView) activity.findViewById(R.id.header_title)).setText(title);
		((TextView) activity.findViewById(R.id.introduce_text)).setText(text);
		activity.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
