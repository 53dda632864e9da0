/*
 * Implements the course and message requests against services/lexin on the host from the HttpUtils
 * bean. Each synchronous method first calls initBeans, which fills httpUtils, baseUrl and uid only
 * on the first call, so later calls keep the first user id. Course methods POST or GET, then parse
 * JSON with Gson into a result that starts as an empty object rather than null, and wrap only
 * HttpException in AlbumConnectException. Message-center methods return raw text. getAppsNew and
 * getAppsNewMessage skip initBeans and send asynchronous GETs through a shared client.
 */
package cn.com.belterix.clover.album.api;

import android.app.Activity;
import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.CourseMaterialResult;
import cn.com.belterix.clover.manager.dto.CourseResult;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * NAME：CourseApiImpl<br>
 * DESCRIPTION：微课程相关网络请求接口实现类<br>
 */
public class CourseApiImpl implements CourseApi {
	
	/**
	 * Null until the first initBeans call, and its null check decides whether the three fields
	 * still need filling.
	 */
	private HttpUtils httpUtils;
	
	private String baseUrl;
	private String uid;
	
	/**
	 * Only non-empty filters are sent, while page and limit are put into the map even when they
	 * are null.
	 */
	@Override
	public CourseResult getNewStructCourseList(String levelId, String subjectId,
			String versionId, String gradeId, String searchParam, Integer page,
			Integer limit) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		CourseResult result = new CourseResult();
		try {
			String url =  baseUrl + "/course/micro/" + uid + "/newstruct/list";
			Map<String,Object> params = new HashMap<String,Object>();
			if(!StringUtils.isEmpty(levelId)){
				params.put("levelId", levelId);
			}
			if(!StringUtils.isEmpty(subjectId)){
				params.put("subjectId", subjectId);
			}
			if(!StringUtils.isEmpty(versionId)){
				params.put("versionId", versionId);
			}
			if(!StringUtils.isEmpty(gradeId)){
				params.put("gradeId", gradeId);
			}
			if(!StringUtils.isEmpty(searchParam)){
				params.put("searchParam", searchParam);
			}
			params.put("page", page);
			params.put("limit", limit);
			// Blocks until the reply arrives.
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			Gson gson = new Gson();
			// A non-JSON reply keeps the empty CourseResult created above, so callers get an empty
			// object rather than null.
			if(StringUtils.isJson(jsonString)){
				result = gson.fromJson(jsonString, new TypeToken<CourseResult>(){}.getType());
			}
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * Same as the new-structure list without versionId, sent to the oldstruct path.
	 */
	@Override
	public CourseResult getOldStructCourseList(String levelId, String subjectId,
			String gradeId, String searchParam, Integer page, Integer limit) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		CourseResult result = new CourseResult();
		try {
			String url =  baseUrl + "/course/micro/" + uid + "/oldstruct/list";
			Map<String,Object> params = new HashMap<String,Object>();
			if(!StringUtils.isEmpty(levelId)){
				params.put("levelId", levelId);
			}
			if(!StringUtils.isEmpty(subjectId)){
				params.put("subjectId", subjectId);
			}
			if(!StringUtils.isEmpty(gradeId)){
				params.put("gradeId", gradeId);
			}
			if(!StringUtils.isEmpty(searchParam)){
				params.put("searchParam", searchParam);
			}
			params.put("page", page);
			params.put("limit", limit);
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			Gson gson = new Gson();
			if(StringUtils.isJson(jsonString)){
				result = gson.fromJson(jsonString, new TypeToken<CourseResult>(){}.getType());
			}
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * courseId and type form the path, so courseId 7 with type "video" gives /course/7/video/list.
	 * uid, page and limit travel in the query string of a GET.
	 */
	@Override
	public CourseMaterialResult getCourseMaterialList(Long courseId, String type,
			Integer page, Integer limit) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		CourseMaterialResult result =  new CourseMaterialResult();
		try {
			String url =  baseUrl + "/course/" + courseId + "/" + type + "/list";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("uid", uid);
			params.put("page", page);
			params.put("limit", limit);
			url = HttpUtils.formatUrl(url, params);
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			Gson gson = new Gson();
			if(StringUtils.isJson(jsonString)){
				result = gson.fromJson(jsonString, new TypeToken<CourseMaterialResult>(){}.getType());
			}
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

    /**
     * Fills the three fields once. After that the null check skips the lookup, so uid stays fixed
     * at the id held on the first call.
     */
    private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils =  (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl =  httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	
	/**
	 * schoolId comes from the settings key key_user_school_id and is "-1" when unset. uid and role
	 * in the query are read fresh from the host, while the path uses the cached uid.
	 */
	@Override
	public String getApps() throws HttpException {
		initBeans(AppContext.getInstance());
		String url =  baseUrl + "/u/" + uid + "/new/web/apps";
		Map<String,Object> params = new HashMap<String,Object>();

		params.put("schoolId", AppContext.getInstance().getSettingManager().getString("key_user_school_id", "-1"));
		params.put("uid", AppContext.getInstance().getHost().getId());
		params.put("role", AppContext.getInstance().getHost().getRole());
        url =  HttpUtils.formatUrl(url, params);
		String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
		return jsonString;
	}
	
    /**
     * Does not call initBeans; it uses UrlConfig.BaseConfig and the Activity's application client,
     * with fixed system and terminal codes and sortType ASC.
     */
    @Override
    public void getAppsNew(Activity act,TextHttpResponseHandler ant) {
    	String url =  UrlConfig.BaseConfig + "&method=store.user.mobile.app.list";
    	RequestParams params=new RequestParams();
		params.put("system", 62);
		params.put("terminal", 32);
		params.put("sortType", "ASC");
		EClassApplication app=(EClassApplication) act.getApplication();
		app.getClient().get(act, url, params, ant);
    }
    
    /**
     * Sends the same request as getAppsNew through the given AppContext's client, so no Activity
     * is needed.
     */
    @Override
    public void getAppsNewMessage(AppContext appContex,TextHttpResponseHandler ant) {
    	String url =  UrlConfig.BaseConfig + "&method=store.user.mobile.app.list";
    	RequestParams params=new RequestParams();
		params.put("system", 62);
		params.put("terminal", 32);
		params.put("sortType", "ASC");		
		appContex.getClient().get(appContex, url, params, ant);
    }

	/**
	 * appid is added only when it is non-null, so a null asks for the whole message list while any
	 * other value, even an empty string, is sent.
	 */
	@Override
	public String getAppMsgs(int page, int limit,String appid) throws HttpException {
		initBeans(AppContext.getInstance());
		String url =  baseUrl + "/msgcenter/" + uid + "/list";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("page", page);
		params.put("limit", limit);
		if(appid != null){
			params.put("appid", appid);
		}
		params.put("device", "android");
		params.put("uid", uid);
		url =  HttpUtils.formatUrl(url, params);
		String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
		return jsonString;
	}

	/**
	 * Sends only device=android; the user is identified by the cached uid in the path.
	 */
	@Override
	public String getAppCategory() throws HttpException {
		initBeans(AppContext.getInstance());
		String url =  baseUrl + "/msgcenter/" + uid + "/category/list";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("device", "android");
		url =  HttpUtils.formatUrl(url, params);
		String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
		return jsonString;
	}

	/**
	 * typeid is optional and omitted when null; uid is sent both in the path and in the query.
	 */
	@Override
	public String getChildAppCategory(String typeid) throws HttpException {
		initBeans(AppContext.getInstance());
		String url =  baseUrl + "/msgcenter/" + uid + "/type/list";
		Map<String,Object> params = new HashMap<String,Object>();
		if(typeid != null){
			params.put("typeid", typeid);
		}
		params.put("uid", uid);
		url =  HttpUtils.formatUrl(url, params);
		String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
		return jsonString;
	}

	/**
	 * Unlike the other requests here, this is a POST using the overload without a context, with
	 * the id sent as messageId.
	 */
	@Override
	public String syncMsgReadStatus(String id) throws HttpException {
		initBeans(AppContext.getInstance());
		String url =  baseUrl + "/msgcenter/" + uid + "/change/readed";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("messageId", id);
		return httpUtils.httpPostForString(url, params);
	}

}
