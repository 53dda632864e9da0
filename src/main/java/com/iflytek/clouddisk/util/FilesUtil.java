/*
 * Lists the files in a folder as file records and opens a local file: images go to the in-app
 * gallery, anything else to FileUtils.
 */
package com.iflytek.clouddisk.util;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesUtil {
	
	/**********获取指定目录下所有文件列表********/
	public static  List<IflytekFileRecordWraper> getLocalFileList(String savePath){

		List<IflytekFileRecordWraper> mList = new ArrayList<IflytekFileRecordWraper>();
		
		  File root = new File(savePath);
		  // listFiles returns null when the path is not a readable directory, and that case yields
		  // an empty list.
		  final File[] files =root.listFiles();
		  if(files!=null){
			  // Each entry, directories included, becomes a record unless its extension is exactly
			  // "tmp". The match is case-sensitive, so "TMP" files are kept.
			  for(File file:files){
				  //排除临时文件
				  if (!FileUtils.getExt(file.getName()).equals("tmp")){
					  IflytekFileRecordWraper item=new IflytekFileRecordWraper();
					  item.setFileLength(file.length());
					  item.setDown(true);
					  item.setFileName(FileUtils.getFileName(file));
					  item.setFilepath(file.getAbsolutePath());
					  //将毫秒换成秒
					  item.setUpdateTime(file.lastModified()/1000);
					  item.setExtension(FileUtils.getExt(file.getName()));
					  mList.add(item);
				  }
			  }
		  }
		  try {
			// Blocks the calling thread for 100 ms before returning. An interrupt only prints its
			// trace, and the list is still returned.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return mList;
	}

	public static void openFile(Context context,String filePath){
		try{
			String end = FileUtils.getExt(filePath);
			// Extensions are matched ignoring case, so "PHOTO.JPG" opens in the gallery at index
			// 0. Everything else goes to FileUtils.openFile with the application context.
			if(end.equalsIgnoreCase("jpg")
					||end.equalsIgnoreCase("gif")||end.equalsIgnoreCase("png")
					||end.equalsIgnoreCase("jpeg")
					||end.equalsIgnoreCase("bmp")){
				GalleryParam params = new GalleryParam();
				params.setFilePath(filePath);
				UIhelper.showPicInGallery(context, GalleryType.chatImages.getType(), 0, params);
			}else {
				FileUtils.openFile(filePath, AppContext.getInstance());
			}
		}catch (Exception e){
			// Any exception while opening is printed and swallowed, so callers get no error
			// signal.
			e.printStackTrace();
		}

	}
}
