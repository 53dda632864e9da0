/*
 * Toast abstraction whose setters return an IToast, so configuration calls can be chained before
 * show.
 */
package com.valtanex.toast;

import android.view.View;

public interface IToast {
	public void show();
	public void cancel();
	public IToast setView(View view);
	public IToast setText(String text);
	public void makeTextShow(String text,long duration);
	/**
	 * 设置显示时间
	 * */
	public IToast setDuration(long duration);
	public IToast setGravity(int gravity ,int margin_x,int margin_y);
	public IToast setMargin(float margin_horizontal,float margin_vertical);
}
