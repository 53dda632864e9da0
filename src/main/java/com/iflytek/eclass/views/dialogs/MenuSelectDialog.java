/*
 * Shows a full-width single-choice menu at the bottom of the screen, with four labelled rows and a
 * left and a right button. setText and setButtonListener store the labels and one
 * DialogInterface.OnClickListener before the dialog is shown. onCreate inflates the layout, sends
 * every row and button click to onClick, and calls init to reset the choice and apply the labels.
 * Tapping a row marks it as chosen and records its 1-based number in select. The right button
 * reports that number to the listener, and the left button reports -1.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class MenuSelectDialog extends Dialog implements View.OnClickListener {


	private Context mContext;

	/**
	 * Each row layoutN owns textN and imgN. The chosen row has its text disabled and its image
	 * shown; every other row has its text enabled and its image hidden.
	 */
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private Button buttonL;
	private Button buttonR;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	/**
	 * 0 means no row has been chosen; otherwise select holds 1 to 4, the number of the last row
	 * tapped.
	 */
	private int select=0;

	private OnClickListener onClickListener;

	/**
	 * These labels are held until init runs; null or empty entries keep the layout's own text.
	 */
	private String layoutText1;
	private String layoutText2;
	private String layoutText3;
	private String layoutText4;


	public MenuSelectDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_menu, null);

		layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
		layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
		layout3 = (RelativeLayout) view.findViewById(R.id.layout3);
		layout4 = (RelativeLayout) view.findViewById(R.id.layout4);
		buttonL = (Button) view.findViewById(R.id.buttonL);
		buttonR = (Button) view.findViewById(R.id.buttonR);
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		text3 = (TextView) view.findViewById(R.id.text3);
		text4 = (TextView) view.findViewById(R.id.text4);
		img1 = (ImageView) view.findViewById(R.id.img1);
		img2 = (ImageView) view.findViewById(R.id.img2);
		img3 = (ImageView) view.findViewById(R.id.img3);
		img4 = (ImageView) view.findViewById(R.id.img4);

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		buttonL.setOnClickListener(this);
		buttonR.setOnClickListener(this);

		setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// init must come after the findViewById calls, because it writes into the text views.
		init();
		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// Positioning applies only to an Activity context, whose WindowManager supplies the
		// display height; y at that height pushes the window as low as it can go.
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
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
	 * Resets the selection and applies the item labels that were set before the dialog was created.
	 */
	private void init() {
		// Each newly created dialog starts with nothing chosen, so the right button reports 0
		// until a row is tapped.
		select = 0;
		if (!TextUtils.isEmpty(layoutText1)) {
			text1.setText(layoutText1);
		}
		if (!TextUtils.isEmpty(layoutText2)) {
			text2.setText(layoutText2);
		}		
		if (!TextUtils.isEmpty(layoutText3)) {
			text3.setText(layoutText3);
		}
		if (!TextUtils.isEmpty(layoutText4)) {
			text4.setText(layoutText4);
		}

	}

	/**
	 * This only stores the labels; they reach the views through init, so call it before the dialog
	 * is first created.
	 */
	public void setText(String text1, String text2,String text3, String text4) {
		layoutText1 = text1;
		layoutText2 = text2;
		layoutText3 = text3;
		layoutText4 = text4;
	}

	/**
	 * One listener serves both buttons and tells them apart by the which value; it is read at
	 * click time.
	 */
	public void setButtonListener(OnClickListener listener){
		this.onClickListener = listener;
	}


	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id){
			// Each row case sets all four rows explicitly, so exactly one row ends up marked,
			// whatever was chosen before.
			case R.id.layout1:
				text1.setEnabled(false);
				img1.setVisibility(View.VISIBLE);
				text2.setEnabled(true);
				img2.setVisibility(View.GONE);
				text3.setEnabled(true);
				img3.setVisibility(View.GONE);
				text4.setEnabled(true);
				img4.setVisibility(View.GONE);
				select = 1;
				break;
			case R.id.layout2:
				text1.setEnabled(true);
				img1.setVisibility(View.GONE);
				text2.setEnabled(false);
				img2.setVisibility(View.VISIBLE);
				text3.setEnabled(true);
				img3.setVisibility(View.GONE);
				text4.setEnabled(true);
				img4.setVisibility(View.GONE);
				select = 2;
				break;
			case R.id.layout3:
				text1.setEnabled(true);
				img1.setVisibility(View.GONE);
				text2.setEnabled(true);
				img2.setVisibility(View.GONE);
				text3.setEnabled(false);
				img3.setVisibility(View.VISIBLE);
				text4.setEnabled(true);
				img4.setVisibility(View.GONE);
				select = 3;
				break;
			case R.id.layout4:
				text1.setEnabled(true);
				img1.setVisibility(View.GONE);
				text2.setEnabled(true);
				img2.setVisibility(View.GONE);
				text3.setEnabled(true);
				img3.setVisibility(View.GONE);
				text4.setEnabled(false);
				img4.setVisibility(View.VISIBLE);
				select = 4;
				break;
			// The left button reports -1 regardless of select.
			case R.id.buttonL:
				if(onClickListener != null){
					onClickListener.onClick(this, -1);
				}
				break;
			// The right button reports select. For example, tapping layout3 and then buttonR gives
			// the listener which = 3; with no row tapped it gets 0. Neither button dismisses the
			// dialog.
			case R.id.buttonR:
				if(onClickListener != null){
					onClickListener.onClick(this, select);
				}
				break;
		}


	}// end onClick

}
