/*
 * Shows one cloud file, loaded by the fileId from the intent, and lets the user download, open,
 * preview, share or delete it. onCreate registers a download observer and requests the file
 * details. The response sets bean and the size fields, and the file's extension chooses which
 * content box is visible. The download manager reports progress to the observer, which copies it
 * into snapshot beans and posts them to MHandler; the handler updates bean's status and the
 * progress widgets. doCancelDownload and update reset the same widgets. bean stays null until the
 * detail request succeeds, and the click, preview and share paths all read it.
 */
package com.iflytek.eclass.views;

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
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudBeikeDeleteModel;
import com.iflytek.eclass.models.CloudBeikeDetailModel;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 云备课文件详情
 */
public class CloudBeikeDetailView extends InsideActivity implements Observer {

    /**
     * The handler is static and holds the activity only through a weak reference, so messages
     * still queued after the screen closes do not keep it in memory. handleMessage returns early
     * once the activity has been collected. It is created with the no-argument Handler constructor
     * in a field initializer, so it runs on the thread that built the activity.
     */
    private static class MHandler extends Handler {
        WeakReference<CloudBeikeDetailView> ref;

        public MHandler(CloudBeikeDetailView activity) {
            this.ref = new WeakReference<CloudBeikeDetailView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CloudBeikeDetailView act = ref.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case CloudBeikeDetailView.MSG_NOTIFY_PROGRESSBAR:
                    // Each entry is a snapshot bean built by the observer that carries only a fid
                    // and a progress value, not a live download job.
                    ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy = (ArrayList<CloudBeikeDetailModel.DataBean>) msg.obj;
                    for (CloudBeikeDetailModel.DataBean job : queuedCopy) {
                        CloudBeikeDetailModel.DataBean item = act.bean;
                        // Only the snapshot whose fid matches the file on screen changes the view.
                        // Other queued downloads under the same model id are skipped.
                        if (TextUtils.isEmpty(item.getFid())) {
                            continue;
                        }
                        if (!item.getFid().equals(job.getFid())) {
                            continue;
                        }
                        int progress = job.getProgress();
                        // Status 2 marks a finished download. The progress box hides and the
                        // button switches to opening the saved file, which the download click
                        // handler then finds on disk. Any other progress keeps status 1 and shows
                        // a value out of 100.
                        if (progress == 100) {
                            item.setStatus(2);
                            act.ll_progress_box.setVisibility(View.GONE);
                            act.llDownload.setVisibility(View.VISIBLE);
                            act.tvDownload.setText(R.string.open_with_thirdapps);
                            act.llDownload.setClickable(true);
                            act.tvVideoSize.setVisibility(View.GONE);
                        } else {
                            item.setStatus(1);
                            act.tvDownload.setText(R.string.downloading_text);
                            act.ll_progress_box.setVisibility(View.VISIBLE);
                            act.progressbar.setMax(100);
                            act.progressbar.setProgress(progress);
                            // The cast widens fileSizeL to long before the multiply, so large
                            // files cannot overflow int. For example, 50,000,000 bytes at 99
                            // percent gives 4,950,000,000, and dividing by 100 gives 49,500,000
                            // bytes, shown against the full formatted size.
                            String currentSize = FileUtils.formatFileSize((long) act.fileSizeL * progress / 100);
                            act.tvVideoSize.setText("(" + currentSize + "/" + act.fileSize + ")");
                        }
                        item.setProgress(progress);
                    }

                    break;
                // This message is posted only after the observer has removed the queued jobs on an
                // error. It puts bean back to status 0 and progress 0 so the button can start a
                // new download.
                case CloudBeikeDetailView.MSG_NOTIFY_NET_ERROR:
                    CloudBeikeDetailModel.DataBean item = act.bean;

                    item.setStatus(0);
                    item.setProgress(0);
                    act.ll_progress_box.setVisibility(View.GONE);
                    act.progressbar.setProgress(0);
                    act.tvDownload.setText(R.string.download_text);
                    act.llDownload.setClickable(true);
                    act.tvVideoSize.setText(act.getString(R.string.download_file_size, act.fileSize));
                    FoxToast.showWarning(act, R.string.ex_network_error, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    // 下载进度
    public static final int MSG_NOTIFY_PROGRESSBAR = 0x0005;
    /**
     * Error message code, handled next to the progress code above.
     */
    public static final int MSG_NOTIFY_NET_ERROR = 0x0008;
    public static final int MSG_NOTIFY_CANCEL = 0x0009;
    /**
     * Result code returned to the calling screen when the server confirms the deletion, just
     * before finish.
     */
    private final int RESULT_HAD_DELETE = 1001;
    /**
     * The server id of the file, read from the launching intent. The detail, preview and delete
     * requests all send it.
     */
    private String fileId;
    /**
     * The current file's extension, copied from bean, which picks the display branch.
     */
    private String extension;

    private Context context;
    private EClassApplication app;
    private AppContext appContext;
    /**
     * Receives the progress and error messages posted by the download observer, so widget updates
     * happen on the handler's thread.
     */
    private Handler mHandler = new MHandler(this);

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
    /**
     * The accelerometer feeds the video player's auto-fullscreen listener. It is registered in
     * onResume and unregistered in onPause.
     */
    SensorManager sensorManager;
    FleafVideoPlayer.JCAutoFullscreenListener listener;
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
     * Registered with the shared download manager in onCreate and removed in onDestroy.
     */
    private RemotoObserver observer;

    /**
     * The delete and share popup, built on first use and reused afterwards.
     */
    private BottomPopuWindow operateWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_beike_detail_view);
        context = this;
        app = (EClassApplication) getApplication();
        appContext = AppContext.getInstance();

        // The download manager calls this on each status change. It ignores everything until bean
        // is loaded, then searches the queue for the job whose class file id equals bean's fid.
        observer = new RemotoObserver() {
            @Override
            public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
                if (bean != null) {
                    // 121 is the model id that doDownloadVideo gives its jobs, so this reads the
                    // same queue that the download and cancel paths use.
                    ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
                    if (queued.size() == 0) {
                        return;
                    }
                    for (int i = 0 ; i < queued.size(); i ++) {
                        RemoteJob job = queued.get(i);
                        String id = bean.getFid();
                        if (id.equals(job.getClassFile().getId())) {
                            // 通知进度条
                            Message message = mHandler.obtainMessage();
                            if (OperatingStatus.ERRED == type) {
                                //如下载失败需要删除所有下载进度!
                                List<RemoteJob> queuedCopy = new ArrayList<>();
                                // The queue is copied first and the jobs are deleted from the
                                // copy, so deleteRemote can change the queue without disturbing
                                // the loop.
                                for (RemoteJob rj : queued) {
                                    queuedCopy.add(rj);
                                }
                                for (RemoteJob tmp : queuedCopy) {
                                    manager.deleteRemote(tmp);
                                }
                                message.what = MSG_NOTIFY_NET_ERROR;
                            } else {
                                // Otherwise each job's progress and id are copied into new beans,
                                // so the handler reads values taken at this moment rather than the
                                // jobs themselves.
                                ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy = new ArrayList<>();
                                for (RemoteJob tmp : queued) {
                                    CloudBeikeDetailModel.DataBean item = new CloudBeikeDetailModel.DataBean();
                                    item.setProgress(tmp.getProgress());
                                    item.setFid(tmp.getClassFile().getId());
                                    queuedCopy.add(item);
                                }
                                message.obj = queuedCopy;
                                message.what = MSG_NOTIFY_PROGRESSBAR;
                            }
                            mHandler.sendMessage(message);
                            // At most one message is posted per status change, because the method
                            // returns after the first matching job.
                            return;
                        }
                    }
                }
            }
        };
        // Registered before the detail request, so callbacks that arrive before bean is set are
        // dropped by the null check.
        appContext.getRemoteManager().registerRemoteObserver(observer);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        listener = new FleafVideoPlayer.JCAutoFullscreenListener();

        // The launching intent must carry extras; getExtras returns null when it has none, and
        // this line then throws.
        fileId = getIntent().getExtras().getString("fileId");

        // The loading window stays up until the detail request ends. Its success callback, its
        // failure callback and the no-network return each hide it.
        showLoadingDialog();
        initBeikeDetails();

        // 返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // 下载
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A download is saved under the save directory as fid, a dot and the extension;
                // for example, fid abc with extension mp4 becomes abc.mp4. If that file exists it
                // is opened, otherwise a download starts.
                String filePath = Constants.buildFilePath() + bean.getFid() + "." + bean.getExtension();
                if (FileUtils.isFileExist(filePath)) {
                    FileUtils.openLocalFile(filePath, context);
                } else {
                    doDownloadVideo();
                }
            }
        });

        // 取消下载
        btn_cancel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCancelDownload();
            }
        });

        // Requests a preview URL in display mode, not share mode; on success the preview is shown
        // in place.
        llPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPreviewUrl(false);
            }
        });

        // 更多
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomWindow(v);
            }
        });

    }

    /**
     * Leaving while status is 1 (downloading) asks for confirmation. Confirm cancels the download
     * and closes the screen; the other button closes the screen and leaves the download queued.
     * Any other status, or a bean not yet loaded, closes the screen at once.
     */
    private void goBack() {
        if (bean == null) {
            finish();
        } else {
            if (bean.getStatus() == 1) {
                FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示", "确定取消下载吗？");
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doCancelDownload();
                        finish();
                    }
                });
                dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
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
    }

    /**
     * Details from the last successful detail request; null before that.
     */
    private CloudBeikeDetailModel.DataBean bean;
    /**
     * The raw file length in bytes, used for the progress arithmetic in the handler. fileSize
     * below holds the same length as formatted text.
     */
    private int fileSizeL;
    private String fileSize;

    private void initBeikeDetails() {
        // Without a network the request is skipped, so bean stays null and the screen stays empty.
        if (!Util.isNetOn()) {
            hideLoadingDialog();
            NetAlertEnum.NO_NET.showToast();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
        params.put("thumbSize", "DEFAULT");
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
                        CloudBeikeDetailModel result = gson.<CloudBeikeDetailModel>fromJson(
                                response, new TypeToken<CloudBeikeDetailModel>() {
                                }.getType()
                        );
                        // Only code 0 fills the screen. Any other code, or a body that is not
                        // JSON, leaves it empty and shows no message.
                        if (result.getCode() == 0) {
                            bean = result.getData();
                            titleTxt.setText(bean.getAliasName());

                            fileSizeL = bean.getFileEntity().getFileLength();
                            fileSize = FileUtils.formatFileSize(bean.getFileEntity().getFileLength());
                            tvVideoSize.setText(getString(R.string.download_file_size, fileSize));

                            String filePath = Constants.buildFilePath() + bean.getFid() + "." + bean.getExtension();
                            // This is the same path the download saves to, so it decides whether
                            // the button opens the file or downloads it. The button is visible in
                            // both cases.
                            if (FileUtils.isFileExist(filePath)) {
                                llDownload.setVisibility(View.VISIBLE);
                                tvDownload.setText(R.string.open_with_thirdapps);
                                tvVideoSize.setVisibility(View.GONE);
                            } else {
                                llDownload.setVisibility(View.VISIBLE);
                                tvDownload.setText(R.string.download_text);
                                tvVideoSize.setVisibility(View.VISIBLE);
                            }

                            extension = bean.getExtension();

                            // Audio is tested before video, document and image, so an extension
                            // accepted by more than one check takes the first matching branch.
                            // Audio, video and document files show the generic box with the
                            // preview button. Images show only the image box. Any other type gets
                            // the generic box, and the preview button keeps its layout visibility.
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
                    // Any exception while parsing the response or filling the views shows the
                    // request-error toast.
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void showBottomWindow(View v) {
        // The popup is anchored to the view from the first tap and reused on every later tap.
        if (operateWindow == null) {
            operateWindow = new BottomPopuWindow((Activity) context, v);
            List<String> operates = Arrays.asList(getResources().getStringArray(R.array.operate_share_delete));
            operateWindow.setInitAdapter(operates);
            operateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the operate_share_delete array: 0 deletes after a
                    // confirmation dialog, and 1 shares.
                    switch (position) {
                        case 0:
                            FoxConfirmDialog dialog = new FoxConfirmDialog(context,
                                    R.string.sys_exit_title, R.string.cloud_beike_delete);
                            dialog.setPositiveButtonText(R.string.confirm)
                                    .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doDeleteWeike();
                                        }
                                    });
                            dialog.setNegativeButtonText(R.string.cancel)
                                    .setOnNegativeButtonClickListener(null);
                            dialog.show();
                            break;
                        case 1:
                            // 分享
                            //分享优先使用: 原始图片 > 预览url > 未获得预览url
                            if (bean == null) {
                                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                            } else if(FileUtils.isImage(bean.getExtension())) {
                                doShare();
                            } else {
                                if(StringUtils.isEmpty(previewUrl)) {
                                    getPreviewUrl(true);
                                } else {
                                    doShare();
                                }
                            }
                            break;
                    }
                    operateWindow.dismiss();
                }
            });
        }
        operateWindow.show();
    }

    /**
     * Passes the file's details to the share screen. For images the preview URL is the download
     * URL; for other types it is whatever getPreviewUrl last stored in previewUrl.
     */
    private void doShare() {
        Intent i = new Intent(context, StandardShareToTrendsActivity.class);
        i.putExtra("from_type", "cloud_weike");
        i.putExtra("imgThumbPath", bean.getThumbPath());
        i.putExtra("downloadUrl", bean.getFileEntity().getDownLoadUrl());//下载地址
        if(FileUtils.isImage(bean.getExtension())) {
            i.putExtra("previewUrl", bean.getFileEntity().getDownLoadUrl());
        } else {
            i.putExtra("previewUrl", previewUrl);
        }
        i.putExtra("filename", bean.getFileName());
        i.putExtra("suffix", bean.getExtension());
        String defaultContent = getString(R.string.cloud_beike_share_contents, bean.getFileName());
        i.putExtra("defaultContent", defaultContent);
        i.putExtra("fileSize", fileSize);
        i.putExtra("fileSizeL", fileSizeL);
        // Duration is added only when it is positive, so the share screen gets no duration extra
        // for zero.
        if (bean.getDuration() > 0) {
            i.putExtra("duration", bean.getDuration());
        }
        startActivity(i);

    }

    /**
     * 初始化普通文件的视图
     */
    private void initNormalView() {
        // Audio files get the fixed audio icon. Other files show their thumbnail, or a default
        // picture when the thumbnail path is empty.
        if (FileUtils.isAudio(bean.getExtension())) {
            fileIcon.setScaleType(ImageView.ScaleType.CENTER);
            fileIcon.setBackgroundResource(R.color.transparent);
            fileIcon.setImageDrawable(getResources().getDrawable(R.drawable.feed_attachmentlist_radio));
        } else {
            // 显示缩略图
            if (StringUtils.isEmpty(bean.getThumbPath())) {
                fileIcon.setScaleType(ImageView.ScaleType.CENTER);
                fileIcon.setBackgroundResource(R.color.transparent);
                fileIcon.setImageDrawable(getResources().getDrawable(R.drawable.pic_ketangshilu_default));
            } else {
                ImageLoader.getInstance().displayImage(bean.getThumbPath(), fileIcon);
            }
        }

        fileName.setText(bean.getFileName());
    }

    /**
     * Plays the downloaded copy inline when it exists and its extension passes the playability
     * check, and hides the preview button because the local file takes its place. In every other
     * case it falls back to the generic file view.
     */
    private void initVideoView() {
        String filePath = Constants.buildFilePath() + bean.getFid() + "." + bean.getExtension();
        //  设备能力
        if (FileUtils.isFileExist(filePath)) {
            if (FileUtils.isVideoCanPlay(bean.getExtension())) {
                videoView.setUp(filePath, bean.getFileName());
                ImageLoader.getInstance().displayImage(bean.getThumbPath(), videoView.thumbImageView);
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
     * Works like initVideoView but uses the audio playability check. Audio also plays in
     * videoView.
     */
    private void initAudioView() {
        String filePath = Constants.buildFilePath() + bean.getFid() + "." + bean.getExtension();
        // 设备能力
        if (FileUtils.isFileExist(filePath))    {
            if (FileUtils.isAudioCanPlay(bean.getExtension())) {
                videoView.setUp(filePath, bean.getFileName());
                ImageLoader.getInstance().displayImage(bean.getThumbPath(), videoView.thumbImageView);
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

    private void initImageView() {
        imageView.setVisibility(View.VISIBLE);
        // Cancels any earlier load aimed at imageView, so an older result cannot replace this one.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        final String picUrl = bean.getFileEntity().getDownLoadUrl();
        ImageLoader.getInstance().displayImage(picUrl, imageView, defaultOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                @SuppressWarnings("rawtypes") FailReason failReason) {

                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        // Scales the bitmap down to screen width only when it is wider, keeping
                        // the aspect ratio. For example, a 2160 by 1440 image on a 1080-wide
                        // screen becomes 1080 wide and 1080/2160 × 1440 = 720 high. A narrower
                        // image stays as the loader displayed it.
                        int width = bitmap.getWidth();
                        float sWidth = UIhelper.getScreenWidth();
                        if (width > sWidth) {
                            width = (int) sWidth;
                            int height = (int) ((sWidth / bitmap.getWidth()) * bitmap.getHeight());
                            Bitmap bm = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            imageView.setImageBitmap(bm);
                        }
                    }
                    @Override
                    public void onLoadingCancelled(
                            String imageUri, View view) {

                    }
                });
        // Tapping the image opens the gallery viewer on the full download URL.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                origeView(0, picUrl);
            }
        });
    }

    /**
     * One placeholder covers loading, an empty URI and a failed load. The options also cache in
     * memory and on disk, honour EXIF orientation, and decode to RGB_565, which uses 2 bytes per
     * pixel instead of 4.
     */
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.half_rect_bg)
            .showImageForEmptyUri(R.drawable.half_rect_bg)
            .showImageOnFail(R.drawable.half_rect_bg).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * The gallery receives a single image, so position indexes into a one-item list.
     */
    private void origeView(int position, String imgUrl) {
        GalleryParam param = new GalleryParam();
        param.setUrl(imgUrl);
        UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(), position, param);
    }

    /**
     * Reached only from a successful display-mode preview of a document, after previewUrl has been
     * set.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);//设置WebView支持Javascript的执行
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUserAgentString(setting.getUserAgentString());
        setting.setBuiltInZoomControls(true);
        setting.setSavePassword(false);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");

        mWebView.setWebChromeClient(mWebChromeClient);

        // The current time in milliseconds is added as a "time" parameter, so each load uses a
        // distinct URL. previewUrl is overwritten with the result, so a later share sends the
        // timestamped URL.
        HashMap<String, Object> params = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        params.put("time", time);
        previewUrl = HttpUtils.formatUrl(previewUrl, params);
        mWebView.loadUrl(previewUrl);
        mWebView.setWebViewClient(new WebViewClient() {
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

            @SuppressWarnings("NullableProblems")
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // SSL errors get the default WebViewClient handling.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * The progress bar is shown only when its visibility is INVISIBLE. At 100 it is set to GONE,
     * so later loads update the hidden bar without showing it again. While a page loads the title
     * shows a loading text, and onReceivedTitle puts the file's alias name back.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                webProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (View.INVISIBLE == webProgressBar.getVisibility()) {
                    titleTxt.setText("加载中...");
                    webProgressBar.setVisibility(View.VISIBLE);
                    webProgressBar.setProgress(newProgress);
                } else {
                    webProgressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleTxt.setText(bean.getAliasName());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so an active download brings up the confirmation.
        // Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doDownloadVideo() {
        // A download starts only from status 0, so taps during or after a download do nothing.
        // Status becomes 1 and the button becomes unclickable before the job is queued.
        if(bean.getStatus() == 0) {
            bean.setStatus(1);
            tvDownload.setText(R.string.downloading_text);
            llDownload.setClickable(false);
            ll_progress_box.setVisibility(View.VISIBLE);
            bean.setProgress(0);

            // The job saves to the same directory and fid.extension name the screen checks for.
            // Model id 121 is what the observer and the cancel path use to find it.
            ClassFileDTO classFileDTO = new ClassFileDTO();
            classFileDTO.setId(bean.getFid());
            classFileDTO.setSuffix(bean.getExtension());
            classFileDTO.setNotityStatus(2);
            classFileDTO.setUrl(bean.getFileEntity().getDownLoadUrl());
            classFileDTO.setSavePath(Constants.buildFilePath());
            classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
            classFileDTO.setAction("download");
            classFileDTO.setModelId(121);

            appContext.getRemoteManager().remoteLoad(classFileDTO);
        }
    }

    /**
     * Finds the queued job whose id matches bean's fid, deletes it, and resets the screen to
     * status 0. With an empty queue nothing is reset. An empty fid returns early; in every other
     * case the notice at the end is sent.
     */
    private void doCancelDownload() {
        ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(121);
        RemoteJob needToCancleJob = null;
        if (queued.size() > 0) {
            CloudBeikeDetailModel.DataBean item = bean;
            if (TextUtils.isEmpty(item.getFid())) {
                return;
            }

            for (RemoteJob job : queued) {
                String id = item.getFid();
                if (id.equals(job.getClassFile().getId())) {
                    needToCancleJob = job;
                    break;
                }
            }

            if (needToCancleJob != null) {
                appContext.getRemoteManager().deleteRemote(needToCancleJob);
                // 取消前已发出的进度消息已过时，不再处理，否则会把界面改回下载中
                mHandler.removeMessages(MSG_NOTIFY_PROGRESSBAR);
            }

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

        // 通知下载状态变化
        Message msg = new Message();
        // Broadcasts code 546 to the MsgObservable observers. This screen's own update handles
        // only 1092, so it ignores this code.
        msg.what = 546;
        MsgObservable.getInstance().notifyMsgObservers(msg);
    }

    /**
     * Receives MsgObservable messages while registered. Code 1092 resets the download widgets to
     * status 0, as the network-error path does but without a toast. Other codes are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                case 1092:
                    CloudBeikeDetailModel.DataBean item = bean;
                    item.setStatus(0);
                    item.setProgress(0);
                    ll_progress_box.setVisibility(View.GONE);
                    progressbar.setProgress(0);
                    tvDownload.setText(R.string.download_text);
                    llDownload.setClickable(true);
                    tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                    LogUtil.debug("dev_user","download_error");
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Every video player is released whenever the screen leaves the foreground, and the
        // accelerometer updates started in onResume stop.
        FleafVideoPlayerStandard.releaseAllVideos();
        sensorManager.unregisterListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Registration happens on every resume, and removal only in onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the download observer and the MsgObservable registration, so neither calls
        // into the destroyed screen.
        appContext.getRemoteManager().deregisterRemoteObserver(observer);

        MsgObservable.getInstance().deleteObserver(this);
    }

    /**
     * The last preview URL from the server; each successful fetch overwrites it, and an empty
     * value means no preview is ready.
     */
    private String previewUrl;

    /**
     * isShare decides what follows the request. True always goes on to doShare, even when the
     * request fails. False shows the preview in place, or shows a notice dialog when the server
     * returns no URL.
     */
    private void getPreviewUrl(final boolean isShare) {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
        params.put("previewFormat", "preview_pad_high");
        app.getClient().get(this, UrlConfig.CLOUD_GET_PREVIEW_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(isShare) {
                    doShare();
                }else{
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    if (StringUtils.isJson(response)) {
                        Gson gson = new Gson();
                        CloudGetDownUrlModel result = gson.<CloudGetDownUrlModel>fromJson(
                                response, new TypeToken<CloudGetDownUrlModel>() {
                                }.getType()
                        );
                        // A non-zero code leaves the screen unchanged and shows no message.
                        if (result.getCode() == 0) {
                            previewUrl = result.getData();
                            if(isShare) {
                                doShare();
                            } else {
                                // An empty URL shows a dialog that only dismisses itself and
                                // leaves the layout unchanged.
                                if (StringUtils.isEmpty(previewUrl)) {
                                    FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示", "正在努力生成预览，请稍后");
                                    dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Video and audio play the preview stream in videoView, and
                                    // documents load it in the WebView. Other types change
                                    // nothing.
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
                                    } else if (FileUtils.isDocument(extension)) {
                                        llPreview.setVisibility(View.GONE);
                                        normalBox.setVisibility(View.GONE);
                                        webviewBox.setVisibility(View.VISIBLE);
                                        initWebView();
                                    }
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

    /**
     * Asks the server to delete fileId, passing isDirectly true. When the code is 0 and the data
     * is true, the screen returns RESULT_HAD_DELETE and closes. A false data value leaves the
     * screen open and shows nothing.
     */
    private void doDeleteWeike() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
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
                        CloudBeikeDeleteModel result = gson.<CloudBeikeDeleteModel>fromJson(
                                response, new TypeToken<CloudBeikeDeleteModel>() {
                                }.getType()
                        );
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

    /**
     * Created on first show over the window's decor view and reused after that.
     */
    private LoadingWindow mLoading;

    private void showLoadingDialog() {
        if (mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    /**
     * Does nothing if the window was never created.
     */
    private void hideLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
