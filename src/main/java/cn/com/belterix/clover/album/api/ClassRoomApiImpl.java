/*
 * Reads and completes the host user's personal profile (school, class, child, student number) from
 * the lexin service, and returns the server's JSON text as it arrives. The constructor fixes the
 * HTTP helper, the base URL and the host uid once, so an instance keeps the uid of whoever was
 * signed in when it was built. HttpException from either call is rewrapped as
 * AlbumConnectException.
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

/**
 * NAME：ClassRoomApiImpl<br>
 * DESCRIPTION：个人资料（学校、班级、孩子、学号）请求，返回服务器的原始 JSON<br>
 */
public class ClassRoomApiImpl {

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	public ClassRoomApiImpl() {
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		baseUrl = httpUtils.getHost() + "services/lexin";
		uid = AppContext.getInstance().getHost().getId();
	}

	/**
	 * {success, msg, verify, schoolName, schoolId, className, stdno, childName, childUid,
	 * parentName, mobile, email, needConfirmEmail, name}
	 */
	public String loadPersonalInfo(Context context) throws AlbumConnectException {
		// The uid goes both into the path and into the query parameters.
		String url = baseUrl + "/user/" + uid + "/personal/info";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		try {
			// formatUrl appends the params to the URL for the GET. The AlbumConnectException keeps
			// the HttpException as its cause and takes over its message.
			return httpUtils.httpGetForString(context, HttpUtils.formatUrl(url, params));
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * params: name, code (a student's number). Answers {success, msg}.
	 */
	public String perfectPerInfo(Context context, String... params) throws AlbumConnectException {
		String url = baseUrl + "/user/" + uid + "/personal/perfect";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// params[0] is required, so a call with no arguments throws
		// ArrayIndexOutOfBoundsException. A missing student number is sent as an empty code:
		// perfectPerInfo(ctx, "Li") posts name "Li" and code "".
		mapParams.put("name", params[0]);
		mapParams.put("code", params.length > 1 ? params[1] : "");
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
}
