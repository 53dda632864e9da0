package cn.com.belterix.clover.dialog;

import android.content.Context;

/** The difficulty filter list dropped below the wrong-question filter bar. */
public class DifficultyPopupListWindow extends PopupListWindow {

	public DifficultyPopupListWindow(Context context) {
		super(context);
	}
}
