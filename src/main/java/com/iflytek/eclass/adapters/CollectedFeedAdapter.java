/*
 * Binds a list of collected feeds to rows that show the owner's avatar, role badge, name, date,
 * text and attachments. getView reuses each row through a ViewHolder kept in the view's tag, then
 * rebinds every field for the feed at that position. Taps in the picture grid open an image pager
 * for indices inside the attachment list and open the feed detail screen otherwise. Taps on the
 * avatar or name open the owner's published-feeds screen. Playback state (playing feed id and
 * percent) is pushed in from outside through setIsPlayingFeedId and notifyPercent.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.TaskUtil;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.ImagePagerView;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.RecordPlayerView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class CollectedFeedAdapter extends BaseAdapter {
	private List<FeedModel> mFeedList;
	private Context mContext;
	private LayoutInflater inflater;
	private EClassApplication app;
	private int isPlayingFeedId = -1;//正在播放语音的id，如果变化则重新播放
	private int percent = -1;//语音播放的进度
	/**
	 * View whose progress notifyPercent updates; its tag is compared with isPlayingFeedId.
	 */
	private RecordPlayerView playingView = null;
		
	public CollectedFeedAdapter(Context context, List<FeedModel> mFeedList,EClassApplication app){
		this.mFeedList = mFeedList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.app = app;
	}
	
	public void setIsPlayingFeedId(int id){
		isPlayingFeedId = id;
	}
	
	public int getPercent(){
		return percent;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row then.
		return mFeedList!=null?mFeedList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when position is at or past the end of the list.
		return mFeedList!=null&&mFeedList.size()>position?mFeedList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final FeedModel feed = mFeedList.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			holder  = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.feed_collected_item, null);
			holder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.createTime = (TextView) convertView.findViewById(R.id.publish_time);
			holder.feedContent = (SpanTextView) convertView.findViewById(R.id.feed_content);
			holder.feedPictures = (MyGridView) convertView.findViewById(R.id.feed_pictures);
			holder.attachView = (CommonAttachView) convertView.findViewById(R.id.attach_layout);
			holder.imgRole = (ImageView) convertView.findViewById(R.id.role_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set visibility because a recycled row may still show the previous feed's
		// badge.
		if(feed.getOwner()!=null){
			UIhelper.setRoleImage(holder.imgRole, feed.getOwner().getRoleName());
			holder.imgRole.setVisibility(View.VISIBLE);
		}else{
			holder.imgRole.setVisibility(View.GONE);
		}
		
		if(feed.getOwner()!=null&&feed.getOwner().getAvatar()!=null&&feed.getOwner().getAvatar().getMiddle()!=null)
			ImageLoader.getInstance().displayImage(feed.getOwner().getAvatar().getMiddle(), holder.userAvatar, app.getOptionsForRoundRectAvatar());
		holder.userName.setText(feed.getOwner()!=null?feed.getOwner().getUserName():"");
		// The create time is parsed with Long.valueOf, so a non-numeric value throws
		// NumberFormatException here.
		holder.createTime.setText(Util.getDate(Long.valueOf(feed.getCreateTime()), "yy-MM-dd"));
		if(StringUtil.isBlank(feed.getContent())){
			holder.feedContent.setVisibility(View.GONE);
		}else{
			holder.feedContent.setVisibility(View.VISIBLE);
		}
		
		// For task types the content is always shown, overriding the blank check above, and
		// LinkMovementMethod lets the spans in the task title receive taps.
		if(feed.getTypeExt()==2||feed.getTypeExt()==1){ //任务类型

			holder.feedContent.setMovementMethod(LinkMovementMethod.getInstance());
			holder.feedContent.setVisibility(View.VISIBLE);
			holder.feedContent.setText(TaskUtil.addTaskTitle(mContext, feed, true), TextView.BufferType.SPANNABLE);
			GroupUtil.startLink(mContext, holder.feedContent);
		}else{
			holder.feedContent.setText(feed.getContent(), TextView.BufferType.SPANNABLE);
			GroupUtil.startLink(mContext, holder.feedContent);
		}
		holder.feedPictures.setAdapter(new PictureShowAdapter(mContext, feed.getAttachments(),2));//2表示从收藏进去的不能删除

		// Only two or more attachments that are all pictures use the grid; for example a single
		// picture takes the else branch and goes to attachView. The grid adapter set just above is
		// replaced here with the two-argument one.
		if(feed.getAttachments().size()>1&& GroupUtil.isAttchAllPic(feed.getAttachments())){
			holder.feedPictures.setAdapter(new PictureShowAdapter(mContext, feed.getAttachments()));
			holder.attachView.setVisibility(View.GONE);
			holder.feedPictures.setVisibility(View.VISIBLE);
		}else{
			holder.attachView.setVisibility(View.VISIBLE);
			holder.feedPictures.setVisibility(View.GONE);
			holder.attachView.initdata(mContext, feed);
		}


		// Snapshot of the attachments at bind time, so the grid listener indexes this list rather
		// than the feed's live one.
		final ArrayList<FeedAttachmentModel> attachmentInfos = new ArrayList<FeedAttachmentModel>();
		attachmentInfos.addAll(feed.getAttachments());
		
		//设置图片九宫格点击事件
		holder.feedPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		         @Override
		         public void onItemClick(AdapterView<?> parent, View v, int position,
		                         long id) {
		        	 // Grid positions past the attachment count open the feed detail screen
		        	 // instead of the pager.
		        	 if(position < attachmentInfos.size()){
		        		 showImages(position,attachmentInfos);
		        	 }else{
		        		 goIntent(feed);
		        	 }
		         }
		});
		//点击头像或者用户名进入个人信息页面
		holder.userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A feed without an owner ignores the tap, since there is no user id to pass.
				if (null == feed.getOwner()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, FeedPublishedView.class);
				intent.putExtra("user_id",feed.getOwner().getUserId());
				mContext.startActivity(intent);
			}
		});
		holder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == feed.getOwner()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, FeedPublishedView.class);
				intent.putExtra("user_id",feed.getOwner().getUserId());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one row so findViewById runs only when the row is first inflated.
	 */
	public static class ViewHolder{
		ImageView userAvatar;
		TextView userName;
		TextView createTime;
		SpanTextView feedContent;
		MyGridView feedPictures;
		CommonAttachView attachView;
		ImageView imgRole;
	}
	/**
	 * Collects preview URLs in attachment order and opens the pager at the tapped index.
	 */
	private void showImages(int position,List<FeedAttachmentModel> attachmentInfos){
		String[] urls = new String[attachmentInfos.size()];
		for(int j=0;j<attachmentInfos.size();j++){
			urls[j] = attachmentInfos.get(j).getPreviewUrl();
		}
		Intent intent = new Intent(mContext,ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	//进入动态详情界面
	private void goIntent(FeedModel feed){
		// Passes the whole feed as a Serializable under "feedInfo", so the detail screen does not
		// need to reload it.
		Intent intent = new Intent();
		intent.setClass(mContext, FeedDetailView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("feedInfo", feed);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	//播放录音的进度
	public void notifyPercent(int percent){
		// percent is stored first so getPercent reflects it even when the view update below fails.
		// A view tagged with another feed's id gets -1, and any exception, such as a missing or
		// non-numeric tag, is logged instead of propagating.
		this.percent = percent;
		try{
			if(Integer.valueOf(playingView.getTag().toString())==isPlayingFeedId){
				playingView.updatePercent(percent);
			}else{
				playingView.updatePercent(-1);
			}
		
		}catch(Exception e){
			LogUtil.error("更新进度找不到view", "");
		}
		
	}

}
