/*
 * Shows one feed item and its reactions in a single list: position 0 is a header row for the feed
 * itself, and every later row comes from whichever of four lists list_type selects (comments, not
 * viewed, viewed, or liked). getCount, getItem and getItemViewType all add or remove one place for
 * the header and pick the list from list_type, and setListType refreshes the list when a tab
 * changes. The header binds the feed's text, deadline, homework attachment, SMS notice state,
 * grade and tab buttons. Row and header clicks open other screens, post EventBus events, or send
 * HTTP requests through the application's client. Deleting a comment runs a confirm dialog, then a
 * ban check, then a POST, and on success removes the comment locally.
 */
package com.iflytek.eclass.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.JXTUIhelper;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.DetailInfoModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.ScanPersonModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.ChineseCharacterStrokeView;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.HomeworkCardActivity;
import com.iflytek.eclass.views.HomeworkLibraryActivity;
import com.iflytek.eclass.views.ImagePagerView;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.eclass.views.commenviews.OralAttachView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.eclass.views.dialogs.MenuSelectDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.RecordPlayerView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.iflytek.utilities.superEdit.SpanTextViewNonTouch;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every click handler casts context to FeedDetailView, so the adapter works only inside that
 * activity.
 */
public class GroupDetailsAdapter extends BaseAdapter {
	/**
	 * The four accepted values of list_type. They are compared with equals, and in getCount and
	 * getItem any other value falls through to the viewed list.
	 */
	public static final String LIST_TYPE_COMMENT = "list_comment";
	public static final String LIST_TYPE_UN_VIEWED = "list_un_viewed";
	public static final String LIST_TYPE_VIEWED = "list_viewed";
	public static final String LIST_TYPE_UP = "list_up";

	private String list_type = LIST_TYPE_COMMENT;
	/**
	 * Key compared with the playing view's tag in notifyPercent. It starts as "-1", and
	 * setIsPlayingFeedId adds a "c" suffix for comments.
	 */
	private String isPlayingFeedId = "-1";
	/**
	 * Last progress value passed to notifyPercent; it stays -1 until the first call.
	 */
	private int percent = -1;
	private RecordPlayerView playingView = null;

	/**
	 * View type indexes returned by getItemViewType. The recycler reuses a row only for the same
	 * index, so VIEW_TYPE_COUNT must stay above the highest index, which is 2.
	 */
	final int VIEW_TYPE_COUNT = 3;
	final int VIEW_HEADER = 0;
	final int VIEW_COMMENT = 1;
	final int VIEW_USER = 2;

	/**
	 * Empty placeholders until the constructor replaces them with the lists taken from the models;
	 * each row after the header indexes one of these four.
	 */
	private ArrayList<CommentModel> commentInfos = new ArrayList<CommentModel>();
	private ArrayList<ScanPersonModel> unViewedList = new ArrayList<ScanPersonModel>();
	private ArrayList<ScanPersonModel> viewedList = new ArrayList<ScanPersonModel>();
	private ArrayList<UserModel> upedList = new ArrayList<UserModel>();
	private FeedModel feedDetails = new FeedModel();
	private LayoutInflater inflater;
	private Context context;
	private DetailInfoModel detailInfoModel;
	private int scanLineCount = 1;
	private int praiseLineCount = 1;
	/**
	 * Read on every header bind to show or hide the comment-loading bar; setting it does not
	 * redraw by itself.
	 */
	private boolean mProgressShow = false;
	private EClassApplication app;
	private ScanPeopleAdapter unReadAdapter;
	private ScanPeopleAdapter readAdapter;
	private MenuDialog mMenuDialog;
	private MenuSelectDialog mMenuSelectDialog;
	private ChooseDialog mChooseDialog;
	private MyHeadViewHolder finalHeadViewHolder;
	/**
	 * Homework type codes for answer-card and question-library homework. Both show the answer-card
	 * layout and route clicks through goHomeworkCardIntent.
	 */
	private static final int CARDHOMEWORK = 2;
	private static final int LIBHOMEWORK = 3;
	public static String IS_DETAILS_FIRST_SHOW="is_details_first_show";
	/**
	 * Joined with SECRET and the feed id, then hashed with MD5 to sign the notice SMS request.
	 */
	private static final String APPKEY = "YOUR_APP_KEY";
	private static final String SECRET = "YOUR_APP_SECRET";

	/**
	 * Comments and both view lists come from the detail model, while the liked list comes from the
	 * feed. The application context must be an EClassApplication, or the cast in the last line
	 * throws.
	 */
	public GroupDetailsAdapter(Context context, FeedModel feed, DetailInfoModel feedDetailModel, String list_type) {

		this.context = context;
		this.list_type = list_type;
		commentInfos = feedDetailModel.getCommentList();
		viewedList = feedDetailModel.getViewListNew().getViewedList();
		unViewedList = feedDetailModel.getViewListNew().getUnViewedList();
		upedList = feed.getListUped();
		inflater = LayoutInflater.from(context);
		detailInfoModel = feedDetailModel;
		feedDetails = feed;
		app = (EClassApplication) context.getApplicationContext();
	}

	/**
	 * Builds the key that notifyPercent compares: id 42 with isComment 0 gives "42", and any other
	 * isComment gives "42c", so a feed and a comment with the same id never match each other.
	 */
	public void setIsPlayingFeedId(int isPlayingFeedId, int isComment) {

		if (isComment == 0) {
			this.isPlayingFeedId = isPlayingFeedId + "";
		} else {
			this.isPlayingFeedId = isPlayingFeedId + "c";
		}
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * Hook checked only when a header is inflated. It returns false here, so detailHeader stays
	 * visible unless a subclass overrides it.
	 */
	protected boolean hideHider() {
		return false;
	}

	/**
	 * Changing the type changes both the row count and the row view type, so the list is notified
	 * at once.
	 */
	public void setListType(String list_type) {
		this.list_type = list_type;
		this.notifyDataSetChanged();
	}

	public void setScanLineCount(int scanLineCount) {
		this.scanLineCount = scanLineCount;
	}

	public void setPraiseLineCount(int praiseLineCount) {
		this.praiseLineCount = praiseLineCount;
	}

	/**
	 * Takes effect the next time the header row is bound.
	 */
	public void setProgressShow(boolean flag) {
		this.mProgressShow = flag;
	}

	/**
	 * Replaces the comment and view lists but keeps upedList from the feed given at construction.
	 * It does not notify, so rows change only after the caller refreshes the list.
	 */
	public void setDetailModel(DetailInfoModel detailModel) {
		this.detailInfoModel = detailModel;
		commentInfos = detailInfoModel.getCommentList();
		viewedList = detailInfoModel.getViewListNew().getViewedList();
		unViewedList = detailInfoModel.getViewListNew().getUnViewedList();
	}

	/**
	 * Header plus the selected list. For example, 3 comments in comment mode give 4 rows, and an
	 * empty list gives 1, the header alone, which then shows empty_text.
	 */
	@Override
	public int getCount() {

		// 第一项是header
		return list_type.equals(LIST_TYPE_COMMENT) ? commentInfos.size() + 1 :
				(list_type.equals(LIST_TYPE_UP) ? upedList.size() + 1 :
						(list_type.equals(LIST_TYPE_UN_VIEWED) ? unViewedList.size() + 1
								: viewedList.size() + 1));
	}

	/**
	 * Position 0 returns the feed itself. Other positions shift down by one, so position 3 reads
	 * index 2 of the selected list.
	 */
	@Override
	public Object getItem(int i) {

		Object item;
		if (i == 0) {
			item = feedDetails;
		} else {
			int item_real_position = i - 1;
			item = list_type.equals(LIST_TYPE_COMMENT) ? commentInfos.get(item_real_position) :
					(list_type.equals(LIST_TYPE_UP) ? upedList.get(item_real_position) :
							(list_type.equals(LIST_TYPE_UN_VIEWED) ? unViewedList.get(item_real_position)
									: viewedList.get(item_real_position)));
		}

		return item;
	}

	/**
	 * The position doubles as the id, so an id refers to a different item after setListType.
	 */
	@Override
	public long getItemId(int i) {

		return i;
	}

	/**
	 * The header is type 0. Comment mode uses type 1 for every other row, and the three user lists
	 * all share type 2 and one layout.
	 */
	@Override
	public int getItemViewType(int position) {

		int viewType;

		if (position == 0) {
			viewType = VIEW_HEADER;
		} else {
			viewType = list_type.equals(LIST_TYPE_COMMENT) ? VIEW_COMMENT : VIEW_USER;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {

		return VIEW_TYPE_COUNT;
	}

	/**
	 * Works in two passes: first it either inflates a layout and caches its child views in a
	 * holder stored as the tag, or it reads that holder back from a recycled view; then it binds
	 * data by view type. i is the adapter position, so list data is read at i - 1.
	 */
	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {

		MyHeadViewHolder headViewHolder = null;
		MyCommentViewHolder commentViewHolder = null;
		UserViewHolder userViewHolder = null;

		if (convertView == null) {
			switch (getItemViewType(i)) {
				case VIEW_HEADER:
					headViewHolder = new MyHeadViewHolder();

					// Inflated with a null parent, so the layout's root layout params are not
					// applied against the list.
					convertView = inflater.inflate(R.layout.group_feed_detail_header, null);
					// Hiding happens only here, on first inflation; a recycled header keeps
					// whatever state it was inflated with.
					if (hideHider()) {
						convertView.findViewById(R.id.detailHeader).setVisibility(View.GONE);
					}
					headViewHolder.send_time = (TextView) convertView.findViewById(R.id.send_time);
					headViewHolder.dead_line_img = (ImageView) convertView.findViewById(R.id.deadline);
					headViewHolder.dead_line_tv = (TextView) convertView.findViewById(R.id.deadline_tv);
					headViewHolder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
					headViewHolder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
					headViewHolder.talk_info_tv = (SpanTextViewNonTouch) convertView.findViewById(R.id.talk_info_tv);
					headViewHolder.role_img = (ImageView) convertView.findViewById(R.id.role_img);
					headViewHolder.commet_progressbar = (LinearLayout) convertView.findViewById(R.id.progress_get_comment);
					headViewHolder.remark_btn = (LinearLayout) convertView.findViewById(R.id.task_remark);
					headViewHolder.remark_level = (ImageView) convertView.findViewById(R.id.task_level);
					headViewHolder.app_from = (TextView) convertView.findViewById(R.id.send_from);
					headViewHolder.attachView = (CommonAttachView) convertView.findViewById(R.id.attach_layout);
					headViewHolder.answer_card_lay = (RelativeLayout) convertView.findViewById(R.id.answer_card_lay);
					headViewHolder.answer_right_rate = (TextView) convertView.findViewById(R.id.answer_card_accuracy);
					headViewHolder.answer_public_time = (TextView) convertView.findViewById(R.id.answer_public_time);

					headViewHolder.ever_send_time_layout = (LinearLayout) convertView.findViewById(R.id.ever_send_time_layout);
					headViewHolder.ever_send_time_txt = (TextView) convertView.findViewById(R.id.ever_send_time_txt);
					headViewHolder.ever_scan_notice_layout = (LinearLayout) convertView.findViewById(R.id.ever_scan_notice_layout);
					headViewHolder.through_message_num = (TextView) convertView.findViewById(R.id.through_message_num);
					headViewHolder.ever_non_scan_notice_layout = (LinearLayout) convertView.findViewById(R.id.ever_non_scan_notice_layout);
					headViewHolder.non_scan_notice = (TextView) convertView.findViewById(R.id.non_scan_notice);
					headViewHolder.send_message = (Button) convertView.findViewById(R.id.send_message);

					headViewHolder.homework_oral_lay = (OralAttachView) convertView.findViewById(R.id.homework_oral_lay);

					headViewHolder.btn_up_list = (Button) convertView.findViewById(R.id.btn_up_list);
					headViewHolder.btn_comment_list = (Button) convertView.findViewById(R.id.btn_comment_list);
					headViewHolder.btn_viewed_list = (Button) convertView.findViewById(R.id.btn_viewed_list);
					headViewHolder.btn_unviewed_list = (Button) convertView.findViewById(R.id.btn_unviewed_list);
					headViewHolder.empty_text = (TextView) convertView.findViewById(R.id.empty_text);

					convertView.setTag(headViewHolder);
					break;
				case VIEW_COMMENT:
					commentViewHolder = new MyCommentViewHolder();

					convertView = inflater.inflate(R.layout.group_comment_normol_item, null);
					commentViewHolder.commentCotent = (SpanTextView) convertView.findViewById(R.id.comment_content);
					commentViewHolder.commentName = (TextView) convertView.findViewById(R.id.comment_name);
					commentViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
					commentViewHolder.sendTime = (TextView) convertView.findViewById(R.id.send_time);
					commentViewHolder.userAvater = (ImageView) convertView.findViewById(R.id.user_avatar);
					commentViewHolder.bottomDivider = (ImageView) convertView.findViewById(R.id.bottom_divider);
					commentViewHolder.addPicImg = (ImageView) convertView.findViewById(R.id.attach_pic);
					commentViewHolder.recordView = (AudioPlayView) convertView.findViewById(R.id.record_view);
					commentViewHolder.roleImg = (ImageView) convertView.findViewById(R.id.role_img);

					convertView.setTag(commentViewHolder);
					break;
				case VIEW_USER:
					convertView = inflater.inflate(R.layout.group_viewed_user_item, null);

					userViewHolder = new UserViewHolder();
					userViewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
					userViewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);

					convertView.setTag(userViewHolder);
					break;
			}
		} else {
			// A recycled view always has the same view type as position i, so the tag cast matches
			// the holder created for that type.
			switch (getItemViewType(i)) {
				case VIEW_HEADER:
					headViewHolder = (MyHeadViewHolder) convertView.getTag();
					if (mProgressShow)
						headViewHolder.commet_progressbar.setVisibility(View.VISIBLE);
					else {
						headViewHolder.commet_progressbar.setVisibility(View.GONE);
					}
					break;
				case VIEW_COMMENT:
					commentViewHolder = (MyCommentViewHolder) convertView.getTag();
					break;
				case VIEW_USER:
					userViewHolder = (UserViewHolder) convertView.getTag();
					break;
			}
		}

		// Bind pass: runs for fresh and recycled views alike, so every visibility it depends on
		// must be set here.
		switch (getItemViewType(i)) {
			case VIEW_HEADER:

				if (mProgressShow)
					headViewHolder.commet_progressbar.setVisibility(View.VISIBLE);
				else {
					headViewHolder.commet_progressbar.setVisibility(View.GONE);
				}
				// The attachment view is filled on every bind, even when one of the homework
				// branches below hides it.
				headViewHolder.attachView.initdata(context, feedDetails);
				// Task types 1 and 2 build their text through TaskUtil.addTaskTitle.
				// LinkMovementMethod is needed for clickable spans in that text to respond to
				// taps.
				if (feedDetails.getTypeExt() == 2 || feedDetails.getTypeExt() == 1) {
					headViewHolder.talk_info_tv.setMovementMethod(LinkMovementMethod.getInstance());
					headViewHolder.talk_info_tv.setVisibility(View.VISIBLE);
					headViewHolder.talk_info_tv.setText(
							TaskUtil.addTaskTitle(context, feedDetails, true),
							TextView.BufferType.SPANNABLE);
					GroupUtil.startLink(context, headViewHolder.talk_info_tv);
				} else {
					// Plain content: the text view is hidden when the content is null or empty.
					if (feedDetails.getContent() != null && feedDetails.getContent().length() >= 1) {
						headViewHolder.talk_info_tv.setVisibility(View.VISIBLE);
					} else {
						headViewHolder.talk_info_tv.setVisibility(View.GONE);
					}
					headViewHolder.talk_info_tv.setText(
							feedDetails.getContent(),
							TextView.BufferType.SPANNABLE);
					GroupUtil.startLink(context, headViewHolder.talk_info_tv);
				}
				headViewHolder.send_time.setText(DateUtil.timeShow(feedDetails.getCreateTime()));
				// The deadline shows only when it is non-empty. If deadLineShow throws
				// ParseException, the stack trace is printed and the deadline text is left as it
				// was.
				if (feedDetails.getDeadline() != null && !feedDetails.getDeadline().equals("")) {
					headViewHolder.dead_line_img.setVisibility(View.VISIBLE);
					headViewHolder.dead_line_tv.setVisibility(View.VISIBLE);

					try {
						headViewHolder.dead_line_tv.setText(context.getResources().getString(R.string.group_fragment_deadline) +
								DateUtil.deadLineShow(feedDetails.getDeadline()));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					headViewHolder.send_time.setText(DateUtil.timeShow(feedDetails.getCreateTime()));
				} else {
					headViewHolder.dead_line_img.setVisibility(View.GONE);
					headViewHolder.dead_line_tv.setVisibility(View.GONE);
				}
				headViewHolder.app_from.setVisibility(View.VISIBLE);
				JXTUIhelper.setAppFromName(context, headViewHolder.app_from, feedDetails.getFromApp(), feedDetails.getFromAppkey());
				// Homework type picks the attachment area: types 2 and 3 show the answer card,
				// types 5 and 6 show the oral view, and anything else shows the common attachment
				// view.
				if (feedDetails.getHomeworkAssign().getType() == CARDHOMEWORK ||
						feedDetails.getHomeworkAssign().getType() == LIBHOMEWORK) {
					headViewHolder.answer_card_lay.setVisibility(View.VISIBLE);
					headViewHolder.attachView.setVisibility(View.GONE);
					headViewHolder.homework_oral_lay.setVisibility(View.GONE);

					// A negative error rate means no rate is shown. Otherwise the correct rate is
					// 100 minus the error rate, cut to an int, so an error rate of 12.5 would show
					// 87%.
					if (feedDetails.getHomeworkAssign().getErrorRate() >= 0) {
						headViewHolder.answer_right_rate.setText("答题卡(客观题正确率" + (int) (100 - feedDetails.getHomeworkAssign().getErrorRate()) + "%)");
					} else {
						headViewHolder.answer_right_rate.setText("答题卡");
					}

					// 获取系统当前时间并格式化
					if (!StringUtils.isEmpty(feedDetails.getAnswerPubTime())) {
						String strTitle = context.getResources().getString(R.string.homework_answer_public_time);
						long currTime = System.currentTimeMillis();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long answerTime;
						try {
							answerTime = formatter.parse(feedDetails.getAnswerPubTime()).getTime();
							if (currTime >= answerTime) {
								headViewHolder.answer_public_time.setVisibility(View.GONE);
							} else {
								headViewHolder.answer_public_time.setText(strTitle
										+ new SimpleDateFormat("MM-dd HH:mm").format(Timestamp.valueOf(feedDetails.getAnswerPubTime())));
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						headViewHolder.answer_public_time.setVisibility(View.GONE);
					}
				} else {
					if (feedDetails.getHomeworkAssign().getType() == 6 || feedDetails.getHomeworkAssign().getType() == 5) {
						headViewHolder.attachView.setVisibility(View.GONE);
						headViewHolder.answer_card_lay.setVisibility(View.GONE);
						headViewHolder.homework_oral_lay.setVisibility(View.VISIBLE);

						if (feedDetails.getHomeworkAssign().getType() == 6) {
							headViewHolder.homework_oral_lay.initdata(context, feedDetails, true);
						} else {
							if (feedDetails.getHomeworkAssign().getType() == 5) {
								headViewHolder.homework_oral_lay.initdata(context, feedDetails, false);
							}
						}
					} else {
						headViewHolder.attachView.setVisibility(View.VISIBLE);
						headViewHolder.answer_card_lay.setVisibility(View.GONE);
						headViewHolder.homework_oral_lay.setVisibility(View.GONE);
					}
				}

				// Owner name, role badge and avatar; the avatar uses the application's round-rect
				// display options.
				headViewHolder.user_name_tv.setText(feedDetails.getOwner().getUserName());
				String roleName = feedDetails.getOwner().getRoleName();
				UIhelper.setRoleImage(headViewHolder.role_img, roleName);
				ImageLoader.getInstance().displayImage(feedDetails.getOwner().getAvatar().getMiddle(), headViewHolder.user_avatar, app.getOptionsForRoundRectAvatar());

				// Hidden first so a recycled header does not keep an old message; each case below
				// shows it only when its own list is empty.
				headViewHolder.empty_text.setVisibility(View.GONE);
				// Exactly one tab button is selected, matching list_type; a value outside the four
				// constants leaves the selection states unchanged.
				switch (list_type) {
					case LIST_TYPE_COMMENT:
						headViewHolder.btn_comment_list.setSelected(true);
						headViewHolder.btn_up_list.setSelected(false);
						headViewHolder.btn_viewed_list.setSelected(false);
						headViewHolder.btn_unviewed_list.setSelected(false);
						if (CollectionUtils.isEmpty(commentInfos)) {
							headViewHolder.empty_text.setVisibility(View.VISIBLE);
							headViewHolder.empty_text.setText("还没有人评论哦！");
						}
						break;
					case LIST_TYPE_UN_VIEWED:
						headViewHolder.btn_comment_list.setSelected(false);
						headViewHolder.btn_up_list.setSelected(false);
						headViewHolder.btn_viewed_list.setSelected(false);
						headViewHolder.btn_unviewed_list.setSelected(true);
						if (CollectionUtils.isEmpty(unViewedList)) {
							headViewHolder.empty_text.setVisibility(View.VISIBLE);
							headViewHolder.empty_text.setText("还没有人没看过哦！");
						}
						break;
					case LIST_TYPE_UP:
						headViewHolder.btn_comment_list.setSelected(false);
						headViewHolder.btn_up_list.setSelected(true);
						headViewHolder.btn_viewed_list.setSelected(false);
						headViewHolder.btn_unviewed_list.setSelected(false);
						if (CollectionUtils.isEmpty(upedList)) {
							headViewHolder.empty_text.setVisibility(View.VISIBLE);
							headViewHolder.empty_text.setText("还没有人赞哦！");
						}
						break;
					case LIST_TYPE_VIEWED:
						headViewHolder.btn_comment_list.setSelected(false);
						headViewHolder.btn_up_list.setSelected(false);
						headViewHolder.btn_viewed_list.setSelected(true);
						headViewHolder.btn_unviewed_list.setSelected(false);
						if (CollectionUtils.isEmpty(viewedList)) {
							headViewHolder.empty_text.setVisibility(View.VISIBLE);
							headViewHolder.empty_text.setText("还没有人看过哦！");
						}
						break;
				}
				// Tab labels carry the list sizes. Each click first tells
				// FeedDetailView.changeTab, then calls setListType, which notifies and rebinds
				// this header.
				headViewHolder.btn_up_list.setText("赞 " + upedList.size());
				headViewHolder.btn_up_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FeedDetailView) context).changeTab(LIST_TYPE_UP);
						setListType(LIST_TYPE_UP);
					}
				});
				headViewHolder.btn_comment_list.setText("评论 " + commentInfos.size());
				headViewHolder.btn_comment_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FeedDetailView) context).changeTab(LIST_TYPE_COMMENT);
						setListType(LIST_TYPE_COMMENT);
					}
				});
				headViewHolder.btn_viewed_list.setText("已阅 " + viewedList.size());
				headViewHolder.btn_viewed_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FeedDetailView) context).changeTab(LIST_TYPE_VIEWED);
						setListType(LIST_TYPE_VIEWED);
					}
				});
				headViewHolder.btn_unviewed_list.setText("未阅 " + unViewedList.size());
				headViewHolder.btn_unviewed_list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FeedDetailView) context).changeTab(LIST_TYPE_UN_VIEWED);
						setListType(LIST_TYPE_UN_VIEWED);
					}
				});

				// 老师发的通知：显示通知短信的发送状态
				if (GroupUtil.isNotice(feedDetails, app.isAuthInfoSms()) && feedDetails.getOwner().getRoleName().equals("teacher")) {
					if (feedDetails.isSendingNoticeMessage()) {
						headViewHolder.ever_non_scan_notice_layout.setVisibility(View.GONE);
						headViewHolder.ever_scan_notice_layout.setVisibility(View.GONE);
						headViewHolder.ever_send_time_layout.setVisibility(View.VISIBLE);
						headViewHolder.ever_send_time_txt.setText("通知短信已发送！");
					} else {
						// Either a scheduled time or a sent time counts. hasSentSms 0 shows the
						// scheduled time; any other value shows the sent time and how many viewers
						// read it by SMS.
						if ((detailInfoModel.getViewListNew().getSmsSetTime() != null && !detailInfoModel.getViewListNew().getSmsSetTime().equals("")) ||
								(detailInfoModel.getViewListNew().getSmsSentTime() != null && !detailInfoModel.getViewListNew().getSmsSentTime().equals(""))) {
							if (detailInfoModel.getViewListNew().getHasSentSms() == 0) {
								headViewHolder.non_scan_notice.setText(context.getString(
										R.string.will_send_notice, DateUtil.showSendTime(detailInfoModel.getViewListNew().getSmsSetTime())));
								headViewHolder.ever_non_scan_notice_layout.setVisibility(View.VISIBLE);
								headViewHolder.send_message.setVisibility(View.GONE);
								headViewHolder.ever_scan_notice_layout.setVisibility(View.GONE);
								headViewHolder.ever_send_time_layout.setVisibility(View.GONE);
							} else {
								headViewHolder.ever_send_time_txt.setText(
										context.getString(R.string.have_sent_notice, DateUtil.showSendTime(detailInfoModel.getViewListNew().getSmsSentTime())));
								// Counts viewed entries whose view type is 1; viewed types [1, 0,
								// 1] give 2.
								int messageScanNum = 0;
								for (int j = 0; j < detailInfoModel.getViewListNew().getViewedList().size(); j++) {
									if (detailInfoModel.getViewListNew().getViewedList().get(j).getViewType() == 1) {
										messageScanNum++;
									}
								}
								headViewHolder.non_scan_notice.setText(context.getString(R.string.have_sent_non_accept));
								headViewHolder.through_message_num.setText(context.getString(R.string.message_scan_num, messageScanNum));
								headViewHolder.ever_non_scan_notice_layout.setVisibility(View.VISIBLE);
								headViewHolder.send_message.setVisibility(View.GONE);
								headViewHolder.ever_scan_notice_layout.setVisibility(View.VISIBLE);
								headViewHolder.ever_send_time_layout.setVisibility(View.VISIBLE);
							}
						} else {
							if (feedDetails.getOwner().getUserId().equals(app.getCurrentUser().getUserId())) {
								headViewHolder.non_scan_notice.setText(context.getResources().getString(R.string.non_set_notice));
								headViewHolder.ever_non_scan_notice_layout.setVisibility(View.VISIBLE);
								headViewHolder.send_message.setVisibility(View.VISIBLE);
								headViewHolder.ever_scan_notice_layout.setVisibility(View.GONE);
								headViewHolder.ever_send_time_layout.setVisibility(View.GONE);
								headViewHolder.send_message.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Needs a token for the URL first. The request is a GET
										// with feedId and a signature made from the MD5 of APPKEY,
										// SECRET and the feed id joined by "&", with a 30-second
										// timeout.
										String url = UrlConfig.NoticeSend;
										if (app.getToken(url) == null) {
											ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
											return;
										}
										RequestParams params = new RequestParams();
										params.add("feedId", feedDetails.getId() + "");
										params.add("signature", GroupUtil.getMd5Value(APPKEY + "&" + SECRET + "&" + feedDetails.getId()));
										LogUtil.debug("NoticeSendMessage", url + "&" + params);
										app.getClient().setTimeOut(30 * 1000).get(context, url, params, new TextHttpResponseHandler() {
											@Override
											public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
												// On failure the sending flag is cleared and the
												// header rebinds, so the owner sees the send button
												// again.
												feedDetails.setSendingNoticeMessage(false);
												notifyDataSetChanged();
												ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.group_fragment_send_message_fail) );
											}

											@Override
											public void onSuccess(int statusCode, Header[] headers, String responseString) {
											}
										});
										// Set right after the request is issued, before any reply,
										// so the next bind takes the "sent" branch at once. A
										// successful reply changes nothing further.
										feedDetails.setSendingNoticeMessage(true);
										notifyDataSetChanged();
									}
								});
							} else {
								headViewHolder.ever_non_scan_notice_layout.setVisibility(View.GONE);
								headViewHolder.ever_scan_notice_layout.setVisibility(View.GONE);
								headViewHolder.ever_send_time_layout.setVisibility(View.GONE);
							}
						}
					}

				} else {
					headViewHolder.ever_non_scan_notice_layout.setVisibility(View.GONE);
					headViewHolder.ever_scan_notice_layout.setVisibility(View.GONE);
					headViewHolder.ever_send_time_layout.setVisibility(View.GONE);
				}

				// Only task type 2 shows a grade: appraise 1 to 4 map to drawables d, c, b, a, and
				// 0 hides the level. Any other value leaves the image as it was.
				if (feedDetails.getTypeExt() == 2) {
					switch (feedDetails.getHomeworkAppraise()) {
						case 0:
							headViewHolder.remark_level.setVisibility(View.GONE);
							break;
						case 1:
							headViewHolder.remark_level.setVisibility(View.VISIBLE);
							headViewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_d));
							break;
						case 2:
							headViewHolder.remark_level.setVisibility(View.VISIBLE);
							headViewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_c));
							break;
						case 3:
							headViewHolder.remark_level.setVisibility(View.VISIBLE);
							headViewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_b));
							break;
						case 4:
							headViewHolder.remark_level.setVisibility(View.VISIBLE);
							headViewHolder.remark_level.setImageDrawable(context.getResources().getDrawable(R.drawable.homework_details_img_a));
							break;
					}

					// The grade button shows only to the user who owns the homework assignment,
					// and only while the homework is ungraded.
					if (app.getCurrentUser().getUserId().equals(feedDetails.getHomeworkAssign().getOwnerId()) &&
							feedDetails.getHomeworkAppraise() == 0) {
						headViewHolder.remark_btn.setVisibility(View.VISIBLE);
					} else {
						headViewHolder.remark_btn.setVisibility(View.GONE);
					}

				} else {
					headViewHolder.remark_level.setVisibility(View.GONE);
					headViewHolder.remark_btn.setVisibility(View.GONE);
				}

				// Card and library homework open their own screen. Other homework opens a
				// four-option dialog where choice 1 to 4 stores appraise 4 to 1 and posts
				// Task_REMARK_GROUPMENT with the commit id and level. BUTTON_POSITIVE and 0 only
				// close the dialog.
				headViewHolder.remark_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (feedDetails.getHomeworkAssign().getType() == CARDHOMEWORK || feedDetails.getHomeworkAssign().getType() == LIBHOMEWORK) {
							goHomeworkCardIntent();
						} else {
							showMenuChoosingDialog(
									context.getResources().getString(R.string.task_Y),
									context.getResources().getString(R.string.task_L),
									context.getResources().getString(R.string.task_ZH),
									context.getResources().getString(R.string.task_CH),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													DialogUtil.cancelDialog(mMenuSelectDialog);
													notifyDataSetChanged();
													break;
												case 0:
													DialogUtil.cancelDialog(mMenuSelectDialog);
													notifyDataSetChanged();
													break;
												case 1:
													// Stored locally before the event is posted, so the
													// rebind after notifyDataSetChanged already shows
													// drawable a and hides the grade button, since
													// appraise is no longer 0.
													feedDetails.setHomeworkAppraise(4);
													HashMap<String, String> dataA = new HashMap<String, String>();
													dataA.put("commitId", feedDetails.getHomeworkCommitId());
													dataA.put("level", "4");
													EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, dataA));

													DialogUtil.cancelDialog(mMenuSelectDialog);
													notifyDataSetChanged();
													break;
												case 2:
													feedDetails.setHomeworkAppraise(3);
													HashMap<String, String> dataB = new HashMap<String, String>();
													dataB.put("commitId", feedDetails.getHomeworkCommitId());
													dataB.put("level", "3");
													EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, dataB));

													DialogUtil.cancelDialog(mMenuSelectDialog);

													notifyDataSetChanged();
													break;
												case 3:
													feedDetails.setHomeworkAppraise(2);
													HashMap<String, String> dataC = new HashMap<String, String>();
													dataC.put("commitId", feedDetails.getHomeworkCommitId());
													dataC.put("level", "2");
													EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, dataC));

													DialogUtil.cancelDialog(mMenuSelectDialog);
													notifyDataSetChanged();
													break;
												case 4:
													feedDetails.setHomeworkAppraise(1);
													HashMap<String, String> dataD = new HashMap<String, String>();
													dataD.put("commitId", feedDetails.getHomeworkCommitId());
													dataD.put("level", "1");
													EventBus.getDefault().post(new BaseEvents(EventsConfig.Task_REMARK_GROUPMENT, dataD));

													DialogUtil.cancelDialog(mMenuSelectDialog);
													notifyDataSetChanged();
													break;
												default:
													break;
											}
										}
									});
						}
					}
				});

				headViewHolder.answer_card_lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						goHomeworkCardIntent();

					}
				});

				headViewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Profile opens only while FeedDetailView reports its comment box as not
						// hidden; the same check guards the name below.
						if (!((FeedDetailView) context).getCommentBoxHidden()) {
							Intent intent = new Intent();
							CommonUtil.goPersonalProfilePage(context, intent, feedDetails.getOwner().getUserId(), feedDetails.getOwner().getUserName(), feedDetails.getOwner().getRoleName(), false, 0);
						}
					}
				});
				headViewHolder.user_name_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (!((FeedDetailView) context).getCommentBoxHidden()) {
							Intent intent = new Intent();
							CommonUtil.goPersonalProfilePage(context, intent, feedDetails.getOwner().getUserId(), feedDetails.getOwner().getUserName(), feedDetails.getOwner().getRoleName(), false, 0);
						}
					}
				});

				// Anonymous listeners can only capture final locals, so the holder is copied here.
				final MyHeadViewHolder longClickHolder = headViewHolder;
				headViewHolder.talk_info_tv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {

						GroupUtil.longClick(context, longClickHolder.talk_info_tv);
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
				// An empty listener still marks the text view clickable, so taps are taken by it
				// rather than by the row behind it.
				headViewHolder.talk_info_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});
				break;
			case VIEW_COMMENT:
				// Name and avatar are set only when the comment has a sender.
				if (commentInfos.get(i - 1).getFromUser() != null) {
					commentViewHolder.commentName.setText(commentInfos.get(i - 1).getFromUser().getUserName());
					ImageLoader.getInstance().displayImage(commentInfos.get(i - 1).getFromUser().getAvatar().getMiddle(), commentViewHolder.userAvater, app.getOptionsForRoundRectAvatar());
				}

				// A reply gets the reply prefix, the target's name inside a font tag and a
				// full-width colon; setHtmlText renders that markup.
				if (commentInfos.get(i - 1).getToUser() == null) {
					commentViewHolder.commentCotent.setHtmlText(
							commentInfos.get(i - 1).getContent());
				} else {
					commentViewHolder.commentCotent.setHtmlText(context.getResources().getString(R.string.group_fragment_answer) +
							"<font color=#576b95>" + commentInfos.get(i - 1).getToUser().getUserName() +
							"</font>：" +
							commentInfos.get(i - 1).getContent());
				}

				// Hidden only when there is no text and no reply target; a reply with empty text
				// still shows its prefix.
				if (commentInfos.get(i - 1).getContent().equals("") && commentInfos.get(i - 1).getToUser() == null) {
					commentViewHolder.commentCotent.setVisibility(View.GONE);
				} else {
					commentViewHolder.commentCotent.setVisibility(View.VISIBLE);
				}

				// The last comment has no divider: with 3 comments, position 3 reads index 2 and
				// is the last row.
				if (i == commentInfos.size()) {
					commentViewHolder.bottomDivider.setVisibility(View.GONE);
				} else {
					commentViewHolder.bottomDivider.setVisibility(View.VISIBLE);
				}

				// Only the first attachment is shown: type 0 is an image thumbnail, type 1 is an
				// audio clip, and any other type, or no attachments, hides both.
				if (commentInfos.get(i - 1).getAttachments() != null) {
					if (commentInfos.get(i - 1).getAttachments().size() > 0) {
						if (commentInfos.get(i - 1).getAttachments().get(0).getAttachType() == 0) {
							ImageLoader.getInstance().displayImage(commentInfos.get(i - 1).getAttachments().get(0).getThumbUrl(), commentViewHolder.addPicImg, EClassApplication.getApplication().getOptionsForThumb());
							commentViewHolder.addPicImg.setVisibility(View.VISIBLE);
							commentViewHolder.recordView.setVisibility(View.GONE);
						} else if (commentInfos.get(i - 1).getAttachments().get(0).getAttachType() == 1) {
							commentViewHolder.recordView.setVisibility(View.VISIBLE);
							commentViewHolder.addPicImg.setVisibility(View.GONE);
							final MyCommentViewHolder finalViewHolder = commentViewHolder;
							finalViewHolder.recordView.setSynObj(commentInfos.get(i - 1).getAttachments().get(0).getDownloadUrl());
							// The last initData argument is false for a local file and true
							// otherwise, with the same URL and duration in both cases.
							if (commentInfos.get(i - 1).getAttachments().get(0).isLocal()) {
								finalViewHolder.recordView.initData(commentInfos.get(i - 1).getAttachments().get(0).getDuration(),
										GroupUtil.getFileName(commentInfos.get(i - 1).getAttachments().get(0).getDownloadUrl()),
										commentInfos.get(i - 1).getAttachments().get(0).getDownloadUrl(), false);
							} else {
								finalViewHolder.recordView.initData(commentInfos.get(i - 1).getAttachments().get(0).getDuration(),
										GroupUtil.getFileName(commentInfos.get(i - 1).getAttachments().get(0).getDownloadUrl()),
										commentInfos.get(i - 1).getAttachments().get(0).getDownloadUrl(), true);
							}
							// The duration is cast to int and then divided by 1000, so 4500
							// becomes 4 seconds of width.
							GroupUtil.setRecordWidth(commentViewHolder.recordView, (int) (commentInfos.get(i - 1).getAttachments().get(0).getDuration()) / 1000);
						} else {
							commentViewHolder.addPicImg.setVisibility(View.GONE);
							commentViewHolder.recordView.setVisibility(View.GONE);
						}
					} else {
						commentViewHolder.addPicImg.setVisibility(View.GONE);
						commentViewHolder.recordView.setVisibility(View.GONE);
					}
				} else {
					commentViewHolder.addPicImg.setVisibility(View.GONE);
					commentViewHolder.recordView.setVisibility(View.GONE);
				}

				commentViewHolder.sendTime.setText(DateUtil.timeShow(commentInfos.get(i - 1).getCreateTime()));
				if (commentInfos.get(i - 1).getFromUser() != null) {
					UIhelper.setRoleImage(commentViewHolder.roleImg, commentInfos.get(i - 1).getFromUser().getRoleName());
				}

				// Captured so the click handler can measure this row's place in the window.
				final View refView = commentViewHolder.commentLayout;
				commentViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Tapping your own comment opens the delete dialog. Any other comment
						// starts a reply at the row's bottom edge in window coordinates: a top of
						// 600 and a height of 120 give 720.
						if (commentInfos.get(i - 1).getFromUser().getUserId().equals(app.getCurrentUser().getUserId())) {
							delete(i);
						} else {
							int[] l = new int[2];
							refView.getLocationInWindow(l);
							((FeedDetailView) context).clickComment(commentInfos.get(i - 1).getFromUser(), l[1] + refView.getHeight());
						}
					}
				});

				commentViewHolder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {

						// A teacher may delete any comment by a non-teacher, and anyone may delete
						// their own. Only those long presses are consumed.
						boolean isLongClick = false;
						UserModel speaker = commentInfos.get(i - 1).getFromUser();

						if ((app.getCurrentUser().getRoleName().equals("teacher")
								&& !"teacher".equals(speaker.getRoleName()))
								|| speaker.getUserId().equals(app.getCurrentUser().getUserId())) {
							delete(i);
							isLongClick = true;
						}

						return isLongClick;
					}
				});

				commentViewHolder.userAvater.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent,
								commentInfos.get(i - 1).getFromUser().getUserId(),
								commentInfos.get(i - 1).getFromUser().getUserName(),
								commentInfos.get(i - 1).getFromUser().getRoleName(), false, 0);
					}
				});
				commentViewHolder.commentName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent,
								commentInfos.get(i - 1).getFromUser().getUserId(),
								commentInfos.get(i - 1).getFromUser().getUserName(),
								commentInfos.get(i - 1).getFromUser().getRoleName(), false, 0);
					}
				});

				// Opens the image pager with the single preview URL of the first attachment at
				// index 0.
				commentViewHolder.addPicImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						ArrayList<String> urls = new ArrayList<String>();
						urls.add(commentInfos.get(i - 1).getAttachments().get(0).getPreviewUrl());
						imageBrower(0, urls.toArray(new String[urls.size()]));
					}
				});
				break;
			case VIEW_USER:
				// Liked users come as UserModel with a middle-size avatar, while the two view
				// lists use ScanPersonModel's avatar string. The list not matched by the first two
				// checks is treated as the viewed list.
				int item_real_position = i - 1;
				String name = "";
				String avatar = "";
				String uid = "";
				if (list_type.equals(LIST_TYPE_UP)) {
					UserModel user = upedList.get(item_real_position);
					name = user.getUserName();
					avatar = user.getAvatar().getMiddle();
					uid = user.getUserId();
				} else if (list_type.equals(LIST_TYPE_UN_VIEWED)) {
					ScanPersonModel user = unViewedList.get(item_real_position);
					name = user.getUserName();
					avatar = user.getUserAvatar();
					uid = user.getUserId();
				} else {
					ScanPersonModel user = viewedList.get(item_real_position);
					name = user.getUserName();
					avatar = user.getUserAvatar();
					uid = user.getUserId();
				}

				// Final copy for the listener; tapping the avatar opens that user through
				// UIhelper.toSinature.
				final String userId = uid;
				userViewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.toSinature(context, userId, null, null, true);
					}
				});
				ImageLoader.getInstance().displayImage(avatar, userViewHolder.iv_avatar, app.getOptionsForRoundRectAvatar());
				userViewHolder.tv_username.setText(name);
				break;
			default:
				break;
		}

		return convertView;
	}

	/**
	 * Passes the URL array and the start index as the image_urls and image_index extras.
	 */
	private void imageBrower(int position, String[] urls) {

		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Starts the stroke screen with the URL in EXTRA_STROKE_URL.
	 */
	private void showChineseCharacterStroke(String strokeUrl) {

		Intent intent = new Intent(context, ChineseCharacterStrokeView.class);
		intent.putExtra("EXTRA_STROKE_URL", strokeUrl);
		context.startActivity(intent);
	}

	/**
	 * Always stores the percent. The progress is forwarded only when the playing view's tag string
	 * equals isPlayingFeedId; otherwise -1 is sent. Any exception, such as a null view or tag, is
	 * caught and logged.
	 */
	public void notifyPercent(int percent) {

		this.percent = percent;
		try {
			if (playingView.getTag().toString().equals(isPlayingFeedId)) {
				playingView.updatePercent(percent);
			} else {
				playingView.updatePercent(-1);
			}
		} catch (Exception e) {
			LogUtil.error("更新进度找不到view2", "");
		}
	}

	/**
	 * str is a comma-separated list of names, and name k is linked to modelList entry k. Each span
	 * starts at the first match from indexOf, so "Ann,Bob" links [0,3) and [4,7), and a repeated
	 * name marks its first match again. modelList needs at least as many entries as there are
	 * names.
	 */
	private SpannableStringBuilder addClickableZan(String str, ArrayList<UserModel> modelList) {

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(str);
		String[] likeUsers = str.split(",");
		if (modelList.size() > 0) {
			for (int i = 0; i < likeUsers.length; i++) {
				String name = likeUsers[i];
				int start = str.indexOf(name);
				final UserModel modelTemp = modelList.get(i);
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {

						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, modelTemp.getUserId(), modelTemp.getUserName(), modelTemp.getRoleName(), false, 0);
					}

					@Override
					public void updateDrawState(TextPaint ds) {

						super.updateDrawState(ds);
						// Link text uses blue_txt with no underline.
						ds.setColor(context.getResources().getColor(R.color.blue_txt));
						ds.setUnderlineText(false);
					}
				}, start, start + name.length(), 0);
			}
		}
		// A trailing space follows the last name.
		ssb.append(" ");
		return ssb;
	}


	/**
	 * i is the adapter position captured when the dialog opened, so the comment is read at i - 1.
	 * The delete choice checks the speech ban first, then needs a token, then POSTs the comment id
	 * and sender id.
	 */
	private void delete(final int i) {

		try {
			showMenuDialog(context.getResources().getString(R.string.delete),
					context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							DataProvider.isSpeechBanned((Activity) context, new DataProvider.DataCallback() {
								@Override
								public void onResult(boolean isBanned) {
									if (isBanned) {
										ToastUtil.showNoticeToast(context, CommonUtil.getBanSpeechNotice());
									} else {
										RequestParams params = new RequestParams();
										params.add("commentId", "" + commentInfos.get(i - 1).getCommentId());
										params.add("userId", commentInfos.get(i - 1).getFromUser().getUserId());
										LogUtil.debug("删除评论", UrlConfig.CommentDelete + "&" + params);
										String url = UrlConfig.CommentDelete;
										if (app.getToken(url) == null) {
											ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
											return;
										}
										app.getClient().post(context, url, params, new TextHttpResponseHandler() {

											@Override
											public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

												LogUtil.debug("删除失败", responseString);
												ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.group_delete_fail));
											}

											@Override
											public void onSuccess(int statusCode, Header[] headers, String responseString) {

												// On success the comment is removed from the shared
												// list and the feed's count drops by one. The
												// adapter does not notify itself; it posts
												// NOTIFICHANGED_DETAIL and COMMENT_CHANGE with -1
												// for subscribers.
												try {
													commentInfos.remove(i - 1);
													feedDetails.setCommentCount(feedDetails.getCommentCount() - 1);
													DialogUtil.cancelDialog(mMenuDialog);
													EventBus.getDefault().post(new BaseEvents(EventsConfig.NOTIFICHANGED_DETAIL));
													EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_CHANGE, -1));
												} catch (Exception e) {
												}
											}
										});
									}
								}
							});
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Cancel only closes the dialog; the failure path above shows a toast
							// and leaves the dialog open.
							DialogUtil.cancelDialog(mMenuDialog);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any earlier dialog is cancelled before a new one is created, so the field tracks a single
	 * open dialog; the menu dialog below works the same way.
	 */
	private void showMenuChoosingDialog(final String button1Text, final String button2Text, final String button3Text, final String button4Text, final DialogInterface.OnClickListener buttonClickListener) {

		DialogUtil.cancelDialog(mMenuSelectDialog);
		mMenuSelectDialog = DialogUtil.createMenuSelectDialog(context, button1Text, button2Text, button3Text, button4Text, buttonClickListener);
		mMenuSelectDialog.show();
	}

	private void showMenuDialog(final String button1Text, final String button2Text, final DialogInterface.OnClickListener button1ClickListener, final DialogInterface.OnClickListener button2ClickListener) {

		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = DialogUtil.createMenuDialog(context, button1Text, button2Text, button1ClickListener, button2ClickListener, null);
		mMenuDialog.show();
	}

	/**
	 * 跳转答题卡或题库的流程
	 */
	private void goHomeworkCardIntent() {

		// Flag 1 opens the answer page and flag 2 the review page. It starts as 1 while ungraded
		// and 2 once graded; for non-teachers a publish time decides instead, giving 1 before it
		// and 2 after. On ParseException the grade-based value stays.
		int name_card_flag = feedDetails.getHomeworkAppraise() == 0 ? 1 : 2;  //判断跳到做题页面还是解析页面
		// 获取系统当前时间并格式化
		long currTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long answerTime;
		try {
			if (!StringUtils.isEmpty(feedDetails.getAnswerPubTime())) {
				answerTime = formatter.parse(feedDetails.getAnswerPubTime()).getTime();
				if (!app.getCurrentUser().getRoleName().equals("teacher")) {
					if (currTime < answerTime) {
						name_card_flag = 1;
					} else {
						name_card_flag = 2;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (feedDetails.getHomeworkAssign().getType() == CARDHOMEWORK) {
			Intent intent = new Intent();
			intent.setClass(context, HomeworkCardActivity.class);
			intent.putExtra("homework_commit_id", String.valueOf(feedDetails.getHomeworkCommitId()));
			intent.putExtra("title", feedDetails.getHomeworkAssign().getTitle());
			intent.putExtra("card_flag", name_card_flag);
			intent.putExtra("student_id", feedDetails.getOwner().getUserId());
			intent.putExtra("homework_id", String.valueOf(feedDetails.getHomeworkAssign().getHomeworkAssignId()));
			// Flag 1 is started for a result with request code 16 on FeedDetailView so the
			// activity hears back; flag 2 is a plain start. The library branch below does the same
			// with library_flag.
			if (name_card_flag == 1) {
				((FeedDetailView) context).startActivityForResult(intent, 16);
			} else {
				context.startActivity(intent);
			}

		} else {
			if (feedDetails.getHomeworkAssign().getType() == LIBHOMEWORK) {
				Intent intent = new Intent();
				intent.setClass(context, HomeworkLibraryActivity.class);
				intent.putExtra("homework_commit_id", String.valueOf(feedDetails.getHomeworkCommitId()));
				intent.putExtra("title", feedDetails.getHomeworkAssign().getTitle());
				intent.putExtra("library_flag", name_card_flag);
				intent.putExtra("student_id", feedDetails.getOwner().getUserId());
				intent.putExtra("homework_id", String.valueOf(feedDetails.getHomeworkAssign().getHomeworkAssignId()));
				if (name_card_flag == 1) {
					((FeedDetailView) context).startActivityForResult(intent, 16);
				} else {
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Header child views looked up once per inflation and reused through the view tag.
	 */
	private static class MyHeadViewHolder {

		public LinearLayout commet_progressbar;
		public TextView send_time;
		public ImageView dead_line_img;
		public TextView dead_line_tv;
		public ImageView user_avatar;
		public TextView user_name_tv;
		public TextView to_name_tv;
		public TextView all_text;
		public SpanTextViewNonTouch talk_info_tv;
		public ImageView role_img;
		public LinearLayout remark_btn;
		public ImageView remark_level;
		public TextView app_from;
		public CommonAttachView attachView;
		public OralAttachView homework_oral_lay;
		public RelativeLayout answer_card_lay;
		public TextView answer_right_rate;
		public TextView answer_public_time;
		public Button send_message;
		public TextView non_scan_notice;
		public TextView through_message_num;
		public LinearLayout ever_non_scan_notice_layout;
		public LinearLayout ever_scan_notice_layout;
		public LinearLayout ever_send_time_layout;
		public TextView ever_send_time_txt;

		private Button btn_up_list;
		private Button btn_comment_list;
		private Button btn_viewed_list;
		private Button btn_unviewed_list;
		private TextView empty_text;
	}

	/**
	 * Comment row child views cached per inflated row; recordView plays a first attachment of type
	 * 1.
	 */
	private static class MyCommentViewHolder {

		public SpanTextView commentCotent;
		public TextView commentName;
		public LinearLayout commentLayout;
		public TextView sendTime;
		public ImageView userAvater;
		public ImageView addPicImg;
		public ImageView roleImg;
		private ImageView bottomDivider;
		public AudioPlayView recordView;
	}

	/**
	 * Avatar and name views shared by the liked, viewed and not-viewed rows.
	 */
	private static class UserViewHolder {
		public TextView tv_username;
		public ImageView iv_avatar;
	}
}
