/*
 * ChooseClassDialog shows a caller-supplied adapter in a list at the bottom of the screen, with
 * cancel and confirm buttons. Cancel tells the left listener with which set to 0 and then always
 * dismisses. Confirm tells the right listener with which set to 1 and leaves the dialog open for
 * that listener to close. The adapter is fixed at construction and bound to the list in onCreate.
 */
package com.iflytek.eclass.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.com.belterix.clover.R;

public class ChooseClassDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private ListView chooseClassListView;
	private Button chooseClassCancelBtn;
	private Button chooseClassDetermineBtn;
	private BaseAdapter mAdapter;

	private DialogInterface.OnClickListener leftClickListener;
	private DialogInterface.OnClickListener rightClickListener;

	public ChooseClassDialog(Context context, BaseAdapter adapter) {
		super(context, R.style.transparentFrameWindowStyle);
		mAdapter = adapter;
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_class);
		chooseClassListView = (ListView) findViewById(R.id.class_list);
		chooseClassCancelBtn = (Button) findViewById(R.id.cancel);
		chooseClassDetermineBtn = (Button) findViewById(R.id.commit);

		chooseClassCancelBtn.setOnClickListener(this);
		chooseClassDetermineBtn.setOnClickListener(this);

		// Only a count of exactly two fixes the list height to choose_list_height; any other count
		// keeps the height from the layout.
		if (mAdapter.getCount() == 2) {
			ViewGroup.LayoutParams params = chooseClassListView.getLayoutParams();
			params.height = (int) mContext.getResources().getDimension(
					R.dimen.choose_list_height);
			chooseClassListView.setLayoutParams(params);
		}

		chooseClassListView.setAdapter(mAdapter);

		// 设置dialog属性
		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 设置窗口弹出动画
		// As in the other bottom dialogs: full width, wrapped height, and y at the display height
		// to place it at the bottom. This only happens for an Activity context.
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; // 设置左上角的坐标，结合gravity一起使用
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			onWindowAttributesChanged(wl);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel: {
			if (leftClickListener != null) {
				leftClickListener.onClick(this, 0);
			}
			dismiss();
			break;
		}
		// Confirm does not dismiss; with no right listener set, the tap has no effect.
		case R.id.commit: {
			if (rightClickListener != null) {
				rightClickListener.onClick(this, 1);
			}			
			break;
		}
		}
	}

	public void setButtonLeftClickListener(DialogInterface.OnClickListener l) {
		leftClickListener = l;
	}

	public void setButtonRightClickListener(DialogInterface.OnClickListener l) {
		rightClickListener = l;
	}

}
