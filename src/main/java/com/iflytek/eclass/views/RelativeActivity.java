/*
 * Shows the current user's related comments and likes in a list that supports pull-to-refresh and
 * load-more. onCreate sets the layout and initView wires the bound views. onRefresh and onLoadMore
 * adjust the page number and call getComment, which asks GroupMsgController for that page. Its
 * callback replaces or extends the shared data list, hands it to the adapter, and toggles the
 * empty view. The adapter picks a like or comment row layout for each item. Tapping a row opens
 * the feed's detail screen, and tapping an avatar or name opens that user's published feeds.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.models.CommentAndLike;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.commenviews.MessageInfoView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelativeActivity extends InsideActivity implements
	View.OnClickListener,IXListViewRefreshListener, IXListViewLoadMore 
{
	/**
	 * Filled by the ViewBinder once the layout exists; null before that and after unbind.
	 */
	@Bind(R.id.header_back) View headerBack;
	@Bind(R.id.tv_back) View headerBackTv;
	@Bind(R.id.header_title) TextView titleTv;
	@Bind(R.id.listview) IXListView listView;
	@Bind(R.id.empty_view) View emptyView;
	
	RelativeAdapter mAdapter;
	EClassApplication app;
	/**
	 * One-based page number sent with each request; refresh resets it to 1 and each load-more
	 * advances it by one.
	 */
	int page = 1;
	int pageLimit = 20;
	
	/**
	 * Passed to getComment so its callback knows whether to replace the list (refresh) or append
	 * to it (load more).
	 */
	public static final int LOAD_MORE = 1, LOAD_REFREASH = 2;
	/**
	 * Accumulates every loaded page; the adapter is handed this same list after each successful
	 * load.
	 */
	private List<CommentAndLike> data = new ArrayList<CommentAndLike>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = EClassApplication.getApplication();
		setContentView(R.layout.single_ixlistview);
		// initView reads the bound view fields, so it has to run after setContentView.
		initView();
	}

	private void initView(){
		titleTv.setText(R.string.view_settings_related_me);
		headerBack.setOnClickListener(this);
		headerBackTv.setVisibility(View.VISIBLE);
		headerBackTv.setOnClickListener(this);
		
		mAdapter = new RelativeAdapter();
		// The activity itself handles both pull gestures, through onRefresh and onLoadMore.
		listView.setPullLoadEnable(this);
		listView.setPullRefreshEnable(this);
		listView.setAdapter(mAdapter);
		// Called after the adapter and listeners are set, so any load it triggers has somewhere to
		// show its results.
		listView.startRefresh();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reading through parent.getAdapter() rather than mAdapter keeps the position
				// matched to the row if the list wraps the adapter with extra rows such as a
				// header.
				CommentAndLike item = (CommentAndLike)parent.getAdapter().getItem(position);
				Intent intent = new Intent();

				// If a FeedDetailView is already in the back stack, the activities above it are
				// cleared instead of stacking another copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.setClass(RelativeActivity.this, FeedDetailView.class);
				Bundle mBundle = new Bundle();  
				mBundle.putSerializable("feedId", item.getFeedInfo().getId());  
				intent.putExtras(mBundle); 
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Exactly one of the list and the empty placeholder is visible at a time.
	 */
	private void updateEmptyStatus(boolean isEmpty){
		if(isEmpty){
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by both header back views, so either one closes the screen.
	 */
	@Override
	public void onClick(View v){
		finish();
	}

	@Override
	public void onLoadMore(){
		// Example: after pages 1 and 2 have loaded, page becomes 3 and the request asks for page 3
		// with limit 20.
		page++;
		getComment(LOAD_MORE);	
	}

	@Override
	public void onRefresh(){
		page = 1;
		getComment(LOAD_REFREASH);	
	}
	
	/**
	 * Builds the paging query from the current user id, page and pageLimit, then merges the
	 * response into data inside the callback.
	 */
	private void getComment(final int type){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", app.getCurrentUser().getUserId());
		params.put("page", page);
		params.put("limit", pageLimit);
		GroupMsgController.INSTANCE.getComment(this, params, new OnControllerResponseHandler<List<CommentAndLike>>() {

			@Override
			public void onSuccess(MessageModel msg, List<CommentAndLike> result)
			{
				// Both indicators are stopped, whichever gesture started the load.
				listView.stopLoadMore();
				listView.stopRefresh();
				
				// A refresh replaces everything; clearing first keeps the new page 1 rows from
				// stacking on top of older pages.
				if(type == LOAD_REFREASH){
					data.clear();
				}
				data.addAll(result);
				mAdapter.setList(data);
				updateEmptyStatus(data.size()==0);
			}

			@Override
			public void onFailure(MessageModel msg)
			{
				listView.stopLoadMore();
				listView.stopRefresh();
				ToastUtil.showErrorToast(RelativeActivity.this, msg.getMessage());
				// Undo the advance made in onLoadMore so the next pull retries the same page. For
				// example, page 3 fails, page drops back to 2, and the next load-more asks for 3
				// again. A failed refresh leaves page at 1.
				if(type == LOAD_MORE){
					page--;
				}
				// Existing rows stay on screen after a failure, so the empty view appears only if
				// nothing had loaded before.
				updateEmptyStatus(data.size()==0);
			}
		});	
	}
	
	
	/**
	 * Binds each CommentAndLike to one of two row layouts, choosing by getItemViewType.
	 */
	private class RelativeAdapter extends ArrayListAdapter<CommentAndLike>
	{
		public RelativeAdapter(){
			super(RelativeActivity.this);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// ListView hands back a convertView only for the same view type, so the tagged holder
			// always matches the layout being bound.
			final int viewType = getItemViewType(position);
			ViewHolder holder;

			// The like layout has no reply content view, so replyContentView stays null in like
			// holders and only the comment branch uses it.
			if (viewType == viewTypeLike) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.group_message_like_item, null);
					holder.userAvatarView = (ImageView) convertView
							.findViewById(R.id.user_avatar);
					holder.userNameView = (TextView) convertView
							.findViewById(R.id.user_name);
					holder.replyTimeView = (TextView) convertView
							.findViewById(R.id.reply_time);
					holder.messageInfoView = (MessageInfoView) convertView
							.findViewById(R.id.message_info_layout);
					holder.imgRole =(ImageView) convertView.findViewById(R.id.role_img);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			} else {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.group_message_comment_item, null);
					holder.userAvatarView = (ImageView) convertView
							.findViewById(R.id.user_avatar);
					holder.userNameView = (TextView) convertView
							.findViewById(R.id.user_name);
					holder.replyTimeView = (TextView) convertView
							.findViewById(R.id.reply_time);
					holder.replyContentView = (SpanTextView) convertView
							.findViewById(R.id.reply_content);
					holder.messageInfoView = (MessageInfoView) convertView
							.findViewById(R.id.message_info_layout);
					holder.imgRole =(ImageView) convertView.findViewById(R.id.role_img);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			
			final CommentAndLike message = (CommentAndLike)getItem(position);
			
			if (viewType == viewTypeLike) {
				// For likes, the role icon and the name come from the operation's user, with a
				// null role and an empty name when that user is absent.
				if(message.getOperationInfo()!= null && message.getOperationInfo().getUser() != null)
				{
					UIhelper.setRoleImage(holder.imgRole, message.getOperationInfo().getUser().getRoleName());
				}
				else
				{
					UIhelper.setRoleImage(holder.imgRole, null);
				}
				
				// The avatar is requested only when the whole chain down to the middle-size URL is
				// non-null.
				if (message.getOperationInfo() != null 
						&& message.getOperationInfo().getUser() != null
						&& message.getOperationInfo().getUser().getAvatar() != null
						&& message.getOperationInfo().getUser().getAvatar().getMiddle() !=null) {
					ImageLoader.getInstance().displayImage(
							message.getOperationInfo().getUser().getAvatar().getMiddle(),
							holder.userAvatarView, app.getOptionsForRoundRectAvatar());
				}
				if (message.getOperationInfo() != null && message.getOperationInfo().getUser() != null) {
					holder.userNameView.setText(message.getOperationInfo().getUser()
							.getUserName());
				} else {
					holder.userNameView.setText("");
				}
				if (message.getOperationInfo() != null) {
					holder.replyTimeView.setText(DateUtil.timeShow(message.getOperationInfo()
							.getOperationTime()));
				} else {
					holder.replyTimeView.setText("");
				}
				holder.messageInfoView.initdata(mContext, message.getFeedInfo());

				// Listeners are set again on every bind, because a recycled row would otherwise
				// open the profile of the item it showed before. Since message is final, each
				// listener captures its own row's item.
				holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, FeedPublishedView.class);
						intent.putExtra("user_id", message.getOperationInfo().getUser().getUserId());
						startActivity(intent);
					}
				});

				holder.userNameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, FeedPublishedView.class);
						intent.putExtra("user_id", message.getOperationInfo().getUser().getUserId());
						startActivity(intent);
					}
				});
			} else {
				// For comments, the role, avatar, name and time come from the comment's author
				// instead of an operation user.
				if(message.getCommentInfo() != null && message.getCommentInfo().getFromUser() != null
						&& message.getCommentInfo().getFromUser().getRoleName() != null)
				{
					UIhelper.setRoleImage(holder.imgRole, message.getCommentInfo().getFromUser().getRoleName());
				}
				else
				{
					UIhelper.setRoleImage(holder.imgRole, null);
				}
				
				if (message.getCommentInfo().getFromUser().getAvatar() != null 
						&& message.getCommentInfo().getFromUser().getAvatar().getMiddle() !=null) {
					ImageLoader.getInstance().displayImage(
							message.getCommentInfo().getFromUser().getAvatar().getMiddle(),
							holder.userAvatarView, app.getOptionsForRoundRectAvatar());
				}
				holder.userNameView.setText(message.getCommentInfo().getFromUser()
						.getUserName());
				// The creation time goes through Long.valueOf before it is formatted for display.
				holder.replyTimeView.setText(DateUtil.timeShow(Long.valueOf(message.getCommentInfo()
						.getCreateTime())));
				holder.replyContentView.setText(GroupUtil.fillNonText(message
						.getCommentInfo().getContent(), message.getCommentInfo()
						.getAttachments()));
				holder.messageInfoView.initdata(mContext, message.getFeedInfo());

				holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, FeedPublishedView.class);
						intent.putExtra("user_id", message.getCommentInfo().getFromUser().getUserId());
						startActivity(intent);
					}
				});
				
				holder.userNameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, FeedPublishedView.class);
						intent.putExtra("user_id", message.getCommentInfo().getFromUser().getUserId());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			public ImageView userAvatarView;
			public TextView userNameView;
			public TextView replyTimeView;
			public SpanTextView replyContentView;
			public MessageInfoView messageInfoView;
			public ImageView imgRole;
		}

		/**
		 * ListView requires type values in 0 to getViewTypeCount() minus 1; here they are 0 and 1,
		 * with a count of 2.
		 */
		int viewTypeLike = 1, viewTypeComment = 0;

		// Items carrying comment info are comments; all others are likes
		@Override
		public int getItemViewType(int position) {
			CommentAndLike bean = (CommentAndLike)getItem(position);
			return bean.getCommentInfo() != null ? viewTypeComment : viewTypeLike;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType can return.
			return 2;
		}
		
	}
}
