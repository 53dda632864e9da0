/*
 * Shows one cloud-disk file record passed in the intent and lets the user download, preview, share
 * or delete it. onCreate reads the record and page type, then initBeikeDetails picks a box by
 * extension: audio and video play from a saved local copy when one exists, images load through a
 * download URL fetched on demand, and everything else shows an icon. Downloads are queued on the
 * app's remote manager, whose observer turns status changes into messages for MHandler, and
 * MHandler updates the progress row on the main thread. The record's status field is shared by the
 * download, cancel, back and handler paths: 0 lets a download start, 1 is set while it runs, and 2
 * is set at 100 percent. Preview, delete and share run HTTP requests or background tasks, and
 * their callbacks continue the chain; sharing may fetch a preview URL and then a download URL
 * before the share screen opens.
 */
package com.iflytek.clouddisk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.ShareDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayer;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudBeikeDeleteModel;
import com.iflytek.eclass.models.CloudBeikeDetailModel;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.StandardShareToTrendsActivity;
import com.iflytek.iflytekonlinedisk.IflytekOnlineDiskReceiveDetailActivity;
import com.iflytek.iflytekonlinedisk.IflytekOnlineDiskShareActivity;
import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so update can receive Message objects from the shared message observable,
 * which it joins in onResume and leaves in onDestroy.
 */
public class CloudDiskFileDetailActivity extends InsideActivity implements
		Observer {
	@Bind(R.id.back)
	ImageView back;// 返回按钮
	@Bind(R.id.title_txt)
	TextView titleTxt;// 标题文件名
	@Bind(R.id.ll_preview)
	LinearLayout llPreview;// 预览
	@Bind(R.id.tv_download)
	TextView tvDownload;// 下载 or 打开
	@Bind(R.id.tv_video_size)
	TextView tvVideoSize;// 下载文件的大小 (已下载的大小 / 文件总大小)
	@Bind(R.id.progressbar)
	ProgressBar progressbar;
	@Bind(R.id.btn_cancel_download)
	ImageView btn_cancel_download;
	@Bind(R.id.ll_progress_box)
	LinearLayout ll_progress_box;
	@Bind(R.id.ll_download)
	LinearLayout llDownload;
	@Bind(R.id.web_progressBar)
	ProgressBar webProgressBar;
	@Bind(R.id.webview)
	WebView mWebView;// 文档预览控件-webView
	@Bind(R.id.webview_box)
	RelativeLayout webviewBox;// 预览网页box
	@Bind(R.id.image_view)
	ImageView imageView;
	@Bind(R.id.image_box)
	RelativeLayout imageBox;// 预览图片box
	@Bind(R.id.videoView)
	FleafVideoPlayerStandard videoView;// 音、视频预览控件-videoview
	@Bind(R.id.video_box)
	RelativeLayout videoBox;// 音、视频预览区域
	@Bind(R.id.file_icon)
	ImageView fileIcon;// 文件图标
	@Bind(R.id.file_name)
	TextView fileName;// 文件名
	@Bind(R.id.normal_box)
	RelativeLayout normalBox;// 文件图标区域
	@Bind(R.id.more)
	ImageView ivMore;// 更多操作

	private Resources res;
	private Context context;
	private AppContext appContext;
	private EClassApplication app;
	/**
	 * What-codes for mHandler messages. Progress messages carry a list in obj; network-error
	 * messages carry nothing.
	 */
	public static final int MSG_NOTIFY_PROGRESSBAR = 5;
	public static final int MSG_NOTIFY_NET_ERROR = 8;
	public static final int MSG_NOTIFY_CANCEL = 9;
	/**
	 * Passed to setResult after a successful delete, just before finish.
	 */
	private final int RESULT_HAD_DELETE = 1001;
	/**
	 * Byte length read from the record; MHandler multiplies it by the percent progress to show the
	 * downloaded size.
	 */
	private int fileSizeL;// 文件大小（单位：B）
	private String fileSize;// 格式化后的文件大小
	private IflytekFileRecordWraper bean;// 文件详情对象
	/**
	 * Compared with CloudDiskFileListActivity.PAGE_TYPE_RECEIVE to choose the menu items, the
	 * delete endpoint and the details screen.
	 */
	private int pageType;// 页面类型 1接收
	private String fileId;// 文件ID
	/**
	 * Created as a field, so the handler binds to the looper of the thread that builds the
	 * activity, the main thread. MHandler holds the activity only through a weak reference.
	 */
	private Handler mHandler = new MHandler(this);
	private BottomPopuWindow operateWindow;// 操作对话框
	/**
	 * Stays null until getPreviewUrl succeeds. Sharing a non-image file checks it to decide
	 * whether the preview request has to run first.
	 */
	private String previewUrl;// 预览地址
	private String extension;// 扩展名
	private IflytekOnlineDiskApiImpl api;
	/**
	 * At most one task of each kind is kept; starting a new one cancels its predecessor if that
	 * one is still running.
	 */
	private BaseTask<Void, IflytekBaseResultBean> getDownloadUrlTask;
	private BaseTask<Void, IflytekBaseResultBean> shareFileTask;
	private LoadingWindow mLoading;// 等待窗口
	SensorManager sensorManager;// 重力感应控件
	/**
	 * Registered on the accelerometer in onResume and unregistered in onPause.
	 */
	FleafVideoPlayer.JCAutoFullscreenListener listener; // 重力感应的定义
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iflytek_online_disk_detail);
		context = this;
		app = (EClassApplication) getApplication();
		appContext = AppContext.getInstance();
		// Registered here and removed only in onDestroy, so progress callbacks keep arriving while
		// the screen is paused.
		appContext.getRemoteManager().registerRemoteObserver(observer);
		res = getResources();
		api = new IflytekOnlineDiskApiImpl();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		listener = new FleafVideoPlayer.JCAutoFullscreenListener();
		// The extras must hold the record under "item" and an int under "pageType". The record is
		// dereferenced straight away, so a launch without it fails here.
		Bundle b = getIntent().getExtras();
		bean = (IflytekFileRecordWraper) b.getSerializable("item");
		pageType = b.getInt("pageType");
		fileId = bean.getFileId();
		// Must run after bean is set, because every branch reads the record's name, size and
		// extension.
		initBeikeDetails();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Chooses among three paths. A saved copy opens in another app. A record with no download
		// URL fetches one first, and isDownload true then starts the download. Otherwise the
		// download starts with the cached URL.
		llDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CloudFileHelper.isFileExist(bean.getFileId(),
						bean.getExtension())) {
					FileUtils.openLocalFile(CloudFileHelper
							.getFileSavedFullName(bean.getFileId(),
									bean.getExtension()), context);
				} else if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
					getDownloadUrl(bean, true, false);
				} else {
					doDownloadVideo(bean.getDownLoadUrl());
				}
			}
		});
		btn_cancel_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancelDownload();
			}
		});
		llPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false means the preview URL is shown in place rather than used for sharing.
				getPreviewUrl(false);
			}
		});
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBottomWindow(v);
			}
		});
	}

	/**
	 * 获取下载链接
	 *
	 * @param item
	 * @param isDownload
	 * @param isShare
	 */
	private void getDownloadUrl(final IflytekFileRecordWraper item,
			final boolean isDownload, final boolean isShare) {
		// Cancels a fetch that is still running, so repeated taps do not leave two fetches alive.
		// cancel(true) also interrupts the worker thread.
		if (getDownloadUrlTask != null
				&& getDownloadUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDownloadUrlTask.cancel(true);
		}
		getDownloadUrlTask = new BaseTask<Void, IflytekBaseResultBean>() {

			@Override
			protected IflytekBaseResultBean doInBackground(Void... params) {

				IflytekBaseResultBean result = null;
				try {
					result = api.getDownloadURL(item.getFileId());
				} catch (Exception e) {
					// An error is reported through publishProgress, wrapped in an
					// AlbumConnectException with the original message, and null is returned as the
					// result.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}

				return result;
			}

		};

		getDownloadUrlTask
				.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean>() {

					@Override
					public void onSucess(IflytekBaseResultBean result) {
						// Code 0 means success. The URL is cached on the record so later actions
						// skip this fetch. The flags then pick what happens next: isDownload takes
						// priority over isShare, and when both are false the image preview loads,
						// which is the case initBeikeDetails uses for images.
						if (result.getCode() == 0) {
							bean.setDownLoadUrl((String) result.getData());
							if (isDownload) {
								doDownloadVideo((String) result.getData());
							} else if (isShare) {
								doShare();
							} else {
								initImageView();
							}
						} else {
							FoxToast.showException(getApplicationContext(),
									result.getMessage(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailed(AlbumConnectException exception) {
						FoxToast.showException(getApplicationContext(),
								R.string.ex_network_error, Toast.LENGTH_SHORT);
					}

				});
		// Runs on the thread pool instead of the default serial executor, so it does not wait
		// behind other AsyncTasks.
		getDownloadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 返回上一层
	 */
	private void goBack() {
		// A missing record finishes at once. Status 1 marks a running download, so leaving asks
		// for confirmation, and confirming cancels the queued job before finishing. Any other
		// status finishes directly.
		if (bean == null) {
			finish();
		} else {
			if (bean.getStatus() == 1) {
				FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示",
						"确定取消下载吗？");
				dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doCancelDownload();// 取消下载
						finish();// 退出当前界面
					}
				});
				dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				finish();
			}
		}
	}

	/**
	 * 初始化文件详情
	 */
	private void initBeikeDetails() {
		titleTxt.setText(bean.getFileName());
		// fileSizeL feeds the progress arithmetic in MHandler, while fileSize is the formatted
		// text shown in the size label and the share extras.
		fileSizeL = (int) bean.getFileLength();
		fileSize = FileUtils.formatFileSize(bean.getFileLength());
		// Whether the saved copy exists decides the download row. If it exists, the row shows the
		// open-with-app label and hides the size. If not, it shows the download label and the
		// formatted size.
		tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
		if (CloudFileHelper.isFileExist(bean.getFileId(), bean.getExtension())) {
			llDownload.setVisibility(View.VISIBLE);
			tvDownload.setText(R.string.open_with_thirdapps);
			tvVideoSize.setVisibility(View.GONE);
		} else {
			llDownload.setVisibility(View.VISIBLE);
			tvDownload.setText(R.string.download_text);
			tvVideoSize.setVisibility(View.VISIBLE);
		}
		extension = bean.getExtension();
		// Audio, video and document files start with the icon box and the preview button;
		// initAudioView and initVideoView then switch to the player when a playable local copy
		// exists. Images show the image box and fetch a download URL first when none is cached.
		// Any other type gets the icon box, and this code leaves the preview button's visibility
		// unchanged.
		if (FileUtils.isAudio(extension)) {
			webviewBox.setVisibility(View.GONE);
			imageBox.setVisibility(View.GONE);
			videoBox.setVisibility(View.GONE);
			normalBox.setVisibility(View.VISIBLE);
			llPreview.setVisibility(View.VISIBLE);
			initAudioView();
		} else if (FileUtils.isVideo(extension)) {
			webviewBox.setVisibility(View.GONE);
			imageBox.setVisibility(View.GONE);
			videoBox.setVisibility(View.GONE);
			normalBox.setVisibility(View.VISIBLE);
			llPreview.setVisibility(View.VISIBLE);
			initVideoView();
		} else if (FileUtils.isDocument(extension)) {
			webviewBox.setVisibility(View.GONE);
			imageBox.setVisibility(View.GONE);
			videoBox.setVisibility(View.GONE);
			normalBox.setVisibility(View.VISIBLE);
			llPreview.setVisibility(View.VISIBLE);
			initNormalView();
		} else if (FileUtils.isImage(extension)) {
			webviewBox.setVisibility(View.GONE);
			imageBox.setVisibility(View.VISIBLE);
			videoBox.setVisibility(View.GONE);
			normalBox.setVisibility(View.GONE);
			if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
				getDownloadUrl(bean, false, false);
			} else {
				initImageView();
			}
		} else {
			webviewBox.setVisibility(View.GONE);
			imageBox.setVisibility(View.GONE);
			videoBox.setVisibility(View.GONE);
			normalBox.setVisibility(View.VISIBLE);
			initNormalView();
		}
	}

	/**
	 * 显示底部窗口
	 * @param view
	 */
	private void showBottomWindow(View view) {
		// The window and its item list are built and shown on the first tap; later taps toggle
		// between showing and dismissing it.
		List<String> ops;
		if (operateWindow == null) {
			operateWindow = new BottomPopuWindow((Activity) context, view);
			// Received files get a third item. The click handler below depends on this order:
			// position 0 deletes, 1 shares, 2 shows details.
			if (pageType == CloudDiskFileListActivity.PAGE_TYPE_RECEIVE) {// 接收文件详情
				ops = new ArrayList<String>();
				ops.clear();
				ops.add("删除");
				ops.add("分享");
				ops.add("查看详情");
			} else {// 移动端我的文件详情
				ops = new ArrayList<String>();
				ops.clear();
				ops.add("删除");
				ops.add("分享");
			}

			operateWindow.setInitAdapter(ops);
			operateWindow
					.setListViewItemListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							switch (position) {
								case 0:// 删除
									FoxConfirmDialog dialog = new FoxConfirmDialog(
											context, R.string.sys_exit_title,
											R.string.cloud_beike_delete);
									dialog.setPositiveButtonText(R.string.confirm)
											.setOnPositiveButtonClickListener(
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The endpoint depends on the page: received files
															// are removed by receive id, all others by fileId.
															if (pageType == CloudDiskFileListActivity.PAGE_TYPE_RECEIVE) {
																doDeleteMyReceiveFile(bean
																		.getReceiveId());
															} else {
																doDeleteWeike();
															}
														}
													});
									dialog.setNegativeButtonText(R.string.cancel)
											.setOnNegativeButtonClickListener(null);
									dialog.show();
									break;
								case 1:// 分享
									// Images go straight to doShare, which uses their download URL
									// as the preview. Other types need a preview URL and then a
									// download URL, each fetched only if missing, and
									// getPreviewUrl(true) continues to doShare on its own.
									if (FileUtils.isImage(bean.getExtension())) {
										doShare();
									} else {
										if (StringUtils.isEmpty(previewUrl)) {
											getPreviewUrl(true);
										} else {
											if (StringUtils.isEmpty(bean
													.getDownLoadUrl())) {
												getDownloadUrl(bean, false,
														true);
											} else {
												doShare();
											}
										}
									}
									break;
								case 2:// 查看详情
									if (pageType == CloudDiskFileListActivity.PAGE_TYPE_RECEIVE) {
										Intent intent = new Intent(context,
												IflytekOnlineDiskReceiveDetailActivity.class);
										intent.putExtra("file", bean);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClass(context,
												IflytekOnlineDiskShareActivity.class);
										startActivityForResult(intent, 1);
									}
									break;
							}
							// Runs after any item, so the window closes before the delete
							// confirmation is answered.
							operateWindow.dismiss();
						}
					});
			operateWindow.show();
		} else {
			if (operateWindow.isShowing()) {
				operateWindow.dismiss();
			} else {
				operateWindow.show();
			}
		}

	}

	/**
	 * 分享到动态
	 */
	private void doShare() {
		// Every extra is read from the record and fields at call time, so callers must first have
		// the download URL and, for non-images, previewUrl in place.
		Intent intent = new Intent(context,
				StandardShareToTrendsActivity.class);
		intent.putExtra("from_type", "cloud_weike");
		intent.putExtra("imgThumbPath", bean.getThumbPath());
		intent.putExtra("downloadUrl", bean.getDownLoadUrl());
		// Images use their download URL as the preview address; other types use the fetched
		// previewUrl.
		if (FileUtils.isImage(bean.getExtension())) {
			intent.putExtra("previewUrl", bean.getDownLoadUrl());
		} else {
			intent.putExtra("previewUrl", previewUrl);
		}
		intent.putExtra("filename", bean.getFileName());
		intent.putExtra("suffix", bean.getExtension());
		String defaultContent = getString(R.string.online_dist_share_contents,
				bean.getFileName());
		intent.putExtra("defaultContent", defaultContent);
		intent.putExtra("fileSize", fileSize);
		intent.putExtra("fileSizeL", fileSizeL);
		startActivity(intent);
	}

	/**
	 * 初始化普通页面
	 */
	private void initNormalView() {
		// Audio always gets the fixed audio icon. Other types use the record's thumbnail when it
		// has one, and otherwise the same type icon as the file list.
		if (FileUtils.isAudio(bean.getExtension())) {
			fileIcon.setScaleType(ImageView.ScaleType.CENTER);
			fileIcon.setBackgroundResource(R.color.transparent);
			fileIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.feed_attachmentlist_radio));
		} else if (StringUtils.isEmpty(bean.getThumbPath())) {
			// 没有缩略图时显示文件类型图标，与文件列表相同
			fileIcon.setImageBitmap(UIhelper.getFileBm(this, bean.getExtension()));
		} else {
			ImageLoader.getInstance().displayImage(bean.getThumbPath(),
					fileIcon);
		}
		fileName.setText(bean.getFileName());
	}

	/**
	 * 初始化视频预览页面
	 */
	private void initVideoView() {
		// The local path is the save directory plus fileId.extension; for example, fileId abc with
		// extension mp4 gives .../abc.mp4. The player replaces the icon box only when that file
		// exists and the extension is playable; otherwise the icon view is set up.
		String savePath = Constants.buildOnlineDiskFilePath(AppContext
				.getInstance().getHost().getId(), "3a388f0e");
		String filePath = savePath + File.separator + bean.getFileId() + "."
				+ bean.getExtension();
		if (FileUtils.isFileExist(filePath)) {
			if (FileUtils.isVideoCanPlay(bean.getExtension())) {
				videoView.setUp(filePath, bean.getFileName());
				ImageLoader.getInstance().displayImage(bean.getThumbPath(),
						videoView.thumbImageView);
				llPreview.setVisibility(View.GONE);
				normalBox.setVisibility(View.GONE);
				videoBox.setVisibility(View.VISIBLE);
			} else {
				initNormalView();
			}
		} else {
			initNormalView();
		}
	}

	/**
	 * 初始化音频预览页面
	 */
	private void initAudioView() {
		// Uses the same local-copy check as initVideoView but with the audio playability test.
		// Audio plays in the same player widget and box as video.
		String savePath = Constants.buildOnlineDiskFilePath(AppContext
				.getInstance().getHost().getId(), "3a388f0e");
		String filePath = savePath + File.separator + bean.getFileId() + "."
				+ bean.getExtension();
		if (FileUtils.isFileExist(filePath)) {
			if (FileUtils.isAudioCanPlay(bean.getExtension())) {
				videoView.setUp(filePath, bean.getFileName());
				ImageLoader.getInstance().displayImage(bean.getThumbPath(),
						videoView.thumbImageView);
				llPreview.setVisibility(View.GONE);
				normalBox.setVisibility(View.GONE);
				videoBox.setVisibility(View.VISIBLE);
			} else {
				initNormalView();
			}
		} else {
			initNormalView();
		}
	}

	/**
	 * 初始化图片预览界面
	 */
	private void initImageView() {
		imageView.setVisibility(View.VISIBLE);
		// Cancels any pending load on this view first, so a repeat call does not compete with an
		// older load.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
		final String picUrl = bean.getDownLoadUrl();
		ImageLoader.getInstance().displayImage(picUrl, imageView, defaultOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			// Only images wider than the screen are replaced with a scaled copy; narrower ones
			// stay as the loader displayed them. For example, a 2160x1440 bitmap on a 1080-wide
			// screen gets the factor 0.5 and becomes 1080x720.
			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				int imageWidth = bitmap.getWidth();
				float screenWidth = UIhelper.getScreenWidth();
				// 图片宽于屏幕时按屏幕宽度等比缩放
				if (imageWidth > screenWidth) {
					imageWidth = (int) screenWidth;
					int imageHeight = (int) (bitmap.getHeight() * (screenWidth / bitmap.getWidth()));
					Bitmap bm = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);

					imageView.setImageBitmap(bm);
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
		// The listener captures picUrl at setup, so the gallery opens the URL loaded here.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				origeView(0, picUrl);
			}
		});
	}

	/**
	 * 查看原图
	 */
	private void origeView(int position, String imgUrl) {
		GalleryParam param = new GalleryParam();
		param.setUrl(imgUrl);
		UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(), position, param);
	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// previewUrl must already be set when this runs; getPreviewUrl sets it before calling.
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setUseWideViewPort(true);  //将页面调整到适合webView的大小
		setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		setting.setUserAgentString(setting.getUserAgentString());// 保留系统配置
		setting.setBuiltInZoomControls(true);
		setting.setSavePassword(false);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setLoadWithOverviewMode(true);
		setting.setDefaultTextEncodingName("UTF-8");// 设置默认编码
		// 显示网页加载进度条
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.loadUrl(previewUrl);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps link navigation inside
			// this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		});
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
	        // The page's own title is ignored; once a title arrives, the header shows the file
	        // name again.
	        titleTxt.setText(bean.getFileName());
		}

		// The bar is shown, with a loading title, only when it is currently INVISIBLE; otherwise
		// only its value changes. At 100 it is set to GONE.
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// 网页加载完成进度条消失
			if (progress == 100) {
				webProgressBar.setVisibility(View.GONE);
			} else {
				// 开始加载网页时显示进度条
				if (View.INVISIBLE == webProgressBar.getVisibility()) {
					titleTxt.setText("加载中...");
					webProgressBar.setVisibility(View.VISIBLE);
					webProgressBar.setProgress(progress);
				} else {
					// 更新进度
					webProgressBar.setProgress(progress);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back goes through goBack so a running download asks for confirmation. Returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 下载文件
	 *
	 * @param url
	 */
	private void doDownloadVideo(String url) {
		// Only status 0 starts a job, so taps during a download add nothing. Status becomes 1 at
		// once, and the row stays unclickable until completion, cancel or error makes it clickable
		// again.
		if (bean.getStatus() == 0) {
			bean.setStatus(1);
			tvDownload.setText(R.string.downloading_text);
			llDownload.setClickable(false);
			ll_progress_box.setVisibility(View.VISIBLE);
			bean.setProgress(0);
			// The job is tagged with model id 121. The cancel path and the remote observer use the
			// same id to find queued jobs.
			ClassFileDTO classFileDTO = new ClassFileDTO();
			classFileDTO.setId(bean.getFileId());
			classFileDTO.setSuffix(bean.getExtension());
			classFileDTO.setNotityStatus(2);
			classFileDTO.setUrl(url);
			classFileDTO.setSavePath(CloudFileHelper.getFileSavePath());
			classFileDTO.setSaveName(CloudFileHelper
					.getFileSavedShortName(bean.getFileId(),
							bean.getExtension()));
			classFileDTO.setAction("download");
			classFileDTO.setModelId(121);
			appContext.getRemoteManager().remoteLoad(classFileDTO);
		}
		// The id-to-name link is saved even when no new job starts.
		CloudFileHelper.saveIdNameLink(bean.getFileId(), bean.getFileName());
	}

	/**
	 * 取消下载
	 */
	private void doCancelDownload() {
		RemoteManager remoteManager = appContext.getRemoteManager();
		// Finds this record's job among those queued under 121 and deletes it. The row reset runs
		// only when that queue is non-empty, while message 546 goes to message observers in every
		// case except a record without a fileId.
		ArrayList<RemoteJob> queued = remoteManager
				.getQueuedRemotes(121);
		RemoteJob needToCancleJob = null;
		if (queued.size() > 0) {
			IflytekFileRecordWraper item = bean;
			if (TextUtils.isEmpty(item.getFileId())) {
				return;
			}
			for (RemoteJob job : queued) {
				if (item.getFileId().equals(job.getClassFile().getId())) {
					needToCancleJob = job;
					break;
				}
			}
			if (needToCancleJob != null) {
				remoteManager.deleteRemote(needToCancleJob);
				// 取消前已发出的进度消息已过时，不再处理，否则会把界面改回下载中
				mHandler.removeMessages(MSG_NOTIFY_PROGRESSBAR);
			}
			if (item != null) {
				item.setStatus(0);
				item.setProgress(0);
				ll_progress_box.setVisibility(View.GONE);
				progressbar.setProgress(0);
				tvDownload.setText(R.string.download_text);
				tvVideoSize
						.setText(getString(R.string.download_file_size,
								fileSize));
				llDownload.setClickable(true);
			}
		}
		Message msg = new Message();
		msg.what = 546;
		MsgObservable.getInstance().notifyMsgObservers(msg);
	}
	/**
	 * 更新下载状态
	 */
	@Override
	public void update(Observable observable, Object data) {
		// For message 1092 it resets the record and the download row to the not-downloaded state,
		// the same reset as MHandler's network-error branch but without a toast.
		if (data instanceof Message) {
			Message msg = (Message) data;
			switch (msg.what) {
			case 1092:
				IflytekFileRecordWraper item = bean;
				item.setStatus(0);
				item.setProgress(0);
				ll_progress_box.setVisibility(View.GONE);
				progressbar.setProgress(0);
				tvDownload.setText(R.string.download_text);
				llDownload.setClickable(true);
				tvVideoSize
						.setText(getString(R.string.download_file_size,
								fileSize));
				LogUtil.debug("dev_user", "download_error");
				break;
			}
		}
	}

	/**
	 * Static and holding a weak reference, so queued messages do not keep a finished activity
	 * alive. Messages that arrive after the activity is collected are dropped.
	 */
	private static class MHandler extends Handler {
		WeakReference<CloudDiskFileDetailActivity> ref;

		public MHandler(CloudDiskFileDetailActivity activity) {
			ref = new WeakReference<CloudDiskFileDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IflytekFileRecordWraper item;
			CloudDiskFileDetailActivity activity = ref.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_NOTIFY_PROGRESSBAR:
						// obj is the snapshot list of id and progress pairs built by the observer.
						// Only the entry whose id matches this record updates the row.
						ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy = (ArrayList<CloudBeikeDetailModel.DataBean>) msg.obj;
						for (CloudBeikeDetailModel.DataBean job : queuedCopy) {
							item = activity.bean;
							if (!TextUtils.isEmpty(item.getFileId())
									&& item.getFileId().equals(job.getFid())) {
								int progress = job.getProgress();
								// 100 means the download is complete: status becomes 2, the
								// progress row hides, and the label switches to opening with
								// another app.
								if (progress == 100) {
									item.setStatus(2);
									activity.ll_progress_box
											.setVisibility(View.GONE);
									activity.llDownload
											.setVisibility(View.VISIBLE);
									activity.tvDownload
											.setText(R.string.open_with_thirdapps);
									activity.llDownload.setClickable(true);
									activity.tvVideoSize
											.setVisibility(View.GONE);
								} else {
									item.setStatus(1);
									activity.tvDownload
											.setText(R.string.downloading_text);
									activity.ll_progress_box
											.setVisibility(View.VISIBLE);
									activity.progressbar.setMax(100);
									activity.progressbar
											.setProgress(progress);
									// The downloaded size is estimated from the total and the
									// percentage using long arithmetic. For example, 5,000,000
									// bytes at 37 percent gives 1,850,000 bytes before formatting.
									String currentSize = FileUtils
											.formatFileSize(
													Long.valueOf(
															(long) activity.fileSizeL
																	* progress)
															/ 100);
									activity.tvVideoSize.setText("("
											+ currentSize + "/"
											+ activity.fileSize + ")");
								}
								item.setProgress(progress);
							}
						}
						break;
					case MSG_NOTIFY_NET_ERROR:
						// A network error sets status and progress back to 0, restores the
						// download row, then shows a warning.
						item = activity.bean;
						item.setStatus(0);
						item.setProgress(0);
						activity.ll_progress_box.setVisibility(View.GONE);
						activity.progressbar.setProgress(0);
						activity.tvDownload.setText(R.string.download_text);
						activity.llDownload.setClickable(true);
						activity.tvVideoSize.setText(activity
								.getString(
										R.string.download_file_size,
										activity.fileSize));
						FoxToast.showWarning(activity,
								R.string.ex_network_error, Toast.LENGTH_SHORT);
						break;

				}
			}
		}
	}

	/**
	 * The remote manager calls this on status changes. It only builds a message and posts it,
	 * leaving all view changes to mHandler.
	 */
	private RemotoObserver observer = new RemotoObserver() {

		@Override
		public void onRemoteStatusChanged(RemoteManager manager,
										  OperatingStatus type) {
			if (bean != null) {
				// Nothing is posted unless some job queued under 121 belongs to this record.
				ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
				if (queued.size() == 0) {
					return;
				}
				for (int i = 0; i < queued.size(); i++) {
					if (bean.getFileId().equals(queued.get(i).getClassFile().getId())) {
						Message message = mHandler.obtainMessage();
						// On an error status, every job queued under 121 is deleted, not only this
						// record's. The deletions walk a separate copy of the list so removals
						// cannot disturb the loop.
						if (OperatingStatus.ERRED == type) {
							//下载异常,通知界面,删除任务队列
							List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
							for (RemoteJob job : queued) {
								queuedCopy.add(job);
							}
							for (RemoteJob job : queuedCopy) {
								manager.deleteRemote(job);
							}
							message.what = MSG_NOTIFY_NET_ERROR;
						} else {
							//下载中,更新进度
							ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy = new ArrayList<CloudBeikeDetailModel.DataBean>();
							// Each job's id and progress are copied into plain beans, so the
							// handler reads a fixed snapshot rather than live jobs.
							for (RemoteJob job : queued) {
								CloudBeikeDetailModel.DataBean tmp = new CloudBeikeDetailModel.DataBean();
								tmp.setProgress(job.getProgress());
								tmp.setFid(job.getClassFile().getId());
								queuedCopy.add(tmp);
							}
							message.obj = queuedCopy;
							message.what = MSG_NOTIFY_PROGRESSBAR;
						}
						mHandler.sendMessage(message);
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Releases all players when the screen leaves the foreground, then stops accelerometer
		// updates until onResume registers them again.
		FleafVideoPlayerStandard.releaseAllVideos();
		// 注销重力感应
		sensorManager.unregisterListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(listener, accelerometerSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// The observer is added on every resume but removed only in onDestroy.
		MsgObservable.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the observer registrations made in onCreate and onResume.
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
		MsgObservable.getInstance().deleteObserver(this);
	}

	/**
	 * Options for the full image preview. A single placeholder covers loading, empty URI and
	 * failure. Memory and disk caching are on, EXIF orientation is applied, and RGB_565 uses half
	 * the bytes per pixel of ARGB_8888.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.half_rect_bg)
			.showImageForEmptyUri(R.drawable.half_rect_bg).showImageOnFail(R.drawable.half_rect_bg)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();


	/**
	 * 获取预览地址
	 * @param isShare 是否分享
	 */
	private void getPreviewUrl(final boolean isShare) {
		// With no network only a toast is shown; neither sharing nor previewing continues.
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			params.put("fileId", fileId);
			params.put("previewFormat", "preview_pad_high");
			app.getClient()
					.get(CloudDiskFileDetailActivity.this, UrlConfig.CLOUD_GET_PREVIEW_URL, params,
							new TextHttpResponseHandler() {

								@Override
								public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
									// With isShare, a failed preview request still goes on to
									// share, fetching the download URL first if it is missing.
									// Without isShare, only a warning appears.
									if (isShare) {
										if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
											getDownloadUrl(bean, false, true);
										} else {
											doShare();
										}
									} else {
										FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
									}
								}

								@Override
								public void onSuccess(int i, Header[] headers, String s) {
									try {
										if (StringUtils.isJson(s)) {
											Gson gson = new Gson();
											CloudGetDownUrlModel result = gson.fromJson(s,
													new TypeToken<CloudGetDownUrlModel>() {
													}.getType());
											// Code 0 caches the URL on the field and on the
											// record. Sharing then continues as in the failure
											// branch. For a preview, a non-empty URL plays video
											// and audio in the player or loads documents in the
											// WebView, and other types change nothing; an empty
											// URL shows a dialog saying the preview is still being
											// generated. Non-JSON bodies and non-zero codes change
											// nothing, and parse exceptions show the request-error
											// warning.
											if (result.getCode() == 0) {
												previewUrl = result.getData();
												bean.setPreviewUrl(previewUrl);
												if (isShare) {
													if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
														getDownloadUrl(bean, false, true);
													} else {
														doShare();
													}
												} else {
													if (!StringUtils.isEmpty(previewUrl)) {
														extension = bean.getExtension();
														if (FileUtils.isVideo(extension)) {
															llPreview.setVisibility(View.GONE);
															normalBox.setVisibility(View.GONE);
															videoBox.setVisibility(View.VISIBLE);
															videoView.setUp(previewUrl, bean.getFileName());
															ImageLoader.getInstance().displayImage(bean.getThumbPath(), videoView.thumbImageView);
														} else if (FileUtils.isAudio(extension)) {
															llPreview.setVisibility(View.GONE);
															normalBox.setVisibility(View.GONE);
															videoBox.setVisibility(View.VISIBLE);
															videoView.setUp(previewUrl, bean.getFileName());
															ImageLoader.getInstance().displayImage(bean.getThumbPath(), videoView.thumbImageView);
														} else if (FileUtils
																.isDocument(extension)) {
															llPreview.setVisibility(View.GONE);
															normalBox.setVisibility(View.GONE);
															webviewBox.setVisibility(View.VISIBLE);
															initWebView();
														}
													} else {
														FoxConfirmDialog dialog = new FoxConfirmDialog(context,
																"提示", "正在努力生成预览，请稍后");
														dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
														dialog.show();
													}
												}
											}
										}
									} catch (Exception e) {
										FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
									}
								}
							});
		}
	}

	/**
	 * 删除文件
	 */
	private void doDeleteWeike() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			// Deletes by fileId with isDirectly set. Success needs code 0 and a true data flag,
			// after which the screen finishes with RESULT_HAD_DELETE.
			params.put("fileId", fileId);
			params.put("isDirectly", Boolean.valueOf(true));
			app.getClient().get(this, UrlConfig.CLOUD_BEIKE_DELETE_FILES, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					try {
						if (StringUtils.isJson(s)) {
							Gson gson = new Gson();
							CloudBeikeDeleteModel result = gson.fromJson(s, new TypeToken<CloudBeikeDeleteModel>() {
							}.getType());
							if (result.getCode() == 0 && result.isData()) {
								Intent intent = new Intent();
								setResult(RESULT_HAD_DELETE, intent);
								finish();
							}
						}
					} catch (Exception e) {
						FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	/**
	 * 删除收到的文件
	 */
	private void doDeleteMyReceiveFile(String receiveIds) {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			RequestParams params = new RequestParams();
			// Uses the same success check as doDeleteWeike, but the request names the receive
			// record id instead of the file id.
			params.put("receiveIds", receiveIds);
			app.getClient().get(this, UrlConfig.CLOUD_DELETE_RECEIVE_FILES, params,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(int i, Header[] headers, String s) {
							try {
								if (StringUtils.isJson(s)) {
									Gson gson = new Gson();
									CloudBeikeDeleteModel result = gson.fromJson(s,
											new TypeToken<CloudBeikeDeleteModel>() {
											}.getType());
									if (result.getCode() == 0 && result.isData()) {
										Intent intent = new Intent();
										setResult(RESULT_HAD_DELETE, intent);
										finish();
									}
								}
							} catch (Exception e) {
								FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	private void showLoadingDialog() {
		// Created on first use and then reused; hideLoadingDialog does nothing before that.
		if (mLoading == null) {
			mLoading = new LoadingWindow(this, getWindow()
					.getDecorView());
		}
		mLoading.show();
	}

	private void hideLoadingDialog() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	/**
	 * 分享到好友
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted. RESULT_OK with a non-empty "users" list opens the share
		// dialog for the current record.
		if (resultCode == Activity.RESULT_OK) {
			List<IflytekContactNodeBean> users = (ArrayList<IflytekContactNodeBean>) data
					.getExtras().get("users");
			if (!CollectionUtils.isEmpty(users)) {
				showShareDialog(bean, users);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showShareDialog(final IflytekFileRecordWraper item,
			List<IflytekContactNodeBean> users) {
		StringBuilder titleSb = new StringBuilder();
		StringBuilder idSb = new StringBuilder();
		int count = 0;
		// Users without an open id are skipped, and the rest fill two matching comma lists. For
		// example, A with id1, B with none and C with id3 give the title "A,C" and the ids
		// "id1,id3" once the trailing commas are cut.
		for (IflytekContactNodeBean user : users) {
			if (!StringUtils.isEmpty(user.getAttributes().getOpenId())) {
				count++;
				idSb.append(user.getAttributes().getOpenId()).append(",");
				titleSb.append(user.getText()).append(",");
			}
		}
		// If no user had an open id, a warning is shown instead of the dialog.
		if (count > 0) {
			if (titleSb.length() > 0) {
				titleSb.deleteCharAt(titleSb.length() - 1);
			}
			if (idSb.length() > 0) {
				idSb.deleteCharAt(idSb.length() - 1);
			}
			final String openIds = idSb.toString();
			String fileName = item.getFileName();
			String pasitiveButtonText = res
					.getString(R.string.share_tv_texts);
			final ShareDialog dialog = new ShareDialog(context);
			dialog.setTitle(titleSb.toString());
			dialog.setContent(fileName);
			dialog.setPositiveButtonText(pasitiveButtonText);
			dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String remark = dialog.getEditTextValue();
					// A remark over 40 characters keeps the dialog open with a warning. An empty
					// or shorter remark shares the file and closes the dialog.
					if (!StringUtils.isEmpty(remark)
							&& remark.length() > 40) {
						FoxToast.showWarning(getApplicationContext(),
								R.string.online_disk_remark_length_too_long,
								Toast.LENGTH_SHORT);
					} else {
						shareFile(item, remark, openIds);
						dialog.dismiss();
					}
				}
			});
			dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setETHint(res.getString(R.string.online_disk_remark));
			dialog.setETTextWatcher(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The counter reads length/40; for example, 45/40 turns red once the limit is
					// passed.
					dialog.setTipText(s.toString().length() + "/"
							+ 40);
					if (s.toString().length() > 40) {
						dialog.setTipColor(Color.RED);
					} else {
						dialog.setTipColor(res
								.getColor(R.color.main_text));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			dialog.show();
		} else {
			FoxToast.showWarning(getApplicationContext(),
					R.string.online_disk_share_user_not_exist,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 分享文件
	 *
	 * @param item
	 * @param remark
	 * @param openIds
	 */
	private void shareFile(final IflytekFileRecordWraper item,
			final String remark, final String openIds) {
		// Same single-task rule as getDownloadUrl: a running share is cancelled before a new one
		// starts.
		if (shareFileTask != null
				&& shareFileTask.getStatus() == AsyncTask.Status.RUNNING) {
			shareFileTask.cancel(true);
		}
		shareFileTask = new BaseTask<Void, IflytekBaseResultBean>() {

			@Override
			protected IflytekBaseResultBean doInBackground(Void... params) {

				IflytekBaseResultBean result = null;
				try {
					// openIds is the comma-joined list built by showShareDialog.
					result = api.shareFile(item.getFileId(), remark, openIds);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		shareFileTask
				.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean>() {

					@Override
					public void onSucess(IflytekBaseResultBean result) {
						// Code 0 shows the share-success toast; any other code shows the server's
						// message.
						if (result.getCode() == 0) {
							FoxToast.showToast(getApplicationContext(),
									R.string.share_err_ok, Toast.LENGTH_SHORT);
						} else {
							FoxToast.showToast(getApplicationContext(),
									result.getMessage(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailed(AlbumConnectException exception) {
						FoxToast.showException(getApplicationContext(),
								R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				});
		shareFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
