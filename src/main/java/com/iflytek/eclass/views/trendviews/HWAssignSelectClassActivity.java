/*
 * Shows the classes handed over through TransDataManager in a list and closes with RESULT_OK once
 * onSelected is called. The list arrives ready-made, the confirm button is hidden, and back closes
 * the screen without a result.
 */
package com.iflytek.eclass.views.trendviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.views.HomeworkAssignSettingActivity;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.wrongquestion.adapter.HWAssignSelectClassAdapter;
import com.widget.RotateImageView;

import java.util.List;

public class HWAssignSelectClassActivity extends InsideActivity {

	@Bind(R.id.back) RotateImageView back;
	@Bind(R.id.title) TextView title;
	@Bind(R.id.confirm) TextView confirm;

	@Bind(R.id.listView) ListView listView;

	private HWAssignSelectClassAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question_select_class);

		List<UserClazzModel> classModels = (List<UserClazzModel>)TransDataManager.getInstance().get(TransDataManager.MyKey.HWAssign_CLASS_FOR_SELECT,  true);
		
		title.setText("选择班级");
		confirm.setVisibility(View.GONE);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// With a null or empty list no adapter is set, so the screen keeps only its title and back
		// button.
		if(classModels == null  ||  classModels.size() <= 0){
			return;
		}
		// The adapter gets both the class list and this activity.
		adapter = new HWAssignSelectClassAdapter(classModels,this);
		listView.setAdapter(adapter);
	}
	public void onSelected(){
		// The result intent carries no extras; it only signals that a choice was made.
		Intent intent = new Intent(this, HomeworkAssignSettingActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}
}
