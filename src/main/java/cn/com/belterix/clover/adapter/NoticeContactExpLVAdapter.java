/*
 * Feeds an expandable list of notice receiver groups, each group row with a select-all checkbox
 * and each receiver row with its own checkbox. Group rows show the group name, a
 * checked-over-total count and an arrow that follows the expanded state. Child rows show an
 * avatar, the receiver name and a letter header where the sort letters change from the row above.
 * A child checkbox click only reports the toggled value to the listener and does not touch the
 * model. A group checkbox click writes the group's checked flag itself, tells the listener and
 * then redraws the whole list.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.clover.model.ClassNoticeReceiver;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeContactExpLVAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<ClassNoticeGroup> groupList;
	private String baseUrl;

	private Context ctx;
	private BitmapManager bitmapManager;

	/**
	 * Format string read once from resources; getGroupView fills it with the checked count and the
	 * total, both passed as strings.
	 */
	private String countStr;
	private OnRefreshCheckedListener mRefreshCheckedListener;
	/**
	 * Shared by every child row and written only by the child click handler; it holds the value
	 * from the most recent click.
	 */
	private boolean isChecked;
	private String viewFlag;

	/**
	 * refreshAllChecked reports a group checkbox's new state; refreshChecked reports the state a
	 * receiver should switch to, the inverse of its current model flag.
	 */
	public interface OnRefreshCheckedListener {
		void refreshAllChecked(boolean checked, int groupPosition);

		void refreshChecked(boolean isChecked, int groupPosition, int childPosition);
	}

	public void setmRefreshCheckedListener(OnRefreshCheckedListener mRefreshCheckedListener) {
		this.mRefreshCheckedListener = mRefreshCheckedListener;
	}

	/**
	 * A null list is replaced by an empty one, so getGroupCount returns 0 instead of failing; the
	 * context must be non-null because resources and the inflater come from it.
	 */
	public NoticeContactExpLVAdapter(List<ClassNoticeGroup> list, Context context, String baseUrl, String viewFlag) {
		if (list != null) {
			groupList = list;
		} else {
			groupList = new ArrayList<ClassNoticeGroup>();
		}
		this.viewFlag = viewFlag;
		this.baseUrl = baseUrl;
		ctx = context;
		countStr = ctx.getResources().getString(R.string.notice_constants_count);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Replaces the data with the same null rule as the constructor and then redraws.
	 */
	public void update(List<ClassNoticeGroup> list) {
		if (list != null) {
			groupList = list;
		} else {
			groupList = new ArrayList<ClassNoticeGroup>();
		}
		notifyDataSetChanged();
	}


	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getList().get(childPosition);
	}

	/**
	 * Child ids are their positions, so an id stays valid only while the order inside its group
	 * stays the same.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A group whose receiver list is null reports zero children, so it shows as an empty group.
	 */
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getList() != null ? groupList.get(groupPosition).getList().size() : 0;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.student_list_item, null);
			holder = new ViewChildHolder();
			holder.tvName = (TextView) view.findViewById(R.id.name);
			holder.ivIcon = (ImageView) view.findViewById(R.id.image_view);
			holder.cbSelected = (CheckBox) view.findViewById(R.id.selcet_checkbox);
			holder.alphaView = (TextView) view.findViewById(R.id.alpha);
			holder.student_up_divider = (View) view.findViewById(R.id.student_up_divider);
			holder.identity = (TextView) view.findViewById(R.id.identity);
			holder.student_divider = (ImageView) view.findViewById(R.id.student_divider);
			holder.student_down_divider = (ImageView) view.findViewById(R.id.student_down_divider);
			holder.student_bottom_divider = (ImageView) view.findViewById(R.id.student_bottom_divider);
			view.setTag(holder);
		} else {
			holder = (ViewChildHolder) view.getTag();
		}
		// The identity label is never shown in this list, so it is hidden on every bind, including
		// recycled rows.
		holder.identity.setVisibility(View.GONE);
		String id = groupList.get(groupPosition).getList().get(childPosition).getId() + "";
		// Keeps only the text after the last colon, e.g. "x:y:42" gives "42"; with no colon
		// lastIndexOf returns -1 and the whole id is kept.
		id = id.substring(id.lastIndexOf(":") + 1);
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(baseUrl, id), holder.ivIcon);
		holder.tvName.setText(groupList.get(groupPosition).getList().get(childPosition).getName());
		// Set on every bind because a recycled row still shows the previous receiver's checkbox
		// state.
		if (groupList.get(groupPosition).getList().get(childPosition).isChecked()) {
			holder.cbSelected.setChecked(true);
		} else {
			holder.cbSelected.setChecked(false);
		}
		// The model is left as it is; the row shows the new state only after the listener updates
		// the receiver and the adapter is redrawn.
		holder.cbSelected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChecked = !groupList.get(groupPosition).getList().get(childPosition).isChecked();
				if (mRefreshCheckedListener != null) {
					mRefreshCheckedListener.refreshChecked(isChecked, groupPosition, childPosition);
				}
			}

		});
		// The first child of a group hides the divider above it; every later child shows the
		// middle divider.
		if (childPosition == 0) {
			holder.student_up_divider.setVisibility(View.GONE);
			holder.student_divider.setVisibility(View.GONE);
		} else {
			holder.student_divider.setVisibility(View.VISIBLE);
		}
		// Only the last child of the last group gets the bottom divider, which closes the whole
		// list.
		if (childPosition == groupList.get(groupPosition).getList().size() - 1 && groupPosition == groupList.size() - 1) {
			holder.student_bottom_divider.setVisibility(View.VISIBLE);
		} else {
			holder.student_bottom_divider.setVisibility(View.GONE);
		}
		// The first child compares against "", so it gets a header unless its own letters are
		// empty; for letters A, A, B the headers appear on children 0 and 2, and child 1 shows the
		// up divider instead.
		String currentStr = groupList.get(groupPosition).getList().get(childPosition).getSortLetters();
		String previousStr;
		if ((childPosition - 1) >= 0) {
			previousStr = groupList.get(groupPosition).getList().get(childPosition - 1).getSortLetters();
		} else {
			previousStr = "";
		}
		if (!previousStr.equals(currentStr)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(currentStr);
			holder.student_down_divider.setVisibility(View.GONE);
			holder.student_up_divider.setVisibility(View.GONE);
		} else {
			holder.alphaView.setVisibility(View.GONE);
			holder.student_up_divider.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewGroupHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.item_notice_conversation_contact_group, null);
			holder = new ViewGroupHolder();
			holder.ivTag = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
			holder.tvName = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
			holder.tvNum = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
			holder.chechAll = (CheckBox) view.findViewById(R.id.view_item_contact_check_all);
			view.setTag(holder);
		} else {
			holder = (ViewGroupHolder) view.getTag();
		}

		holder.tvName.setText(groupList.get(groupPosition).getName());
		// A null or empty receiver list disables select-all; a null list shows 0 of 0.
		List<ClassNoticeReceiver> userList = groupList.get(groupPosition).getList();
		if (userList != null) {
			holder.tvNum.setText(String.format(countStr, groupList.get(groupPosition).getCheckedCount() + "", userList.size() + ""));
			if (userList.size() == 0) {
				holder.chechAll.setEnabled(false);
			} else {
				holder.chechAll.setEnabled(true);
			}
		} else {
			holder.chechAll.setEnabled(false);
			holder.tvNum.setText(String.format(countStr, 0 + "", 0 + ""));
		}
		if (isExpanded) {
			holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem);
		} else {
			holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_right);
		}

		if (groupList.get(groupPosition).isChecked()) {
			holder.chechAll.setChecked(true);
		} else {
			holder.chechAll.setChecked(false);
		}
		// The branch follows the group's model flag rather than the box, because the CheckBox has
		// already toggled itself before this listener runs.
		holder.chechAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupList.get(groupPosition).isChecked()) {
					((CheckBox) v).setChecked(false);
					groupList.get(groupPosition).setChecked(false);
					// Unchecking clears the checked count to 0; checking leaves the count as it
					// is.
					groupList.get(groupPosition).setCheckedCount(0);
					if (mRefreshCheckedListener != null) {
						mRefreshCheckedListener.refreshAllChecked(false, groupPosition);
					}
				} else {
					((CheckBox) v).setChecked(true);
					groupList.get(groupPosition).setChecked(true);
					if (mRefreshCheckedListener != null) {
						mRefreshCheckedListener.refreshAllChecked(true, groupPosition);
					}
				}
				// Redraws groups and children so the count text and child checkboxes reflect the
				// change.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Group ids are positions, like child ids, and are reported as stable by hasStableIds.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the group row's views so a recycled row skips the findViewById lookups.
	 */
	static class ViewGroupHolder {
		public ImageView ivTag;
		public TextView tvName;
		public TextView tvNum;
		public CheckBox chechAll;

	}

	/**
	 * Holds the receiver row's views, including the four dividers whose visibility is reset on
	 * each bind.
	 */
	static class ViewChildHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public CheckBox cbSelected;
		TextView alphaView;
		TextView identity;
		View student_up_divider;
		ImageView student_divider;
		ImageView student_down_divider;
		ImageView student_bottom_divider;

	}
}
