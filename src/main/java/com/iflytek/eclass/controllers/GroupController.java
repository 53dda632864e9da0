package com.iflytek.eclass.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.http.DataHttp;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.http.OnHttpResponseHandler;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.TrendRequestResult;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.utilities.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class-circle calls: the feed timeline, the unread count and the teacher's grade of a
 * submission. Requests carry the tag last set, so cancelConnectionOnTAG drops those of the
 * previous class or tab.
 */
public class GroupController {

	private Context mContext;

	private String mTag;

	public GroupController(Context context) {
		this.mContext = context;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public void cancelConnectionOnTAG() {
		if (!TextUtils.isEmpty(mTag)) {
			HttpRequester.getInstance().cancelRequestByTAG(mTag);
		}
	}

	/**
	 * One page of feeds (jx.feed.list.temp). The unwrapped answer {data:[FeedModel], total} is
	 * handed on whole as jsonResp for the cache, with total as the number of new feeds.
	 */
	public void trendRequest(Map<String, Object> params,
			final OnControllerResponseHandler<TrendRequestResult> responseHandler) {
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
			return;
		}
		DataHttp dataHttp = new DataHttp(UrlConfig.Trends, params);
		dataHttp.setTag(mTag);
		HttpRequester.getInstance().get(mContext, dataHttp, new OnHttpResponseHandler() {
			@Override
			public void onSuccess(int status, DataHttp dataHttp) throws JSONException {
				TrendRequestResult result = new TrendRequestResult();
				try {
					JSONObject json = new JSONObject(dataHttp.getResponse());
					ArrayList<FeedModel> feeds = new Gson().fromJson(json.getString("data"),
							new TypeToken<ArrayList<FeedModel>>() {
							}.getType());
					GroupUtil.peiHeJieKou(feeds);
					result.setFeedModels(feeds);
					result.setNewMsgNum(json.optInt("total"));
					result.setJsonResp(dataHttp.getResponse());
				} catch (Exception e) {
					responseHandler.onFailure(MessageConfig.GROUP_GET_FEEDS_PARSE_FAILURE);
					return;
				}
				responseHandler.onSuccess(MessageConfig.GROUP_GET_FEEDS_SUCCESS, result);
			}

			@Override
			public void onFailure(int status, DataHttp dataHttp) {
				responseHandler.onFailure(MessageConfig.GROUP_GET_FEEDS_FAILURE);
			}
		});
	}

	/**
	 * Number of unread class-circle notices (jx.noti.unread.count): the "total" of the answer.
	 */
	public void getNewMessage(Map<String, Object> params,
			final OnControllerResponseHandler<Integer> responseHandler) {
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
			return;
		}
		DataHttp dataHttp = new DataHttp(UrlConfig.MessageUnreadCount, params);
		dataHttp.setTag(mTag);
		HttpRequester.getInstance().get(mContext, dataHttp, new OnHttpResponseHandler() {
			@Override
			public void onSuccess(int status, DataHttp dataHttp) throws JSONException {
				int total;
				try {
					total = new JSONObject(dataHttp.getResponse()).getInt("total");
				} catch (Exception e) {
					responseHandler.onFailure(MessageConfig.GROUP_GET_MSG_NUM_FAILURE);
					return;
				}
				responseHandler.onSuccess(MessageConfig.GROUP_GET_MSG_NUM_SUCCESS, total);
			}

			@Override
			public void onFailure(int status, DataHttp dataHttp) {
				responseHandler.onFailure(MessageConfig.GROUP_GET_MSG_NUM_FAILURE);
			}
		});
	}

	/**
	 * Grades a homework submission (homeworkex.appraise with homeworkCommitId and
	 * appraiseAddModel); statusCode 0 is success and the answer is handed on as text.
	 */
	public void taskRemark(Map<String, Object> params,
			final OnControllerResponseHandler<Object> responseHandler) {
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
			return;
		}
		DataHttp dataHttp = new DataHttp(UrlConfig.TaskRemark, params);
		HttpRequester.getInstance().post(mContext, dataHttp, new OnHttpResponseHandler() {
			@Override
			public void onSuccess(int status, DataHttp dataHttp) throws JSONException {
				int statusCode;
				try {
					statusCode = new JSONObject(dataHttp.getResponse()).optInt("statusCode", -1);
				} catch (Exception e) {
					statusCode = -1;
				}
				if (statusCode == 0) {
					responseHandler.onSuccess(MessageConfig.GROUP_TASK_REMARK_SUCCESS, dataHttp.getResponse());
				} else {
					responseHandler.onFailure(MessageConfig.GROUP_TASK_REMARK_FAILURE);
				}
			}

			@Override
			public void onFailure(int status, DataHttp dataHttp) {
				responseHandler.onFailure(MessageConfig.GROUP_TASK_REMARK_FAILURE);
			}
		});
	}
}
