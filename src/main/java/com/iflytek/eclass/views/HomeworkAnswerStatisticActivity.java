/*
 * Hosts a HomeworkCardAnswerStatisticFragment in a blank container layout, passing it the class,
 * homework and question ids and a page title taken from string intent extras.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.homework.HomeworkCardAnswerStatisticFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

public class HomeworkAnswerStatisticActivity extends InsideActivity {
	
	public final static String PAGE_TITLE = "PAGE_TITLE";

	
	/**
	 * The id extras are read with getStringExtra, so callers must put strings; an absent one
	 * reaches the fragment as null.
	 */
	public final static String NAME_HOMEWORK_ID = "homework_id";
	
	public final static String NAME_CLASS_ID = "class_id";
	
	public final static String NAME_QUESTION_ID = "question_id";
	
	private EClassApplication app; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_container);
		app = (EClassApplication)getApplicationContext();
		// The user id is given to FlowerCollector only when a current user with a non-empty id
		// exists.
		if (app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId()))
		{
			// 第三方统计下面 统计自定义事件的用户编号
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, so adding it again would stack a duplicate.
		if(savedInstanceState == null && getIntent() != null){
			String class_id = getIntent().getStringExtra(NAME_CLASS_ID);
			String homework_id=getIntent().getStringExtra(NAME_HOMEWORK_ID);
			String question_id=getIntent().getStringExtra(NAME_QUESTION_ID);
			String pageTitle = getIntent().getStringExtra(PAGE_TITLE);
			HomeworkCardAnswerStatisticFragment frm = HomeworkCardAnswerStatisticFragment.newInstance(class_id,homework_id,question_id,pageTitle);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, frm).commit();
		}
	}
}
