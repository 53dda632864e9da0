/*
 * Runs the app's update flow from a single shared instance. checkUpdate asks SettingsController
 * for the update info, compares the server's minimum and latest version codes with this package's
 * versionCode, and shows either a forced or an optional dialog. Accepting the dialog downloads the
 * apk on AppContext's executor, posts progress to the views from intiDownloadView on the main
 * thread, and then opens the installer. The checking and canceled flags are shared between the UI
 * and download threads; checking blocks a second check until a dialog choice, the end of the
 * download or OnDestory clears it.
 */
package cn.com.belterix.clover.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.models.UpdateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 检查新版本（jx.app.upgrade），确认后下载安装包并在给定的视图中显示进度，下载完打开安装
 */
public class VersionManager {

    private static final String APK_NAME = "JXT.apk";

    /**
     * The single shared instance. Each getInstance call rebinds it to the caller's activity, so
     * the last activity to call owns the dialogs and toasts.
     */
    private static VersionManager instance;

    private Activity activity;
    private View downloadView;
    private TextView downloadValue;
    private ProgressBar downloadProgress;
    /**
     * When false, an up-to-date result or a failed check ends with no toast.
     */
    private boolean showVersionToast;
    /**
     * volatile because the download thread and the UI thread both read and write these flags.
     */
    private volatile boolean checking;
    private volatile boolean canceled;
    /**
     * Bound to the main looper, so work posted from the executor thread runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VersionManager() {
    }

    public static synchronized VersionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new VersionManager();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Any of the three views may be null; showProgress and the end-of-download step skip a missing
     * one.
     */
    public void intiDownloadView(View downloadView, TextView downloadValue, ProgressBar downloadProgress) {
        this.downloadView = downloadView;
        this.downloadValue = downloadValue;
        this.downloadProgress = downloadProgress;
    }

    /**
     * Rebinds the activity and clears a cancel left over from an earlier download, leaving
     * checking as it is.
     */
    public void initDownloadData(Activity activity) {
        this.activity = activity;
        canceled = false;
    }

    public void setShowVersionToast(boolean showVersionToast) {
        this.showVersionToast = showVersionToast;
    }

    public boolean isChecking() {
        return checking;
    }

    /**
     * Returns at once while a check, dialog or download is still running, or when no activity is
     * bound. checking stays true until one of the exit paths clears it.
     */
    public void checkUpdate() {
        if (checking || activity == null) {
            return;
        }
        checking = true;
        SettingsController.INSTANCE.getUpdateInfo(activity, new OnControllerResponseHandler<UpdateModel>() {
            @Override
            public void onSuccess(MessageModel msg, UpdateModel model) {
                // the controller reads the version of the eclass package; compare with this app's own
                model.setLocalVersionCode(localVersionCode());
                // Example: with a local version of 5, a server minimum of 6 and a latest of 8 give
                // the forced dialog; a minimum of 4 and a latest of 8 give the optional one; a
                // latest of 5 or lower gives the up-to-date toast.
                if (model.getWebMinVersionCode() > model.getLocalVersionCode()) {
                    showUpdateDialog(model, true);
                } else if (model.getWebVersionCode() > model.getLocalVersionCode()) {
                    showUpdateDialog(model, false);
                } else {
                    checking = false;
                    if (showVersionToast && activity != null) {
                        Toast.makeText(activity, R.string.login_update_last, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(MessageModel msg) {
                // checking is left true here, so no second check can start in the meantime.
                if (msg == MessageConfig.GET_UPDATE_INFO_FAILURE_LOCAL_INFO_ERROR) {
                    return; // onSuccess follows with the reply
                }
                checking = false;
                if (showVersionToast && activity != null) {
                    MessageConfig.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Falls back to 0 if the package info can't be read, which makes any server version look newer
     * and so brings up an update prompt.
     */
    private static int localVersionCode() {
        AppContext app = AppContext.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * With no usable activity there is no dialog to show, so checking is cleared here to let a
     * later check run.
     */
    private void showUpdateDialog(final UpdateModel model, final boolean mustUpdate) {
        if (activity == null || activity.isFinishing()) {
            checking = false;
            return;
        }
        // The server text holds a backslash followed by n; the regex replaces that two-character
        // pair with a real line break, so "a\nb" shows as two lines.
        String content = model.getContent() == null ? "" : model.getContent().replaceAll("\\\\n", "\n");
        if (mustUpdate) {
            content += "\n" + activity.getString(R.string.login_update_str_mustupdate);
        }
        // The dialog can't be cancelled, so the only ways out are its two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.login_update_str_newversion) + model.getWebVersionName())
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.login_update_right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // checking stays true through the download and is cleared only when the
                        // download ends on the main thread.
                        download(model.getUrl());
                    }
                })
                .setNegativeButton(mustUpdate ? R.string.login_update_cancle : R.string.login_update_left,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining frees the next check. In the forced case it also
                                // closes the activity, since the old version is below the minimum.
                                checking = false;
                                if (mustUpdate && activity != null) {
                                    activity.finish();
                                }
                            }
                        })
                .show();
    }

    private void download(final String url) {
        canceled = false;
        showProgress(0);
        AppContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AppConstants.APK_DOWNLOAD_PATH);
                final File apk = new File(dir, APK_NAME);
                boolean done = false;
                try {
                    dir.mkdirs();
                    URLConnection conn = new URL(url).openConnection();
                    // getContentLength gives -1 when the server sends no length; then no progress
                    // is posted after the first 0% and the view keeps showing 0%.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(apk);
                        byte[] buf = new byte[4096];
                        int len;
                        long current = 0;
                        // canceled is checked before every read, so a cancel stops the loop within
                        // one 4096-byte chunk; the partly written file is left on disk and is not
                        // installed.
                        while (!canceled && (len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            current += len;
                            if (total > 0) {
                                // Example: 1,048,576 of 4,194,304 bytes gives 25. current is a
                                // long, so current * 100 can't overflow an int for large files. A
                                // progress update is posted for every chunk.
                                showProgress((int) (current * 100 / total));
                            }
                        }
                        // A loop that ended because of a cancel counts as a failure, so nothing is
                        // installed and no error toast is shown.
                        done = !canceled;
                    } finally {
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    // A failure to connect, read or write ends up here and is reported by a toast,
                    // unless the user cancelled or no activity is bound.
                    done = false;
                }
                final boolean success = done;
                // Hands the result back to the main thread, since the views, the toast and
                // startActivity are all touched there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checking = false;
                        if (downloadView != null) {
                            downloadView.setVisibility(View.GONE);
                        }
                        if (success) {
                            install(apk);
                        } else if (!canceled && activity != null) {
                            Toast.makeText(activity, R.string.settingsaboutview_get_updateinfo_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called from both threads. Posting keeps every view change on the main thread, and null views
     * are skipped so a download can run with no views attached.
     */
    private void showProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                }
                if (downloadProgress != null) {
                    downloadProgress.setProgress(progress);
                }
                if (downloadValue != null) {
                    downloadValue.setText(progress + "%");
                }
            }
        });
    }

    private void install(File apk) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the package-archive MIME type asks the system to open the apk for
        // installing; FLAG_ACTIVITY_NEW_TASK starts it as a task of its own.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 下载中按返回键：询问是否取消下载
     */
    public void showCancelDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.login_update_cancle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sets the flag. The download thread sees it at its next loop check,
                        // and the finishing step then hides the view without a toast.
                        canceled = true;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Stops a running download at its next chunk, frees the next checkUpdate, and drops the
     * activity and views so the singleton keeps no reference to a destroyed screen. A download
     * that finishes after this call skips both install and toast, because activity is null.
     */
    public void OnDestory() {
        canceled = true;
        checking = false;
        activity = null;
        downloadView = null;
        downloadValue = null;
        downloadProgress = null;
    }
}
