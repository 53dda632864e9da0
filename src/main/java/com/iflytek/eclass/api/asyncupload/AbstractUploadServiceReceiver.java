/*
 * Turns upload-status broadcasts from AsyncUploadService into callbacks. onReceive checks the
 * action, reads the "status" extra and dispatches to the progress, completion, error or per-file
 * success and failure hooks. Subclasses implement the four abstract hooks, and both progress hooks
 * default to doing nothing. register must run before broadcasts are expected, and unregister must
 * use the same context.
 */
package com.iflytek.eclass.api.asyncupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    public void onProgress(String uploadId, int progress) {
    }

    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

    public abstract void onError(String uploadId, Exception exception);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action check guards direct calls to onReceive, since the receiver may be invoked
        // with other intents.
        if (intent != null && AsyncUploadService.getActionBroadcast().equals(intent.getAction())) {
            final int status = intent.getIntExtra("status", 0);
            final String uploadId = intent.getStringExtra("id");

            switch (status) {
                case AsyncUploadService.STATUS_IN_PROGRESS: // 上传进行中
                    int progress = intent.getIntExtra("progress", 0);
                    // Each in-progress broadcast fires both progress hooks, first with the
                    // percentage and then with byte counts.
                    onProgress(uploadId, progress);
                    
                    long uploadedBytes = intent.getLongExtra("progressUploadedBytes", 0);
                    // Total defaults to 1 so that uploaded/total never divides by zero when the
                    // extra is absent.
                    long totalBytes = intent.getLongExtra("progressTotalBytes", 1);
                    onProgress(uploadId, uploadedBytes, totalBytes);
                    break;
                case AsyncUploadService.STATUS_COMPLETED: // 上传完成
                    int serverResponseCode = intent.getIntExtra("serverResponseCode", 0);
                    String serverResponseMessage = intent.getStringExtra("serverResponseMessage");
                    onCompleted(uploadId, serverResponseCode, serverResponseMessage);
                    break;
                case AsyncUploadService.STATUS_ERROR: // 上传出错
                    // Yields null when the broadcast carries no exception.
                    Exception exception = (Exception)intent.getSerializableExtra("errorException");
                    onError(uploadId, exception);
                    break;
                case AsyncUploadService.STATUS_SINGLE_SUCCESS: // 单个文件上传成功
                	// -1 stands for a missing file index; onSingleFail below gets the same
                	// default.
                	int index = intent.getIntExtra("index", -1);
                	onSingleSucess(uploadId, index);
                	break;
                case AsyncUploadService.STATUS_SINGLE_FAIL: // 单个文件上传失败
                	int errorIndex = intent.getIntExtra("index", -1);
                	onSingleFail(uploadId, errorIndex);
                	break;
                default:
                    break;
            }
        }
    }

    
    
	public abstract void onSingleSucess(String uploadId, int index);
	
	public abstract void onSingleFail(String uploadId, int index);

	public void onProgress(String uploadId, long uploadedBytes, long totalBytes) {
	}


	/**
	 * The filter holds only the service's broadcast action, matching the check in onReceive.
	 */
	public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AsyncUploadService.getActionBroadcast());
        context.registerReceiver(this, intentFilter);
    }

    public final void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered with the
        // context.
        context.unregisterReceiver(this);
    }

}
