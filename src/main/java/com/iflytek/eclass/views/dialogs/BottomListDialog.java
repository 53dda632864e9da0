/*
 * The adapter, item listener and height set before the first show are kept in fields and applied
 * when onCreate builds the ListView. An adapter or listener set after that goes straight to the
 * list. The window sits at the bottom at full width with the list's height, and a touch outside or
 * back cancels it.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.R;

/**
 * Bottom sheet holding one list, such as the subject picker or the back menu of the homework
 * screens. The item listener decides whether to close it.
 */
public class BottomListDialog extends Dialog {

	private Context mContext;
	private ListView listView;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Read only in onCreate, so setListHeight has effect only before the dialog is first created.
	 */
	private int listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public BottomListDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(mContext);
		listView.setBackgroundColor(0xFFFFFFFF);
		// A null adapter here leaves the list empty until setAdapter is called.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		setContentView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The window and its content share one height, so with a pixel cap the sheet stays that
		// tall and the list scrolls inside it.
		wl.height = listHeight;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	/** Caps the list height in pixels, so that a long list scrolls. */
	public void setListHeight(int height) {
		this.listHeight = height;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}
}
