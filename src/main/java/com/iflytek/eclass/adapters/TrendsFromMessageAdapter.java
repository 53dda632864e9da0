/*
 * Builds one list from two parts: a fixed block of category rows showing unread counts, then one
 * MessageInfoView per message. The block has two rows for a teacher and six for anyone else. That
 * count is recomputed from the current user's role on every call, so positions shift if the role
 * changes. Callers set the public unread fields and redraw the list to update the numbers.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.MessageModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.commenviews.MessageInfoView;

import java.util.List;

/**
 * The message list of the class circle: first one row per message kind with its unread count
 * (teachers: comments and likes; others: shows, homework, scores, deadlines, comments and likes),
 * then the feeds that have news. FeedMessageView opens a kind's screen and clears its count.
 */
public class TrendsFromMessageAdapter extends BaseAdapter {

	private static final int TYPE_CATEGORY = 0;
	private static final int TYPE_MESSAGE = 1;

	/**
	 * These counts are set from outside, and a count of zero or less shows an empty counter.
	 */
	public int unreadComment;
	public int unreadLike;
	public int unreadDeadline;
	public int unreadTask;
	public int unreadScore;
	public int unreadShow;

	private Context context;
	private List<MessageModel> messages;

	public TrendsFromMessageAdapter(Context context, List<MessageModel> messages) {
		this.context = context;
		this.messages = messages;
	}

	private boolean isTeacher() {
		return "teacher".equals(EClassApplication.getApplication().getCurrentUser().getRoleName());
	}

	private int categoryCount() {
		return isTeacher() ? 2 : 6;
	}

	@Override
	public int getCount() {
		return categoryCount() + messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Category rows have no item, so getItem returns null for them. Message i sits at position
		// i plus the category count.
		int categories = categoryCount();
		return position < categories ? null : messages.get(position - categories);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types keep a recycled category row from being handed to a message position, which
	 * would break the casts in getView.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < categoryCount() ? TYPE_CATEGORY : TYPE_MESSAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int categories = categoryCount();
		if (position >= categories) {
			MessageInfoView view = convertView == null ? new MessageInfoView(context) : (MessageInfoView) convertView;
			view.initdata(context, messages.get(position - categories).getFeedModel());
			return view;
		}
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			TextView label = new TextView(context);
			label.setTextColor(0xFF333333);
			row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView count = new TextView(context);
			count.setTextColor(0xFFE53935);
			row.addView(count);
		}
		// The kinds in list order; teachers have the last two only.
		int kind = position + 6 - categories;
		// kind maps a position onto these arrays. For a teacher categories is 2, so positions 0
		// and 1 give kinds 4 and 5 (comments, likes). For anyone else positions 0 to 5 give kinds
		// 0 to 5.
		int[] labels = {R.string.message_category_show, R.string.message_category_homework,
				R.string.message_category_score, R.string.message_category_deadline, R.string.comment, R.string.praise};
		int[] counts = {unreadShow, unreadTask, unreadScore, unreadDeadline, unreadComment, unreadLike};
		((TextView) row.getChildAt(0)).setText(labels[kind]);
		((TextView) row.getChildAt(1)).setText(counts[kind] > 0 ? String.valueOf(counts[kind]) : "");
		return row;
	}
}
