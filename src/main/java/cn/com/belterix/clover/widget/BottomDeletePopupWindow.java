package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.belterix.clover.R;

/**
 * The delete-friend panel laid at the bottom of a screen's frame: "delete" (ll_delete_friend)
 * and "cancel" (ll_cancel), whose clicks go to the activity. Hidden until show.
 */
public class BottomDeletePopupWindow {

	private final View panel;

	public BottomDeletePopupWindow(Activity activity, FrameLayout parent) {
		panel = LayoutInflater.from(activity).inflate(R.layout.window_bottom_delete, parent, false);
		if (activity instanceof View.OnClickListener) {
			panel.findViewById(R.id.ll_delete_friend).setOnClickListener((View.OnClickListener) activity);
			panel.findViewById(R.id.ll_cancel).setOnClickListener((View.OnClickListener) activity);
		}
		panel.setVisibility(View.GONE);
		parent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void show() {
		panel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		panel.setVisibility(View.GONE);
	}
}
