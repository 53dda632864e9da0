/*
 * Keeps a started service alive while remote transfer tasks are queued. Each start registers the
 * service as an observer of the app's RemoteManager and stops it at once if the queue is empty.
 * After that, every status change other than RUNNING checks the queue again. The service
 * unregisters in onDestroy.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * 班级文件传输期间保持运行的服务：队列中没有任务时自行停止
 */
public class ClassFileTaskService extends Service implements RemotoObserver {

    /**
     * 重新开始某个模块中出错的传输任务
     */
    public static void continueLoad(int modelId) {
        // Only hands the module id to RemoteManager; it does not start this service.
        AppContext.getInstance().getRemoteManager().continueLoad(modelId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteManager manager = AppContext.getInstance().getRemoteManager();
        // Registration comes before the idle check, so even an immediate stopSelf runs through
        // onDestroy, which deregisters.
        manager.registerRemoteObserver(this);
        stopIfIdle(manager);
        // If the process is killed, the system does not recreate the service unless a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status) {
        if (status != OperatingStatus.RUNNING) {
            stopIfIdle(manager);
        }
    }

    private void stopIfIdle(RemoteManager manager) {
        if (manager.getRemoteProvider().getQueuedRemotes().isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
