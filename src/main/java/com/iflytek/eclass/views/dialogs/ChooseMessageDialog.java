/*
 * Shows a menu of three selectable rows and a cancel row, with at most one row's label in a
 * highlight color. The highlighted row comes from mIndex: setIndex stores it and redraws at once
 * if the dialog is showing, and onCreate draws it when the dialog is built. A row click highlights
 * that row through initItem and then calls its listener with which 0, 1 or 2. The cancel row
 * dismisses the dialog. Pressing a row wired to onTouch tints its label until the finger lifts.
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

public class ChooseMessageDialog extends Dialog implements View.OnClickListener, View.OnTouchListener{
	
	private Context mContext;
	private RelativeLayout chooseCancelItem1,chooseCancelItem2,chooseCancelItem3;
	private LinearLayout chooseCancelBtnCancel;
	private DialogInterface.OnClickListener item1ClickListener,item2ClickListener,item3ClickListener;
	
	/**
	 * Highlighted row, 0 to 2. It defaults to 0, so without a setIndex call the first row starts
	 * highlighted.
	 */
	private int mIndex;
	
	public ChooseMessageDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message_select);
		
		setCanceledOnTouchOutside(true);
        // Tapping outside or pressing back closes the dialog without calling any item listener.
        setCancelable(true);
        
        chooseCancelItem1 = (RelativeLayout) findViewById(R.id.item1);
        chooseCancelItem2 = (RelativeLayout) findViewById(R.id.item2);
        chooseCancelItem3 = (RelativeLayout) findViewById(R.id.item3);
        chooseCancelBtnCancel = (LinearLayout) findViewById(R.id.btn_cancel);
        
        chooseCancelItem1.setOnClickListener(this);
        chooseCancelItem2.setOnClickListener(this);
        chooseCancelItem3.setOnClickListener(this);
        
        chooseCancelBtnCancel.setOnClickListener(this);
        // Only the first and third rows get the touch listener, so only their labels tint while
        // pressed.
        chooseCancelItem1.setOnTouchListener(this);
        chooseCancelItem3.setOnTouchListener(this);
        
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        
       // getWindowManager is available only on Activity. With another Context the window keeps its
       // style's placement instead of the full-width layout with the display-height vertical
       // offset set below.
       if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.onWindowAttributesChanged(wl);
		}
        
        // Applies whatever setIndex stored before the dialog was built. For example, setIndex(2)
        // followed by show() opens with the third label highlighted.
        initItem(mIndex);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			ChooseMessageDialog.this.dismiss();
			break;
			
		case R.id.item1:
			// The highlight is applied before the listener runs, and the dialog stays open after
			// any row click.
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
			
		case R.id.item3:
			initItem(2);
			if(item3ClickListener != null){
				item3ClickListener.onClick(this, 2);
			}
			break;
			
		}
	}
	
	/**
	 * Resets all three labels to gray and then highlights one. An index outside 0 to 2 leaves all
	 * three gray. Each row click calls this, so the highlight follows the last tapped row.
	 */
	private void initItem(int index) {
		TextView tv1 = (TextView) chooseCancelItem1.findViewById(R.id.item1_text);
		TextView tv2 = (TextView) chooseCancelItem2.findViewById(R.id.item2_text);
		TextView tv3 = (TextView) chooseCancelItem3.findViewById(R.id.item3_text);
		
		tv1.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		tv2.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		tv3.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		
		switch (index) {
			case 0:
				tv1.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				break;
			case 1:
				tv2.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				break;
			case 2:
				tv3.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				break;
			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView tv1 = (TextView) chooseCancelItem1.findViewById(R.id.item1_text);
		TextView tv2 = (TextView) chooseCancelItem2.findViewById(R.id.item2_text);
		TextView tv3 = (TextView) chooseCancelItem3.findViewById(R.id.item3_text);
		
		switch (v.getId()) {
			case R.id.item1:
				// A tap on item1 goes like this: DOWN sets banner_color, UP resets gray, then the
				// click runs initItem(0), so the label ends in input_send_record. Other actions
				// such as MOVE do not change the color.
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
				
			case R.id.item3:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv3.setTextColor(getContext().getResources().getColor(R.color.banner_color));
					break;
				case MotionEvent.ACTION_UP:
					tv3.setTextColor(getContext().getResources().getColor(R.color.color_gray));
					break;
				}
				break;
		}
		// Returning false lets the row's click handling run after this method.
		return false;
	}

	public void setItem1ClickListener(DialogInterface.OnClickListener item1ClickListener) {
		this.item1ClickListener = item1ClickListener;
	}

	public void setItem2ClickListener(DialogInterface.OnClickListener item2ClickListener) {
		this.item2ClickListener = item2ClickListener;
	}
	
	public void setItem3ClickListener(DialogInterface.OnClickListener item3ClickListener) {
		this.item3ClickListener = item3ClickListener;
	}

	/**
	 * While the dialog is hidden only the field changes. If the dialog has not been built yet,
	 * onCreate applies the value.
	 */
	public void setIndex(int index) {
		this.mIndex = index;
		if(this.isShowing()){
			initItem(mIndex);
		}
	}

}
