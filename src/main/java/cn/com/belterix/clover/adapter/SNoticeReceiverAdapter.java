/*
 * Shows the grades as groups and their classes as children of an expandable list, with rows built
 * in code instead of from layouts. A grade row holds a check box at child 0 and a name at child 1,
 * and its box reports onGroupSelect to the operation. A class row is a single non-clickable
 * CheckBox, whose click the list itself handles. The adapter only shows the selected and checked
 * flags of TagItem and ClassNoticeReceiver; whoever handles the operation changes them and
 * refreshes the list.
 */
package cn.com.belterix.clover.adapter;

import java.util.List;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;

/**
 * The receivers an administrator picks for a school notice: the grades, each with its classes.
 * A grade's box and a class row are handed to the SNoticeReceiverOperation, which changes the
 * choice.
 */
public class SNoticeReceiverAdapter extends BaseExpandableListAdapter {

	public interface SNoticeReceiverOperation {
		void onGroupSelect(int groupIndex);

		void onChildSelect(int groupIndex, int childIndex);
	}

	private final List<TagItem> groups;
	private final Context context;
	private SNoticeReceiverOperation operation;

	public SNoticeReceiverAdapter(List<TagItem> groups, Context context) {
		this.groups = groups;
		this.context = context;
	}

	public void setOperation(SNoticeReceiverOperation operation) {
		this.operation = operation;
	}

	public List<TagItem> getGroupList() {
		return groups;
	}

	@Override
	public int getGroupCount() {
		// A null grade list counts as empty.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A grade without a class list has no children rather than failing.
		List<ClassNoticeReceiver> clazzs = groups.get(groupPosition).getClazzs();
		return clazzs == null ? 0 : clazzs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount this assumes the grade's class list exists, which holds as long
		// as the list only asks for children that getChildrenCount reported.
		return groups.get(groupPosition).getClazzs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the grade or class lists change.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The box ticks the whole grade; a tap on the grade's name is left to the list, which opens the grade.
		LinearLayout row = (LinearLayout) convertView;
		// The row is built once; a reused row is then read by position, so the box must stay child
		// 0 and the text child 1.
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// A 48 dp minimum height, e.g. 144 px at density 3.
			row.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
			CheckBox box = new CheckBox(context);
			// A focusable child inside a list row would take the row's clicks, so the box gives up
			// focus to leave the grade's name tap to the list.
			box.setFocusable(false);
			row.addView(box);
			row.addView(new TextView(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		CheckBox box = (CheckBox) row.getChildAt(0);
		TagItem item = groups.get(groupPosition);
		((TextView) row.getChildAt(1)).setText(item.getGradeName() != null ? item.getGradeName() : item.getTitle());
		box.setChecked(item.isSelected());
		// A disabled grade still shows its check state but ignores taps on the box.
		box.setEnabled(item.isEnabled());
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operation != null) {
					operation.onGroupSelect(groupPosition);
				}
			}
		});
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is cast to CheckBox, which holds because this method only ever returns
		// check boxes.
		CheckBox box = convertView == null ? new CheckBox(context) : (CheckBox) convertView;
		ClassNoticeReceiver receiver = groups.get(groupPosition).getClazzs().get(childPosition);
		// A 32 dp left indent puts classes under their grade, e.g. 96 px at density 3.
		int pad = (int) (32 * context.getResources().getDisplayMetrics().density);
		box.setPadding(pad, box.getPaddingTop(), box.getPaddingRight(), box.getPaddingBottom());
		box.setText(receiver.getName());
		box.setChecked(receiver.isChecked());
		// The row's click is the list's child click, handled by the fragment.
		box.setClickable(false);
		box.setFocusable(false);
		return box;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or ExpandableListView would not report the child clicks
		// that change the class choice.
		return true;
	}
}
