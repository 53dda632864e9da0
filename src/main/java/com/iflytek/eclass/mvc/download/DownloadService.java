/*
 * Runs downloads in the background for callers that start it with an intent carrying a
 * serializable task model, and reports their outcome by broadcasts. Each accepted start builds a
 * DownloadTask with this service as its listener. The task's progress, completion and failure
 * callbacks become status intents, and the service stops itself once its count of running tasks
 * falls to zero.
 */
package com.iflytek.eclass.mvc.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public class DownloadService extends Service implements DownloadTask.DownloadListener{
    public static final String TAG = "DownloadService";
    /**
     * Action of every status broadcast. Receivers read STATUS (one of the three codes below) and
     * TASK_ID, plus PROGRESS, FILE_PATH or ERROR depending on that code.
     */
    public static final String ACTION_DOWNLOAD_SERVICE_STATUS = "com.iflytek.eclass.download:status";

    public final static String STATUS = "status";
    public final static String FILE_PATH = "file_path";
    public final static String PROGRESS = "progress";
    public final static String TASK_ID = "task_id";
    public final static String ERROR = "error";
    public final static String NAME_MODEL = "task_model";

    public final static int DOWNLOAD_SUCCESS = 0;
    public final static int DOWNLOAD_FAILURE = 1;
    public final static int DOWNLOAD_PROGRESS = 2;

    private DownloadTaskModel mTaskModel;
    private DownloadTask mTask;
    /**
     * Count of started tasks that have not yet completed or failed. It is touched only on the main
     * thread, because onStartCommand and the AsyncTask result callbacks both run there.
     */
    private int mRunningCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if((intent.getExtras().getSerializable(NAME_MODEL) != null)
                && (intent.getExtras().getSerializable(NAME_MODEL) instanceof DownloadTaskModel)){
            mTaskModel = (DownloadTaskModel)intent.getExtras().getSerializable(NAME_MODEL);
            startDownload();
        }
        // Not sticky: if the process is killed, the system does not recreate the service unless
        // new start intents arrive.
        return START_NOT_STICKY;
    }

    private void startDownload(){
        // A model with an empty URL or path starts nothing and leaves the running count unchanged.
        if(!TextUtils.isEmpty(mTaskModel.getUrl()) && !TextUtils.isEmpty(mTaskModel.getPath())){
            mTask = new DownloadTask(mTaskModel.getTaskId(), mTaskModel.getUrl(), mTaskModel.getPath());
            mTask.setDownloadListener(this);
            mTask.execute();
            mRunningCount++;
        }
    }

    @Override
    public void onDestroy() {
        if(mTask != null){
            // A cancelled AsyncTask skips onPostExecute, so this task sends no completion or
            // failure broadcast.
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(int taskId) {

    }

    @Override
    public void onDownloadProgress(int taskId, int progress) {
        sendProgress(taskId, progress);
    }

    private void sendProgress(int taskId, int progress){
        Intent intent = new Intent(ACTION_DOWNLOAD_SERVICE_STATUS);
        intent.putExtra(STATUS, DOWNLOAD_PROGRESS);
        intent.putExtra(PROGRESS, progress);
        intent.putExtra(TASK_ID, taskId);
        sendBroadcast(intent);
    }

    @Override
    public void onDownloadComplete(int taskId, String filePath) {
        sendComplete(taskId, filePath);
        // Pre-decrement: with two tasks running, the first result leaves 1, and the second reaches
        // 0 and stops the service.
        if(--mRunningCount <= 0){
            stopSelf();
        }
    }

    private void sendComplete(int taskId, String filePath){
        Intent intent = new Intent(ACTION_DOWNLOAD_SERVICE_STATUS);
        intent.putExtra(STATUS, DOWNLOAD_SUCCESS);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(TASK_ID, taskId);
        sendBroadcast(intent);
    }

    @Override
    public void onDownloadFailure(int taskId, int error) {
        sendFailure(taskId, error);
        if(--mRunningCount <= 0){
            stopSelf();
        }
    }

    private void sendFailure(int taskId, int error){
        Intent intent = new Intent(ACTION_DOWNLOAD_SERVICE_STATUS);
        intent.putExtra(STATUS, DOWNLOAD_FAILURE);
        intent.putExtra(ERROR, error);
        intent.putExtra(TASK_ID, taskId);
        sendBroadcast(intent);
    }

}
