/*
 * ChooseCancelDialog is a bottom-positioned picker with three items and a cancel button. The
 * chosen item shows an accent colour and a visible hook, and every other item is grey. A touch
 * shows a pressed colour until the finger lifts. The views are only created in onCreate, so an
 * index set earlier is stored and applied there. Item taps report which as 0, 1 or 2 to an
 * optional listener and do not close the dialog; only cancel, an outside tap or back closes it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class ChooseCancelDialog extends Dialog implements View.OnClickListener, View.OnTouchListener
{
	/** 导舵键_item1 */
	private RelativeLayout chooseCancelItem1;
	/** 导舵键_item2 */
	private RelativeLayout chooseCancelItem2;
	/** 导舵键_item3 */
	private RelativeLayout chooseCancelItem3;
	/** 按钮_取消 */
	private LinearLayout chooseCancelBtnCancel;
	
	/** 上下文 */
	private Context mContext;
	/**
	 * Defaults to 0, so item1 is highlighted the first time unless setIndex runs first; a value
	 * outside 0 to 2 leaves all items grey.
	 */
	private int	mIndex;
	
	private DialogInterface.OnClickListener item1ClickListener;
	private DialogInterface.OnClickListener item2ClickListener;
	private DialogInterface.OnClickListener item3ClickListener;
	

	public ChooseCancelDialog(Context context)
	{
		super(context, R.style.transparentFrameWindowStyle);
		mContext = context;
	}
	
	/**
	 * Dialog calls this once, when it is first created or shown, and not on later shows.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_cancel);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		chooseCancelItem1 = (RelativeLayout) findViewById(R.id.item1);
		chooseCancelItem2 = (RelativeLayout) findViewById(R.id.item2);
		chooseCancelItem3 = (RelativeLayout) findViewById(R.id.item3);

		chooseCancelBtnCancel = (LinearLayout) findViewById(R.id.btn_cancel);

		chooseCancelItem1.setOnClickListener(this);
		chooseCancelItem2.setOnClickListener(this);
		chooseCancelItem3.setOnClickListener(this);

		chooseCancelBtnCancel.setOnClickListener(this);

		chooseCancelItem1.setOnTouchListener(this);
		chooseCancelItem2.setOnTouchListener(this);
		chooseCancelItem3.setOnTouchListener(this);
		
		// 设置dialog属性
		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 设置窗口弹出动画
		// Positioning is only changed for an Activity context. y is set to the full display
		// height, which sends the window as low as the window manager allows, at full width and
		// wrapped height.
		if (mContext instanceof Activity)
		{
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; //设置左上角的坐标，结合gravity一起使用
			wl.y = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			onWindowAttributesChanged(wl);
		}
		
		// The stored index can only be applied now, because the item views did not exist before
		// setContentView.
		initItem(mIndex);
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			case R.id.btn_cancel: // 点击取消
			{
				dismiss();
				break;
			}
	
			case R.id.item1: // 点击item1
			{
				// The highlight moves before the listener runs. mIndex is not updated here, so it
				// keeps the last value given to setIndex.
				initItem(0);
				if(item1ClickListener!=null){
					item1ClickListener.onClick(this, 0);
				}
				break;
			}
	
			case R.id.item2: // 点击item2
			{
				initItem(1);
				if(item2ClickListener!=null){
					item2ClickListener.onClick(this, 1);
				}
				break;
			}
	
			case R.id.item3: // 点击item3
			{
				initItem(2);
				if(item3ClickListener!=null){
					item3ClickListener.onClick(this, 2);
				}
				break;
			}
		}
	}
	
	/**
	 * All three items are reset to grey with hooks hidden, then only the item at position is
	 * highlighted; e.g. position 1 turns item2's text to the accent colour and shows its hook.
	 */
	private void initItem(int position) // 初始化item
	{
		TextView item1_text = (TextView)chooseCancelItem1.findViewById(R.id.item1_text);
		TextView item2_text = (TextView)chooseCancelItem2.findViewById(R.id.item2_text);
		TextView item3_text = (TextView)chooseCancelItem3.findViewById(R.id.item3_text);
		
		item1_text.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		item2_text.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		item3_text.setTextColor(getContext().getResources().getColor(R.color.color_gray));
		
		ImageView item1_hook = (ImageView)chooseCancelItem1.findViewById(R.id.item1_hook);
		ImageView item2_hook = (ImageView)chooseCancelItem2.findViewById(R.id.item2_hook);
		ImageView item3_hook = (ImageView)chooseCancelItem3.findViewById(R.id.item3_hook);
		
		item1_hook.setVisibility(View.INVISIBLE);;
		item2_hook.setVisibility(View.INVISIBLE);;
		item3_hook.setVisibility(View.INVISIBLE);;
		
		switch (position)
		{
			case 0:
			{
				item1_text.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				item1_hook.setVisibility(View.VISIBLE);
				break;
			}
			
			case 1:
			{
				item2_text.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				item2_hook.setVisibility(View.VISIBLE);
				break;
			}
			
			case 2:
			{
				item3_text.setTextColor(getContext().getResources().getColor(R.color.input_send_record));
				item3_hook.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	

	/**
	 * Returning false lets the view go on to its normal click handling. The ACTION_UP greying here
	 * runs before onClick, and onClick then calls initItem, which re-highlights the tapped item.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		TextView item1_text = (TextView)chooseCancelItem1.findViewById(R.id.item1_text);
		TextView item2_text = (TextView)chooseCancelItem2.findViewById(R.id.item2_text);
		TextView item3_text = (TextView)chooseCancelItem3.findViewById(R.id.item3_text);
		
		switch (v.getId())
		{
			case R.id.item1:
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						item1_text.setTextColor(getContext().getResources().getColor(R.color.banner_color));
						break;
					}
					
					case MotionEvent.ACTION_UP:
					{
						item1_text.setTextColor(getContext().getResources().getColor(R.color.color_gray));
						break;
					}
				}
				break;
			}
			
			case R.id.item2:
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						item2_text.setTextColor(getContext().getResources().getColor(R.color.banner_color));
						break;
					}
					
					case MotionEvent.ACTION_UP:
					{
						item2_text.setTextColor(getContext().getResources().getColor(R.color.color_gray));
						break;
					}
				}
				break;
			}
			
			case R.id.item3:
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						item3_text.setTextColor(getContext().getResources().getColor(R.color.banner_color));
						break;
					}
					
					case MotionEvent.ACTION_UP:
					{
						item3_text.setTextColor(getContext().getResources().getColor(R.color.color_gray));
						break;
					}
				}
				break;
			}
		}
		
		return false;
	}

	/**
	 * The item listeners are optional; with null, a tap only moves the highlight.
	 */
	public void setItem1ClickListener(DialogInterface.OnClickListener l) {
		this.item1ClickListener = l;
	}

	public void setItem2ClickListener(DialogInterface.OnClickListener l) {
		this.item2ClickListener = l;
	}

	public void setItem3ClickListener(DialogInterface.OnClickListener l) {
		this.item3ClickListener = l;
	}


	/**
	 * Once the dialog has been created the highlight changes at once. Before that the index is
	 * stored and onCreate applies it.
	 */
	public void setIndex(int index){
		mIndex=index;
		if(chooseCancelItem1 != null){
			initItem(mIndex);
		}
	}
}
