/*
 * Declares group requests for the organization, notices, files, phrases, signature refresh, albums
 * and pictures. Most take a Context and return the server's reply as a String. The album and
 * picture calls throw AlbumConnectException, while the others throw HttpException or plain
 * Exception.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;

import java.io.File;
import java.util.List;

public interface GroupApi {

	public String getOrganization() throws HttpException ;
	
	/**
	 * currentPage and pageLimit page through the notices of one group, selected by typeId and
	 * popGroupId.
	 */
	public String getGroupNotice(Context context,long typeId,long popGroupId,
			int currentPage,int pageLimit) throws Exception;
	
	public String getGroupFile(Context context,long groupId,long parentId,int isType,
			String filesName,String whereSql) throws Exception;
	
	/**
	 * Publishes a notice with a title, content and flag, along with the given list of files.
	 */
	public String pubGroupNotice(Context context, long typeId, long popGroupId,
			String content, String notice_title, String flag,List<File> files) throws Exception;
	
	public String freshSinature(Context context) throws Exception;
	
	public String savePhrase(Context context, String info,String info2)throws Exception;
	
	public String deletePhrase(Context context, String phrase_id) throws Exception;
	
	public String deletGroupNotice(Context context, long groupId, long user_id,
			String notice_id)throws Exception;
	
	public String getPhrase(Context context)throws Exception;
	
	/**
	 * Uploads the given files to the group picked by typeid and popGrouId.
	 */
	public String upGroupFile(Context context,long typeid,long popGrouId,List<File> files) throws Exception;

	public String groupDeleteAlbum(Context context, long typeId, long popGroupId,
								   long albumId) throws AlbumConnectException;
	/**
	 * Takes a WebCallback besides returning a String, so results may also reach the caller through
	 * the callback.
	 */
	public String groupUpPicture(Context context, String groupId, String albumId,
			 String title,String content, String coverUrl,List<File> files,WebCallback<Object> callback) throws AlbumConnectException;
	public String groupDelFile(Context context, String type, String id,
			String popGrouId) throws AlbumConnectException;
	public String getGroupPic(Context context, long groupId, long albumId,
			long oPostion, long pageLimt, long fUrl)throws AlbumConnectException;
	
	/**
	 * pictures and callback are both passed as Strings here, not as a list or a WebCallback.
	 */
	public String groupDelPictures(Context context,String type,String id,String pictures,String callback) throws AlbumConnectException ;
	
	public String getGroupAlbum(Context context,long type,long popId,long post,
			long pageLimt,long label) throws AlbumConnectException;
	
}
