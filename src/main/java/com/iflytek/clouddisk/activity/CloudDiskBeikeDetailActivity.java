/*
 * Shows one cloud file, named by the "fileId" intent extra, and lets the user preview, download,
 * open, share or delete it. The detail request fills bean, and the file's extension then decides
 * which panel is shown: a local player for downloaded playable audio or video, an image view, or a
 * generic icon with a preview button. Downloads go through the app's shared remote manager. Its
 * observer callback posts messages to MHandler, which updates the progress bar and the file status
 * kept in bean. Preview, share and delete each make their own HTTP request, and almost every
 * action reads bean, which stays null until the detail request succeeds.
 */
package com.iflytek.clouddisk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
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
import com.tools.HttpUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Also registers as a java.util.Observer on the app-wide MsgObservable, so update receives
 * broadcast messages such as a download failure.
 */
public class CloudDiskBeikeDetailActivity extends InsideActivity implements Observer {

    /**
     * Each annotated field gets the view whose id is in its annotation when the matching
     * ViewBinder's bind runs, and unbind sets it back to null.
     */
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.title_txt)
    TextView titleTxt;
    @Bind(R.id.ll_preview)
    LinearLayout llPreview;
    @Bind(R.id.tv_download)
    TextView tvDownload;
    @Bind(R.id.tv_video_size)
    TextView tvVideoSize;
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
    WebView mWebView;
    @Bind(R.id.webview_box)
    RelativeLayout webviewBox;
    @Bind(R.id.image_view)
    ImageView imageView;
    @Bind(R.id.image_box)
    RelativeLayout imageBox;
    @Bind(R.id.videoView)
    FleafVideoPlayerStandard videoView;
    @Bind(R.id.video_box)
    RelativeLayout videoBox;
    @Bind(R.id.file_icon)
    ImageView fileIcon;
    @Bind(R.id.file_name)
    TextView fileName;
    @Bind(R.id.normal_box)
    RelativeLayout normalBox;
    @Bind(R.id.more)
    ImageView ivMore;

    /**
     * Result code sent back to the caller through setResult after a successful delete, just before
     * finish.
     */
    private final int RESULT_HAD_DELETE = 1001;
    /**
     * Progress message: obj holds an ArrayList of DataBean snapshots, each carrying only a file id
     * and a percent from 0 to 100.
     */
    public static final int MSG_NOTIFY_PROGRESSBAR = 5; //更新下载进度条
    /**
     * Sent when the remote manager reports ERRED for this file; it resets the download UI and
     * shows a network warning.
     */
    public static final int MSG_NOTIFY_NET_ERROR = 8;
    /**
     * Declared but not handled by MHandler, whose switch drops it through the default branch.
     */
    public static final int MSG_NOTIFY_CANCEL = 9; //下载已取消
    private LoadingWindow mLoading;
    private Context context;
    private EClassApplication app;
    /**
     * Detail record from the server, and also the holder of the download state. Status is 0 when
     * idle, 1 while downloading and 2 when done, and progress is a percent. It stays null until
     * initBeikeDetails gets a reply with code 0.
     */
    private CloudBeikeDetailModel.DataBean bean;
    private String fileId;
    /**
     * fileSize is the human-readable length shown in the labels, and fileSizeL is the raw length
     * used to work out how much has been downloaded.
     */
    private String fileSize;
    private int fileSizeL;
    private BottomPopuWindow operateWindow;
    private AppContext appContext;
    /**
     * Filled by getPreviewUrl. initWebView then replaces it with a time-stamped copy, and doShare
     * passes it on for files that are not images.
     */
    private String previewUrl;
    private String extension;
    //更新UI
    private Handler mHandler = new MHandler(this);

    /**
     * One placeholder drawable covers loading, empty URI and failure. Images are cached in memory
     * and on disk. RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory at
     * the cost of any alpha channel.
     */
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.half_rect_bg)
            .showImageForEmptyUri(R.drawable.half_rect_bg)
            .showImageOnFail(R.drawable.half_rect_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private String url = "";

    /**
     * Static nested class holding only a weak reference, so a message still in the queue does not
     * keep a finished activity alive. Messages that arrive after the activity has been collected
     * are dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<CloudDiskBeikeDetailActivity> ref;

        public MHandler(CloudDiskBeikeDetailActivity a){
            ref = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler is built in a field initializer while the activity is being created, so
            // it runs on the main looper. That makes it safe to touch views here even when the
            // remote observer fires on another thread.
            CloudDiskBeikeDetailActivity activity = ref.get();
            if (activity != null ){
                switch(msg.what){
                    case MSG_NOTIFY_PROGRESSBAR: {
                        // The list holds snapshots for every queued job of model 121, so only the
                        // entry whose fid matches bean is applied. For example, with jobs A at 30
                        // and B at 70 and bean.fid equal to B, the bar shows 70.
                        java.util.ArrayList<CloudBeikeDetailModel.DataBean> src = (java.util.ArrayList<CloudBeikeDetailModel.DataBean>) msg.obj;
                        for (CloudBeikeDetailModel.DataBean sourcesBean : src) {
                            CloudBeikeDetailModel.DataBean item = activity.bean;
                            // bean is read without a null check, so this relies on the observer
                            // only posting after it has seen a non-null bean.
                            if(!TextUtils.isEmpty(item.getFid())&& item.getFid().equals(sourcesBean.getFid())) {
                                int progress = sourcesBean.getProgress();
                                // Progress 100 counts as finished: the progress box is hidden and
                                // the button switches to opening the file in another app. Status 2
                                // then keeps doDownloadVideo from starting again.
                                if (progress == 100) {
                                    item.setStatus(2);
                                    activity.ll_progress_box.setVisibility(View.GONE);
                                    activity.llDownload.setVisibility(View.VISIBLE);
                                    activity.tvDownload.setText(R.string.open_with_thirdapps);
                                    activity.llDownload.setClickable(true);
                                    activity.tvVideoSize.setVisibility(View.GONE);
                                } else {
                                    item.setStatus(1);
                                    //更新进度条，设置显示位置
                                    activity.tvDownload.setText(R.string.downloading_text);
                                    activity.ll_progress_box.setVisibility(View.VISIBLE);
                                    activity.progressbar.setMax(100);
                                    activity.progressbar.setProgress(progress);
                                    // The length is widened to long before multiplying, so a large
                                    // file times 100 cannot overflow int. For example, 2,000,000
                                    // bytes at 40 percent gives 800,000 bytes, formatted and shown
                                    // next to the total as "(current/total)".
                                    String currentSize = FileUtils.formatFileSize(Long.valueOf(activity.fileSizeL) * progress / 100);
                                    activity.tvVideoSize.setText("(" + currentSize + "/" + activity.fileSize + ")");
                                }
                                // The reported percent is stored on bean, so a later message
                                // starts from the same value the bar shows.
                                item.setProgress(progress);
                            }
                        }
                    } break;
                    // Puts the screen back into its ready-to-download state: status 0, progress 0,
                    // box hidden, button clickable again and the size label showing the full
                    // length.
                    case MSG_NOTIFY_NET_ERROR: {
                        CloudBeikeDetailModel.DataBean item = activity.bean;
                        item.setStatus(0);
                        item.setProgress(0);
                        activity.ll_progress_box.setVisibility(View.GONE);
                        activity.progressbar.setProgress(0);
                        activity.tvDownload.setText(R.string.download_text);
                        activity.llDownload.setClickable(true);
                        activity.tvVideoSize.setText(activity.getString(R.string.download_file_size, activity.fileSize));
                        FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
                    } break;
                    default:break;
                }
            }
        }
    }
    /**
     * Registered on the shared remote manager in onCreate and removed in onDestroy. Each status
     * change is turned into at most one handler message.
     */
    private RemotoObserver observer = new RemotoObserver() {
        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            // bean is null until the details load, so status changes that arrive earlier are
            // ignored.
            if (bean != null) {
                // 121 is the same model id that doDownloadVideo stamps on its job, so only jobs
                // from this screen's kind of download are looked at.
                java.util.ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
                if (queued.size() != 0) {
                    for (int i = 0; i < queued.size(); ++i) {
                        // Skips jobs for other files. Only a queue that contains this file's job
                        // produces a message.
                        if (!bean.getFid().equals(queued.get(i).getClassFile().getId())) continue;
                        android.os.Message message = mHandler.obtainMessage();
                        // On an error, every queued job of model 121 is deleted, not just this
                        // file's job.
                        if (OperatingStatus.ERRED == type) {
                            // The deletes run over a separate copy, so the loop does not depend on
                            // whether deleteRemote changes the list it came from.
                            java.util.ArrayList<RemoteJob> queuedCopy = new java.util.ArrayList<>();
                            for (RemoteJob job : queued) {
                                queuedCopy.add(job);
                            }
                            for (RemoteJob job : queuedCopy) {
                                manager.deleteRemote(job);
                            }
                            message.what = MSG_NOTIFY_NET_ERROR;
                        } else {
                            // Progress is copied into fresh DataBean objects, so the handler gets
                            // a stable snapshot instead of live RemoteJob objects that keep
                            // changing.
                            java.util.ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy = new java.util.ArrayList<>();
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
                        // Stops after the first matching job, because one message already carries
                        // every queued job's progress or has already cleared the queue.
                        break;
                    }
                }
            }
        }
    };
    /**
     * Accelerometer listener that the video player uses to switch full screen on rotation. It is
     * registered in onResume and unregistered in onPause.
     */
    FleafVideoPlayer.JCAutoFullscreenListener listener;
    SensorManager sensorManager;

    /**
     * The order matters here. The remote observer is registered before the detail request starts,
     * and the click listeners are set even though bean may still be null when a user taps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_beike_detail_view);
        context = this;
        app = (EClassApplication) CloudDiskBeikeDetailActivity.this.getApplication();
        appContext = AppContext.getInstance();
        // Paired with deregisterRemoteObserver in onDestroy. Without that call the manager would
        // keep calling back into a destroyed activity.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        listener = new FleafVideoPlayer.JCAutoFullscreenListener();
        // getExtras() is read without a check, so the starting intent must carry extras that
        // include "fileId".
        fileId = getIntent().getExtras().getString("fileId");
        // The loading window stays up until initBeikeDetails hides it, whether the request
        // succeeds, fails or is skipped because there is no network.
        showLoadingDialog();
        initBeikeDetails();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a copy already exists locally under the fid plus extension name, it is opened
                // directly. Otherwise a download is queued.
                if (CloudFileHelper.isFileExist(bean.getFid(), bean.getExtension())) {
                    String filePath = CloudFileHelper.getFileSavedFullName(bean.getFid(), bean.getExtension());
                    FileUtils.openLocalFile(filePath, context);
                } else {
                    doDownloadVideo();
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
     * Shared by the back arrow and the hardware back key. Only an active download (status 1) asks
     * for confirmation first.
     */
    private void goBack() {
        if (bean == null) {
            finish();
            return;
        }
        // Both buttons close the screen. Only the positive one cancels the queued download first;
        // the negative one leaves the download running.
        if (bean.getStatus() == 1) {//如果下载中，提示是否要退出
            FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示", "确定取消下载吗？");
            dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doCancelDownload();
                    finish();
                }
            });
            dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * 初始化备课详情信息
     */
    private void initBeikeDetails() {
        // With no network, the loading window is hidden and bean stays null, so the screen keeps
        // its blank layout.
        boolean isNetOn = Util.isNetOn();
        if (!isNetOn) {
            hideLoadingDialog();
            NetAlertEnum.NO_NET.showToast();
        } else {
            RequestParams params = new RequestParams();
            params.put("fileId", fileId);
            params.put("thumbSize", "DEFAULT");
            // "thumbSize" DEFAULT asks for the standard thumbnail size. The reply is parsed with
            // Gson inside a try block, so a parse error shows the request-error toast instead of
            // crashing.
            app.getClient().get(this, UrlConfig.CLOUD_BEIKE_GET_DETAILS, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideLoadingDialog();
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    hideLoadingDialog();
                    try {
                        if (StringUtils.isJson(response)) {
                            Gson gson = new Gson();
                            CloudBeikeDetailModel result = gson.fromJson(response, new TypeToken<CloudBeikeDetailModel>() {
                            }.getType());
                            // A non-zero code leaves bean null and shows nothing more, because
                            // there is no else branch.
                            if (result.getCode() == 0) {
                                bean = result.getData();
                                titleTxt.setText(bean.getAliasName());

                                // Both size fields are set here, before any download can start,
                                // because MHandler and the reset paths read them for their labels.
                                fileSizeL = bean.getFileEntity().getFileLength();
                                fileSize = FileUtils.formatFileSize(Long.valueOf(bean.getFileEntity().getFileLength()));
                                tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                                //判断文件是否已下载
                                if (CloudFileHelper.isFileExist(bean.getFid(), bean.getExtension())) {
                                    llDownload.setVisibility(View.VISIBLE);
                                    tvDownload.setText(R.string.open_with_thirdapps);
                                    tvVideoSize.setVisibility(View.GONE);
                                } else {
                                    llDownload.setVisibility(View.VISIBLE);
                                    tvDownload.setText(R.string.download_text);
                                    tvVideoSize.setVisibility(View.VISIBLE);
                                }

                                extension = bean.getExtension();
                                // Audio is checked before video and document, so an extension that
                                // matches several categories is handled by the first branch it
                                // matches. Audio and video start on the generic panel, and their
                                // init methods switch to the player only when a playable local
                                // copy exists.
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
                                    initImageView();
                                } else {
                                    webviewBox.setVisibility(View.GONE);
                                    imageBox.setVisibility(View.GONE);
                                    videoBox.setVisibility(View.GONE);
                                    normalBox.setVisibility(View.VISIBLE);
                                    initNormalView();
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
     * The popup is built once, on first use, and reused after that. Its items come from the
     * operate_share_delete string array, and the positions below depend on that array's order.
     */
    private void showBottomWindow(final View view) {
        if (operateWindow == null) {
            operateWindow = new BottomPopuWindow((Activity) context, view);
            java.util.List<String> ops = Arrays.asList(getResources().getStringArray(R.array.operate_share_delete));
            operateWindow.setInitAdapter(ops);
            operateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // Position 0 deletes, but only after the user confirms. The negative
                        // button has no listener, so it just closes the dialog.
                        case 0://删除
                            FoxConfirmDialog dialog = new FoxConfirmDialog(context, R.string.sys_exit_title, R.string.cloud_beike_delete);
                            dialog.setPositiveButtonText(R.string.confirm)
                                    .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            doDeleteWeike();
                                        }
                                    });
                            dialog.setNegativeButtonText(R.string.cancel)
                                    .setOnNegativeButtonClickListener(null);
                            dialog.show();
                            break;
                        // Images share their download URL directly. Other files need a preview URL
                        // first, so one is fetched with isShare set to true, and that request
                        // calls doShare when it finishes.
                        case 1://分享
                            if (bean == null) {
                                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                            } else if (FileUtils.isImage(bean.getExtension())) {
                                doShare();
                            } else {
                                if (StringUtils.isEmpty(previewUrl)) {
                                    getPreviewUrl(true);
                                } else {
                                    doShare();
                                }
                            }
                            break;
                    }
                    // Runs for every item, so the popup closes even while a dialog or request that
                    // it started is still pending.
                    operateWindow.dismiss();
                }
            });
        }
        operateWindow.show();
    }

    /**
     * Hands the file's metadata to the share screen under fixed extra keys. For images the
     * download URL is also sent as the preview URL.
     */
    private void doShare() {
        Intent intent = new Intent(context, StandardShareToTrendsActivity.class);
        //分享来源
        intent.putExtra("from_type", "cloud_weike");
        intent.putExtra("imgThumbPath", bean.getThumbPath());
        intent.putExtra("downloadUrl", bean.getFileEntity().getDownLoadUrl());
        if (FileUtils.isImage(bean.getExtension())) {
            intent.putExtra("previewUrl", bean.getFileEntity().getDownLoadUrl());
        } else {
            intent.putExtra("previewUrl", previewUrl);
        }
        intent.putExtra("filename", bean.getFileName());
        intent.putExtra("suffix", bean.getExtension());
        String defaultContent = getString(R.string.cloud_beike_share_contents, bean.getFileName());
        intent.putExtra("defaultContent", defaultContent);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("fileSizeL", fileSizeL);
        // duration is only added when it is positive, so the receiver sees no "duration" key for
        // files without one.
        if (bean.getDuration() > 0) {
            intent.putExtra("duration", bean.getDuration());
        }
        startActivity(intent);
    }

    /**
     * Fills the generic panel. Audio always gets the audio icon. Other files show the server
     * thumbnail if there is one, or a default picture if not.
     */
    private void initNormalView() {
        if (FileUtils.isAudio(bean.getExtension())) {//音频
            fileIcon.setScaleType(ImageView.ScaleType.CENTER);
            fileIcon.setBackgroundResource(R.color.transparent);
            fileIcon.setImageDrawable(getResources().getDrawable(R.drawable.feed_attachmentlist_radio));
        } else {
            if (StringUtils.isEmpty(bean.getThumbPath())) {
                fileIcon.setScaleType(ImageView.ScaleType.CENTER);
                fileIcon.setBackgroundResource(R.color.transparent);
                fileIcon.setImageDrawable(getResources().getDrawable(R.drawable.pic_ketangshilu_default));
            }else{
                ImageLoader.getInstance().displayImage(bean.getThumbPath(), fileIcon);
            }
        }
        fileName.setText(bean.getFileName());
    }

    /**
     * Switches to the inline player only when the file has already been downloaded and its
     * extension can be played. Every other case falls back to the generic panel.
     */
    private void initVideoView() {
        // The local path is the save directory followed by fid, a dot and the extension. For
        // example, fid "abc" and extension "mp4" give "<dir>abc.mp4".
        String filePath = Constants.buildFilePath() + bean.getFid() + "." + bean.getExtension();
        if (FileUtils.isFileExist(filePath)) {//判断文件是否下载
            if (FileUtils.isVideoCanPlay(bean.getExtension())) {//是否支持播放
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
     * Same flow as initVideoView, but it checks isAudioCanPlay. The audio is played in the same
     * player view, which shows the thumbnail as its cover.
     */
    private void initAudioView() {
        String filePath = Constants.buildFilePath() + bean.getFid() + "." + bean.getExtension();
        if (FileUtils.isFileExist(filePath)) {//判断文件是否下载
            if (FileUtils.isAudioCanPlay(bean.getExtension())) {//是否支持播放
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
     * Shows the full image from its download URL and opens it in the gallery when tapped.
     */
    private void initImageView() {
        imageView.setVisibility(View.VISIBLE);
        // Cancels any load still pending on this view, so an older request cannot overwrite the
        // new image when it finishes.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        final String picUrl = bean.getFileEntity().getDownLoadUrl();
        ImageLoader.getInstance().displayImage(picUrl, imageView, defaultOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                int imageWidth = bitmap.getWidth();
                float screenWidth = UIhelper.getScreenWidth();

                // Only images wider than the screen are replaced. Height follows the width ratio,
                // e.g. a 2000×1000 bitmap on a 1080-pixel screen gives 1080×540, and the whole
                // loaded bitmap is scaled down to that size.
                if (imageWidth > screenWidth) {
                    imageWidth = (int) screenWidth;
                    int imageHeight = (int) (bitmap.getHeight() * (screenWidth / bitmap.getWidth()));
                    Bitmap bm = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                    imageView.setImageBitmap(bm);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The gallery always opens at position 0 with a one-image parameter, because only this
        // file is shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                origeView(0, picUrl);
            }
        });
    }

    /**
     * Wraps the single URL in a GalleryParam and opens the tweetImages gallery at the given index.
     */
    private void origeView(int position, String imgUrl) {
        GalleryParam param = new GalleryParam();
        param.setUrl(imgUrl);
        UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(), position, param);
    }


    /**
     * Called only from a successful non-share preview request for a document, after previewUrl has
     * been set and checked to be non-empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUserAgentString(setting.getUserAgentString());    //使用系统的
        setting.setBuiltInZoomControls(true);
        setting.setSavePassword(false);
        setting.setPluginState(WebSettings.PluginState.ON); // 支持插件
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebChromeClient(mWebChromeClient);
        // Adds a "time" parameter set to the current milliseconds, so each load asks for a
        // distinct URL instead of reusing a cached page.
        HashMap<java.lang.String, Object> params = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        params.put("time", time);
        // The stamped URL is written back to previewUrl, so a later share sends this version.
        previewUrl = HttpUtils.formatUrl(previewUrl, params);
        mWebView.loadUrl(previewUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Moves webProgressBar as the page loads and hides it at 100. It also puts the file's alias
     * name back as the title once the page reports its own title.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            //如果进度条到头就将ProgressBar隐藏掉
            if (progress == 100) {
                webProgressBar.setVisibility(View.GONE);
            } else {
                // The bar is shown and the title set to the loading text only when the bar is
                // INVISIBLE. If the bar is GONE, for example after an earlier load reached 100, it
                // only gets a new progress value and stays hidden.
                if (View.INVISIBLE == webProgressBar.getVisibility()) { //如果第一次出现
                    titleTxt.setText("加载中...");
                    webProgressBar.setVisibility(View.VISIBLE);
                    webProgressBar.setProgress(progress); //开始第一次
                } else {
                    webProgressBar.setProgress(progress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title is ignored and the alias name is shown instead, which also
            // replaces the loading text.
            super.onReceivedTitle(view, title);
            titleTxt.setText(bean.getAliasName());
        }
    };

    /**
     * Every back key press is consumed here (true is returned) and sent to goBack, so the
     * confirm-on-download logic always runs. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /*
    * 下载视频
    * */
    private void doDownloadVideo() {
        // Only an idle file (status 0) starts a download, so repeated taps or a finished file
        // (status 2) do nothing. The button is also made unclickable until the download finishes,
        // fails or is cancelled.
        if (bean.getStatus() == 0) {
            bean.setStatus(1); //标记状态-下载中
            tvDownload.setText(R.string.downloading_text);
            llDownload.setClickable(false);
            ll_progress_box.setVisibility(View.VISIBLE);
            bean.setProgress(0);
            ClassFileDTO classFileDTO = new ClassFileDTO();
            classFileDTO.setId(bean.getFid());
            classFileDTO.setSuffix(bean.getExtension());
            classFileDTO.setNotityStatus(2);
            classFileDTO.setUrl(bean.getFileEntity().getDownLoadUrl());
            classFileDTO.setSavePath(CloudFileHelper.getFileSavePath());
            classFileDTO.setSaveName(CloudFileHelper.getFileSavedShortName(bean.getFid(), bean.getExtension()));
            classFileDTO.setAction("download");
            // The model id 121 matches the id that the observer and doCancelDownload use to find
            // this screen's jobs in the queue.
            classFileDTO.setModelId(121);
            appContext.getRemoteManager().remoteLoad(classFileDTO);
        }
    }

    /**
     * Removes this file's job from the queue and resets the UI. The message with what 546 is sent
     * to MsgObservable observers every time, even when nothing was queued.
     */
    private void doCancelDownload() {
        java.util.ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(121);
        if (queued.size() > 0) {
            CloudBeikeDetailModel.DataBean item = bean;
            // bean is read without a null check, so this relies on a queued job existing only
            // after the details have loaded.
            if (TextUtils.isEmpty(item.getFid())) {
                return;
            }
            RemoteJob needToCancleJob = null;
            // Takes the first job whose class-file id equals this fid. Jobs for other files stay
            // queued.
            for (RemoteJob job : queued) {
                if (item.getFid().equals(job.getClassFile().getId())) {
                    needToCancleJob = job;
                    break;
                }
            }
            if (needToCancleJob != null) {
                appContext.getRemoteManager().deleteRemote(needToCancleJob);
                // 取消前已发出的进度消息已过时，不再处理，否则会把界面改回下载中
                mHandler.removeMessages(MSG_NOTIFY_PROGRESSBAR);
            }
            // The reset runs whenever the queue had any jobs, even if none of them matched this
            // file.
            if (item != null) {
                item.setStatus(0);
                item.setProgress(0);
                ll_progress_box.setVisibility(View.GONE);
                progressbar.setProgress(0);
                tvDownload.setText(R.string.download_text);
                tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                llDownload.setClickable(true);
            }
        }
        // A new Message is used instead of one taken from the handler, because it goes to plain
        // Observer callbacks and never to a Looper.
        Message msg = new Message();
        msg.what = 546;
        MsgObservable.getInstance().notifyMsgObservers(msg);
    }

    /**
     * Receives broadcasts from MsgObservable while registered. Only Message payloads with what
     * 1092 are acted on, and anything else is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                // Resets the download UI the same way MSG_NOTIFY_NET_ERROR does, except that no
                // toast is shown. It is skipped while bean is still null.
                case 1092: { //下载失败
                    if (bean == null) break;
                    CloudBeikeDetailModel.DataBean item = bean;
                    item.setStatus(0);
                    item.setProgress(0);
                    ll_progress_box.setVisibility(View.GONE);
                    progressbar.setProgress(0);
                    tvDownload.setText(R.string.download_text);
                    llDownload.setClickable(true);
                    tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                    LogUtil.debug("tester", "download_error");
                }
                break;
            }
        }
    }

    /**
     * Stops any player so playback does not go on in the background, and unregisters the
     * accelerometer listener that onResume registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FleafVideoPlayerStandard.releaseAllVideos();
        sensorManager.unregisterListener(listener);
    }

    /**
     * The accelerometer is registered at SENSOR_DELAY_UI on each resume, matching the unregister
     * in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        // java.util.Observable.addObserver ignores an observer that is already registered, so
        // adding on every resume does not cause duplicate update calls. The removal happens in
        // onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }

    /**
     * Undoes the two registrations that can outlive a pause: the remote-manager observer added in
     * onCreate and the MsgObservable observer added in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }

    /**
     * 获取预览地址
     */
    private void getPreviewUrl(final boolean isShare) {
        // One request serves two callers. With isShare true, both failure and success end in
        // doShare, and on failure previewUrl keeps its previous value. With isShare false, success
        // shows the inline preview.
        boolean isNetOn = Util.isNetOn();
        if (!isNetOn) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            RequestParams params = new RequestParams();
            params.put("fileId", fileId);
            params.put("previewFormat", "preview_pad_high");
            // "previewFormat" asks the server for the preview_pad_high rendition of the file
            // identified by fileId.
            app.getClient().get(this, UrlConfig.CLOUD_GET_PREVIEW_URL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Sharing goes ahead even when the preview request fails, so the share screen
                    // can still open with whatever preview URL there is.
                    if (isShare) {
                        doShare();
                    } else {
                        FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        if (StringUtils.isJson(response)) {
                            Gson gson = new Gson();
                            CloudGetDownUrlModel result = gson.fromJson(response, new TypeToken<CloudGetDownUrlModel>() {
                            }.getType());
                            if (result.getCode() == 0) {
                                // With isShare false, an empty URL means the server has no preview
                                // yet, so the dialog below asks the user to wait instead of
                                // opening a viewer.
                                previewUrl = result.getData();
                                if (isShare) {
                                    doShare();
                                } else {
                                    // Video and audio stream from previewUrl in the player view.
                                    // Documents open in the WebView. Images and other types fall
                                    // through and nothing changes.
                                    if (!StringUtils.isEmpty(previewUrl)) {
                                        extension = bean.getExtension();
                                        if (FileUtils.isVideo(extension)) {
                                            llPreview.setVisibility(View.GONE);
                                            normalBox.setVisibility(View.GONE);
                                            videoBox.setVisibility(View.VISIBLE);
                                            videoView.setUp(previewUrl, bean.getFileName());
                                            ImageLoader.getInstance().displayImage(bean.getThumbPath(),
                                                    videoView.thumbImageView);
                                        } else if (FileUtils.isAudio(extension)) {
                                            llPreview.setVisibility(View.GONE);
                                            normalBox.setVisibility(View.GONE);
                                            videoBox.setVisibility(View.VISIBLE);
                                            videoView.setUp(previewUrl, bean.getFileName());
                                            ImageLoader.getInstance().displayImage(bean.getThumbPath(),
                                                    videoView.thumbImageView);
                                        } else if (FileUtils.isDocument(extension)) {
                                            llPreview.setVisibility(View.GONE);
                                            normalBox.setVisibility(View.GONE);
                                            webviewBox.setVisibility(View.VISIBLE);
                                            initWebView();
                                        }
                                    } else {
                                        // Positive-only dialog telling the user the preview is
                                        // still being generated. It changes no state, so tapping
                                        // preview again sends a new request.
                                        FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示", "正在努力生成预览，请稍后");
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
     * 删除微课
     */
    private void doDeleteWeike() {
        boolean isNetOn = Util.isNetOn();
        if (!isNetOn) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            RequestParams params = new RequestParams();
            params.put("fileId", fileId);
            // "isDirectly" set to true is sent with the file id on the delete request.
            params.put("isDirectly", true);
            app.getClient().get(this, UrlConfig.CLOUD_BEIKE_DELETE_FILES, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        if (StringUtils.isJson(response)) {
                            Gson gson = new Gson();
                            CloudBeikeDeleteModel result = gson.fromJson(response, new TypeToken<CloudBeikeDeleteModel>() {
                            }.getType());
                            // The screen closes only when the code is 0 and the data flag is true.
                            // Any other reply leaves it open with no message.
                            if (result.getCode() == 0 && result.isData()) {
                                Intent intent = new Intent();
                                // The caller gets RESULT_HAD_DELETE with an empty intent, so it
                                // has to use the result code alone to know the file was removed.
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
     * The loading window is created once over the decor view and reused, so repeated calls do not
     * stack windows.
     */
    private void showLoadingDialog() {
        if (mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    /**
     * Safe to call before showLoadingDialog, because it does nothing while mLoading is null.
     */
    private void hideLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

}
