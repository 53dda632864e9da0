/*
 * Drives one download in a popup. download fills the file record with the module id and with the
 * save folder and name split from getFilePath, registers the window as an observer and queues the
 * record with the shared RemoteManager. Each status change looks the record up among the module's
 * queued and then completed jobs, moves the bar, and on FINISHED or ERRED removes the job, stops
 * observing, closes the window and tells the listener. The cancel button, the back key or a tap
 * outside removes a queued job and reports a cancel.
 */
package cn.com.belterix.clover.dialog;

import java.io.File;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * Downloads one file through the RemoteManager while showing its name, the progress and a
 * cancel button; the file goes to getFilePath, and the listener learns how it ended.
 */
public abstract class OpusFileLoadingWindow extends android.widget.PopupWindow implements RemotoObserver {

	public interface OnLoadingListener {
		void onFinished(OpusFileLoadingWindow window);

		void onCancled();

		void onError();
	}

	private final int modelId;
	private final TextView tvName;
	private final ProgressBar progressBar;
	private final RemoteManager remoteManager;
	private OnLoadingListener listener;
	/**
	 * The record passed to download; jobs are matched to it by reference, not by equal content.
	 */
	private ClassFileDTO file;

	/** modelId: the module the download is counted under (the file screens give their type). */
	public OpusFileLoadingWindow(Activity activity, int modelId) {
		super(activity);
		this.modelId = modelId;
		remoteManager = AppContext.getInstance().getRemoteManager();
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		tvName = new TextView(activity);
		tvName.setTextColor(Color.BLACK);
		root.addView(tvName);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button cancel = new Button(activity);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		root.addView(cancel);
		setContentView(root);
		// 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
		setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		// The back key or a tap outside closes the window as its cancel button does.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				cancel();
			}
		});
	}

	/** Where the downloaded file is written. */
	public abstract String getFilePath();

	public void setOnDownloadListener(OnLoadingListener listener) {
		this.listener = listener;
	}

	/** Starts downloading the file. */
	public void download(ClassFileDTO bean) {
		file = bean;
		// getFilePath is called once here; its parent folder and last name are where the manager
		// saves, e.g. a/b/c.pdf gives folder a/b and name c.pdf.
		File target = new File(getFilePath());
		bean.setModelId(modelId);
		bean.setSavePath(target.getParent());
		bean.setSaveName(target.getName());
		tvName.setText(target.getName());
		// Registered before the load is queued so status changes from the moment of queuing reach
		// this window.
		remoteManager.registerRemoteObserver(this);
		remoteManager.remoteLoad(bean);
	}

	public void show(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private RemoteJob findJob(java.util.List<RemoteJob> jobs) {
		for (RemoteJob job : jobs) {
			// == compares references, so the job must hold the very record given to download.
			if (job.getClassFile() == file) {
				return job;
			}
		}
		return null;
	}

	private void cancel() {
		// Only the module's queued jobs are searched and deleted here.
		RemoteJob job = findJob(remoteManager.getQueuedRemotes(modelId));
		if (job != null) {
			remoteManager.deleteRemote(job);
		}
		// finish clears the dismiss listener before dismissing, so a cancel started by the button
		// does not run cancel a second time.
		finish();
		if (listener != null) {
			listener.onCancled();
		}
	}

	private void finish() {
		remoteManager.deregisterRemoteObserver(this);
		// Must precede dismiss: otherwise the dismiss listener would call cancel and report a
		// cancel on top of a finish or an error.
		setOnDismissListener(null);
		// The window is already closed when cancel came from the dismiss listener.
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status) {
		// A job may have moved to the completed list by the time its status arrives, so both lists
		// are searched; a change for another file finds nothing and is ignored.
		RemoteJob job = findJob(manager.getQueuedRemotes(modelId));
		if (job == null) {
			job = findJob(manager.getCompletedRemotes(modelId));
		}
		if (job == null) {
			return;
		}
		// The bar's maximum is 100, so the job's progress is shown against 100.
		progressBar.setProgress(job.getProgress());
		if (job.getStatus() == OperatingStatus.FINISHED) {
			// The job is removed from the manager before the listener runs, so it no longer sits
			// in the manager's lists.
			manager.deleteRemote(job);
			finish();
			if (listener != null) {
				listener.onFinished(this);
			}
		} else if (job.getStatus() == OperatingStatus.ERRED) {
			manager.deleteRemote(job);
			finish();
			if (listener != null) {
				listener.onError();
			}
		}
	}
}
