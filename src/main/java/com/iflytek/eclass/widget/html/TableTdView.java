/*
 * Draws one table cell as a bordered, centered LinearLayout holding a grey TextView that shows the
 * cell's getHtml() value. The cell's grid column and row and their spans come from TdInfo and are
 * set as GridLayout params for GridTableView. The width is either fixed from TdInfo's width or
 * wraps the content with side padding.
 */
package com.iflytek.eclass.widget.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TableTdView extends LinearLayout {

	private TdInfo mTdInfo;
	private TextView mTextView;
	private int screenWidth = 720;
	private int screenHeight = 1280;

	public TableTdView(Context context, TdInfo tdInfo) {
		super(context);
		// LinearLayout skips onDraw without a background unless this is cleared, and the border is
		// drawn in onDraw.
		setWillNotDraw(false);
		this.mTdInfo = tdInfo;

		initialize();
	}

	@SuppressLint("NewApi")
	private void initialize() {

		DisplayMetrics display = this.getResources().getDisplayMetrics();
		this.screenWidth = display.widthPixels;
		this.screenHeight = display.heightPixels;

		if (mTdInfo != null) {
			if (mTdInfo.getWidth() > 0) {
				// The fixed width adds 5 to the cell width before scaling. Example on a 600x1024
				// screen (scale 1): width 100 gives 105px.
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(mTdInfo.getWidth() + 5f), LayoutParams.MATCH_PARENT);
				setLayoutParams(params);
			} else {
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				setLayoutParams(params);
				int pading = dip2px(20);
				this.setPadding(pading, 0, pading, 0);
			}
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);

			// Copies the width and height just chosen into GridLayout params; the column comes
			// from tdIndex and the row from trIndex, each with its span.
			GridLayout.LayoutParams pa = new GridLayout.LayoutParams(getLayoutParams());
			pa.columnSpec = GridLayout.spec(mTdInfo.getTdIndex(), mTdInfo.getColspan());
			pa.rowSpec = GridLayout.spec(mTdInfo.getTrIndex(), mTdInfo.getRowspan());
			// FILL stretches the cell over its whole spanned area, so the borders of neighbouring
			// cells meet.
			pa.setGravity(Gravity.FILL);
			setLayoutParams(pa);

			mTextView = new TextView(getContext());
			mTextView.setTextColor(Color.parseColor("#555555"));
			mTextView.setText(mTdInfo.getHtml());
			addView(mTextView);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#555555"));
		// Lines stop at width - 1 and height - 1, so the right and bottom edges fall inside the
		// view.
		canvas.drawLine(0, 0, getWidth() - 1, 0, paint); // 上
		canvas.drawLine(0, 0, 0, getHeight() - 1, paint); // 左
		canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint); // 右
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint); // 底
	}

	/**
	 * 包旧版自适应
	 */

	private int dip2px(float dpValue) {
		// Scales by the average of the screen's ratios to 600x1024. Example: 1080x1920 gives (1.8
		// + 1.875) / 2 = 1.8375, so 20 becomes 36.
		float w = screenWidth / 600f;
		float h = screenHeight / 1024f;
		float s = (w + h) / 2f;
		return (int) (dpValue * s);

	}
}
