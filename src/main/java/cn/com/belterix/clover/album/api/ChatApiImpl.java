/*
 * Reads chat data for the current user from the im paths under services/lexin. Each method looks
 * up the HttpUtils bean and the user id on every call, so the current host is used without
 * rebuilding the object. The conversation list and one sync variant block and return raw response
 * text unparsed. The other sync variant builds a GET through OkHttpUtils, runs it asynchronously
 * and returns the request handle.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;
import http.request.OkRequest;

import java.util.HashMap;
import java.util.Map;

public class ChatApiImpl implements ChatApi {

	/**
	 * Blocking GET of the conversation list; HttpException propagates to the caller.
	 */
	@Override
	public String getLastChatHistory() throws HttpException {
	    HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	    String uid = AppContext.getInstance().getHost().getId();
	    String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/conversation/list";
	    return httpUtils.httpGetForString(url);
	}

	/**
	 * Uses the same endpoint and message-id range as the blocking variant but omits groupId and
	 * toUserId. asynExecute starts the request and returns the OkRequest immediately, and the
	 * outcome is delivered to callback.
	 */
	@Override
	public OkRequest<Boolean> synChatRecord(String minMesId, String maxMesId,
			int mesCount, WebCallback<Boolean> callback) {
	    HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	    String uid = AppContext.getInstance().getHost().getId();
        String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/synchronizationChatRecord";
        
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("maxMesId", maxMesId);
        params.put("minMesId", minMesId);
        params.put("mesCount", mesCount);
        
        // For this GET, the parameters are carried in the query string built by formatUrl.
        url = HttpUtils.formatUrl(url, params);
        GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
        return builder.url(url).callback(callback).build().asynExecute();
	}

	/**
	 * groupId wins: when it is non-null, toUserId is ignored; otherwise toUserId is put in the map
	 * whatever its value.
	 */
	@Override
	public String synChatRecord(String minMesId, String maxMesId, int mesCount,
			String groupId, String toUserId) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	    String uid = AppContext.getInstance().getHost().getId();
        String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/synchronizationChatRecord";
        
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("maxMesId", maxMesId);
        params.put("minMesId", minMesId);
        params.put("mesCount", mesCount);
        
        if(groupId != null){
        	params.put("groupId", groupId);
        }else{
        	params.put("toUserId", toUserId);
        }
        
        url = HttpUtils.formatUrl(url, params);
        try{
        	String result = httpUtils.httpGetForString(url);
        	return result;
        }catch(HttpException e){
        	throw e;
        }
	}

}
