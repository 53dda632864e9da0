/*
 * Sends the login and friend requests to the services/lexin endpoints and turns their JSON replies
 * into app objects. Each request method first calls getBaseUrl, which also resolves the shared
 * httpUtils field on first use, so that field must not be touched before that call. The friend
 * calls build per-user URLs from the id of AppContext's current host, and all calls treat a reply
 * code of 0 as success. Login maps failures to ContactLoginException or AlbumConnectException. The
 * friend calls let HttpException through and wrap JSON parse errors in it.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NAME：ContactServiceImpl<br>
 * DESCRIPTION：登录与好友相关的网络请求<br>
 */
public class ContactServiceImpl implements ContactService {

	/**
	 * 服务器返回的“用户名或密码错误”
	 */
	private static final int CODE_LOGIN_INVALID = 1001;

	/**
	 * Set lazily by getBaseUrl, not in a constructor, and stays null until the first request
	 * method runs.
	 */
	private HttpUtils httpUtils;

	/**
	 * Prefers the registered httpUtils bean and falls back to a new HttpUtils when none is
	 * registered, then appends the service path to its host; no separator is added between host
	 * and path.
	 */
	private String getBaseUrl() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
		}
		return httpUtils.getHost() + "services/lexin";
	}

	@Override
	public Account login(String username, String password, Context context)
			throws ContactLoginException, AlbumConnectException {
		String url = getBaseUrl() + "/login";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		params.put("device", "android");
		String jsonString;
		try {
			// A transport failure becomes AlbumConnectException with the network error text, so
			// callers see one exception type for connection problems.
			jsonString = httpUtils.httpPostForString(context, url, params);
		} catch (HttpException e) {
			throw new AlbumConnectException(context.getString(R.string.ex_network_error));
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			// A reply without code reads as -1, so it is handled as a failure below, with the
			// server message (empty if absent) in the exception.
			int code = json.optInt("code", -1);
			if (code == CODE_LOGIN_INVALID) {
				throw new ContactLoginException(context.getString(R.string.ex_login_failed_username_or_password_invalide));
			} else if (code != 0) {
				throw new ContactLoginException(json.optString("message"));
			}
			JSONObject data = json.optJSONObject("data");
			// A successful reply without data yields null rather than an exception, so callers
			// must check for it.
			if (data == null) {
				return null;
			}
			Account account = new Account();
			account.setUserId(data.optString("userId"));
			account.setName(data.optString("name"));
			// Falls back to the name passed in when the reply omits username.
			account.setUsername(data.optString("username", username));
			// The stored password is the one passed in; the reply is not read for it.
			account.setPassword(password);
			account.setRole(data.optInt("role"));
			account.setSchoolId(data.optString("schoolId"));
			account.setSchoolName(data.optString("schoolName"));
			account.setClassId(data.optString("classId"));
			account.setApps(data.optString("apps"));
			account.setStatus(data.optString("status"));
			account.setDirector(data.optInt("director"));
			account.setEcampus(data.optInt("ecampus"));
			account.setMobile(data.optString("mobile"));
			account.setEmail(data.optString("email"));
			account.setRelation(data.optString("relation"));
			account.setServiceName(data.optString("serviceName"));
			account.setTgt(data.optString("tgt"));
			account.setToken(data.optString("token"));
			account.setLoadingLatestTime(data.optLong("loadingLatestTime"));
			account.setCanModifyPwd(data.optBoolean("canModifyPwd"));
			account.setOpenReg(data.optBoolean("openReg"));
			account.setCanBoundAccount(data.optBoolean("canBoundAccount"));
			account.setCloudSchool(data.optBoolean("cloudSchool"));
			JSONObject auth = data.optJSONObject("auth");
			if (auth != null) {
				// The whole auth object is kept as JSON text alongside the access token taken from
				// it.
				account.setAuthInfo(auth.toString());
				account.setAccessToken(auth.optString("accessToken"));
			}
			JSONArray children = data.optJSONArray("children");
			// Children are stored as raw JSON array text, with [] when the reply has none, so the
			// stored value is array text either way.
			account.setChildren(children == null ? "[]" : children.toString());
			return account;
		} catch (JSONException e) {
			// Malformed JSON in the reply is reported as a request error, distinct from the
			// network error above.
			throw new AlbumConnectException(context.getString(R.string.ex_request_error));
		}
	}

	@Override
	public Result postFriendApply(String friendUid, String script) throws HttpException {
		// The sender is the current host user; only the target uid and the message text go in the
		// body.
		String url = getBaseUrl() + "/u/" + AppContext.getInstance().getHost().getId() + "/friend/apply";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendUid", friendUid);
		params.put("script", script);
		return toResult(httpUtils.httpPostForString(url, params));
	}

	@Override
	public Result removeFriend(String friendUid) throws HttpException {
		String url = getBaseUrl() + "/u/" + AppContext.getInstance().getHost().getId() + "/friend/remove";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendUid", friendUid);
		return toResult(httpUtils.httpPostForString(url, params));
	}

	@Override
	public String dealFriendApply(String applyId, boolean agree) throws HttpException {
		String url = getBaseUrl() + "/u/" + AppContext.getInstance().getHost().getId() + "/friend/apply/deal";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("applyId", applyId);
		params.put("agree", agree);
		try {
			JSONObject json = new JSONObject(httpUtils.httpPostForString(url, params));
			// Returns the data text only when code is 0; any other or missing code gives null
			// instead of throwing.
			return json.optInt("code", -1) == 0 ? json.optString("data") : null;
		} catch (JSONException e) {
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public List<NewFriend> getNewFriends(boolean all, String ids) throws HttpException {
		String url = getBaseUrl() + "/u/" + AppContext.getInstance().getHost().getId() + "/friend/status";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("all", all);
		params.put("ids", ids);
		try {
			// Uses GET, with all and ids put into the query by formatUrl.
			JSONObject json = new JSONObject(httpUtils.httpGetForString(HttpUtils.formatUrl(url, params)));
			JSONArray data = json.optJSONArray("data");
			// Null, not an empty list, when the code is non-zero or data is missing or not an
			// array.
			if (json.optInt("code", -1) != 0 || data == null) {
				return null;
			}
			// The full generic type is passed because erasure leaves List without its element type
			// at run time.
			return new Gson().fromJson(data.toString(), new TypeToken<List<NewFriend>>() {}.getType());
		} catch (JSONException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * {"code":0,"message":""} 转成 Result：code 为 0 时成功
	 */
	private Result toResult(String jsonString) throws HttpException {
		try {
			JSONObject json = new JSONObject(jsonString);
			Result result = new Result();
			// For example {"code":0,"message":""} gives success true with an empty message, while
			// a reply missing code gives success false.
			result.setSuccess(json.optInt("code", -1) == 0);
			result.setMessage(json.optString("message"));
			return result;
		} catch (JSONException e) {
			throw new HttpException(e.getMessage());
		}
	}
}
