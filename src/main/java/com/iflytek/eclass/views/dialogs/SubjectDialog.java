/*
 * Shows a full-width list at the bottom of the screen inside a dialog, with a cancel button that
 * dismisses it. The list's adapter can come from the constructor or later from setAdapter. While
 * no adapter is set, a progress bar takes the list's place. Item taps are passed on to
 * onItemClickListener when that field is non-null.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.com.belterix.clover.R;

public class SubjectDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context 				mContext;
	private Button 					subjectCancelBtn;
	private ProgressBar				loadingProgressBar;
	private ListView 				subjectList;
	private AdapterView.OnItemClickListener 	onItemClickListener;
	private BaseAdapter				mAdapter;

	public SubjectDialog(Context context, BaseAdapter adapter) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mAdapter = adapter;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_subject_list);
		subjectCancelBtn = (Button) findViewById(R.id.btn_cancel);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		subjectCancelBtn.setOnClickListener(this);
		subjectList = (ListView) findViewById(R.id.subject_list);
		// With no adapter yet, the list is made INVISIBLE rather than GONE, so it keeps its space
		// while the progress bar shows.
		if (mAdapter == null) {
			subjectList.setVisibility(View.INVISIBLE);
			loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
        	subjectList.setAdapter(mAdapter);
        }
		subjectList.setOnItemClickListener(this);
        Window window = getWindow();
    
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // Positioning applies only to an Activity context, whose WindowManager supplies the
        // display height; y at that height pushes the window as low as it can go.
        if (mContext instanceof Activity) {
        	WindowManager.LayoutParams wl = window.getAttributes();
        	wl.x = 0;
            wl.y = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay().getHeight();
            // 用于设置dialog宽、高，实现全屏 
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.onWindowAttributesChanged(wl);
        }	
	}

	/**
	 * Before onCreate, subjectList is still null, so the adapter is only stored and onCreate
	 * installs it. After onCreate, the adapter is installed at once and the list replaces the
	 * progress bar. A null adapter changes nothing on screen.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		if (mAdapter != null && subjectList != null) {
			subjectList.setAdapter(mAdapter);
			subjectList.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(parent, view, position, id);
		}
	}

}
