/*
 * Builds a bottom menu in code: a white vertical layout holding a list of operations above a
 * cancel button, shown at full width. The caller fills the list with setInitAdapter, sets the item
 * listener, then calls show. Only the cancel button dismisses the menu by itself, so an item
 * listener must call dismiss to close it.
 */
package cn.com.belterix.clover.widget;

import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A menu that slides up from the bottom of the screen: the given operations, and a cancel
 * button under them. Shown over the window of the anchor view.
 */
public class BottomPopuWindow extends PopupWindow {

	private final Activity activity;
	private final View anchor;
	private final ListView listView;

	public BottomPopuWindow(Activity activity, View anchor) {
		super(activity);
		this.activity = activity;
		this.anchor = anchor;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		listView = new ListView(activity);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button cancel = new Button(activity);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, even a transparent one, lets outside touches dismiss the popup;
		// being focusable lets the back key close it too.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(android.R.style.Animation_InputMethod);
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/** The operations, in the order their positions reach the item listener. */
	public void setInitAdapter(List<String> operations) {
		// Each call replaces the adapter, so positions index the latest list.
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, operations));
	}

	public void setListViewItemListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void show() {
		// The anchor only supplies the window and must be attached to one when show runs; zero
		// offsets put the menu flush with the bottom edge.
		showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
	}
}
