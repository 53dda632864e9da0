/*
 * Shows a menu with two rows and a cancel row. Each row's label is a resource string, then the
 * given phone number, then a different resource string for each row. onCreate inflates the layout,
 * wires the clicks and places the window, and initItem draws both labels and highlights at most
 * one of them. A row click first highlights that row through initItem and then calls the listener
 * set by setItem1ClickListener or setItem2ClickListener with which 0 or 1. The dialog stays open
 * after a row click unless that listener closes it, while the cancel row dismisses it.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class ChooseContactDialog extends Dialog implements View.OnClickListener, View.OnTouchListener{
	
	private Context mContext;
	private RelativeLayout chooseCancelItem1,chooseCancelItem2;
	private LinearLayout chooseCancelBtnCancel;
	private DialogInterface.OnClickListener item1ClickListener,item2ClickListener;
	/**
	 * Placed in the middle of both row labels and read again each time initItem runs.
	 */
	private String mPhoneNum;
	private int mIndex;
	
	public ChooseContactDialog(Context context,String phoneNum) {
		super(context, R.style.transparentFrameWindowStyle);
		mContext = context;
		mPhoneNum = phoneNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact_select);
		
		// Tapping outside or pressing back closes the dialog without calling either item listener.
		setCanceledOnTouchOutside(true);
        setCancelable(true);
        
        chooseCancelItem1 = (RelativeLayout) findViewById(R.id.item1);
        chooseCancelItem2 = (RelativeLayout) findViewById(R.id.item2);
        chooseCancelBtnCancel = (LinearLayout) findViewById(R.id.btn_cancel);
        
        chooseCancelItem1.setOnClickListener(this);
        chooseCancelItem2.setOnClickListener(this);
        chooseCancelBtnCancel.setOnClickListener(this);
        // Only the first row gets the touch listener, so only its label tints while pressed.
        chooseCancelItem1.setOnTouchListener(this);
        Window window = getWindow();
        
        window.setWindowAnimations(R.style.main_menu_animstyle);
        
       // getWindowManager exists only on Activity, so with any other Context the window keeps the
       // placement its style gives it.
       if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// The vertical offset is the full display height, the width spans the screen and the
			// height fits the content. onWindowAttributesChanged then hands the edited attributes
			// back to the dialog.
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.onWindowAttributesChanged(wl);
		}
        
        // -1 matches neither case in initItem, so both labels start gray.
        initItem(-1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			ChooseContactDialog.this.dismiss();
			break;
			
		case R.id.item1:
			// The highlight comes before the listener call, so the tapped row is already colored
			// when the listener runs.
			initItem(0);
			if(item1ClickListener != null){
				item1ClickListener.onClick(this, 0);
			}
			break;
		case R.id.item2:
			initItem(1);
			if(item2ClickListener != null){
				item2ClickListener.onClick(this, 1);
			}
			break;
			
		}
	}
	
	/**
	 * Rebuilds both labels, resets both to gray and then highlights the row for index. For
	 * example, index 1 gives the second label input_send_record and leaves the first gray. Any
	 * value other than 0 or 1 leaves both gray.
	 */
	private void initItem(int index) {
		TextView tv1 = (TextView) chooseCancelItem1.findViewById(R.id.item1_text);
		TextView tv2 = (TextView) chooseCancelItem2.findViewById(R.id.item2_text);
		
		// String concatenation turns a null phone number into the text "null" inside both labels.
		String name1 = mContext.getResources().getString(R.string.archive_give)+mPhoneNum + mContext.getResources().getString(R.string.archive_call_phone);
		String name2 = mContext.getResources().getString(R.string.archive_give)+mPhoneNum + mContext.getResources().getString(R.string.archive_send_msg);
		tv1.setText(name1);
		tv2.setText(name2);
		
		tv1.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		tv2.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		switch (index) {
			case 0:
				tv1.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				break;
			case 1:
				tv2.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView tv1 = (TextView) chooseCancelItem1.findViewById(R.id.item1_text);
		TextView tv2 = (TextView) chooseCancelItem2.findViewById(R.id.item2_text);
		
		switch (v.getId()) {
			case R.id.item1:
				// A tap on item1 goes like this: DOWN sets banner_color, UP sets gray, then the
				// click runs initItem(0), so the label ends in input_send_record. Other actions
				// such as MOVE leave the color unchanged.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv1.setTextColor(getContext().getResources().getColor(R.color.banner_color));
					break;
				case MotionEvent.ACTION_UP:
					tv1.setTextColor(getContext().getResources().getColor(R.color.color_gray));
					break;
				}
				break;
			case R.id.item2:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv2.setTextColor(getContext().getResources().getColor(R.color.banner_color));
					break;
				case MotionEvent.ACTION_UP:
					tv2.setTextColor(getContext().getResources().getColor(R.color.color_gray));
					break;
				}
				break;
		}
		// Returning false leaves the event unconsumed, so the row's own click handling still runs.
		return false;
	}

	public void setItem1ClickListener(DialogInterface.OnClickListener item1ClickListener) {
		this.item1ClickListener = item1ClickListener;
	}

	public void setItem2ClickListener(DialogInterface.OnClickListener item2ClickListener) {
		this.item2ClickListener = item2ClickListener;
	}

	/**
	 * Redraws only while the dialog is showing. Otherwise it just records the value.
	 */
	public void setIndex(int index) {
		this.mIndex = index;
		if(this.isShowing()){
			initItem(mIndex);
		}
	}
}
