/*
 * Shows one student's appraisal statistics: a pie chart with up to three top positive and negative
 * categories plus an "other" share, and a list of appraisal items built by PerformanceAdapter. The
 * data is an AppraiseGetModel. It comes from the "appraise" intent extra on PERFORMANCE_DETAIL, or
 * from the payload of an ARCHIVE_PERFORMANCE_UPDATE event. Everything runs through the default
 * EventBus. onEventAsync stores the model on a background thread and posts
 * PERFORMANCE_DETAIL_SUCCESS. onEventMainThread then refills the shared appraisees list and
 * redraws. appraiseGetModel is therefore written on the background thread and read on the main
 * thread, and only the event order keeps the read after the write.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.PerformanceAdapter;
import com.iflytek.eclass.events.ArchiveEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.AppraiseGetModel;
import com.iflytek.eclass.models.AppraiseItemGetModel;
import com.iflytek.eclass.models.AppraiseStatisticModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.ArchivePieView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ArchivePerformanceView extends InsideActivity {
	private static String TAG = "ArchivePerformanceView";

	/**
	 * setData receives the positive counts first, then the negative counts.
	 */
	ArchivePieView pieView;

	ListView performanceLsit;
	PerformanceAdapter performanceAdapter;
	public ScrollView scrollView;
	/**
	 * The adapter is built on this very list and it is refilled in place, so notifyDataSetChanged
	 * shows new items. Assigning a new list here would leave the adapter showing the old one.
	 */
	ArrayList<AppraiseItemGetModel> appraisees = new ArrayList<AppraiseItemGetModel>();

	private LinearLayout loaidng;

	private EClassApplication app;
	private ImageView back;

	/**
	 * Rows for up to three top positive categories plus "other", all inside posTop_lay, so hiding
	 * posTop_lay hides every positive row.
	 */
	private LinearLayout posTop1_lay;
	private LinearLayout posTop2_lay;
	private LinearLayout posTop3_lay;
	private LinearLayout posOther_lay;

	private LinearLayout posTop_lay;

	private TextView posTop1_tv;
	private TextView posTop2_tv;
	private TextView posTop3_tv;
	private TextView posOther_tv;

	/**
	 * The same row set for negative categories, inside negTop_lay.
	 */
	private LinearLayout negTop1_lay;
	private LinearLayout negTop2_lay;
	private LinearLayout negTop3_lay;
	private LinearLayout negOther_lay;

	private LinearLayout negTop_lay;

	private TextView negTop1_tv;
	private TextView negTop2_tv;
	private TextView negTop3_tv;
	private TextView negOther_tv;

	/**
	 * Null until the first PERFORMANCE_DETAIL or ARCHIVE_PERFORMANCE_UPDATE has been handled.
	 * After that, each update event replaces it.
	 */
	private AppraiseGetModel appraiseGetModel;

	/**
	 * Defaults to "" so the adapter gets a non-null name when the extra is missing.
	 */
	private String studentName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_middle_performance);
	    // Registration has to come before the PERFORMANCE_DETAIL post below, or this instance would
	    // miss its own start event. It is undone in onDestroy.
	    EventBus.getDefault().register(this);

		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		init();

		String name = getIntent().getStringExtra("studentName");
		if (name != null) {
			studentName = name;
		}
		performanceAdapter = new PerformanceAdapter(this, appraisees,
				studentName);
		performanceLsit.setAdapter(performanceAdapter);
		// Starts loading. onEventAsync handles PERFORMANCE_DETAIL off the main thread and answers
		// with PERFORMANCE_DETAIL_SUCCESS, which redraws on the main thread.
		EventBus.getDefault().post(
				new ArchiveEvents(EventsConfig.PERFORMANCE_DETAIL));
	}

	/**
	 * Binds every view this screen uses. It must run after setContentView, and before any event
	 * handler touches the views.
	 */
	public void init() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		pieView = (ArchivePieView) findViewById(R.id.pieView);
		posTop1_lay = (LinearLayout) findViewById(R.id.posTop1_lay);
		posTop2_lay = (LinearLayout) findViewById(R.id.posTop2_lay);
		posTop3_lay = (LinearLayout) findViewById(R.id.posTop3_lay);
		posOther_lay = (LinearLayout) findViewById(R.id.posOther_lay);
		posTop_lay = (LinearLayout) findViewById(R.id.positive_lay);
		posTop1_tv = (TextView) findViewById(R.id.posTop1_tv);
		posTop2_tv = (TextView) findViewById(R.id.posTop2_tv);
		posTop3_tv = (TextView) findViewById(R.id.posTop3_tv);
		posOther_tv = (TextView) findViewById(R.id.posOther_tv);

		negTop1_lay = (LinearLayout) findViewById(R.id.negTop1_lay);
		negTop2_lay = (LinearLayout) findViewById(R.id.negTop2_lay);
		negTop3_lay = (LinearLayout) findViewById(R.id.negTop3_lay);
		negOther_lay = (LinearLayout) findViewById(R.id.negother_lay);
		negTop_lay = (LinearLayout) findViewById(R.id.negtive_lay);
		negTop1_tv = (TextView) findViewById(R.id.negTop1_tv);
		negTop2_tv = (TextView) findViewById(R.id.negTop2_tv);
		negTop3_tv = (TextView) findViewById(R.id.negTop3_tv);
		negOther_tv = (TextView) findViewById(R.id.negOther_tv);

		loaidng = (LinearLayout) findViewById(R.id.loading);
		// Stays visible until the first PERFORMANCE_DETAIL_SUCCESS event has been handled.
		loaidng.setVisibility(View.VISIBLE);

		performanceLsit = (ListView) findViewById(R.id.performance_list);
		back = (ImageView) findViewById(R.id.back);
	}

	@SuppressWarnings("unchecked")
	private void loadPieView() {
		ArrayList<Integer> positiveTopNum3 = new ArrayList<Integer>();
		ArrayList<Integer> negtiveTopNum3 = new ArrayList<Integer>();

		// With a total of 0 or less, only the pie is hidden and the text rows keep their earlier
		// state.
		if (appraiseGetModel.getTotal() > 0) {
			// These casts need the model to hold ArrayList objects; any other List type throws
			// ClassCastException.
			ArrayList<AppraiseStatisticModel> positiveTop3 = (ArrayList<AppraiseStatisticModel>) appraiseGetModel
					.getAppraiseTop();
			ArrayList<AppraiseStatisticModel> negtiveTop3 = (ArrayList<AppraiseStatisticModel>) appraiseGetModel
					.getCriticizeTop();
			int positivetop3number = 0;
			int negtivetop3number = 0;

			String pretext = getResources().getString(
					R.string.archive_pieview_ceontent);
			String text = "";
			switch (positiveTop3.size()) {

			case 0:
				// Hiding the section container hides all its rows; the inner rows keep their old
				// visibility.
				posTop_lay.setVisibility(View.GONE);
				break;
			case 1:
				posTop_lay.setVisibility(View.VISIBLE);
				posTop1_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						positiveTop3.get(0).getAppraiseName(),
						positiveTop3.get(0).getTotalItem());
				posTop1_tv.setText(text);
				posTop2_lay.setVisibility(View.GONE);
				posTop3_lay.setVisibility(View.GONE);
				// The "other" row is hidden here but decided again after the count loops below.
				posOther_lay.setVisibility(View.GONE);
				break;
			case 2:
				posTop_lay.setVisibility(View.VISIBLE);
				posTop1_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						positiveTop3.get(0).getAppraiseName(),
						positiveTop3.get(0).getTotalItem());
				posTop1_tv.setText(text);
				posTop2_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						positiveTop3.get(1).getAppraiseName(),
						positiveTop3.get(1).getTotalItem());
				posTop2_tv.setText(text);
				posTop3_lay.setVisibility(View.GONE);
				posOther_lay.setVisibility(View.GONE);
				break;
			case 3:
				posTop_lay.setVisibility(View.VISIBLE);
				posTop1_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						positiveTop3.get(0).getAppraiseName(),
						positiveTop3.get(0).getTotalItem());
				posTop1_tv.setText(text);
				posTop2_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						positiveTop3.get(1).getAppraiseName(),
						positiveTop3.get(1).getTotalItem());
				posTop2_tv.setText(text);
				posTop3_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						positiveTop3.get(2).getAppraiseName(),
						positiveTop3.get(2).getTotalItem());
				posTop3_tv.setText(text);
				posOther_lay.setVisibility(View.GONE);
				break;
			// With more than three entries, no row changes and the earlier text and visibility
			// stay.
			default:
				break;
			}

			switch (negtiveTop3.size()) {
			case 0:
				negTop_lay.setVisibility(View.GONE);
				break;
			case 1:
				negTop_lay.setVisibility(View.VISIBLE);
				negTop1_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						negtiveTop3.get(0).getAppraiseName(),
						negtiveTop3.get(0).getTotalItem());
				negTop1_tv.setText(text);
				negTop2_lay.setVisibility(View.GONE);
				negTop3_lay.setVisibility(View.GONE);
				negOther_lay.setVisibility(View.GONE);
				break;
			case 2:
				negTop_lay.setVisibility(View.VISIBLE);
				negTop1_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						negtiveTop3.get(0).getAppraiseName(),
						negtiveTop3.get(0).getTotalItem());
				negTop1_tv.setText(text);
				negTop2_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						negtiveTop3.get(1).getAppraiseName(),
						negtiveTop3.get(1).getTotalItem());
				negTop2_tv.setText(text);
				negTop3_lay.setVisibility(View.GONE);
				negOther_lay.setVisibility(View.GONE);
				break;
			case 3:
				negTop_lay.setVisibility(View.VISIBLE);
				negTop1_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						negtiveTop3.get(0).getAppraiseName(),
						negtiveTop3.get(0).getTotalItem());
				negTop1_tv.setText(text);
				negTop2_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						negtiveTop3.get(1).getAppraiseName(),
						negtiveTop3.get(1).getTotalItem());
				negTop2_tv.setText(text);
				negTop3_lay.setVisibility(View.VISIBLE);
				text = String.format(pretext,
						negtiveTop3.get(2).getAppraiseName(),
						negtiveTop3.get(2).getTotalItem());
				negTop3_tv.setText(text);
				negOther_lay.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			pieView.setVisibility(View.VISIBLE);

			// Each count is truncated to int for the pie, while the running sum adds the
			// unconverted values.
			for (int i = 0; i < positiveTop3.size(); i++) {
				positiveTopNum3.add((int) positiveTop3.get(i).getTotalItem());
				positivetop3number += positiveTop3.get(i).getTotalItem();
			}

			// Shown only when the top categories do not cover the whole total; at 0 or below,
			// there is no "other" row or slice.
			if (appraiseGetModel.getAppraiseNum() - positivetop3number > 0) {
				posOther_lay.setVisibility(View.VISIBLE);
				int otherNum = (int) (appraiseGetModel.getAppraiseNum() - positivetop3number);
				text = String.format(pretext, "其他", otherNum);
				posOther_tv.setText(text);
				positiveTopNum3.add(otherNum);
			} else { 
				posOther_lay.setVisibility(View.GONE);
			}

			// Summing the negative tops; the loop direction does not change the sum.
			for (int i = negtiveTop3.size() - 1; i >= 0; i--) {
				negtivetop3number += negtiveTop3.get(i).getTotalItem();
			}
			// Added before the negative tops, so "other" is the first negative value in the pie
			// data.
			if (appraiseGetModel.getCiticizeNum() - negtivetop3number > 0) {
				negOther_lay.setVisibility(View.VISIBLE);
				int otherNum = (int) (appraiseGetModel.getCiticizeNum() - negtivetop3number);
				text = String.format(pretext, "其他", otherNum);
				negOther_tv.setText(text);
				negtiveTopNum3.add(otherNum);
			} else {
				negOther_lay.setVisibility(View.GONE);
			}

			for (int i = negtiveTop3.size() - 1; i >= 0; i--) {
				// 将负面评价列表逆序放入绘图用的List。
				negtiveTopNum3.add((int) negtiveTop3.get(i).getTotalItem());
			}
			pieView.setData(positiveTopNum3, negtiveTopNum3);

		} else {
			// No data: the whole pie is hidden, including the rows inside it.
			pieView.setVisibility(View.GONE);
		}
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventAsync(ArchiveEvents event) {
		switch (event.getType()) {
		case EventsConfig.PERFORMANCE_DETAIL: {
			// Reads the intent again here. A missing "studentName" extra makes the field null, but
			// the adapter already holds the name given at creation.
			Intent intent = getIntent();
			studentName = intent.getStringExtra("studentName");
			appraiseGetModel = (AppraiseGetModel) intent
					.getSerializableExtra("appraise");
			EventBus.getDefault().post(
					new ArchiveEvents(
							EventsConfig.PERFORMANCE_DETAIL_SUCCESS,
							appraisees));
			break;
		}
		case EventsConfig.ARCHIVE_PERFORMANCE_UPDATE:
			// The event's payload replaces the model; the intent is not read again.
			appraiseGetModel = (AppraiseGetModel) event.getData();
			EventBus.getDefault().post(
					new ArchiveEvents(
							EventsConfig.PERFORMANCE_DETAIL_SUCCESS,
							appraisees));
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread for every PERFORMANCE_DETAIL_SUCCESS. It redraws the pie, refreshes the
	 * list, hides the loading view the first time, and scrolls back to the top.
	 */
	public void onEventMainThread(ArchiveEvents event) {
		switch (event.getType()) {
		case EventsConfig.PERFORMANCE_DETAIL_SUCCESS:
			// Cleared and refilled rather than replaced, keeping the adapter's list shared. The
			// event's payload is ignored: the items always come from appraiseGetModel.
			appraisees.clear();
			appraisees.addAll(appraiseGetModel.getAppraiseList());
			loadPieView();
			performanceAdapter.notifyDataSetChanged();
			if (loaidng.getVisibility() == View.VISIBLE) {
				loaidng.setVisibility(View.GONE);
			}
			scrollView.smoothScrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Balances the register in onCreate. Until this runs, every ArchiveEvents posted on the
	    // default bus reaches this instance.
	    EventBus.getDefault().unregister(this);
	}
}
