/*
 * Shows a full-width menu at the bottom of the screen, with four labelled choice buttons and a
 * cancel button. Callers first store a label and a DialogInterface.OnClickListener for each slot
 * through the setters. onCreate then inflates the layout, sends every button click to this
 * dialog's onClick, and calls init to copy the stored labels onto the buttons. onClick maps the
 * pressed view's id back to its slot and calls that slot's listener with the slot index, 0 to 4.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.belterix.clover.R;

public class MenuChoosingDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private Button chooseYButton;
	private Button chooseLButton;
	private Button chooseZButton;
	private Button chooseCHButton;
	private Button chooseCancelButton;


	/**
	 * These labels are held until init runs; btnText1 to btnText4 belong to the Y, L, Z and CH
	 * buttons, in that order.
	 */
	private String btnText1;
	private String btnText2;
	private String btnText3;
	private String btnText4;

	/**
	 * Listeners are read at click time, so one set after the dialog is shown still takes effect;
	 * listener5 serves the cancel button.
	 */
	private OnClickListener listener1;
	private OnClickListener listener2;
	private OnClickListener listener3;
	private OnClickListener listener4;
	private OnClickListener listener5;


	public MenuChoosingDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choosing_menu, null);
		chooseYButton = (Button) view.findViewById(R.id.buttonY);
		chooseLButton = (Button) view.findViewById(R.id.buttonL);
		chooseZButton = (Button) view.findViewById(R.id.buttonZ);
		chooseCHButton = (Button) view.findViewById(R.id.buttonC);
		chooseCancelButton = (Button) view.findViewById(R.id.button2);

		chooseZButton.setOnClickListener(this);
		chooseCHButton.setOnClickListener(this);
		chooseLButton.setOnClickListener(this);
		chooseYButton.setOnClickListener(this);
		chooseCancelButton.setOnClickListener(this);
		

		setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// init must come after the findViewById calls, because it writes into those buttons.
		init();
		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// Positioning applies only to an Activity context, since the display height is read from
		// that Activity's WindowManager; any other context keeps the style's default placement.
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
            // y is the full display height, which pushes the window as low as it can go.
            wl.y = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay().getHeight();
            // Place the dialog at the bottom of the screen, full width
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.onWindowAttributesChanged(wl);
		}	
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
	}



	/**
	 * Applies the button labels that were set before the dialog was created.
	 */
	private void init() {
		// A null or empty label leaves the layout's own text on the button.
		if (!TextUtils.isEmpty(btnText1)) {
			chooseYButton.setText(btnText1);
		}
		if (!TextUtils.isEmpty(btnText2)) {
			chooseLButton.setText(btnText2);
		}		
		if (!TextUtils.isEmpty(btnText3)) {
			chooseZButton.setText(btnText3);
		}
		if (!TextUtils.isEmpty(btnText4)) {
			chooseCHButton.setText(btnText4);
		}

	}

	/**
	 * setButton0 to setButton3 fill slots 0 to 3. Labels reach the buttons only through init, so
	 * set them before the dialog is first created; listeners can be changed at any time.
	 */
	public void setButton0(String name, OnClickListener listener) {
		btnText1 = name;
		listener1 = listener;
	}

	public void setButton1(String name, OnClickListener listener) {
		btnText2 = name;
		listener2 = listener;
	}

	public void setButton2(String name, OnClickListener listener) {
		btnText3 = name;
		listener3 = listener;
	}

	public void setButton3(String name, OnClickListener listener) {
		btnText4 = name;
		listener4 = listener;
	}

	public void setCancelButtonListener(OnClickListener listener){
		this.listener5 = listener;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each case passes its slot index as the which argument. For example, setButton2("x", l)
		// binds buttonZ, and a tap calls l.onClick(this, 2); the cancel button passes 4. No case
		// dismisses the dialog, so listeners must do that themselves.
		switch (id) {
		case R.id.buttonY:
			if (listener1 != null) {
				listener1.onClick(this, 0);
			}
			break;

		case R.id.buttonL:
			if (listener2 != null) {
				listener2.onClick(this, 1);
			}
			break;

		case R.id.buttonZ:
			if (listener3 != null) {
				listener3.onClick(this, 2);
			}
			break;

		case R.id.buttonC:
			if(listener4 != null){
				listener4.onClick(this, 3);
			}
			break;

		case R.id.button2:
			if(listener5 != null){
				listener5.onClick(this, 4);
			}
			break;
		default:
			break;
		}
	}// end onClick

}
