/*
 * Bundles a RecordPlayerView, its ShowFrom source, a file name and a play flag, all set in the
 * constructor. There are no setters, but same-package code can reassign the package-private
 * fields.
 */
package com.iflytek.eclass.models;

import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.utilities.RecordPlayerView;

public class DataInfoModel {
	RecordPlayerView view;
	ShowFrom from;
	String fileName;
	boolean playFlag;

	public DataInfoModel(RecordPlayerView v, ShowFrom s, String f, boolean p) {
		this.view = v;
		this.from = s;
		this.fileName = f;
		this.playFlag = p;
	}

	public RecordPlayerView getView() {
		return view;
	}

	public ShowFrom getFrom() {
		return from;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean getPlayFlag() {
		return playFlag;
	}

}
