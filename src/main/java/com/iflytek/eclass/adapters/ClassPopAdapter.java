/*
 * Shows the classes held in the application's shared class list as selectable rows. The row whose
 * id equals the stored current id gets a visible tick and orange text. The adapter keeps no copy
 * of the list: count, items and row text are read from the application object each time. Rows are
 * recycled through a holder kept in the view's tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.mvc.EClassApplication;

public class ClassPopAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String mCurrentClassId;
	private EClassApplication app ;
	public ClassPopAdapter(Context context,String classid) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		app = (EClassApplication) context.getApplicationContext();
		this.mCurrentClassId = classid;
	}
	
	/**
	 * Only stores the id; rows pick up the new highlight the next time the list view redraws them.
	 */
	public void setClassId(String classId) {
		this.mCurrentClassId = classId;
	}

	@Override
	public int getCount() {
		return app.getClassList().size();
	}

	@Override
	public Object getItem(int position) {
		return app.getClassList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.clazz_select_item, null);
			viewHolder.className = (TextView) convertView.findViewById(R.id.className);
			viewHolder.class_item =  (LinearLayout) convertView.findViewById(R.id.class_item);
			viewHolder.class_select = (ImageView) convertView.findViewById(R.id.select_tick);
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		viewHolder.className.setText(app.getClassList().get(position).getClassName());
		// A null stored id matches no row. Both branches set the tick and the colour because a
		// recycled row may still carry the other state.
		if(app.getClassList().get(position).getClassId().equals(mCurrentClassId)) {
		    viewHolder.class_select.setVisibility(View.VISIBLE);
		    viewHolder.className.setTextColor(AppUtils.getColor(R.color.orange_txt));
		} else {
    		viewHolder.class_select.setVisibility(View.GONE);
    		viewHolder.className.setTextColor(AppUtils.getColor(R.color.black));
		}
		
		return convertView;
	}


	
	
	public class ViewHolder {
		TextView className ;
		LinearLayout class_item;
		ImageView class_select;
		
	}

}
