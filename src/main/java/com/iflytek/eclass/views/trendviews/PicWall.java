/*
 * Builds one picture-wall row for a trends list and binds a feed item to it. getView inflates the
 * row once and caches both the view and its PicWallHolder; startLoop and stopLoop forward to the
 * looping pager only after that. The holder's notify fills in the like and comment counts, the
 * content, a month title parsed from the item's infoExt JSON, a footer with class name and photo
 * count, and a pager of attachment thumbnails. A tap on a page opens PicDetailView with the class
 * id, month and year, and places the feed item in the application's curFeedModel field.
 */
package com.iflytek.eclass.views.trendviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.eclass.adapters.TrendsAdapter;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.InfoExt;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.PicDetailView;
import com.iflytek.eclass.widget.looperpager.LooperPagerAdapter;
import com.iflytek.eclass.widget.looperpager.LooperViewPager;
import com.iflytek.eclass.widget.looperpager.ViewPagerScroller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PicWall {

	/**
	 * row and viewHolder are both null until the first getView and both set after it.
	 */
	View row;
	PicWallHolder viewHolder;

	public void startLoop() {
		// Before getView has run, row is null and the call does nothing.
		if (row!=null) {
			viewHolder.pager.startLoop();
		}
	}
	
	public void stopLoop() {
		if (row!=null) {
			viewHolder.pager.stopLoop();
		}
	}
	
	public int lookViewPosition() {
		// Gives -1 before any view exists, otherwise the list position passed to the last notify.
		return viewHolder == null?-1:viewHolder.position;
	}
	
	public IViewHolder getHolder() {
		return viewHolder;
	}

	public View getView(Context context) {
		// Later calls return the same cached row whatever context they pass, and the holder is
		// filled only on the first.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.pic_wall_loop, null);
			viewHolder = new PicWallHolder();
			viewHolder.pager = (LooperViewPager)row.findViewById(R.id.viewPager);
			// Has to follow the pager lookup, because initViewPagerScroll reads viewHolder.pager.
			initViewPagerScroll();
			viewHolder.titleTv = (TextView)row.findViewById(R.id.title);
			viewHolder.contentTv = (TextView)row.findViewById(R.id.content);
			viewHolder.countTv = (TextView)row.findViewById(R.id.count);
			viewHolder.praiseTv = (TextView)row.findViewById(R.id.praise);
			viewHolder.comentTv = (TextView)row.findViewById(R.id.comment);
			viewHolder.blank = row.findViewById(R.id.blank);
		}
		return row;
	}

	/**
	 * 通过反射替换 ViewPager 的滚动器
	 */
	private void initViewPagerScroll() {
		// Any failure, such as the field not being found, is swallowed and the pager keeps its
		// default scroller.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(
					viewHolder.pager.getContext());
			mScroller.set(viewHolder.pager, scroller);
		} catch (Exception e) {
		}
	}

	public static class PicWallHolder implements IViewHolder, LooperViewPager.OnItemClickListener {
		LooperPagerAdapter<FeedAttachmentModel> mAdapter;
		LooperViewPager pager;
		TextView titleTv;
		TextView contentTv;
		TextView countTv;
		TextView praiseTv;
		TextView comentTv;
		View blank;
		int position;
		FeedModel item;
		/**
		 * month and year stay -1 when infoExt cannot be parsed; together with classId they are the
		 * extras sent on a page click.
		 */
		int month = -1;
		int year = -1;
		String classId; 
		Context context;
		@Override
		public void notify(Context context,
				ArrayList<FeedModel> feedModels, int postion,
				boolean isCommentShow, TrendsAdapter adapter) {
			position = postion;
			// The blank spacer is hidden only for the first row.
			if (postion == 0) {
				blank.setVisibility(View.GONE);
			} else {
				blank.setVisibility(View.VISIBLE);
			}
			this.context = context;
			item = feedModels.get(postion);
			praiseTv.setText(context.getString(R.string.praise_count, item.getLikeCount()));
			comentTv.setText(context.getString(R.string.comment_count, item.getCommentCount()));
			contentTv.setText(item.getContent());
			// Month, year and class id are worked out again for each item bound. A JsonSyntaxException
			// leaves month at -1, so the parse runs again on the next notify.
			month = -1;
			year = -1;
			classId = null;
			if (month == -1) {
				try {
					Gson gson = new Gson();
					InfoExt infoExt = gson.fromJson(item.getInfoExt(), InfoExt.class);
					month = infoExt.month;
					year = infoExt.year;
				} catch (JsonSyntaxException e) {
					// The title falls back to a question-mark month; month stays -1, so the month
					// != -1 step below does not overwrite it.
					titleTv.setText("?月");
				}
				ArrayList<ClazzModel> clazzs = item.getClazzs();
				// Only the first class is used, so a feed in classes A and B gives A's id.
				if (clazzs != null && clazzs.size() > 0) {
					classId = clazzs.get(0).getClassId();
				}
			}
			if (month!=-1) {
				titleTv.setText(month+"月");
			}
			// With classes, the footer shows the first class name and the attachment count; with
			// none, only the count, e.g. three attachments give 3张照片.
			if (!CollectionUtils.isEmpty(item.getClazzs())) {
				String className = item.getClazzs().get(0).getClassName();
				countTv.setText(context.getString(R.string.pic_wall_footer_txt, className, item.getAttachments().size()));
			} else {
				countTv.setText(item.getAttachments().size()+"张照片");
			}
			// The looper adapter is built again on every call, so the pager shows the attachment
			// list of the item now bound.
			mAdapter = new LooperPagerAdapter<FeedAttachmentModel>(context, item.getAttachments()) {
				@Override
				public void display(FeedAttachmentModel item, ImageView img) {
					// Each page loads its attachment's thumbnail URL with the application's
					// thumbnail options.
					ImageLoader.getInstance().displayImage(item.getThumbUrl(), img,
							EClassApplication.getApplication().getOptionsForThumb());
				}
			};
			pager.setAdapter(mAdapter);
			// The holder takes page clicks itself, using the item, month, year and classId stored
			// by this notify.
			pager.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(int position) {
			// The clicked page index is not put into the intent; the detail screen gets the feed
			// through curFeedModel, which is set before the activity starts.
			Intent intent = new Intent(context, PicDetailView.class);
			intent.putExtra("key_class_id", classId);
			intent.putExtra("month", month);
			intent.putExtra("year", year);
			EClassApplication.getApplication().curFeedModel = item;
			intent.setAction("action_custum");
			context.startActivity(intent);
		
		}
		
	}
}
