/*
 * Base for upload jobs that run on a Handler. It holds the files of type T, the owning
 * AsyncUploadService, a file type code, a task id and the index of the file in progress.
 * Subclasses supply run, startUploadFile, stop and the success and failure callbacks, and can
 * record per-file state through DBManager, which is taken from the service at construction. The
 * constants give the file type codes, error codes, task states and message numbers.
 */
package com.iflytek.eclass.api.asyncupload;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.iflytek.eclass.db.upload.EclassDbManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public abstract  class AsyncUpload<T> extends Handler {

	// per file type const
	public static final int VIDEO_TYPE = 1;
	public static final int AUDIO_TYPE = 2;
	public static final int IMAGE_TYPE = 3;
	public static final int TEXT_TYPE = 4;

	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_FILE_NOEXIST = -10000; // 文件不存在
	public static final int ERROR_UPLOAD_FAIL = 3; // 文件上传失败

	public static final int TASK_START_UPLOAD = 1;
	public static final int TASK_UPLOADING = 2;
	public static final int TASK_COMPLETE_FAIL = 3;

	// 消息号
	public static final int MSG_WAITTING_UPLOAD = 0;
	public static final int MSG_UPLOADING = 1;
	public static final int MSG_UPLOAD_COMPLETE = 2;

	protected final AsyncUploadService service;

	protected final ArrayList<T> uploadFileList;
	protected EclassDbManager DBManager;
	/**
	 * Static, so this byte count and hasFail are shared by every AsyncUpload instance across all
	 * subclasses.
	 */
	protected static long mCurrentWriteSize = 0;
	protected int mCurrentIndex = 0;
	protected int fileType;
	protected int taskId;
	protected static boolean hasFail = false;

	public AsyncUpload(ArrayList<T> uploadFileList, AsyncUploadService service, int fileType, int taskId) {
		this.uploadFileList = uploadFileList;
		this.service = service;
		this.fileType = fileType;
		this.taskId = taskId;
		// The service serves as the context for the database manager, so it must not be null.
		DBManager = EclassDbManager.getDbManager(service);
	}

	public int getTaskId() {
		return taskId;
	}

	public int getFilesNum() {
		// A null list counts as zero files.
		return uploadFileList == null ? 0 : uploadFileList.size();
	}

	public int getCurrentIndex() {
		return this.mCurrentIndex;
	}

	// parameter check, may be overridden by subclasses
	public boolean isParamsValide(InputStream file, Map<String, String> params) {
		// A stream and at least one parameter are required; subclasses may relax or tighten this
		// check.
		return file != null && params != null && params.size() > 0;
	}

	public abstract boolean isUploadSuccess(@NonNull int code);

	protected abstract void onFail(int errorCode);

	public abstract void onResultFail(int errorCode, String message, T data);

	public abstract void onResultSuccess(String result, MultiPartUploadFile uploadFile);

	protected  abstract void onSingleFailDBOp(MultiPartUploadFile errorFile, int errorCode, int errorType, int state);

	protected abstract void onSuccess();

	public abstract void run();

	public abstract void startUploadFile(T uploadFile);

	public abstract void stop(int errorCode);

}
