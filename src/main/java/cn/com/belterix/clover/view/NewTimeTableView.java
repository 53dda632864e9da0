/*
 * Hosts the class timetable: the back button closes the activity, and ClassTimetableFragment fills
 * fragment_container on a first start only.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.fragment.ClassTimetableFragment;

import com.torrevio.view.BaseActivity;

/** The timetable app: the class timetable page of ClassTimetableFragment under a header. */
public class NewTimeTableView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_new_timetable);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After recreation the fragment manager restores the earlier fragment itself, so replacing
		// here again would build a second fragment and drop restored state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new ClassTimetableFragment()).commit();
		}
	}
}
