/*
 * Button texts and listeners given through setButton0 and setButton1 are stored in fields.
 * onCreate builds two full-width buttons from them in a white column at the bottom of the screen,
 * and a text set after that goes straight to its button. Clicks go through the dialog's own
 * onClick, which passes the dialog and the index to the matching listener. With no listener, the
 * click does nothing and the dialog stays open.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

/**
 * Bottom sheet with two buttons (for example delete and cancel). A click only calls the button's
 * listener, with which = 0 or 1; the listener closes the dialog.
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private Button button0;
	private Button button1;

	private String btnText0;
	private String btnText1;

	private OnClickListener listener0;
	private OnClickListener listener1;

	public MenuDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xFFFFFFFF);
		button0 = new Button(mContext);
		button1 = new Button(mContext);
		// Before onCreate the buttons do not exist, so the texts stored by the setters are applied
		// here.
		button0.setText(btnText0);
		button1.setText(btnText1);
		// The first button's text is red and the second's is dark grey.
		button0.setTextColor(0xFFE53935);
		button1.setTextColor(0xFF333333);
		button0.setOnClickListener(this);
		button1.setOnClickListener(this);
		view.addView(button0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.addView(button1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		window.setGravity(Gravity.BOTTOM);
		// Full width and wrapped height are applied only when the context is an Activity;
		// otherwise the window keeps the style's size.
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.onWindowAttributesChanged(wl);
		}
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	public void setButton0(String name, OnClickListener listener) {
		btnText0 = name;
		listener0 = listener;
		if (button0 != null) {
			button0.setText(name);
		}
	}

	public void setButton1(String name, OnClickListener listener) {
		btnText1 = name;
		listener1 = listener;
		if (button1 != null) {
			button1.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == button0) {
			if (listener0 != null) {
				// The listener is read at click time, so one set after the dialog is shown still
				// applies.
				listener0.onClick(this, 0);
			}
		} else if (v == button1) {
			if (listener1 != null) {
				listener1.onClick(this, 1);
			}
		}
	}
}
