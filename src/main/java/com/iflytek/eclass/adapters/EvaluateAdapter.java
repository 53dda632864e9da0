/*
 * Binds a list of appraise options whose selected flag lives on each AppraiseItemModel, so the
 * list passed in is mutated directly and getView only reads the flags back. A tap clears every
 * other option. If the network is up, it also marks the tapped one and copies its id, type and
 * name into the fragment's evaluateAppraise fields. The last one or two rows get an extra bottom
 * margin, depending on whether the item count is even.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.models.AppraiseItemModel;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends BaseAdapter{
    private Context context;
	private ContactFragment fragment;
    private LayoutInflater inflater;
    private List<AppraiseItemModel> mContentList = new ArrayList<AppraiseItemModel>();


	public EvaluateAdapter(Context context, List<AppraiseItemModel> mContentList, ContactFragment fragment) {
		this.mContentList = mContentList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.fragment = fragment;
	}
	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public class MyViewHolder {
		TextView content;
		LinearLayout evaluate_item_lay;
	}

	/**
	 * Recycled views keep their holder under the R.id.tag_second key, so getTag must use that same
	 * key.
	 */
	public View getView(final int position, View view, ViewGroup viewGroup) {
		MyViewHolder myViewHolder = null;
		if (view == null) {
			myViewHolder = new MyViewHolder();
			view = inflater.inflate(R.layout.evaluate_list_item, null);
			myViewHolder.content = (TextView)view.findViewById(R.id.evaluate_content);
			myViewHolder.evaluate_item_lay = (LinearLayout)view.findViewById(R.id.evaluate_item_lay);
			view.setTag(R.id.tag_second, myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) view.getTag(R.id.tag_second);
		}

		// With an even count both final rows get the 26 px bottom margin, and with an odd count
		// only the last does. For example, size 4 pads positions 2 and 3, and size 5 pads only
		// position 4.
		if(position == mContentList.size()-2 || position ==mContentList.size()-1){
			if(mContentList.size()%2 == 0){
				LinearLayout.LayoutParams ll_btn_btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
				ll_btn_btnLP.bottomMargin =26;
				ll_btn_btnLP.topMargin =0;
				myViewHolder.content.setLayoutParams(ll_btn_btnLP);
			}else{
				if(position ==mContentList.size()-1){
					LinearLayout.LayoutParams ll_btn_btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
					ll_btn_btnLP.bottomMargin =26;
					ll_btn_btnLP.topMargin =0;
					myViewHolder.content.setLayoutParams(ll_btn_btnLP);
				}else{
					LinearLayout.LayoutParams ll_btn_btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
					ll_btn_btnLP.topMargin =0;
					ll_btn_btnLP.bottomMargin =0;
					myViewHolder.content.setLayoutParams(ll_btn_btnLP);
				}
			}

		}else{
			// New params with zero margins are set on every other row, so a recycled view does not
			// keep a 26 px margin from an earlier position.
			LinearLayout.LayoutParams ll_btn_btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			ll_btn_btnLP.topMargin =0;
			ll_btn_btnLP.bottomMargin =0;
			myViewHolder.content.setLayoutParams(ll_btn_btnLP);
		}

		myViewHolder.content.setText(mContentList.get(position).getAppraiseName());
		// The normal colour is set first, so a recycled view that was selected does not keep the
		// selected colour.
		myViewHolder.content.setTextColor(context.getResources().getColor(R.color.evaluate_list_item_color_normal));
		if(mContentList.get(position).isSelected()){
			myViewHolder.content.setBackgroundResource(R.drawable.evaluate_item_chose_bg);
			myViewHolder.content.setTextColor(context.getResources().getColor(R.color.evaluate_list_item_color_select));
		} else {
			myViewHolder.content.setBackgroundResource(R.drawable.evaluate_defined_bg);
		}
		 myViewHolder.evaluate_item_lay.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Every other option is cleared whether or not the network is up.
				 for(int i = 0; i < mContentList.size(); i++) {
					 if(i != position) {
						 mContentList.get(i).setSelected(false);
					 } else {
						// When offline, a toast is shown instead, the tapped option keeps its
						// previous state, and the fragment fields are left unchanged.
						if(Util.isNetOn()) {
							mContentList.get(i).setSelected(true);
							fragment.evaluateAppraiseId = mContentList.get(position).getAppraiseId();
							fragment.evaluateAppraiseType = mContentList.get(position).getAppraiseType();
							fragment.evaluateAppraiseName= mContentList.get(position).getAppraiseName();
						} else {
							NetAlertEnum.NO_NET.showToast();
						}
					 }
				 }


				 // Rebinds every visible row so the backgrounds and colours match the new flags.
				 EvaluateAdapter.this.notifyDataSetChanged();
			 }
		 });

		return view;
	}
}
