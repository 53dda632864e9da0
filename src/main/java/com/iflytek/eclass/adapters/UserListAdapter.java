/*
 * Shows users as rows with a round avatar, a name and a checkbox that mirrors
 * UserModel.isSelected(). The data list and getItem come from ArrayListAdapter, and rows are
 * recycled through ViewChildHolder.
 */
package com.iflytek.eclass.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;

import com.iflytek.eclass.models.UserModel;
import com.utils.BitmapManager;

public class UserListAdapter extends ArrayListAdapter<UserModel>{

	/**
	 * Both are read once, when the adapter is created, from the AppContext singleton.
	 */
	private AppContext appContext = AppContext.getInstance();
	private BitmapManager bitmapManager = appContext.getBitmapManager();
	
	public UserListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_conversation_contact_child, null);
			holder = new ViewChildHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.view_item_contact_child_tv);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.view_item_contact_child_icon);
			holder.cbSelected = (CheckBox)convertView.findViewById(R.id.cb_user_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}

		final UserModel item = (UserModel) getItem(position);
		// Loads the avatar's middle-size image into the icon view as a round image.
		bitmapManager.displayRoundImage(item.getAvatar().getMiddle(), holder.ivIcon, -1);
		holder.tvName.setText(item.getUserName());
		holder.cbSelected.setChecked(item.isSelected());
		// The checkbox only shows the model's selection, and the user cannot toggle it directly,
		// so a selection change must go through the model and a rebind.
		holder.cbSelected.setClickable(false);
		return convertView;
	}
	
	static class ViewChildHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public CheckBox cbSelected;
	}
}
