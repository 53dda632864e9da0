/*
 * Shows the saved login accounts in a white popup list, each row with an avatar, the account name
 * and a delete icon. Tapping a row reports that account to the OnAccountChooseListener and closes
 * the popup. The delete icon opens a confirm dialog; confirming removes the account from the
 * shared list, refreshes the adapter and then reports the deletion. The list passed in is held by
 * reference, so removals here also change the caller's list, and the adapter reads it directly
 * each time a row is drawn.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.db.UserInfo;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.ListUtils;
import com.iflytek.utilities.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LoginAccountListPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private OnAccountChooseListener mListener;
	
	private Context mContext;
	private ListView mListView;
	/**
	 * Same list object the caller passed; the constructor calls size() on it, so it must not be
	 * null, and the adapter's count and rows come straight from it.
	 */
	private List<UserInfo> mInfoList;
	private CandidateAdapter mAdapter;
	
	public LoginAccountListPopWindow(Context ctx,List<UserInfo> infolist){
		this.mContext = ctx;
		View parent = LayoutInflater.from(ctx).inflate(R.layout.layout_login_accounts_list_popwindow, null);
		mListView = (ListView)parent.findViewById(R.id.account_listview);
		
		this.mInfoList = infolist;
		mAdapter = new CandidateAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// With more than two accounts the list view's height is set through ListUtils with 3 as
		// the row argument; with one or two it keeps the layout's own height.
		if(mInfoList.size() > 2){
			ListUtils.setListViewHeightBasedOnChildren(mListView, 3);
		}
		
		setContentView(parent);
		int[] wh = Util.getRealScreenSize();
		// Width is the screen width less 15 dp on each side: if padding comes out as 45 px and
		// wh[0] is 1080, the popup is 990 px wide.
		int padding = Util.dip2px(ctx, 15.0f);
		setWidth(wh[0] - padding*2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		// setOutsideTouchable lets a tap outside the popup close it, and focusable lets the list
		// take key and click events.
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		update();
	}
	
	
    public void setOnAccountChooseListener(OnAccountChooseListener listener){
        this.mListener = listener;
    }
	

    public interface OnAccountChooseListener{
        public void onAccountChosen(UserInfo account);
        public void onAccountDelete(UserInfo account);
    }
    
	
	
	/**
	 * Asks before deleting: the cancel button only closes the dialog, and the confirm button
	 * removes the item and updates the popup.
	 */
	private void showDeleteConfirmDialog(final UserInfo item){
		DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// remove(Object) drops the first matching entry of the shared list, and the
				// adapter is then told, so the row disappears.
				mInfoList.remove(item);
				mAdapter.notifyDataSetChanged();
				
				// With no accounts left the popup closes, but the listener below is still told of
				// the deletion.
				if(mInfoList.isEmpty()){
					dismiss();
				}
				if(mInfoList.size() > 2){
					ListUtils.setListViewHeightBasedOnChildren(mListView, 3);
				}
				
				if(mListener != null)mListener.onAccountDelete(item);
			}
		};
		DialogUtil.createChooseDialog(mContext,
				AppUtils.getString(R.string.delete_account_alert_text),
				AppUtils.getString(R.string.cancel),
				AppUtils.getString(R.string.sure),
				listener1, 
				listener2)
			.show();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener gets the account at the tapped row before dismiss runs; with no listener
		// set, a tap only closes the popup.
		if(mListener != null)mListener.onAccountChosen(mInfoList.get(position));
		dismiss();
	}
	
	
	public class CandidateAdapter extends BaseAdapter{

		
		public class ViewHolder{
			ImageView img;
			TextView text;
			ImageView delIcon;
		}
		
		
		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A fresh row inflates the layout and stores its three views in the tag; a recycled
			// row reads them back from the tag instead of looking them up again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.layout_login_accounts_candidate_adapter, parent, false);
				holder.img = (ImageView) convertView
						.findViewById(R.id.account_image);
				holder.text = (TextView) convertView
						.findViewById(R.id.account_name);
				holder.delIcon = (ImageView)convertView.findViewById(R.id.delete_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final UserInfo item = mInfoList.get(position);

			// The default avatar is set as the background first, so a placeholder shows while
			// ImageLoader fetches the middle-size avatar URL.
			holder.img.setBackgroundResource(R.drawable.group_user_default);
			ImageLoader.getInstance().displayImage(item.getAvatarMiddle(), holder.img, EClassApplication.getApplication().getOptionsForRoundRectAvatar());
			holder.text.setText(item.getAccount());
			
			// The click listener is set on every bind, so a recycled row always deletes the
			// account it is now showing.
			holder.delIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteConfirmDialog(item);
				}
			});
			return convertView;
		}
		
	}

}
