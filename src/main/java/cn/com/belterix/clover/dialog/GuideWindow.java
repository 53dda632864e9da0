package cn.com.belterix.clover.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;

/**
 * The first-run guide laid over the whole main screen; a tap anywhere closes it.
 */
public class GuideWindow extends PopupWindow implements View.OnClickListener {

	private final View parent;

	public GuideWindow(Context context, View parent) {
		super(LayoutInflater.from(context).inflate(R.layout.window_guide, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.parent = parent;
		setBackgroundDrawable(new ColorDrawable(0x99000000));
		setFocusable(true);
		getContentView().setOnClickListener(this);
	}

	public void show() {
		// The decor view may not be attached yet when the main screen starts.
		parent.post(new Runnable() {
			@Override
			public void run() {
				if (parent.getWindowToken() != null) {
					showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
