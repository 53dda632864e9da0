/*
 * Shows one online-disk file record, passed in the launching intent, and lets the user preview,
 * download, open, delete, share or forward it. onCreate reads the record and picks a view from the
 * extension's category: a media player, an image, a web preview, or an icon with the file name. It
 * then wires up the buttons. Downloads are queued in the app's remote manager under model id 121,
 * and a remote observer turns queue changes into messages for MHandler. MHandler updates the
 * progress box and the record's status on the main thread: 0 before downloading, 1 while
 * downloading, 2 when done. Preview and download URLs are fetched over the network and cached in
 * previewUrl and the record, and the share flow chains these requests before it opens the share
 * screen.
 */
package com.iflytek.iflytekonlinedisk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudBeikeDeleteModel;
import com.iflytek.eclass.models.CloudBeikeDetailModel;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.BaseActivity;
import com.iflytek.eclass.views.StandardShareToTrendsActivity;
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
 * As an Observer it receives Message objects from MsgObservable through update() while it is
 * registered, from onResume until onDestroy.
 */
public class IflytekOnlineDiskDetailActivity extends BaseActivity implements Observer {

    private EClassApplication app;
    /**
     * Result code set just before finishing after either delete request succeeds.
     */
    private final int RESULT_HAD_DELETE = 1001;
    /**
     * Created while the activity is being constructed, so it runs on the main looper. The remote
     * observer posts to it, which keeps all view changes on the main thread.
     */
    private Handler mHandler = new MHandler(this);
    private String url = "";
    /**
     * Copied from the record in onCreate; sent as the fileId parameter by the preview and delete
     * requests.
     */
    private String fileId;
    /**
     * Formatted total size. It is reused in the size label, as the total in the "(current/total)"
     * progress text, and as an extra for the share screen.
     */
    private String fileSize;
    private String extension;
    /**
     * Stays empty until getPreviewUrl succeeds. The share flow checks whether it is empty to
     * decide whether it must fetch a preview URL first.
     */
    private String previewUrl;

    /**
     * The auto-fullscreen listener is registered for accelerometer events in onResume and
     * unregistered in onPause, so it only gets events while the screen is in front.
     */
    FleafVideoPlayer.JCAutoFullscreenListener listener;
    SensorManager sensorManager;
    private AppContext appContext;
    @Bind(R.id.back)
    ImageView back;//返回键
    @Bind(R.id.title_txt)
    TextView titleTxt;//标题文字
    @Bind(R.id.ll_preview)
    LinearLayout llPreview;//预览按钮
    @Bind(R.id.tv_download)
    TextView tvDownload;//下载按钮文字
    @Bind(R.id.tv_video_size)
    TextView tvVideoSize;//下载按钮下图文件大小
    @Bind(R.id.progressbar)
    ProgressBar progressbar;//下载时进度条
    @Bind(R.id.btn_cancel_download)
    ImageView btn_cancel_download;//下载按钮下方的×
    @Bind(R.id.ll_progress_box)
    LinearLayout ll_progress_box;//下载按钮下方的图标combine布局
    @Bind(R.id.ll_download)
    LinearLayout llDownload;//文件详情：下载按钮
    private Resources res;
    @Bind(R.id.web_progressBar)
    ProgressBar webProgressBar;
    /**
     * Webview
     */
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.webview_box)
    RelativeLayout webviewBox;

    @Bind(R.id.image_view)
    ImageView imageView;//图片视图
    @Bind(R.id.image_box)
    RelativeLayout imageBox;//图片视图父布局

    @Bind(R.id.videoView)
    FleafVideoPlayerStandard videoView;//视频视图
    @Bind(R.id.video_box)
    RelativeLayout videoBox;//视频视图父布局

    @Bind(R.id.file_icon)
    ImageView fileIcon;//图标
    @Bind(R.id.file_name)
    TextView fileName;//文件名
    @Bind(R.id.normal_box)
    RelativeLayout normalBox;//一般视图父布局
    private Context context;
    /**
     * Kept so that a new request can cancel one that is still running; the same applies to
     * shareFileTask.
     */
    private BaseTask<Void, IflytekBaseResultBean> getDownloadUrlTask;
    private BaseTask<Void, IflytekBaseResultBean> shareFileTask;
    @Bind(R.id.more)
    ImageView ivMore;
    private BottomPopuWindow operateWindow;//底部弹窗：操作窗口

    /**
     * The record from the "item" extra. It supplies the file id, name, extension, thumbnail and
     * download URL, and the click handlers, the observer and MHandler all read or change its
     * status and progress.
     */
    private IflytekFileRecordWraper bean;
    private IflytekOnlineDiskApiImpl api;

    private int pageType;//1 收件箱，其他为微课

    /**
     * The extras must contain a Serializable "item" and an int "pageType". initBeikeDetails runs
     * only after bean and fileId are set, because it reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iflytek_online_disk_detail);
        context = this;
        app = (EClassApplication) getApplication();
        appContext = AppContext.getInstance();
        // Registered here and removed in onDestroy, so download progress keeps reaching this
        // screen while it is paused.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        res = this.getResources();
        api = new IflytekOnlineDiskApiImpl();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        listener = new FleafVideoPlayer.JCAutoFullscreenListener();
        Bundle b = getIntent().getExtras();
        bean = (IflytekFileRecordWraper) b.getSerializable("item");
        pageType = b.getInt("pageType");
        fileId = bean.getFileId();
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
                // Local path rule, repeated wherever a local copy is checked: save directory,
                // separator, file name, dot, extension. For a record named "notes" with extension
                // "pdf", that gives <saveDir>/notes.pdf.
                String savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");
                String filePath = savePath + File.separator + bean.getFileName() + "." + bean.getExtension(); //下载位置
                // An existing local copy is opened directly. Otherwise a download starts, and the
                // download URL is requested first if the record has none yet (isDownload true).
                if (FileUtils.isFileExist(filePath)) {
                    FileUtils.openLocalFile(filePath, context);
                } else {
                    if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
                        getDownloadUrl(bean, true, false);
                    } else {
                        doDownloadVideo(bean.getDownLoadUrl());
                    }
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
                // isShare false, so a successful response shows the preview inline and does not
                // lead to sharing.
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
     * Requests the download URL off the main thread, then branches on the flags. With isDownload
     * set it starts the download; otherwise isShare opens the share screen; with both false it
     * loads the image view. For example, getDownloadUrl(bean, false, true) ends in doShare().
     */
    private void getDownloadUrl(final IflytekFileRecordWraper item, final boolean isDownload, final boolean isShare) {
        // Only one URL request is kept alive; a request still running is cancelled before the new
        // one starts.
        if (getDownloadUrlTask != null && getDownloadUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDownloadUrlTask.cancel(true);
        }
        getDownloadUrlTask = new BaseTask<Void, IflytekBaseResultBean>() {

            @Override
            protected IflytekBaseResultBean doInBackground(Void... params) {
                IflytekBaseResultBean result = null;
                try {
                    result = api.getDownloadURL(item.getFileId());
                } catch (Exception e) {
                    // Reports the exception through publishProgress and returns null as the
                    // result.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getDownloadUrlTask.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean>() {

            @Override
            public void onSucess(IflytekBaseResultBean result) {

                if (result.getCode() == 0) {
                    // Stores the URL on the record, so later downloads, shares and image loads
                    // skip this request.
                    bean.setDownLoadUrl((String) result.getData());
                    if (isDownload) {
                        doDownloadVideo((String) result.getData());
                    } else {
                        if (isShare) {
                            doShare();
                        } else {
                            initImageView();
                        }

                    }
                } else {
                    // A non-zero code shows the server's message and leaves the screen unchanged.
                    FoxToast.showException(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error,
                        Toast.LENGTH_SHORT);
            }
        });
        getDownloadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Status 1 means a download is running, so leaving asks for confirmation first. Confirming
     * cancels the download and then finishes; the negative button only closes the dialog. Any
     * other status finishes at once.
     */
    private void goBack() {
        if (bean == null) {
            finish();
        } else {
            if (bean.getStatus() == 1) {//正在下载时，退出页面要确认是否停止下载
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
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        }
    }


    /**
     * Fills the title and size label, sets the download button to "open" or "download" depending
     * on whether a local copy exists, then shows the container for the first category that matches
     * the extension: audio, video, document, image, or any other type.
     */
    private void initBeikeDetails() {
        titleTxt.setText(bean.getFileName());

        // Byte count as an int, used by MHandler to work out how many bytes have been downloaded
        // from a percentage.
        fileSizeL = (int) bean.getFileLength();
        fileSize = FileUtils.formatFileSize(bean.getFileLength());
        tvVideoSize.setText(getString(R.string.download_file_size, fileSize));

        //本地视图
        String savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");
        String filePath = savePath + File.separator + bean.getFileName() + "." + bean.getExtension(); //下载位置
        // This uses the same path rule as the download click, so the label and the click action
        // agree on whether the file counts as downloaded.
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
        if (FileUtils.isAudio(extension)) {//音频
            webviewBox.setVisibility(View.GONE);
            imageBox.setVisibility(View.GONE);
            videoBox.setVisibility(View.GONE);
            normalBox.setVisibility(View.VISIBLE);
            llPreview.setVisibility(View.VISIBLE);
            initAudioView();
        } else if (FileUtils.isVideo(extension)) {//视频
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
            // An image can only be shown once its download URL is known. With both flags false,
            // the URL callback calls initImageView itself.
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
     * Builds the popup on first use and reuses it afterwards. pageType is fixed for the screen, so
     * the option list never needs to be rebuilt. The options are delete, share, and either "view
     * details" (receive page) or "forward" (other pages).
     */
    private void showBottomWindow(View view) {
        if (operateWindow == null) {

            operateWindow = new BottomPopuWindow((Activity) context, view);
            List<String> ops;
            if (pageType == IflytekOnlineDiskFileListActivity.PAGE_TYPE_RECEIVE) {
                ops = new ArrayList<String>();
                ops.clear();
                ops.add("删除");
                ops.add("分享");
                ops.add("查看详情");
            } else {
                ops = new ArrayList<String>();
                ops.clear();
                ops.add("删除");
                ops.add("分享");
                ops.add("转发");
            }
            operateWindow.setInitAdapter(ops);
            operateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order of the ops list, so reordering the list means
                    // changing these cases too.
                    switch (position) {
                        case 0://删除
                            FoxConfirmDialog dialog = new FoxConfirmDialog(context, R.string.sys_exit_title,
                                    R.string.cloud_beike_delete);
                            dialog.setPositiveButtonText(R.string.confirm)
                                    .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Received files are deleted by receive id. Other
                                            // files are deleted by fileId through doDeleteWeike.
                                            if (pageType == IflytekOnlineDiskFileListActivity.PAGE_TYPE_RECEIVE) {
                                                doDeleteMyReceiveFile(bean.getReceiveId());
                                            } else {
                                                doDeleteWeike();
                                            }
                                        }
                                    });
                            dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(null);
                            dialog.show();
                            break;
                        case 1://分享
                            // An image uses its download URL as the preview, so it needs only that
                            // URL before sharing.
                            if (FileUtils.isImage(bean.getExtension())) {
                                if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
                                    getDownloadUrl(bean, false, true);
                                } else {
                                    doShare();
                                }
                            } else {
                                // Other types need the preview URL first. getPreviewUrl(true) then
                                // fetches the download URL if it is missing and shares. It also
                                // moves on to sharing when the preview request fails.
                                if (StringUtils.isEmpty(previewUrl)) {
                                    getPreviewUrl(true);
                                } else {
                                    if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
                                        getDownloadUrl(bean, false, true);
                                    } else {
                                        doShare();
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (pageType == IflytekOnlineDiskFileListActivity.PAGE_TYPE_RECEIVE) {
                                Intent intent = new Intent(context, IflytekOnlineDiskReceiveDetailActivity.class);
                                intent.putExtra("file", bean);
                                startActivity(intent);
                            } else {
                                // Opens the contact picker with request code 1. The chosen users
                                // come back in onActivityResult, which opens the share dialog.
                                Intent intent2 = new Intent();
                                intent2.setClass(context, IflytekOnlineDiskShareActivity.class);
                                startActivityForResult(intent2, 1);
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
     * Builds the share intent from the record. For images, previewUrl is the download URL itself;
     * for other types it is the cached previewUrl, which may still be empty if the preview request
     * failed.
     */
    private void doShare() {
        Intent intent = new Intent(context, StandardShareToTrendsActivity.class);
        intent.putExtra("from_type", "cloud_weike");
        intent.putExtra("imgThumbPath", bean.getThumbPath());
        intent.putExtra("downloadUrl", bean.getDownLoadUrl());
        if (FileUtils.isImage(bean.getExtension())) {
            intent.putExtra("previewUrl", bean.getDownLoadUrl());
        } else {
            intent.putExtra("previewUrl", previewUrl);
        }
        intent.putExtra("filename", bean.getFileName());
        intent.putExtra("suffix", bean.getExtension());
        String defaultContent = getString(R.string.online_dist_share_contents, bean.getFileName());
        intent.putExtra("defaultContent", defaultContent);
        intent.putExtra("fileSize", fileSize);
        // Raw int size, sent next to the formatted fileSize.
        intent.putExtra("fileSizeL", fileSizeL);
        startActivity(intent);
    }

    /**
     * 通用文件类型：缩略图+文件名
     */
    private void initNormalView() {
        // Audio always gets the fixed radio icon. Other types show the thumbnail when the record
        // has one, or else the generic icon for the extension.
        if (FileUtils.isAudio(bean.getExtension())) {
            fileIcon.setScaleType(ImageView.ScaleType.CENTER);
            fileIcon.setBackgroundResource(R.color.transparent);
            fileIcon.setImageDrawable(getResources().getDrawable(R.drawable.feed_attachmentlist_radio));
        } else if (StringUtils.isEmpty(bean.getThumbPath())) {
            // 没有缩略图时显示文件类型图标，与文件列表相同
            fileIcon.setImageBitmap(UIhelper.getFileBm(this, bean.getExtension()));
        } else {
            ImageLoader.getInstance().displayImage(bean.getThumbPath(), this.fileIcon);
        }

        fileName.setText(bean.getFileName());
    }

    /**
     * 视频文件类型：已下载且可播放时显示视频视图
     */
    private void initVideoView() {
        // The player is only used when a local copy exists and its extension is playable. In every
        // other case the view falls back to the icon and name, and the preview button stays
        // visible so the file can be streamed.
        String savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");
        String filePath = savePath + File.separator + bean.getFileName() + "." + bean.getExtension(); //下载位置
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
     * 音频文件类型：已下载且可播放时使用播放器视图
     */
    private void initAudioView() {
        // Same rule as initVideoView, but the playable check is isAudioCanPlay. Audio is also
        // played in videoView.
        String savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");
        String filePath = savePath + File.separator + bean.getFileName() + "." + bean.getExtension(); //下载位置
        if (FileUtils.isFileExist(filePath)) {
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

    /**
     * Uses one placeholder for loading, for an empty URI and for failure, and caches in memory and
     * on disk. RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory at the
     * cost of alpha.
     */
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.half_rect_bg)          //设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.half_rect_bg)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.half_rect_bg)       //设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)                   //是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
            .imageScaleType(ImageScaleType.EXACTLY)     //设置图片以如何的编码方式显示
            .build();

    /**
     * 图片类型：加载图片，超出屏幕宽度时按屏宽缩放
     */
    private void initImageView() {
        imageView.setVisibility(View.VISIBLE);

        // Cancels any display still pending on this view, so an older load cannot overwrite the
        // new image.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        final String picUrl = bean.getDownLoadUrl();
        ImageLoader.getInstance().displayImage(picUrl, imageView,
                defaultOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        // Only images wider than the screen are scaled down, keeping the aspect
                        // ratio. Example: a 2160x1440 bitmap on a 1080-wide screen gives a factor
                        // of 0.5 and a 1080x720 bitmap. Narrower images keep the bitmap the loader
                        // already set.
                        int imageWidth = bitmap.getWidth();
                        float screenWidth = UIhelper
                                .getScreenWidth();
                        if (imageWidth > screenWidth) {
                            imageWidth = (int) screenWidth;
                            int imageHeight = (int) (bitmap.getHeight() * (screenWidth / bitmap
                                    .getWidth()));
                            Bitmap bm = Bitmap.createScaledBitmap(bitmap, imageWidth,
                                    imageHeight, true);
                            imageView.setImageBitmap(bm);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap opens the same URL full size in the gallery.
                origeView(0, picUrl);
            }
        });
    }

    /**
     * Opens the gallery with a single URL at the given position, using the tweetImages gallery
     * type.
     */
    private void origeView(int position, String imgUrl) {
        GalleryParam param = new GalleryParam();
        param.setUrl(imgUrl);
        UIhelper.showPicInGallery(context, GalleryType.tweetImages.getType(), position,
                param);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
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
        mWebView.loadUrl(previewUrl);

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads followed links inside this WebView and returns true, so the system browser
                // is not launched.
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
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below 100 the bar is shown, and the title set to the
            // loading text, only when the bar is INVISIBLE; otherwise only the progress value
            // changes.
            if (newProgress == 100) {
                webProgressBar.setVisibility(View.GONE);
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
            // Ignores the page's own title and puts back the file name, which replaces the loading
            // text set during progress.
            titleTxt.setText(bean.getFileName());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Total size in bytes as an int, set in initBeikeDetails.
     */
    private int fileSizeL;


    private void doDownloadVideo(String url) {//开始下载
        // Only status 0 starts a download. Taps while downloading (1) or after finishing (2) do
        // nothing here. Status is set to 1 before queuing, and progress then arrives through the
        // remote observer.
        if (bean.getStatus() == 0) {
            bean.setStatus(1);
            tvDownload.setText(R.string.downloading_text);
            llDownload.setClickable(false);
            ll_progress_box.setVisibility(View.VISIBLE);
            bean.setProgress(0);
            ClassFileDTO classFileDTO = new ClassFileDTO();
            classFileDTO.setId(bean.getFileId());
            classFileDTO.setSuffix(bean.getExtension());
            classFileDTO.setNotityStatus(2);
            String savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");
            classFileDTO.setUrl(url);
            classFileDTO.setSavePath(savePath);
            // The save directory and name must produce the same path that the existence checks
            // build, or a finished download would not be found as a local copy.
            classFileDTO.setSaveName(bean.getFileName() + "." + classFileDTO.getSuffix());
            classFileDTO.setAction("download");
            // Model id 121 is also what doCancelDownload and the observer pass to
            // getQueuedRemotes, which is how these jobs are found again.
            classFileDTO.setModelId(121);
            appContext.getRemoteManager().remoteLoad(classFileDTO);
        }
    }

    private void doCancelDownload() {
        // Looks for the queued job whose file id matches this record. When the queue has any jobs,
        // the record and the download UI are reset to the pre-download state, whether or not a
        // matching job was found.
        ArrayList<RemoteJob> queued = appContext.getRemoteManager()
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
        // Message 546 goes to every MsgObservable observer, even with an empty queue. The only
        // case that skips it is the early return for an empty file id.
        Message msg = new Message();
        msg.what = 546;
        MsgObservable.getInstance().notifyMsgObservers(msg);
    }

    @Override
    public void update(Observable observable, Object data) {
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
                    tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                    LogUtil.debug("dev_user", "download_error");
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        FleafVideoPlayerStandard.releaseAllVideos();
        sensorManager.unregisterListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(listener,
                accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        MsgObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }

    /**
     * Stops with a toast when there is no network. Otherwise it asks the server for a preview URL
     * for fileId in the "preview_pad_high" format.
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
                // When sharing, a failed preview request does not block the share; it continues
                // with the download URL or shares right away.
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
            public void onSuccess(int statusCode, Header[] headers, String resultMsg) {
                try {
                    if (StringUtils.isJson(resultMsg)) {
                        Gson gson = new Gson();
                        CloudGetDownUrlModel result = gson.fromJson(resultMsg,
                                new TypeToken<CloudGetDownUrlModel>() {
                                }.getType());
                        if (result.getCode() == 0) {
                            previewUrl = result.getData();
                            // Cached in both the field and the record, so the share menu can skip
                            // this request later.
                            bean.setPreviewUrl(previewUrl);
                            if (isShare) {
                                if (StringUtils.isEmpty(bean.getDownLoadUrl())) {
                                    getDownloadUrl(bean, false, true);
                                } else {
                                    doShare();
                                }
                            } else {
                                // A URL is shown inline by type: video and audio stream it in the
                                // player, and documents open in the web view. Any other type gets
                                // no inline preview.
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
                                    } else if (FileUtils.isDocument(extension)) {
                                        llPreview.setVisibility(View.GONE);
                                        normalBox.setVisibility(View.GONE);
                                        webviewBox.setVisibility(View.VISIBLE);
                                        initWebView();
                                    }
                                } else {
                                    // A successful response with an empty URL means no preview
                                    // exists yet, so the user gets a dialog instead.
                                    FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示",
                                            "正在努力生成预览，请稍后");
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
                }
            }
        });
    }

    /**
     * Deletes the file by fileId with isDirectly set to true. Only code 0 together with data true
     * sets RESULT_HAD_DELETE and finishes; any other answer leaves the screen open without a
     * message.
     */
    private void doDeleteWeike() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
        params.put("isDirectly", Boolean.valueOf(true));
        app.getClient().get(this, UrlConfig.CLOUD_BEIKE_DELETE_FILES, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultMsg) {
                try {
                    if (StringUtils.isJson(resultMsg)) {
                        Gson gson = new Gson();
                        CloudBeikeDeleteModel result = gson.fromJson(resultMsg,
                                new TypeToken<CloudBeikeDeleteModel>() {
                                }.getType());
                        if (result.getCode() == 0 && result.isData()) {
                            Intent intent = new Intent();
                            setResult(RESULT_HAD_DELETE, intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same flow as doDeleteWeike, but the file is identified by the record's receive id, sent as
     * receiveIds.
     */
    private void doDeleteMyReceiveFile(String receiveIds) {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("receiveIds", receiveIds);
        app.getClient().get(this, UrlConfig.CLOUD_DELETE_RECEIVE_FILES, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultMsg) {
                try {
                    if (StringUtils.isJson(resultMsg)) {
                        Gson gson = new Gson();
                        CloudBeikeDeleteModel result = gson.fromJson(resultMsg,
                                new TypeToken<CloudBeikeDeleteModel>() {
                                }.getType());
                        if (result.getCode() == 0 && result.isData()) {
                            Intent intent = new Intent();
                            setResult(RESULT_HAD_DELETE, intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    private LoadingWindow mLoading;

    /**
     * Creates the loading window on first use over the decor view and reuses it afterwards; hiding
     * does nothing if it was never created.
     */
    private void showLoadingDialog() {
        if (mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    private void hideLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The picker returns the chosen contacts under "users", and the
        // share dialog opens only when that list is not empty.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            @SuppressWarnings("unchecked")
            List<IflytekContactNodeBean> users = (ArrayList<IflytekContactNodeBean>) bundle.get("users");
            if (!CollectionUtils.isEmpty(users)) {
                showShareDialog(bean, users);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps only the users with a non-empty openId. Their ids and display texts are joined with
     * commas and the trailing comma is removed. Example: A (openId "a1"), B (empty openId) and C
     * ("c3") give count 2, ids "a1,c3" and title "A,C". With no valid user, a warning toast is
     * shown instead of the dialog.
     */
    private void showShareDialog(final IflytekFileRecordWraper item, List<IflytekContactNodeBean> users) {
        int count = 0;
        StringBuilder titleSb = new StringBuilder();
        StringBuilder idSb = new StringBuilder();
        for (IflytekContactNodeBean user : users) {
            if (!StringUtils.isEmpty(user.getAttributes().getOpenId())) {
                count++;
                idSb.append(user.getAttributes().getOpenId() + ",");
                titleSb.append(user.getText() + ",");
            }
        }
        if (count > 0) {
            if (titleSb.length() > 0) {
                titleSb.deleteCharAt(titleSb.length() - 1);
            }
            if (idSb.length() > 0) {
                idSb.deleteCharAt(idSb.length() - 1);
            }
            final String openIds = idSb.toString();
            String fileName = item.getFileName();
            String pasitiveButtonText = res.getString(R.string.share_tv_texts);
            final ShareDialog dialog = new ShareDialog(context);
            dialog.setTitle(titleSb.toString());
            dialog.setContent(fileName);
            dialog.setPositiveButtonText(pasitiveButtonText);
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String remark = dialog.getEditTextValue();
                    // Remarks are limited to 40 characters. Longer text keeps the dialog open with
                    // a warning, and an empty remark is allowed.
                    if (!StringUtils.isEmpty(remark) && remark.length() > 40) {
                        FoxToast.showWarning(getApplicationContext(), R.string.online_disk_remark_length_too_long, Toast.LENGTH_SHORT);
                    } else {
                        shareFile(item, remark, openIds);
                        dialog.dismiss();
                    }
                }
            });
            dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setETHint(res.getString(R.string.online_disk_remark));
            dialog.setETTextWatcher(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter shows the current length out of 40 and turns red once the length
                    // is over 40, the same limit the send button enforces.
                    dialog.setTipText(s.toString().length() + "/40");
                    if (s.toString().length() > 40) {
                        dialog.setTipColor(0xffff0000);
                    } else {
                        dialog.setTipColor(res.getColor(R.color.main_text));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();
        } else {
            FoxToast.showWarning(getApplicationContext(), R.string.online_disk_share_user_not_exist, Toast.LENGTH_SHORT);
        }
    }


    /**
     * Runs on each remote status change. It reacts only when this record's file is among the
     * queued model-121 jobs, and it sends exactly one handler message for that change.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager mgr, OperatingStatus type) {
            if (bean != null) {
                ArrayList<RemoteJob> queued = mgr.getQueuedRemotes(121);
                if (queued.size() != 0) {
                    for (int i = 0; i < queued.size(); i++) {
                        if (bean.getFileId().equals(queued.get(i).getClassFile().getId())) {
                            Message message = mHandler.obtainMessage();
                            // On an error, every queued model-121 job is deleted, not just this
                            // file's job. The list is copied first, so the delete loop does not
                            // depend on whether deleteRemote changes the list it returned.
                            if (OperatingStatus.ERRED == type) {
                                List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
                                for (RemoteJob job : queued) {
                                    queuedCopy.add(job);
                                }
                                for (RemoteJob job : queuedCopy) {
                                    mgr.deleteRemote(job);
                                }
                                message.what = MSG_NOTIFY_NET_ERROR;
                            } else {
                                // For other statuses, each job's id and progress is copied into a
                                // new DataBean, so the handler reads fixed values rather than the
                                // live jobs.
                                ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy = new ArrayList<CloudBeikeDetailModel.DataBean>();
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
        }
    };
    public static final int MSG_NOTIFY_PROGRESSBAR = 5;
    public static final int MSG_NOTIFY_NET_ERROR = 8;//联网出现错误
    public static final int MSG_NOTIFY_CANCEL = 9;

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<IflytekOnlineDiskDetailActivity> ref;

        public MHandler(IflytekOnlineDiskDetailActivity activity) {
            ref = new WeakReference<IflytekOnlineDiskDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IflytekOnlineDiskDetailActivity activity = ref.get();
            if (null != activity) {
                IflytekFileRecordWraper item;
                switch (msg.what) {
                    // Resets the record to status 0 and progress 0, restores the download button
                    // and size label, and shows a network error toast.
                    case MSG_NOTIFY_NET_ERROR:
                        item = activity.bean;
                        item.setStatus(0);
                        item.setProgress(0);
                        activity.ll_progress_box.setVisibility(View.GONE);
                        activity.progressbar.setProgress(0);
                        activity.tvDownload.setText(R.string.download_text);
                        activity.llDownload.setClickable(true);
                        activity.tvVideoSize.setText(activity.getString(R.string.download_file_size, activity.fileSize));
                        FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
                        break;
                    case MSG_NOTIFY_PROGRESSBAR:
                        @SuppressWarnings("unchecked")
                        ArrayList<CloudBeikeDetailModel.DataBean> queuedCopy =
                                (ArrayList<CloudBeikeDetailModel.DataBean>) msg.obj;
                        // Only the snapshot entry whose fid equals this record's file id changes
                        // the UI; entries for other files are skipped.
                        for (CloudBeikeDetailModel.DataBean job : queuedCopy) {
                            item = activity.bean;
                            if (!TextUtils.isEmpty(item.getFileId())
                                    && item.getFileId().equals(job.getFid())) {
                                int progress = job.getProgress();
                                // 100 percent marks the record done (status 2) and switches the
                                // button to "open", which matches what initBeikeDetails shows for
                                // an existing local copy.
                                if (progress == 100) {
                                    item.setStatus(2);
                                    activity.ll_progress_box.setVisibility(View.GONE);
                                    activity.llDownload.setVisibility(View.VISIBLE);
                                    activity.tvDownload.setText(R.string.open_with_thirdapps);
                                    activity.llDownload.setClickable(true);
                                    activity.tvVideoSize.setVisibility(View.GONE);
                                } else {
                                    item.setStatus(1);
                                    activity.tvDownload.setText(R.string.downloading_text);
                                    activity.ll_progress_box.setVisibility(View.VISIBLE);
                                    activity.progressbar.setMax(100);
                                    activity.progressbar.setProgress(progress);
                                    // The size is cast to long before multiplying, so the product
                                    // cannot overflow an int. Example: fileSizeL 2,000,000 and
                                    // progress 35 give 70,000,000 / 100 = 700,000 bytes, formatted
                                    // and shown as "(current/total)".
                                    String currentSize=FileUtils.formatFileSize(Long.valueOf((long) activity.fileSizeL*progress)/100);
                                    activity.tvVideoSize.setText("("+currentSize+"/"+activity.fileSize+")");
                                }
                                item.setProgress(progress);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sends the share request off the main thread with the file id, remark and comma-joined
     * openIds. A share still running is cancelled first. Code 0 shows the success toast, any other
     * code shows the server's message, and a failure shows the network error toast.
     */
    private void shareFile(final IflytekFileRecordWraper item, final String remark, final String openIds) {
        if (shareFileTask != null && shareFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            shareFileTask.cancel(true);
        }
        shareFileTask = new BaseTask<Void, IflytekBaseResultBean>() {

            @Override
            protected IflytekBaseResultBean doInBackground(Void... params) {
                IflytekBaseResultBean result = null;
                try {
                    result = api.shareFile(item.getFileId(), remark, openIds);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        shareFileTask.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean>() {

            @Override
            public void onSucess(IflytekBaseResultBean result) {

                if (result.getCode() == 0) {
                    FoxToast.showToast(getApplicationContext(), R.string.share_err_ok, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error,
                        Toast.LENGTH_SHORT);
            }
        });
        shareFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
