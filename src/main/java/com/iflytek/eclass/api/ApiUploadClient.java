/*
 * Queues multi-file upload jobs and runs one at a time. addUploadTask wraps the files in a
 * TaskHandler, gives the job a random UUID and posts MSG_ADD_TASK to mTaskQueue, which owns the
 * list and posts MSG_TASK_IMPLE when no job is current. MSG_TASK_IMPLE pops the head, makes it
 * current and sends it message 0. Each TaskHandler uploads one file per message, and after every
 * non-empty response it messages itself again. When its count reaches zero it posts MSG_TASK_IMPLE
 * for the next job, while a failure reports onFail, zeroes the count and moves on, with the shared
 * tag currentObj letting cancelTask stop the running request.
 */
package com.iflytek.eclass.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.eclass.api.okhttp.OkHttpClientManager;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
import com.iflytek.eclass.interf.UploadFileInerface;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.utilities.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

/**
 * 管理上传作业任务队列,一次只会进行一个作业的上传
 * 
 */
@SuppressLint("HandlerLeak")
public class ApiUploadClient {

	// 开始一个上传任务时
	private static final int MSG_TASK_IMPLE = 1;
	// 将某一任务排到正在上传的任务之前
	private static final int MSG_TASK_FRONT = 2;
	// 清除上传任务
	private static final int MSG_CLEAR_TASK = 3;
	// 移除上传任务
	private static final int MSG_REMOVE_TASK_ID = 4;
	// 添加一个上传任务
	private static final int MSG_ADD_TASK = 5;
	// 上传模式
	public static UPLOADTYPE UPLOAD_MODEL = UPLOADTYPE.ASYNCUPLOAD;
	/**
	 * Holds only the most recently created TaskHandler; each queued UploadTask keeps its own
	 * reference.
	 */
	private TaskHandler _handler;
	// 管理上传任务队列
	private List<UploadTask> _taskList;

	// 当前唯一的上传任务ID和Handler
	private TaskHandler mCurrentTaskHandler;
	/**
	 * "-1" means no job is running, and it is also what addUploadTask returns on failure.
	 */
	private String mCurrentTaskId;

	static final String TAG = ApiUploadClient.class.getSimpleName();
	private static ApiUploadClient _client;

	/* 所有上传任务共用的请求tag对象 */
	private Object currentObj;

	/**
	 * 上传模式
	 * 
	 **/
	public enum UPLOADTYPE {
		SYNCUPLOAD, // 同步上传
		ASYNCUPLOAD // 异步上传

	}

	private ApiUploadClient() {
		_taskList = new LinkedList<UploadTask>();
		mCurrentTaskId = "-1";
	}

	/**
	 * 创建唯一的ApiUploadClient上传客户端
	 * 
	 * @return
	 */
	public static ApiUploadClient getClient() {
		if (_client == null) {
			_client = new ApiUploadClient();
		}
		return _client;
	}

	/**
	 * 获取当前上传任务Id
	 * 
	 * @return
	 */
	public synchronized String getCurrentTaskId() {
		return mCurrentTaskId;
	}

	/**
	 * 获取当前上传任务Handler
	 * 
	 * @return
	 */
	public synchronized TaskHandler getCurrentTaskObj() {
		return mCurrentTaskHandler;
	}

	/**
	 * 根据文件列表信息添加上传任务
	 * 
	 * @param uploadFileInfoList
	 * @param uploadFileMap
	 * @param mListen ：任务回调方法
	 * @return ：返回值为-1时则添加上传任务失败
	 */
	public synchronized String addUploadTask(List<UploadFileInfos> uploadFileInfoList, Map<String, File> uploadFileMap,
			UploadFileInerface mListen, UPLOADTYPE type) {
		String mId;

		if (_taskList == null) {
			mId = "-1";
		} else {
			// UPLOAD_MODEL is static and overwritten on each add, so the most recent caller's type
			// is the one left.
			UPLOAD_MODEL = type;
			_handler = new TaskHandler(uploadFileMap, uploadFileInfoList, mListen);
			mId = UUID.randomUUID().toString();
			UploadTask newTask = new UploadTask(mId, _handler);
			// The job enters _taskList later, on the queue handler's thread, so the returned id
			// can exist before the job is queued.
			mTaskQueue.obtainMessage(MSG_ADD_TASK, newTask).sendToTarget();
		}
		return mId;
	}

	/**
	 * With no Looper argument this Handler binds to the looper of the thread that first calls
	 * getClient, so that thread must have one.
	 */
	private Handler mTaskQueue = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_TASK_IMPLE:
				// 实现上传任务
				if (!_taskList.isEmpty() && _taskList.size() > 0) {

					// The head becomes the current job and gets message 0 to start its first file,
					// then leaves the list, so _taskList holds only waiting jobs.
					UploadTask obj = _taskList.get(0);
					mCurrentTaskId = obj.getId();
					mCurrentTaskHandler = obj.getmTask();
					mCurrentTaskHandler.sendEmptyMessage(0);
					_taskList.remove(obj);

				} else {// 已经任务列表中的所有任务都上传成功
					// Resetting to idle lets the next MSG_ADD_TASK start its job at once.
					mCurrentTaskId = "-1";
					mCurrentTaskHandler = null;

				}
				break;

			case MSG_TASK_FRONT:
				// 将任务排到队列最前面
				_taskList.add(0, (UploadTask) msg.obj);
				break;

			case MSG_ADD_TASK:
				// 添加任务
				_taskList.add((UploadTask) msg.obj);

				// Starts work only when idle; otherwise the new job waits until the current
				// TaskHandler posts MSG_TASK_IMPLE.
				if (mCurrentTaskHandler == null) {

					mTaskQueue.sendEmptyMessage(MSG_TASK_IMPLE);

				}
				break;

			case MSG_CLEAR_TASK:
				// 清理任务
				_taskList.clear();
				mCurrentTaskId = "-1";
				mCurrentTaskHandler = null;
				break;

			case MSG_REMOVE_TASK_ID:
				// 移除某一上传任务
				for (UploadTask mUploadTask : _taskList) {

					if (mUploadTask.getId().equals(String.valueOf(msg.what))) {

						_taskList.remove(mUploadTask);

					}

				}
				break;

			default:
				break;

			}

		}

	};

	/**
	 * Pairs the id handed back to the caller with the handler that runs the job.
	 */
	public class UploadTask {
		private String id;
		private TaskHandler mTask;

		public UploadTask(String id, TaskHandler mTask) {
			this.id = id;
			this.mTask = mTask;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public TaskHandler getmTask() {
			return mTask;
		}

		public void setmTask(TaskHandler mTask) {
			this.mTask = mTask;
		}

	}

	/**
	 * 取消上传任务
	 * 
	 * @param mayInterruptIfRunning
	 * @return
	 */
	public synchronized boolean cancelTask(boolean mayInterruptIfRunning) {

		// Acts only while a job is running: it cancels the request, empties the queue and drops
		// pending queue messages. When idle it leaves queued jobs alone and still returns true.
		if (mCurrentTaskHandler != null) {
			mCurrentTaskId = "-1";
			mCurrentTaskHandler.cancelTask(true);
			mCurrentTaskHandler = null;
			_taskList.clear();
			// Passing null removes every pending message, including an MSG_ADD_TASK not yet
			// handled, so such a job never starts.
			mTaskQueue.removeCallbacksAndMessages(null);
		}
		return true;
	}

	// 每一个上传任务
	private class TaskHandler extends Handler {

		// 当前上传的请求地址和参数
		private String mUrl;
		private String mParams;
		private UploadFileInerface mListen;
		private Map<String, File> uploadFileMap = new HashMap<String, File>();
		private List<UploadFileInfos> uploadFileInfoList = new ArrayList<UploadFileInfos>();
		private UploadFileInfos obj;

		// 上传任务数量
		private int mTaskNum = 0;
		private boolean hasFail = false;

		public TaskHandler(Map<String, File> uploadFileMap2, List<UploadFileInfos> uploadFileInfoList2,
				UploadFileInerface mListen) {
			this.uploadFileMap = uploadFileMap2;
			this.uploadFileInfoList = uploadFileInfoList2;
			// The count starts at the list size and also serves as index plus one, so files go
			// last to first: with three infos the indices are 2, 1, 0.
			this.mTaskNum = this.uploadFileInfoList.size();
			this.mListen = mListen;
		}

		public int getTaskNum() {

			return mTaskNum;
		}

		public void cancelTask(boolean mayInterruptIfRunning) {

			// With the count at zero, any later message to this handler skips straight to the
			// completion branch.
			mTaskNum = 0;
			if (currentObj != null) {
				OkHttpClientManager.getInstance().cancelTag(currentObj);
			}
		};

		public void handleMessage(Message msg) {

			if (getTaskNum() > 0 && !hasFail) {

				// Worked case: with mTaskNum 3 this reads index 2, and the decrement below leaves
				// 2 for the next message.
				obj = uploadFileInfoList.get(mTaskNum - 1);
				String fileName = "";
				if (obj.getFileName() != null) {
					fileName = obj.getFileName();
				}
				if (!TextUtils.isEmpty(fileName) && uploadFileMap.containsKey(fileName)) {

					mUrl = obj.getBeforeInfo().getHost();
					mParams = obj.getBeforeInfo().getParams();
					// 开启上传
					uploadFile(mUrl, uploadFileMap.get(fileName), mParams);
					mListen.start(obj, mUrl, mParams);
				} else {
					// An entry with an empty name or no matching file is skipped by re-posting
					// message 0, which then reads the next lower index.
					sendEmptyMessage(0);
				}
				// The decrement runs right after the async upload starts, so the response
				// callback's message 0 sees the already lowered count.
				mTaskNum--;

			} else if (!hasFail) {
				// After the last file the next job is queued before the listener hears of success.
				mTaskQueue.sendEmptyMessage(MSG_TASK_IMPLE);
				mListen.onSuccess();
			}

		}

		/**
		 * 上传文件任务
		 */
		@SuppressWarnings({ "deprecation" })
		private void uploadFile(String url, final File file, String param) {

			// The parameter string is split into form fields by Util.parseUploadFileMapInfo.
			Map<String, String> paramVaules = Util.parseUploadFileMapInfo(param);
			try {
				InputStream mInputStream;
				String fileNmae = file.getName().toLowerCase(Locale.US);
				// Audio and video files are streamed as they are; any other file is passed through
				// Util.preparePicList with the real screen width and height.
				if (fileNmae.endsWith(".mp3") || fileNmae.endsWith(".spx") || fileNmae.endsWith(".mp4")) {
					mInputStream = new FileInputStream(file);
				} else {// 压缩照片
					int[] screenSize = Util.getRealScreenSize();
					mInputStream = new ByteArrayInputStream(Util.preparePicList(file.getAbsolutePath(), screenSize[0],
							screenSize[1]));
				}
				if (currentObj != null) {
					currentObj = null;
				}
				// A fresh tag for each upload replaces the shared one, so cancelTask cancels only
				// the latest request.
				currentObj = new Object();
				new OkHttpRequest.Builder().url(url).params(paramVaules).tag(currentObj)
						.inputStreams(new Pair<String, InputStream>("file", mInputStream))
						.uploadStream(new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								mListen.onFail(obj, mUrl, mParams, file.getAbsolutePath());
								// Zeroing this job's count before posting MSG_TASK_IMPLE makes the
								// queue move to the next job and never reach onSuccess for this
								// one.
								TaskHandler.this.cancelTask(false);
								mTaskQueue.sendEmptyMessage(MSG_TASK_IMPLE);
							}

							@Override
							public void onResponse(String response) {
								// Any non-empty body other than the literal "null" counts as
								// success and advances to the next file.
								if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("null")) {
									TaskHandler.this.sendEmptyMessage(0);
								} else {
									mListen.onFail(obj, mUrl, mParams, file.getAbsolutePath());
									TaskHandler.this.cancelTask(false);
									mTaskQueue.sendEmptyMessage(MSG_TASK_IMPLE);
								}
							}
						});

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// A missing file is treated like a skipped entry, and the upload carries on with
				// the next index.
				sendEmptyMessage(0);
			}
		}
	}
}
