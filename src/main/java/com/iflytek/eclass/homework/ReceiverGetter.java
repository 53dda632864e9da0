/*
 * Supplies the current user's receiver list. It reads from a process-wide memory cache keyed by
 * user id and role, or else posts to the recipient endpoint and parses the JSON reply with Gson.
 * Results reach the caller only through GetListener. onStart fires only when a network request is
 * actually sent, and onCompleted runs synchronously on a cache hit or when offline.
 */
package com.iflytek.eclass.homework;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReceiverGetter {

	/**
	 * Keys take the form userId_roleName, e.g. user "42" as "student" becomes "42_student".
	 * Nothing here removes entries, so a fetched list stays for as long as the class is loaded.
	 */
	private static Map<String, List<ClazzConnectModel>> memoryCache = new ConcurrentHashMap<String, List<ClazzConnectModel>>();

	public static void getReceiverList(GetListener listener) {

		EClassApplication app = EClassApplication.getApplication();
		String userId = app.getCurrentUser().getUserId();
		String roleName = app.getCurrentUser().getRoleName();

		List<ClazzConnectModel> memList = getCachedReceiverList(userId,
				roleName);
		// A cache hit reports success at once with an empty error and skips onStart.
		if (memList != null) {
			if (listener != null) {
				listener.onCompleted(true, memList, "");
			}
		} else {
			getReceiverListFromNet(userId, roleName, listener);
		}

	}

	private static void getReceiverListFromNet(final String userId,
			final String roleName, final GetListener listener) {
		// When offline, a toast is shown and failure is reported with the no-network message,
		// without calling onStart.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			if (listener != null) {
				listener.onCompleted(false, null, EClassApplication
						.getApplication()
						.getString(R.string.info_nonet));
			}
			return;
		}

		if (listener != null) {
			listener.onStart();
		}

		RequestParams params = new RequestParams();
		params.add("userId", userId);
		params.add("roleName", roleName);

		String url = UrlConfig.RECIPIENT_URL;
		EClassApplication.getApplication()
				.getClient()
				.post(EClassApplication.getApplication(), url, params,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
													Header[] headers, String responseString) {

								try {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<ClazzConnectModel>>() {
									}.getType();
									List<ClazzConnectModel> tmp = gson
											.fromJson(responseString, type);
									// A null parse result, as Gson gives for an empty body, is not
									// cached, so the next call goes to the network again. The
									// listener is still told success, with a null list.
									if (tmp != null) {
										cacheReceiverList(userId, roleName, tmp);
									}

									if (listener != null) {
										listener.onCompleted(true, tmp, "");
									}

								} catch (Exception e) {
									// Any exception from parsing, caching or the success callback
									// lands here and is reported as failure with its message.
									e.printStackTrace();
									if (listener != null) {
										listener.onCompleted(false, null,
                                                e.getMessage());
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
								if (listener != null) {
									// On failure, the raw response body is passed as the error
									// text.
									listener.onCompleted(false, null, responseString);
								}
							}
						});

	}

	private static void cacheReceiverList(String uid, String roleName,
			List<ClazzConnectModel> list) {

		// Null arguments are not cached, since ConcurrentHashMap rejects null values.
		if (uid == null || roleName == null || list == null) {
			return;
		}

		memoryCache.put(buildCacheKey(uid, roleName), list);
	}

	private static String buildCacheKey(String uid, String roleName) {
		return uid + "_" + roleName;
	}

	private static List<ClazzConnectModel> getCachedReceiverList(String uid,
																 String roleName) {

		return memoryCache.get(buildCacheKey(uid, roleName));
	}

	/**
	 * onCompleted receives the list and an empty error on success, or a null list and a message on
	 * failure.
	 */
	public interface GetListener {
		void onStart();

		void onCompleted(boolean isSuccess, List<ClazzConnectModel> clazzList,
						 String error);
	}
}
