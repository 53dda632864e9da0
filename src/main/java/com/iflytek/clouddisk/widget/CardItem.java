/*
 * Binds one card layout to one of six content categories and keeps it up to date. The constructor
 * maps the category code to an icon, a label and a count-format string. initUI then finds the
 * card's child views, applies the icon and label, makes a tap on the card open that category's
 * activity, and resets the card to its empty state. Later calls to setData refill the total count
 * and the newest-entry preview from a scene item.
 */
package com.iflytek.clouddisk.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.clouddisk.activity.CloudDiskBeikeActivity;
import com.iflytek.clouddisk.activity.CloudDiskClassRecordActivity;
import com.iflytek.clouddisk.activity.CloudDiskExamActivity;
import com.iflytek.clouddisk.activity.CloudDiskWeikeActivity;
import com.iflytek.clouddisk.activity.HomeWorkActivity;
import com.iflytek.clouddisk.activity.RestResourceActivity;
import com.iflytek.clouddisk.bean.netbean.SceneResponse;

public class CardItem {
	/**
	 * Category code given to the constructor; the click listener reads it again to choose which
	 * activity to start.
	 */
	private int myType = -1;
	private ImageView iv_icon;
	private TextView tv_type;
	private TextView tv_count;
	private TextView tv_no_dynamic_data;
	private TextView tv_name;
	private TextView tv_datetime;
	private LinearLayout layout_dinamic_data;

	/**
	 * 备课
	 */
	public static final int TYPE_BEIKE = 0;
	/**
	 * Resource ids, together with countRes, picked by the constructor's switch; they must be set
	 * before initUI runs because initUI applies them right away.
	 */
	private int iconResource;
	private int typeTextResource;
	private Context context;
	private int countRes;

	/**
	 * 微课
	 */
	public static final int TYPE_WEIKE = 1;

	/**
	 * 课堂记录
	 */
	public static final int TYPE_RECORD = 2;

	/**
	 * 作业
	 */
	public static final int TYPE_HOMEWORK = 3;

	/**
	 * 考试
	 */
	public static final int TYPE_EXAM = 4;
	
	/**
	 * 其他
	 */
	public static final int TYPE_OTHER = 5;

	/**
	 * Card view that holds every child looked up in initUI and that receives the tap.
	 */
	private LinearLayout root;

	public CardItem(Context context, LinearLayout root, int myType) {
		this.context = context;
		this.root = root;
		this.myType = myType;
		switch (myType) {
		case TYPE_BEIKE:
			iconResource = R.drawable.clouddisk_beike;
			typeTextResource = R.string.prepare_class;
			countRes = R.string.beike_total_txt;
			break;
		case TYPE_WEIKE:
			iconResource = R.drawable.clouddisk_weike;
			typeTextResource = R.string.micro_class;
			countRes = R.string.weike_total_txt;
			break;
		case TYPE_RECORD:
			iconResource = R.drawable.clouddisk_record;
			typeTextResource = R.string.class_record;
			countRes = R.string.record_total_txt;
			break;
		case TYPE_HOMEWORK:
			iconResource = R.drawable.clouddisk_homework;
			typeTextResource = R.string.home_work;
			countRes = R.string.homework_total_txt;
			break;
		case TYPE_EXAM:
			iconResource = R.drawable.clouddisk_exam;
			typeTextResource = R.string.exam;
			countRes = R.string.exam_total_txt;
			break;
		case TYPE_OTHER:
			iconResource = R.drawable.clouddisk_other;
			typeTextResource = R.string.other;
			countRes = R.string.other_total_txt;
			break;
		}
		// Called last so the resource ids above are already chosen when the views are filled.
		initUI();

	}

	private void initUI() {
		iv_icon = (ImageView) root.findViewById(R.id.iv_type);
		layout_dinamic_data = (LinearLayout) root
				.findViewById(R.id.layout_dinamic_data);
		tv_type = (TextView) root.findViewById(R.id.tv_type);
		tv_count = (TextView) root.findViewById(R.id.tv_count);
		tv_no_dynamic_data = (TextView) root
				.findViewById(R.id.tv_no_dynamic_data);
		tv_name = (TextView) root.findViewById(R.id.tv_name);
		tv_datetime = (TextView) root.findViewById(R.id.tv_datetime);

		iv_icon.setImageResource(iconResource);
		tv_type.setText(typeTextResource);

		// The whole card is the tap target; the listener only builds an explicit intent and starts
		// it from the stored context.
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (myType) {
				case TYPE_BEIKE:
					intent.setClass(context, CloudDiskBeikeActivity.class);
					break;
				case TYPE_WEIKE:
					intent.setClass(context, CloudDiskWeikeActivity.class);
					break;
				case TYPE_RECORD:
					intent.setClass(context, CloudDiskClassRecordActivity.class);
					break;
				case TYPE_HOMEWORK:
					intent.setClass(context, HomeWorkActivity.class);
					break;
				case TYPE_EXAM:
					intent.setClass(context, CloudDiskExamActivity.class);
					break;
				case TYPE_OTHER:
					intent.setClass(context, RestResourceActivity.class);
					break;
				}
				context.startActivity(intent);

			}
		});
		// Starts the card in its empty state: a zero count, and the no-data text instead of a
		// preview.
		setData(null);
	}

	/**
	 * Shows the category total and, when the item has files, the title and creation time of the
	 * first entry in its list; for example, a total of 12 is written into the countRes text. A
	 * null item counts as zero.
	 */
	public void setData(SceneResponse.SceneItem data) {
		if (data == null) {
			String count_txt = String.format(context.getResources().getString(
					countRes, 0));
			tv_count.setText(count_txt);
			tv_no_dynamic_data.setVisibility(View.VISIBLE);
			layout_dinamic_data.setVisibility(View.GONE);
			tv_name.setText("");
			tv_datetime.setText("");
		} else {
			String count_txt = String.format(context.getResources().getString(
					countRes, data.getTotal()));
			tv_count.setText(count_txt);
			if (data.getFileList() != null && data.getFileList().size() > 0) {
				tv_no_dynamic_data.setVisibility(View.GONE);
				layout_dinamic_data.setVisibility(View.VISIBLE);
				tv_name.setText(data.getFileList().get(0).getTitle());
				tv_datetime.setText(data.getFileList().get(0).getCreateTimeText());
			} else {
				tv_no_dynamic_data.setVisibility(View.VISIBLE);
				layout_dinamic_data.setVisibility(View.GONE);
				tv_name.setText("");
				tv_datetime.setText("");
			}
		}

	}
}
