/*
 * Builds request URLs for user space, praise and profile endpoints under the host's
 * "services/lexin" path, sends them through a shared HttpUtils bean, and returns the raw response
 * string. Each public call first runs initBeans, which loads the bean, baseUrl and the current
 * user's id once, then assembles a path from those values and the positional params and hands a
 * parameter map to doGet or doPost. HttpException from the transport is rewrapped as
 * AlbumConnectException, so callers handle one exception type.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class QzoneApiImpl implements QzoneApi {
	
	/**
	 * Stays null until the first initBeans call; that null state is what tells initBeans the three
	 * fields still need loading.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	/**
	 * The current host user's id, read only once in initBeans, so later changes to the host are
	 * not seen by this instance.
	 */
	private String uid;
	
	/**
	 * 点赞的用户列表
	 */
	@Override
	public String findUserList(Context context, String... params)  throws AlbumConnectException{
		initBeans(context);
		// Params are positional and at least four are needed: the first two become path segments
		// and the next two become page and limit. For example ("a","b","1","20") gives
		// baseUrl/uid/praise/a/b/users, with page=1 and limit=20 added by doGet.
		String url = baseUrl+"/"+uid+"/praise/"+params[0]+"/"+params[1]+"/users";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", params[2]);
		mapParams.put("limit", params[3]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String findUserLiveInfos(Context context, String... params)  throws AlbumConnectException{	//suid, page, limit 
		initBeans(context);
		String url = baseUrl+"/user/"+uid+"/space/"+params[0]+"/feed/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("suid", params[0]);
		mapParams.put("page", params[1]);
		mapParams.put("limit", params[2]);
		mapParams.put("noHtml", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * 获取用户基本档案-->>简单信息
	 */
	@Override
	public String findProfile(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<>();
		String fuid = uid;
		String tid = params[0];
		boolean isThird = false;
		// The second param is optional; a missing value or anything but a case-insensitive "true"
		// leaves isThird false and the usertype entry out of the map.
		if(params.length>1)
			isThird = Boolean.parseBoolean(params[1]);
		if(isThird)
			mapParams.put("usertype", "schoolUserId");
		String url = baseUrl+"/user/"+fuid+"/space/"+params[0]+"/info";
		mapParams.put("uid", fuid);
		mapParams.put("suid", tid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * 获取用户基本档案-->>简单信息
	 */
	@Override
	public String findProfileWithLongId(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<>();
		String fuid = uid;
		String tid = params[0];
		boolean isThird = false;
		if(params.length>1)
			isThird = Boolean.parseBoolean(params[1]);
		if(isThird)
			mapParams.put("usertype", "schoolUserId");
		String url = baseUrl +"/user/"+fuid+"/space/"+params[0]+"/info?usertype=schoolUserId";
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * 修改个性签名
	 */
	@Override
	public String updateSign(Context context, String... params) throws AlbumConnectException{
		initBeans(context);
		String url = baseUrl +"/user/"+uid+"/update/status";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("text", params[0]);
		try{
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/***
	 * 获取用户的荣誉
	 */
	@Override
	public String findHonour(Context context, String... params) throws AlbumConnectException{
		initBeans(context);
		String url = baseUrl +"/user/"+uid+"/space/"+params[0]+"/decoration";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("suid", params[0]);
		try{
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Runs at the start of every public call, but the fields are filled only on the first call of
	 * this instance.
	 */
	private void initBeans(Context context){
		if(httpUtils == null){
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException{
		// A null or empty map leaves the URL untouched, so callers may pass either.
		if(params != null && params.size() > 0)
			url = HttpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url, Map<String, Object> params) throws HttpException{
		return httpUtils.httpPostForString(context, url, params, null);
	}
}
