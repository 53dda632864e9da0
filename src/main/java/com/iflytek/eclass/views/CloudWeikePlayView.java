/*
 * Shows one weike with its details and plays it either from a local copy or from a server preview
 * address, and lets the user download, cancel, share or delete it. onCreate registers a
 * RemoteManager observer, then fires two HTTP requests in parallel: one for the preview URL and
 * one for the description that fills bean. The observer turns download progress into messages for
 * MHandler, which updates the progress views. bean's status field is the shared state that the
 * click handlers, goBack, update and the handler all read and write. MsgObservable carries
 * messages both to and from this screen.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.videoplayer.FleafBuriedPointStandard;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayer;
import cn.com.belterix.clover.widget.videoplayer.FleafVideoPlayerStandard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.CloudBeikeDeleteModel;
import com.iflytek.eclass.models.CloudGetDownUrlModel;
import com.iflytek.eclass.models.CloudWeikeDesc;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.utilities.Util;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that MsgObservable messages reach update; it subscribes in onResume and
 * unsubscribes in onDestroy.
 */
public class CloudWeikePlayView extends InsideActivity implements Observer {

    @Bind(R.id.weike_title)
    TextView weikeTitle;
    @Bind(R.id.back1)
    TextView back1;
    @Bind(R.id.videoView)
    FleafVideoPlayerStandard videoView;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.ll_progress_box)
    LinearLayout ll_progress_box;
    @Bind(R.id.btn_cancel_download)
    ImageView btn_cancel_download;
    @Bind(R.id.ll_download)
    LinearLayout llDownload;
    @Bind(R.id.progressbar)
    ProgressBar progressBar;// 进度条
    @Bind(R.id.tv_weike_desc)
    TextView tvWeikeDesc;
    @Bind(R.id.tv_weike_create_time)
    TextView tvWeikeCreateTime;
    @Bind(R.id.tv_weike_duration)
    TextView tvWeikeDuration;
    @Bind(R.id.tv_weike_type)
    TextView tvWeikeType;
    @Bind(R.id.tv_download)
    TextView tvDownload;
    @Bind(R.id.tv_video_size)
    TextView tvVideoSize;
    @Bind(R.id.iv_weike_type)
    ImageView ivWeikeType;
    @Bind(R.id.more)
    ImageView ivMore;
    /**
     * Id taken from the launching intent. It is sent as weikeId in the description request, as
     * fileId in the preview and delete requests, and it also names the local play path.
     */
    private String weikeId;
    private AppContext appContext;
    private EClassApplication app;
    /**
     * Description returned by the server. It stays null until initWeikeDesc succeeds, and the
     * observer and goBack check for that. Its status and progress are rewritten locally as a
     * download moves along.
     */
    private CloudWeikeDesc.DataBean bean;
    private RemotoObserver observer;
    private String extension;
    private String fileSize;// 文件总大小
    /**
     * Raw byte count of the same file, kept next to the formatted fileSize so that MHandler can
     * work out how many bytes a percentage stands for.
     */
    private long fileSizeL;
    public static final int MSG_NOTIFY_PROGRESSBAR = 5; // 更新progressBar，取消progressBar和隐藏progres
    public static final int MSG_NOTIFY_NET_ERROR = 8;// 网路错误下载取消，隐藏progres
    public static final int MSG_NOTIFY_CANCEL = 10;// 取消下载
    private Handler mHandler;
    private Context context;
    private String typeName;// 文件类型
    private BottomPopuWindow operateWindow;
    /**
     * Preview address stored by getPreviewUrl. It is null until that request succeeds and may be
     * empty when the server returns none.
     */
    private String previewUrl;
    private LoadingWindow mLoading;// 加载动画
    /**
     * Result code set before finishing once a delete succeeds, so the calling screen can tell the
     * weike is gone.
     */
    private final int RESULT_HAD_DELETE = 1001;
    /**
     * Defaults to -1 when the intent carries no value, and -1 suppresses the position message
     * after the description loads.
     */
    private int realPosition;// 在微课容器中的位置

    SensorManager sensorManager;
    /**
     * Registered for accelerometer events only between onResume and onPause.
     */
    FleafVideoPlayer.JCAutoFullscreenListener listener;

    /**
     * Shared static event hook, installed on the player class in onCreate. Every callback only
     * logs the event label, the url and the first extra argument, or an empty string when no extra
     * was passed.
     */
    public static FleafBuriedPointStandard fleafBuriedPointStandard = new FleafBuriedPointStandard() {
        @Override
        public void onClickStartThumb(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickStartThumb title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickBlank title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickBlankFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickStartIcon title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickStartError(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickStartError title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickStop title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickStopFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickResume title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickResumeFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickSeekbar title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onClickSeekbarFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onAutoComplete title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onAutoCompleteFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onAutoCompleteFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onEnterFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onQuitFullscreen title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onTouchScreenSeekVolume title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {
            LogUtil.info("Buried_Point", "onTouchScreenSeekVolume title is : " + (objects.length == 0 ? "" : objects[0]) + " mUrl is : " + url);
        }
    };

    /**
     * The handler and the observer are built here, before onCreate, so they already exist when
     * onCreate registers the observer. The no-argument Handler binds to the looper of the thread
     * that constructs the activity.
     */
    public CloudWeikePlayView() {
        super();
        mHandler = new MHandler(this);
        observer = new RemotoObserver() {
            @Override
            public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
                // Progress can arrive before the description request has filled bean; such updates
                // are dropped.
                if (bean != null) {
                    // Model id 122 is the same value doDownloadVideo puts on its ClassFileDTO, so
                    // this queue holds the jobs started by this screen's downloads.
                    ArrayList<RemoteJob> queued = manager.getQueuedRemotes(122);
                    // Only the job at the head of the queue is compared, so an update is handled
                    // only while this weike's file is first in line.
                    if (queued.size() != 0 && bean.getFid().equals(queued.get(0).getClassFile().getId())) {
                        Message message = mHandler.obtainMessage();
                        LogUtil.debug("sample_dev", "type=" + type.toString());
                        // On error every queued job of this model is deleted, not just this
                        // weike's. The loop walks a separate copy so it does not iterate a list
                        // that deleteRemote may change, and MHandler then resets the views.
                        if (OperatingStatus.ERRED == type) {
                            List<RemoteJob> tmpData = new ArrayList<RemoteJob>();
                            for (RemoteJob job : queued) {
                                tmpData.add(job);
                            }
                            for (RemoteJob job : tmpData) {
                                manager.deleteRemote(job);
                            }
                            message.what = MSG_NOTIFY_NET_ERROR;
                        } else if (OperatingStatus.CANCELED == type) {
                            LogUtil.debug("sample_dev", type.toString());
                        } else {
                            // Any other status becomes a list of snapshots holding just fid and
                            // progress for each queued job. MHandler can then match them against
                            // bean on its own thread without touching the RemoteJob objects.
                            ArrayList<CloudWeikeDesc.DataBean> tmpData = new ArrayList<>();
                            for (RemoteJob job : queued) {
                                CloudWeikeDesc.DataBean tmp = new CloudWeikeDesc.DataBean();
                                tmp.setProgress(job.getProgress());
                                tmp.setFid(job.getClassFile().getId());
                                tmpData.add(tmp);
                            }
                            message.obj = tmpData;
                            message.what = MSG_NOTIFY_PROGRESSBAR;
                        }
                        // Sending through mHandler moves the view changes onto the handler's
                        // looper instead of the thread that calls the observer.
                        mHandler.sendMessage(message);
                    }
                }
            }
        };
    }

    /**
     * Order matters here. The layout is set before any bound field is used, the observer is
     * registered before any request starts, and the intent extras are read before the requests
     * that need weikeId and extension.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_weike_play_view);
        context = this;
        app = (EClassApplication) getApplication();
        appContext = AppContext.getInstance();
        // Registered before the description arrives, which is why onRemoteStatusChanged ignores
        // updates while bean is null; onDestroy deregisters it.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        listener = new FleafVideoPlayer.JCAutoFullscreenListener();
        // 全局统计视频埋点
        FleafVideoPlayerStandard.setJcBuriedPointStandard(fleafBuriedPointStandard);
        Intent intent = getIntent();
        weikeId = intent.getStringExtra("weikeId");
        typeName = intent.getStringExtra("typeName");// 微课类型
        realPosition = intent.getIntExtra("realPosition", -1);
        extension = intent.getStringExtra("extension");
        // Without a type name the type label is emptied and its icon hidden.
        if (StringUtils.isEmpty(typeName)) {
            tvWeikeType.setText("");
            ivWeikeType.setVisibility(View.GONE);
        } else {
            tvWeikeType.setText(typeName);
            ivWeikeType.setVisibility(View.VISIBLE);
        }
        // 可播放的格式才获取预览地址
        if (FileUtils.isVideoCanPlay(extension)) {
            // Runs in parallel with initWeikeDesc below, so whichever reply lands last decides
            // what the player is set up with. Non-playable extensions never fetch a preview here.
            getPreviewUrl(false);
        }
        // Shown before the description request and hidden in every branch of initWeikeDesc,
        // including the offline one.
        showLoadingDialog();
        initWeikeDesc();
        initEvents();
    }

    // 初始化微课数据
    private void initWeikeDesc() {
        // Loads the description into bean and the views. When offline nothing is requested, so
        // bean stays null and the views keep their layout defaults.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            hideLoadingDialog();
        } else {
            RequestParams params = new RequestParams();
            params.put("weikeId", weikeId);
            params.put("previewFormat", "preview_pad_high");
            app.getClient().get(this, UrlConfig.CLOUD_WEIKE_GET_WEIKE_DESC, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideLoadingDialog();
                    FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    hideLoadingDialog();
                    // The position message (code 279552, carrying realPosition) goes out before
                    // parsing, so observers get it even when the body is not usable JSON or its
                    // code is not 0.
                    if (realPosition != -1) {
                        Message msg = new Message();
                        msg.what = 279552;
                        msg.obj = realPosition;
                        MsgObservable.getInstance().notifyMsgObservers(msg);
                    }
                    try {
                        // A body that is not JSON, or whose code is not 0, leaves bean null and
                        // the views unfilled without any warning. Parse and field errors are only
                        // logged by the catch below.
                        if (StringUtils.isJson(response)) {
                            Gson gson = new Gson();
                            CloudWeikeDesc result = gson.fromJson(response, new TypeToken<CloudWeikeDesc>() {
                            }.getType());
                            if (result.getCode() == 0) {
                                bean = result.getData();
                                weikeTitle.setText(bean.getFileName());
                                tvWeikeDesc.setText(bean.getFileName());
                                Calendar cal = Calendar.getInstance();
                                // createTime is parsed as seconds and multiplied by 1000 to get
                                // Calendar's milliseconds. For example, "1500" becomes 1500000 ms,
                                // and the result is printed as year-month-day.
                                cal.setTimeInMillis(Long.valueOf(bean.getCreateTime()) * 1000);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String dateStr = sdf.format(cal.getTime());
                                tvWeikeCreateTime.setText(dateStr);
                                // A zero duration hides the label, but its text is still set on
                                // the hidden view.
                                if (bean.getDuration() == 0) {
                                    tvWeikeDuration.setVisibility(View.GONE);
                                }
                                tvWeikeDuration.setText(DateUtils.formatTime(bean.getDuration()));
                                // The length string is parsed twice. One copy goes into fileSizeL
                                // for the progress arithmetic, the other into the formatted
                                // fileSize shown in the size label and passed on when sharing.
                                fileSizeL = Long.valueOf(bean.getFileEntity().getFileLength());
                                fileSize = FileUtils.formatFileSize(Long.valueOf(bean.getFileEntity().getFileLength()));
                                tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                                result.getData().getFileEntity().getDownLoadUrl();
                                String imgPath = result.getData().getThumbPath();
                                // The local path is built from weikeId, while the existence test
                                // below checks by fid through CloudFileHelper.
                                String filePath = Constants.buildFilePath() + weikeId + "." + bean.getExtension();
                                // With a local copy, the player gets that file (for playable
                                // extensions only), the download row offers opening in another
                                // app, and the size label is hidden.
                                if (CloudFileHelper.isFileExist(bean.getFid(), bean.getExtension())) {
                                    Object[] dataSourceObjects = new Object[]{bean.getFileName(), true};
                                    if (FileUtils.isVideoCanPlay(bean.getExtension())) {
                                        videoView.setUp(filePath, dataSourceObjects);
                                    }
                                    ImageLoader.getInstance().displayImage(imgPath, videoView.thumbImageView);
                                    llDownload.setVisibility(View.VISIBLE);
                                    tvDownload.setText(R.string.open_with_thirdapps);
                                    tvVideoSize.setVisibility(View.GONE);
                                } else {
                                    llDownload.setVisibility(View.VISIBLE);
                                    // Without a local copy, the player is set up with previewUrl
                                    // as it stands at this moment. If the preview reply comes
                                    // later, getPreviewUrl sets the player up again.
                                    videoView.setUp(previewUrl, bean.getFileName());
                                    ImageLoader.getInstance().displayImage(imgPath, videoView.thumbImageView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.debug("sample_dev111", e.toString());
                    }
                }
            });
        }
    }

    /**
     * Wires the click handlers. It must run after onCreate has bound the views.
     */
    private void initEvents() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both back controls stop all playback before goBack, which may either show a
                // dialog or finish.
                FleafVideoPlayer.releaseAllVideos();
                goBack();
            }
        });
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FleafVideoPlayer.releaseAllVideos();
                goBack();
            }
        });
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same row either opens an existing local copy or starts the download.
                // doDownloadVideo does nothing unless status is 0, so repeated taps during a
                // download have no effect.
                if (CloudFileHelper.isFileExist(bean.getFid(), bean.getExtension())) {
                    FileUtils.openLocalFile(CloudFileHelper.getFileSavedFullName(bean.getFid(), bean.getExtension()), context);
                } else {
                    doDownloadVideo();
                }
            }
        });
        btn_cancel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCancelDownload();
            }
        });
        // The player asks for a fresh preview address through this callback. The reply then sets
        // the player up with an empty title.
        videoView.setListener(new FleafVideoPlayerStandard.getPreUrlListener() {
            @Override
            public void onGetPreUrl() {
                LogUtils.d("onGetPreUrl");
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

    // 获取预览地址
    private void getPreviewUrl(final boolean isShare) {
        // Runs in two modes. When isShare is true, the reply is used only for sharing, and sharing
        // still goes ahead if the request fails, with previewUrl unchanged. When isShare is false,
        // a non-empty address is loaded into the player and an empty one opens the notice dialog.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            RequestParams params = new RequestParams();
            params.put("fileId", weikeId);
            params.put("previewFormat", "preview_pad_high");
            app.getClient().get(this, UrlConfig.CLOUD_GET_PREVIEW_URL, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (isShare) {
                        // 获取不到链接也是可以分享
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
                            // A non-zero code is ignored silently: nothing is shared and the
                            // player is untouched.
                            if (result.getCode() == 0) {
                                // previewUrl is stored even when empty; the share path in
                                // showBottomWindow treats an empty value as needing a new request.
                                previewUrl = result.getData();
                                if (isShare) {
                                    doShare();
                                } else {
                                    if (!StringUtils.isEmpty(previewUrl)) {
                                        videoView.setUp(previewUrl, "");
                                    } else {
                                        showPreviewDialog();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed body shows the request-error toast in both modes, so a share
                        // started through this path is not carried out.
                        LogUtil.debug("sample_dev", e.toString());
                        FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    }

                }
            });
        }

    }

    /**
     * Single-button notice whose button only dismisses it. It is shown when the server returns an
     * empty preview address.
     */
    private void showPreviewDialog() {
        FoxConfirmDialog dialog = new FoxConfirmDialog(context, "提示", "正在努力生成预览，请稍后");
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showBottomWindow(View view) {
        // The popup and its item listener are built on the first tap only and reused afterwards,
        // so the listener reads bean and previewUrl as they are at each click.
        if (operateWindow == null) {
            operateWindow = new BottomPopuWindow((Activity) context, view);
            List<String> ops = Arrays.asList(getResources().getStringArray(R.array.operate_share_delete));
            operateWindow.setInitAdapter(ops);
            operateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index the operate_share_delete string array. Position 0 asks for
                    // confirmation and then deletes, 1 shares, and any other position just closes
                    // the popup.
                    switch (position) {
                        case 0: {
                            FoxConfirmDialog dialog = new FoxConfirmDialog(context, R.string.sys_exit_title, R.string.cloud_beike_delete); // 删除微课
                            dialog.setPositiveButtonText(R.string.confirm).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doDeleteWeike();
                                }
                            });
                            dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(null);
                            dialog.show();
                            break;
                        }
                        case 1:
                            // 分享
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
                        default:
                            break;
                    }
                    // The popup closes after every item, including the delete case, where the
                    // confirm dialog stays open.
                    operateWindow.dismiss();
                }
            });
        }
        operateWindow.show();
    }

    // 微课分享
    private void doShare() {
        // Every extra comes from bean except previewUrl and fileSize, which are null if their
        // requests have not succeeded.
        Intent intent = new Intent(context, StandardShareToTrendsActivity.class);
        intent.putExtra("from_type", "cloud_weike");
        intent.putExtra("imgThumbPath", bean.getThumbPath());
        intent.putExtra("downloadUrl", bean.getFileEntity().getDownLoadUrl());
        intent.putExtra("previewUrl", previewUrl);
        intent.putExtra("filename", bean.getFileName());
        intent.putExtra("suffix", bean.getExtension());
        String defaultContent = getString(R.string.cloud_weike_share_contents, bean.getFileName());
        intent.putExtra("defaultContent", defaultContent);
        intent.putExtra("fileSize", fileSize);
        // Duration is attached only when positive, so the receiver sees no such extra for files
        // without one.
        if (bean.getDuration() > 0) {
            intent.putExtra("duration", bean.getDuration());
        }
        startActivity(intent);
    }

    private void doDeleteWeike() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {
            RequestParams params = new RequestParams();
            params.put("fileId", weikeId);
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
                            // Only a zero code together with a true data flag closes the screen
                            // with RESULT_HAD_DELETE. Any other reply leaves the user on the
                            // screen with no message.
                            if (result.getCode() == 0 && result.isData()) {
                                Intent intent = new Intent();
                                setResult(RESULT_HAD_DELETE, intent);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.debug("sample_dev", e.toString());
                        FoxToast.showWarning(context, R.string.ex_request_error, Toast.LENGTH_SHORT);
                    }

                }
            });
        }

    }

    //横屏方法部分
    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops every player and removes the accelerometer listener, which
        // onResume registers again.
        FleafVideoPlayerStandard.releaseAllVideos();
        sensorManager.unregisterListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume to pair with the unregister in onPause.
        Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Subscribed on each resume but removed only in onDestroy.
        MsgObservable.getInstance().addObserver(this);
    }

    /**
     * Starts a download only from status 0. It moves bean to status 1, locks the download row
     * against repeat taps, shows the progress box at zero and queues a ClassFileDTO with the
     * RemoteManager. Model id 122 on the DTO is what lets the observer and doCancelDownload find
     * the job again, and the save name comes from CloudFileHelper, the same helper isFileExist
     * uses. From here on, progress arrives only through the observer and MHandler.
     */
    private void doDownloadVideo() {
        LogUtil.debug("sample_dev", "doDownloadVideo");
        // 状态：0 未下载，1 下载中，2 已下载
        if (bean.getStatus() == 0) {
            bean.setStatus(1);
            tvDownload.setText(R.string.downloading_text);
            llDownload.setClickable(false);
            ll_progress_box.setVisibility(View.VISIBLE);
            bean.setProgress(0);
            LogUtil.debug("sample_dev", "doDownloadVideo_ing");
            ClassFileDTO classFileDTO = new ClassFileDTO();
            classFileDTO.setId(bean.getFid());
            classFileDTO.setSuffix(bean.getExtension());
            classFileDTO.setNotityStatus(2);
            classFileDTO.setUrl(bean.getFileEntity().getDownLoadUrl());
            classFileDTO.setSavePath(CloudFileHelper.getFileSavePath());
            classFileDTO.setSaveName(CloudFileHelper.getFileSavedShortName(bean.getFid(), bean.getExtension()));
            classFileDTO.setAction("download");
            classFileDTO.setModelId(122);
            appContext.getRemoteManager().remoteLoad(classFileDTO);
        }
    }

    /**
     * Deletes this weike's queued job, if there is one, and puts the views back to the
     * not-downloaded state. The reset runs only when the queue for model 122 is not empty. Message
     * 546 is posted to MsgObservable in every case, including an empty queue.
     */
    private void doCancelDownload() {
        LogUtil.debug("sample_dev", "doDownloadVideo_quxiao");
        LogUtil.debug("sample_dev", "doDownloadVideo_quxiao_MSG_NOTIFY_CANCEL_1");
        RemoteManager manager = appContext.getRemoteManager();
        ArrayList<RemoteJob> queued = manager.getQueuedRemotes(122);
        RemoteJob needToCancleJob = null;
        CloudWeikeDesc.DataBean item = null;
        if (queued.size() > 0) {
            item = bean;
            if (TextUtils.isEmpty(item.getFid())) return;
            // Matches by fid anywhere in the queue, unlike the observer, which only looks at the
            // head of the queue.
            for (RemoteJob job : queued) {
                if (item.getFid().equals(job.getClassFile().getId())) {
                    needToCancleJob = job;
                    break;
                }
            }
            if (needToCancleJob != null) {
                manager.deleteRemote(needToCancleJob);
                // 取消前已发出的进度消息已过时，不再处理，否则会把界面改回下载中
                mHandler.removeMessages(MSG_NOTIFY_PROGRESSBAR);
                LogUtil.debug("sample_dev", "doDownloadVideo_quxiao_MSG_NOTIFY_CANCEL_2");
            }
            if (item != null) {
                item.setStatus(0);
                item.setProgress(0);
                ll_progress_box.setVisibility(View.GONE);
                progressBar.setProgress(0);
                tvDownload.setText(R.string.download_text);
                tvVideoSize.setText(getString(R.string.download_file_size, fileSize));
                LogUtil.debug("sample_dev", "doDownloadVideo_quxiao_MSG_NOTIFY_CANCEL_3");
                llDownload.setClickable(true);
            }
        }
        Message msg = new Message();
        msg.what = 546;
        MsgObservable.getInstance().notifyMsgObservers(msg);
    }

    /**
     * Finishes directly unless a download is in progress (status 1). In that case both dialog
     * buttons finish the screen, but only the positive one cancels the download; the negative one
     * leaves the job queued in the RemoteManager.
     */
    private void goBack() {
        if (bean == null) {
            finish();
        } else {
            if (bean.getStatus() == 1) {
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
    }

    /**
     * Reacts only to Message objects. Code 1092 resets bean and the download row like the
     * network-error case in MHandler, but shows no toast and leaves the size label text as it was.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                // 下载出错
                case 1092:
                    bean.setStatus(0);
                    bean.setProgress(0);
                    ll_progress_box.setVisibility(View.GONE);
                    llDownload.setClickable(true);
                    tvDownload.setText(R.string.download_text);
                    LogUtil.debug("sample_dev", "download_error");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The back key is consumed and routed through goBack, so a running download is confirmed
     * first; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    @Override
    public void onDestroy() {
        // Undoes the two subscriptions made in onCreate and onResume.
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        MsgObservable.getInstance().deleteObserver(this);
    }

    // 弹加载动画
    private void showLoadingDialog() {
        // The loading window is created once and reused; hideLoadingDialog does nothing if it was
        // never created.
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

    /**
     * Static, holding only a weak reference, so queued messages do not keep a closed screen in
     * memory. Messages that arrive after the activity has been collected are dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<CloudWeikePlayView> ref;

        public MHandler(CloudWeikePlayView activity) {
            super();
            ref = new WeakReference<CloudWeikePlayView>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            final CloudWeikePlayView activity = ref.get();
            if (activity != null) {
                CloudWeikeDesc.DataBean item;
                switch (msg.what) {
                    case MSG_NOTIFY_PROGRESSBAR:
                        // Every snapshot is compared with bean's fid, and only the matching one
                        // changes the views.
                        ArrayList<CloudWeikeDesc.DataBean> queued = (ArrayList<CloudWeikeDesc.DataBean>) msg.obj;
                        for (CloudWeikeDesc.DataBean job : queued) {
                            item = activity.bean;
                            if (!TextUtils.isEmpty(item.getFid()) && item.getFid().equals(job.getFid())) {
                                int percentage = job.getProgress();
                                // At 100 the download counts as finished: status 2, progress box
                                // hidden, row enabled again and relabelled for opening in another
                                // app.
                                if (percentage == 100) {
                                    item.setStatus(2);
                                    activity.ll_progress_box.setVisibility(View.GONE);
                                    activity.llDownload.setClickable(true);
                                    activity.llDownload.setVisibility(View.VISIBLE);
                                    activity.tvDownload.setText(R.string.open_with_thirdapps);
                                    activity.tvVideoSize.setVisibility(View.GONE);
                                } else {
                                    LogUtil.debug("sample_dev", "doDownloadVideo_ing_MSG_NOTIFY_PROGRESSBAR");
                                    item.setStatus(1);
                                    activity.tvDownload.setText(R.string.downloading_text);
                                    activity.ll_progress_box.setVisibility(View.VISIBLE);
                                    activity.progressBar.setMax(100);
                                    activity.progressBar.setProgress(percentage);
                                    // Bytes done are fileSizeL * percentage / 100 in long
                                    // arithmetic. For example, 2,000,000 bytes at 45 percent gives
                                    // 900,000, shown beside the total as (done/total).
                                    String currentSize = FileUtils.formatFileSize(Long.valueOf(activity.fileSizeL * percentage) / 100);
                                    activity.tvVideoSize.setText("(" + currentSize + "/" + activity.fileSize + ")");
                                }
                                // Progress is stored on bean in both branches, after the status
                                // has been set.
                                item.setProgress(percentage);
                            }
                        }
                        break;
                    // Sent after the observer has already deleted all queued jobs. Here only bean
                    // and the views are reset, and a network-error toast is shown.
                    case MSG_NOTIFY_NET_ERROR:
                        LogUtil.debug("sample_dev", "MSG_NOTIFY_NET_ERROR");
                        item = activity.bean;
                        item.setStatus(0);
                        item.setProgress(0);
                        activity.ll_progress_box.setVisibility(View.GONE);
                        activity.llDownload.setClickable(true);
                        activity.tvDownload.setText(R.string.download_text);
                        activity.tvVideoSize.setText(activity.getString(R.string.download_file_size, activity.fileSize));
                        FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
