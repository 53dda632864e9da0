package cn.com.belterix.clover.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.torrevio.view.BaseFragment;

/**
 * The calendar app shown a month at a time; the switch changes to the week view and keeps the
 * choice (key_week_calendar) for the next opening.
 */
public class MonthFragment extends BaseFragment {

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar_month, null);
		initHeader(this, view, new WeekFragment(), true);
		return view;
	}

	/** Back closes the calendar; the switch stores the other view as the choice and shows it. */
	static void initHeader(final Fragment current, View view, final Fragment other, final boolean toWeek) {
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current.getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		view.findViewById(R.id.calendar_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().getSettingManager().putConfig("key_week_calendar", toWeek);
				current.getActivity().getSupportFragmentManager().beginTransaction()
						.replace(((View) current.getView().getParent()).getId(), other).commitAllowingStateLoss();
			}
		});
	}
}
