/*
 * Static helpers for the group feed screens: they turn server JSON into feed models, pick
 * placeholder text, size audio views, format byte counts and start detail, attachment and image
 * viewer screens. Homework feeds go through peiHeJieKou, which picks one of two parsers by
 * typeExt. Each parser reads the feed's infoExt JSON with Gson, copies values onto the feed and
 * its homework assignment, and passes the attachment lists to a shared merge step. The feed
 * navigation helpers read the user's role and the application object's class data, and either post
 * an EventBus event to close an open comment box or launch an activity with data in a Bundle. Link
 * handling swaps URLSpans for a span that opens links through MediaManager.
 */
package com.iflytek.eclass.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.FleafLinkify;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.JXTMain;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.fragments.TrendsFilteredByTagFragment;
import com.iflytek.eclass.media.MediaManager;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.EvaluateResult;
import com.iflytek.eclass.models.ExtInfoAttachmentModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedInfoExtModel;
import com.iflytek.eclass.models.FeedInfoExtModelTask;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.FeedPcAttachView;
import com.iflytek.eclass.views.ImagePagerView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.eclass.views.TrendsFilteredByTagActivity;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.eclass.widget.RectAudioView;
import com.iflytek.utilities.Util;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUtil {
	/**
	 * Builds a one-item menu whose single entry copies the TextView's current text to the
	 * clipboard and confirms with a toast; the dialog is already shown when returned, so callers
	 * get it only to track or dismiss it.
	 */
	public static Dialog longClick(final Context context, final TextView et) {
		AlertDialog dia = new AlertDialog.Builder(context).setItems(new String[] { "复制", },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String string = et.getText().toString();
						copy(string, context);
						Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					}
				}).create();
		dia.setCanceledOnTouchOutside(true);
		dia.show();
		return dia;
	}

	@SuppressWarnings("deprecation")
	private static void copy(String content, Context context) {
		// Uses the older android.text.ClipboardManager API, hence the deprecation suppression; the
		// text is trimmed before copying, so "  hi " lands as "hi".
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	public static boolean isSuccessComment(Context context, String result) {
		JSONObject json = null;
		// Starts true, so only a parsed response whose statusCode is not "0" counts as failure; if
		// result is not valid JSON or lacks statusCode, the JSONException is only printed and true
		// is returned.
		boolean isSuccess = true;
		try {
			json = new JSONObject(result);
			if (!json.getString("statusCode").equals("0")) {
				// The server's statusMsg is shown to the user before the failure is reported.
				ToastUtil.showNoticeToast(context, json.getString("statusMsg"));
				isSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static String getMd5Value(String sSecret) {
		try {
			// Hex-encodes the MD5 digest of the string's bytes in the platform default charset,
			// two lowercase digits per byte, giving 32 characters.
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so -1 becomes 255 ("ff") after adding 256; values under 16 get
				// a leading zero, so 10 prints "0a" rather than "a".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Falls back to an empty string when the MD5 algorithm is unavailable.
			return "";
		}
	}

	/**
	 * 整理作业发布和作业提交返回的数据解析数据
	 * 
	 * @param feedList
	 */
	public static void peiHeJieKou(ArrayList<FeedModel> feedList) {
		// Each feed is handled in its own try block, so an exception from one feed is logged and
		// the loop goes on; feeds of any other typeExt are left untouched.
		for (int i = 0; i < feedList.size(); i++) {
			try {
				if (feedList.get(i).getTypeExt() == AttachTypeConstant.TWEET_TYPE_HOMEWORK_PUBLISH) {
					peiHeJieKou1(feedList.get(i));
				} else if (feedList.get(i).getTypeExt() == AttachTypeConstant.TWEET_TYPE_HOMEWORK_SUBMIT) {
					peiHeJieKou2(feedList.get(i));
				}
			} catch (Exception e) {
				LogUtil.error("Peihejiekou", "interfaceError");
			}
		}
	}

	/**
	 * 解析作业发布的扩展信息
	 * 
	 * @param result
	 * @throws UnsupportedEncodingException
	 */
	public static void peiHeJieKou1(FeedModel result) throws UnsupportedEncodingException {
		try {
			Gson gson = new Gson();
			Type infoExtType = new TypeToken<FeedInfoExtModel>() {
			}.getType();
			// A parse failure, or a null model, reaches the outer catch, which only logs the raw
			// string and leaves any values already copied in place.
			FeedInfoExtModel infoExtModel = gson.fromJson(result.getInfoExt(), infoExtType);

			LogUtil.debug("InfoExt", result.getInfoExt());
			int count = 0;
			try {
				// A commitState entry under key "0" equal to 0 means the model's own commitCount
				// is used; otherwise the per-class entries are summed, but only for classes in the
				// application's class list. Example: commitState {"A":3,"B":5,"C":2} with a class
				// list of A and B gives 3 + 5 = 8, and C is ignored.
				Integer state = infoExtModel.getCommitState().get("0");
				if (state != null && state == 0) {
					count = infoExtModel.getCommitCount();
				} else {
					// CommitState 中 key 为 classId，value 为提交人数，直接相加得到提交人数
					for (int i = 0; i < EClassApplication.getApplication().getClassList().size(); i++) {
						Integer countTemp = infoExtModel.getCommitState().get(
								EClassApplication.getApplication().getClassList().get(i)
										.getClassId());
						if (countTemp != null) {
							count += countTemp;
						}
					}
				}
				result.getHomeworkAssign().setCommitCount(count);
			} catch (Exception e) {
				// Any exception while counting, such as a missing commitState map, falls back to
				// the model's commitCount.
				result.getHomeworkAssign().setCommitCount(infoExtModel.getCommitCount());
			}

			result.getHomeworkAssign().setCommitState(infoExtModel.getCommitState());
			result.getHomeworkAssign().setContent(infoExtModel.getContent());
			result.getHomeworkAssign().setDeadline(infoExtModel.getDeadline());
			result.getHomeworkAssign().setHomeworkAssignId(infoExtModel.getHomeworkAssignId());
			result.getHomeworkAssign().setTitle(infoExtModel.getTitle());
			result.getHomeworkAssign().setCommitType(infoExtModel.getCommitType());
			// The homework content also replaces the feed's own content, not only the
			// assignment's.
			result.setContent(infoExtModel.getContent());
			// The boolean substitute flag is stored on the assignment as 1 or 0.
			if (infoExtModel.isSubstitue()) {
				result.getHomeworkAssign().setIsSubstitute(1);
			} else {
				result.getHomeworkAssign().setIsSubstitute(0);
			}

			result.getHomeworkAssign().setSubstituteUserName(infoExtModel.getSubstitueUserName());
			// Attachments are merged last, so a failure there still leaves every field above
			// already set.
			setInfoAttachTrans(result.getAttachments(), infoExtModel.getAttachList());
		} catch (Exception e) {
			LogUtil.error("InfoExt", result.getInfoExt());
		}

	}

	/**
	 * 解析作业提交的扩展信息
	 * 
	 * @param feedDetails
	 * @throws UnsupportedEncodingException
	 */
	public static void peiHeJieKou2(FeedModel feedDetails) throws UnsupportedEncodingException {
		try {
			Gson gson = new Gson();
			Type infoExtType = new TypeToken<FeedInfoExtModelTask>() {
			}.getType();
			// Same Gson step as peiHeJieKou1 but into FeedInfoExtModelTask, which carries the
			// submission: answer content, commit id, appraisal and evaluation result.
			FeedInfoExtModelTask infoExtModel = gson.fromJson(feedDetails.getInfoExt(), infoExtType);
			LogUtil.debug("InfoExt", feedDetails.getInfoExt());
			feedDetails.getHomeworkAssign().setContent(infoExtModel.getAnswerContent());
			feedDetails.getHomeworkAssign().setHomeworkAssignId(infoExtModel.getHomeworkAssignId());
			feedDetails.getHomeworkAssign().setTitle(infoExtModel.getTitle());
			feedDetails.getHomeworkAssign().setType(infoExtModel.getType());
			// Appending "" stores the commit id as a string, so a value of 57 is saved as "57".
			feedDetails.setHomeworkCommitId(infoExtModel.getHomeworkCommitId() + "");
			feedDetails.setAnswerPubTime(infoExtModel.getAnswerPubTime());
			// A failing appraise read is caught here so the appraisal defaults to 0 and parsing
			// continues.
			try {
				feedDetails.setHomeworkAppraise(infoExtModel.getAppraise());
			} catch (Exception e) {
				feedDetails.setHomeworkAppraise(0);
			}

			feedDetails.getHomeworkAssign().setOwnerId(infoExtModel.getHomeworkOwnerId());
			feedDetails.getHomeworkAssign().setErrorRate(infoExtModel.getErrorRate());
			// 类型为 2、3 的作业不处理附件
			if (feedDetails.getHomeworkAssign().getType() != 3 && feedDetails.getHomeworkAssign().getType() != 2) {
				setInfoAttachTrans(feedDetails.getAttachments(), infoExtModel.getAttachList());
			}
			// The evaluation result is copied field by field into a new EvaluateResult; if the
			// parsed model has no evalResult, the outer catch is reached and setEvaluateResult
			// never runs, though the fields above stay set.
			EvaluateResult evalResult = new EvaluateResult();
			evalResult.setAccuracyScore(infoExtModel.getEvalResult().getAccuracyScore());
			evalResult.setFluencyScore(infoExtModel.getEvalResult().getFluencyScore());
			evalResult.setSpeakingSpeed(infoExtModel.getEvalResult().getSpeakingSpeed());
			evalResult.setSndId(infoExtModel.getEvalResult().getSndId());
			evalResult.setTotalScore(infoExtModel.getEvalResult().getTotalScore());
			evalResult.setContent(infoExtModel.getEvalResult().getContent());
			evalResult.setIntegrity(infoExtModel.getEvalResult().getIntegrity());
			evalResult.setDetail(infoExtModel.getEvalResult().getDetail());
			feedDetails.setEvaluateResult(evalResult);
		} catch (Exception e) {
			LogUtil.error("InfoExt", feedDetails.getInfoExt());
		}

	}

	/**
	 * 附件处理
	 * 
	 * @param feedAttachmentModels
	 * @param extInfoAttachmentModels
	 */
	private static void setInfoAttachTrans(ArrayList<FeedAttachmentModel> feedAttachmentModels,
			ArrayList<ExtInfoAttachmentModel> extInfoAttachmentModels) {
		if (feedAttachmentModels == null || feedAttachmentModels.size() > 0) {
			feedAttachmentModels = new ArrayList<FeedAttachmentModel>();
		}
		// 先添加类型不为 4 的附件
		for (int i = 0; i < extInfoAttachmentModels.size(); i++) {
			if (extInfoAttachmentModels.get(i).getHomeworkAttachType() != 4) {
				// Each entry is copied into a new FeedAttachmentModel; size maps to attachSize,
				// type to attachType and cycoreFileId to fileId, while homeworkAttachType itself
				// is not carried over.
				FeedAttachmentModel feedAttachmentModel = new FeedAttachmentModel();
				feedAttachmentModel.setAttachId(extInfoAttachmentModels.get(i).getAttachId());
				feedAttachmentModel.setAttachName(extInfoAttachmentModels.get(i).getAttachName());
				feedAttachmentModel.setAttachSize(extInfoAttachmentModels.get(i).getSize());
				feedAttachmentModel.setDownloadUrl(extInfoAttachmentModels.get(i).getDownloadUrl());
				feedAttachmentModel.setPreviewUrl(extInfoAttachmentModels.get(i).getPreviewUrl());
				feedAttachmentModel.setThumbUrl(extInfoAttachmentModels.get(i).getThumbUrl());
				feedAttachmentModel.setDuration(extInfoAttachmentModels.get(i).getDuration());
				feedAttachmentModel.setAttachType(extInfoAttachmentModels.get(i).getType());
				feedAttachmentModel.setViewCount(extInfoAttachmentModels.get(i).getViewCount());
				feedAttachmentModel.setFileId(extInfoAttachmentModels.get(i).getCycoreFileId());
				feedAttachmentModels.add(feedAttachmentModel);
			}
		}

		// Runs only after every non-type-4 entry is placed, so each type-4 index points into that
		// finished list. Example: non-type-4 entries give [a, b, c]; a type-4 entry d with index 1
		// removes b and is inserted there, giving [a, d, c].
		for (int i = 0; i < extInfoAttachmentModels.size(); i++) {
			// 类型为 4 的附件按 index 替换掉原位置的附件
			if (extInfoAttachmentModels.get(i).getHomeworkAttachType() == 4) {

				FeedAttachmentModel feedAttachmentModel = new FeedAttachmentModel();
				feedAttachmentModel.setAttachId(extInfoAttachmentModels.get(i).getAttachId());
				feedAttachmentModel.setAttachName(extInfoAttachmentModels.get(i).getAttachName());
				feedAttachmentModel.setAttachSize(extInfoAttachmentModels.get(i).getSize());
				feedAttachmentModel.setDownloadUrl(extInfoAttachmentModels.get(i).getDownloadUrl());
				feedAttachmentModel.setPreviewUrl(extInfoAttachmentModels.get(i).getPreviewUrl());
				feedAttachmentModel.setThumbUrl(extInfoAttachmentModels.get(i).getThumbUrl());
				feedAttachmentModel.setDuration(extInfoAttachmentModels.get(i).getDuration());
				feedAttachmentModel.setAttachType(extInfoAttachmentModels.get(i).getType());
				feedAttachmentModel.setViewCount(extInfoAttachmentModels.get(i).getViewCount());
				feedAttachmentModel.setFileId(extInfoAttachmentModels.get(i).getCycoreFileId());
				// A bad index that makes remove or add throw IndexOutOfBoundsException is only
				// logged, and the loop goes on with the next entry.
				try {
					feedAttachmentModels.remove(extInfoAttachmentModels.get(i).getIndex());
					feedAttachmentModels.add(extInfoAttachmentModels.get(i).getIndex(), feedAttachmentModel);
				} catch (IndexOutOfBoundsException e) {
					LogUtil.error("GroupUtil", "数组越界错误，服务端返回数据异常");
				}

			}
		}

	}

	/**
	 * 将无文字的说说 添加 有图片 有语音
	 */
	public static String fillNonText(String content, ArrayList<FeedAttachmentModel> attachmentModels) {
		// Placeholder text is produced only when content is empty and there is at least one
		// attachment; non-empty content comes back unchanged.
		if (content.length() <= 0 && attachmentModels.size() >= 1) {
			// The first attachment decides: a PPT or Word file gives "[附件]", otherwise the number
			// of attachments picks the label.
			if ((attachmentModels.size() > 0 && attachmentModels.get(0).getAttachType() != AttachTypeConstant.ATTACH_TYPE_PPT)&&(attachmentModels.size() > 0 && attachmentModels.get(0).getAttachType() != AttachTypeConstant.ATTACH_TYPE_WORD)) {

				// With one attachment, a type other than image, audio, HANZIBISHUN or video leaves
				// content as the empty string.
				if (attachmentModels.size() == 1) {
					if (attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
						content = "[图片]";
					} else if (attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO) {
						content = "[音频]";
					} else if (attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_HANZIBISHUN) {
						content = "[汉字笔顺]";
					} else if (attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_VIDEO) {
						content = "[视频]";
					}
				} else if (attachmentModels.size() == 2) {
					// With two attachments, audio at either position gives "[图片][音频]"; three or
					// more always give "[图片]".
					if (attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO || attachmentModels.get(1).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO) {
						content = "[图片][音频]";
					} else {
						content = "[图片]";
					}
				} else {
					content = "[图片]";
				}

			} else {

				content = "[附件]";
			}
		}
		return content;
	}


	/**
	 * 跳转到详情
	 * 
	 * @param context
	 * @param feedModel
	 */
	public static void goIntent(Context context, FeedModel feedModel, boolean isCommentShow) {
		// While a comment box is open the tap only posts an event to close it and no screen opens;
		// a TrendsFilteredByTagActivity context gets the _TAG variant of the event.
		if (isCommentShow) {
			if (context instanceof TrendsFilteredByTagActivity) {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
			} else {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(EClassApplication.getApplication(), FeedDetailView.class);
			Bundle bundle = new Bundle();
			// The feed travels as a Serializable under the key "feedInfo".
			bundle.putSerializable("feedInfo", feedModel);
			// Only a teacher on the main screen gets a class_id extra, read from the GroupFragment
			// in the main tab container; it is "" when another fragment is showing.
			if(context instanceof JXTMain && AppUtils.isTeacher()) {
				final String cid = getGroupFragmentClassId((JXTMain)context);
				LogUtil.debug("GroupUtil", "goIntent(), retrieved class id: " + cid);
				bundle.putString("class_id", cid);
			}
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到作业详情
	 * 
	 * @param context
	 * @param feedModel
	 */
	public static void goTaskIntent(Context context, FeedModel feedModel, boolean isCommentShow) {
		if (isCommentShow) {
			if (context instanceof TrendsFilteredByTagActivity) {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
			} else {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(EClassApplication.getApplication(), TaskDetailView.class);
			Bundle bundle = new Bundle();
			// Unlike goIntent, the feed goes under "FeedModel" and the assignment id is added as
			// "taskId", so the feed must already have its homework assignment set.
			bundle.putSerializable("FeedModel", feedModel);
			bundle.putSerializable("taskId", feedModel.getHomeworkAssign().getHomeworkAssignId());
			if(context instanceof JXTMain && AppUtils.isTeacher()) {
				// Here the teacher's class id comes from the application's curGroupClassId field
				// rather than from the visible fragment.
				final String cid = EClassApplication.getApplication().curGroupClassId;
				LogUtil.debug("GroupUtil", "goTaskIntent(), retrieved class id: " + cid);
				bundle.putString("class_id", cid);
			}
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	public static void goIntentAttachList(Context context, ArrayList<FeedAttachmentModel> feedAttachmentModels,
			boolean isCommentShow) {
		if (isCommentShow) {
			if (context instanceof TrendsFilteredByTagActivity) {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TAG));
			} else {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT));
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(EClassApplication.getApplication(), FeedPcAttachView.class);
			Bundle bundle = new Bundle();
			// The whole attachment list goes to FeedPcAttachView under "attaches"; like the other
			// feed navigation helpers, nothing opens while a comment box is showing.
			bundle.putSerializable("attaches", feedAttachmentModels);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	/**
	 * 设置音频宽度(小球)
	 * 
	 * @param length
	 */
	public static void setRecordWidth(AudioPlayView audioView, int length) {
		// The cast requires the view to sit in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioView.getLayoutParams();
		// 录音长度小于2分钟时宽度按比例扩大
		if (length < 120) {
			// Width grows from 3 to 6 times the height over 0 to 120 seconds, in integer math:
			// with height 40 and length 60 it is 120 + 120*60/120 = 180, and lengths of 120 or
			// more are held at 240.
			params.width = params.height * 3 + params.height * 3 * length / 120;
		} else {
			params.width = params.height * 6;
		}
		audioView.setLayoutParams(params);
	}

	/**
	 * 设置音频宽度(长方形)
	 * 
	 * @param length
	 */
	public static void setRecordWidth(RectAudioView audioView, int length) {
		// Same width rule as the AudioPlayView overload, applied to the rectangular view.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioView.getLayoutParams();
		// 录音长度小于2分钟时宽度按比例扩大
		if (length < 120) {
			params.width = params.height * 3 + params.height * 3 * length / 120;
		} else {
			params.width = params.height * 6;
		}
		audioView.setLayoutParams(params);
	}

	/**
	 * 获取文件名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		// With no "/", lastIndexOf gives -1 and the whole string is returned; "a/b/c.mp3" gives
		// "c.mp3", and a trailing slash gives "".
		return url.substring(url.lastIndexOf("/") + 1);

	}


	/**
	 * 图片浏览
	 * 
	 * @param position
	 * @param urls
	 */
	public static void imageBrower(Context context, int position, String[] urls) {
		// The URL array and the starting position go to ImagePagerView under "image_urls" and
		// "image_index".
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * 图片浏览(带缩略图)
	 * 
	 * @param position
	 * @param urls
	 */
	public static void imageBrower(Context context, int position, String[] urls, String[] thumbUrls,
			int[] thumbImageWidths, int[] thumbImageHeights) {
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("thumb_image_height", thumbImageWidths);
		intent.putExtra("thumb_image_width", thumbImageHeights);
		intent.putExtra("thumb_image_urls", thumbUrls);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * 带音频的图片浏览
	 * 
	 * @param position
	 * @param urls
	 */
	public static void audioImageBrowers(Context context, int position, String[] urls, String audioParams,
			String[] thumbUrls, int[] thumbImageWidths, int[] thumbImageHeights) {
		// Adds audioParams under "image_audio" next to the image and thumbnail extras.
		Intent intent = new Intent(context, ImagePagerView.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("thumb_image_height", thumbImageWidths);
		intent.putExtra("thumb_image_width", thumbImageHeights);
		intent.putExtra("thumb_image_urls", thumbUrls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_audio", audioParams);
		context.startActivity(intent);
	}

	/**
	 * 字节转换
	 * 
	 * @param byteCount
	 * @param format
	 */
	public static String byteConversion(int byteCount, String format) {
		// format is a DecimalFormat pattern; counts under 1048576 are shown in K and larger ones
		// in M. With "0.0", 2048 gives "2.0K" and 1572864 gives "1.5M".
		DecimalFormat df = new DecimalFormat(format);
		return byteCount < 1024 * 1024 ? df.format((double) byteCount / 1024) + "K" : df.format((double) byteCount / 1048576) + "M";
	}

	/**
	 * 判断附件是否全部为图片(类型 0)
	 * 
	 * @param feedAttachmentModels
	 */
	public static boolean isAttchAllPic(ArrayList<FeedAttachmentModel> feedAttachmentModels) {
		// An empty list counts as all pictures and returns true; the loop stops at the first
		// non-image attachment.
		boolean isAllPic = true;
		for (int i = 0; i < feedAttachmentModels.size(); i++) {
			if (feedAttachmentModels.get(i).getAttachType() != AttachTypeConstant.ATTACH_TYPE_IMAGE) {
				isAllPic = false;
				break;
			}
		}
		return isAllPic;
	}

	public static boolean isNotice(FeedModel feed, boolean isAuthInfoSms) {
		if (feed == null) {
			return false;
		} else {
			// A feed counts as a notice only when isAuthInfoSms is true and one of its labels has
			// id 1; with the flag false the result is always false.
			for (int i = 0; i < feed.getLabels().size(); i++) {
				if (feed.getLabels().get(i).getLabelId() == 1) {
					if (isAuthInfoSms) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Click span that startLink puts in place of each URLSpan: it keeps the paint's link colour
	 * but drops the underline, and a tap opens the URL through MediaManager's startWebBrowser.
	 */
	public static class MyURLSpan extends ClickableSpan {
		private Context mContext = null;
		private String mUrl = "";

		public MyURLSpan(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			MediaManager.getManager(mContext).startWebBrowser(mUrl);
		}

	}

	public static void startLink(Context context, TextView tvLinked) {
		if (tvLinked == null || tvLinked.getText() == null) {
			return;
		}

		// The text is set again and read back; only a Spannable result goes on to link processing.
		tvLinked.setText(tvLinked.getText());
		CharSequence content = tvLinked.getText();
		if (content instanceof Spannable) {
			Spannable sp = (Spannable) content;

			// FleafLinkify.addUrlLinks runs on the Spannable first, and every URLSpan then found
			// across the whole text is collected.
			FleafLinkify.addUrlLinks(sp);
			URLSpan[] spans = sp.getSpans(0, content.length(), URLSpan.class);

			if (spans == null || spans.length <= 0) {
				return;
			}

			// 处理链接问题
			SpannableString builder = new SpannableString(content);

			for (URLSpan span : spans) {
				int start = builder.getSpanStart(span);
				int end = builder.getSpanEnd(span);
				builder.removeSpan(span);
				builder.setSpan(new MyURLSpan(context, span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvLinked.setText(builder);
		}
	}

	public static void deleteExpProcess(String result, Context context) {
		JSONObject json;
		try {
			json = new JSONObject(result);
			// For code "310" the already-deleted message shows only after the first subErrors
			// entry is read; a missing or empty subErrors array, like any other exception, is
			// printed and no toast appears. Any other code shows the connect-timeout toast.
			if (json.getString("code").equals("310")) {
				json.getJSONArray("subErrors").getJSONObject(0);
				ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.group_trend_ever_delete));
			} else {
				NetAlertEnum.CONNECT_TIMEOUT.showToast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前用户为发布者且指定了接收人时返回部分人可见的文字，否则返回空串
	 * @param feedModel
	 * @return
	 */
	public static String getTrendVisibilityText(FeedModel feedModel) {
		String ret = "";
		final String userId = EClassApplication.getApplication().getCurrentUser().getUserId();
		final List<ClazzModel> trendClazzList = feedModel.getClazzs();
		final List<UserModel> receiversList = feedModel.getRecievers();

		// The current user's id is compared with the owner's id via equals, so the current user
		// must have a non-null id.
		if(userId.equals(feedModel.getOwner().getUserId())) {
			if(Util.isEmptyList(receiversList)) {
				if(!Util.isEmptyList(trendClazzList)) {
					if(trendClazzList.size() == 1) {
					}
				}
			}
			else {
				ret = AppUtils.getString(R.string.partial_people);
			}
		}

		return ret;
	}
	
	public final static String getGroupFragmentClassId(JXTMain context) {
		String classId = "";
		// Returns "" unless the fragment filling the main tab container is a GroupFragment.
		final Fragment fragment = context.getSupportFragmentManager().findFragmentById(R.id.view_main_real_tab_content);
		if(fragment != null && fragment instanceof GroupFragment) {
			GroupFragment f = (GroupFragment)fragment;
			classId = f.getClassId();
		}
		return classId;
	}
	
	public final static String getTAGFragmentClassId(TrendsFilteredByTagActivity context) {
		String classId = "";
		// Same lookup for the tag-filtered screen, finding the fragment by the tag "fragment"
		// instead of by container id.
		final Fragment fragment = context.getSupportFragmentManager().findFragmentByTag("fragment");
		if(fragment != null && fragment instanceof TrendsFilteredByTagFragment) {
			TrendsFilteredByTagFragment f = (TrendsFilteredByTagFragment)fragment;
			classId = f.getClassId();
		}
		return classId;
	}
}
