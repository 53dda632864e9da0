/*
 * Keeps two static image lists shared across the process. setList swaps the list reference
 * outright, while setAllImageData copies entries into one backing list that is created once and
 * never reassigned.
 */
package com.iflytek.eclass.models;

import com.iflytek.utilities.scansdcard.LocalFileModel;

import java.util.ArrayList;

/**
 * 照片的图片资源信息
 */
public class AlbumListModel {

	/**
	 * 需要显示的图片资源
	 */
	private static ArrayList<LocalFileModel> list;
	/**
	 * 图片资源的备份，所有图片列表
	 */
	private static ArrayList<LocalFileModel> LOCAL_IMAGE_ALL_DATA=new ArrayList<LocalFileModel>();

	public static ArrayList<LocalFileModel> getList() {
		return list;
	}

	public static void setList(ArrayList<LocalFileModel> mlist) {
		list = mlist;
	}

	public static ArrayList<LocalFileModel> getAllImageData() {
		return AlbumListModel.LOCAL_IMAGE_ALL_DATA;
	}

	public static void setAllImageData(ArrayList<LocalFileModel> mlist) {
		// Clearing and copying, instead of reassigning, means lists already returned by
		// getAllImageData see the new entries. Passing that same list clears it to empty, and
		// passing null makes addAll throw.
		AlbumListModel.LOCAL_IMAGE_ALL_DATA.clear();
		AlbumListModel.LOCAL_IMAGE_ALL_DATA.addAll(mlist);
	}
	
	
}
