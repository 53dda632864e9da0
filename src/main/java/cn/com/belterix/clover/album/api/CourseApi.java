/*
 * Declares the course and app-message requests. Course-list and course-material calls report
 * failure as AlbumConnectException. App, message-center and read-status calls either return raw
 * reply text or report through a TextHttpResponseHandler.
 */
package cn.com.belterix.clover.album.api;

import android.app.Activity;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.dto.CourseMaterialResult;
import cn.com.belterix.clover.manager.dto.CourseResult;
import cn.com.belterix.exception.HttpException;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * NAME：CourseApi<br>
 * DESCRIPTION：课程相关请求接口<br>
 */
public interface CourseApi {
	
	/**
	 * Differs from the old-structure list only by the extra versionId filter.
	 */
	public CourseResult getNewStructCourseList(String levelId, String subjectId,
			String versionId, String gradeId, String searchParam, Integer page,
			Integer limit) throws AlbumConnectException ;
	
	public CourseResult getOldStructCourseList(String levelId, String subjectId,
			String gradeId, String searchParam, Integer page, Integer limit) throws AlbumConnectException;
	
	public CourseMaterialResult getCourseMaterialList(Long courseId, String type,
			Integer page, Integer limit) throws AlbumConnectException;

	public String getApps() throws HttpException;

	/**
	 * Asynchronous; the reply goes to ant instead of being returned.
	 */
	public void getAppsNew(Activity act,TextHttpResponseHandler ant);
	
	/**
	 * Same request as getAppsNew, sent through an AppContext instead of an Activity.
	 */
	public void getAppsNewMessage(AppContext appContex,TextHttpResponseHandler ant);
	
	public String getAppMsgs(int page,int limit,String appid) throws HttpException;
	
	public String getAppCategory() throws HttpException;
	
	public String getChildAppCategory(String typeid) throws HttpException;

	public String syncMsgReadStatus(String id) throws HttpException;
}
