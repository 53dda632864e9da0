package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.homework.HomeworkAnalysisCardReportFragment;

/**
 * Report of one analysed homework (types 0 and 1 of the learning analysis): hosts
 * HomeworkAnalysisCardReportFragment for the class, homework id, title and deadline it is handed.
 */
public class HomeworkAnalysisDetailView2 extends InsideActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			HomeworkAnalysisCardReportFragment fragment = HomeworkAnalysisCardReportFragment.newInstance(
					intent.getStringExtra("EXTRA_CLASS_ID"),
					String.valueOf(intent.getIntExtra("EXTRA_HOMEWORK_ID", -1)),
					intent.getStringExtra("EXTRA_HOMEWORK_TITLE"),
					intent.getStringExtra("EXTRA_DEAD_TIME"));
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
