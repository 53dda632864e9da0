/*
 * Drives a list whose first row is a header for one homework assignment and whose later rows are
 * submitted work feeds, one per entry in trendInfos. The constructor copies the assignment, commit
 * lists, grade counts and submit status out of a TaskDetailResultModel, and setters replace parts
 * of that state afterwards. Only setFeedList refreshes the list on its own. getView inflates or
 * reuses a holder per view type, then binds either the header (submit button, commit filters, tab
 * counts) or a feed row (likes, collects, comments, grade, attachments or answer card). Many click
 * handlers cast context to TaskDetailView, post EventBus events or start activities, so the
 * adapter expects to live inside that activity.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.JXTUIhelper;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.homework.HomeworkUtil;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.TaskDetailResultModel;
import com.iflytek.eclass.models.TaskSubmitModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.HomeworkCardActivity;
import com.iflytek.eclass.views.HomeworkCommitUserList;
import com.iflytek.eclass.views.HomeworkCommitView;
import com.iflytek.eclass.views.HomeworkLibraryActivity;
import com.iflytek.eclass.views.HomeworkOralSubmitView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.eclass.views.UpLoadTaskListActivity;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.eclass.views.commenviews.OralAttachView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.MenuSelectDialog;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CollapsibleTextView;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.superEdit.SpanTextViewNonTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The ListView asks this adapter for rows by position; row 0 is always the assignment header and
 * row p for p >= 1 is trendInfos.get(p - 1).
 */
public class TaskDetailsAdapter extends BaseAdapter {
	/**
	 * Two layouts are recycled separately: VIEW_TASK for the header at position 0 and VIEW_TREND
	 * for every later position. getViewTypeCount returns this count so a header view is never
	 * handed back for a feed row.
	 */
	final int VIEW_TYPE_COUNT = 2;
	final int VIEW_TASK = 0;
	final int VIEW_TREND = 1;
	private EClassApplication app;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The assignment itself: getItem(0) returns it and the header binds it. Its owner, create time
	 * and homework assign fields are read directly in getView and go.
	 */
	private FeedModel taskModel;
	/**
	 * Students who have not submitted, who submitted on time and who submitted late. Their sizes
	 * label the header filters and the work-list tab, and the list itself goes as an extra to
	 * HomeworkCommitUserList.
	 */
	private ArrayList<TaskSubmitModel> unCommited;
	private ArrayList<TaskSubmitModel> commited;
	private ArrayList<TaskSubmitModel> delayCommited;
	/**
	 * Feed rows shown after the header. When this is null or empty only the header exists and the
	 * empty text shows.
	 */
	private ArrayList<FeedModel> trendInfos;
	private TaskDetailResultModel taskDetailResultModel;
	private ChooseDialog mChooseDialog;
	private MenuSelectDialog mMenuSelectDialog;
	/**
	 * While true, avatar and name clicks post HIDE_COMMENTLAYOUT_TASK instead of opening a
	 * profile. The value is also passed on to HomeworkUtil navigation.
	 */
	private boolean isCommentShow = false;
	private int percent = -1;
	private int pubLevel;
	public int homeworkType;
	private boolean isSubmited = false;
	/**
	 * Upload status code from the result model, read only by updateSubmitBtnStatus, and only when
	 * the current user is not a teacher and isSubmited is false.
	 */
	private int commitStatus = 0;
	/**
	 * Per-grade counts. Their sum labels the reviewed tab, and unReadCount labels the not-reviewed
	 * tab.
	 */
	private int goodCount;
	private int excellentCount;
	private int failCount;
	private int passCount;
	private int unReadCount;
	/**
	 * Shows or hides the header's comment progress bar on the next bind of row 0.
	 */
	private boolean mProgressShow = false;
	private boolean showAnalysis = true;
	private String answerPublicTime;// 题卡与试卷或得公布答案和成绩的时间
	/**
	 * Selected tab: 0 is the work list, 1 reviewed, 2 not reviewed. These are the same indexes
	 * that the tab buttons pass to TaskDetailView.changeTab.
	 */
	private int feed_list_type = 0;
	/**
	 * Run when the existence check reports that the homework was deleted. Only the five-argument
	 * constructor sets this field.
	 */
	private DataProvider.DataChange callback;
	/**
	 * Sent as a string to DataProvider.isHomeWordStillExist when the submit button is tapped.
	 */
	private String homeworkId;

	/**
	 * Replaces the feed rows and the selected tab together, then refreshes. The row count and the
	 * header's tab highlight therefore change in the same redraw.
	 */
	public void setFeedList(ArrayList<FeedModel> trendInfos, int feed_type) {
		this.trendInfos = trendInfos;
		this.feed_list_type = feed_type;
		notifyDataSetChanged();
	}

	/**
	 * Reads every value from taskDetailResultModel.getResult() up front, so later edits to that
	 * model show only if the matching setter is called. The application context must be an
	 * EClassApplication for the cast to succeed.
	 */
	public TaskDetailsAdapter(Context context, TaskDetailResultModel taskDetailResultModel, int homeworkType) {
		this.context = context;
		this.taskDetailResultModel = taskDetailResultModel;
		this.taskModel = taskDetailResultModel.getResult().getHomework();
		this.unCommited = taskDetailResultModel.getResult().getUnCommited();
		this.commited = taskDetailResultModel.getResult().getCommited();
		this.delayCommited = taskDetailResultModel.getResult().getDelayCommited();
		this.isSubmited = taskDetailResultModel.getResult().isCommitState();
		this.commitStatus = taskDetailResultModel.getStatusCode();
		this.pubLevel = taskDetailResultModel.getResult().getPubLevel();
		this.goodCount = taskDetailResultModel.getResult().getGoodCount();
		this.excellentCount = taskDetailResultModel.getResult().getExcellentCount();
		this.failCount = taskDetailResultModel.getResult().getFailCount();
		this.passCount = taskDetailResultModel.getResult().getPassCount();
		this.unReadCount = taskDetailResultModel.getResult().getUnReadCount();
		this.homeworkType = homeworkType;
		answerPublicTime = taskDetailResultModel.getAnswerPubTime();
		this.inflater = LayoutInflater.from(context);
		app = (EClassApplication) context.getApplicationContext();
	}

	/**
	 * Adds the homework id and deletion callback that the submit button's existence check in
	 * submitHomeworkOk uses.
	 */
	public TaskDetailsAdapter(Context context, TaskDetailResultModel taskDetailResultModel, int homeworkType, String homeworkId, DataProvider.DataChange callback) {
		this(context, taskDetailResultModel, homeworkType);
		this.homeworkId = homeworkId;
		this.callback = callback;
	}

	public void setCommentShow(boolean isCommentShow) {
		this.isCommentShow = isCommentShow;
	}

	public int getPercent() {
		return percent;
	}

	public void setShowAnalysis(boolean show) {
		showAnalysis = show;
	}

	/**
	 * Replaces the context used for resources, dialogs, casts to TaskDetailView and activity
	 * starts. The inflater was built from the constructor's context and is kept as it is.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * This setter and the commit, status and count setters below only store the value. Call
	 * notifyDataSetChanged afterwards for the header counts to redraw.
	 */
	public void setUnCommited(ArrayList<TaskSubmitModel> unCommited) {
		this.unCommited = unCommited;
	}

	public void setCommited(ArrayList<TaskSubmitModel> commited) {
		this.commited = commited;
	}

	public void setDelayCommited(ArrayList<TaskSubmitModel> delayCommited) {
		this.delayCommited = delayCommited;
	}

	public void setSubmited(boolean isSubmited) {
		this.isSubmited = isSubmited;
	}

	public boolean isSubmited() {
		return isSubmited;
	}

	public void setCommitStatus(int status) {
		this.commitStatus = status;
	}

	public int getExcellentCount() {
		return excellentCount;
	}

	public void setExcellentCount(int excellentCount) {
		this.excellentCount = excellentCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getPassCount() {
		return passCount;
	}

	public void setPassCount(int passCount) {
		this.passCount = passCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public void setProgressShow(boolean flag) {
		this.mProgressShow = flag;
	}

	@Override
	public int getCount() {
		// One header row plus one per feed. For example, three feeds give 4, and a null or empty
		// trendInfos gives 1.
		return 1 + (CollectionUtils.isEmpty(trendInfos) ? 0 : trendInfos.size());
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the assignment; position 3, for example, returns trendInfos.get(2).
		return position == 0 ? taskModel : trendInfos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows its slot in the list rather than a
		// particular feed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? VIEW_TASK : VIEW_TREND;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TaskViewHolder headViewHolder = null;
		MyViewHolder viewHolder = null;
		// A new view is inflated for its type. Otherwise the tag is cast to the holder for that
		// type, which relies on getItemViewType and getViewTypeCount keeping the two layouts
		// apart.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case VIEW_TASK:
				headViewHolder = new TaskViewHolder();
				// Inflated with a null parent, so the root element's layout parameters from the
				// XML are not applied.
				convertView = inflater.inflate(R.layout.group_task_detail_header, null);
				// 头像
				headViewHolder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				// 用户名
				headViewHolder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
				// 教师标示
				headViewHolder.role_img = (ImageView) convertView.findViewById(R.id.role_img);
				// 发表时间
				headViewHolder.send_time = (TextView) convertView.findViewById(R.id.send_time);
				//发表应用
				headViewHolder.app_from = (TextView) convertView.findViewById(R.id.send_from);
				// 任务分析
				headViewHolder.mTaskAnalysis = (LinearLayout) convertView.findViewById(R.id.task_analysis);
				// 正文
				headViewHolder.talk_info_tv = (SpanTextViewNonTouch) convertView.findViewById(R.id.talk_info_tv);
				// 截止时间
				headViewHolder.dead_line_tv = (TextView) convertView.findViewById(R.id.deadline_tv);
				// 附件
				headViewHolder.attachView = (CommonAttachView) convertView.findViewById(R.id.attach_layout);
				// 编辑作业
				headViewHolder.editTask = (TextView) convertView.findViewById(R.id.edit_task);
				// 提交作业
				headViewHolder.submitTask = (Button) convertView.findViewById(R.id.submit_btn);
				// 作业状态
				headViewHolder.isSubmitedTask = (TextView) convertView.findViewById(R.id.submited_txt);
				// 进度条
				headViewHolder.commet_progressbar = (LinearLayout) convertView.findViewById(R.id.progress_get_comment);
				// Three filter labels. The first and third always show; the second, with its
				// divider, shows only when the assignment has a deadline.
				headViewHolder.tv_filter_1 = (TextView) convertView.findViewById(R.id.tv_filter_1);
				headViewHolder.filter_divider_1 = convertView.findViewById(R.id.filter_divider_1);
				headViewHolder.tv_filter_2 = (TextView) convertView.findViewById(R.id.tv_filter_2);
				headViewHolder.filter_divider_2 = convertView.findViewById(R.id.filter_divider_2);
				headViewHolder.rl_filter_2 = (RelativeLayout) convertView.findViewById(R.id.rl_filter_2);
				headViewHolder.tv_filter_3 = (TextView) convertView.findViewById(R.id.tv_filter_3);
				// 作业列表、已批阅、未批阅
				headViewHolder.btn_all_list = (Button) convertView.findViewById(R.id.btn_all_list);
				headViewHolder.btn_not_appraise_list = (Button) convertView.findViewById(R.id.btn_not_appraise_list);
				headViewHolder.btn_appraise_list = (Button) convertView.findViewById(R.id.btn_appraise_list);
				// 列表为空
				headViewHolder.empty_text = (TextView) convertView.findViewById(R.id.empty_text);
				convertView.setTag(headViewHolder);
				break;

			case VIEW_TREND:
				viewHolder = new MyViewHolder();
				convertView = inflater.inflate(R.layout.task_feed_list_item, null);
				// 发表时间
				viewHolder.send_time = (TextView) convertView.findViewById(R.id.send_time);
				// 截止时间
				viewHolder.dead_line = (ImageView) convertView.findViewById(R.id.deadline);
				// 头像
				viewHolder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				// 用户名
				viewHolder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
				// 正文
				viewHolder.talk_info_tv = (CollapsibleTextView) convertView.findViewById(R.id.talk_info_tv);
				// 收藏
				viewHolder.talk_collection_tv = (TextView) convertView.findViewById(R.id.talk_collection_tv);
				viewHolder.talk_collection_img = (ImageView) convertView.findViewById(R.id.talk_collection_img);
				viewHolder.talk_collection_layout = (LinearLayout) convertView.findViewById(R.id.talk_collection_layout);
				// 赞
				viewHolder.talk_praise_img = (ImageView) convertView.findViewById(R.id.talk_praise_img);
				viewHolder.talk_praise_tv = (TextView) convertView.findViewById(R.id.talk_praise_tv);
				viewHolder.talk_praise_layout = (LinearLayout) convertView.findViewById(R.id.talk_praise_layout);
				// 评论
				viewHolder.talk_comment_img = (ImageView) convertView.findViewById(R.id.talk_comment_img);
				viewHolder.talk_comment_tv = (TextView) convertView.findViewById(R.id.talk_comment_tv);
				viewHolder.talk_comment_layout = (LinearLayout) convertView.findViewById(R.id.talk_comment_layout);
				// 赞人员列表
				viewHolder.praise_people_tv = (TextView) convertView.findViewById(R.id.praise_people_tv);
				viewHolder.zan_list_layout = (LinearLayout) convertView.findViewById(R.id.up_list_layout);
				// 评论列表
				viewHolder.commemt_infos_lv = (MyListView) convertView.findViewById(R.id.comments_list);
				// 整个feed
				viewHolder.feed_layout = (LinearLayout) convertView.findViewById(R.id.feed_layout);
				// 所有评论
				viewHolder.comment_Layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				// 赞评总布局
				viewHolder.other_infos = (LinearLayout) convertView.findViewById(R.id.other_info);
				viewHolder.show_all_comment = (TextView) convertView.findViewById(R.id.all_comments_show);
				// 教师标志
				viewHolder.role_img = (ImageView) convertView.findViewById(R.id.role_img);
				// 评分按钮
				viewHolder.remark_btn = convertView.findViewById(R.id.task_remark);
				viewHolder.remark_level = (ImageView) convertView.findViewById(R.id.task_level);
				// 附件
				viewHolder.attachView = (CommonAttachView) convertView.findViewById(R.id.attach_layout);
				// 题卡答题
				viewHolder.answerLayout = (RelativeLayout) convertView.findViewById(R.id.answer_card_lay);
				// 答题正确率
				viewHolder.answerCardAccuracy = (TextView) convertView.findViewById(R.id.answer_card_accuracy);
				viewHolder.answerPublishTime = (TextView) convertView.findViewById(R.id.answer_card_public_time);
				//发表应用
				viewHolder.app_from = (TextView) convertView.findViewById(R.id.send_from);
				//口语作业
				viewHolder.homework_oral = (OralAttachView) convertView.findViewById(R.id.homework_oral_lay);
				convertView.setTag(viewHolder);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case VIEW_TASK:
				headViewHolder = (TaskViewHolder) convertView.getTag();
				break;
			case VIEW_TREND:
				viewHolder = (MyViewHolder) convertView.getTag();
				break;
			}
		}
		// Second pass over the same type: both freshly inflated and recycled views are bound here.
		switch (getItemViewType(position)) {
		case VIEW_TASK:
			// 任务分析
			if (app.getCurrentUser().getRoleName().equals("teacher")) {
			}
			// The analysis entry follows showAnalysis alone, whatever the user's role.
			if (showAnalysis) {
				headViewHolder.mTaskAnalysis.setVisibility(View.VISIBLE);
			} else {
				headViewHolder.mTaskAnalysis.setVisibility(View.GONE);
			}
			// Opens the analysis screen through the hosting TaskDetailView.
			headViewHolder.mTaskAnalysis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TaskDetailView) context).gotoAnalysis();
				}
			});
			// 进度条
			if (mProgressShow) {
				headViewHolder.commet_progressbar.setVisibility(View.VISIBLE);
			} else {
				headViewHolder.commet_progressbar.setVisibility(View.GONE);
			}
			// 编辑作业
			if (taskModel != null && taskModel.getOwner() != null && taskModel.getOwner().getUserId().equals(app.getCurrentUser().getUserId())) {
				headViewHolder.editTask.setVisibility(View.GONE);
			} else {
				headViewHolder.editTask.setVisibility(View.GONE);
			}
			// For teachers, submitHomeworkOk hides the button and sets the already-submitted text,
			// and the next line hides that label too, so neither shows. Other roles see the
			// submitted label when isSubmited is true; otherwise commitStatus decides.
			if (app.getCurrentUser().getRoleName().equals("teacher")) {
				submitHomeworkOk(headViewHolder.submitTask, headViewHolder.isSubmitedTask, false);
				headViewHolder.isSubmitedTask.setVisibility(View.GONE);
			} else {
				if (isSubmited) {
					// 提交作业
					submitHomeworkOk(headViewHolder.submitTask, headViewHolder.isSubmitedTask, false);
					headViewHolder.isSubmitedTask.setVisibility(View.VISIBLE);
				} else {
					updateSubmitBtnStatus(headViewHolder.submitTask, headViewHolder.isSubmitedTask);
				}
			}
			// LinkMovementMethod makes spans in the title-prefixed text clickable, and
			// GroupUtil.startLink then works on the spannable text set next.
			headViewHolder.talk_info_tv.setMovementMethod(LinkMovementMethod.getInstance());
			headViewHolder.talk_info_tv.setVisibility(View.VISIBLE);
			headViewHolder.talk_info_tv.setText(TaskUtil.addTaskTitle(context, taskModel, true), TextView.BufferType.SPANNABLE);
			GroupUtil.startLink(context, headViewHolder.talk_info_tv);
			// createTime must hold a numeric string; Long.valueOf throws NumberFormatException for
			// anything else.
			headViewHolder.send_time.setText(DateUtil.timeShow(Long.valueOf(taskModel.getCreateTime())));// 发表时间
			// hasDeadline drives both the deadline line and whether the late-submission filter
			// appears further down.
			boolean hasDeadline = !StringUtils.isEmpty(taskModel.getDeadline());
			if (hasDeadline) {// 有截止时间
				headViewHolder.dead_line_tv.setVisibility(View.VISIBLE);
				// On a ParseException only the stack trace is printed, and the deadline view stays
				// visible.
				try {
					headViewHolder.dead_line_tv.setText(context.getResources().getString(R.string.group_task_deadline) + DateUtil.deadLineShow(taskModel.getDeadline()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				headViewHolder.dead_line_tv.setVisibility(View.GONE);
			}
			headViewHolder.user_name_tv.setText(taskModel.getOwner().getUserName());
			headViewHolder.role_img.setVisibility(View.VISIBLE);
			headViewHolder.attachView.initdata(context, taskModel);
			// Falls back to the bundled default avatar when the owner has no avatar or no
			// middle-size URL.
			if (taskModel.getOwner().getAvatar() != null && taskModel.getOwner().getAvatar().getMiddle() != null) {
				ImageLoader.getInstance().displayImage(taskModel.getOwner().getAvatar().getMiddle(), headViewHolder.user_avatar, app.getOptionsForRoundRectAvatar());
			} else {
				headViewHolder.user_avatar.setImageResource(R.drawable.user_default);
			}
			// Each list counts as 0 when null or empty, so labels never dereference a missing
			// list.
			int delayCount = (CollectionUtils.isEmpty(delayCommited)) ? 0 : delayCommited.size();
			int commitCount =(CollectionUtils.isEmpty(commited)) ? 0 : commited.size();
			int uncommitedCount =(CollectionUtils.isEmpty(unCommited)) ? 0 :unCommited.size();
			// With a deadline, submitters split into on time, late and not submitted; without one,
			// there is no late list, so only submitted and not submitted show. For example,
			// commited 5, delayCommited 2 and unCommited 3 with a deadline give 准时5人, 延迟2人 and
			// 未交3人.
			if (hasDeadline) {
				headViewHolder.rl_filter_2.setVisibility(View.VISIBLE);
				headViewHolder.filter_divider_2.setVisibility(View.VISIBLE);
				headViewHolder.tv_filter_2.setText("延迟" + delayCount + "人");
				headViewHolder.tv_filter_1.setText("准时" + commitCount + "人");
				headViewHolder.tv_filter_3.setText("未交" + uncommitedCount + "人");
			} else {
				headViewHolder.rl_filter_2.setVisibility(View.GONE);
				headViewHolder.filter_divider_2.setVisibility(View.GONE);
				headViewHolder.tv_filter_1.setText("已提交" + commitCount + "人");
				headViewHolder.tv_filter_3.setText("未提交" + uncommitedCount + "人");
			}
			// The list type is decided when clicked, not when bound. If any late submitters exist,
			// the on-time list is tagged user_type_commit_in_time; otherwise it is tagged
			// user_type_commited.
			headViewHolder.tv_filter_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 查看准时提交的人
					Intent intent = new Intent(context, HomeworkCommitUserList.class);
					int delayCount = (CollectionUtils.isEmpty(delayCommited)) ? 0 : delayCommited.size();
					if (delayCount > 0) {
						intent.putExtra("key_user_type", "user_type_commit_in_time");
					} else {
						intent.putExtra("key_user_type", "user_type_commited");
					}
					intent.putExtra("key_user_list", commited);
					context.startActivity(intent);
				}
			});
			headViewHolder.tv_filter_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, HomeworkCommitUserList.class);
					intent.putExtra("key_user_type", "user_type_delay_commit");
					intent.putExtra("key_user_list", delayCommited);
					context.startActivity(intent);
				}
			});
			headViewHolder.tv_filter_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 查看未提交的人
					Intent intent = new Intent(context, HomeworkCommitUserList.class);
					intent.putExtra("key_user_type", "user_type_uncommit");
					intent.putExtra("key_user_list", unCommited);
					context.startActivity(intent);
				}
			});

			// 状态选中
			if (feed_list_type == 0) {
				headViewHolder.btn_all_list.setSelected(true);
				headViewHolder.btn_appraise_list.setSelected(false);
				headViewHolder.btn_not_appraise_list.setSelected(false);
			} else if (feed_list_type == 1) {
				headViewHolder.btn_all_list.setSelected(false);
				headViewHolder.btn_appraise_list.setSelected(true);
				headViewHolder.btn_not_appraise_list.setSelected(false);
			} else if (feed_list_type == 2) {
				headViewHolder.btn_all_list.setSelected(false);
				headViewHolder.btn_appraise_list.setSelected(false);
				headViewHolder.btn_not_appraise_list.setSelected(true);
			}
			headViewHolder.btn_appraise_list.setVisibility(View.VISIBLE);
			headViewHolder.btn_not_appraise_list.setVisibility(View.VISIBLE);
			// The work-list count is on-time plus late submitters, for example 5 + 2 = 7; students
			// who have not submitted are not counted.
			headViewHolder.btn_all_list.setText("作业列表 " + (delayCount + commitCount));
			// The reviewed count sums the four grade counts, for example excellent 1, good 2, pass
			// 1, fail 0 gives 4.
			headViewHolder.btn_appraise_list.setText("已批阅 " + (excellentCount + goodCount + passCount + failCount));
			headViewHolder.btn_not_appraise_list.setText("未批阅 " + unReadCount);
			headViewHolder.btn_all_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((TaskDetailView) context).changeTab(0);
				}
			});
			headViewHolder.btn_appraise_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((TaskDetailView) context).changeTab(1);
				}
			});
			headViewHolder.btn_not_appraise_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((TaskDetailView) context).changeTab(2);
				}
			});
			// 作业列表为空
			if (CollectionUtils.isEmpty(trendInfos)) {
				headViewHolder.empty_text.setVisibility(View.VISIBLE);
			} else {
				headViewHolder.empty_text.setVisibility(View.GONE);
			}
			// Final copy so the anonymous long-click listener can reach this row's text view.
			final TaskViewHolder finalHeadViewHolder2 = headViewHolder;
			// --------------------各种监听器
			headViewHolder.talk_info_tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					GroupUtil.longClick(context, finalHeadViewHolder2.talk_info_tv);
					// Returning false leaves the long click unconsumed by this listener.
					return false;
				}
			});
			headViewHolder.editTask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The avatar and the name open the owner's profile. While the comment box is open,
			// they close it instead.
			headViewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCommentShow) {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TASK));
					} else {
						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, taskModel.getOwner().getUserId(), taskModel.getOwner().getUserName(), taskModel.getOwner().getRoleName(), false, 0);
					}
				}
			});

			headViewHolder.user_name_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCommentShow) {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TASK));
					} else {
						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, taskModel.getOwner().getUserId(), taskModel.getOwner().getUserName(), taskModel.getOwner().getRoleName(), false, 0);
					}
				}
			});
			headViewHolder.app_from.setVisibility(View.VISIBLE);
			// Shows which app the assignment was posted from, using its name and app key.
			JXTUIhelper.setAppFromName(context, headViewHolder.app_from, taskModel.getFromApp(), taskModel.getFromAppkey());
			break;

		case VIEW_TREND:
			viewHolder.talk_info_tv.setVisibility(View.VISIBLE);
			// Every field below is read through trendInfos.get(position - 1). Because homeworkType
			// is fixed for the adapter, every feed row takes the same attachment branch further
			// down.
			viewHolder.talk_info_tv.setDesc(TaskUtil.addTaskTitle(context, trendInfos.get(position - 1), true), TextView.BufferType.SPANNABLE);
			viewHolder.send_time.setText(DateUtil.timeShow(Long.valueOf(trendInfos.get(position - 1).getCreateTime())));// 发表时间
			// Only the presence of a deadline matters here: the icon shows for any non-empty
			// value.
			if (trendInfos.get(position - 1).getDeadline() == null || trendInfos.get(position - 1).getDeadline().equals("")) {// 无截止时间
				viewHolder.dead_line.setVisibility(View.GONE);
			} else {
				viewHolder.dead_line.setVisibility(View.VISIBLE);
			}
			viewHolder.user_name_tv.setText(trendInfos.get(position - 1).getOwner().getUserName());
			UIhelper.setRoleImage(viewHolder.role_img, trendInfos.get(position - 1).getOwner().getRoleName());
			// 获得赞列表
			if ((trendInfos.get(position - 1).getListUped() != null) && (trendInfos.get(position - 1).getListUped().size() != 0)) {
				viewHolder.zan_list_layout.setVisibility(View.VISIBLE);
				String zans = "";
				for (int j = 0; j < trendInfos.get(position - 1).getListUped().size(); j++) {
					zans += trendInfos.get(position - 1).getListUped().get(j).getUserName();
					if (j != trendInfos.get(position - 1).getListUped().size() - 1) {
						zans += ", ";
					}
				}
				viewHolder.praise_people_tv.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.praise_people_tv.setText(addClickableZan(zans, trendInfos.get(position - 1).getListUped()), TextView.BufferType.SPANNABLE);
			} else {
				viewHolder.zan_list_layout.setVisibility(View.GONE);
				viewHolder.praise_people_tv.setText("");
			}
			ImageLoader.getInstance().displayImage(trendInfos.get(position - 1).getOwner().getAvatar().getMiddle(), viewHolder.user_avatar, app.getOptionsForRoundRectAvatar());
			// 赞的情况
			if (trendInfos.get(position - 1).isLiked()) {
				viewHolder.talk_praise_tv.setText(trendInfos.get(position - 1).getLikeCount() + "");
				viewHolder.talk_praise_tv.setTextColor(context.getResources().getColor(R.color.banner_color));
				viewHolder.talk_praise_tv.setVisibility(View.VISIBLE);
				Drawable drawable = context.getResources().getDrawable(R.drawable.group_ico_zan_pre);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.talk_praise_img.setImageDrawable(drawable);
			} else {
				if (trendInfos.get(position - 1).getLikeCount() > 0) {
					viewHolder.talk_praise_tv.setText(trendInfos.get(position - 1).getLikeCount() + "");
					viewHolder.talk_praise_tv.setTextColor(context.getResources().getColor(R.color.comment_non_send));
					viewHolder.talk_praise_tv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.talk_praise_tv.setVisibility(View.GONE);
				}
				Drawable drawable = context.getResources().getDrawable(R.drawable.feed_zan);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.talk_praise_img.setImageDrawable(drawable);
			}
			if (trendInfos.get(position - 1).isCollected()) {
				viewHolder.talk_collection_tv.setText(trendInfos.get(position - 1).getCollectCount() + "");
				viewHolder.talk_collection_tv.setTextColor(context.getResources().getColor(R.color.banner_color));
				viewHolder.talk_collection_tv.setVisibility(View.VISIBLE);
				Drawable drawable = context.getResources().getDrawable(R.drawable.group_ico_collect_pre);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.talk_collection_img.setImageDrawable(drawable);
			} else {
				if (trendInfos.get(position - 1).getCollectCount() > 0) {
					viewHolder.talk_collection_tv.setText(trendInfos.get(position - 1).getCollectCount() + "");
					viewHolder.talk_collection_tv.setTextColor(context.getResources().getColor(R.color.comment_non_send));
					viewHolder.talk_collection_tv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.talk_collection_tv.setVisibility(View.GONE);
				}
				Drawable drawable = context.getResources().getDrawable(R.drawable.feed_collection);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.talk_collection_img.setImageDrawable(drawable);
			}
			// 评论数量情况
			if (trendInfos.get(position - 1).getCommentCount() > 0) {
				viewHolder.talk_comment_tv.setVisibility(View.VISIBLE);
				viewHolder.talk_comment_tv.setText(trendInfos.get(position - 1).getCommentCount() + "");
			} else {
				viewHolder.talk_comment_tv.setVisibility(View.GONE);
			}
			// 附件与题卡
			if (homeworkType == 1) {
				viewHolder.answerLayout.setVisibility(View.GONE);
				viewHolder.attachView.setVisibility(View.VISIBLE);
				viewHolder.attachView.initdata(context, trendInfos.get(position - 1));
			} else if ((homeworkType == 2) || (homeworkType == 3)) {
				viewHolder.attachView.setVisibility(View.GONE);
				viewHolder.answerLayout.setVisibility(View.VISIBLE);
				String accuracy = context.getResources().getString(R.string.homework_card_title);
				// A rate of "-1" or "-1.0" means there is no score, and the plain card title
				// shows. Otherwise accuracy is 100 minus the rate, truncated to an int: a rate of
				// "12.5" gives 87, and the text ends in "87%)".
				if ((trendInfos.get(position - 1).getSubjectErrorRate().equals("-1.0")) || trendInfos.get(position - 1).getSubjectErrorRate().equals("-1")) {
					viewHolder.answerCardAccuracy.setText(accuracy);
				} else {
					accuracy = context.getResources().getString(R.string.homework_answer_accuracy);
					accuracy = accuracy + (int) (100.0f - Float.valueOf(trendInfos.get(position - 1).getSubjectErrorRate())) + "%)";
					viewHolder.answerCardAccuracy.setText(accuracy);
				}
				// 答案公布时间
				if (!StringUtils.isEmpty(answerPublicTime)) {
					String publicTime = context.getResources().getString(R.string.homework_answer_public_time);
					long currTime = System.currentTimeMillis();
					java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long answerTime;
					try {
						answerTime = formatter.parse(answerPublicTime).getTime();
						if (currTime < answerTime) {
							viewHolder.answerPublishTime.setText(publicTime + TimeStamptoString(Timestamp.valueOf(answerPublicTime)));
						} else {
							viewHolder.answerPublishTime.setVisibility(View.GONE);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					viewHolder.answerPublishTime.setVisibility(View.GONE);
				}
			} else if ((homeworkType == 5) || (homeworkType == 6)) {
				viewHolder.attachView.setVisibility(View.GONE);
				viewHolder.answerLayout.setVisibility(View.GONE);
				viewHolder.homework_oral.setVisibility(View.VISIBLE);
				viewHolder.homework_oral.initdata(context, trendInfos.get(position - 1), false);
			}

			// 评论情况
			if (trendInfos.get(position - 1).getComments().size() > 0) {
				viewHolder.commemt_infos_lv.setAdapter(new CommentSimpleAdapter(context, trendInfos.get(position - 1).getComments(), trendInfos.get(position - 1)));
			} else {
				ArrayList<CommentModel> models = new ArrayList<CommentModel>();
				viewHolder.commemt_infos_lv.setAdapter(new CommentSimpleAdapter(context, models, trendInfos.get(position - 1)));
			}
			
			viewHolder.app_from.setVisibility(View.VISIBLE);
			JXTUIhelper.setAppFromName(context, viewHolder.app_from, trendInfos.get(position - 1).getFromApp(), trendInfos.get(position - 1).getFromAppkey());
			// 评论区域和底部处理逻辑
			if (trendInfos.get(position - 1).getComments() == null || trendInfos.get(position - 1).getComments().size() == 0) {
				viewHolder.comment_Layout.setVisibility(View.GONE);
			} else {
				viewHolder.comment_Layout.setVisibility(View.VISIBLE);
			}
			// The likes-and-comments block hides only when there are neither comments nor likes.
			if (trendInfos.get(position - 1).getComments().size() == 0 && (trendInfos.get(position - 1).getListUped() == null || trendInfos.get(position - 1).getListUped().size() == 0)) {
				viewHolder.other_infos.setVisibility(View.GONE);
			} else {
				viewHolder.other_infos.setVisibility(View.VISIBLE);
			}

			// Shown when the server's count exceeds the comments carried in the feed. For example,
			// 8 in total with 3 loaded shows the all-comments text formatted with 8.
			if (trendInfos.get(position - 1).getCommentCount() > trendInfos.get(position - 1).getComments().size()) {
				viewHolder.show_all_comment.setText(String.format(context.getString(R.string.group_all_comments), trendInfos.get(position - 1).getCommentCount()));
				viewHolder.show_all_comment.setVisibility(View.VISIBLE);
			} else {
				viewHolder.show_all_comment.setVisibility(View.GONE);
			}
			// 评分
			if (trendInfos.get(position - 1).getTypeExt() == 2) {
				if (trendInfos.get(position - 1).getHomeworkAppraise() > 0) {
					viewHolder.remark_level.setVisibility(View.VISIBLE);
					switch (trendInfos.get(position - 1).getHomeworkAppraise()) {
					case 1:
						viewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_d));
						break;
					case 2:
						viewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_c));
						break;
					case 3:
						viewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_b));
						break;
					case 4:
						viewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_a));
						break;
					default:
						break;
					}
				} else {
					viewHolder.remark_level.setVisibility(View.GONE);
				}
				if (app.getCurrentUser().getUserId().equals(trendInfos.get(position - 1).getHomeworkAssign().getOwnerId()) && trendInfos.get(position - 1).getHomeworkAppraise() == 0) {
					viewHolder.remark_btn.setVisibility(View.VISIBLE);
				} else {
					viewHolder.remark_btn.setVisibility(View.GONE);
				}
			} else {
				viewHolder.remark_level.setVisibility(View.GONE);
				viewHolder.remark_btn.setVisibility(View.GONE);
			}
			// --------------------各种监听器
			viewHolder.talk_praise_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 点赞
					((TaskDetailView) context).clickZan(trendInfos.get(position - 1).getId(), !trendInfos.get(position - 1).isLiked());
				}
			});
			viewHolder.talk_collection_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 收藏
					((TaskDetailView) context).clickCollect(trendInfos.get(position - 1).getId(), !trendInfos.get(position - 1).isCollected());
				}
			});

			// Final reference so the comment click can measure this row's whole feed layout at
			// click time.
			final View layout = viewHolder.feed_layout;
			// The event bundle carries the feed id and the bottom edge of the feed in window
			// coordinates, y plus height; for example, top 400 and height 300 give ref_height 700.
			// toUserId and toUserName are sent as empty strings.
			viewHolder.talk_comment_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 点评论
					Bundle bundle = new Bundle();
					bundle.putString("toUserId", "");
					bundle.putString("toUserName", "");
					bundle.putString("feedId", "" + trendInfos.get(position - 1).getId());
					int[] location = new int[2];
					layout.getLocationInWindow(location);
					bundle.putInt("ref_height", location[1] + layout.getHeight());
					EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_LAYOUT_SHOW_TASK, bundle));
				}
			});

			viewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCommentShow) {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TASK));
					} else {
						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, trendInfos.get(position - 1).getOwner().getUserId(), trendInfos.get(position - 1).getOwner().getUserName(), trendInfos.get(position - 1).getOwner()
								.getRoleName(), false, 0);
					}
				}
			});

			viewHolder.user_name_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCommentShow) {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TASK));
					} else {
						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, trendInfos.get(position - 1).getOwner().getUserId(), trendInfos.get(position - 1).getOwner().getUserName(), trendInfos.get(position - 1).getOwner()
								.getRoleName(), false, 0);
					}
				}
			});
			// For types 1, 5 and 6, a four-option menu grades the row directly. For types 2 and 3,
			// the tap opens the card detail screen instead.
			viewHolder.remark_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((homeworkType == 1) || (homeworkType == 5) || (homeworkType == 6)) {
						showMenuChoosingDialog(
								context.getResources().getString(R.string.task_Y),
								context.getResources().getString(R.string.task_L),
								context.getResources().getString(R.string.task_ZH),
								context.getResources().getString(R.string.task_CH), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// BUTTON_POSITIVE and index 0 only close the menu. Options
										// 1 to 4 send levels 4 down to 1, so the first option
										// gives the top grade, which getView later shows with the
										// a image.
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:// 正对话框的回调
											DialogUtil.cancelDialog(mMenuSelectDialog);
											break;
										case 0:
											DialogUtil.cancelDialog(mMenuSelectDialog);
											break;
										case 1:// 出现的第一个键的回调
											((TaskDetailView) context).remark(trendInfos.get(position - 1).getHomeworkCommitId(), trendInfos.get(position - 1).getOwner().getUserId(),
													4);
											DialogUtil.cancelDialog(mMenuSelectDialog);
											break;

										case 2:// 出现的第二个键的回调
											((TaskDetailView) context).remark(trendInfos.get(position - 1).getHomeworkCommitId(), trendInfos.get(position - 1).getOwner().getUserId(),
													3);
											DialogUtil.cancelDialog(mMenuSelectDialog);
											break;

										case 3:// 出现的第三个键的回调
											((TaskDetailView) context).remark(trendInfos.get(position - 1).getHomeworkCommitId(), trendInfos.get(position - 1).getOwner().getUserId(),
													2);
											DialogUtil.cancelDialog(mMenuSelectDialog);
											break;

										case 4:// 出现的第四个键的回调
											((TaskDetailView) context).remark(trendInfos.get(position - 1).getHomeworkCommitId(), trendInfos.get(position - 1).getOwner().getUserId(),
													1);
											DialogUtil.cancelDialog(mMenuSelectDialog);
											break;
										default:
											break;
										}
									}
								});
					} else if ((homeworkType == 2) || (homeworkType == 3)) {
						HomeworkUtil.toCardHomeworkDetail(context, isCommentShow, trendInfos.get(position - 1), taskModel, homeworkType, answerPublicTime, isSubmited, taskDetailResultModel);
					}
				}
			});
			viewHolder.show_all_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The all-comments text and a tap anywhere on the feed both open the same
					// detail screen for this feed id.
					HomeworkUtil.toHomeworkDetail(context, isCommentShow, trendInfos.get(position - 1).getId());
				}
			});
			viewHolder.feed_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeworkUtil.toHomeworkDetail(context, isCommentShow, trendInfos.get(position - 1).getId());
				}
			});
			viewHolder.answerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The answer card opens the card detail screen with the assignment, type,
					// publish time and submit state it needs.
					HomeworkUtil.toCardHomeworkDetail(context, isCommentShow, trendInfos.get(position - 1), taskModel, homeworkType, answerPublicTime, isSubmited, taskDetailResultModel);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Sets the grade on the first on-time submitter whose user id matches, then stops. Late and
	 * not-submitted lists are not searched, and nothing is redrawn here. userId must not be null,
	 * since equals is called on it.
	 */
	public void remarkTaskShow(String userId, int level) {
		for (int i = 0; i < commited.size(); i++) {
			if (userId.equals(commited.get(i).getUserId())) {
				commited.get(i).setAppraise(level);
				break;
			}
		}
	}

	/**
	 * Splits the joined names on commas and pairs the i-th piece with the i-th UserModel, starting
	 * each span at the first index of that piece in the full text. For example, "A, B" splits into
	 * "A" and " B", giving spans 0 to 1 and 2 to 4, so the second span includes the leading space.
	 */
	private SpannableStringBuilder addClickableZan(String zanNames, final ArrayList<UserModel> userModels) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(zanNames);
		String[] likeUsers = zanNames.split(",");// 得到赞的人
		if (likeUsers.length > 0) {
			for (int i = 0; i < likeUsers.length; i++) {
				final String name = likeUsers[i];
				final int start = zanNames.indexOf(name);
				final UserModel modelTemp = userModels.get(i);
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, modelTemp.getUserId(), modelTemp.getUserName(), modelTemp.getRoleName(), false, 0);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(R.color.blue_txt));
						ds.setUnderlineText(false);
					}
				}, start, start + name.length(), 0);
			}
		}
		// A space follows the last name, outside any span.
		return ssb.append(" ");
	}

	/**
	 * Cancels any earlier choose dialog before building a new one, so this field holds at most
	 * one.
	 */
	private void showChooseDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(context, title, lefttext, righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
	}

	/**
	 * Same single-dialog rule for the grading menu; the menu's click listener cancels this field
	 * once an option is chosen.
	 */
	private void showMenuChoosingDialog(String button1Text, String button2Text, String button3Text, String button4Text, DialogInterface.OnClickListener buttonClickListener) {
		DialogUtil.cancelDialog(mMenuSelectDialog);
		mMenuSelectDialog = DialogUtil.createMenuSelectDialog(context, button1Text, button2Text, button3Text, button4Text, buttonClickListener);
		mMenuSelectDialog.show();
	}

	/** 时间戳转时间显示 */
	public String TimeStamptoString(Timestamp deadTime) {
		// Drops the year and seconds; a null timestamp gives an empty string.
		String result = "";
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");// 设置日期格式
		if (deadTime != null)
			result = df.format(deadTime);
		return result;
	}

	/**
	 * With canClick false, the button is hidden and the label shows already-submitted text, which
	 * callers may overwrite. With canClick true, the button shows parent or student submit text,
	 * hides the label, and on tap first asks the server whether the homework still exists.
	 */
	private void submitHomeworkOk(final Button submitBtn, TextView statusView, boolean canClick) {
		if (!canClick) {
			submitBtn.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(context.getResources().getString(R.string.task_ever_submit));
		} else {
			submitBtn.setVisibility(View.VISIBLE);
			if (AppContext.getInstance().getHost().isParent()) {
				submitBtn.setText(R.string.homework_parent_submit);
			} else {
				submitBtn.setText(R.string.task_submit);
			}
			statusView.setVisibility(View.GONE);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataProvider.isHomeWordStillExist(context, "查询作业详情（判断是否被删除了）", ""+homeworkId, new DataProvider.DataListener() {
						@Override
						public void onResult(Object result) {
							// A String result is an error message for a toast. Boolean true
							// continues to go(); false shows a deleted notice and runs callback so
							// the owner can react.
							if (result instanceof String) {
								ToastUtil.showErrorToast(context, (String) result);
							} else if (result instanceof Boolean) {
								boolean exists = (Boolean) result;
								if (exists) {
									go();
								} else {
									ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.homework_already_delete));
									callback.execute();
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Opens the submit screen for homeworkType: 1 and 5 the commit view, 6 the oral submit view
	 * with evaluateContent, 2 the card activity and 3 the library activity, both with card_flag 0.
	 * Any other type does nothing, and every started screen gets FLAG_ACTIVITY_NEW_TASK.
	 */
	private void go() {
		if (homeworkType == 1 || homeworkType == 5) {
			// 直接进入提交作业页面
			Intent intent = new Intent();
			intent.setClass(context, HomeworkCommitView.class);
			intent.putExtra("homeworkIds", "" + taskModel.getHomeworkAssign().getHomeworkAssignId());
			intent.putExtra("homeworkTitle", "" + taskModel.getHomeworkAssign().getTitle());
			intent.putExtra("homeworkId", taskModel.getHomeworkAssign().getHomeworkAssignId());
			intent.putExtra("pubLevel", pubLevel);
			intent.putExtra("userId", taskModel.getHomeworkAssign().getOwnerId());
			intent.putExtra("homeworkType", homeworkType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else if (homeworkType == 6) {
			Intent intent = new Intent();
			intent.putExtra("evaluateContent", taskModel.getHomeworkAssign().getEvaluateContent());
			intent.putExtra("homeworkId", taskModel.getHomeworkAssign().getHomeworkAssignId());
			intent.putExtra("homeworkIds", "" + taskModel.getHomeworkAssign().getHomeworkAssignId());
			intent.putExtra("homeworkTitle",taskModel.getHomeworkAssign().getTitle());
			intent.putExtra("pubLevel", pubLevel);
			intent.putExtra("userId", taskModel.getHomeworkAssign().getOwnerId());
			intent.setClass(context, HomeworkOralSubmitView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if (homeworkType == 2) {
			// 题卡
			Intent intent = new Intent(context, HomeworkCardActivity.class);
			intent.putExtra("homework_id", String.valueOf(taskModel.getHomeworkAssign().getHomeworkAssignId()));
			intent.putExtra("title", taskModel.getHomeworkAssign().getTitle());
			intent.putExtra("card_flag", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (homeworkType == 3) {
			Intent intent = new Intent(context, HomeworkLibraryActivity.class);
			intent.putExtra("homework_id", String.valueOf(taskModel.getHomeworkAssign().getHomeworkAssignId()));
			intent.putExtra("title", taskModel.getHomeworkAssign().getTitle());
			intent.putExtra("card_flag", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Maps commitStatus to the header's button. 0 enables submitting. 1 and 2 show a committing
	 * label with no button. 3 shows a failure button that opens the upload list. Any other value
	 * falls back to isSubmited.
	 */
	private void updateSubmitBtnStatus(Button submitBtn, TextView homeworkStatus) {
		switch (commitStatus) {
		case 0:
			submitHomeworkOk(submitBtn, homeworkStatus, true);
			break;
		case 1:
		case 2:
			// 提交中
			submitHomeworkOk(submitBtn, homeworkStatus, false);
			homeworkStatus.setText(context.getResources().getString(R.string.homework_commiting));
			homeworkStatus.setVisibility(View.VISIBLE);
			break;
		case 3:
			// 提交失败，点击进入上传列表
			submitBtn.setVisibility(View.VISIBLE);
			submitBtn.setText(context.getResources().getString(R.string.homework_commit_fail));
			homeworkStatus.setVisibility(View.GONE);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UpLoadTaskListActivity.class);
					context.startActivity(intent);
				}
			});
			break;
		default:
			// getView calls this only when isSubmited is false, so from there the default case
			// always enables the button.
			if (!isSubmited) {
				submitHomeworkOk(submitBtn, homeworkStatus, true);
				break;
			}
			submitHomeworkOk(submitBtn, homeworkStatus, false);
			homeworkStatus.setText(context.getResources().getString(R.string.task_ever_submit));
			homeworkStatus.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Caches every view a feed row binds, so findViewById runs once per inflated row rather than
	 * on each bind.
	 */
	private class MyViewHolder {
		public ImageView user_avatar;// 头像
		public TextView user_name_tv;// 用户名字
		public TextView send_time;// 发表时间
		public TextView app_from;// 发表应用
		public ImageView dead_line;// 截止时间
		public CollapsibleTextView talk_info_tv;// 正文
		public TextView talk_praise_tv;// 赞
		public ImageView talk_praise_img;// 赞的图标
		public LinearLayout talk_praise_layout;// 赞
		public TextView talk_comment_tv;// 评论
		public ImageView talk_comment_img;// 评论的图标
		public LinearLayout talk_comment_layout;// 评论
		public TextView talk_collection_tv;// 收藏
		public ImageView talk_collection_img;// 收藏图标
		public LinearLayout talk_collection_layout;// 收藏
		public LinearLayout zan_list_layout;
		public TextView praise_people_tv;
		public ListView commemt_infos_lv;// 评论
		public LinearLayout other_infos;
		public LinearLayout feed_layout;// 整个条目
		public LinearLayout comment_Layout;
		public ImageView role_img;
		public TextView show_all_comment;
		public View remark_btn;
		public ImageView remark_level;
		public RelativeLayout answerLayout;
		public TextView answerCardAccuracy;
		public TextView answerPublishTime;
		public CommonAttachView attachView;
		public OralAttachView homework_oral;
	}

	/**
	 * Caches the header's views, including the three commit filters and the three tab buttons, so
	 * rebinding row 0 needs no lookups.
	 */
	private class TaskViewHolder {
		public ImageView user_avatar;
		public TextView user_name_tv;
		public TextView send_time;
		public TextView app_from;
		public ImageView role_img;// 教师标示
		private LinearLayout mTaskAnalysis;
		public SpanTextViewNonTouch talk_info_tv;
		public TextView dead_line_tv;
		public CommonAttachView attachView;
		public TextView editTask;
		public Button submitTask;
		public TextView isSubmitedTask;
		public LinearLayout commet_progressbar;
		private TextView tv_filter_1;
		private View filter_divider_1;
		private TextView tv_filter_2;
		private View filter_divider_2;
		private TextView tv_filter_3;
		private RelativeLayout rl_filter_2;
		private Button btn_all_list;// 作业列表
		private Button btn_appraise_list;// 评分列表
		private Button btn_not_appraise_list;// 未评分列表
		private TextView empty_text;
	}
}
