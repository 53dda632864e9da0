/*
 * Binds BanSpeechBean items into member rows for BanSpeechActivity. Letter-only beans render as
 * section headers. A member row either shows a ban toggle button when in single operate mode, or a
 * ban status label with a selection box. Taps change the bean's banned or selected flag directly
 * and repaint only that row's views, so the bean holds the state that later rebinds read.
 */
package com.iflytek.eclass.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.GeneralAdapter;
import com.iflytek.GeneralViewHolder;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.BanSpeechActivity;
import com.iflytek.wrongquestion.model.BanSpeechBean;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class BanSpeechAdapter extends GeneralAdapter<BanSpeechBean> {
	BitmapManager bmManager;
	
	/**
	 * Takes BanSpeechActivity rather than a plain Context because the ban button casts the context
	 * back to it; the list starts empty until setData is called.
	 */
	public BanSpeechAdapter(BanSpeechActivity activity) {
		super(activity, R.layout.item_ban_speech);
		data = new ArrayList<BanSpeechBean>();
		bmManager = AppContext.getInstance().getBitmapManager();
	}
	
	@Override
	public void setData(List<BanSpeechBean> items) {
		data = items;
		this.notifyDataSetChanged();
	}

	@Override
	public void loadDataForViews(GeneralViewHolder holder, final int position) {

		final BanSpeechBean bean = data.get(position);

		TextView letterTv = (TextView) holder.getViewById(R.id.letterTv);
		RelativeLayout itemBanSpeech = (RelativeLayout) holder.getViewById(R.id.itemBanSpeech);
		final TextView right_tv_BanSpeech = (TextView) holder.getViewById(R.id.right_tv_BanSpeech);
		RelativeLayout select_layout_multi_mode = (RelativeLayout) holder.getViewById(R.id.select_layout_multi_mode);
		final TextView select_text_multi_mode = (TextView) holder.getViewById(R.id.select_text_multi_mode);
		final ImageView select_box_multi_mode = (ImageView) holder.getViewById(R.id.select_box_multi_mode);
		ImageView head_icon = (ImageView) holder.getViewById(R.id.head_icon);
		TextView nameBanSpeech = (TextView) holder.getViewById(R.id.nameBanSpeech);

		// Header beans show only their letter; the member part of the recycled row is hidden so no
		// stale member shows under the letter.
		if (bean.justLetter()) {
			letterTv.setVisibility(View.VISIBLE);
			itemBanSpeech.setVisibility(View.GONE);
			letterTv.setText(bean.getLetter());
		} else {
			letterTv.setVisibility(View.GONE);
			itemBanSpeech.setVisibility(View.VISIBLE);

			// The default avatar is set before the load starts so a recycled row does not keep
			// showing the previous member's picture.
			head_icon.setImageResource(R.drawable.default_avatar);
			bmManager.displayRoundImage(bean.getConnectorBean().getUserAvatar(), head_icon, -1);
			nameBanSpeech.setText(bean.getName());
			if (bean.isInSingleOperateMode()) {
				right_tv_BanSpeech.setVisibility(View.VISIBLE);
				select_layout_multi_mode.setVisibility(View.GONE);

				/*****************************************************************
				 * --------------------------set UI-------------------------
				 ******************************************************************/
				right_tv_BanSpeech.setText(bean.isBanned() ? "取消禁言":"禁言");
				right_tv_BanSpeech.setBackgroundResource(bean.isBanned() ? R.drawable.btn_cancel_ban_speech:R.drawable.btn_ban_speech);
				/*****************************************************************
				 * -----------------------set listener----------------------
				 ******************************************************************/
				right_tv_BanSpeech.setOnClickListener(new View.OnClickListener() {
					// Asks the activity to ban, passing 1 when the member is not yet banned and 0
					// when already banned. The bean's flag is then flipped and the button
					// repainted at once, without waiting for the activity's result.
					@Override
					public void onClick(View v) {

						/*****************************************************************
						 * ---------------------禁言、取消禁言---------------------
						 ******************************************************************/
						((BanSpeechActivity)context).ban(false, bean.getUserId(), bean.isBanned()?0:1);

						bean.setBanned(!bean.isBanned());
						right_tv_BanSpeech.setText(bean.isBanned() ? "取消禁言":"禁言");
						right_tv_BanSpeech.setBackgroundResource(bean.isBanned() ? R.drawable.btn_cancel_ban_speech
								: R.drawable.btn_ban_speech);

					}
				});

			} else {
				right_tv_BanSpeech.setVisibility(View.GONE);
				select_layout_multi_mode.setVisibility(View.VISIBLE);

				/*****************************************************************
				 * --------------------------set UI-------------------------
				 ******************************************************************/
				select_text_multi_mode.setText(bean.isBanned() ? "禁言中":"未禁言");
				// Banned members get a fixed orange label colour; others use the chat text colour
				// resource, which is needed to undo the orange on a recycled row.
				if (bean.isBanned()) {
					select_text_multi_mode.setTextColor(Color.parseColor("#fca241"));
				} else {
					select_text_multi_mode.setTextColor(context.getResources().getColor(R.color.chat_text_color));
				}

				select_box_multi_mode.setImageResource(bean.isSelected() ? R.drawable.forum_members_checked
						: R.drawable.circle_none_gray);
				/*****************************************************************
				 * -----------------------set listener----------------------
				 ******************************************************************/
				select_box_multi_mode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						/*****************************************************************
						 * -----------------------选择、取消选择-----------------------
						 ******************************************************************/
						LogUtil.createEventLog();

						// Selection is toggled only on this bean and its checkbox image; no other
						// rows are rebound.
						boolean selectState = bean.isSelected();
						bean.setSelected(!selectState);

						select_box_multi_mode.setImageResource(bean.isSelected() ? R.drawable.forum_members_checked
								: R.drawable.circle_none_gray);

					}
				});

			}
		}
	}
}
