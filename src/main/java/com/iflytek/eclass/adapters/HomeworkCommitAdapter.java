/*
 * Shows one row per homework in the given list, with its title and content as styled HTML text
 * plus its commit and uncommit counts, and sets two click targets on each row. The commit button
 * opens HomeworkCommitView for a result, using the row position as the request code, so the
 * hosting HomewrokCommitListView can tell which row the result belongs to. The row body opens
 * TaskDetailView for the homework, but only when the application holds a class list. The list is
 * kept as passed, not copied, so changes made to it show once the adapter is refreshed.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.HomeworkCommitView;
import com.iflytek.eclass.views.HomewrokCommitListView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.utilities.Util;
import com.utils.CollectionUtils;

import java.util.List;

/**
 * 教师端作业提交情况适配器
 */
public class HomeworkCommitAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<HomeworkListModel> mList;

	/**
	 * Application instance whose class list supplies the class_id when the row body is clicked.
	 */
	private EClassApplication app;

	public HomeworkCommitAdapter(Context context, List<HomeworkListModel> list) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(mContext);
		app = ((EClassApplication) context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.list_commit_homework_item, null);
			holder.homeworkTitle = (TextView) view.findViewById(R.id.homework_title);
			holder.btnSubmit = (Button) view.findViewById(R.id.btn_commit);
			holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
			holder.commitNum = (TextView) view.findViewById(R.id.already_commit_number);
			holder.unCommitNum = (TextView) view.findViewById(R.id.unmarking_number);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String tmpTitle = mList.get(position).getTitle();
		tmpTitle = Util.Str2Unicode(tmpTitle);
		// 前面加上蓝色的#
		tmpTitle = "<font color='#576b95'>#" + tmpTitle + "#</font>";
		String tmpContent = mList.get(position).getContent();
		tmpContent = Util.Str2Unicode(tmpContent);
		// Content that is null, empty or the literal text "null" becomes empty, so the row shows
		// only the title instead of the word null.
		if (tmpContent == null || tmpContent.equals("") || tmpContent.equals("null")) {
			tmpContent = "";
		}
		holder.homeworkTitle.setText(Html.fromHtml(tmpTitle + " " + tmpContent));
		// Prefixing "" turns the count into a String. Passing the int alone would pick the setText
		// overload that treats it as a string resource id.
		holder.commitNum.setText("" + mList.get(position).getCommitCount());
		holder.unCommitNum.setText("" + mList.get(position).getUnCommitCount());
		holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The startActivityForResult call below casts mContext to HomewrokCommitListView,
				// so any other context type throws ClassCastException when the button is clicked.
				Intent intent = new Intent(mContext, HomeworkCommitView.class);
				// The homework id is sent as a String here, while the row-body click sends it
				// unconverted as taskId.
				intent.putExtra("homeworkIds", "" + mList.get(position).getHomeworkId());
				intent.putExtra("homeworkTitle", mList.get(position).getTitle());
				intent.putExtra("pubLevel", mList.get(position).getPubLevel());
				intent.putExtra("userId", mList.get(position).getUserId());
				((HomewrokCommitListView) mContext).startActivityForResult(intent, position);

			}
		});

		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, TaskDetailView.class);
				intent.putExtra("taskId", mList.get(position).getHomeworkId());
				// Checks the class list through the static accessor but reads it through app
				// below. With no classes it only shows the class-list error and does not open the
				// detail view.
				if (CollectionUtils.isEmpty(EClassApplication.getApplication().getClassList())) {
					UIhelper.showClassListException(mContext);
				} else {
					// A failure while reading the first class id is only logged, and the detail
					// view still opens without class_id.
					try {
						intent.putExtra("class_id", app.getClassList().get(0).getClassId());
					} catch (Exception e) {
						LogUtil.error("ServiceError", "user has no classId");
					}
					mContext.startActivity(intent);
				}
			}
		});

		return view;
	}

	class ViewHolder {
		TextView homeworkTitle;
		Button btnSubmit;
		LinearLayout rootLayout;
		TextView commitNum;
		TextView unCommitNum;
	}
}
