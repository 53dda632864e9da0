/*
 * Fetches system, comment, deadline, homework, like, score, show, feed and message-setting data by
 * HTTP GET and hands the decoded results to OnControllerResponseHandler callbacks. Each method
 * builds its URL by passing a fixed UrlConfig endpoint through AppUtils.addToken. It reports
 * WITHOUT_NETWORK at once when Util.isNetOn() is false and, in all but getComment, WITHOUT_TOKEN
 * when that URL is empty. Otherwise it sends a DataHttp request through the HttpRequester
 * singleton. On success Gson decodes either the whole body or its "result" field into model
 * objects, and the failure branch maps the outcome to a MessageConfig code. The enum holds no
 * fields, so calls share no state here and need no particular order.
 */
package com.iflytek.eclass.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.http.DataHttp;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.http.OnHttpResponseHandler;
import com.iflytek.eclass.models.CommentAndLike;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.MessageCommentModel;
import com.iflytek.eclass.models.MessageHomeworkModel;
import com.iflytek.eclass.models.MessageLikeModel;
import com.iflytek.eclass.models.MessageScoreModel;
import com.iflytek.message.StuSetMode;
import com.iflytek.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum, so INSTANCE is the only instance there can be, created once by the JVM;
 * every caller reaches the methods through GroupMsgController.INSTANCE.
 */
public enum GroupMsgController {

	INSTANCE;

	/**
	 * Expects the response body itself to be a JSON array of feeds. Network and token failures are
	 * reported inside this call, before any request is sent.
	 */
	public void getSystemMessage(Context context, Map<String, Object> params,
			final OnControllerResponseHandler<List<FeedModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_System);
		// The network is checked before the URL, so with neither network nor token the caller sees
		// WITHOUT_NETWORK, never WITHOUT_TOKEN.
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			// The anonymous handler uses responseHandler after this method has returned, which is
			// why that parameter is declared final.
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							// The TypeToken keeps the element type FeedModel at runtime so Gson
							// builds FeedModel objects rather than generic maps; an empty or null
							// body makes Gson return null, and that null is passed on as the
							// result.
							List<FeedModel> result = gson.fromJson(
									dataHttp.getResponse(),
									new TypeToken<List<FeedModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							// Status and body are ignored here: every failed request becomes
							// GROUP_GET_MSG_FAILURE.
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}

	/**
	 * Same flow as getSystemMessage against the comment endpoint, with the whole body decoded as a
	 * list of MessageCommentModel.
	 */
	public void getCommentMessage(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<MessageCommentModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_Comment);
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							List<MessageCommentModel> result = gson.fromJson(
									dataHttp.getResponse(),
									new TypeToken<List<MessageCommentModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}
	/**
	 * Only the network is checked; an empty URL from addToken is not turned into WITHOUT_TOKEN and
	 * is handed to HttpRequester as it is.
	 */
	public void getComment(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<CommentAndLike>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.COMMENT_AND_LIKE);
		if (!Util.isNetOn()) {
			responseHandler
			.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else{
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
				@Override
				public void onSuccess(int status, DataHttp dataHttp)
						throws JSONException {
					Gson gson = new Gson();
					// Decodes the whole body as a list of CommentAndLike, but reports it with the
					// same GROUP_GET_MSG_SUCCESS code as the message lists.
					List<CommentAndLike> result = gson.fromJson(
							dataHttp.getResponse(),
							new TypeToken<List<CommentAndLike>>() {
							}.getType());
					responseHandler.onSuccess(
							MessageConfig.GROUP_GET_MSG_SUCCESS, result);
				}
				
				@Override
				public void onFailure(int status, DataHttp dataHttp) {
					responseHandler
					.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
				}
			});
		}
	}

	/**
	 * Same flow as getSystemMessage against the deadline endpoint, again decoding the whole body
	 * as a list of FeedModel.
	 */
	public void getDeadLineMessage(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<FeedModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_Deadline);
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							List<FeedModel> result = gson.fromJson(
									dataHttp.getResponse(),
									new TypeToken<List<FeedModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}

	/**
	 * Here the list is wrapped in an object, e.g. {"result":[...]}; a body without a "result" key
	 * makes getString throw JSONException out of onSuccess, and then neither responseHandler
	 * callback is called by this method.
	 */
	public void getHomeworkMessage(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<MessageHomeworkModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_Homework);
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							// getString returns the nested array as JSON text, which Gson then
							// parses a second time into typed objects.
							String jsonResult = new JSONObject(dataHttp
									.getResponse()).getString("result");
							List<MessageHomeworkModel> result = gson.fromJson(
									jsonResult,
									new TypeToken<List<MessageHomeworkModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}

	/**
	 * Same flow as getSystemMessage against the like endpoint, with the whole body decoded as a
	 * list of MessageLikeModel.
	 */
	public void getLikeMessage(Context context, Map<String, Object> params,
			final OnControllerResponseHandler<List<MessageLikeModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_Like);
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							List<MessageLikeModel> result = gson.fromJson(
									dataHttp.getResponse(),
									new TypeToken<List<MessageLikeModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}

	/**
	 * Like getHomeworkMessage, this unwraps the "result" field before decoding, here into a list
	 * of MessageScoreModel.
	 */
	public void getScoreMessage(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<MessageScoreModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_Score);
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							String jsonResult = new JSONObject(dataHttp
									.getResponse()).getString("result");
							List<MessageScoreModel> result = gson.fromJson(
									jsonResult,
									new TypeToken<List<MessageScoreModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}

	/**
	 * Unwraps "result" as getHomeworkMessage does, but decodes it into a list of FeedModel like
	 * the bare-array feed methods.
	 */
	public void getShowMessage(Context context, Map<String, Object> params,
			final OnControllerResponseHandler<List<FeedModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGet_Show);
		if (!Util.isNetOn()) {
			responseHandler
					.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							String jsonResult = new JSONObject(dataHttp
									.getResponse()).getString("result");
							List<FeedModel> result = gson.fromJson(
									jsonResult,
									new TypeToken<List<FeedModel>>() {
									}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_MSG_SUCCESS, result);
						}

						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							responseHandler
									.onFailure(MessageConfig.GROUP_GET_MSG_FAILURE);
						}
					});
		}
	}

	/**
	 * Decodes a single FeedModel object from the whole body and reports GROUP_GET_FEED_SUCCESS,
	 * not the message-list success code.
	 */
	public void getFeed(Context context, Map<String, Object> params,
			final OnControllerResponseHandler<FeedModel> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.GetFeed);
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							Gson gson = new Gson();
							// A plain Class is enough here because FeedModel has no generic type
							// parameters.
							FeedModel result = gson.fromJson(
									dataHttp.getResponse(), FeedModel.class);
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_FEED_SUCCESS,
									result);
						}

						// Only server code "310" becomes GROUP_GET_FEED_DELETED. Every other code,
						// and a body that is not JSON or has no "code" (a timeout gives none), is
						// reported as WITHOUT_NETWORK.
						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							// A body such as {"code":"310"} gives GROUP_GET_FEED_DELETED, while
							// {"code":"500"} or a non-JSON body both end as WITHOUT_NETWORK.
							try {
								String code = new JSONObject(
										dataHttp.getResponse())
										.getString("code");
								if (code.equals("310")) {
									responseHandler
											.onFailure(MessageConfig.GROUP_GET_FEED_DELETED);
								} else {
									responseHandler
											.onFailure(MessageConfig.WITHOUT_NETWORK);
								}
							} catch (Exception e) {
								e.printStackTrace();
								responseHandler
										.onFailure(MessageConfig.WITHOUT_NETWORK);
							}
						}
					});
		}
	}

	/**
	 * Unlike getFeed, expects a list of feeds under "result". It decodes that list as
	 * ArrayList<FeedModel>, which fits the List<FeedModel> callback type.
	 */
	public void getFeedBaseCommitId(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<FeedModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.MessageGetFeedBaseCommitId);
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							// The "result" field is read before Gson runs, so a body lacking it
							// throws JSONException from onSuccess before any callback is made.
							String jsonStr = new JSONObject(
									dataHttp.getResponse())
									.getString("result");
							Gson gson = new Gson();
							ArrayList<FeedModel> results = gson
									.fromJson(
											jsonStr,
											new TypeToken<ArrayList<FeedModel>>() {
											}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_FEED_SUCCESS,
									results);
						}

						// Same mapping as in getFeed: "310" means deleted, and any other code or an
						// unreadable body means WITHOUT_NETWORK.
						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							try {
								String code = new JSONObject(
										dataHttp.getResponse())
										.getString("code");
								if (code.equals("310")) {
									responseHandler
											.onFailure(MessageConfig.GROUP_GET_FEED_DELETED);
								} else {
									responseHandler
											.onFailure(MessageConfig.WITHOUT_NETWORK);
								}
							} catch (Exception e) {
								e.printStackTrace();
								responseHandler
										.onFailure(MessageConfig.WITHOUT_NETWORK);
							}
						}
					});
		}
	}

	/**
	 * Same request, response shape and failure mapping as getFeedBaseCommitId, sent to the
	 * praise-and-comment endpoint.
	 */
	public void getCommentAndPraise(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<List<FeedModel>> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.GET_PRAISE_COMMENT);
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							String jsonStr = new JSONObject(
									dataHttp.getResponse())
									.getString("result");
							Gson gson = new Gson();
							ArrayList<FeedModel> results = gson
									.fromJson(
											jsonStr,
											new TypeToken<ArrayList<FeedModel>>() {
											}.getType());
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_FEED_SUCCESS,
									results);
						}

						// Same mapping as in getFeed: "310" means deleted, and any other code or an
						// unreadable body means WITHOUT_NETWORK.
						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							try {
								String code = new JSONObject(
										dataHttp.getResponse())
										.getString("code");
								if (code.equals("310")) {
									responseHandler
											.onFailure(MessageConfig.GROUP_GET_FEED_DELETED);
								} else {
									responseHandler
											.onFailure(MessageConfig.WITHOUT_NETWORK);
								}
							} catch (Exception e) {
								e.printStackTrace();
								responseHandler
										.onFailure(MessageConfig.WITHOUT_NETWORK);
							}
						}
					});
		}
	}

	/**
	 * The result handed to the caller is the raw response text: the body is decoded into
	 * StuSetMode only so that sm.update() can run.
	 */
	public void getMessageSet(Context context,
			Map<String, Object> params,
			final OnControllerResponseHandler<String> responseHandler) {
		String url = AppUtils.addToken(UrlConfig.GET_MESSAGE_SET);
		if (!Util.isNetOn()) {
			responseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);// 无网络
		} else if (url.length() <= 0) {
			responseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);// 无token
		} else {
			DataHttp dataHttp = new DataHttp();
			dataHttp.setUrl(url);
			dataHttp.setRequestParams(params);
			HttpRequester.getInstance().get(context, dataHttp,
					new OnHttpResponseHandler() {
						@Override
						public void onSuccess(int status, DataHttp dataHttp)
								throws JSONException {
							String json = dataHttp.getResponse();
							// Parsing and update() share this try, so several cases all end as a
							// failure built with code 8450 and the exception's message. These
							// include a malformed body, a null body, which Gson turns into a null
							// sm so that update() throws NullPointerException, and any exception
							// raised by update() itself.
							try {
								Gson g = new Gson();
								StuSetMode sm = g.fromJson(json,StuSetMode.class);
								sm.update();
							} catch (Exception e) {
								responseHandler.onFailure(new MessageModel.Builder(
										8450)
										.message(e.getMessage()).build());
								// Returning here keeps onSuccess from also being called after the
								// failure has already been reported.
								return;
							}
							// GROUP_GET_FEED_SUCCESS is reused as the success code, and the
							// unparsed JSON string is the value passed.
							responseHandler.onSuccess(
									MessageConfig.GROUP_GET_FEED_SUCCESS,
									json);
						}

						// The extracted code is thrown away: every failure, whatever its body,
						// yields WITHOUT_NETWORK.
						@Override
						public void onFailure(int status, DataHttp dataHttp) {
							try {
								new JSONObject(
										dataHttp.getResponse())
										.getString("code");
								responseHandler
										.onFailure(MessageConfig.WITHOUT_NETWORK);
							} catch (Exception e) {
								e.printStackTrace();
								responseHandler
										.onFailure(MessageConfig.WITHOUT_NETWORK);
							}
						}
					});
		}
	}
}
