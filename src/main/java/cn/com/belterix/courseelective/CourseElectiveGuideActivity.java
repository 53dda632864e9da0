package cn.com.belterix.courseelective;

import android.os.Bundle;
import android.view.View;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.MapUtils;
import cn.com.belterix.clover.widget.ViewType;

import com.torrevio.view.BaseActivity;

/**
 * The guide of the online course election: how electing works, and a start button that opens
 * the school's election pages (Constants.xkHost) in the web view.
 */
public class CourseElectiveGuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_course_elective_guide);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.course_elective_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.course_elective_start) {
			UIhelper.goToWebView(this, MapUtils.toMap("key_url", Constants.xkHost, "key_title",
					getString(R.string.course_elective_title), "key_web_from", ViewType.COUSRE_ELECTIVE.toString()));
		}
		finish();
	}
}
