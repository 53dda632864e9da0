/*
 * Full-screen popup that lists classes so the user can pick one. The constructor inflates the list
 * layout, attaches the inner adapter over the caller's ClassData list, and makes a tap on the
 * outside area dismiss the window. A row tap moves the selected flag to that entry, redraws the
 * list, reports the class id and name to the optional OnClassSelectedListener and closes the
 * popup. The selection is stored in the ClassData objects themselves, so the caller's list still
 * reflects the choice after the popup is dismissed.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;

import java.util.ArrayList;

/**
 * 群组管理 选择班级
 * 
 */
public class GroupClassListPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ClassListAdapter mAdapter;
	/**
	 * Held by reference; onItemClick writes the selected flags into these same objects.
	 */
	private ArrayList<ClassData> mData;
	private OnClassSelectedListener mListener;

	public GroupClassListPopWindow(final Context context, ArrayList<ClassData> data) {
		super();
		mContext = context;
		mData = data;
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_class_select_list, null);
		setContentView(view);
		
		ListView classpopListView = (ListView) view.findViewById(R.id.class_list);
		View blackOutside = (View) view.findViewById(R.id.class_select_outside);
		
		mAdapter = new ClassListAdapter();
		classpopListView.setAdapter(mAdapter);

		// Touchable and focusable so the popup takes input; it fills the parent both ways and gets
		// a fully transparent ColorDrawable as its window background.
		setTouchable(true);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00);
		setBackgroundDrawable(dw);

		blackOutside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		classpopListView.setOnItemClickListener(this);

		update();
	}
	
	public void setOnClassSelectedListener(OnClassSelectedListener l) {
		mListener = l;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Exactly one entry ends up selected: the tapped row is set and every other row is cleared
		// before the list redraws.
		mData.get(position).setSelected(true);
		for (int i = 0; i < mData.size(); i++) {
			if (i != position) {
				mData.get(i).setSelected(false);
			}
		}
		mAdapter.notifyDataSetChanged();
		ClassData data = mData.get(position);
		// The listener is optional; without one, the popup still updates the flags and closes.
		if(mListener != null) {
			mListener.onClassSelected(data.getClassId(), data.getClassName());
		}
		dismiss();
	}

	public interface OnClassSelectedListener {
		public void onClassSelected(String clazzId, String className);
	}
	
	public static class ClassData {
		private String classId;
		private String className;
		private boolean isSelected;
		
		public ClassData() {
			
		}
		
		public ClassData(String cid, String cn, boolean is) {
			classId = cid;
			className = cn;
			isSelected = is;
		}
		
		public String getClassId() {
			return classId;
		}
		public void setClassId(String classId) {
			this.classId = classId;
		}
		public String getClassName() {
			return className;
		}
		public void setClassName(String className) {
			this.className = className;
		}
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	public class ClassListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; since getItem returns null, entries are read from mData
			// directly.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is offered, and caches its child views in
			// a ViewHolder stored as the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.clazz_select_item, null);
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.class_item);
				viewHolder.className = (TextView) convertView.findViewById(R.id.className);
				viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_tick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.className.setText(mData.get(position).getClassName());
			// Both branches set tick visibility and text colour because a recycled row may still
			// carry the other state.
			if (mData.get(position).isSelected()) {
				viewHolder.selectImg.setVisibility(View.VISIBLE);
				viewHolder.className.setTextColor(mContext.getResources().getColor(R.color.orange_txt));
			} else {
				viewHolder.selectImg.setVisibility(View.GONE);
				mContext.getResources();
				viewHolder.className.setTextColor(AppUtils.getColor(R.color.black));
			}
			return convertView;
		}

	}

	public class ViewHolder {
		LinearLayout itemLayout;
		TextView className;
		ImageView selectImg;
	}
}
