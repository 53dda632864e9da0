/*
 * Lays out an HTML-style table as a GridLayout and can render it to a scaled bitmap drawable. The
 * TableInfo rows are read once at construction. Cell column indices are shifted in place so that
 * colspan and rowspan cells do not overlap. Then one TableTdView per cell is added, and each
 * positions itself from those indices. getViewDrawable then measures and lays out the grid
 * off-screen and captures it as a BitmapDrawable whose width is capped at a given limit.
 */
package com.iflytek.eclass.widget.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;

public class GridTableView extends GridLayout {

	private TableInfo mTableInfo;

	/**
	 * Defaults are replaced by the real display size in initialize and feed only dip2px.
	 */
	private int screenWidth=720;
	private int screenHeight=1280;

	public GridTableView(Context context, TableInfo tableInfo) {
		super(context);

		this.mTableInfo = tableInfo;

		initialize();
	}

	private void initialize() {
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		this.screenWidth = display.widthPixels;
		this.screenHeight = display.heightPixels;

		setOrientation(HORIZONTAL);
		if (mTableInfo != null) {
			createTable();
		}
	}

	/**
	 * 创建表格
	 */
	private void createTable() {

		// Indices must be corrected before any TableTdView is built, because each cell copies its
		// tdIndex into its GridLayout column spec when it is constructed.
		reviseIndex();

		for (int i = 0; i < mTableInfo.getTrs().size(); i++) {
			ArrayList<TdInfo> tds = mTableInfo.getTrs().get(i).getTds();
			for (TdInfo tdInfo : tds) {
				TableTdView tdView = new TableTdView(getContext(), tdInfo);
				addView(tdView);
			}
		}
	}

	/**
	 * The colspan pass runs first because the rowspan pass compares against colspan-adjusted
	 * indices. Rows are handled top-down, so shifts from a higher row's rowspan are already
	 * applied before a row's own rowspan cells push the rows below it.
	 */
	private void reviseIndex() {
		ArrayList<TrInfo> trs = mTableInfo.getTrs();

		// colspan
		for (int i = 0; i < trs.size(); i++) {
			ArrayList<TdInfo> tds = trs.get(i).getTds();
			reviseTdIndexByColspan(tds, 0, tds.size(), 0);
		}

		// rowspan
		for (int i = 0; i < trs.size(); i++) {
			ArrayList<TdInfo> tds = trs.get(i).getTds();
			for (int j = 0; j < tds.size(); j++) {
				TdInfo tdInfo = tds.get(j);
				int rowSpan = tdInfo.getRowspan();
				// A span on the last row has no rows below it. The exclusive end i + rowSpan
				// covers the rowSpan - 1 following rows and is clamped in reviseTdIndexByRowspan.
				if (rowSpan > 1 && i + 1 < trs.size()) {
					int colSpan = 1;
					if (tdInfo.getColspan() > 1) {
						colSpan = tdInfo.getColspan();
					}
					reviseTdIndexByRowspan(i + 1, i + rowSpan, tdInfo.getTdIndex(), colSpan);
				}
			}
		}

	}

	/**
	 * Each cell after a colspan-N cell is shifted by N - 1, and the shifts add up through the
	 * recursion. Example: indices 0, 1, 2 with colspans 2, 1, 1 become 0, 2, 3.
	 */
	private void reviseTdIndexByColspan(ArrayList<TdInfo> tds, int start, int end, int offset) {
		for (int i = start; i < end; i++) {
			TdInfo tdInfo = tds.get(i);
			tdInfo.setTdIndex(tdInfo.getTdIndex() + offset);
			int colspan = tdInfo.getColspan();
			if (colspan > 1 && i + 1 < end) {
				reviseTdIndexByColspan(tds, i + 1, end, offset + colspan - 1);
				break;
			}
		}
	}

	/**
	 * Every cell in rows start to end - 1 at or right of tdIndex moves right by offset (the
	 * spanning cell's colspan). Example: a row-0 cell at index 1 with rowspan 2 moves row 1's
	 * cells 1 and 2 to 2 and 3.
	 */
	private void reviseTdIndexByRowspan(int start, int end, int tdIndex, int offset) {
		if (end > mTableInfo.getTrs().size()) {
			end = mTableInfo.getTrs().size();
		}
		for (int i = start; i < end; i++) {
			ArrayList<TdInfo> tds = mTableInfo.getTrs().get(i).getTds();
			for (TdInfo tdInfo : tds) {
				if (tdInfo.getTdIndex() >= tdIndex) {
					tdInfo.setTdIndex(tdInfo.getTdIndex() + offset);
				}
			}
		}
	}

	public Drawable getViewDrawable(int viewWidth) {

		// UNSPECIFIED specs let the grid take its natural size, and layout must follow so that the
		// drawing cache has content to capture.
		this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

		this.buildDrawingCache();
		Bitmap bitmap = this.getDrawingCache();
		// getDrawingCache can return null, so the view is drawn manually into a bitmap instead; d
		// then wraps a null bitmap if that also fails.
		if (bitmap == null) {
			bitmap = loadBitmapFromView(this);
		}
		BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);
		// img 宽度处理
		if (d.getIntrinsicWidth() > viewWidth && viewWidth != 0) {
			float scale = (float) viewWidth / d.getIntrinsicWidth();
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scale), (int) (d.getIntrinsicHeight() * scale));
		} else {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}

	/*
	 * @param v : view to be converted
	 * 
	 * @return bitmap drawn from the view, or null
	 */
	public Bitmap loadBitmapFromView(View v) {
		Bitmap b = null;
		// An unmeasured or zero-size view yields null, and any exception while creating or drawing
		// also leaves null.
		if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
			try {
				b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				v.draw(c);
			} catch (Exception e) {
			}
		}
		return b;
	}

	/**
	 * 
	 * 包旧版自适应
	 * 
	 * @param dpValue
	 * @return
	 */
	private int dip2px(float dpValue) {
		// Scales by the average of the screen's ratios to 720x1280. Example: a 1080x1920 screen
		// gives 1.5, so 10 becomes 15.
		float w = screenWidth / 720f;
		float h = screenHeight / 1280f;
		float s = (w + h) / 2f;
		return (int) (dpValue * s);
	}
}
