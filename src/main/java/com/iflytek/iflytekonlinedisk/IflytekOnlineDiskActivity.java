/*
 * Home screen of the online disk, with three entries that each open
 * IflytekOnlineDiskFileListActivity with a page type. The entries are visible only while
 * Constants.access_token is set. When the token is empty, getAuthData fetches auth on a background
 * task behind a loading window. On success it stores token, app id, open id and request time in
 * static Constants fields and shows the entries. On failure it shows a network-error toast and
 * leaves them hidden.
 */
package com.iflytek.iflytekonlinedisk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekAuthBean;
import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.StringUtils;

/**
 * 功能描述：在线大盘主页
 *
 * 
 */
public class IflytekOnlineDiskActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These fields are package-visible so the binder in the same package can assign them directly.
	 */
	@Bind(R.id.ll_all_file)
	LinearLayout ll_all_file;
	@Bind(R.id.ll_receive_file)
	LinearLayout ll_receive_file;
	@Bind(R.id.ll_download_file)
	LinearLayout ll_download_file;
	
	private LoadingWindow mLoading;
	/**
	 * Kept so a repeated fetch can cancel the previous task while it is still running.
	 */
	private BaseTask<Void, IflytekAuthBean> getAuthDataTask;
	
	private IflytekOnlineDiskApiImpl api = new IflytekOnlineDiskApiImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_main);
		initHeader();
		ll_all_file.setOnClickListener(this);
		ll_receive_file.setOnClickListener(this);
		ll_download_file.setOnClickListener(this);
		
		// The three entries are hidden here and made visible again at the end of onCreate when a
		// token is present. getAuthData shows them the same way after a successful fetch.
		ll_all_file.setVisibility(View.GONE);
		ll_receive_file.setVisibility(View.GONE);
		ll_download_file.setVisibility(View.GONE);
		
		// 没有access_token时提示网络错误
		if(StringUtils.isEmpty(Constants.access_token)){
			// Without a token the auth data is fetched first, and the entries stay hidden until
			// that fetch succeeds.
			getAuthData();
			return;
		}
		// The request time is stamped here as well as after a fetch, so it is set on both paths
		// that show the entries.
		Constants.request_iflytek_auth_time = System.currentTimeMillis();
		ll_all_file.setVisibility(View.VISIBLE);
		ll_receive_file.setVisibility(View.VISIBLE);
		ll_download_file.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化标题
	 */
	private void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(R.string.iflytek_online_disk);
		findViewById(R.id.header_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setText(R.string.widget_apps);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_all_file:
		case R.id.ll_receive_file:
		case R.id.ll_download_file:
			Intent intent = new Intent(this, IflytekOnlineDiskFileListActivity.class);
			// ALL is the starting value, and the case labels ensure one branch below matches;
			// tapping ll_receive_file, for example, sends PAGE_TYPE_RECEIVE under "key_page_type".
			int pageType =IflytekOnlineDiskFileListActivity.PAGE_TYPE_ALL;
			if(v.getId() == R.id.ll_all_file)
				pageType=IflytekOnlineDiskFileListActivity.PAGE_TYPE_ALL;
			else if(v.getId() == R.id.ll_receive_file)
				pageType=IflytekOnlineDiskFileListActivity.PAGE_TYPE_RECEIVE;
			else if(v.getId() == R.id.ll_download_file)
				pageType=IflytekOnlineDiskFileListActivity.PAGE_TYPE_DOWNLOAD;
			intent.putExtra("key_page_type", pageType);
			startActivity(intent);
			break;
		}
	}
	
	private void getAuthData(){
		showLoadingDialog();
		// The running task is cancelled before a new one replaces the field, so only the newest
		// result is meant to drive the UI.
		if (getAuthDataTask != null
				&& getAuthDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAuthDataTask.cancel(true);
		}
		getAuthDataTask = new BaseTask<Void, IflytekAuthBean>() {
			@Override
			protected IflytekAuthBean doInBackground(Void... params) {
				IflytekAuthBean result = null;
				try {
					// On any exception the task publishes an AlbumConnectException through
					// publishProgress and returns null.
					result = api.getXunfeiAuth();
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getAuthDataTask
				.setTaskListener(new BaseTask.TaskListener<IflytekAuthBean>() {
					@Override
					public void onSucess(
							IflytekAuthBean result) {
						hideLoadingDialog();
						// Static fields keep the credentials after this activity ends, so the
						// token check in onCreate passes on later launches.
						Constants.access_token = result.getAccessToken();
						Constants.appkey = result.getAppId();
						Constants.openId =	result.getOpenId();
						Constants.request_iflytek_auth_time = System.currentTimeMillis();
						ll_all_file.setVisibility(View.VISIBLE);
						ll_receive_file.setVisibility(View.VISIBLE);
						ll_download_file.setVisibility(View.VISIBLE);
					}
					@Override
					public void onFailed(AlbumConnectException exception) {
						hideLoadingDialog();
						FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				});
		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting on the
		// serial default executor.
		getAuthDataTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void showLoadingDialog() {
		// The window is created lazily on the decor view and reused by later calls.
		if (mLoading == null)
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		mLoading.show();
	}

	private void hideLoadingDialog() {
		if (mLoading != null)
			mLoading.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and still passes the event on to the base class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
