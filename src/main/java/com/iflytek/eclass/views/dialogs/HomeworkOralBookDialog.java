/*
 * Textbook picker for oral homework, with grade, volume and edition tabs above a list driven by a
 * caller-supplied adapter, plus confirm and close controls. Every control forwards its tap to a
 * caller listener with its own which code. Filling the list, highlighting tabs and dismissing are
 * left to the caller through the getters and setTabColor. A tip line below the list has a
 * clickable part that opens the feedback screen.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.HomeworkSelectAdapter;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.views.SettingsFeedbackView;

/**
 * 口语作业教材选择对话框（按年级、册别、版本筛选）
 *
 */
public class HomeworkOralBookDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * The adapter is only attached to the list in initView; the dialog never changes its data.
	 */
	public HomeworkOralBookDialog(Context context, HomeworkSelectAdapter adapter) {
		super(context, R.style.transparentFrameWindowStyle);
		mContext = context;
		mAdapter = adapter;
	}

	private Context mContext;

	private DialogInterface.OnClickListener closeListener;
	private ListView bookList;
	private LinearLayout close_lay;
	private Button sure_btn;
	private DialogInterface.OnClickListener sureListener;
	private TextView gradeBtn;
	private TextView volumeBtn;
	private TextView editionBtn;
	private TextView feed_back_content;
	private DialogInterface.OnClickListener gradeListener;
	private DialogInterface.OnClickListener volumeListener;
	private DialogInterface.OnClickListener editionListener;
	private HomeworkSelectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_oral_book_diag);
		initView();
	}

	private void initView() {
		// Outside taps are ignored, but the back key can still cancel.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		close_lay = (LinearLayout) findViewById(R.id.close_btn);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		gradeBtn = (TextView) findViewById(R.id.grade);
		volumeBtn = (TextView) findViewById(R.id.volume);
		editionBtn = (TextView) findViewById(R.id.edition);
		bookList = (ListView) findViewById(R.id.select_condition_list);
		feed_back_content = (TextView) findViewById(R.id.feed_back_content);
		initIntroductionText(feed_back_content);
		bookList.setAdapter(mAdapter);
		close_lay.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		gradeBtn.setOnClickListener(this);
		volumeBtn.setOnClickListener(this);
		editionBtn.setOnClickListener(this);
	}

	private void initIntroductionText(TextView feed_back_content) {
		// Passes the tip string, the word 此处 and a span to StringUtils.getClickableText, and the
		// result becomes the tip line's text.
		SpannableStringBuilder ssb = StringUtils.getClickableText(mContext
				.getResources().getString(R.string.homework_not_find_tips),
				"此处", new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						widget.setBackgroundColor(mContext.getResources()
								.getColor(R.color.transparent)); // 设置点击后的颜色为透明，否则会一直出现高亮
						// 跳转意见建议页面
						Intent intent = new Intent();
						// Starts SettingsFeedbackView from the dialog's context with an
						// explicit-class intent that carries no extras.
						intent.setClass(mContext, SettingsFeedbackView.class);
						mContext.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mContext.getResources().getColor(
								R.color.banner_color));
						ds.setUnderlineText(false); //设置无下划线
					}
				});

		feed_back_content.setClickable(true);
		// LinkMovementMethod is what routes taps on the text to ClickableSpan.onClick. Without it
		// the span would be drawn but would never fire.
		feed_back_content.setMovementMethod(LinkMovementMethod.getInstance());
		feed_back_content.setText(ssb);
	}

	public void setButtonSure(DialogInterface.OnClickListener onClickListener) {
		this.sureListener = onClickListener;
	}

	public void setButtonClose(DialogInterface.OnClickListener onClickListener) {
		this.closeListener = onClickListener;
	}

	public void setButtonGrade(DialogInterface.OnClickListener onClickListener) {
		this.gradeListener = onClickListener;
	}

	public void setButtonVolume(DialogInterface.OnClickListener onClickListener) {
		this.volumeListener = onClickListener;
	}

	public void setButtonEdition(DialogInterface.OnClickListener onClickListener) {
		this.editionListener = onClickListener;
	}

	/**
	 * Null until the first show() has run onCreate.
	 */
	public ListView getBookList() {
		return bookList;
	}

	public TextView getGradeBtn() {
		return gradeBtn;
	}

	/**
	 * Replacing a tab view here changes only which view setTabColor recolors. Click listeners stay
	 * on the views found in initView.
	 */
	public void setGradeBtn(TextView gradeBtn) {
		this.gradeBtn = gradeBtn;
	}

	public TextView getVolumeBtn() {
		return volumeBtn;
	}

	public void setVolumeBtn(TextView volumeBtn) {
		this.volumeBtn = volumeBtn;
	}

	public TextView getEditionBtn() {
		return editionBtn;
	}

	public void setEditionBtn(TextView editionBtn) {
		this.editionBtn = editionBtn;
	}

	/**
	 * Returns the adapter given to the constructor, typed as BaseAdapter.
	 */
	public BaseAdapter getmAdapter() {
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		// The which codes are close 0, sure 1, grade 2, volume 3 and edition 4, so one listener
		// can tell the controls apart.
		switch (v.getId()) {
		case R.id.close_btn:
			if (closeListener != null)
				closeListener.onClick(this, 0);
			break;
		case R.id.grade:
			if (gradeListener != null) {
				gradeListener.onClick(this, 2);
			}
			break;
		case R.id.volume:
			if (volumeListener != null) {
				volumeListener.onClick(this, 3);
			}
			break;
		case R.id.edition:
			if (editionListener != null) {
				editionListener.onClick(this, 4);
			}
			break;
		case R.id.sure_btn:
			if (sureListener != null) {
				sureListener.onClick(this, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the tab whose id matches the argument in banner_color and paints the other two
	 * black. For example, passing the volume tab gives black, banner, black. A view with any other
	 * id changes nothing. Must be called after onCreate, since it reads the tab fields.
	 */
	public void setTabColor(TextView view) {
		switch (view.getId()) {
		case R.id.grade:
			gradeBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.banner_color));
			volumeBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.black));
			editionBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.black));
			break;
		case R.id.volume:
			gradeBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.black));
			volumeBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.banner_color));
			editionBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.black));
			break;
		case R.id.edition:
			gradeBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.black));
			volumeBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.black));
			editionBtn.setTextColor(mContext.getResources().getColorStateList(
					R.color.banner_color));
			break;
		}
	}
}
