/*
 * Renders one feed entry of a growth-archive timeline. Each view inflates its layout once and
 * stores the child views in a FeedHolder, and the caller binds a row by calling initData on the
 * holder that getHolder returns. Binding fills in the content (a homework title or plain text, cut
 * to three lines after layout), labels, attachments and author. It then sets up the date column by
 * comparing the row's date with the previous row's date and with today. initData returns this
 * row's date so the caller can pass it as preTime for the next row, which lets consecutive
 * same-day rows share one date header; clicking a row checks the network and upload status before
 * opening the feed detail screen.
 */
package com.iflytek.eclass.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.api.asyncupload.AsyncUpload;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.interf.ArchiveGrowthViewHolder;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.superEdit.SpanTextView;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.jsoup.helper.StringUtil;

public class ArchiveGrowthFeedView extends LinearLayout {

	/**
	 * Created in initView. The holder's methods reach their views through this field rather than
	 * through this, which works because both are the same object.
	 */
	public FeedHolder feedHolder;
	/**
	 * Context given to the constructor; goIntent uses it to start the detail activity.
	 */
	private Context _context;
	// 答题卡类型
	public static final int ANSWER_CARD_TYPE = 2;
	// 作业类型
	public static final int LIB_TYPE = 3;

	/**
	 * Holds the inflated child views and the previous row's date for a single
	 * ArchiveGrowthFeedView.
	 */
	public class FeedHolder implements ArchiveGrowthViewHolder {
		SpanTextView growth_feed_content;
		TextView growth_feed_day;
		TextView growth_feed_month;
		TextView growth_feed_time;
		ImageView growth_feed_dotted;
		TextView growth_feed_teacher;
		LinearLayout growth_feed_lay_left;
		LinearLayout growth_feed_whole_lay;
		RelativeLayout video_layout;
		ImageView video_preview;
		public TextView labels_show;
		/**
		 * Previous row's date as [year, month, day, hour]. An empty list means there is no
		 * previous row, so isSameDay returns false.
		 */
		ArrayList<Integer> prePositionTime = new ArrayList<Integer>();
		public ImageView answer_card_img;
		/** 附件图片布局 */
		CommonAttachView attachView;

		@Override
		public ArrayList<Integer> initData(final Context context,
				EClassApplication app, ArrayList growth, final int pos,
				String classId, ArrayList<Integer> today, String userName,
				ArrayList<Integer> preTime) {
			// Must be stored before isSameDay runs below, because isSameDay reads this field as
			// the previous row's date.
			prePositionTime = preTime;
			final FeedModel feedModel = (FeedModel) growth.get(pos);

			// 检测是否有图片或音频，有的话就让图片布局显示出来，传递数据过去。
			if (feedModel.getAttachments().size() > 0) {
				// The attachment view is only shown and filled when the feed has at least one
				// attachment.
				feedHolder.attachView.setVisibility(View.VISIBLE);
				feedHolder.attachView.initdata(context, feedModel);
			} else {
				feedHolder.attachView.setVisibility(View.GONE);
			}

			// 答题卡标示
			feedHolder.answer_card_img.setVisibility(View.GONE);
			// 设置内容
			if ((feedModel.getHomeworkAssign() != null)
					&& (!StringUtils.isEmpty(feedModel.getHomeworkAssign()
							.getTitle()))) {
				// Homework feeds show the task title from TaskUtil instead of the feed content.
				// LinkMovementMethod makes the link spans in it clickable.
				feedHolder.growth_feed_content
						.setMovementMethod(LinkMovementMethod.getInstance());
				feedHolder.growth_feed_content.setVisibility(View.VISIBLE);
				feedHolder.growth_feed_content.setText(TaskUtil.addTaskTitle(
						context, feedModel, false));
				GroupUtil.startLink(context, feedHolder.growth_feed_content);

				// 答题卡类型和作业的才显示
				if ((feedModel.getHomeworkAssign().getType() == ANSWER_CARD_TYPE)
						|| (feedModel.getHomeworkAssign().getType() == LIB_TYPE)) {
					// Homework types 2 (answer card) and 3 (homework) show the badge; every other
					// type keeps it hidden.
					feedHolder.answer_card_img.setVisibility(View.VISIBLE);
				} else {
					feedHolder.answer_card_img.setVisibility(View.GONE);
				}
			} else {
				// Per jsoup, a null, empty or whitespace-only content counts as blank and hides
				// the text view entirely.
				if (StringUtil.isBlank(feedModel.getContent())) {
					feedHolder.growth_feed_content.setVisibility(View.GONE);
				} else {
					feedHolder.growth_feed_content
							.setMovementMethod(LinkMovementMethod.getInstance());
					feedHolder.growth_feed_content.setVisibility(View.VISIBLE);
					feedHolder.growth_feed_content.setText(
							feedModel.getContent(), TextView.BufferType.SPANNABLE);
					GroupUtil.startLink(context,
							feedHolder.growth_feed_content);
				}
			}

			// The line count is only known after layout, so a one-shot global layout listener
			// trims the text once the view has been measured.
			final ViewTreeObserver observer = feedHolder.growth_feed_content
					.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					ViewTreeObserver obs = feedHolder.growth_feed_content
							.getViewTreeObserver();
					// Removed first so that the setText below, which causes another layout pass,
					// does not trim the text a second time.
					obs.removeGlobalOnLayoutListener(this);
					// Keeps the text up to the end of the third line (getLineEnd(2)), drops three
					// more characters and appends "...". For example, a third line ending at index
					// 90 keeps 87 characters plus "...". The result is a plain String, so it
					// replaces any spans set above.
					if (feedHolder.growth_feed_content.getLineCount() > 3) {
						int index = feedHolder.growth_feed_content.getLayout()
								.getLineEnd(2);
						String s = feedHolder.growth_feed_content.getText()
								.subSequence(0, index - 3) + "...";
						feedHolder.growth_feed_content.setText(s);
					}
				}
			});

			// 设置标签
			if (feedModel.getLabels().size() > 0) {
				feedHolder.labels_show.setVisibility(View.VISIBLE);
				feedHolder.labels_show.setText(getLabelString(feedModel));
			} else {
				// INVISIBLE rather than GONE keeps the label row's space when there are no labels.
				feedHolder.labels_show.setVisibility(View.INVISIBLE);
			}
			// 设置时间
			Timestamp feedDate = new Timestamp(feedModel.getCreateTime());
			// createTime is read as epoch milliseconds; getDate turns it into [year, month, day,
			// hour] using Timestamp's local-time text.
			ArrayList<Integer> curPositionTime = getDate(feedDate);
			// Yields 今天 or 昨天, which are shown as-is, or otherDay or lastyear, which select a
			// day/month label instead.
			String timePass = timeShow(curPositionTime, today);
			// Same calendar day as the previous row: the whole date column is hidden, so this row
			// sits under the earlier row's header.
			if (isSameDay(curPositionTime)) {
				feedHolder.growth_feed_month.setVisibility(View.GONE);
				feedHolder.growth_feed_day.setVisibility(View.GONE);
				feedHolder.growth_feed_dotted.setVisibility(View.GONE);
				feedHolder.growth_feed_time.setVisibility(View.GONE);
				if (feedModel.getAttachments().size() > 0) {
					feedHolder.growth_feed_lay_left
							.setBackgroundResource(R.drawable.archive_record_bg_left);
				} else {
					feedHolder.growth_feed_lay_left
							.setBackgroundResource(R.drawable.archive_record_bg_left);
				}
			} else {
				// Both cases show the day. otherDay formats the month label with the month alone,
				// while lastyear passes the year and the month.
				if (timePass.equals("otherDay") || timePass.equals("lastyear")) {
					feedHolder.growth_feed_time.setVisibility(View.GONE);
					feedHolder.growth_feed_day.setVisibility(View.VISIBLE);
					feedHolder.growth_feed_month.setVisibility(View.VISIBLE);
					String day_check = context.getResources().getString(
							R.string.archive_growth_day);
					String day = String.format(day_check,
							curPositionTime.get(2));
					feedHolder.growth_feed_day.setText(day);
					String month;
					if (timePass.equals("otherDay")) {
						String month_day = context.getResources().getString(
								R.string.archive_growth_month_day);
						month = String.format(month_day, curPositionTime.get(1));
					} else {
						String month_check = context.getResources().getString(
								R.string.archive_growth_month);
						month = String.format(month_check,
								curPositionTime.get(0), curPositionTime.get(1));
					}
					feedHolder.growth_feed_month.setText(month);
				} else {
					// Today or yesterday: only the relative word is shown, in the time view.
					feedHolder.growth_feed_time.setVisibility(View.VISIBLE);
					feedHolder.growth_feed_month.setVisibility(View.GONE);
					feedHolder.growth_feed_day.setVisibility(View.GONE);
					feedHolder.growth_feed_time.setText(timePass);
				}
				feedHolder.growth_feed_dotted.setVisibility(View.VISIBLE);
				if (feedModel.getAttachments().size() > 0) {
					feedHolder.growth_feed_lay_left
							.setBackgroundResource(R.drawable.archive_record_normal_left);
				} else {
					feedHolder.growth_feed_lay_left
							.setBackgroundResource(R.drawable.archive_record_normal_left);
				}
			}
			feedHolder.growth_feed_teacher.setText(feedModel.getOwner()
					.getUserName());

			final ArrayList<FeedAttachmentModel> attachmentInfos = new ArrayList<FeedAttachmentModel>();
			attachmentInfos.addAll(feedModel.getAttachments());

			// 整个的点击事件
			feedHolder.growth_feed_whole_lay
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without a network connection, a toast is shown and nothing else
							// happens.
							if (Util.isNetOn()) {
								switch (feedModel.getStatus()) {
								case AsyncUpload.TASK_UPLOADING: // 上传中
									// Refreshes the model's status from the local database. This
									// click still shows the uploading toast; a later click uses
									// the refreshed status.
									modifyUploadStatus(feedModel);
									ToastUtil.showNoticeToast(context,
											"附件上传中...");
									break;
								case AsyncUpload.TASK_COMPLETE_FAIL: // 上传失败
									ToastUtil.showNoticeToast(context,
											"附件上传失败...");
									break;
								default:
									// Any other status, including a finished upload, opens the
									// detail screen.
									goIntent(feedModel);
									break;
								}
							} else {
								NetAlertEnum.NO_NET.showToast();
							}
						}
					});
			// Returned so the caller can pass it as preTime when binding the next row.
			prePositionTime = curPositionTime;
			return prePositionTime;
		}// initData end

		/**
		 * Joins label names with two spaces and puts no separator after the last one; for example
		 * A, B, C gives "A  B  C", and no labels gives an empty string.
		 */
		public String getLabelString(FeedModel feed) { // 得到标签的内容
			String labelString = "";
			ArrayList<FeedLabelModel> feedLabels = feed.getLabels();
			for (int i = 0; i < feedLabels.size(); i++) {
				if (i != feedLabels.size() - 1) {
					labelString += feedLabels.get(i).getLabelName() + "  ";
				} else {
					labelString += feedLabels.get(i).getLabelName();
				}
			}
			return labelString;
		}

		/**
		 * Compares [year, month, day] with today's list of the same shape. The same day gives 今天,
		 * and a day one less within the same month gives 昨天. A different year gives lastyear, and
		 * anything else, including a different month in the same year, stays otherDay. For
		 * example, today being day 8 and the row day 7, same month and year, gives 昨天.
		 */
		public String timeShow(ArrayList<Integer> positionTime,
				ArrayList<Integer> todayTime) {
			String ans = "otherDay";
			if (todayTime.get(0).equals(positionTime.get(0))) {// 是否同一年
				if (todayTime.get(1).equals(positionTime.get(1))) {// 是否是同一个月
					if (todayTime.get(2).equals(positionTime.get(2))) {
						ans = "今天";
					} else if (todayTime.get(2).equals(positionTime.get(2) + 1)) {
						ans = "昨天";
					}
				}
			} else { // 是不同年
				ans = "lastyear";
			}
			return ans;
		}

		/**
		 * True only when a previous date exists and its year, month and day all match; the hour is
		 * ignored. The parameter shadows the field, so this.prePositionTime is the previous row
		 * and the argument is the current row.
		 */
		public boolean isSameDay(ArrayList<Integer> prePositionTime) {
			boolean ans = false;
			if (this.prePositionTime.size() > 0
					&& this.prePositionTime.get(0).equals(prePositionTime.get(0))
					&& this.prePositionTime.get(1).equals(
							prePositionTime.get(1))
					&& this.prePositionTime.get(2).equals(
							prePositionTime.get(2))) {
				ans = true;
			}
			return ans;
		}

		/**
		 * Parses Timestamp.toString(), whose format is yyyy-mm-dd hh:mm:ss.fffffffff. Splitting on
		 * "-" gives the year, the month and "dd hh:mm:ss.f". That last part is split on the space
		 * and then on ":" to get the day and the hour. For example, "07 14:05:00.0" adds 7 and 14,
		 * giving four entries in total.
		 */
		private ArrayList getDate(Timestamp time) {
			ArrayList ans = new ArrayList();
			String[] sDateAll = time.toString().split("-");
			for (int i = 0; i < 3; ++i) {
				if (i == 2) {
					String[] dayAndTime = sDateAll[2].toString().split(" ");
					ans.add(Integer.parseInt(dayAndTime[0]));
					String[] nowTime = dayAndTime[1].toString().split(":");
					ans.add(Integer.parseInt(nowTime[0]));
				} else {
					ans.add(Integer.parseInt(sDateAll[i]));
				}
			}
			return ans;
		}

		public ArrayList<Integer> getPrePosTime() {
			return prePositionTime;
		}

		/**
		 * Acts only on an uploading feed that has a row in the local database. It copies that
		 * row's status when the status is uploading or failed, and leaves the model unchanged
		 * otherwise.
		 */
		private void modifyUploadStatus(FeedModel tempModel) {
			if ((tempModel.getStatus() != AsyncUpload.TASK_UPLOADING)
					|| (mDBManager.queryTweetInfo(tempModel.getId()) == null)) {
				return;
			}
			switch (mDBManager.queryTweetInfo(tempModel.getId()).getStatus()) {
			case AsyncUpload.TASK_UPLOADING:
				tempModel.setStatus(AsyncUpload.TASK_UPLOADING);
				break;
			case AsyncUpload.TASK_COMPLETE_FAIL:
				tempModel.setStatus(AsyncUpload.TASK_COMPLETE_FAIL);
				break;
			default:
				break;
			}
		}

		/**
		 * Opens FeedDetailView with the feed id in the "feedId" extra, started from the
		 * constructor's context.
		 */
		private void goIntent(FeedModel feed) {
			Intent intent = new Intent();
			intent.setClass(_context, FeedDetailView.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("feedId", feed.getId());
			intent.putExtras(bundle);
			_context.startActivity(intent);
		}
	}// FeedHolder end

	/**
	 * Local upload database handle, obtained in both constructors; modifyUploadStatus reads
	 * statuses from it.
	 */
	private EclassDbManager mDBManager;

	public ArchiveGrowthFeedView(Context context) {
		super(context);
		this._context = context;
		mDBManager = EclassDbManager.getDbManager(context);
		initView();
	}

	public ArchiveGrowthFeedView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this._context = context;
		mDBManager = EclassDbManager.getDbManager(context);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		feedHolder = new FeedHolder();
		inflate(_context, R.layout.archivie_record_feed, this);
		feedHolder.growth_feed_content = (SpanTextView) findViewById(R.id.growth_feed_content);
		feedHolder.growth_feed_day = (TextView) findViewById(R.id.growth_feed_day);
		feedHolder.growth_feed_month = (TextView) findViewById(R.id.growth_feed_month);
		feedHolder.growth_feed_time = (TextView) findViewById(R.id.growth_feed_time);
		feedHolder.growth_feed_dotted = (ImageView) findViewById(R.id.growth_feed_dotted);
		feedHolder.growth_feed_teacher = (TextView) findViewById(R.id.growth_feed_teacher);
		// Both this field and growth_feed_whole_lay point at the growth_feed_whole_lay view, so
		// the background set in initData applies to the clickable row.
		feedHolder.growth_feed_lay_left = (LinearLayout) findViewById(R.id.growth_feed_whole_lay);
		feedHolder.growth_feed_whole_lay = (LinearLayout) findViewById(R.id.growth_feed_whole_lay);
		// 视频
		feedHolder.video_layout = (RelativeLayout) findViewById(R.id.video_layout);
		feedHolder.video_preview = (ImageView) findViewById(R.id.video_preview);
		feedHolder.labels_show = (TextView) findViewById(R.id.labels_show);
		feedHolder.answer_card_img = (ImageView) findViewById(R.id.answer_card_img);
		feedHolder.attachView = (CommonAttachView) findViewById(R.id.attach_layout);
	}

	/**
	 * Returned as the interface so that callers bind any row type through initData.
	 */
	public ArchiveGrowthViewHolder getHolder() {
		return feedHolder;
	}
}
