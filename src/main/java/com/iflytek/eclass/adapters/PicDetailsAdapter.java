/*
 * Renders feed posts as cards, each with a grid of one to nine thumbnails, the author's avatar and
 * name, the post text, like and comment counts, labels and the creation date. getItemViewType does
 * more than report a type: on its first call for an item it removes every attachment whose attach
 * type is not 0 and marks the item processed. From then on it returns the remaining attachment
 * count minus one. That index picks which of nine ViewStubs is inflated when a row is first built,
 * and which image slots getView fills. Tapping a thumbnail opens an image browser over all preview
 * URLs, and tapping the avatar opens the owner's published-feed screen.
 */
package com.iflytek.eclass.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;

import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PicDetailsAdapter extends ArrayListAdapter<FeedModel> {
	private EClassApplication app;
	
	public PicDetailsAdapter(Activity context) {
		super(context);
		app = (EClassApplication) context.getApplicationContext();
	}

	@Override
	public int getViewTypeCount() {
		// Nine types pair with stub1 through stub9, so getItemViewType must return 0 to 8, meaning
		// one to nine attachments remain after filtering.
		return 9;
	}
	
	@Override
	public int getItemViewType(int position) {
		FeedModel item = (FeedModel) getItem(position);
		int areaOfStubId = 0;
		// The processed flag makes the filter run once per item. It edits the item's own
		// attachment list in place, so other holders of that list also lose the removed entries.
		// For example, attach types [0, 1, 0] drop the middle entry, leave two, and return 1,
		// which selects stub2.
		if (item.isProcessed()) {
			areaOfStubId = item.getAttachments().size() - 1;
		} else {
			List<FeedAttachmentModel> tmp = new ArrayList<FeedAttachmentModel>();
			for (FeedAttachmentModel model : item.getAttachments()) {
				if (model.getAttachType() == 0) {
					areaOfStubId++;
				} else {
					tmp.add(model);
				}
			}
			// Matching entries are collected first and removed after the loop, because removing
			// from the list while the for-each walks it would throw
			// ConcurrentModificationException.
			item.getAttachments().removeAll(tmp);
			areaOfStubId = item.getAttachments().size() - 1;
			item.setProcessed(true);
		}
		
		return areaOfStubId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pic_wall_model, null);
			
			ViewStub stubLayout = null;
			// The stub is chosen only when a fresh row is built. The list recycles a view only for
			// an item of the same type, so a recycled row already holds the right inflated stub.
			int areaOfStubId = getItemViewType(position);
			switch (areaOfStubId) {
			case 0:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub1);
				break;
			case 1:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub2);
				break;	
			case 2:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub3);
				break;	
			case 3:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub4);
				break;	
			case 4:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub5);
				break;
			case 5:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub6);
				break;	
			case 6:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub7);
				break;
			case 7:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub8);
				break;	
			case 8:
				stubLayout = (ViewStub) convertView.findViewById(R.id.stub9);
				break;	
			default:
				break;
			}
			
			// Once the stub is inflated, the image ids resolve inside the chosen layout. Any id
			// that layout lacks comes back null, and the fill switch below touches only image1
			// through image(area + 1).
			if (stubLayout != null) {
				stubLayout.inflate();
				holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
				holder.image4 = (ImageView) convertView.findViewById(R.id.image4);
				holder.image5 = (ImageView) convertView.findViewById(R.id.image5);
				holder.image6 = (ImageView) convertView.findViewById(R.id.image6);
				holder.image7 = (ImageView) convertView.findViewById(R.id.image7);
				holder.image8 = (ImageView) convertView.findViewById(R.id.image8);
				holder.image9 = (ImageView) convertView.findViewById(R.id.image9);
			}
			
			holder.avatarImg = (ImageView) convertView.findViewById(R.id.avatar_image);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name);
			holder.dateTv = (TextView) convertView.findViewById(R.id.time_day);
			holder.msgTv = (SpanTextView) convertView.findViewById(R.id.msg_text);
			holder.praiseCountTv = (TextView) convertView.findViewById(R.id.talk_praise_tv);
			holder.commentCountTv = (TextView) convertView.findViewById(R.id.talk_comment_tv);
			holder.tagTv = (TextView) convertView.findViewById(R.id.tagText);
			holder.tagContainer = convertView.findViewById(R.id.tag_list_container);
			holder.header = convertView.findViewById(R.id.title_area);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final FeedModel item = (FeedModel) getItem(position);
		final ArrayList<FeedAttachmentModel> attaches = item.getAttachments();
		
		// A new listener is built on every bind, so it captures this row's item and attachment
		// list. It reads the clicked slot's index from the view's tag.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// An index inside the attachment list opens the browser at that picture over every
				// preview URL. Otherwise the post itself opens: the task screen when the type
				// extension is 1 and the homework commit type is 1, and the general screen in any
				// other case. Any exception thrown on that path is logged rather than raised.
				if(position < attaches.size()){
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < attaches.size(); i++) {
						urls.add(attaches.get(i).getPreviewUrl());
					}
					GroupUtil.imageBrower(mContext, position, urls.toArray(new String[urls.size()]));
				}else{
					try {
						if(item.getTypeExt() == 1 && item.getHomeworkAssign().getCommitType() == 1){
							GroupUtil.goTaskIntent(mContext, item, false);
						}else{
							GroupUtil.goIntent(mContext, item, false);
						}
					} catch (Exception e) {
						LogUtil.error("CommonAttachView", "图片空格显示有误");
					}
				}
			}
		};
		
		int area = getItemViewType(position);
		// The cases fall through on purpose, with no break until case 1, so each slot from the
		// highest index down is filled. For area 2, image3, image2 and image1 get attachments 2, 1
		// and 0, and image1 is filled after the switch for every type.
		switch (area) {
		case 8:
			holder.image9.setTag(8);
			holder.image9.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(8).getThumbUrl(), holder.image9, app.getOptionsForThumb());
		case 7:
			holder.image8.setTag(7);
			holder.image8.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(7).getThumbUrl(), holder.image8, app.getOptionsForThumb());
		case 6:
			holder.image7.setTag(6);
			holder.image7.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(6).getThumbUrl(), holder.image7, app.getOptionsForThumb());
		case 5:
			holder.image6.setTag(5);
			holder.image6.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(5).getThumbUrl(), holder.image6, app.getOptionsForThumb());
		case 4:
			holder.image5.setTag(4);
			holder.image5.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(4).getThumbUrl(), holder.image5, app.getOptionsForThumb());
		case 3:
			holder.image4.setTag(3);
			holder.image4.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(3).getThumbUrl(), holder.image4, app.getOptionsForThumb());
		case 2:
			holder.image3.setTag(2);
			holder.image3.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(2).getThumbUrl(), holder.image3, app.getOptionsForThumb());
		case 1:
			holder.image2.setTag(1);
			holder.image2.setOnClickListener(listener);
			ImageLoader.getInstance().displayImage(attaches.get(1).getThumbUrl(), holder.image2, app.getOptionsForThumb());
			break;
		default:
			break;
		}
		holder.image1.setTag(0);
		holder.image1.setOnClickListener(listener);
		ImageLoader.getInstance().displayImage(attaches.get(0).getThumbUrl(), holder.image1, app.getOptionsForThumb());
		
		holder.avatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, FeedPublishedView.class);
				intent.putExtra("user_id", item.getOwner().getUserId());
				mContext.startActivity(intent);
			}
		});
		// The avatar tap opens FeedPublishedView with the owner's user id passed as the "user_id"
		// extra.
		String avatarUrl = item.getOwner().getAvatar().getMiddle();
		// An empty avatar URL clears the view through the loader's empty-URI handling.
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarImg, app.getOptionsForRoundRectAvatar());
		} else {
			ImageLoader.getInstance().displayImage(null, holder.avatarImg, app.getOptionsForRoundRectAvatar());
		}
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier post with no text.
		if(TextUtils.isEmpty(item.getContent())){
			holder.msgTv.setVisibility(View.GONE);
		}else{
			holder.msgTv.setText(item.getContent(), TextView.BufferType.SPANNABLE);
			holder.msgTv.setVisibility(View.VISIBLE);
		}
		holder.userNameTv.setText(item.getOwner().getUserName());
		holder.praiseCountTv.setText(mContext.getString(R.string.praise_count, item.getLikeCount()));
		holder.commentCountTv.setText(mContext.getString(R.string.comment_count, item.getCommentCount()));
		
		// Label names are joined with single spaces, so ["A", "B"] shows "A B". The container is
		// hidden when there are no labels and shown again otherwise, so recycled rows are reset.
		if(item.getLabels().size() > 0){
			StringBuilder sb = new StringBuilder();
			for (int i = 0, size = item.getLabels().size(); i < size; i++) {
				FeedLabelModel m = item.getLabels().get(i);
				if(i > 0){
					sb.append(" ");
				}
				sb.append(m.getLabelName());
			}
			holder.tagTv.setText(sb.toString());
			holder.tagContainer.setVisibility(View.VISIBLE);
		}else{
			holder.tagContainer.setVisibility(View.GONE);
		}
		
		holder.dateTv.setText(DateUtils.getMonthDate(item.getCreateTime()));
		return convertView;
	}
	
	/**
	 * Cached on the row as its tag. Only the image fields whose ids exist in the inflated stub
	 * layout are non-null.
	 */
	static class ViewHolder {
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		ImageView image7;
		ImageView image8;
		ImageView image9;
		ImageView avatarImg;
		TextView userNameTv;
		TextView dateTv;
		SpanTextView msgTv;
		TextView praiseCountTv;
		TextView commentCountTv;
		TextView tagTv;
		View tagContainer;
		View header;
	}
}
