/*
 * Binds notice items into list rows that show the owner, a school or class icon, the title, a read
 * icon, an excerpt, read statistics and the creation date. Rows can show a receipt button. A click
 * on it stores the clicked item and starts a background task that calls the tweet service and
 * parses its JSON reply with Gson. The shared task listener marks the stored item with receipt
 * status 2 and redraws the list, or shows a failure toast when the reply is not a success.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.NoticeClassList;
import cn.com.belterix.clover.view.TweetNoticeView;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.tools.ImageSpanUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

public class NoticeListAdapter extends ArrayListAdapter<TweetItem>{

	/**
	 * getView compares the read status against this value for the read icon, and a successful
	 * receipt writes it into the item's receipt status.
	 */
	private static final int HAS_READ = 2;

	private Activity context;

	private ImageSpanUtils imageSpanUtils;
	private BaseTask<String, SuccessMessageModel> receipTask;

	private TweetService tweetService;

	/**
	 * Only the item from the latest receipt click is tracked; the shared listener updates
	 * whichever item is stored when a task completes.
	 */
	private TweetItem curTweetItem;
	public NoticeListAdapter(Activity context) {
		super(context);
		this.context = context;
		imageSpanUtils = new ImageSpanUtils();
		init();
	}

	private void init(){
		tweetService = new TweetServiceImpl();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_list, null);
			holder = new ContentHolder();
			holder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
			holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
			holder.tvWords = (FleafTextView) convertView.findViewById(R.id.item_tweet_words);
			holder.tvReadcount = (TextView) convertView.findViewById(R.id.tv_readcount);
			holder.readTag = (ImageView) convertView.findViewById(R.id.imageview_read);
			holder.container = convertView.findViewById(R.id.backgroud);
			holder.imageViewType = (ImageView) convertView.findViewById(R.id.notice_type);
			holder.btnReceipt = (Button)convertView.findViewById(R.id.recept_button);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.delectAction = convertView.findViewById(R.id.deleteAction);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}
		final TweetItem tweetItem = mList.get(position);
		// replaceAll removes every occurrence of " 说" from the owner name, not only a trailing
		// one.
		String userName = tweetItem.getOwenerName().replaceAll(" 说", "");
		holder.tvOwenerName.setText(userName);

		// Comparing from the constant side means a null type gets the class icon instead of
		// failing.
		if("school".equals(tweetItem.getType())){
			holder.imageViewType.setImageResource(R.drawable.notice_school);
		}else{
			holder.imageViewType.setImageResource(R.drawable.notice_class);
		}

		if (!StringUtils.isEmpty(tweetItem.getTitle())) {
			holder.tvFunction.setText(StringUtils.cutString(tweetItem.getTitle(),10));
		} else {
			holder.tvFunction.setText("");
		}
		if(tweetItem.getReadStatus()==HAS_READ){
			holder.readTag.setImageResource(R.drawable.notice_read);
		}
		else{
			holder.readTag.setImageResource(R.drawable.notice_unread);
		}
		// Both branches set the date color because a recycled row keeps the color from its
		// previous item.
		if(!tweetItem.isHasSent()){
			holder.tvPublishDate.setTextColor(Color.RED);
			holder.tvReadcount.setVisibility(View.GONE);
		}
		else{
			holder.tvReadcount.setVisibility(View.VISIBLE);
			holder.tvPublishDate.setTextColor(context.getResources().getColor(R.color.notice_des_color));
		}



		if (StringUtils.isEmpty(tweetItem.getWords())) {
			holder.tvWords.setVisibility(View.GONE);
		} else {
			// The excerpt is cut to 120 by cutString, HTML-escaped, and then rendered through
			// ImageSpanUtils.
			imageSpanUtils.setImgTextView(holder.tvWords, UIUtils.getEscapeHtml(StringUtils.cutString(tweetItem.getWords(), 120)));
			holder.tvWords.setVisibility(View.VISIBLE);
		}
		// Hidden first on every bind; the button shows only when the receipt flag is 1 and the
		// item's uid differs from the current host id. Receipt status 1 gives an enabled send
		// button, any other non-zero status gives a disabled "receipted" button, and 0 leaves it
		// hidden.
		holder.btnReceipt.setVisibility(View.GONE);

		if(tweetItem.getReceipt()==1 && tweetItem.getUid().equals(AppContext.getInstance().getHost().getId()) == false ){
			if(tweetItem.getReceiptStatus()==1){
				holder.btnReceipt.setTag(position);
				holder.btnReceipt.setVisibility(View.VISIBLE);
				holder.btnReceipt.setEnabled(true);
				holder.btnReceipt.setText(R.string.notice_send_receipt);
				holder.btnReceipt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stored before the task starts so the listener knows which item to
						// update.
						curTweetItem = tweetItem;
						receiptNotice(tweetItem.getId());
					}
				});
			}
			else if(tweetItem.getReceiptStatus()!= 0){
				holder.btnReceipt.setVisibility(View.VISIBLE);
				holder.btnReceipt.setEnabled(false);
				holder.btnReceipt.setText(R.string.notice_receipted);
				holder.btnReceipt.setOnClickListener(null);
			}
		}
		holder.tvReadcount.setVisibility(tweetItem.isHasSent() ? View.VISIBLE : View.GONE);
		int readCount = tweetItem.getReadCount();
		// The total is read plus not read; for 3 read and 5 unread, the format gets 3 and 8.
		int totalCount = readCount + tweetItem.getNotReadCount();
		holder.tvReadcount.setText(
				context.getResources().getString(R.string.read_statics, readCount, totalCount));
		// The date text comes from the creation time in milliseconds, formatted by DateUtils.
		String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
		holder.tvPublishDate.setText(dateStr);
		return convertView;
	}

	/**
	 * Opens TweetNoticeView with the notice id and uid under the keys NOTICEID and UID.
	 */
	private void goNoticeView(String noticeId,String uid) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("NOTICEID", noticeId);
		b.putString("UID", uid);
		intent.putExtras(b);
		intent.setClass(mContext, TweetNoticeView.class);
		mContext.startActivity(intent);
	}

	/**
	 * Opens NoticeClassList with the id and uid under the lowercase keys id and uid.
	 */
	private void goNoticeClassView(String id,String uid) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("uid", uid);
		intent.putExtras(b);
		intent.setClass(mContext, NoticeClassList.class);
		mContext.startActivity(intent);
	}

	/**
	 * A new task is built for each click; it sends the current host id and the notice id, and any
	 * exception is printed and leaves the result null.
	 */
	private void receiptNotice(String id){
		receipTask = new BaseTask<String, SuccessMessageModel>() {
			@Override
			protected SuccessMessageModel doInBackground(String... arg0) {
				SuccessMessageModel messageModel = null;
				try {
					String json = tweetService.receiptNotification(AppContext.getInstance().getHost().getId(), arg0[0],
							mContext);
					Gson gson = new Gson();
					messageModel = gson.fromJson(json, SuccessMessageModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return messageModel;
			}
		};
		// The listener is attached before execute so the result reaches receipTaskListener.
		receipTask.setTaskListener(receipTaskListener);
		receipTask.execute(id);
	}

	private  BaseTask.TaskListener<SuccessMessageModel> receipTaskListener = new  BaseTask.TaskListener<SuccessMessageModel>() {

		@Override
		public void onSucess(SuccessMessageModel result) {
			// Status 2 is neither 0 nor 1, so after the redraw the row shows the disabled
			// "receipted" button.
			if(result.isSuccess()){
				curTweetItem.setReceiptStatus(HAS_READ);
				notifyDataSetChanged();
			}
			else{
				FoxToast.showException(mContext, R.string.receipt_fail, Toast.LENGTH_SHORT);
			}

		}

		@Override
		public void onFailed(AlbumConnectException excption) {

		}
	};

	static class ContentHolder {

		ImageView imageViewType;
		TextView tvOwenerName;
		TextView tvFunction;
		TextView tvPublishDate;
		FleafTextView tvWords;
		TextView tvReadcount;
		Button btnReceipt;
		ImageView readTag;
		View container;
		View divider;
		View delectAction;
	}
}
