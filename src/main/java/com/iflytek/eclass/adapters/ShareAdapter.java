/*
 * Shows share targets given as resolved activities. Each cell is built in code as a vertical stack
 * of the app's icon and its label. Both are loaded from the package manager every time the cell is
 * bound.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Apps the app can be shared to (the share dialog of the settings tab): each app's icon above its
 * name.
 */
public class ShareAdapter extends BaseAdapter {

	private Context context;
	private List<ResolveInfo> list;

	public ShareAdapter(Context context, List<ResolveInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			// This is 48 dp in pixels. At density 3 the icon is 144 px square, with 36 px of
			// padding on every side.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(size / 4, size / 4, size / 4, size / 4);
			item.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(context);
			name.setTextColor(0xFF333333);
			item.addView(name);
		}
		// The icon and label are loaded on each bind rather than cached, so a recycled cell always
		// shows the app at the current position.
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = list.get(position);
		((ImageView) item.getChildAt(0)).setImageDrawable(info.loadIcon(pm));
		((TextView) item.getChildAt(1)).setText(info.loadLabel(pm));
		return item;
	}
}
