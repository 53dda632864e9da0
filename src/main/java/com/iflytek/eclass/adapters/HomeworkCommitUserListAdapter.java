/*
 * Shows a list of students as rows built in code, each a square avatar followed by the name.
 * setList swaps the whole list and redraws, and until it is called the list is empty. Each row is
 * built once and then recycled, and getView reaches the avatar and the name by child index 0 and
 * 1.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.TaskSubmitModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Students of one group of a homework (not submitted, submitted, on time or late): avatar and
 * name.
 */
public class HomeworkCommitUserListAdapter extends BaseAdapter {

	private Context context;
	private List<TaskSubmitModel> list = new ArrayList<TaskSubmitModel>();

	public HomeworkCommitUserListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself, so later changes to it show on the next redraw.
	 */
	public void setList(List<TaskSubmitModel> list) {
		this.list = list;
		notifyDataSetChanged();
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
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// This is 40 dp in pixels. On a density 2 screen size is 80, giving an 80 px avatar,
			// 26 px side padding and 20 px top and bottom padding.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(size / 3, size / 4, size / 3, size / 4);
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(context);
			name.setTextColor(0xFF333333);
			name.setPadding(size / 3, 0, 0, 0);
			row.addView(name);
		}
		TaskSubmitModel model = list.get(position);
		ImageView avatar = (ImageView) row.getChildAt(0);
		// A null or empty avatar URL falls back to the default picture, and setting it explicitly
		// also clears an image left on a recycled row.
		if (model.getAvatar() != null && model.getAvatar().length() > 0) {
			ImageLoader.getInstance().displayImage(model.getAvatar(), avatar,
					EClassApplication.getApplication().getOptionsForAvatar());
		} else {
			avatar.setImageResource(R.drawable.user_default);
		}
		((TextView) row.getChildAt(1)).setText(model.getUserName());
		return row;
	}
}
