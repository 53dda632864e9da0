/*
 * Shows a user's classes as rows with the class name, plus the subject name when
 * AppUtils.isTeacher() is true. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;

import java.util.List;

public class UserInfoClassAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<UserClazzModel> list;
	
	private EClassApplication app;
	
	public UserInfoClassAdapter(Context context, List<UserClazzModel> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		
		// The cast throws ClassCastException if the application object is not an
		// EClassApplication.
		app = (EClassApplication) context.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserClazzModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.userinfo_class_item, null);
			viewHolder.class_text = (TextView) convertView.findViewById(R.id.class_text);
			viewHolder.subject_text = (TextView) convertView.findViewById(R.id.subject_text);
			// Visibility is set only at inflation, so a non-teacher row keeps the layout's default
			// visibility for the subject view.
			if (AppUtils.isTeacher()) {
				viewHolder.subject_text.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is only logged, and the row is returned with whatever text
		// it held before, possibly a recycled row's.
		try {
			viewHolder.class_text.setText(list.get(position).getClassName());
			// Re-checked at bind time, so the subject text is filled only for teachers, matching
			// the visibility set at inflation.
			if (AppUtils.isTeacher()) {
				viewHolder.subject_text.setText(list.get(position).getSubjectName());
			}
		} catch (Exception e) {
			LogUtil.error("UserInfoClassAdapter", "UserClazzModel ERROR!");
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView class_text;
		TextView subject_text;
	}
	
}
