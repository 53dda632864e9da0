/*
 * Screen for installing, updating or opening the companion app with package
 * com.iflytek.scoremanager. It reads that app's download URL, file name and listed version from
 * the application's app list, compares them with the installed version, and labels the single
 * update button accordingly. Pressing the button either launches the installed app with user,
 * role, token, base URL and class data, or downloads the APK through a DownloadTask, shows percent
 * progress on the button, and hands the file to the system installer. The ondown field links these
 * paths: -2 makes the button open the app, 0 marks a running download, and -1 means neither. When
 * the installed version is older than the listed one, a dialog offers to update now or to open the
 * current version.
 */
package com.iflytek.eclass.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ClassApp;

import com.iflytek.JXTH5AppsFragment;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.ApplicationController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.models.AppInfoModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.mvc.download.DownloadTask;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.sunflower.FlowerCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreManagerInfoView extends InsideActivity{

	private static String TAG = ScoreManagerInfoView.class.getSimpleName();
	private EClassApplication app;
	private Context context;
	private Button update;
	private ChooseDialog mChooseDialog;
	private DownloadTask task;
	/**
	 * Empty until getScoreManagerInfo finds the package entry; while it is null or empty, both
	 * update paths request app info instead of downloading.
	 */
	private String url="";
	/**
	 * Starts with a slash and ends in .apk, and is appended to AppConstants.APK_DOWNLOAD_PATH for
	 * both the download target and the installer URI.
	 */
	private String fileName="";
	private int ondown=-1;
	private int updatestate=0;
	/**
	 * Installed versionName of the package, or empty when it is not installed; showDialog prompts
	 * only when this is non-empty.
	 */
	private String localVersionName="";
	private String versionName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_manager_info_view);
		app = (EClassApplication) getApplicationContext();
		updatestate=getIntent().getIntExtra("updatestate", 0);
		context=this;
		FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
		update=(Button) findViewById(R.id.update);
		// Without an app list nothing is looked up or prompted here; the hint button can fetch app
		// info, which runs the same three steps on success.
		if(app.getApplist()!=null){
			getScoreManagerInfo();
			checkUpdateState();
			showDialog();
		}
	}

	private void showDialog(){

		// Prompts only when the package is installed and compareVersion reports the listed version
		// as newer; a first install is left to the button.
		if(!StringUtils.isEmpty(localVersionName) && JXTH5AppsFragment.compareVersion(versionName, localVersionName)>0){//在这里弹窗提示更新
			ondown=-1;
			// The first listener, paired with the decline text, opens the installed version
			// through the same launch steps as buttonClick; the second starts the download.
			showChooseDialog("发现新版本"+
					"\n需要现在更新吗？", "下次再说","立即更新", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mChooseDialog);
								try{
									Intent i = new Intent();
									i.setComponent(new ComponentName("com.iflytek.scoremanager",
											"com.iflytek.scoremanager.views.LoadingView"));
									ArrayList<String> classIds=new ArrayList<String>();
									ArrayList<String> classNames=new ArrayList<String>();
									ArrayList<String> classPhases=new ArrayList<String>();
									// Class ids and names are collected in list order and passed
									// as parallel lists in the bundle.
									for(ClazzModel clazz:app.getClassList()){
										classIds.add(clazz.getClassId());
										classNames.add(clazz.getClassName());
										classPhases.add(clazz.getPhase());
									}
									Bundle b=new Bundle();
									b.putString("uid", app.getCurrentUser().getUserId());
									b.putString("role", app.getCurrentUser().getRoleName());
									b.putStringArrayList("classIds", classIds);
									b.putStringArrayList("classNames", classNames);
									i.putExtra("baseurl", UrlConfig.AppBaseConfig);
									i.putExtra("token", app.getToken(UrlConfig.AppBaseConfig));
									b.putString("uid", app.getCurrentUser().getUserId());
									// putExtras merges the bundle into the intent, so the extras
									// set directly on the intent and those in the bundle arrive
									// together.
									i.putExtras(b);
									i.putExtra("action", "addTest");
									startActivity(i);
									finish();
								}catch(Exception e){
									// A failed launch, for example a missing component, shows a
									// toast, returns to download mode and recomputes the label.
									ToastUtil.showNoticeToast(ScoreManagerInfoView.this, "启动应用失败\n请尝试重新安装");
									ondown=-1;
									checkUpdateState();
									e.printStackTrace();
								}
						}
					}, 
					new DialogInterface.OnClickListener() {
						// Mirrors the update button's download path, except that every failure
						// gets one generic message and completion sets ondown to -2 before the
						// label is refreshed.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.cancelDialog(mChooseDialog);
							// Disabled so a second press cannot start another download; failure,
							// completion, an info-request failure, or getScoreManagerInfo finding
							// the entry enables it again.
							update.setEnabled(false);
					// With no URL yet, app info is fetched first; on success showDialog runs again
					// and may re-prompt.
					if(url==null || url.length()==0){
								getAppInfo();
								return;
							}
							ondown=0;
							// Task id 0; the target is the download directory plus fileName, e.g.
							// "/Score.apk" for a listed name "Score".
							task=new DownloadTask(0, url, AppConstants.APK_DOWNLOAD_PATH+fileName);
							task.setDownloadListener(new DownloadTask.DownloadListener() {
								@Override
								public void onDownloadStart(int taskId) {
																		
								}
								
								@Override
								public void onDownloadProgress(int taskId, int progress) {
									// A progress of 42 shows as "42%".
									update.setText(String.valueOf(progress)+"%");		
								}
								
								@Override
								public void onDownloadFailure(int taskId, int error) {
										ToastUtil.showErrorToast(context,	"下载应用失败\n请尝试重新下载");
										ondown=-1;
										update.setEnabled(true);
										checkUpdateState();
								}
								
								@Override
								public void onDownloadComplete(int taskId,
										String resultPath) {
									ondown=-2;
									checkUpdateState();
									Intent intent = new Intent(Intent.ACTION_VIEW); 
									// Opens the downloaded file with the APK MIME type so the
									// system installer handles it; returning from it triggers
									// onResume, which relabels the button.
									intent.setDataAndType(Uri.fromFile(new File(AppConstants.APK_DOWNLOAD_PATH+fileName)), "application/vnd.android.package-archive");    
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent); 
									update.setEnabled(true);
								}
							});
							task.execute();
						}
					});
			
		}
	}
	
	/**
	 * Cancels any previous choose dialog before creating and showing a new one, so repeated
	 * prompts do not stack and mChooseDialog refers to the latest one.
	 */
	private void showChooseDialog(String titleString, String leftString,
			String rightString, DialogInterface.OnClickListener l1,
			DialogInterface.OnClickListener l2){

		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this, titleString, leftString, rightString, l1, l2);
		mChooseDialog.show();
	}
	
	
	public void buttonClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.hint:
			getAppInfo();
			break;
		case R.id.update:
			// In open mode, launches the installed app with the same extras as the dialog's launch
			// path and closes this screen.
			if(ondown==-2){//跳转
				try{
					Intent i = new Intent();
					i.setComponent(new ComponentName("com.iflytek.scoremanager",
							"com.iflytek.scoremanager.views.LoadingView"));
					ArrayList<String> classIds=new ArrayList<String>();
					ArrayList<String> classNames=new ArrayList<String>();
					ArrayList<String> classPhases=new ArrayList<String>();
					for(ClazzModel clazz:app.getClassList()){
						classIds.add(clazz.getClassId());
						classNames.add(clazz.getClassName());
						classPhases.add(clazz.getPhase());
					}
					Bundle b=new Bundle();
					b.putString("uid", app.getCurrentUser().getUserId());
					b.putString("role", app.getCurrentUser().getRoleName());
					b.putStringArrayList("classIds", classIds);
					b.putStringArrayList("classNames", classNames);
					i.putExtra("baseurl", UrlConfig.AppBaseConfig);
					i.putExtra("token", app.getToken(UrlConfig.AppBaseConfig));
					b.putString("uid", app.getCurrentUser().getUserId());
					i.putExtras(b);
					i.putExtra("action", "addTest");
					startActivity(i);
					finish();
				}catch(Exception e){
					ToastUtil.showNoticeToast(this, "启动应用失败\n请尝试重新安装");
					ondown=-1;
					checkUpdateState();
					e.printStackTrace();
				}
				break;
			}
			update.setEnabled(false);
	if(url==null || url.length()==0){
				getAppInfo();
				break;
			}
			ondown=0;
			// A downloading label is shown until progress callbacks overwrite it with percentages.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					update.setText("下载中");
				}
			});
			task=new DownloadTask(0, url, AppConstants.APK_DOWNLOAD_PATH+fileName);
			task.setDownloadListener(new DownloadTask.DownloadListener() {
				@Override
				public void onDownloadStart(int taskId) {
														
				}
				
				@Override
				public void onDownloadProgress(int taskId, int progress) {
					update.setText(String.valueOf(progress)+"%");		
				}
				
				@Override
				public void onDownloadFailure(int taskId, int error) {
					// Known DownloadTask error codes get specific toasts; any other code gets the
					// generic retry message.
					switch (error) {
					case DownloadTask.DOWNLOAD_EXCEPTION://未知错误
						ToastUtil.showErrorToast(context,	"出现异常\n下载应用失败");
						break;
					case DownloadTask.CONNECT_ERROR://连接错误
						ToastUtil.showErrorToast(context,	"连接错误，下载失败");
						break;
					case DownloadTask.NO_ENOUTH_SPACE://存储空间不足
						ToastUtil.showErrorToast(context,	"手机存储空间不足\n无法下载应用包");
						break;
					default:
						ToastUtil.showErrorToast(context,	"下载应用失败\n请尝试重新下载");
					}
					// Each failure returns to download mode, re-enables the button and recomputes
					// the label from the installed version.
					ondown=-1;
					update.setEnabled(true);
					checkUpdateState();
				}
				
				@Override
				public void onDownloadComplete(int taskId,
						String resultPath) {
					// Unlike the dialog path, completion resets ondown to -1; checkUpdateState
					// then sets -2 only if the installed version is already current.
					ondown=-1;
					checkUpdateState();
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.setDataAndType(Uri.fromFile(new File(AppConstants.APK_DOWNLOAD_PATH+fileName)), "application/vnd.android.package-archive");    
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent); 
					update.setEnabled(true);
				}
			});
			task.execute();
			
			break;
		}
	}
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; other keys return false without reaching the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// task stays null until a download starts; the empty catch absorbs that and any cancel
			// error.
			task.cancel(true);
		}catch(Exception e){
		}
	}
	
	/**
	 * Copies URL, file name and version from each entry whose package is com.iflytek.scoremanager,
	 * so with duplicates the last entry wins; with none, the fields keep their values and the
	 * button is not enabled here.
	 */
	public void getScoreManagerInfo(){
		for(ClassApp appInfoModel:app.getApplist()){
			if("com.iflytek.scoremanager".equals(appInfoModel.getCompPKG())){
				url=appInfoModel.getDownload_url();
				// Only the last path segment of the name is kept, e.g. "apps/Score" yields
				// "/Score.apk"; a null name becomes "/null.apk" through String.valueOf.
				fileName="/"+new File(String.valueOf(appInfoModel.getName())).getName()+".apk";
				versionName=appInfoModel.getAppVersion();
				update.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Requests app info for the current user and channel through ApplicationController.
	 */
	public void getAppInfo(){
		
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("userId", app.getCurrentUser().getUserId());
		requestParams.put("channel", app.getChannelName());
		ApplicationController.INSTANCE.getAppInfo(context,requestParams, new OnControllerResponseHandler<ArrayList<AppInfoModel>>() {
			@Override
			public void onSuccess(MessageModel messageModel, ArrayList<AppInfoModel> models) {
				// The returned models are not used; the entry is re-read from app.getApplist(),
				// then the main scroll view is shown, layout2 is hidden, the label is refreshed
				// and an update may be prompted.
				getScoreManagerInfo();
				((ScrollView)findViewById(R.id.layout)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.layout2)).setVisibility(View.GONE);
				checkUpdateState();
				showDialog();
			}
			@Override
			public void onFailure(MessageModel messageModel) {
				MessageConfig.showToast(context, messageModel);
				// Re-enables the button that the update paths disabled before requesting app info.
				update.setEnabled(true);
			}
		});
	}
	
	/**
	 * Recomputes localVersionName and the label: not installed gives install, a newer listed
	 * version gives update, otherwise the button switches to open mode with ondown -2.
	 */
	private void checkUpdateState(){
		try {
			localVersionName = getPackageManager()
			        .getPackageInfo("com.iflytek.scoremanager", 0)
			        .versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields an empty version, which also suppresses the prompt in
			// showDialog.
			localVersionName = "";
		}
		if(!isAvilible(this,"com.iflytek.scoremanager")){
			update.setText("安装");
		}else if(JXTH5AppsFragment.compareVersion(versionName, localVersionName)>0){
			update.setText("更新");
		}else{
			ondown=-2;
			update.setText("打开");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the label reflects an install or update finished
		// in the system installer.
		checkUpdateState();
	}
	/**
	 * Collects the names of all installed packages and reports whether packageName is among them;
	 * a null package list counts as nothing installed.
	 */
	private boolean isAvilible(Context context, String packageName) { 
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager 
		final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息 
		List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名 
		//从pinfo中将包名字逐一取出，压入pName list中 
		if(pinfo != null){ 
			for(int i = 0; i < pinfo.size(); i++){ 
				String pn = pinfo.get(i).packageName; 
				pName.add(pn); 
			} 
		} 
		return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE 
	} 
}
