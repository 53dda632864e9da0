/*
 * Uploads a task's files one at a time and reports the overall result. The constructor unpacks the
 * Intent extras written by MultiPartUploadRequest and sums file lengths into mTotalSize. run()
 * sends message 0. Each handleMessage call takes the file at mCurrentIndex, advances the cursor
 * and starts that upload; the OkHttp callback routes into onResultSuccess or onResultFail, which
 * record the outcome and send another message, so the next file starts only after the previous one
 * has finished. Once the cursor passes the end, onSuccess runs if hasFail is still false and
 * onFail runs otherwise; both post a result event through a main-looper Handler.
 */
package com.iflytek.eclass.api.asyncupload;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.api.okhttp.request.OkHttpRequest;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.Util;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiPartUploadTask extends AsyncUpload<MultiPartUploadFile> {

	private static final String TAG = "yhtest";
	/**
	 * Static, so it is shared by every task instance, and each new task overwrites it.
	 */
	protected static long mTotalSize;
	
	private static final int MSG_RETRY_FAILEDTASK_SUCCESS= 0x02;
	private static final int MSG_RETRY_FAILEDTASK_FAIL= 0x03;
	
	public MultiPartUploadTask(Intent intent, AsyncUploadService service) {
		super(intent.<MultiPartUploadFile>getParcelableArrayListExtra("files"), 
				service, 
				intent.getIntExtra("filetype", TEXT_TYPE), 
				intent.getIntExtra("id", 0));
		
		mTotalSize= getTotalSize();
		hasFail= false;
	}

	public long getTotalSize() {
		long totalsize= 0;
		
		for (int i=0;i<uploadFileList.size();i++) {
			MultiPartUploadFile m= uploadFileList.get(i);
			totalsize+=m.getFileLength();
		}
		
		return totalsize;
	}
	
	/**
	 * Posts the result events on the main thread whatever thread the upload callback ran on;
	 * msg.obj carries the task id.
	 */
	private Handler mHander= new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RETRY_FAILEDTASK_SUCCESS:
				EventBus.getDefault().post(new BaseEvents(EventsConfig.TASK_RETRY_UPLOADFAILTASK_SUCCESS,msg.obj));
				break;
			case MSG_RETRY_FAILEDTASK_FAIL:
				EventBus.getDefault().post(new BaseEvents(EventsConfig.TASK_RETRY_UPLOADFAILTASK_FAIL,msg.obj));
				break;
			}
		}
	};
	
	@Override
	public void handleMessage(Message msg) {
		// The cursor is advanced after the read, so it sits one past the running file; for the
		// first file it becomes 1, and the fallback index mCurrentIndex - 1 gives 0.
		if (mCurrentIndex < getFilesNum()) {
			startUploadFile(uploadFileList.get(mCurrentIndex++));
		
		} else {
			if (!hasFail) {
				onSuccess();
				return;
			}
			// msg.what is 0 from the normal flow, or the code that was passed to stop.
			onFail(msg.what);
		}
	}
	
	@Override
	public void run() {	
		// An empty file list fails immediately with code 0, and nothing is uploaded.
		if (getFilesNum() == 0) {
			onFail(0);
		} else {
			sendEmptyMessage(0);
			service.updateNotificationOngoing("发送中……");
			DBManager.updateTweetStatus(TASK_UPLOADING, getTaskId());
		}
	}
	
	@Override
	public void stop(int what) {
		// Moving the cursor to the end makes the next message finish the task instead of starting
		// another file; the result is onSuccess unless hasFail was already set.
		mCurrentIndex= getFilesNum();
		sendEmptyMessage(what);
	}

	/**
	 * A server status of 0, 1 or 2 counts as success; every other value is a failure.
	 */
	@Override
	public boolean isUploadSuccess(int code) {
		switch (code) {
		case 0:
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Only retry files have a stored record, which is removed by index and task id.
	 */
	private void DeletFile(int index,MultiPartUploadFile multiPartUploadFile) {
		if(multiPartUploadFile.isRetry()){
			DBManager.deletUploadInfoByIndex(index,multiPartUploadFile.getTaskId());
		}
	}
	
	@Override
	public void startUploadFile(final MultiPartUploadFile uploadFile) {		
		
		Map<String, String> params = Util.parseUploadFileMapInfo(uploadFile.getParams());
		
		uploadFile.setStarttime(System.currentTimeMillis());
		final int index;
		if(uploadFile.getIndex() == -1){
			index= mCurrentIndex - 1;
		}else{
			index= uploadFile.getIndex();
		}
		
		InputStream io= uploadFile.getInputStream();
		// A stream or params set that fails the check is recorded as a missing file, and the whole
		// task stops, so the remaining files are skipped.
		if (!isParamsValide(io, params)) {
			onSingleFailDBOp(uploadFile, index, ERROR_FILE_NOEXIST,fileType);
			service.onSingleUploadFail(uploadFile,index);
			
			hasFail=true;
			stop(0);
		} else {
			new OkHttpRequest.Builder()
				.url(uploadFile.getUrl())
				.params(params)
				.inputStreams(new Pair<String,InputStream>("file",io))
				.uploadStream(new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LogUtil.error(TAG, "upload onFailure execption msg is " + e.getMessage());
						e.printStackTrace();
						// Network errors carry code 0 and an empty message.
						onResultFail(0, "", uploadFile);
					}
					@Override
					public void onResponse(String result) {
						if (TextUtils.isEmpty(result)) {
							LogUtil.error(TAG, "upload success null");
							onResultSuccess("", uploadFile);
						}else{
							LogUtil.error(TAG, "upload success is " + result);
							onResultSuccess(result, uploadFile);
						}
					}
					
					@Override
					public void inProgress(float progress) {
						LogUtil.error(TAG, "upload progress " + progress);
					}
					
				});
			
		}
	}

	@Override
	public void onResultFail(int errorCode,String message,MultiPartUploadFile uploadFile) {
		
		hasFail=true;
		final int index;
		if(uploadFile.getIndex() == -1){
			index= mCurrentIndex - 1;
		}else{
			index= uploadFile.getIndex();
		}
		// Writing the resolved index back lets the failure record and the service see the real
		// position.
		uploadFile.setIndex(index);
		onSingleFailDBOp(uploadFile, index, errorCode,fileType);
		service.onSingleUploadFail(uploadFile,index);
		sendEmptyMessage(0);
	}

	@Override
	public void onResultSuccess(String message, MultiPartUploadFile uploadFile) {
		LogUtil.debug(TAG, "onSuccess result is "); 
		final int index;
		int resultCode=0;
		if(uploadFile.getIndex() == -1){
			index= mCurrentIndex - 1;
		}else{
			index= uploadFile.getIndex();
		}
		uploadFile.setIndex(index);
		// An empty body counts as a failure. A JSON body with no "status" reads as 0 and counts as
		// success, while {"status":3} fails and its code is reset to 0 before it is recorded.
		if(!TextUtils.isEmpty(message)){
			try {
				JSONObject json=  new JSONObject(message);
				resultCode= json.optInt("status");
				LogUtil.debug(TAG, "onSuccess result code is "+resultCode); 
				if (isUploadSuccess(resultCode)) {
					DeletFile(index,uploadFile);
					service.onSingleUploadSuccess(index,uploadFile);
				}else{
					hasFail=true;
					resultCode= 0;
					onSingleFailDBOp(uploadFile, index, resultCode,fileType);
					service.onSingleUploadFail(uploadFile,index);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				hasFail=true;
				resultCode= 0;
				onSingleFailDBOp(uploadFile, index, resultCode,fileType);
				service.onSingleUploadFail(uploadFile,index);
			}
		}else{
			hasFail=true;
			resultCode= 0;
			onSingleFailDBOp(uploadFile, index, resultCode,fileType);
			service.onSingleUploadFail(uploadFile,index);
		}
		// Sent after success and after failure alike, so the loop always advances.
		sendEmptyMessage(0);
	}
	
	@Override
	protected void onSuccess() {
		DBManager.deleteTweetInfoFromServ(taskId);
		service.updateNotificationCompleted(taskId, "发送成功");
		Message msg= new Message();
		msg.what= MSG_RETRY_FAILEDTASK_SUCCESS;
		msg.obj= taskId;
		mHander.sendMessage(msg);
	}
	
	@Override
	protected void onFail(int what) {
		DBManager.updateTweetStatus(TASK_COMPLETE_FAIL, taskId);
		service.updateNotificationError(taskId, what,"发送失败");
		Message msg= new Message();
		msg.what= MSG_RETRY_FAILEDTASK_FAIL;
		msg.obj= taskId;
		mHander.sendMessage(msg);
	}

	@Override
	protected void onSingleFailDBOp(MultiPartUploadFile uploadFile,int index,int resultCode,int fileType) {
		// A missing file drops the retry record and the whole task record. Any other failure
		// inserts a record only on a first attempt, so a retry file gets no second record.
		if(resultCode == ERROR_FILE_NOEXIST){
			DeletFile(index,uploadFile);
			DBManager.deleteTweetInfoByid(uploadFile.getTaskId());
			Toast.makeText(service, "文件不存在,无法重传文件", Toast.LENGTH_LONG).show();
		}else{
			if (!uploadFile.isRetry()) {
				LogUtil.error(TAG, "single upload file fail enter db");
				DBManager.insertUploadFailInfo(uploadFile, index,fileType);
			}
		}
		
	}

}
