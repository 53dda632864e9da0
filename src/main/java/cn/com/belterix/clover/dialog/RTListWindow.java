/*
 * Builds a popup holding a white list whose rows are made in code from OperItem entries, each a
 * TextView with the item's icon left of its name. setList stores the list and installs a new
 * adapter over it, and the caller's item listener gets row positions that index that list. show
 * drops the window under an anchor so that its right edge lines up with the anchor's.
 */
package cn.com.belterix.clover.dialog;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.entity.OperItem;

/**
 * The operations menu that drops from a header's "+" at the top right: each operation with its
 * icon and text.
 */
public class RTListWindow extends PopupWindow {

	private final Context context;
	private final ListView listView;
	/**
	 * The adapter reads this field on every call, so it must be set by setList before the menu
	 * shows.
	 */
	private List<OperItem> items;

	public RTListWindow(Context context) {
		// Defaults to a 150dp wide menu, e.g. 300 px at density 2.
		this(context, 150);
	}

	/** widthDp: the width of the menu in dp. */
	public RTListWindow(Context context, int widthDp) {
		super(context);
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		setContentView(listView);
		// The dp width is turned into pixels once here; show relies on this pixel value through
		// getWidth.
		setWidth((int) (widthDp * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setList(List<OperItem> list) {
		items = list;
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the row the list passes back, which is always a TextView made here;
				// padding and colours are set again either way.
				TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
				int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad, pad, pad);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setCompoundDrawablePadding(pad);
				tv.setTextColor(Color.BLACK);
				OperItem item = items.get(position);
				tv.setText(item.getName());
				// The icon is a drawable resource id placed at the start; 0 for the other three
				// sides means no drawable there.
				tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
				return tv;
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** Drops the menu below the anchor, aligned to its right edge. */
	public void show(View anchor) {
		// The x offset moves the popup left by the width difference: a 400 px anchor and a 300 px
		// menu give 100, so both right edges meet.
		showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
	}
}
