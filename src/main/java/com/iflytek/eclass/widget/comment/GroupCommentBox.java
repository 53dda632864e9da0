/*
 * Sends a comment on a feed, either text with images or a single audio clip, to the comment
 * endpoint and reports the outcome through OnCommentResponseListener. The parent box calls
 * onCommentSent, which checks network and offline state and then hands off to one of two senders.
 * Each sender posts the request and arms a two-minute MSG_TIMEOUT. On an accepted reply it uploads
 * the attached files, then builds a local CommentModel. Every outcome passes through mHandler,
 * which closes the loading dialog and uses the shared isTimeOut flag to drop replies that arrive
 * after the timeout. show sets the feed and target user that each send reads.
 */
package com.iflytek.eclass.widget.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.interf.UploadFileInerface;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答疑评论输入框
 * 
 */
public class GroupCommentBox extends CommentBox implements
		CommentBox.OnCommentSentListener {
	/** 发表评论超时 */
	private static final long TIME_OUT_COMMENT = 120 * 1000;

	/**
	 * Internal codes for mHandler messages; they carry the same numbers as the public STATUS_
	 * codes but are never passed to the listener directly.
	 */
	private static final int MSG_FAILURE = 1;
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_TIMEOUT = 2;
	/**
	 * Status values handed to OnCommentResponseListener; only STATUS_SUCCESS comes with a
	 * CommentModel.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILURE = 1;
	public static final int STATUS_TIMEOUT = 2;

	private OnCommentResponseListener mListener;
	private LoadingDialog mLoadingDialog;
	private Context mContext;
	/** 动态Id */
	private String mFeedId;
	/** 回复动态用户ID */
	private String mToUserId;
	/** 回复动态用户名称 */
	private String mToUserName;
	/** 当前登录者ID */
	private String mSendUserId;
	/**
	 * Reset to false before each request and set true when MSG_TIMEOUT fires; once true, a later
	 * success or failure message for that request is ignored.
	 */
	private boolean isTimeOut;

	/**
	 * Single funnel for all outcomes, so listener calls and dialog handling happen through this
	 * handler rather than inside the network callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including a late one after a timeout, so the dialog is
			// closed whichever outcome comes first.
			DialogUtil.cancelDialog(mLoadingDialog);
			switch (msg.what) {
			case MSG_TIMEOUT:
				isTimeOut = true;
				if (mListener != null) {
					mListener.onCommentResponse(STATUS_TIMEOUT, null);
				}
				break;
			case MSG_SUCCESS:
				if (!isTimeOut) {
					// Drops the pending timeout so the listener is not told about a timeout after
					// it already got a result.
					mHandler.removeMessages(MSG_TIMEOUT);
					if (mListener != null) {
						mListener.onCommentResponse(STATUS_SUCCESS,
								(CommentModel) msg.obj);
					}
				}
				break;
			case MSG_FAILURE:
				if (!isTimeOut) {
					mHandler.removeMessages(MSG_TIMEOUT);
					if (mListener != null) {
						mListener.onCommentResponse(STATUS_FAILURE, null);
					}
				}
				break;
			}
		}
	};

	public GroupCommentBox(Context context) {
		super(context);
		initialize(context);
	}

	public GroupCommentBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public GroupCommentBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Reads the logged-in user id once at construction; every later check of whether the reply
	 * target is the sender compares against this value.
	 */
	private void initialize(Context context) {
		mContext = context;
		mSendUserId = EClassApplication.getApplication().getCurrentUser()
				.getUserId();
		// Registers this box as its own send listener, so the parent's send action comes back to
		// onCommentSent.
		setOnCommentSentListener(this);
	}

	public void setOnCommentResponseListener(OnCommentResponseListener l) {
		mListener = l;
	}

	public void show(String feedId, String toUserId, String toUserName) {
		// The draft text is kept only when the box reopens for the same feed and the same target
		// user; a change in either clears it and stores the new target.
		if (!feedId.equals(mFeedId) || !toUserId.equals(mToUserId)) {
			setCommentText("");
			mFeedId = feedId;
			mToUserId = toUserId;
			mToUserName = toUserName;
		}
		// Replying to one's own feed, or to a target with no name, opens the box without the
		// answer-to-name prompt.
		if (TextUtils.equals(mSendUserId, mToUserId)) {
			super.show();
		} else if (!TextUtils.isEmpty(mToUserName)) {
			super.show(AppUtils.getString(R.string.group_fragment_answer)
					+ mToUserName);
		} else {
			super.show();
		}
	}

	@Override
	public void onCommentSent(int type, String comment,
			ArrayList<CommentAttachInfo> attachments) {
		// 检测网络状态
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			hideBox();
			return;
		}
		// 离线检测
		if (EClassApplication.getApplication().checkOfflineStatus()) {
			ToastUtil.showNoticeToast(mContext, R.string.msg_online_logout);
			EClassApplication.getApplication().logout(mContext);
			hideBox();
			return;
		}
		// Type 0 goes to the text/image sender and type 1 to the audio sender; any other value
		// sends nothing, but the box is still hidden.
		switch (type) {
		case 0:
			sendImageTextComment(comment, attachments);
			break;
		case 1:
			sendAudioComment(attachments);
			break;
		}
		hide();
	}

	/**
	 * Uses only the first attachment, so the list must hold at least one entry; its path and
	 * duration become the single uploaded audio file.
	 */
	private void sendAudioComment(final ArrayList<CommentAttachInfo> attachments) {
		RequestParams params = new RequestParams();
		params.add("userId", EClassApplication.getApplication()
				.getCurrentUser().getUserId());
		params.add("feedId", mFeedId);

		final List<File> attachFiles = new ArrayList<File>();
		final List<Map<String, Object>> attachInfos = new ArrayList<Map<String, Object>>();
		File audioFile = new File(attachments.get(0).path);
		attachFiles.add(audioFile);
		Map<String, Object> mapper = new HashMap<String, Object>();
		mapper.put("attachType", AttachTypeConstant.ATTACH_TYPE_AUDIO);
		mapper.put("duration", attachments.get(0).duration);
		mapper.put("fileName", audioFile.getName());
		attachInfos.add(mapper);

		// replyUserId is sent only when the target is someone other than the sender; the same rule
		// decides the toUser of the local model later.
		if (!TextUtils.isEmpty(mToUserId)
				&& !TextUtils.equals(mToUserId, mSendUserId)) {
			params.add("replyUserId", mToUserId);
		}
		final String conUrl = UrlConfig.Comment;
		// The token is checked before the dialog is shown and before the timeout is armed, so a
		// missing token leaves nothing pending.
		if (EClassApplication.getApplication().getToken(conUrl) == null) {
			ToastUtil.showErrorToast(mContext,
					AppUtils.getString(R.string.info_token_fail));
			return;
		}
		showLoadingDialog(AppUtils.getString(R.string.comment_post_ing));
		Gson gson = new Gson();
		String attchInfosString = gson.toJson(attachInfos);
		params.add("attachInfo", attchInfosString);
		params.add("content", "");
		isTimeOut = false;
		ApiHttpManager.getManager().sendComment(conUrl, params,
				new TextHttpResponseHandler() {
					// Kept as a field so the upload callbacks below can still read the comment id
					// once the upload finishes.
					private Map<String, Object> resultMap;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) {
						if (TextUtils.isEmpty(result)) {
							mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
							return;
						}
						resultMap = ApiHttpManager.getManager().handleResponse(
								conUrl, result, attachFiles);
						// The success check reads filterData when the parsed response has it, and
						// otherwise the raw body.
						String checkText = resultMap!=null && resultMap.containsKey("filterData") ? (String) resultMap.get("filterData") : result;
						// When isSuccessComment is false a failure is posted, so the wait
						// ends without the pending timeout.
						if (GroupUtil.isSuccessComment(mContext, checkText)) {
							// The comment counts as accepted only when status_id is 0; the cast
							// assumes the parsed map stores it as an Integer.
							if (resultMap != null
									&& (Integer) resultMap.get("status_id") == 0) {
								// On the audio path attachFiles always holds the one audio file,
								// so this branch always uploads before the model is built.
								if (attachFiles.size() > 0) {
									ApiHttpManager.getManager().handleUploadFile(
											(List<UploadFileInfos>) resultMap
													.get("fileInfos"),
											attachFiles, new UploadFileInerface() {

												@Override
												public void start(
														UploadFileInfos obj,
														String url, String params) {
												}

												@Override
												public void onSuccess() {
													// The local comment model is built only after every
													// file upload reports success; an upload failure
													// posts MSG_FAILURE instead.
													handleAudioComment(
															resultMap.get("id")
																	+ "",
															attachments);
												}

												@Override
												public void onFail(
														UploadFileInfos obj,
														String url,
														String params,
														String filePath) {
													mHandler.obtainMessage(
															MSG_FAILURE)
															.sendToTarget();
												}
											});
								} else {
									handleAudioComment(
											resultMap.get("id") + "",
											attachments);
								}
							} else {
								mHandler.obtainMessage(MSG_FAILURE)
										.sendToTarget();
							}

						} else {
							mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
					}
				});
		// The timeout is armed after the request is handed off; a success or failure message
		// removes it, and otherwise it fires after 120000 ms.
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIME_OUT_COMMENT);
	}

	private void sendImageTextComment(final String comment,
			final ArrayList<CommentAttachInfo> attachments) {
		// The limit is on the raw text: 200 characters are sent, while 201 show a notice and
		// return without sending.
		if (comment.length() > 200) {
			ToastUtil.showNoticeToast(mContext,
					AppUtils.getString(R.string.group_comment_too_long));
			return;
		}
		RequestParams params = new RequestParams();
		params.add("userId", EClassApplication.getApplication()
				.getCurrentUser().getUserId());
		params.add("feedId", mFeedId);

		if (!TextUtils.isEmpty(mToUserId)
				&& !TextUtils.equals(mToUserId, mSendUserId)) {
			params.add("replyUserId", mToUserId);
		}
		final String conUrl = UrlConfig.Comment;
		if (EClassApplication.getApplication().getToken(conUrl) == null) {
			ToastUtil.showErrorToast(mContext,
					AppUtils.getString(R.string.info_token_fail));
			return;
		}
		// The loading dialog appears only when images are attached; a text-only comment is sent
		// without one.
		if (attachments.size() > 0) {
			showLoadingDialog(AppUtils.getString(R.string.comment_post_ing));
		}
		final List<File> attachFiles = new ArrayList<File>();
		final List<Map<String, Object>> attachInfos = new ArrayList<Map<String, Object>>();
		File file;
		Map<String, Object> mapper;
		// Each attachment becomes one upload file plus an info entry with duration 0, and the
		// entries are serialized together as attachInfo.
		for (CommentAttachInfo info : attachments) {
			file = new File(info.path);
			attachFiles.add(file);
			mapper = new HashMap<String, Object>();
			mapper.put("attachType", AttachTypeConstant.ATTACH_TYPE_IMAGE);
			mapper.put("duration", 0);
			mapper.put("fileName", file.getName());
			attachInfos.add(mapper);
		}
		// The comment is escaped and then URL-encoded as UTF-8. If escaping throws, the content
		// stays empty. If encoding throws, the escaped but unencoded text is sent.
		String escapeComment = "";
		try {
			escapeComment = Util.escapeJavaString(comment);
			escapeComment = URLEncoder.encode(escapeComment, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		String attchInfosString = gson.toJson(attachInfos);
		params.put("attachInfo", attchInfosString);
		params.put("content", escapeComment);
		isTimeOut = false;
		ApiHttpManager.getManager().sendComment(conUrl, params,
				new TextHttpResponseHandler() {
					// Holds the parsed response so the upload callbacks can read the new comment's
					// id.
					private Map<String, Object> resultMap;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) {
						if (TextUtils.isEmpty(result)) {
							mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
							return;
						}
						resultMap = ApiHttpManager.getManager().handleResponse(
								conUrl, result, attachFiles);
						
						String checkText = resultMap!=null && resultMap.containsKey("filterData") ? (String) resultMap.get("filterData") : result;
						if (GroupUtil.isSuccessComment(mContext, checkText)) {
							if (resultMap != null
									&& (Integer) resultMap.get("status_id") == 0) {
								if (attachFiles.size() > 0) {
									ApiHttpManager.getManager().handleUploadFile(
											(List<UploadFileInfos>) resultMap
													.get("fileInfos"),
											attachFiles, new UploadFileInerface() {

												@Override
												public void start(
														UploadFileInfos obj,
														String url, String params) {
												}

												@Override
												public void onSuccess() {
													// The model receives the original comment, not the
													// escaped and encoded form sent to the server, so
													// the local view shows the text as typed.
													handleComment(
															resultMap.get("id")
																	+ "",
															attachments,
															comment);
												}

												@Override
												public void onFail(
														UploadFileInfos obj,
														String url,
														String params,
														String filePath) {
													mHandler.obtainMessage(
															MSG_FAILURE)
															.sendToTarget();
												}
											});
								} else {
									handleComment(resultMap.get("id") + "",
											attachments, comment);
								}
							} else {
								mHandler.obtainMessage(MSG_FAILURE)
										.sendToTarget();
							}

						} else {
							mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
					}
				});
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIME_OUT_COMMENT);
	}

	/**
	 * Builds the locally shown audio comment with empty text; Integer.parseInt requires mFeedId to
	 * be numeric, or it throws.
	 */
	private void handleAudioComment(String id, ArrayList<CommentAttachInfo> attachments) {
		CommentModel commentModel = new CommentModel();
		commentModel.setCommentId(id);
		commentModel.setContent("");
		commentModel.setCreateTime(DateUtil.getCurrentDate().getTime());
		commentModel.setFeedId(Integer.parseInt(mFeedId));

		ArrayList<FeedAttachmentModel> attachmentModels = new ArrayList<FeedAttachmentModel>();
		String path = attachments.get(0).path;
		// The raw local path fills all three path arguments and the recorded duration is carried
		// over; setLocal marks the attachment as the on-device file.
		FeedAttachmentModel model = new FeedAttachmentModel(new File(path)
				.getName(), path, path, path, 1,
				attachments.get(0).duration);
		model.setLocal(true);
		attachmentModels.add(model);
		commentModel.setAttachments(attachmentModels);

		if (!TextUtils.isEmpty(mToUserId)
				&& !TextUtils.equals(mToUserId, mSendUserId)) {
			UserModel userModel = new UserModel();
			userModel.setUserId(mToUserId);
			userModel.setUserName(mToUserName);
			commentModel.setToUser(userModel);
		} else {
			commentModel.setToUser(null);
		}
    commentModel.setFromUser(EClassApplication.getApplication().buildUserModelByRole());
    // Removes the timeout before posting success, so even if the handler's own removal ran later,
    // no timeout could be reported for this comment.
    mHandler.removeMessages(MSG_TIMEOUT);
    Message msg = Message.obtain();
    msg.what = MSG_SUCCESS;
    msg.obj = commentModel;
    mHandler.sendMessage(msg);
	}

	private void handleComment(final String id, final ArrayList<CommentAttachInfo> attachments,
			final String content) {
		// build the comment model and pass it to the listener
		CommentModel commentModel = new CommentModel();
		commentModel.setCommentId(id);
		commentModel.setContent(content);
		commentModel.setCreateTime(DateUtil.getCurrentDate().getTime());
		commentModel.setFeedId(Integer.parseInt(mFeedId));

		if (attachments.size() > 0) {
			ArrayList<FeedAttachmentModel> attachmentModels = new ArrayList<FeedAttachmentModel>();
			String path = attachments.get(0).path;
			FeedAttachmentModel model = new FeedAttachmentModel(new File(path)
					.getName(), "file://" + path, "file://" + path,
					"file://" + path, 0, 0L);
			attachmentModels.add(model);
			commentModel.setAttachments(attachmentModels);
		}

		// The target user is attached only for a reply to someone else; a comment on one's own
		// feed gets a null toUser.
		if (!TextUtils.isEmpty(mToUserId)
				&& !TextUtils.equals(mToUserId, mSendUserId)) {
			UserModel userModel = new UserModel();
			userModel.setUserId(mToUserId);
			userModel.setUserName(mToUserName);
			commentModel.setToUser(userModel);
		} else {
			commentModel.setToUser(null);
		}

    commentModel.setFromUser(EClassApplication.getApplication().buildUserModelByRole());
    mHandler.removeMessages(MSG_TIMEOUT);
    Message msg = Message.obtain();
    msg.what = MSG_SUCCESS;
    msg.obj = commentModel;
    mHandler.sendMessage(msg);
	}

	private void showLoadingDialog(String msg) {
		// Closes any dialog still open before creating a new one, so only one loading dialog is
		// tracked in mLoadingDialog.
		DialogUtil.cancelDialog(mLoadingDialog);
		mLoadingDialog = DialogUtil.createLoadingDialog(mContext, msg);
		mLoadingDialog.show();
	}

	/**
	 * Receives exactly one outcome per sent comment through mHandler: success with the built
	 * model, or failure or timeout with null.
	 */
	public interface OnCommentResponseListener {
		/**
		 * 回复评论响应
		 * 
		 * @param model
		 */
		public void onCommentResponse(int status, CommentModel model);
	}

  /**
   * Removing every message drops the pending timeout and any queued result. Network callbacks that
   * arrive later can still post to mHandler, but with mListener cleared they reach no listener.
   */
  public void onDestroy() {
    mHandler.removeCallbacksAndMessages(null);
    mListener = null;
    DialogUtil.cancelDialog(mLoadingDialog);
    mLoadingDialog = null;
  }
}
