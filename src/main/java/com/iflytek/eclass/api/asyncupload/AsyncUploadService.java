/*
 * Runs file uploads as an Android started service: each upload-action intent becomes an
 * AsyncUpload task, chosen by the "uploadfrom" extra, which is run and recorded in a static
 * SparseArray keyed by task id. Tasks call back into this service for progress, per-file success
 * or failure, and final completion or error. The service turns each callback into a broadcast on a
 * status action carrying the task id as a string. Completion and error remove the task from the
 * map and release the partial wake lock taken when the task started. The map exists only after
 * onCreate has run.
 */
package com.iflytek.eclass.api.asyncupload;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;

public class AsyncUploadService extends Service {

    /**
     * Used both as the log tag and as the wake lock's tag.
     */
    private final String TAG = AsyncUploadService.class.getSimpleName();

    /**
     * Mutable prefix for both action strings, so changing it changes which start intents are
     * accepted and which action the broadcasts use.
     */
    public static String NAME_SPACE = "com.iflytek.eclass";
    private static final String ACTION_UPLOAD_SUFFIX = ".uploadservice.action.upload";
    private static final String BROADCAST_ACTION_SUFFIX = ".uploadservice.broadcast.status";

    /**
     * Separate ids for ongoing and finished notifications, so one posting does not replace the
     * other.
     */
    private static final int UPLOAD_NOTIFICATION_ID_DONE = 12376;
    private static final int UPLOAD_NOTIFICATION_ID_ONGOING = 12378;

    // 表单提交
    protected static final String UPLOAD_MULTIPART = "multipart";
    public static final String PROGRESS = "progress";
    public static final String PROGRESS_UPLOADED_BYTES = "progressUploadedBytes";
    public static final String PROGRESS_TOTAL_BYTES = "progressTotalBytes";
    public static final String STATUS = "status";
    public static final String SERVER_RESPONSE_CODE = "serverResponseCode";
    public static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";
    public static final String UPLOAD_ID = "id";
    public static final String ERROR_EXCEPTION = "errorException";
    public static final String INDEX = "index";
    public static final String FILE_TYPE = "filetype";

    /**
     * Values sent under the STATUS extra, letting receivers tell progress, overall completion,
     * overall error and per-file results apart.
     */
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_SINGLE_SUCCESS = 4;
    public static final int STATUS_SINGLE_FAIL = 5;
    // 进度上报间隔时间，毫秒
    protected static final long PROGRESS_REPORT_INTERVAL = 166L;

    /**
     * Broadcasts put the task id under this key as a String, not an int.
     */
    protected static final String PARAM_ID = "id";
    protected static final String PARAM_TYPE = "uploadType";
    protected static final String PARAM_FILES = "files";
    protected static final String PARAM_NOTIFICATION_CONFIG = "notificationConfig";
    public final String UPLOAD_FILES = "uploadfiles";
    protected static final String KEY_UPLOAD_FROM = "uploadfrom";

    /**
     * Reference-counted by default, so each acquire in onStartCommand is matched by one release
     * when that task completes or fails.
     */
    private PowerManager.WakeLock wakeLock;

    private NotificationCompat.Builder notification;
    private UploadNotificationConfig notificationConfig;
    private NotificationManager notificationManager;

    /**
     * Shared by all tasks and reset to 0 on every new start, so the first progress callback after
     * a start is always broadcast.
     */
    private long lastProgressNotificationTime;

    /**
     * Static so other components can query running uploads; it is null until onCreate assigns it.
     */
    private static SparseArray<AsyncUpload<?>> mUploadTaskMap;

    public static String getActionUpload() {
        return NAME_SPACE + ACTION_UPLOAD_SUFFIX;
    }

    public static String getActionBroadcast() {
        return NAME_SPACE + BROADCAST_ACTION_SUFFIX;
    }

    @NonNull
    public static SparseArray<AsyncUpload<?>> getCurrentUploadMap() {
        return mUploadTaskMap;
    }

    /**
     * True only when the service has been created and at least one task has not yet completed or
     * failed.
     */
    public static boolean isRunning() {
        return mUploadTaskMap != null && mUploadTaskMap.size() > 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(this);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so uploads continue.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mUploadTaskMap = new SparseArray<>();
    }

    @Override
    @SuppressLint("Wakelock")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may deliver a null intent, which is ignored here.
        if (intent != null) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && getActionUpload().equals(action)) {
                // The notification config must be in the intent, because createNotification reads
                // its icon id.
                notificationConfig = intent.getParcelableExtra(PARAM_NOTIFICATION_CONFIG);

                //task generate
                AsyncUpload<?> task = generateTask(intent);
                lastProgressNotificationTime = 0;

                wakeLock.acquire();

                createNotification();

                task.run();
                mUploadTaskMap.put(task.getTaskId(), task);
                LogUtil.error("yhtest", "--7--start upload taskid=" + task.getTaskId());

            }
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * 根据来源进行任务分发
     */
    private AsyncUpload<?> generateTask(Intent intent) {

        AsyncUpload<?> task;
        // A missing extra defaults to 1. For example, 2 builds a HomeworkUploadTask, while 1, 7 or
        // any other value builds a MultiPartUploadTask.
        switch (intent.getIntExtra(KEY_UPLOAD_FROM, 1)) {
            case 2:
                task = new HomeworkUploadTask(intent, this);
                break;
            case 1:
            default:
                task = new MultiPartUploadTask(intent, this);
        }

        return task;
    }

    private void createNotification() {
        LogUtil.error("yhtest", "--8--createNotification upload ");
        // Tapping the notification fires an empty immutable intent, so it opens nothing specific.
        notification.setContentIntent(PendingIntent.getActivity(EClassApplication.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        notification.setSmallIcon(notificationConfig.getIconResourceID());
        notification.setAutoCancel(true);
    }

    /**
     * Empty, so progress reaches listeners only through broadcasts.
     */
    public void updateNotificationProgress(int uploadedBytes, int totalBytes) {
    }

    /**
     * Only the task id and byte counts are forwarded; throttling happens in broadcastProgress.
     */
    public void updateProgress(int taskId, long uploadedBytes, long totalBytes, int index, int total) {

        broadcastProgress(taskId, uploadedBytes, totalBytes);

    }

    public void updateNotificationOngoing(String message) {
        notification.setTicker(message);
        notificationBuild(UPLOAD_NOTIFICATION_ID_ONGOING);
        LogUtil.error("yhtest", "--9--createNotification upload start ");
    }

    public void updateNotificationError(int taskId, int position, String message) {
        LogUtil.error(TAG, "updateNotificationError upload taskid = " + taskId);
        notification.setTicker(message);
        notificationBuild(UPLOAD_NOTIFICATION_ID_DONE);
        mUploadTaskMap.remove(taskId);
        broadcastErrorComplete(taskId);
    }

    public void updateNotificationCompleted(int taskId, String message) {
        LogUtil.error("yhtest", "updateNotificationCompleted upload taskid = " + taskId);
        notification.setTicker(message);
        notificationBuild(UPLOAD_NOTIFICATION_ID_DONE);
        mUploadTaskMap.remove(taskId);
        broadcastComplete(taskId);
    }

    /**
     * Posts and immediately cancels the same id, so the ticker text shows briefly but nothing
     * stays in the notification shade.
     */
    private void notificationBuild(int notificationId) {
        Notification notifications = notification.build();
        notificationManager.notify(notificationId, notifications);
        notificationManager.cancel(notificationId);
    }

    /**
     * Synchronized so per-file callbacks arriving from concurrent task threads are broadcast one
     * at a time.
     */
    public synchronized void onSingleUploadSuccess(int index, MultiPartUploadFile file) {
        LogUtil.error("yhtest", "onSingleUploadSuccess upload taskid = " + file.getTaskId() + ";index=" + index);
        broadcastSingleSuccess(file.getTaskId(), index);

    }

    public synchronized void onSingleUploadFail(MultiPartUploadFile file, int index) {
        LogUtil.error("yhtest", "onSingleUploadFail upload taskid = " + file.getTaskId() + ";index=" + index);
        broadcastSingleOnfail(file.getTaskId(), index);
    }

    private void broadcastProgress(int taskid, long uploadedBytes, long totalBytes) {
        // Skips unknown sizes and avoids dividing by zero in the percentage below.
        if (totalBytes == 0) {
            return;
        }

        long now = System.currentTimeMillis();

        // Throttles to one broadcast per 166 ms. For example, with the last report at 1000 and now
        // at 1100, 1100 < 1166, so this call is dropped.
        if (now < lastProgressNotificationTime + PROGRESS_REPORT_INTERVAL) {
            return;
        }

        lastProgressNotificationTime = now;

        updateNotificationProgress((int) uploadedBytes, (int) totalBytes);

        final Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(PARAM_ID, String.valueOf(taskid));
        intent.putExtra(STATUS, STATUS_IN_PROGRESS);
        // Multiplying the long before dividing keeps precision. For example, 512 of 2048 bytes
        // gives 51200 / 2048 = 25.
        int percentsProgress = (int) (uploadedBytes * 100 / totalBytes);
        intent.putExtra(PROGRESS, percentsProgress);
        intent.putExtra(PROGRESS_UPLOADED_BYTES, uploadedBytes);
        intent.putExtra(PROGRESS_TOTAL_BYTES, totalBytes);

        sendBroadcast(intent);

    }

    /**
     * Public, so callers can report completion directly; unlike updateNotificationCompleted, it
     * does not remove the map entry.
     */
    public void broadcastComplete(int taskid) {

        final Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(PARAM_ID, String.valueOf(taskid));
        intent.putExtra(STATUS, STATUS_COMPLETED);

        sendBroadcast(intent);

        // Guarded so that an extra completion, after all acquires are released, does not call
        // release on an unheld lock.
        if (wakeLock.isHeld())
            wakeLock.release();

    }

    private void broadcastErrorComplete(int taskid) {

        final Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(PARAM_ID, String.valueOf(taskid));
        intent.putExtra(STATUS, STATUS_ERROR);

        sendBroadcast(intent);

        if (wakeLock.isHeld())
            wakeLock.release();

    }

    /**
     * Per-file results carry the file's index so receivers can mark individual files within a
     * task.
     */
    private void broadcastSingleSuccess(int taskid, int index) {

        final Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(PARAM_ID, String.valueOf(taskid));
        intent.putExtra(STATUS, STATUS_SINGLE_SUCCESS);
        intent.putExtra(INDEX, index);

        sendBroadcast(intent);
    }

    private void broadcastSingleOnfail(int taskid, int index) {

        final Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(PARAM_ID, String.valueOf(taskid));
        intent.putExtra(STATUS, STATUS_SINGLE_FAIL);
        intent.putExtra(INDEX, index);

        sendBroadcast(intent);
    }

}
