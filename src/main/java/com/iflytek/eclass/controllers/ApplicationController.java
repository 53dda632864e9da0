/*
 * Fetches the navigation app list and the banner list from the server and turns the JSON replies
 * into model lists for a caller's OnControllerResponseHandler. Each fetch checks the network first
 * and then the token-bearing URL, and reports a MessageConfig constant through onFailure if either
 * is missing. Otherwise it issues a GET through HttpRequester, whose callbacks parse the body. A
 * parsed app list is also cached per role through AppsInfoManager, and getAppInfoListOffline
 * parses that cache with the same field mapping.
 */
package com.iflytek.eclass.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.cache.AppsInfoManager;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.http.DataHttp;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.http.OnHttpResponseHandler;
import com.iflytek.eclass.models.AppBannerModel;
import com.iflytek.eclass.models.AppInfoModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enum with a single constant, used as a process-wide singleton; it keeps no state between
 * calls.
 */
public enum ApplicationController {
	
	INSTANCE;
	
	public static final String TAG = "ApplicationController";

	/**
	 * 获取应用列表
	 * @param context Context
	 * @param parameterNames 参数
	 * @param responseHandler 回调接口
	 */
    public void getAppInfo(final Context context,final Map<String, Object> parameterNames,
            final OnControllerResponseHandler<ArrayList<AppInfoModel>> responseHandler) {
        // An empty result from addToken is taken to mean there is no token, which the check below
        // reports as WITHOUT_TOKEN.
        String urlForget_password = AppUtils.addToken(UrlConfig.SETTING_GET_APPINFO);
        // The network is checked before the token, so when both are missing the caller sees
        // WITHOUT_NETWORK. In both early branches no request is made.
        if (!Util.isNetOn()) {
            responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (urlForget_password.length() <= 0) {
            responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        } else {
            DataHttp dataHttp = new DataHttp();
            dataHttp.setUrl(urlForget_password);
            dataHttp.setRequestParams(parameterNames);
            HttpRequester.getInstance().get(context,dataHttp, new OnHttpResponseHandler() {

    			@Override
    			public void onSuccess(int state, DataHttp dataHttp) {
    				ArrayList<AppInfoModel> appinfolist = new ArrayList<AppInfoModel>();
                    JSONObject jsonObject = null;
                    try {
						// The body must be a top-level JSON array of app objects; any other shape
						// throws and is reported as a parse error.
						JSONArray data = new JSONArray(dataHttp.getResponse());
						for (int i = 0; i < data.length(); i++) {
                            jsonObject = data.getJSONObject(i);
                            AppInfoModel appInfoModel = new AppInfoModel();
                            // Keys read with getString or getInt are required, so one missing key
                            // in any element rejects the whole list. Keys read with optInt or
                            // optString are optional and default to 0 or an empty string.
                            appInfoModel.setIconURL(jsonObject.getString("app_icon"));
                            appInfoModel.setCompPKG(jsonObject.getString("compPKG"));
                            appInfoModel.setAppName(jsonObject.getString("app_name"));
                            appInfoModel.setDownloadURL(jsonObject.getString("download_url"));
                            appInfoModel.setCompCLS(jsonObject.getString("compCLS"));
                            appInfoModel.setVersionName(jsonObject.getString("version_name"));
                            appInfoModel.setVersionCode(jsonObject.getInt("version_code"));
                            appInfoModel.setSuperscript(jsonObject.optInt("superscript"));
                            appInfoModel.setCompareCode(jsonObject.optInt("compare_id"));
                            appInfoModel.setRequestParam(jsonObject.optString("requested_param"));
                            appinfolist.add(appInfoModel);
                        }
                        // The raw response is cached under the current role name only once it has
                        // parsed, so a bad body leaves the last good cache in place.
                        AppsInfoManager.saveData(EClassApplication.getApplication().getCurrentUser().getRoleName(), dataHttp.getResponse());
                        // The catch below also wraps the cache write and this call, so an
                        // exception from either of them ends in onFailure with the parse-error
                        // constant.
                        responseHandler.onSuccess(MessageConfig.GET_APPINFO_SUCCESS, appinfolist);
                    } catch (Exception e) {
                        responseHandler.onFailure(MessageConfig.GET_APPINFO_FAILURE_PHRASE_INFO_ERROR);
                    }

				}

                @Override
                public void onFailure(int state, DataHttp dataHttp) {
                    // Every request failure that HttpRequester reports maps to the plain
                    // GET_APPINFO_FAILURE; the state and the response are not examined.
                    responseHandler.onFailure(MessageConfig.GET_APPINFO_FAILURE);
                }
            });
        }
    }

    /**
     * Rebuilds the app list from the raw reply cached for the current role, using the same field
     * mapping as getAppInfo, so the two parsers must change together. It returns an empty list
     * when nothing is cached. A cached body that does not parse throws JSONException to the caller
     * rather than being skipped.
     */
    public ArrayList<AppInfoModel> getAppInfoListOffline() throws JSONException {
	    ArrayList<AppInfoModel> appinfolist = new ArrayList<AppInfoModel>();
	    // The cache key is the current user's role name, so a user with another role reads a
	    // different entry.
	    String applistStr = AppsInfoManager.getData(EClassApplication.getApplication().getCurrentUser().getRoleName());
        LogUtil.debug(TAG , "getAppInfoListOffline", applistStr);
	    if (!TextUtils.isEmpty(applistStr)) {
            JSONArray listJSON = new JSONArray(applistStr);
            if (listJSON != null && listJSON.length() > 0) {
                for (int i = 0; i < listJSON.length(); i++) {
                    JSONObject jsonObject = listJSON.getJSONObject(i);
                    AppInfoModel appInfoModel = new AppInfoModel();
                    appInfoModel.setIconURL(jsonObject.getString("app_icon"));
                    appInfoModel.setCompPKG(jsonObject.getString("compPKG"));
                    appInfoModel.setAppName(jsonObject.getString("app_name"));
                    appInfoModel.setDownloadURL(jsonObject.getString("download_url"));
                    appInfoModel.setCompCLS(jsonObject.getString("compCLS"));
                    appInfoModel.setVersionName(jsonObject.getString("version_name"));
                    appInfoModel.setVersionCode(jsonObject.getInt("version_code"));
                    appInfoModel.setSuperscript(jsonObject.optInt("superscript"));
                    appInfoModel.setCompareCode(jsonObject.optInt("compare_id"));
                    appInfoModel.setRequestParam(jsonObject.optString("requested_param"));
                    appinfolist.add(appInfoModel);
                }
            }
        }
        return appinfolist;
    }

    /**
     * 获取banner信息
     * @param context
     * @param parameterNames
     * @param responseHandler
     */
    public void getBannerInfo(final Context context,final Map<String, Object> parameterNames,
        final OnControllerResponseHandler<ArrayList<AppBannerModel>> responseHandler) {
        // Applies the same network-then-token checks as getAppInfo, with the same failure
        // constants.
        String gerBannerURL = AppUtils.addToken(UrlConfig.GET_BANNER);
        if (!Util.isNetOn()) {
            responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (gerBannerURL.length() <= 0) {
            responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        } else {
            DataHttp dataHttp = new DataHttp();
            dataHttp.setUrl(gerBannerURL);
            dataHttp.setRequestParams(parameterNames);
            HttpRequester.getInstance().get(context,dataHttp, new OnHttpResponseHandler() {

                @Override
                public void onSuccess(int state, DataHttp dataHttp) {
                    ArrayList<AppBannerModel> appbannerlist = new ArrayList<AppBannerModel>();
                    JSONObject jsonObject = null;
                    try {
                        // Unlike the app list, the banner reply is an object whose "data" key
                        // holds the array; a missing key or a non-object body is reported as a
                        // parse error.
                        JSONObject data = new JSONObject(dataHttp.getResponse());
                        JSONArray bannerJSON = data.getJSONArray("data");
                        // An empty array is reported with GET_BANNERINFO_FAILURE, the same
                        // constant used for a failed request, so the caller never receives an
                        // empty banner list. For example, {"data":[]} ends in onFailure.
                        if (bannerJSON.length() > 0) {
                            for (int i = 0; i < bannerJSON.length(); i++) {
                                jsonObject = bannerJSON.getJSONObject(i);
                                AppBannerModel appBannerModel = new AppBannerModel();
                                // All four banner fields are required, and nothing in this class
                                // caches banners, so every call needs a fresh reply.
                                appBannerModel.setBannerName(jsonObject.getString("bannerName"));
                                appBannerModel.setBannerUrl(jsonObject.getString("bannerUrl"));
                                appBannerModel.setImgLarge(jsonObject.getString("imgLarge"));
                                appBannerModel.setImgSmall(jsonObject.getString("imgSmall"));
                                appbannerlist.add(appBannerModel);
                            }
                            responseHandler.onSuccess(MessageConfig.GET_BANNERINFO_SUCCESS, appbannerlist);
                        } else {
                            responseHandler.onFailure(MessageConfig.GET_BANNERINFO_FAILURE);
                        }

                    } catch (Exception e) {
                        responseHandler.onFailure(MessageConfig.GET_BANNERINFO_FAILURE_PHRASE_INFO_ERROR);
                    }

                }

                @Override
                public void onFailure(int state, DataHttp dataHttp) {
                    responseHandler.onFailure(MessageConfig.GET_BANNERINFO_FAILURE);
                }
            });
        }
    }

}
