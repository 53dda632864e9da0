/*
 * Talks to the app-store service in two styles. The synchronous methods POST a parameter map to a
 * path under baseUrl that contains the current user id, then parse the JSON reply with Gson into a
 * result object. The asynchronous *New methods send a GET through the application's shared client
 * to UrlConfig.BaseConfig plus a method name, and hand the raw reply to the caller's
 * TextHttpResponseHandler. The constructor fills httpUtils, baseUrl and uid once, so every
 * synchronous call uses the user id held when the object was built. Synchronous calls return null
 * for a non-JSON reply and wrap any exception in AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.app.Activity;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.MsgResult;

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
 * NAME：AppApiImpl<br>
 * DESCRIPTION：应用商店网络请求接口<br>
 */
public class AppApiImpl implements AppApi {
	
	/**
	 * Looked up from the bean factory under the name "httpUtils"; it supplies the host and
	 * performs the blocking POSTs.
	 */
	private HttpUtils httpUtils;
	
	/**
	 * The host from httpUtils followed directly by services/lexin. No separator is added, so the
	 * host value must end with its own slash for the path to be well formed.
	 */
	private String baseUrl;
	/**
	 * Current user's id, used both inside URL paths and as the uid parameter.
	 */
	private String uid;
	
	/**
	 * Needs AppContext to already hold a host, because getHost().getId() is called while the
	 * object is being built.
	 */
	public AppApiImpl() {
		if(httpUtils == null){
			httpUtils =  (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl =  httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * Sends appName, appType and appScope only when they are non-empty, while uid, page, limit and
	 * device=android are sent every time. For example, appName "" with appType "game" sends uid,
	 * appType, page, limit and device.
	 */
	@Override
	public AppListResult getAppList(String appName, String appType,
			String appScope, int page, int limit) throws AlbumConnectException {
		AppListResult result = null;
		String url =  baseUrl + "/appstore/" + uid + "/list";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		if(!StringUtils.isEmpty(appName)){
			params.put("appName", appName);
		}
		if(!StringUtils.isEmpty(appType)){
			params.put("appType", appType);
		}
		if(!StringUtils.isEmpty(appScope)){
			params.put("appScope", appScope);
		}
		params.put("page", page);
		params.put("limit", limit);
		params.put("device","android");
		try {
			// Returns only after the request completes, so callers must not run this on the UI
			// thread.
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			// A body that is not JSON leaves result null instead of throwing, so callers must
			// handle a null return.
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppListResult>(){}.getType());
			}
		} catch (Exception e) {
			// Every failure, including a Gson parse error, reaches callers only as
			// AlbumConnectException.
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * Asynchronous list request: the non-empty filters plus page, limit and the fixed terminal and
	 * systems codes go in the query, and the method returns at once while the reply text goes to
	 * result.
	 */
	public void getAppListNew(String appName, String appType,
			String appScope, int page, int limit,Activity act,TextHttpResponseHandler result) {			
		String url =  UrlConfig.BaseConfig + "&method=store.user.mobile.platform.app.list";
		RequestParams params=new RequestParams();
		if(!StringUtils.isEmpty(appName)){
			params.put("appName", appName);
		}
		if(!StringUtils.isEmpty(appType)){
			params.put("appType", appType);
		}
		if(!StringUtils.isEmpty(appScope)){
			params.put("appScope", appScope);
		}				
		params.put("page", page);
		params.put("limit", limit);
        params.put("terminal", 32);
        params.put("systems", 62);
		// The cast requires act's application to be an EClassApplication. Passing act to get lets
		// the shared client associate the request with that context.
		EClassApplication app=(EClassApplication) act.getApplication();		
		app.getClient().get(act, url, params,result);
	}
	/**
	 * Same asynchronous pattern, carrying only appId; the method name in the URL selects adding
	 * the app for the user.
	 */
	public void addNew(String appid,Activity act,TextHttpResponseHandler result) {
		String url =  UrlConfig.BaseConfig + "&method=store.user.mobile.app.add";		
		RequestParams params=new RequestParams();
		params.put("appId", appid);
		EClassApplication app=(EClassApplication) act.getApplication();		
		app.getClient().get(act, url, params,result);
	}
	
	/**
	 * Same as addNew, but the delete method name removes the app instead.
	 */
	public void removeNew(String appid,Activity act,TextHttpResponseHandler result) {
		String url =  UrlConfig.BaseConfig + "&method=store.user.mobile.app.delete";		
		RequestParams params=new RequestParams();
		params.put("appId", appid);
		EClassApplication app=(EClassApplication) act.getApplication();		
		app.getClient().get(act, url, params,result);
	}
	/**
	 * Fetches one app's details. The key here is appId, while the synchronous methods send appid.
	 */
	public void detailNew(String appid,Activity act,TextHttpResponseHandler result) {
		String url =  UrlConfig.BaseConfig + "&method=store.app.info";		
		RequestParams params=new RequestParams();
		params.put("appId", appid);
		EClassApplication app=(EClassApplication) act.getApplication();		
		app.getClient().get(act, url, params,result);
	}

	/**
	 * appScope is placed both in the path and in the parameters; a null appScope becomes the text
	 * null in the path.
	 */
	@Override
	public AppCategoryResult getAppCategoryList(String appScope)
			throws AlbumConnectException {
		AppCategoryResult result = null;
		String url =  baseUrl + "/appstore/" + uid + "/" + appScope + "/category/list";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		params.put("appScope", appScope);
		params.put("device","android");
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppCategoryResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * POSTs uid and appid to appstore/{uid}/{appid}/add and returns the parsed MsgResult, or null
	 * for a non-JSON reply.
	 */
	@Override
	public MsgResult addApp(String appid) throws AlbumConnectException {
		MsgResult result = null;
		String url =  baseUrl + "/appstore/" + uid + "/" + appid + "/add";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<MsgResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * Same shape as addApp, with the path ending in /remove.
	 */
	@Override
	public MsgResult removeApp(String appid) throws AlbumConnectException {
		MsgResult result = null;
		String url =  baseUrl + "/appstore/" + uid + "/" + appid + "/remove";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<MsgResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	/**
	 * Same shape as addApp, with the path ending in /details, parsed into AppDetailsResult.
	 */
	@Override
	public AppDetailsResult appDetails(String appid)
			throws AlbumConnectException {
		AppDetailsResult result = null;
		String url =  baseUrl + "/appstore/" + uid + "/" + appid + "/details";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppDetailsResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
}
