/*
 * Runs file transfers one after another on a single background thread. remoteLoad queues a
 * RemoteJob and hands it to the executor, runJob picks download or upload, and every status change
 * is posted to the main thread for the observers. A finished job moves from queued to completed on
 * the main thread. An errored job stays in queued until continueLoad replaces it, and deleteRemote
 * drops a job from both lists. Each download that finishes, fails or is canceled is also announced
 * by a package-local broadcast that carries the file id.
 */
package cn.com.belterix.clover.utils.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件传输队列：action 为 "download" 时把 url 下载到 savePath+saveName，
 * 为 "upload" 时把 filePath 连同 paramas 以 multipart（文件字段 "file"）POST 到 url。
 * 任务逐个执行，状态变化在主线程通知观察者；modelId 区分各模块的任务。
 */
public class RemoteManager {

    /**
     * Copy-on-write lists, so the main thread, the worker and posted runnables can iterate and
     * change them at the same time. Each iterator sees a snapshot taken when it starts.
     */
    private final List<RemoteJob> queued = new CopyOnWriteArrayList<RemoteJob>();
    private final List<RemoteJob> completed = new CopyOnWriteArrayList<RemoteJob>();
    private final List<RemotoObserver> observers = new CopyOnWriteArrayList<RemotoObserver>();
    /**
     * A single thread, so jobs run strictly in submission order and never overlap; a long download
     * delays every job after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final RemoteProvider provider = new RemoteProvider();

    /** 下载完成、出错或取消时发出的广播（ClassFileFragment 据此重画该文件：已存下的显示打开，否则恢复为未下载），extra "file_id" */
    private static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";

    private final Context context;

    /**
     * Keeps the application context so the manager can outlive the activity that created it.
     */
    public RemoteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Duplicate registrations are ignored, so each observer is called once per change.
     */
    public void registerRemoteObserver(RemotoObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deregisterRemoteObserver(RemotoObserver observer) {
        observers.remove(observer);
    }

    /**
     * A new job is always created, so loading a file that is already queued gives it a second,
     * independent job. PENDING is posted before the job is submitted, so observers see it before
     * that job's RUNNING.
     */
    public void remoteLoad(ClassFileDTO classFile) {
        final RemoteJob job = new RemoteJob(classFile);
        queued.add(job);
        notifyStatus(OperatingStatus.PENDING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runJob(job);
            }
        });
    }

    /**
     * 把某个模块中出错的任务重新排队
     */
    public void continueLoad(int modelId) {
        // Iterates a snapshot of queued, so the replacement jobs added by remoteLoad are not
        // visited. Each errored job is replaced by a fresh one, with progress 0 and status
        // PENDING, at the end of the queue.
        for (RemoteJob job : queued) {
            if (job.getClassFile().getModelId() == modelId && job.getStatus() == OperatingStatus.ERRED) {
                queued.remove(job);
                remoteLoad(job.getClassFile());
            }
        }
    }

    public ArrayList<RemoteJob> getQueuedRemotes(int modelId) {
        ArrayList<RemoteJob> jobs = new ArrayList<RemoteJob>();
        for (RemoteJob job : queued) {
            if (job.getClassFile().getModelId() == modelId) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    public ArrayList<RemoteJob> getCompletedRemotes(int modelId) {
        ArrayList<RemoteJob> jobs = new ArrayList<RemoteJob>();
        for (RemoteJob job : completed) {
            if (job.getClassFile().getModelId() == modelId) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    /**
     * Only a job still in queued and not FINISHED is marked CANCELED. A running download sees the
     * flag after its next read and stops. An upload runs to its end but is then not marked
     * finished. Removing the job from completed as well lets this method clear finished jobs too.
     */
    public void deleteRemote(RemoteJob job) {
        if (queued.remove(job) && job.getStatus() != OperatingStatus.FINISHED) {
            job.setStatus(OperatingStatus.CANCELED);
            notifyStatus(OperatingStatus.CANCELED);
            sendDownloadStopped(job);
        }
        completed.remove(job);
    }

    public RemoteProvider getRemoteProvider() {
        return provider;
    }

    /**
     * 所有模块的排队任务
     */
    public class RemoteProvider {
        /**
         * Returns a copy, so callers can keep or sort it without changing the queue.
         */
        public List<RemoteJob> getQueuedRemotes() {
            return new ArrayList<RemoteJob>(queued);
        }
    }

    private void runJob(RemoteJob job) {
        // A job canceled while it waited in the executor is skipped, with no further notice.
        if (job.getStatus() == OperatingStatus.CANCELED) {
            return;
        }
        job.setStatus(OperatingStatus.RUNNING);
        notifyStatus(OperatingStatus.RUNNING);
        try {
            if ("upload".equals(job.getClassFile().getAction())) {
                upload(job);
            } else {
                download(job);
            }
            // A job canceled during the transfer ends here with no FINISHED notice, since
            // deleteRemote already sent CANCELED and the broadcast.
            if (job.getStatus() == OperatingStatus.CANCELED) {
                return;
            }
            job.setProgress(100);
            job.setStatus(OperatingStatus.FINISHED);
            notifyStatus(OperatingStatus.FINISHED);
            sendDownloadStopped(job);
            // 观察者按 getQueuedRemotes 里进度 100 的任务显示完成，通知之后才移入已完成
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (queued.remove(job)) {
                        completed.add(job);
                    }
                }
            });
        } catch (IOException e) {
            // Only an IOException is caught. The job stays in queued as ERRED with its last
            // progress, ready for continueLoad.
            LogUtils.e("remote job failed: " + e.getMessage());
            job.setStatus(OperatingStatus.ERRED);
            notifyStatus(OperatingStatus.ERRED);
            sendDownloadStopped(job);
        }
    }

    private void sendDownloadStopped(RemoteJob job) {
        // Uploads send nothing. setPackage limits the broadcast to this app.
        if (!"upload".equals(job.getClassFile().getAction())) {
            Intent intent = new Intent(CLASS_FILE_BROADCAST_ACTION);
            intent.putExtra("file_id", job.getClassFile().getId());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Progress example: with a Content-Length of 2,000,000 bytes, after 500,000 bytes
     * current*100/total is 25. Without a length, contentLength is -1 and progress stays unchanged
     * until runJob sets 100.
     */
    private void download(RemoteJob job) throws IOException {
        ClassFileDTO file = job.getClassFile();
        Response response = client.newCall(new Request.Builder().url(file.getUrl()).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = new File(file.getSavePath());
            // The result is ignored. If the folder cannot be made, FileOutputStream throws
            // FileNotFoundException, an IOException, and the job errs.
            dir.mkdirs();
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            // 先写入 .part，下载完整后才改为最终文件名：取消或出错时最终文件名下什么也不留
            File part = new File(dir, file.getSaveName() + ".part");
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                long current = 0;
                int len;
                while ((len = in.read(buf)) != -1) {
                    // Checked before each write, so a cancel stops within one 8 KB buffer. The
                    // return goes through both finally blocks, which close the stream, delete the
                    // .part file and close the response.
                    if (job.getStatus() == OperatingStatus.CANCELED) {
                        return;
                    }
                    out.write(buf, 0, len);
                    current += len;
                    if (total > 0) {
                        // updateProgress notifies only when the whole percentage changes, so
                        // observers get about one RUNNING post per percent, not one per buffer.
                        updateProgress(job, (int) (current * 100 / total));
                    }
                }
                // Closed before the rename so every byte is in the file first; the second close in
                // finally then has no further effect.
                out.close();
                if (!part.renameTo(new File(dir, file.getSaveName()))) {
                    throw new IOException("cannot rename " + part);
                }
            } finally {
                out.close();
                // After a successful rename the .part file no longer exists, so this delete only
                // removes what a cancel or failure left behind.
                part.delete();
            }
        } finally {
            response.close();
        }
    }

    /**
     * Each parameter value is sent as its String.valueOf text, so null is sent as "null". The
     * local file is streamed last as application/octet-stream. No progress is reported: the job
     * goes from 0 to 100 once the server answers with a 2xx status.
     */
    private void upload(RemoteJob job) throws IOException {
        ClassFileDTO file = job.getClassFile();
        File local = new File(file.getFilePath());
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file.getParamas() != null) {
            for (Map.Entry<String, Object> entry : file.getParamas().entrySet()) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        body.addFormDataPart("file", local.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), local));
        Response response = client.newCall(new Request.Builder().url(file.getUrl()).post(body.build()).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
        } finally {
            response.close();
        }
    }

    private void updateProgress(RemoteJob job, int progress) {
        if (progress != job.getProgress()) {
            job.setProgress(progress);
            notifyStatus(OperatingStatus.RUNNING);
        }
    }

    /**
     * Passes only the status; observers read the jobs back through the manager they are given.
     */
    private void notifyStatus(final OperatingStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RemotoObserver observer : observers) {
                    observer.onRemoteStatusChanged(RemoteManager.this, status);
                }
            }
        });
    }
}
