/*
 * Lists the teacher's classes for picking one. Each row shows a class name, and the row whose
 * position equals the fragment's classIndex gets a tick and orange text while the others are black
 * with no tick. classIndex is read live from the fragment, so the tick moves only when the list is
 * redrawn, for example through notifyDataSetChanged.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.models.ClazzStudentModel;

import java.util.List;

/**
 * Class picker of the roster: the teacher's classes, with the class the roster shows
 * (ContactFragment.classIndex) ticked.
 */
public class ContactClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ContactFragment fragment;
	private List<ClazzStudentModel> list;

	public ContactClassAdapter(Context context, ContactFragment fragment, List<ClazzStudentModel> list) {
		this.inflater = LayoutInflater.from(context);
		this.fragment = fragment;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clazz_select_item, null);
		}
		TextView className = (TextView) convertView.findViewById(R.id.className);
		ImageView tick = (ImageView) convertView.findViewById(R.id.select_tick);
		className.setText(list.get(position).getClassName());
		// Both branches reset the tick and the color because a recycled row may still carry the
		// previous row's state.
		if (position == fragment.classIndex) {
			tick.setVisibility(View.VISIBLE);
			className.setTextColor(AppUtils.getColor(R.color.orange_txt));
		} else {
			tick.setVisibility(View.GONE);
			className.setTextColor(AppUtils.getColor(R.color.black));
		}
		return convertView;
	}
}
