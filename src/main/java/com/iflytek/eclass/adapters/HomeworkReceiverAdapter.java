/*
 * Backs an expandable receiver picker in which each group is a class and its children are that
 * class's users. Selection state lives in the selected flags on the models: views only read those
 * flags, and clicks on the group or child checkboxes only report the new value to an
 * OnRefreshCheckedListener. The models change only if that listener changes them, for example
 * through setChildState. Group headers show a selected-of-total count built from
 * getChildSelectedCount. Child rows show a first-letter header when the letter changes from the
 * previous child, along with dividers and an avatar loaded through ImageLoader.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选接收人adapter
 */
public class HomeworkReceiverAdapter extends BaseExpandableListAdapter {
	/**
	 * Replaced by the constructor's list, which is kept rather than copied, so group and child
	 * positions index straight into the caller's data.
	 */
	private ArrayList<ClazzConnectModel> ccm = new ArrayList<ClazzConnectModel>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Format string filled in getGroupView with two strings: the selected count first, then the
	 * total.
	 */
	private String countStr;

	private OnRefreshCheckedListener mRefreshCheckedListener;

	private EClassApplication app;

	public HomeworkReceiverAdapter(Context mContext, ArrayList<ClazzConnectModel> ccm, EClassApplication app) {
		super();
		this.mContext = mContext;
		this.ccm = ccm;
		this.countStr = mContext.getResources().getString(R.string.notice_constants_count);
		this.inflater = LayoutInflater.from(mContext);
		this.app = app;
	}

	public int getGroupCount() {
		return ccm.size();
	}

	public int getChildrenCount(int groupPosition) {
		return ccm.get(groupPosition).getConnector().size();
	}

	public Object getGroup(int groupPosition) {
		return ccm.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return ccm.get(groupPosition).getConnector().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Binds one class header: its name, the selected/total count, the expand arrow and the
	 * select-all checkbox. The checked state of that checkbox always comes from
	 * group.isSelected(), not from the view.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		ViewGroupHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_notice_conversation_contact_group, null);// 加载布局
			holder = new ViewGroupHolder();
			holder.ivTag = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
			holder.tvName = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
			holder.tvNum = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
			holder.chechAll = (CheckBox) view.findViewById(R.id.view_item_contact_check_all);
			view.setTag(holder);
		} else {
			holder = (ViewGroupHolder) view.getTag();
		}
		final ClazzConnectModel group = ccm.get(groupPosition);
		holder.tvName.setText(group.getClassName());
		final List<UserModel> userList = group.getConnector();
		// A null user list shows 0 of 0, and an empty one shows its own counts. Both cases disable
		// select-all, so a class without users cannot be toggled.
		if (userList != null) {
			int selectedCount = this.getChildSelectedCount(group);
			holder.tvNum.setText(String.format(countStr, "" + selectedCount, String.valueOf(userList.size())));
			if (userList.size() == 0) {
				// 没有选择的人
				holder.chechAll.setEnabled(false);
			} else {
				// 有选择的人
				holder.chechAll.setEnabled(true);
			}
		} else {
			// 没有选择的人
			holder.chechAll.setEnabled(false);
			holder.tvNum.setText(String.format(countStr, "0", "0"));
		}
		// 判断是否下拉
		if (isExpanded) {
			holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem);
		} else {
			holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_right);
		}
		// 判断分组是否选中
		if (group.isSelected()) {
			holder.chechAll.setChecked(true);
		} else {
			holder.chechAll.setChecked(false);
		}

		// The click reads the model, not the checkbox: it sets the box to the opposite of
		// group.isSelected() and reports that value. notifyDataSetChanged then rebinds every
		// header from the models, so unless the listener changed the group's flag, the box returns
		// to its old state.
		holder.chechAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (group.isSelected()) {
					// 取消选择
					((CheckBox) v).setChecked(false);
					if (HomeworkReceiverAdapter.this.mRefreshCheckedListener != null) {
						HomeworkReceiverAdapter.this.mRefreshCheckedListener.onGroupChecked(false, groupPosition);
					}
				} else {
					// 选择
					((CheckBox) v).setChecked(true);
					if (HomeworkReceiverAdapter.this.mRefreshCheckedListener != null) {
						HomeworkReceiverAdapter.this.mRefreshCheckedListener.onGroupChecked(true, groupPosition);
					}
				}
				HomeworkReceiverAdapter.this.notifyDataSetChanged();
			};
		});
		return view;
	}

	/**
	 * 获取被选中的人
	 */
	public List<UserModel> getChildSelectedList(ClazzConnectModel group) {
		// Collects the users whose flag is set, in list order. The group's connector list must not
		// be null here.
		List<UserModel> selected = new ArrayList<UserModel>();
		List<UserModel> userList = group.getConnector();
		for (UserModel user : userList) {
			if (user.isSelected()) {
				selected.add(user);
			}
		}
		return selected;
	}

	/**
	 * 获取被选中的人数
	 */
	public int getChildSelectedCount(ClazzConnectModel group) {
		int count = 0;
		// Counts by building the full selected list, so binding each header walks all users in
		// that class.
		count = this.getChildSelectedList(group).size();
		return count;
	}

	/**
	 * 设置子节点的状态
	 */
	public void setChildState(ClazzConnectModel group, boolean isSelectAll) {
		// Sets every user's flag to isSelectAll but leaves the group's own flag unchanged, so the
		// group flag has to be set separately.
		List<UserModel> userList = group.getConnector();
		for (UserModel user : userList) {
			user.setSelected(isSelectAll);
		}
	}

	/**
	 * Binds one user row, with the checkbox showing child.isSelected(). Recycled rows carry over
	 * old divider and header visibility, so every divider and the letter header are set again on
	 * each call.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewChildHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.student_list_item, null);
			holder = new ViewChildHolder();
			holder.tvGroupTitle = (TextView) convertView.findViewById(R.id.alpha);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.image_view);
			holder.cbSelected = (CheckBox) convertView.findViewById(R.id.selcet_checkbox);
			holder.identity = (TextView) convertView.findViewById(R.id.identity);
			holder.student_up_divider = (ImageView) convertView.findViewById(R.id.student_up_divider);
			holder.student_divider = (ImageView) convertView.findViewById(R.id.student_divider);
			holder.student_down_divider = (ImageView) convertView.findViewById(R.id.student_down_divider);
			holder.student_bottom_divider = (ImageView) convertView.findViewById(R.id.student_bottom_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		final ClazzConnectModel group = ccm.get(groupPosition);
		final UserModel child = group.getConnector().get(childPosition);
		holder.tvName.setText(child.getUserName());
		holder.cbSelected.setVisibility(View.VISIBLE);
		// 判断子节点是否选择了
		if (child.isSelected()) {
			holder.cbSelected.setChecked(true);
		} else {
			holder.cbSelected.setChecked(false);
		}
		holder.cbSelected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the toggled model value rather than the checkbox's own state. This
				// handler does not write the model, so without a listener the box shows a change
				// the model does not hold until the next rebind.
				boolean isSelect = !child.isSelected();
				if (HomeworkReceiverAdapter.this.mRefreshCheckedListener != null) {
					HomeworkReceiverAdapter.this.mRefreshCheckedListener.onChildChecked(isSelect, groupPosition,
							childPosition);
				}
			}
		});
		holder.identity.setVisibility(View.GONE);

		holder.student_divider.setVisibility(View.VISIBLE);
		holder.student_down_divider.setVisibility(View.VISIBLE);
		// The first child has no row above it, so its top and middle dividers are hidden.
		if (childPosition == 0) {
			holder.student_up_divider.setVisibility(View.GONE);
			holder.student_divider.setVisibility(View.GONE);

		}
		// Only the last user of the last class gets the bottom divider; with two classes of three
		// users each, that is group 1, child 2.
		if (childPosition == group.getConnector().size() - 1 && groupPosition == ccm.size() - 1) {
			holder.student_bottom_divider.setVisibility(View.VISIBLE);
		} else {
			holder.student_bottom_divider.setVisibility(View.GONE);
		}

		// A letter header shows on row 0 and on any row whose first letter differs from the
		// previous child's in the same class. For example, letters A, A, B show headers on rows 0
		// and 2 only, and row 1 shows its top divider instead.
		String curFirstLetter = child.getFirstLetter();
		String preFirstLetter = "";

		if (childPosition >= 1) {
			if (childPosition >= 1) {
				ClazzConnectModel pre = this.ccm.get(groupPosition);
				preFirstLetter = pre.getConnector().get(childPosition - 1).getFirstLetter();
			}
			if (curFirstLetter.equals(preFirstLetter)) {
				holder.tvGroupTitle.setVisibility(View.GONE);
				holder.student_up_divider.setVisibility(View.VISIBLE);
			} else {
				holder.tvGroupTitle.setVisibility(View.VISIBLE);
				holder.tvGroupTitle.setText(curFirstLetter);
				holder.student_down_divider.setVisibility(View.GONE);
				holder.student_up_divider.setVisibility(View.GONE);
			}
		} else {
			holder.tvGroupTitle.setVisibility(View.VISIBLE);
			holder.tvGroupTitle.setText(curFirstLetter);
			holder.student_down_divider.setVisibility(View.GONE);
			holder.student_up_divider.setVisibility(View.GONE);
		}

		//设置头像
		if (child.isActive()) {
			String avatarUrl = child.getAvatar().getMiddle();
			if(avatarUrl != null && !avatarUrl.equals("")){
				ImageLoader.getInstance().displayImage(child.getAvatar().getMiddle(), holder.ivIcon, app.getOptionsForThumb());
			} else {
				holder.ivIcon.setImageResource(R.drawable.default_avatar);
			}
		} else {
			holder.ivIcon.setImageResource(R.drawable.contact_inactive_photo_m);

		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Kept in the header view's tag so recycled headers skip findViewById.
	 */
	private static class ViewGroupHolder {
		public ImageView ivTag;
		public TextView tvName;
		public TextView tvNum;
		public CheckBox chechAll;
	}

	private static class ViewChildHolder {
		TextView tvGroupTitle;
		TextView tvName;
		ImageView ivIcon;
		CheckBox cbSelected;
		TextView identity;
		ImageView student_up_divider;
		ImageView student_down_divider;
		ImageView student_divider;
		ImageView student_bottom_divider;
	}

	/**
	 * 选择人listener
	 */
	public interface OnRefreshCheckedListener {
		/**
		 * Called with the toggled value and the positions of the child and its group, which index
		 * into the list given to the constructor.
		 */
		public void onChildChecked(boolean isChecked, int groupPosition, int childPosition);

		/**
		 * Called with the value the group's select-all should take and the group position.
		 */
		public void onGroupChecked(boolean isChecked, int groupPosition);

	}

	/**
	 * 设置选择人listener
	 */
	public void setmRefreshCheckedListener(OnRefreshCheckedListener mRefreshCheckedListener) {
		this.mRefreshCheckedListener = mRefreshCheckedListener;
	}

}
