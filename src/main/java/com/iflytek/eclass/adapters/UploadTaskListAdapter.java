/*
 * Lists upload records that did not finish, and lets the user retry or delete the failed ones.
 * getView fills each row with a type icon, a title and a status line (itemUploadStatus). For
 * status 2 it checks AsyncUploadService's live task map. When no live task is found, the
 * handleUnknown helpers either remove a finished record from the database or mark it failed (3) in
 * the database and in memory, then redraw the row. Retry clicks go through handleReuploadClick to
 * the tweet or homework resubmit path. Both paths share one loading-dialog field, which
 * showLoadingDialog replaces and commitFailure closes. Deletion is passed to the owning fragment's
 * deleteData.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.api.asyncupload.AsyncUpload;
import com.iflytek.eclass.api.asyncupload.AsyncUploadService;
import com.iflytek.eclass.api.asyncupload.HomeworkAsyncCommitImple;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.db.upload.TweetInfo;
import com.iflytek.eclass.fragments.UploadTaskListFragment;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.upload.UploadFailInfoBO;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未上传成功日志的adapter
 *
 */
public class UploadTaskListAdapter extends BaseAdapter {

	/**
	 * Caller's list, stored by reference, so rows reflect whatever the fragment puts in or removes
	 * from it.
	 */
	private List<UploadFailInfoBO> mListData;
	private Context mContext;

	private EclassDbManager mDBManager;

	/**
	 * Owning fragment: it handles delete requests and supplies the Activity the loading dialog is
	 * built on.
	 */
	private UploadTaskListFragment mUploadTaskListFragment;

	public UploadTaskListAdapter(Context context, List<UploadFailInfoBO> list, UploadTaskListFragment parentView) {
		this.mListData = list;
		this.mContext = context;
		this.mDBManager = EclassDbManager.getDbManager(mContext);
		this.mUploadTaskListFragment = parentView;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record, so code needing the record reads mListData
		// directly, as getView does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it to the parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_upload_task_adapter, parent, false);
			holder = new ViewHolder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.title_text);
			holder.statusTxt = (TextView) convertView.findViewById(R.id.status_text);
			holder.reuploadImg = (ImageView) convertView.findViewById(R.id.icon_reupload);
			holder.deleteView = (TextView) convertView.findViewById(R.id.delete_upload_recorder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UploadFailInfoBO data = mListData.get(position);

		//任务类型，image audio video
		taskType(holder, data.getFileType());

		// uploadFrom 2 marks a homework record and gets a "#…#" prefix. For example, title "Math"
		// with content "abc" gives "#Math#" followed by Util.Str2Unicode("abc"), and "#作业#" is
		// used when the decrypted title is empty.
		if (data.getUploadFrom() == 2) { //作业
			if (TextUtils.isEmpty(data.getHomeworkInfo().getDecryptHomeworktitle())) {
				holder.titleTxt.setText("#作业#" + Util.Str2Unicode(data.getContent()));
			} else {
				holder.titleTxt.setText(String.format("#%s#", data.getHomeworkInfo().getDecryptHomeworktitle()) + Util.Str2Unicode(data.getContent()));
			}
		} else {
			holder.titleTxt.setText(Util.Str2Unicode(data.getContent()));
		}

		//状态: uploading fail error
		itemUploadStatus(holder, data);

		// Copied into a final local so the anonymous listener below can capture it.
		final ViewHolder finalHolder = holder;
		// Listeners are reattached on every bind, so a recycled row acts on its current position,
		// and the record is reread from mListData at click time.
		holder.reuploadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleReuploadClick(mListData.get(position), finalHolder);
			}
		});

		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUploadTaskListFragment.deleteData(mListData.get(position));
			}
		});

		return convertView;
	}

	/**
	 * 设置任务icon(image/audio/video)
	 * @param viewHolder
	 * @param taskType
	 */
	private void taskType(ViewHolder viewHolder, int taskType) {
		// Any other type value leaves the icon untouched, so a recycled row keeps the previous
		// row's icon.
		switch (taskType) {
			case 1 : //视频
				viewHolder.iconImg.setImageResource(R.drawable.upload_ico_vedio);
				break;
			case 2 : //音频
				viewHolder.iconImg.setImageResource(R.drawable.upload_ico_audio);
				break;
			case 3 : //图片
				viewHolder.iconImg.setImageResource(R.drawable.upload_ico_pic);
				break;
		}
	}

	/**
	 * 获得应用的字符串资源
	 * @param id
	 * @return
	 */
	private String getString(int id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * 任务的状态(uploading/error/fail)
	 * @param viewHolder
	 * @param uploadFailInfo
	 */
	private void itemUploadStatus(ViewHolder viewHolder, UploadFailInfoBO uploadFailInfo) {
		// Computed for every status, but only the status 1 branch prints it. For example, three
		// attachments give "0/3" followed by the uploading string.
		int totalNum = getUploadFileNums(uploadFailInfo);
		StringBuilder uploadStausDes = new StringBuilder();
		switch (uploadFailInfo.getStatus()) {
			case 1 : //uploading
				uploadStausDes.append(0).append("/")
						  .append(totalNum)
				   		  .append(getString(R.string.uploading));
				viewHolder.reuploadImg.setVisibility(View.GONE);
				viewHolder.deleteView.setVisibility(View.GONE);
				viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.color_999));
				break;
			case 2 : //error
				// When no live task exists, handleExcept has already redrawn the row (as "完成上传" or
				// as failed), so the method returns early and the empty builder text below does
				// not overwrite it.
				if (handleExcept(uploadFailInfo, viewHolder, totalNum)) {
					AsyncUpload<?> task = AsyncUploadService.getCurrentUploadMap().get(uploadFailInfo.getId());
					uploadStausDes.append(task.getCurrentIndex()).append("/")
							.append(task.getFilesNum())
							.append(getString(R.string.uploading));
					viewHolder.reuploadImg.setVisibility(View.GONE);
					viewHolder.deleteView.setVisibility(View.GONE);
					viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.color_999));
				} else {
					return;
				}
				break;

			case 3 : //fail
				uploadStausDes.append(getString(R.string.upload_fail));
				viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_text_color_red));
				viewHolder.reuploadImg.setVisibility(View.VISIBLE);
				viewHolder.deleteView.setVisibility(View.VISIBLE);
				break;
		}
		// A status outside 1 to 3 sets an empty text and leaves the buttons as the recycled row
		// had them.
		viewHolder.statusTxt.setText(uploadStausDes.toString());
	}

	/**
	 * 获得远程要上传的数量
	 * @param uploadFailInfo
	 * @return
	 */
	private int getUploadFileNums(UploadFailInfoBO uploadFailInfo) {
		// Homework records count the Gson-parsed decrypted attachinfos list. Other records count
		// the "attachInfo" array, which is stored as a JSON string inside the decrypted params,
		// and a JSONException leaves the count at 0.
		int num = 0;
		switch (uploadFailInfo.getUploadFrom()) {
			case 2 : //作业
				HomeworkInfo homeworkInfo = uploadFailInfo.getHomeworkInfo();
				Type type = new TypeToken<ArrayList<FeedAttachmentModel>>(){}.getType();
				ArrayList<FeedAttachmentModel> attachs = new Gson().fromJson(homeworkInfo.getDecryptAttachinfos(), type);
				num = attachs.size();
				break;
			default :
				TweetInfo tweetInfo = uploadFailInfo.getTweetInfo();
				try {
					JSONObject tweetJsonObj = new JSONObject(tweetInfo.getDecryptParams());
					JSONArray uploadFileArray = new JSONArray(tweetJsonObj.optString("attachInfo"));
					num = uploadFileArray.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		return num;
	}

	/**
	 * 处理未知异常, 返回任务是否在上传中
	 * @param uploadFailInfo
	 * @param viewHolder
	 * @param totalNum
	 * @return
	 */
	private boolean handleExcept(UploadFailInfoBO uploadFailInfo, ViewHolder viewHolder, int totalNum) {
		boolean success = false;

		// The map is keyed by the record id, and the task counts as uploading only when an entry
		// exists under that id.
		SparseArray<AsyncUpload<?>> currentTaskMap = AsyncUploadService.getCurrentUploadMap();
		if (currentTaskMap == null || (currentTaskMap != null && currentTaskMap.get(uploadFailInfo.getId()) == null))  { //上传入口为空！
			switch (uploadFailInfo.getUploadFrom()) {
				case 2:
					handleUnknownHomework(viewHolder, uploadFailInfo, totalNum);
					break;
				default:
					handleUnKnown(viewHolder, uploadFailInfo, totalNum);
					break;
			}
		} else {
			success = true;
		}

		return success;
	}

	/**
	 * A tweet task counts as finished only when the database has zero pending files for its task
	 * id and no tweet row. Otherwise it is forced to status 3 and the row is redrawn through
	 * itemUploadStatus; that recursion ends because status 3 never reaches handleExcept.
	 */
	private void handleUnKnown(ViewHolder viewHolder, UploadFailInfoBO uploadFailInfo, int totalNum) {
		TweetInfo tweetInfo = uploadFailInfo.getTweetInfo();
		int taskId = tweetInfo.getTaskid();
		if (mDBManager.getUploadFilesNum(taskId) == 0 && mDBManager.queryTweetInfo(taskId) == null) { //上传过程中的异常中止(表示已经成功上传完)，表现层已经刷新！
			mDBManager.deleteTweetInfoByid(taskId);
			viewHolder.statusTxt.setText("完成上传 ");
		} else { //上传过程中的异常中止(直接将任务转变成fail状态)！
			// The database is written before the in-memory objects, so the redraw here and later
			// binds of this record both see status 3.
			mDBManager.updateTweetStatus(3, taskId);
			tweetInfo.setStatus(3);
			uploadFailInfo.setStatus(tweetInfo.getStatus());
			itemUploadStatus(viewHolder, uploadFailInfo);
		}
	}

	/**
	 * Unlike the tweet case, only the missing homework row decides completion, and the pending
	 * file count is just logged.
	 */
	private void handleUnknownHomework(ViewHolder viewHolder, UploadFailInfoBO uploadFailInfo, int totalNum) {
		HomeworkInfo homeworkInfo = uploadFailInfo.getHomeworkInfo();
		int taskId = homeworkInfo.getHomeworkid();
		if (mDBManager.queryHomeworkInfo(taskId) == null) { //上传过程中的异常中止(表示已经成功上传完)，表现层已经刷新！
			mDBManager.deleteHomeworkInfoByid(taskId);
			LogUtil.error("deletehomework", "file num is "+mDBManager.getUploadFilesNum(taskId));
			viewHolder.statusTxt.setText("完成上传 ");
		} else { //上传过程中的异常中止(直接将任务转变成fail状态)！
			mDBManager.updateHomeworkStatus(3, taskId);
			homeworkInfo.setStatus(3);
			uploadFailInfo.setStatus(homeworkInfo.getStatus());
			itemUploadStatus(viewHolder, uploadFailInfo);
		}
	}

	/**
	 * 处理重新上传
	 * @param uploadFailInfo
	 * @param viewHolder
	 */
	private void handleReuploadClick(UploadFailInfoBO uploadFailInfo, ViewHolder viewHolder) {
		// Only tweet records (uploadFrom 1) with zero pending files are removed without a retry.
		// Homework always goes to reUploadHomework, and other uploadFrom values do nothing.
		if (mDBManager.getUploadFilesNum(uploadFailInfo.getId()) == 0 && uploadFailInfo.getUploadFrom() == 1) { //可能的异常出现, 已上传完成但是没有正确删除
			mUploadTaskListFragment.deleteData(uploadFailInfo);
			return;
		} else {
			switch (uploadFailInfo.getUploadFrom()) {
				case 1 : //发布失败, 重新上传
					reUploadTweetInfo(viewHolder, uploadFailInfo);
					break;
				case 2 : //作业重传
					reUploadHomework(viewHolder, uploadFailInfo);
					break;
				default : break;
			}
		}
	}

	/**
	 * 信息重新上传提交
	 * @param viewHolder
	 * @param uploadFailInfo
	 */
	private void reUploadTweetInfo(ViewHolder viewHolder, UploadFailInfoBO uploadFailInfo) {
		// When offline, the user gets a notice and is logged out, and no dialog is opened.
		if (EClassApplication.getApplication().checkOfflineStatus()) {
			ToastUtil.showNoticeToast(mContext, R.string.msg_online_logout);
			EClassApplication.getApplication().logout(mContext);
		} else {
			showLoadingDialog("正在提交");
			TweetInfo tweetInfo = uploadFailInfo.getTweetInfo();
			// Returns a code synchronously and maps it as the labels below show. Every branch
			// closes the dialog, either directly or through commitFailure.
			int isOk = ApiHttpManager.getManager().asyncUploadRetryFiles(mContext, tweetInfo.getTaskid(), tweetInfo.getDecryptUid());
			switch (isOk) {
				case -1 : //重传提交失败
					viewHolder.reuploadImg.setVisibility(View.VISIBLE);
					viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_text_color_red));
					viewHolder.statusTxt.setText(getString(R.string.upload_fail));
					viewHolder.deleteView.setVisibility(View.VISIBLE);
					commitFailure("重传失败,请检查网络");
					break;

				case -10000 : //文件不存在
					mUploadTaskListFragment.deleteData(uploadFailInfo);
					commitFailure("文件不存,无法重传");
					break;

				// The status shows only the uploading string, without the index/total counts.
				case 0 : //上传中
					viewHolder.reuploadImg.setVisibility(View.GONE);
					viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.color_999));
					viewHolder.statusTxt.setText(getString(R.string.uploading));
					viewHolder.deleteView.setVisibility(View.GONE);
					DialogUtil.cancelDialog(mLoadingDialog);
					break;

				default : //未知异常关闭提交框
					DialogUtil.cancelDialog(mLoadingDialog);
					break;
			}
		}
	}

	/**
	 * 作业重新上传
	 * @param viewHolder
	 * @param uploadFailInfo
	 */
	private void reUploadHomework(final ViewHolder viewHolder, final UploadFailInfoBO uploadFailInfo) {
		if (EClassApplication.getApplication().checkOfflineStatus()) {
			ToastUtil.showNoticeToast(mContext, R.string.msg_online_logout);
			EClassApplication.getApplication().logout(mContext);
		} else {
			// The dialog opens before the error-code check, so every branch after this must close
			// it: commitFailure does so for the three known codes, and the default case closes it
			// directly.
			showLoadingDialog("正在提交");
			final HomeworkInfo homeworkInfo = uploadFailInfo.getHomeworkInfo();
			// A nonzero error code means the server rejected the earlier submit. Known codes show
			// a toast, then the record is deleted and no commit request is sent.
			if (homeworkInfo.getErrorcode() != 0 ) {

				switch ( homeworkInfo.getErrorcode()) {
					case -4030:
						commitFailure(mContext.getResources().getString(R.string.homework_commit_before_join));
						break;
					case -4015:
						commitFailure(mContext.getResources().getString(R.string.homework_already_delete));
						break;
					case -4013:
						commitFailure(mContext.getResources().getString(R.string.homework_commit_repeat));
						break;
					default:
						DialogUtil.cancelDialog(mLoadingDialog);
						break;
				}
				// The record is deleted whatever the nonzero code was, including unknown ones.
				mUploadTaskListFragment.deleteData(uploadFailInfo);
				return;
			}

			// The result arrives through the callback, with the same code mapping as the tweet
			// path, and the dialog stays open until then.
			HomeworkAsyncCommitImple.getInstance(mContext).reHomeworkCommit(mContext, homeworkInfo, new ReHomworkCommit() {
				@Override
				public void onCallBack(int code) {
						switch (code) {
							case -1 : //重传提交失败
								viewHolder.reuploadImg.setVisibility(View.VISIBLE);
								viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_text_color_red));
								viewHolder.statusTxt.setText(getString(R.string.upload_fail));
								viewHolder.deleteView.setVisibility(View.VISIBLE);
								commitFailure("重传失败,请检查网络");
								break;

							case -10000 : //文件不存在
								mUploadTaskListFragment.deleteData(uploadFailInfo);
								commitFailure("文件不存,无法重传");
								break;

							case 0 : //上传中
								viewHolder.reuploadImg.setVisibility(View.GONE);
								viewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.color_999));
								viewHolder.statusTxt.setText(getString(R.string.uploading));
								viewHolder.deleteView.setVisibility(View.GONE);
								DialogUtil.cancelDialog(mLoadingDialog);
								break;

							default : //未知异常关闭提交框
								DialogUtil.cancelDialog(mLoadingDialog);
								break;
						}
				}
			});

		}
	}

	/**
	 * Receives the resubmit result code from HomeworkAsyncCommitImple.reHomeworkCommit.
	 */
	public interface ReHomworkCommit {
		public void onCallBack(int code);
	}

	/**
	 * Closes the shared loading dialog before showing the toast message.
	 */
	private void commitFailure(String failureMsg) {
		DialogUtil.cancelDialog(mLoadingDialog);
		ToastUtil.showNoticeToast(mContext, failureMsg);
	}

	/**
	 * One dialog field is shared by both retry paths, so at most one loading dialog is tracked at
	 * a time.
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * Any earlier dialog is cancelled before the field is replaced, so repeated retry clicks don't
	 * leave one open. getActivity() requires the fragment to be attached.
	 */
	private void showLoadingDialog(String text) {
		if (mLoadingDialog != null) {
			DialogUtil.cancelDialog(mLoadingDialog);
		}
		mLoadingDialog = DialogUtil.createLoadingDialog(mUploadTaskListFragment.getActivity(), text);
		mLoadingDialog.show();
	}

	/**
	 * Caches a row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView iconImg; //任务类型显示
		TextView titleTxt; //标题文本
		TextView statusTxt; //任务的状态
		ImageView reuploadImg; //重新上传
		TextView deleteView; //删除上传记录
	}
}
