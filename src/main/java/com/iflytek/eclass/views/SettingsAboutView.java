/*
 * Shows the app version on an About screen and, on request, asks SettingsController for update
 * info and compares the server's version codes with the local one. If an update applies, a dialog
 * built once in onCreate is filled with release notes and buttons; accepting starts myThread,
 * which streams the APK from the update URL into a fixed file. The thread reports progress,
 * success or failure as message codes to mHandler on the main thread, which moves the bar,
 * launches the installer, or dismisses and posts a login event. The volatile invalidFlag is shared
 * by the UI and the download thread and stops the copy loop when set.
 */
package com.iflytek.eclass.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.events.LoginEvents;
import com.iflytek.eclass.models.UpdateModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.SDCardUtil;
import com.iflytek.utilities.Util;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 设置界面-关于
 */
public class SettingsAboutView extends InsideActivity {
	public static String TAG = "SettingAboutView";

	private Context context;
	private EClassApplication app;

	private RelativeLayout check_new_version;

	// 更新下载Dialog
	private LinearLayout uploadLayoutButton;
	private LinearLayout uploadLayoutProgress;

	private TextView uploadTitle;
	private TextView uploadContent;
	private Button uploadButtonLeft;
	private Button uploadButtonRight;
	private ProgressBar uploadProgress;
	private TextView uploadPercent;
	private Dialog uploadDialog;

	/**
	 * Set true on back, on leaving, and on dialog cancel; read by myThread on every loop pass. It
	 * is reset to false when update info arrives, so a later download can run after an earlier one
	 * was stopped.
	 */
	public volatile boolean invalidFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_about);
		context = this;

		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
		TextView textView = (TextView) findViewById(R.id.version);
		textView.setText(AppUtils.getVersion(this));

		check_new_version = (RelativeLayout) findViewById(R.id.check_new_version);

		// The dialog fields must exist before any update callback or handler message arrives,
		// because doNewVersionUpdate and mHandler use them without checking for null.
		initUpdateDialog();
	}

	@Override
	protected int onBackKeyPressed() {
		invalidFlag = true;
		finish();
		return 0;
	}

	/**
	 * 按钮处理函数
	 * 
	 * @param v
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			invalidFlag = true;
			finish();
			break;
		case R.id.check_new_version:
			// Without a network the request is never sent; the method returns after the toast.
			if (!Util.isNetOn()) {
				NetAlertEnum.NO_NET.showToast();
				return;
			}

			SettingsController.INSTANCE.getUpdateInfo(context,
					new OnControllerResponseHandler<UpdateModel>() {

						@Override
						public void onSuccess(MessageModel msg, UpdateModel model) {
							
							check_new_version.setEnabled(true);
							
							// The model is kept on the application object because
							// doNewVersionUpdate, the click listeners and myThread all read it
							// back through app.getUpdate().
							app.setUpdate(model);
							
							invalidFlag = false;
							
							// The minimum-version test comes first, so forced wins. Example: local
							// 10, min 12, latest 13 gives a forced update; local 12, min 11,
							// latest 13 gives an optional one; local 13 only shows the "already
							// latest" toast.
							if (model.getWebMinVersionCode() > model
									.getLocalVersionCode()) {
								uploadLayoutButton.setVisibility(View.VISIBLE);
								uploadLayoutProgress.setVisibility(View.GONE);
								doNewVersionUpdate(true);// 强制升级
							} else if (model.getWebVersionCode() > model
									.getLocalVersionCode()) {
								uploadLayoutButton.setVisibility(View.VISIBLE);
								uploadLayoutProgress.setVisibility(View.GONE);
								doNewVersionUpdate(false);// 可升级
							} else {
								ToastUtil
										.showHookToast(
												context,
												context
														.getResources()
														.getString(
																R.string.login_update_last));
							}
						}

						@Override
						public void onFailure(MessageModel msg) {
							
							check_new_version.setEnabled(true);
							
							MessageConfig.showToast(context, msg);

						}


					});
			break;
		}
	}

	/** 初始化更新 Dialog */
	public void initUpdateDialog() {
		uploadDialog = new Dialog(SettingsAboutView.this, R.style.DialogUtil);
		uploadDialog.setContentView(R.layout.dialog_check);
		uploadDialog.setCanceledOnTouchOutside(false);

		uploadLayoutButton = (LinearLayout) uploadDialog
				.findViewById(R.id.buttonlayout);
		uploadLayoutProgress = (LinearLayout) uploadDialog
				.findViewById(R.id.progresslayout);

		uploadTitle = (TextView) uploadDialog.findViewById(R.id.title);
		uploadContent = (TextView) uploadDialog.findViewById(R.id.content);
		uploadButtonLeft = (Button) uploadDialog.findViewById(R.id.no);
		uploadButtonRight = (Button) uploadDialog.findViewById(R.id.yes);

		uploadProgress = (ProgressBar) uploadDialog
				.findViewById(R.id.progress);
		uploadPercent = (TextView) uploadDialog.findViewById(R.id.percent);

		uploadLayoutButton.setVisibility(View.VISIBLE);
		uploadLayoutProgress.setVisibility(View.GONE);
	}

	/**
	 * 检测到版本更新时调用
	 * 
	 * @param mustflag
	 *            是否为强制更新
	 */
	private void doNewVersionUpdate(boolean mustflag) {
		StringBuffer sBuffer = new StringBuffer();

		uploadTitle.setText(getResources().getString(
				R.string.login_update_str_newversion)
				+ app.getUpdate().getWebVersionName());

		if (mustflag) {
			// The server text holds a literal backslash followed by n. The regex "\\\\n" matches
			// that pair and turns it into a real line break.
			sBuffer.append(
					app.getUpdate().getContent().replaceAll("\\\\n", "\n"))
					.append("\n");
			sBuffer.append(getResources().getString(
					R.string.login_update_str_mustupdate));
			// In forced mode, cancelling the dialog also stops any download and closes the screen,
			// and the left button finishes the activity too.
			uploadDialog.setCancelable(true);
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					invalidFlag = true;
					finish();
				}
			});
			
			uploadContent.setText(sBuffer.toString());
			uploadButtonLeft.setText(getResources().getString(
					R.string.login_update_cancle));
			uploadButtonRight.setText(getResources().getString(
					R.string.login_update_right));

			uploadButtonRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uploadPercent.setText("0%");

					app.getUpdate().nowSize = 0;
					uploadProgress.setProgress(0);
					uploadLayoutButton.setVisibility(View.GONE);
					uploadLayoutProgress.setVisibility(View.VISIBLE);
					
					// The download starts only when the SD card reports free space above zero.
					// Otherwise the dialog closes with an error toast.
					if (SDCardUtil.getSDAvailableSize() > 0) {
						new myThread().start();
					} else {
						uploadDialog.dismiss();
						
						ToastUtil.showErrorToast(SettingsAboutView.this,
								getResources().getString(
										R.string.login_update_no_sdcard));
					}
				}
			});

			uploadButtonLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			uploadDialog.show();

		} else {

			sBuffer.append(
					app.getUpdate().getContent().replaceAll("\\\\n", "\n"));
			uploadDialog.setCancelable(true);
			// For an optional update, cancelling only stops a running download; the screen stays
			// open.
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					invalidFlag = true;
				}
			});
			uploadContent.setText(sBuffer.toString());
			uploadButtonLeft.setText(getResources().getString(
					R.string.login_update_left));
			uploadButtonRight.setText(getResources().getString(
					R.string.login_update_right));

			uploadButtonRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uploadPercent.setText("0%");

					app.getUpdate().nowSize = 0;
					uploadProgress.setProgress(0);
					uploadLayoutButton.setVisibility(View.GONE);
					uploadLayoutProgress.setVisibility(View.VISIBLE);
					if (SDCardUtil.getSDAvailableSize() > 0) {
						new myThread().start();
					} else {
						uploadDialog.dismiss();
						
						ToastUtil.showErrorToast(SettingsAboutView.this,
								getResources().getString(
										R.string.login_update_no_sdcard));
					}
				}
			});

			uploadButtonLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uploadDialog.dismiss();
				}
			});
			uploadDialog.show();
		}
	}

	/**
	 * Runs off the main thread, so it touches no views. Every outcome goes to mHandler as code 0
	 * (progress), 1 (complete) or 2 (failed).
	 */
	public class myThread extends Thread {
		@Override
		public void run() {
			InputStream inputSteam = null;// 得到数据的输入流
			RandomAccessFile outputStream = null;
			try {
				URL myUrl = new URL(app.getUpdate().getUrl());

				URLConnection conn = myUrl.openConnection();
				conn.connect();
				inputSteam = conn.getInputStream();

				// getContentLength returns -1 when the server sends no length. The loop condition
				// totalSize < 0 then keeps reading until the stream ends.
				int totalSize = conn.getContentLength(); 

				if (inputSteam != null) {
					FileUtil.checkFileDirOrMk(AppConstants.APK_DOWNLOAD_PATH);
					File apkFile = new File(AppConstants.APK_DOWNLOAD_PATH
							+ "JXT.apk");
					// Any earlier download is deleted first, so the new bytes are written from
					// offset 0 into a fresh file.
					FileUtil.delete(apkFile);
				}

				// Mode "rwd" makes each write of file content reach storage synchronously.
				outputStream = new RandomAccessFile(
						AppConstants.APK_DOWNLOAD_PATH
								+ "JXT.apk", "rwd");
				byte[] buf = new byte[1024 * 4];
				int len = -1;
				int currentSize = 0;
				int progress = 0;
				int rate = 0;
				while (totalSize < 0 || currentSize < totalSize) {
					if (invalidFlag) {
						inputSteam.close();
						outputStream.close();
						return;
					}

					len = inputSteam.read(buf);
					if (len == -1) {
						LogUtil.error(TAG,
								"inputstream close, currentLength = "
										+ currentSize + ", totalLength = "
										+ totalSize);
						break;
					}
					
					outputStream.write(buf,0, len);
					currentSize = currentSize + len;
					// Example: 4096 of 8192 bytes gives 50. With an unknown length of -1 the
					// result is negative, so the check below never passes and no progress is
					// posted.
					progress = (int) (((float) currentSize * 100) / totalSize);


					// Only a rise in whole percent posts a message, which caps progress updates at
					// about one hundred per download.
					if (progress - rate > 0) {
						rate = progress;
						if (getHandler() != null) {
							Message message = Message.obtain();
							message.what = 0;
							message.arg1 = progress;
							mHandler.sendMessage(message);
						}
					}
				}

				inputSteam.close();
				outputStream.close();

				// Example: a stream that ends at 6000 of 8192 bytes, or an empty one, reports
				// failure (2). An unknown length with some bytes read counts as success (1).
				if (currentSize == 0 || currentSize < totalSize) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				LogUtil.error(TAG,"down");
				closeQuietly(inputSteam);
				closeQuietly(outputStream);
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Close errors are swallowed so the failure path still reaches its handler message.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	void updateApk() {
		uploadDialog.dismiss();
		// ACTION_VIEW with the APK MIME type passes the file to the system package installer. The
		// path matches the one myThread wrote.
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent
				.setDataAndType(
						Uri.fromFile(new File(AppConstants.APK_DOWNLOAD_PATH
								+ "JXT.apk")),
						"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK starts the installer as its own task.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installIntent);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch the dialog views; arg1 carries the percent for code 0.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored until initUpdateDialog has assigned the views.
			if (uploadProgress != null) {
				if (msg.what == 0) {
					uploadProgress.setProgress(msg.arg1);
					uploadPercent.setText(msg.arg1 + "%");
				} else if (msg.what == 1) {
					updateApk();
				} else if (msg.what == 2) {
					uploadDialog.dismiss();
					
					ToastUtil.showErrorToast(SettingsAboutView.this,"下载更新包失败");
					
					// After a failed download a LOGIN_LOGIN event is posted on the default
					// EventBus for any registered subscribers.
					EventBus.getDefault().post(new LoginEvents(EventsConfig.LOGIN_LOGIN));
				} 
			}

			super.handleMessage(msg);
		}

	};
}
