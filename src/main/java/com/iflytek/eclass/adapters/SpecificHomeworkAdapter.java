/*
 * Renders homework rows for a list: each row gets a date header grouped by creation day, a title,
 * content, a type icon, commit or read statistics and a commit button. The button's look depends
 * on an upload status that the constructor and every notifyDataSetChanged copy from
 * HomeworkAsyncCommitImple's records into the models. A row click opens the arrange screen for
 * unassigned homework, the task detail for commitType 1, or else fetches a feed id over HTTP and
 * opens the feed detail. A commit click first asks the server whether the homework still exists,
 * then go() starts a submit screen for result through the host chosen by activityType.
 */
package com.iflytek.eclass.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.api.asyncupload.HomeworkAsyncCommitImple;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.HomeworkCardActivity;
import com.iflytek.eclass.views.HomeworkCommitView;
import com.iflytek.eclass.views.HomeworkLibraryActivity;
import com.iflytek.eclass.views.HomeworkOralSubmitView;
import com.iflytek.eclass.views.HomeworkTeacherArrangeView;
import com.iflytek.eclass.views.HomewrokCommitListView;
import com.iflytek.eclass.views.StuHomeworkListView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.eclass.views.TeacherHomeworkListView;
import com.iflytek.eclass.views.UpLoadTaskListActivity;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * The adapter keeps a reference to the caller's list, not a copy, so changes the caller makes to
 * it appear after notifyDataSetChanged.
 */
@SuppressLint("InflateParams")
public class SpecificHomeworkAdapter extends BaseAdapter {

	/**
	 * Modes for activityType. go() only acts on HOMEWORK_COMMIT and STUDENT_HOMEWORK, each of
	 * which needs a specific host type.
	 */
	public static final int HOMEWORK_COMMIT = 1;
	public static final int STUDENT_HOMEWORK = 2;
	public static final int TEACHER_HOMEWORK = 3;

	private LayoutInflater mInflater;
	private List<HomeworkListModel> mList;

	private Context mContext;
	private static final String TAG = "SpecificHomeworkAdapter";
	private HomeworkAsyncCommitImple homeworkCommitImple;

	private EClassApplication app;
	/**
	 * Holds [year, month, day, hour], set once in the constructor, so the day labels from timeShow
	 * are relative to the day the adapter was built.
	 */
	ArrayList<Integer> today = new ArrayList<Integer>();
	/**
	 * Stays 0 unless a constructor sets it, and 0 matches no mode, so go() would start nothing.
	 */
	private int activityType = 0;

	/**
	 * Is null when the Context constructor is used alone; the STUDENT_HOMEWORK path casts it, so
	 * that mode needs a fragment constructor.
	 */
	private BaseFragment baseFragment = null;

	public SpecificHomeworkAdapter(Context context,
			List<HomeworkListModel> list, EClassApplication app,
			int activityType) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		this.today = getDate(new Timestamp(System.currentTimeMillis()));
		this.app = app;
		this.activityType = activityType;
		homeworkCommitImple = HomeworkAsyncCommitImple.getInstance(context);
		
		// Runs last because it reads both homeworkCommitImple and mList, which are assigned above.
		checkHomewokStatus();
	}
	
	/**
	 * Only the six-argument constructor sets this; it fires when the server reports that a
	 * homework was deleted, and stays null otherwise, so nothing refreshes.
	 */
	private DataProvider.DataChange callback;

	public SpecificHomeworkAdapter(BaseFragment fragment,
			List<HomeworkListModel> list, EClassApplication app,
			int activityType, boolean isFragement, DataProvider.DataChange callback) {
		
		// Chains through the five-argument constructor, which derives mContext from the fragment
		// and then stores the fragment itself.
		this(fragment,list,app,activityType,isFragement);
		baseFragment = fragment;
		this.callback = callback;
	}
	
	public SpecificHomeworkAdapter(BaseFragment fragment,
			List<HomeworkListModel> list, EClassApplication app,
			int activityType, boolean isFragement) {
		// mContext becomes whatever getContext() returns, so the casts to TeacherHomeworkListView
		// and HomewrokCommitListView are made on that host.
		this(fragment.getContext(),list,app,activityType);
		baseFragment = fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		LogUtil.error(TAG, "enter notifyDataSetChange");
		super.notifyDataSetChanged();
		// Re-copies upload statuses into the models on each refresh request, so a status recorded
		// since the last bind shows when rows are redrawn.
		checkHomewokStatus();
	}
	
	/**
	 * For each model, scans the upload records for a matching homework id and copies the first
	 * match's status. Models with no match keep their old status. A null or empty record list
	 * changes nothing. Example: if the records hold id 42 twice, with status 3 and then 1, model
	 * 42 gets 3.
	 */
	private void checkHomewokStatus() {
		List<HomeworkInfo> homeworkInfoList =
				homeworkCommitImple.getUploadHomeworkInfoList();
		
		if (homeworkInfoList == null || homeworkInfoList.size() == 0) {
			return;
		}
		
		for (HomeworkListModel homeworkModel: mList) {
			int homeworkId = homeworkModel.getHomeworkId();
			LogUtil.error(TAG, "list homeworkId " + homeworkId);
			
			for (HomeworkInfo info: homeworkInfoList) {
				if(homeworkId == info.getHomeworkid()) {
					LogUtil.error(TAG, "find one");
					// updateCommitBtnStatus treats 1 and 2 as uploading, 3 as failed and any other
					// value as ready to submit.
					homeworkModel.setHomeworkStatus(info.getStatus());
					break;
				}
			}
		}
		
		LogUtil.error(TAG, "update data from DB");
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the row position as the id, not the homework id.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		LogUtil.error(TAG, "enter getView");
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_homework_item_new, null);
			viewHolder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.root_layout);
			viewHolder.date_layout = (RelativeLayout) convertView
					.findViewById(R.id.date_layout);
			viewHolder.showHomeworkTime = (TextView) convertView
					.findViewById(R.id.show_homework_time);
			viewHolder.showHomeworkDeadtime = (TextView) convertView
					.findViewById(R.id.show_homework_deadtime);
			viewHolder.day = (TextView) convertView.findViewById(R.id.time_day);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.homework_title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.homework_content);
			viewHolder.commitNumber = (TextView) convertView
					.findViewById(R.id.already_commit_number);
			viewHolder.unMarkingNumber = (TextView) convertView
					.findViewById(R.id.unmarking_number);
			viewHolder.unmarkingText = (TextView) convertView
					.findViewById(R.id.unmarking_text);
			viewHolder.commitBtn = (Button) convertView
					.findViewById(R.id.btn_commit);
			viewHolder.divideLine = convertView.findViewById(R.id.divide_line);
			viewHolder.alreadyCommit_text = (TextView) convertView
					.findViewById(R.id.already_commit_text);
			viewHolder.draft = (ImageView) convertView.findViewById(R.id.draft);
			viewHolder.homework_type = (ImageView) convertView
					.findViewById(R.id.homework_type);
			viewHolder.bottom_stastics=convertView.findViewById(R.id.bottom_stastics);
			viewHolder.bottom_stastics_sepline=convertView.findViewById(R.id.bottom_stastics_sepline);
			// The holder is stored in the tag so recycled rows skip the findViewById lookups
			// above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final HomeworkListModel item = mList.get(position);
		final int isAssign = item.getIsAssign();
		// The listener is set again on every bind, so a recycled view always acts on the item for
		// its current position.
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// isAssign 0 marks an unassigned draft. Homework types 5 and 6 open the arrange
				// screen in oral mode; all other types open it in normal mode.
				if (isAssign == 0) {
					Intent intent = new Intent(mContext,
							HomeworkTeacherArrangeView.class);
					int type = item.getHomeworkType();
					if (type == 5 || type == 6) {
						intent.putExtra("homework_type", "key_type_oral");
					} else {
						intent.putExtra("homework_type", "key_type_normal");
					}

					intent.putExtra("homeworkId", item.getHomeworkId());
					mContext.startActivity(intent);

				} else {

					if (item.getCommitType() == 1) {// type为1
						Intent intent = new Intent(mContext,
								TaskDetailView.class);
						intent.putExtra("taskId", item.getHomeworkId());
						// The teacher branch casts mContext to TeacherHomeworkListView to read the
						// selected class. Other roles need at least one class and use the first
						// one in the app's class list.
						if (app.getCurrentUser().getRoleName()
								.equals("teacher")) {
							intent.putExtra("class_id", ((TeacherHomeworkListView) mContext)
									.getCurrentClassId());
						} else {
							if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
								UIhelper.showClassListException(mContext);
								return;
							}
							intent.putExtra("class_id", app.getClassList()
									.get(0).getClassId());
						}
						intent.putExtra("HomeWorkFeed",
								(Serializable) mList.get(position));
						intent.putExtra("homeworkType",
								mList.get(position).getHomeworkType());
						mContext.startActivity(intent);
					} else {
						// Any commitType other than 1 has no direct screen; the row instead
						// resolves a feed id asynchronously and opens the feed detail from the
						// response.
						getFeedId(position);
					}

				}

			}
		});
		// Timestamp.valueOf throws IllegalArgumentException unless createTime is in yyyy-mm-dd
		// hh:mm:ss form, and no code here catches it.
		Timestamp times = Timestamp.valueOf(item.getCreateTime());
		ArrayList<Integer> date = getDate(times);
		String time = timeShow(date);
		// Only the first row of each calendar day shows a date header; later rows on the same day
		// show a divider instead. This relies on rows from the same day sitting next to each other
		// in mList.
		if (isSameDay(date, position)) {

			viewHolder.day.setVisibility(View.INVISIBLE);
			viewHolder.date_layout.setVisibility(View.GONE);
			viewHolder.divideLine.setVisibility(View.VISIBLE);
		} else {
			viewHolder.date_layout.setVisibility(View.VISIBLE);
			viewHolder.divideLine.setVisibility(View.GONE);
			// Older dates show a month string followed by a day string, both built from format
			// resources. The earlier setText(day) is replaced by the combined text, and no year is
			// shown even for other years.
			if (time.equals("otherDay") || time.equals("lastyear")) {
				viewHolder.day.setVisibility(View.VISIBLE);
				String sday = mContext.getResources().getString(
						R.string.archive_growth_day);
				String day = String.format(sday, date.get(2));
				viewHolder.day.setText(day);
				String sFormat1 = mContext.getResources().getString(
						R.string.archive_growth_month_day);
				String text1 = String.format(sFormat1, date.get(1));
				viewHolder.day.setText(text1 + day);
			} else {
				viewHolder.day.setVisibility(View.VISIBLE);
				viewHolder.day.setText(time);
			}
		}

		// The title is passed through Util.Str2Unicode and then wrapped in # marks.
		String title = Util.Str2Unicode(item.getTitle());
		title = "#" + title + "#";
		viewHolder.title.setText(title);
		String content = "";
		boolean hasContent = false;

		if (!StringUtils.isEmpty(item.getContent())) {

			content = Util.Str2Unicode(item.getContent());
			// The literal text "null" counts as no content, as does an empty result from the
			// conversion.
			if (content == null || content.equals("") ||content.equals("null")) {
				content = "";
				hasContent = false;
			} else {

				hasContent = true;
			}
		}
		int homeworkType = item.getHomeworkType();
		if (homeworkType == 6 || homeworkType == 5) {
			viewHolder.homework_type.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_kyznpc));
		} else {
			viewHolder.homework_type.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_zdyzy));
		}

		boolean hasOralContent = false;
		String oralContent = "";
		// Evaluation text is only read for homework type 6.
		if (homeworkType == 6) {
			if (!StringUtils.isEmpty(item.getEvaluateContent())) {
				hasOralContent = true;
				oralContent = item.getEvaluateContent();
			}
		}

		String finalContent = "";
		// Written content wins whenever it exists. Evaluation text is used only when there is no
		// written content, and if both are missing the content view is hidden.
		if (hasContent && hasOralContent) {
			finalContent = content;
		} else if (hasContent && !hasOralContent) {
			finalContent = content;
		} else if (!hasContent && hasOralContent) {
			finalContent = oralContent;
		}

		if (StringUtils.isEmpty(finalContent)) {
			viewHolder.content.setVisibility(View.GONE);
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		viewHolder.content.setText(finalContent);

		// Drafts show the draft mark without statistics. Assigned rows first reset every statistic
		// view to VISIBLE, because a recycled view may still hold GONE from a previous row.
		if (isAssign == 0) {
			viewHolder.draft.setVisibility(View.VISIBLE);
			viewHolder.bottom_stastics.setVisibility(View.GONE);
			viewHolder.bottom_stastics_sepline.setVisibility(View.GONE);
		} else {
			viewHolder.bottom_stastics.setVisibility(View.VISIBLE);
			viewHolder.bottom_stastics_sepline.setVisibility(View.VISIBLE);
			viewHolder.draft.setVisibility(View.GONE);
			viewHolder.alreadyCommit_text.setVisibility(View.VISIBLE);
			viewHolder.commitNumber.setVisibility(View.VISIBLE);
			viewHolder.unmarkingText.setVisibility(View.VISIBLE);
			viewHolder.unMarkingNumber.setVisibility(View.VISIBLE);
			viewHolder.commitBtn.setVisibility(View.VISIBLE);

			String commit = "";
			// commitType 1 counts submissions, while other types count reads. Example: commitCount
			// 12 and stuCount 30 display as 12/30, with 12 in green.
			if (mList.get(position).getCommitType() == 1) {
				commit = "<font color='#25c669'>"
						+ mList.get(position).getCommitCount() + "</font>";

			} else {
				commit = "<font color='#25c669'>"
						+ mList.get(position).getReadCount() + "</font>";

			}
			viewHolder.commitNumber.setText(Html.fromHtml(commit + "/"
					+ mList.get(position).getStuCount()));
			// The unappraised count uses the same count/total form, in red.
			String unRemark = "<font color='#f34422'>"
					+ mList.get(position).getUnAppraiseCount() + "</font>";
			viewHolder.unMarkingNumber.setText(Html.fromHtml(unRemark + "/"
					+ mList.get(position).getStuCount()));
			if (mList.get(position).getCommitType() == 1) {
				viewHolder.alreadyCommit_text.setText(mContext.getResources()
						.getString(R.string.already_commit));
				viewHolder.commitBtn.setVisibility(View.VISIBLE);

				// With no new activity, students get a grey, non-clickable "already committed"
				// button and no unmarked count. Teachers get no button and do see the unmarked
				// count.
				if (!mList.get(position).isHasNew()) {
					if (!app.getCurrentUser().getRoleName().equals("teacher")) {
						viewHolder.commitBtn.setClickable(false);
						viewHolder.commitBtn
								.setBackgroundResource(R.drawable.homework_commit_already);
						viewHolder.commitBtn
								.setText(mContext.getResources().getString(
										R.string.commit_already));
						viewHolder.commitBtn.setTextColor(Color
								.parseColor("#cacacb"));
						viewHolder.unMarkingNumber.setVisibility(View.GONE);
						viewHolder.unmarkingText.setVisibility(View.GONE);
					} else {
						viewHolder.commitBtn.setVisibility(View.GONE);
						viewHolder.unMarkingNumber.setVisibility(View.VISIBLE);
						viewHolder.unmarkingText.setVisibility(View.VISIBLE);
					}

				} else {
					// With new activity, students get a button driven by the upload status, and
					// teachers get the same layout as in the no-new case.
					if (!app.getCurrentUser().getRoleName().equals("teacher")) {
						viewHolder.unMarkingNumber.setVisibility(View.GONE);
						viewHolder.unmarkingText.setVisibility(View.GONE);
						updateCommitBtnStatus(viewHolder, mList.get(position), position);
					} else {
						viewHolder.commitBtn.setVisibility(View.GONE);
						viewHolder.unMarkingNumber.setVisibility(View.VISIBLE);
						viewHolder.unmarkingText.setVisibility(View.VISIBLE);
					}

				}

			} else if (mList.get(position).getCommitType() == 2) {

				// Read-type homework has no button and no unmarked count. A commitType other than
				// 1 or 2 keeps every view made visible above.
				viewHolder.commitBtn.setVisibility(View.GONE);
				viewHolder.unMarkingNumber.setVisibility(View.GONE);
				viewHolder.unmarkingText.setVisibility(View.GONE);
				viewHolder.alreadyCommit_text.setText(mContext.getResources()
						.getString(R.string.homework_readed));
			}

		}

		// The deadline is shortened by TimeStamptoString and prefixed with the deadline label; an
		// empty value hides the line.
		String deadTime = mList.get(position).getDeadLine();
		if (!StringUtils.isEmpty(deadTime)) {
			deadTime = TimeStamptoString(deadTime);
			deadTime = mContext.getResources().getString(
					R.string.set_homework_deadtime)
					+ deadTime;
			viewHolder.showHomeworkDeadtime.setText(deadTime);
			viewHolder.showHomeworkDeadtime.setVisibility(View.VISIBLE);
		} else {
			viewHolder.showHomeworkDeadtime.setVisibility(View.GONE);
		}

		String createTime = mList.get(position).getCreateTime();
		if (!StringUtils.isEmpty(createTime)) {
			createTime = TimeStamptoString(createTime);
			viewHolder.showHomeworkTime.setText(createTime);
			viewHolder.showHomeworkTime.setVisibility(View.VISIBLE);
		} else {
			viewHolder.showHomeworkTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void updateCommitBtnStatus(ViewHolder viewHolder,HomeworkListModel homeworkModel,int position) {
		
		LogUtil.error(TAG, "updateCommitBtnStatus homeworkStatus is " 
				+ homeworkModel.getHomeworkStatus());
		
		// The status was copied in by checkHomewokStatus. Values 1 and 2 lock the button as
		// uploading, 3 offers a link to the upload task list, and anything else offers submission.
		switch (homeworkModel.getHomeworkStatus()) {
		case 1:
		case 2:
			LogUtil.error(TAG, "updateCommitBtnStatus homeworkStatus is uploading");
			
			viewHolder.commitBtn.setClickable(false);
			viewHolder.commitBtn
					.setBackgroundResource(R.drawable.homework_commit_already);
			viewHolder.commitBtn
					.setText(mContext.getResources().getString(
							R.string.homework_commiting));
			viewHolder.commitBtn.setTextColor(Color
					.parseColor("#cacacb"));
			break;
		case 3:
			LogUtil.error(TAG, "updateCommitBtnStatus homeworkStatus is fail");
			
			viewHolder.commitBtn.setClickable(true);
			viewHolder.commitBtn
					.setBackgroundResource(R.drawable.bg_notice_receipt);
			viewHolder.commitBtn.setText(mContext.getResources()
					.getString(R.string.homework_commit_fail));
			viewHolder.commitBtn
					.setTextColor(mContext.getResources().getColor(
							R.color.homework_commit_blue));
			
			viewHolder.commitBtn
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, UpLoadTaskListActivity.class);
							mContext.startActivity(intent);
						}
					});
			
			break;
		default:
			viewHolder.commitBtn.setClickable(true);
			viewHolder.commitBtn
					.setBackgroundResource(R.drawable.bg_notice_receipt);
			viewHolder.commitBtn.setText(mContext.getResources()
					.getString(R.string.commit_homework));
			
			// Parents see their own submit label in place of the default one.
			if(AppContext.getInstance().getHost().isParent()){
				viewHolder.commitBtn.setText(R.string.homework_parent_submit);
			}
			
			viewHolder.commitBtn
					.setTextColor(mContext.getResources().getColor(
							R.color.homework_commit_blue));
			viewHolder.commitBtn
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {//点击进入系统作业和在线练习
							
							// Before opening a submit screen, asks the server whether the homework
							// still exists. A String result is an error message and is shown as a
							// toast. true proceeds to go(). false shows a deleted notice and asks
							// the host to refresh. Any other result type is ignored.
							DataProvider.isHomeWordStillExist(mContext, "查询作业详情（判断是否被删除了）", 
								homeworkModel.getHomeworkId() + "",
								new DataProvider.DataListener() {
									
									@Override
									public void onResult(Object result) {
										if(result instanceof String){
											//查询出错
											ToastUtil.showErrorToast(mContext,(String)result);
										}else if(result instanceof Boolean){
											if((Boolean)result){
												go(homeworkModel,position);
											}else{
												//人家作业已经删除了
												ToastUtil.showNoticeToast(mContext, 
														mContext.getResources().getString(R.string.homework_already_delete));
												
												// 填写回调控制客户端刷新列表
												if (callback != null) {
													callback.execute();
												}
											}
										}
									}
								});
						}
					});
			break;
		}
	}
	  
	private void go(final HomeworkListModel homeworkModel,final int position) {

		// Routes by homework type: 1 and 5 open HomeworkCommitView, 6 opens the oral submit
		// screen, 2 opens the card screen and 3 opens the library screen. Any other type starts
		// nothing.
		int homeworkType = homeworkModel.getHomeworkType();

		if (homeworkType == 1 || homeworkType == 5) {
			Intent intent = new Intent();
			intent.setClass(mContext, HomeworkCommitView.class);
			intent.putExtra("homeworkIds", homeworkModel.getHomeworkId() + "");
			intent.putExtra("homeworkTitle", homeworkModel.getTitle());
			intent.putExtra("homeworkId", homeworkModel.getHomeworkId());
			intent.putExtra("pubLevel", homeworkModel.getPubLevel());
			intent.putExtra("userId", homeworkModel.getUserId());
			intent.putExtra("homeworkType", homeworkModel.getHomeworkType());
			// The request code is the row position so the result can be tied back to its row.
			// HOMEWORK_COMMIT needs the context to be a HomewrokCommitListView and STUDENT_HOMEWORK
			// needs the fragment to be a StuHomeworkListView; any other mode starts nothing.
			if (activityType == HOMEWORK_COMMIT) {
				((HomewrokCommitListView) mContext).startActivityForResult(
						intent, position);
			} else if (activityType == STUDENT_HOMEWORK) {
				((StuHomeworkListView) baseFragment).startActivityForResult(
						intent, position);
			}
		} else if (homeworkType == 6) {
			// The oral screen also receives the evaluation text that the row displays for type 6.
			Intent intent = new Intent();
			intent.putExtra("evaluateContent",
					homeworkModel.getEvaluateContent());
			intent.putExtra("homeworkId", homeworkModel.getHomeworkId());
			intent.putExtra("homeworkIds", homeworkModel.getHomeworkId() + "");
			intent.putExtra("homeworkTitle", homeworkModel.getTitle());
			intent.putExtra("pubLevel", homeworkModel.getPubLevel());
			intent.putExtra("userId", homeworkModel.getUserId());
			intent.setClass(mContext, HomeworkOralSubmitView.class);
			if (activityType == HOMEWORK_COMMIT) {
				((HomewrokCommitListView) mContext).startActivityForResult(
						intent, position);
			} else if (activityType == STUDENT_HOMEWORK) {
				((StuHomeworkListView) baseFragment).startActivityForResult(
						intent, position);
			}
		} else if (homeworkType == 2) {
			// Card and library screens take the id as a string under homework_id, plus a flag of
			// 0.
			Intent intent = new Intent(mContext, HomeworkCardActivity.class);
			intent.putExtra("homework_id", homeworkModel.getHomeworkId() + "");
			intent.putExtra("title", mList.get(position).getTitle());
			intent.putExtra("card_flag", 0);
			if (activityType == HOMEWORK_COMMIT) {
				((HomewrokCommitListView) mContext).startActivityForResult(
						intent, position);
			} else if (activityType == STUDENT_HOMEWORK) {
				((StuHomeworkListView) baseFragment).startActivityForResult(
						intent, position);
			}
		} else if (homeworkType == 3) {
			Intent intent = new Intent(mContext, HomeworkLibraryActivity.class);
			intent.putExtra("homework_id", homeworkModel.getHomeworkId() + "");
			intent.putExtra("title", homeworkModel.getTitle());
			intent.putExtra("library_flag", 0);
			if (activityType == HOMEWORK_COMMIT) {
				((HomewrokCommitListView) mContext).startActivityForResult(
						intent, position);
			} else if (activityType == STUDENT_HOMEWORK) {
				((StuHomeworkListView) baseFragment).startActivityForResult(
						intent, position);
			}
		}
		
	}

	// Returns [year, month, day, hour] parsed from the timestamp text
	private ArrayList getDate(Timestamp ts) {

		// Timestamp.toString gives year-month-day hour:minute:second. Splitting on "-" leaves the
		// day and time together in the third part, which is then split on a space and on ":".
		// Example: text ending in -07-09 14:30:00.0 gives 7, 9 and 14 as the last three entries,
		// because parseInt drops leading zeros.
		ArrayList dates = new ArrayList();
		String[] date = ts.toString().split("-");
		for (int i = 0; i < 3; i++) {

			if (i == 2) {
				String[] dayAndTime = date[2].toString().split(" ");
				dates.add(Integer.parseInt(dayAndTime[0]));
				String[] nowTime = dayAndTime[1].toString().split(":");
				dates.add(Integer.parseInt(nowTime[0]));
			} else {
				dates.add(Integer.parseInt(date[i]));
			}
		}
		return dates;

	}

	/**
	 * Position 0 always returns false, so the first row always has a header. Only year, month and
	 * day are compared, not the hour. A parse failure on the previous row is swallowed and also
	 * returns false, which shows a header.
	 */
	public boolean isSameDay(ArrayList<Integer> date, int position) {
		boolean isSameDay = false;
		if (position > 0) {
			try {
				String ts = mList.get(position - 1).getCreateTime();
				Timestamp times = Timestamp.valueOf(ts);
				ArrayList preDate = getDate(times);
				if (preDate.size() > 0) {
					if (preDate.get(0).equals(date.get(0))
							&& preDate.get(1).equals(date.get(1))
							&& preDate.get(2).equals(date.get(2))) {
						isSameDay = true;
					}
				}
			} catch (Exception ex) {

			}
		}

		return isSameDay;
	}

	/**
	 * Returns a same-day label, a previous-day label, "otherDay" for other dates in the same year,
	 * or "lastyear" for any different year, including future ones.
	 */
	public String timeShow(ArrayList<Integer> date) {

		String time = "otherDay";
		if (today.get(0).equals(date.get(0))) {
			if (today.get(1).equals(date.get(1))) {
				if (today.get(2).equals(date.get(2))) {
					time = "今天";
				} else if (today.get(2).equals(date.get(2) + 1)) {
					time = "昨天";
				}
			}
		} else {
			time = "lastyear";// 以年为单位
		}
		return time;
	}

	/**
	 * Caches the row's child views so each bind only sets values.
	 */
	private static class ViewHolder {
		LinearLayout rootLayout;
		RelativeLayout date_layout;
		TextView showHomeworkTime;
		TextView showHomeworkDeadtime;
		TextView day;
		TextView title;
		TextView content;
		TextView commitNumber;
		TextView alreadyCommit_text;
		TextView unMarkingNumber;
		TextView unmarkingText;
		Button commitBtn;
		View divideLine;
		ImageView draft;
		ImageView homework_type;
		View bottom_stastics;
		View bottom_stastics_sepline;
	}

	/**
	 * Drops the leading year and its "-", plus the last three characters. Example: a year followed
	 * by -07-09 14:30:00 becomes 07-09 14:30. The input must contain a "-" and end in a
	 * three-character seconds suffix such as ":00".
	 */
	public String TimeStamptoString(String deadTime) {

		String dt1 = deadTime.split("-")[0];
		String toTime = deadTime.substring(dt1.length() + "-".length(),
				deadTime.length() - ":00".length());
		return toTime;
	}

	private void getFeedId(int position) {

		RequestParams params = new RequestParams();
		// Asks for feeds of extended type 1 whose source is this homework's id, sent as a
		// one-element comma-joined list.
		params.put("userId", app.getCurrentUser().getUserId());
		params.put("typeExt", 1);
		ArrayList<String> sourdIds = new ArrayList<String>();
		sourdIds.add(String.valueOf(mList.get(position).getHomeworkId()));
		params.put("sourceIds", StringUtil.join(sourdIds, ","));
		String url = UrlConfig.TaskEntendFeedList;
		// Without a token for this URL, only an error toast is shown and no request is sent.
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(mContext, mContext.getResources()
					.getString(R.string.info_token_fail));
		} else {
			app.getClient().get(mContext, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {

							try {
								Gson gson = new Gson();

								Type type = new TypeToken<ArrayList<FeedModel>>() {
								}.getType();
								JSONObject json = new JSONObject(responseString);

								// The response's "result" field must hold a JSON array of
								// FeedModel. If the array is empty, get(0) throws, and the catch
								// below only logs it, so nothing opens.
								String data = json.getString("result");
								ArrayList<FeedModel> homeworkFeedModels = gson
										.fromJson(data, type);
								Intent intent = new Intent();
								intent.putExtra("feedId",
										homeworkFeedModels.get(0).getId());
								// The class id is chosen as in the row click: the teacher's host
								// supplies the current class, and other roles need a class and use
								// the first in the list.
								if (app.getCurrentUser().getRoleName()
										.equals("teacher")) {
									intent.putExtra("class_id",
											((TeacherHomeworkListView) mContext)
													.getCurrentClassId());
								} else {
									if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
										UIhelper.showClassListException(mContext);
										return;
									}
									intent.putExtra("class_id",
											app.getClassList().get(0)
													.getClassId());
								}

								intent.setClass(mContext,
										FeedDetailView.class);
								mContext.startActivity(intent);
							} catch (Exception e) {
								LogUtil.error(TAG, "open homework feed failed: " + e);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LogUtil.error("TAG", "get homework detail failure444");
							// Failure shows a toast chosen by HTTP status code and opens nothing.
							NetAlertEnum.showHttpFailureToast(statusCode);
						}

					});
		}

	}
}
