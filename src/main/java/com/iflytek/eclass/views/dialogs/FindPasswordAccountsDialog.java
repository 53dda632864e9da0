/*
 * Bottom-anchored sheet that lists accounts for password recovery and lets the user pick one. The
 * caller passes the list at construction. An inner adapter renders each account with an avatar, a
 * name and an account name, and marks the tapped row by disabling its layout. Taps update the
 * selected position, refresh the list and then go to the caller's item listener, while the cancel
 * button only dismisses.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.FindPwdAccountsData;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ListUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 
 * 选择找回密码的账号对话框
 */ 

public class FindPasswordAccountsDialog extends Dialog implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private Context mContext;
	/**
	 * Backing data for the adapter. It must be non-null, because onCreate and getCount read its
	 * size.
	 */
	private List<FindPwdAccountsData> mList;
	private ListView mListView;
	private Button mButton;
	private AccountsAdapter mAdapter;
	/**
	 * Position of the last tapped row, or -1 before any tap, so that no row starts out disabled.
	 */
	private int mPosition = -1;
	private AdapterView.OnItemClickListener mListener;
	
	public FindPasswordAccountsDialog(Context context,List<FindPwdAccountsData> list) {
		super(context, R.style.transparentFrameWindowStyle);
		mList = list;
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_find_password);
		
		mListView = (ListView) findViewById(R.id.account_listview);
		mButton = (Button) findViewById(R.id.cancel_btn);
		mAdapter = new AccountsAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		//超过3项时限制列表高度
		if(mList.size() > 3) {
			// With three or fewer accounts the list keeps its natural height.
			ListUtils.setListViewHeightBasedOnChildren(mListView,3);
		}
		
		mButton.setOnClickListener(this);
			
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		//使对话框居下
		Window window = getWindow();
	    window.setWindowAnimations(R.style.main_menu_animstyle);
	    // Only an Activity supplies the display height. With any other context the window keeps
	    // its default position and only the animation applies.
	    if(mContext instanceof Activity) {
		    WindowManager.LayoutParams wl = window.getAttributes();
		    wl.x = 0;
		    // Offsetting the window by the full display height pushes it to the bottom edge, and
		    // the MATCH_PARENT width makes it span the screen.
		    wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
		                .getHeight();
		    wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		    wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		    onWindowAttributesChanged(wl);
	    }
	    
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is stored before notifyDataSetChanged, so the redraw disables the new row
		// and re-enables the old one.
		mPosition = position;
		mAdapter.notifyDataSetChanged();
		// The caller's listener gets the same arguments, so it can use position to index the list
		// it passed in.
		if (mListener != null)
			mListener.onItemClick(parent, view, position, id);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dismiss();
			break;
		}
	}
	
	public class AccountsAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView photoImg;
			TextView nameTxt;
			TextView accountTxt;
			View dividerLine;
			LinearLayout itemLayout;
		}
		
		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycled row views reuse their ViewHolder, so every field below is set on each call
			// to clear state left over from the previous row.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.layout_adapter_find_password_dialog, parent ,false);
				holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.name_text);
				holder.accountTxt = (TextView) convertView.findViewById(R.id.account_text);
				holder.dividerLine = convertView.findViewById(R.id.divider_view);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			FindPwdAccountsData data = mList.get(position);
			
			ImageLoader.getInstance().displayImage(
					data.getPhotoUrl(), holder.photoImg,
					EClassApplication.getApplication()
							.getOptionsForRoundRectAvatar());
			holder.nameTxt.setText(data.getName());
			holder.accountTxt.setText(data.getAccountName());
			
			if(position == mPosition) { 
				holder.itemLayout.setEnabled(false);
			}
			else {
				holder.itemLayout.setEnabled(true);
			}
			
			// For example, with four accounts, rows 0 to 2 show a divider and row 3, the last,
			// hides it.
			if(position < mList.size() -1 ) {
				holder.dividerLine.setVisibility(View.VISIBLE);
			}
			else {
				holder.dividerLine.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	

}
