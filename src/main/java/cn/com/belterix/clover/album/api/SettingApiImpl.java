/*
 * Implements SettingApi against the lexin setting endpoints and returns the raw JSON text. Like
 * ClassRoomApiImpl, it captures the HTTP helper, the base URL and the host uid when it is
 * constructed. Each method is a GET with uid in both the path and the query, and returns the reply
 * synchronously. An HttpException surfaces as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * NAME：SettingApiImpl<br>
 * DESCRIPTION：账号配置请求<br>
 */
public class SettingApiImpl implements SettingApi {

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	public SettingApiImpl() {
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		baseUrl = httpUtils.getHost() + "services/lexin";
		uid = AppContext.getInstance().getHost().getId();
	}

	@Override
	public String preLoadConfig(String keys) throws AlbumConnectException {
		// The comma-separated keys string travels as a single query parameter next to uid; it is
		// not split here.
		String url = baseUrl + "/setting/" + uid + "/preload";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("keys", keys);
		try {
			// Uses the application context rather than a caller's, so the request is not tied to
			// any screen that started it.
			return httpUtils.httpGetForString(AppContext.getInstance(), HttpUtils.formatUrl(url, params));
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getDxingPwChangeUri() throws AlbumConnectException {
		// Same pattern as preLoadConfig, but with uid as the only parameter; data in the reply
		// carries the page address.
		String url = baseUrl + "/setting/" + uid + "/password/uri";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		try {
			return httpUtils.httpGetForString(AppContext.getInstance(), HttpUtils.formatUrl(url, params));
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
}
