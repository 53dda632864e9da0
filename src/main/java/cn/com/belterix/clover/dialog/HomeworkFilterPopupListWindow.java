package cn.com.belterix.clover.dialog;

import android.content.Context;

/** The filter list dropped below a screen's filter bar (subject, class, type...). */
public class HomeworkFilterPopupListWindow extends PopupListWindow {

	public HomeworkFilterPopupListWindow(Context context) {
		super(context);
	}
}
