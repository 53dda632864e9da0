package com.iflytek.eclass.widget.html;

/**
 * One cell of a TableInfo: its text, its row and column in the grid, its spans and its width
 * attribute (0 when none). GridTableView moves tdIndex past the cells that span into its row.
 */
public class TdInfo {

	private CharSequence html;
	private int trIndex;
	private int tdIndex;
	private int colspan = 1;
	private int rowspan = 1;
	private int width;

	public TdInfo(CharSequence html, int trIndex, int tdIndex, int colspan, int rowspan, int width) {
		this.html = html;
		this.trIndex = trIndex;
		this.tdIndex = tdIndex;
		this.colspan = colspan;
		this.rowspan = rowspan;
		this.width = width;
	}

	public CharSequence getHtml() {
		return html;
	}

	public int getTrIndex() {
		return trIndex;
	}

	public int getTdIndex() {
		return tdIndex;
	}

	public void setTdIndex(int tdIndex) {
		this.tdIndex = tdIndex;
	}

	public int getColspan() {
		return colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public int getWidth() {
		return width;
	}
}
