/*
 * Wraps a GridView in a LinearLayout. An ImageChooseGridAdapter starts on an empty editable list.
 * Attachment data, the question data, the result caller and the enabled state all pass to that
 * adapter.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.IActivityResultCaller;
import com.iflytek.eclass.databody.CardAttachmentData;
import com.iflytek.eclass.databody.LibSubQuestionData;

import java.util.ArrayList;

public class ImageChooseView extends LinearLayout {

	private GridView mGridView;
	private ImageChooseGridAdapter mAdapter;
	private boolean isDeleteable = true;

	public ImageChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ImageChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ImageChooseView(Context context) {
		super(context);
		initView(context);
	}
	
	public void setSubQuestionData(LibSubQuestionData subQuestionData) {
		mAdapter.setSubQuestionData(subQuestionData);
	}
	
	/**
	 * Must be called before the add cell can open the album picker.
	 */
	public void setResultActivityCaller(IActivityResultCaller caller) {
		mAdapter.setActivityResultCaller(caller);
	}

	private void initView(Context context) {
		inflate(context, R.layout.layout_subjective_item_view,this);
		mGridView = (GridView) findViewById(R.id.picgrid);
		ArrayList<CardAttachmentData> piclist = new ArrayList<CardAttachmentData>();
		// isDeleteable is still true here, so the grid always starts in editable mode.
		mAdapter = new ImageChooseGridAdapter(context, piclist, isDeleteable);
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<CardAttachmentData> getAttachmentData() {
		return mAdapter.getPiclist();
	}
	
	public void setAttachmentDatas(ArrayList<CardAttachmentData> list) {
		mAdapter.setPiclist(list);
	}
	
	/**
	 * Enables or disables touch on the grid and switches the adapter between editable and
	 * read-only mode.
	 */
	public void setGridEnabled(boolean b ) {
		mGridView.setEnabled(b);
		mAdapter.setDeleteable(b);
	}
}
