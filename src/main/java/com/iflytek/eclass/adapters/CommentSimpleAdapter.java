/*
 * Binds a feed's comments to rows that show clickable author and recipient names, plus a thumbnail
 * or voice player for the first attachment. Tapping another user's comment posts an EventBus event
 * chosen by the hosting screen's class, carrying the row's bottom position for a reply box.
 * Tapping one's own comment, or long-pressing where the role rules allow, opens a delete menu.
 * delete confirms through MenuDialog, checks the speech ban, gets a token and posts to the server.
 * On success it edits the shared comment list and feed count, or hands the change to the task
 * screen. Comments whose id starts with "temp" are ignored by both gestures.
 */
package com.iflytek.eclass.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.JXTMain;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.ImagePagerView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.eclass.views.TrendsFilteredByTagActivity;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentSimpleAdapter extends BaseAdapter {
	
	public static final String TAG = "CommentSimpleAdapter";

    private Context context;
	private EClassApplication app;
	private LayoutInflater inflater;
	/**
	 * The constructor and initAdapter store the caller's list reference, so removals in delete
	 * change the caller's list too; the list must be non-null, as getCount does not check.
	 */
	private ArrayList<CommentModel> commentInfos = new ArrayList<CommentModel>();
	private int percent = -1;//语音播放的进度
	private MenuDialog mMenuDialog;
	/**
	 * Feed whose comment count delete sets after a local removal.
	 */
	private FeedModel feed = new FeedModel();

	public CommentSimpleAdapter(Context context,ArrayList<CommentModel> commentInfos, FeedModel feed) {
        this.context = context;
        this.commentInfos = commentInfos;
        this.inflater = LayoutInflater.from(context);
		// The application context must be an EClassApplication, or this cast throws
		// ClassCastException.
		app = (EClassApplication) context.getApplicationContext();
		this.feed = feed;
    }
	
	public int getPercent(){
		return percent;
	}
	
	@Override
    public int getCount() {
        return commentInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return commentInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

	/**
	 * Swaps list and feed without calling notifyDataSetChanged; the caller must refresh the view
	 * itself.
	 */
	public void initAdapter(ArrayList<CommentModel> commentInfos, FeedModel feed) {
		this.commentInfos = commentInfos;
		this.feed = feed;
	}

	@SuppressLint("InflateParams")
	@Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        MyViewHolder viewHolder;
        if (view == null) {
            viewHolder = new MyViewHolder();
            view = inflater.inflate(R.layout.group_comment_simple_item, null);
			viewHolder.commentCotent = (SpanTextView) view.findViewById(R.id.comment_content);
			viewHolder.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
			viewHolder.addPicImg = (ImageView) view.findViewById(R.id.attach_pic);
			viewHolder.recordView = (AudioPlayView) view.findViewById(R.id.record_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }

		// LinkMovementMethod is needed for the ClickableSpans added by addClickableUser to respond
		// to taps.
		viewHolder.commentCotent.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.commentCotent.setText(addClickableUser(commentInfos.get(i)), TextView.BufferType.SPANNABLE);


		// Only the first attachment is shown: type 0 shows a thumbnail, type 1 shows a voice
		// player, and any other type hides both. Every branch sets both views because rows are
		// recycled.
		if(commentInfos.get(i).getAttachments()!=null){
			if(commentInfos.get(i).getAttachments().size()>0){
				if(commentInfos.get(i).getAttachments().get(0).getAttachType()==0){
					ImageLoader.getInstance().displayImage(commentInfos.get(i).getAttachments().get(0).getThumbUrl(), viewHolder.addPicImg,app.getOptionsForThumb());
					viewHolder.addPicImg.setVisibility(View.VISIBLE);
					viewHolder.recordView.setVisibility(View.GONE);
				}else if(commentInfos.get(i).getAttachments().get(0).getAttachType()==1){
					viewHolder.addPicImg.setVisibility(View.GONE);
					viewHolder.recordView.setVisibility(View.VISIBLE);
					FeedAttachmentModel feedAttachModel = commentInfos.get(i).getAttachments().get(0);
					viewHolder.recordView.setSynObj(feedAttachModel.getDownloadUrl());
					// The last argument is the negation of isLocal, so it is true for remote
					// attachments.
					viewHolder.recordView.initData(feedAttachModel.getDuration(),GroupUtil.getFileName(feedAttachModel.getDownloadUrl()),feedAttachModel.getDownloadUrl(), feedAttachModel.isLocal()?false:true);
					// The cast applies before the division, so an integer number of seconds is
					// passed; for example 4500 becomes 4500/1000 = 4.
					GroupUtil.setRecordWidth(viewHolder.recordView, (int)commentInfos.get(i).getAttachments().get(0).getDuration()/1000);
				}else{//其它类型
					viewHolder.addPicImg.setVisibility(View.GONE);
					viewHolder.recordView.setVisibility(View.GONE);
				}
			}else{
				viewHolder.addPicImg.setVisibility(View.GONE);
				viewHolder.recordView.setVisibility(View.GONE);
			}

		}else{
			viewHolder.addPicImg.setVisibility(View.GONE);
			viewHolder.recordView.setVisibility(View.GONE);
		}

		viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//临时评论草稿不能回复
				if(commentInfos.get(i).getCommentId().startsWith("temp"))
					return;
				//自己的评论弹出删除框，否则弹出回复的评论框
				if(commentInfos.get(i).getFromUser().getUserId().equals(app.getCurrentUser().getUserId())){
					// Own comments open the delete menu on a plain tap.
					delete(i);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("feedId", String.valueOf(commentInfos.get(i).getFeedId()));
					bundle.putString("toUserId", commentInfos.get(i).getFromUser().getUserId());
					bundle.putString("toUserName", commentInfos.get(i).getFromUser().getUserName());
					int [] location = new int[2];//定位：找到点击的评论在屏幕位置，以及距离底部的距离
					v.getLocationInWindow(location);
					// Top of the row in the window plus its height gives its bottom edge; for
					// example top 600 and height 80 give 680.
					bundle.putInt("ref_height",location[1]+ v.getHeight());
					// The event type depends on the host screen; any other host gets no event, so
					// tapping does nothing there.
					if(context instanceof JXTMain){
						EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_LAYOUT_SHOW,bundle));
					}else if(context instanceof TaskDetailView){
						EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_LAYOUT_SHOW_TASK,bundle));
					}else if(context instanceof TrendsFilteredByTagActivity){
						EventBus.getDefault().post(new BaseEvents(EventsConfig.COMMENT_LAYOUT_SHOW_TAG,bundle));
					}
				}
			}
		});
		
		viewHolder.commentLayout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed for temp drafts.
				if(commentInfos.get(i).getCommentId().startsWith("temp"))
					return false;
				UserModel speaker = commentInfos.get(i).getFromUser();
				// A teacher may delete comments by non-teachers, and anyone may delete their own.
				// For example, a teacher long-pressing another teacher's comment gets false. The
				// constant-first equals tolerates a null speaker role.
				if((app.getCurrentUser().getRoleName().equals("teacher")&&!"teacher".equals(speaker.getRoleName()))|| speaker.getUserId().equals(app.getCurrentUser().getUserId())){
					delete(i);
					return true;
				}
				return false;
			}
		});
		
		// Opens the pager on the first attachment's preview URL alone, at index 0.
		viewHolder.addPicImg.setOnClickListener(new View.OnClickListener() {
			            
			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				
				list.add(commentInfos.get(i).getAttachments().get(0).getPreviewUrl());
				
				imageBrower(0, list.toArray(new String[list.size()]));
			}
		});

        return view;
    }

	/**
	 * Builds "from[reply]to: content", then makes each name clickable. For example,
	 * "Ann[reply]Bob: hi" splits into ["Ann","Bob"], with spans at 0–3 and at the first index of
	 * "Bob" after "Ann".
	 */
	private SpannableStringBuilder addClickableUser(CommentModel comModel){

		String tempStr = "";

		if(comModel.getFromUser()!=null)
			tempStr +=comModel.getFromUser().getUserName();
		if(comModel.getToUser()!=null){
			tempStr += context.getResources().getString(R.string.group_fragment_answer)+ comModel.getToUser().getUserName();
		}
		tempStr+=": "+comModel.getContent();

		tempStr  = Util.Str2Unicode(tempStr);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(SpanTextView.getExpression(Html.fromHtml(tempStr), context));

		// object[0] is the text before the first ": ", and splitting it by the reply word yields
		// the names that get spans.
		String[] object = tempStr.split(": ");
		final String[] users = object[0].split(context.getResources().getString(R.string.group_fragment_answer));
		//为那些姓名添加点击事件
		if(users.length>0){
			int from = 0;
			for(int i=0; i<users.length; i++){
				final String name = users[i];
				// Each name is searched after the end of the previous one, so a name contained in
				// an earlier one still gets its own span.
				final int start = tempStr.indexOf(name, from);
				from = start + name.length();
				UserModel modelTemp;

				// Index 0 maps to the sender and index 1 to the recipient; any further piece gets
				// an empty UserModel.
				if(i==0){
					modelTemp = comModel.getFromUser();
				}else if(i==1){
					modelTemp = comModel.getToUser();
				}else{
					modelTemp = new UserModel();
				}
				final UserModel model = modelTemp;

				ssb.setSpan(new ClickableSpan() {   //设置点击事件的代码
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent();
						CommonUtil.goPersonalProfilePage(context, intent, model.getUserId(), model.getUserName(), model.getRoleName(), false, 0);
					}

					@Override
					public void updateDrawState(TextPaint ds) { // 改变样式
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(R.color.blue_txt));
						ds.setUnderlineText(false);
					}
				}, start, start + name.length(), 0);
			}
		}

		return ssb;
	}

	private class MyViewHolder {

		public SpanTextView commentCotent;//评论内容
        public LinearLayout commentLayout;//评论容器
		public ImageView addPicImg;//新增图片附件
		public AudioPlayView recordView;
    }
	
	/**
	 * Opens the image pager with the given URLs, starting at position.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	/**
	 * The comment at index i is captured when the dialog opens. The order is speech-ban check, then token,
	 * then the server delete. On success the comment is removed locally and the feed's count is
	 * set to the new list size. TaskDetailView instead receives an event with feedId and commentId
	 * and leaves the list unchanged.
	 */
	private void delete(final int i) {
        final CommentModel comment = commentInfos.get(i);
        try {
        	showMenuDialog(context.getResources()
					.getString(R.string.delete), context.getResources()
					.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//先判断是否禁言
							DataProvider.isSpeechBanned((Activity) context,new DataProvider.DataCallback() {
								@Override
								public void onResult(boolean banned) {
									//禁言模式，不能删除评论
									if(banned){
										ToastUtil.showNoticeToast(context, CommonUtil.getBanSpeechNotice());
									}else{
										String url = UrlConfig.CommentDelete;
										RequestParams params = new RequestParams();
										// The "" prefix turns the comment id into its string form
										// for the request.
										params.add("commentId", "" + comment.getCommentId());
										params.add("userId", comment.getFromUser().getUserId());
										LogUtil.debug("删除评论", UrlConfig.CommentDelete + "&" + params);

										// A null token shows an error toast and sends no request.
										final String token = app.getToken(url);
										if (token == null) {
											ToastUtil.showErrorToast(context, context.getResources().getString(R.string.info_token_fail));
										} else {
											app.getClient().post(context, url, params, new TextHttpResponseHandler() {
												@Override
												public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
													LogUtil.debug("删除失败", responseString);
													ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.group_delete_fail));
												}

												@Override
												public void onSuccess(int statusCode, Header[] headers, String responseString) {

													try {
														Bundle bundle = new Bundle();
														bundle.putInt("feedId", comment.getFeedId());
														bundle.putString("commentId", comment.getCommentId());

														// The menu is closed only on success; on failure it
														// stays open behind the toast.
														DialogUtil.cancelDialog(mMenuDialog);

														if(context instanceof TrendsFilteredByTagActivity){//删除评论只修改本地就行
															// Removal is by object rather than index, so it
															// still finds the comment if the list shifted while
															// the request was pending.
															commentInfos.remove(comment);
															feed.setCommentCount(commentInfos.size());
															EventBus.getDefault().post(new BaseEvents(EventsConfig.NOTIFICHANGED_TAG));
														}else if(context instanceof TaskDetailView){
															EventBus.getDefault().post(new BaseEvents(EventsConfig.DELETE_TASK_COMMENT,bundle));
														}else{
															commentInfos.remove(comment);
															feed.setCommentCount(commentInfos.size());
															EventBus.getDefault().post(new BaseEvents(EventsConfig.NOTIFICHANGED));
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
								}
							});
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mMenuDialog);
						}
					});
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

	private void showMenuDialog(String btnText1, String btnText2, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2){
		// Any earlier dialog is cancelled first, so mMenuDialog refers only to the one now shown.
		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = DialogUtil.createMenuDialog(context, btnText1, btnText2, listener1, listener2, null);
		mMenuDialog.show();
	}

}
