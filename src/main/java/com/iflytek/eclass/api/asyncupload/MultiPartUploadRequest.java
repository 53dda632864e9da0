/*
 * Collects the files of one upload task and hands them to AsyncUploadService in a single Intent.
 * Each addFileToUpload overload wraps a path and an UploadInfo into a MultiPartUploadFile that
 * shares this request's uid and taskId. startUpload writes the task id, source, file type, file
 * list and notification config under fixed extra keys; "files", "filetype" and "id" must match the
 * keys MultiPartUploadTask reads.
 */
package com.iflytek.eclass.api.asyncupload;

import android.content.Context;
import android.content.Intent;

import com.iflytek.eclass.models.upload.UploadInfo;

import java.util.ArrayList;

public class MultiPartUploadRequest {

	private final ArrayList<MultiPartUploadFile> filesToUpload;
	private UploadNotificationConfig notificationConfig;
	private final Context context;
	private final int taskId;
	private final String uid;
	private final int fileType;
	
	/**
	 * Counts add calls plus updateOpTimes calls, so it can exceed the list size.
	 */
	private int addTimes= 0;
	private int uploadfrom= 1;
	
	public int getUploadfrom() {
		return uploadfrom;
	}
	
	public void setUploadfrom(int uploadfrom) {
		this.uploadfrom= uploadfrom;
	}
	
	public MultiPartUploadRequest(Context context, int taskId, String uid, int fileType) {
		this.context = context;
		this.taskId = taskId;
		this.uid = uid;
		this.fileType = fileType;
		this.filesToUpload = new ArrayList<MultiPartUploadFile>();
	}

	/**
	 * The file keeps index -1; the task later derives its position from its own cursor.
	 */
	public void addFileToUpload(String filePath,UploadInfo uploadinfo,int isRetry){
		MultiPartUploadFile f= new MultiPartUploadFile(uploadinfo.getHost(), uploadinfo.getParams(), 
				uploadinfo.getContextId(), uid, taskId, filePath, isRetry);
		this.filesToUpload.add(f);
		addTimes++;
	}
	
	public MultiPartUploadFile addFileToUpload(int index,String filePath,UploadInfo uploadinfo,int isRetry){
		MultiPartUploadFile f= new MultiPartUploadFile(uploadinfo.getHost(), uploadinfo.getParams(), 
				uploadinfo.getContextId(), uid, taskId, filePath, isRetry);
		f.setIndex(index);
		this.filesToUpload.add(f);
		addTimes++;
		
		return f;
	}
	
	/**
	 * Marks the file as a retry, so on success its stored record is removed by index, and on
	 * failure no new failure record is inserted.
	 */
	public MultiPartUploadFile addFileToUpload(int index,String filePath,UploadInfo uploadinfo){
		MultiPartUploadFile f= new MultiPartUploadFile(uploadinfo.getHost(), uploadinfo.getParams(), 
				uploadinfo.getContextId(), uid, taskId, filePath, MultiPartUploadFile.RETRY_FILE);
		f.setIndex(index);
		this.filesToUpload.add(f);
		addTimes++;
		
		return f;
	}
	
	public int getAddTimes() {
		return this.addTimes;
	}
	
	public void updateOpTimes() {
		this.addTimes++;
	}
	
	public void initializeIntent(Intent intent) {
		intent.setAction(AsyncUploadService.getActionUpload());
		intent.putExtra("id", taskId);
		intent.putExtra("uploadfrom", getUploadfrom());
		intent.putExtra("filetype", fileType);
		intent.putParcelableArrayListExtra("files", getFilesToUpload());
		intent.putExtra("notificationConfig", getNotificationConfig());
	}
	
	/**
	 * Must be called before setNotificationClickIntent, which dereferences notificationConfig and
	 * would throw while it is still null.
	 */
	public void setNotificationConfig(int ongoingNotificationIcon, String title, String message,
			String completed, String error, boolean autoClearOnSuccess) {
		this.notificationConfig = new UploadNotificationConfig(ongoingNotificationIcon,title, message, 
				completed, error, autoClearOnSuccess);
	}

	public final void setNotificationClickIntent(Intent intent) {
		this.notificationConfig.setClickIntent(intent);
	}
	
	
	protected ArrayList<MultiPartUploadFile> getFilesToUpload() {
		return this.filesToUpload;
	}

	protected UploadNotificationConfig getNotificationConfig() {
		return this.notificationConfig;
	}
	
	/**
	 * The explicit component makes the service itself the target of the Intent.
	 */
	public void startUpload() {
		Intent intent = new Intent(this.context, AsyncUploadService.class);
		initializeIntent(intent);

		intent.setAction(AsyncUploadService.getActionUpload());
		this.context.startService(intent);
	}

}
