/*
 * Shows an upgrade prompt built from the UpdateModel in the intent, then downloads the APK to one
 * fixed path with DownloadTask and shows its progress. When the download completes, it checks the
 * file's MD5 against the model's value. It opens the system package installer when they match and
 * then closes with a result code. The isCancelable flag, taken from the "is_must_upgrade" extra,
 * decides whether closing reports RESULT_DISMISS or RESULT_CANCELED and whether the back key
 * closes the screen at all. The download, the validation and the install all use the same path
 * built from APK_DOWNLOAD_PATH and APK_NAME.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.models.UpdateModel;
import com.iflytek.eclass.mvc.download.DownloadTask;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.SDCardUtil;
import com.iflytek.utilities.Util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * desc:升级
 */
public class SoftwareUpdateActivity extends BaseActivity implements View.OnClickListener, DownloadTask.DownloadListener {

	/**
	 * Joined to APK_DOWNLOAD_PATH, this gives the one file that onClick downloads to and that
	 * updateApk and onDownloadComplete read back, so all three must keep using the same
	 * concatenation.
	 */
	private static final String APK_NAME = "JXT.apk";
	public static final String APK_DOWNLOAD_PATH = AppConstants.APK_DOWNLOAD_PATH;
	
	private LinearLayout uploadLayoutButton;
	private LinearLayout uploadLayoutProgress;

	private TextView uploadTitle;
	private EditText uploadContent;
	private ProgressBar uploadProgress;
	private TextView uploadPercent;
	private Button uploadButtonLeft,uploadButtonRight;
	
	private UpdateModel update;
	private DownloadTask mDownloadTask;
	
	public static final String TAG = "SoftwareUpdateActivity";
	
	//是否可以canceled
	private boolean isCancelable;
	
	/**
	 * Kept apart from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell "dismissed an
	 * optional update or download failed" from "refused a mandatory update".
	 */
	public static final int RESULT_DISMISS = 2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check);
		
		//不接受空白处点击
		setFinishOnTouchOutside(false);

		uploadLayoutButton = (LinearLayout) this.findViewById(R.id.buttonlayout);
		uploadLayoutProgress = (LinearLayout) this.findViewById(R.id.progresslayout);
		uploadTitle = (TextView) this.findViewById(R.id.title);
		uploadContent = (EditText) this.findViewById(R.id.content);
		uploadButtonLeft = (Button) this.findViewById(R.id.no);
		uploadButtonRight = (Button) this.findViewById(R.id.yes);
		uploadProgress = (ProgressBar) this.findViewById(R.id.progress);
		uploadPercent = (TextView) this.findViewById(R.id.percent);

		// With no model extra, doNewVersionUpdate is skipped, so neither button gets a click
		// listener and the texts stay as the layout defines them.
		update = (UpdateModel)getIntent().getSerializableExtra("update_model");
		if (update != null) {
			// The default of true means a missing flag is treated as a mandatory update.
			boolean mustUpdate = getIntent().getBooleanExtra("is_must_upgrade", true);
			doNewVersionUpdate(mustUpdate);
		}
		// The screen starts on the button row; the "yes" click swaps it for the progress row.
		uploadLayoutButton.setVisibility(View.VISIBLE);
		uploadLayoutProgress.setVisibility(View.GONE);
	}
	
	private void doNewVersionUpdate(boolean mustUpdate) {
		StringBuilder sb = new StringBuilder();
		uploadTitle.setText(getResources().getString(R.string.login_update_str_newversion) + update.getWebVersionName());
		if (mustUpdate) {
			isCancelable = false;
			// The regex "\\\\n" matches a literal backslash followed by n, so text that arrives as
			// the two characters \n is split into real lines before the mandatory-update notice is
			// appended.
			sb.append(update.getContent().replaceAll("\\\\n", "\n") + "\n");
			sb.append(getResources().getString(R.string.login_update_str_mustupdate));
			uploadContent.setText(sb.toString());
			uploadButtonLeft.setText(getResources().getString(R.string.login_update_cancle));
			uploadButtonRight.setText(getResources().getString(R.string.login_update_right));
		} else {
			isCancelable = true;
			sb.append(update.getContent().replaceAll("\\\\n", "\n"));
			uploadContent.setText(sb.toString());
			uploadButtonLeft.setText(getResources().getString(R.string.login_update_left));
			uploadButtonRight.setText(getResources().getString(R.string.login_update_right));
		}
		uploadButtonRight.setOnClickListener(this);
		uploadButtonLeft.setOnClickListener(this);
	}
	
	/**
	 * 判断本地md5和网络md5，如果不同则返回错误，重新下载
	 */
	private boolean isApkValid(File file){
		try {
			// A null hash counts as invalid, and the comparison ignores case, so upper- and
			// lower-case hex digests of the same file still match.
			String apk_md5_local = Util.getMd5ByFile(file);
			LogUtil.debug(TAG, "isApkValid", "apk_md5_local=" + apk_md5_local + ", apk_md5_net=" + update.getMd5Value());
			if (apk_md5_local == null || !apk_md5_local.equalsIgnoreCase(update.getMd5Value())) {
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void updateApk(){
		File file = new File(APK_DOWNLOAD_PATH + APK_NAME);
		// A missing, empty or non-regular file returns quietly, with no toast and no installer.
		if (!file.exists() || file.length()<=0 || !file.isFile()){
			return;
		}
		
		if (isApkValid(file)){
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(APK_DOWNLOAD_PATH + APK_NAME)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(intent);
		}
		else{
			ToastUtil.showErrorToast(this,"下载更新包不完整\n请重新下载");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.no:
			// The "no" button never reports RESULT_OK: an optional update reports RESULT_DISMISS
			// and a mandatory one reports RESULT_CANCELED.
			if (isCancelable) {
				setResult(RESULT_DISMISS);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.yes:
			// The bar and the label are reset before the progress row appears, so a second attempt
			// starts again at 0%.
			uploadPercent.setText("0%");
			uploadProgress.setProgress(0);
			uploadLayoutButton.setVisibility(View.GONE);
			uploadLayoutProgress.setVisibility(View.VISIBLE);
			if (SDCardUtil.isSDCardExist()) {
				// Request id 0 is passed through, but none of the listener methods here look at
				// it.
				mDownloadTask = new DownloadTask(0, update.getUrl(), APK_DOWNLOAD_PATH + APK_NAME);
				mDownloadTask.setDownloadListener(this);
				mDownloadTask.execute();
			} else {
				// Without an SD card the screen closes with RESULT_CANCELED, even for an optional
				// update.
				ToastUtil.showErrorToast(this, getResources().getString(R.string.login_update_no_sdcard));
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A download that is still running is cancelled whenever the screen is destroyed,
		// including after any finish() call.
		if (mDownloadTask != null)
			mDownloadTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public int onBackKeyPressed() {
		// For a mandatory update the back key is ignored; 0 is returned either way.
		if (isCancelable) {
			if (mDownloadTask!=null)
				mDownloadTask.cancel(true);
			setResult(RESULT_DISMISS);
			finish();
		}
		return 0;
	}

	@Override
	public void onDownloadStart(int requestId) {

	}

	@Override
	public void onDownloadProgress(int requestId, int percent) {
		uploadProgress.setProgress(percent);
		uploadPercent.setText(String.valueOf(percent)+"%");
	}

	@Override
	public void onDownloadComplete(int requestId, String path) {
		File file = new File(APK_DOWNLOAD_PATH + APK_NAME);
		// The check runs before updateApk, so the result code reflects the file on disk. For
		// example, a mandatory update whose digest mismatches shows the incomplete-package toast
		// and then returns RESULT_CANCELED.
		boolean apkOk = file.isFile() && file.length() > 0 && isApkValid(file);
		updateApk();
		setResult(apkOk ? RESULT_OK : isCancelable ? RESULT_DISMISS : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onDownloadFailure(int requestId, int errorCode) {
		// Error codes not listed here show no toast, but every failure still closes with
		// RESULT_DISMISS, even for a mandatory update.
		switch (errorCode) {
		case DownloadTask.DOWNLOAD_EXCEPTION:
			ToastUtil.showErrorToast(this, "出现异常，下载更新包失败");
			break;
		case DownloadTask.CONNECT_ERROR:
			ToastUtil.showErrorToast(this, "连接错误，下载失败");
			break;
		case DownloadTask.NO_ENOUTH_SPACE:
			ToastUtil.showErrorToast(this, "手机存储空间不足，无法下载安装包");
			break;
		}
		setResult(RESULT_DISMISS);
		finish();
	}
}
