/*
 * Shows a grid of recommended apps fetched through ApplicationController, plus a banner slideshow.
 * A tap on a grid cell does one of three things: it opens a built-in screen, it launches an
 * installed app with extras built from that app's parameter list, or it downloads the app's APK on
 * a background thread. The download thread reports back to mHandler through Message codes, and the
 * handler updates the tapped cell's label and progress bar, then opens the system installer. The
 * fields ondown, url, fileName, app_text, app_bar and nowSize are shared between the UI thread and
 * the download thread. They describe the single job that may run at a time, so they must be set
 * before myThread starts.
 */
package com.iflytek.eclass.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.AppConfig;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.adapters.AppAdapter;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.ApplicationController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.models.AppBannerModel;
import com.iflytek.eclass.models.AppInfoModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.LearningAnalysisView;
import com.iflytek.eclass.views.MicroCourseActivity;
import com.iflytek.eclass.views.StuHomeworkListView;
import com.iflytek.eclass.views.TeacherHomeworkListView;
import com.iflytek.eclass.views.commenviews.SlideShowView;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.ScreenUtil;
import com.iflytek.utilities.Util;
import com.utils.CollectionUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one download job exists at a time; ondown, url, fileName, app_text, app_bar and nowSize
 * describe it and are reset together when it ends, is cancelled or fails.
 */
public class ApplicationFragment extends BaseFragment {

    private static String TAG = ApplicationFragment.class.getSimpleName();
    /**
     * Preference key for the one-time learning analysis guide; a missing value reads as true, so
     * the guide appears until its first showing writes false.
     */
    public static String IS_APPLICATION_FIRST_SHOW="is_application_first_show";
    private Context context;

    private RelativeLayout app_linear;
    private TextView grid_hint;
    private TextView learningAnalysis;
    private PopupWindow appGuideWin;
    private MyGridView grid;
    private AppAdapter appAdapter;
    /**
     * Backs the grid adapter and is cleared and refilled in place, so the adapter keeps the same
     * list object; click handlers index it by grid position.
     */
    private ArrayList<AppInfoModel> appinfolist = new ArrayList<>();
    private ImageView default_banner;
    private TextView app_text;
    private ProgressBar app_bar;
    private EClassApplication app;

    private ChooseDialog mChooseDialog;
    /**
     * Installed version code of the last tapped package; falls back to 1 when the package info
     * cannot be read, so any server code above 1 then counts as newer.
     */
    private int localvercode;
    private String localvername;
    /**
     * Grid position of the running download, or -1 when none runs. The download thread checks it
     * on every chunk, so setting it to -1 on the UI thread stops the loop at its next read and
     * suppresses the completion message.
     */
    private int ondown = -1;
    /**
     * Source address for the download thread, which reads it from the fragment instead of taking
     * arguments, so it must be set before myThread starts.
     */
    private String url = "";
    /**
     * Begins with a slash and ends in .apk and is appended straight to the download directory; for
     * example an app named Foo gives "/Foo.apk".
     */
    private String fileName = "";
    //添加幻灯片展示图片
    private final static int IMAGE_COUNT = 5;
    //头部自动播放间隔时间
    private final static int TIME_INTERVAL = 5;
    private SlideShowView slideShowView;
    /**
     * One image address per banner, in the same order as bannerModels, so index i of both refers
     * to the same banner.
     */
    private String[] imageUrls;
    private ArrayList<AppBannerModel> bannerModels = new ArrayList<>();

    /**
     * Progress bar maximum, taken from arg1 of the most recently handled message.
     */
    private int max;
    /**
     * Label text the tapped cell showed before download progress overwrote it; restored when a
     * download of unknown length finishes.
     */
    private String itemtitle;

    /**
     * Bytes downloaded in the current job. With a known length the handler adds each chunk; with
     * an unknown length the download thread adds them itself. Reset to 0 when a job ends, is
     * cancelled or fails.
     */
    private int nowSize;

    /**
     * Inflates the layout, wires the views, then requests both the app list and the banners. When
     * the application already holds an app list, the grid is shown at once with the local list
     * cleared, so it stays empty until getAppInfo delivers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_fragment, container, false);

        context = inflater.getContext();
        app = (EClassApplication) context.getApplicationContext();
        initUI(view);
        if (app.getApplist() != null) {
            appinfolist.clear();
            getAppInfo();
            grid_hint.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            appAdapter.notifyDataSetChanged();
        } else {
            getAppInfo();
        }
        getImageUrls();
        return view;
    }

    /**
     * Binds views and connects the grid to appinfolist through AppAdapter; the adapter must exist
     * before any getAppInfo callback calls notifyDataSetChanged.
     */
    private void initUI(View view) {
        app_linear = (RelativeLayout) view.findViewById(R.id.app_linear);
        grid_hint = (TextView) view.findViewById(R.id.grid_hint);
        learningAnalysis = (TextView) view.findViewById(R.id.analysis_learning_entry);
        grid = (MyGridView) view.findViewById(R.id.grid);
        appAdapter = new AppAdapter(context, appinfolist);
        grid.setAdapter(appAdapter);
        grid.setOnItemClickListener(gridItemClickListener);

        learningAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the fragment is not visible.
                if (isVisible()) {
                    Intent intent = new Intent();
                    intent.setClass(context, LearningAnalysisView.class);
                    startActivity(intent);
                }
            }
        });

        slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);

        default_banner = (ImageView) view.findViewById(R.id.default_banner);

        // Posted to the entry view with a 10 ms delay, so it runs after the view is attached. The
        // guide shows only for the teacher role and only while the preference is still true;
        // commit writes false synchronously so it appears once.
        learningAnalysis.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                if(sp.getBoolean(IS_APPLICATION_FIRST_SHOW,true)&&app.getCurrentUser().getRoleName().equals("teacher")){
                    appGuideWin = PopupwindowUtil.showPopupwindow(context, R.drawable.popwindow_up_right,R.string.guide_learning_analysis,5,learningAnalysis);
                    sp.edit().putBoolean(IS_APPLICATION_FIRST_SHOW,false).commit();
                }

            }
        },10);

    }

    /**
     * Dismisses the guide popup when the fragment is hidden, so it does not stay on screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden&&appGuideWin!=null){
            appGuideWin.dismiss();
        }
    }

    /**
     * Returns true unconditionally; no back-key handling happens here.
     */
    public boolean onBackClick() {
        return true;
    }

    /**
     * Cancels any open choice dialog so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtil.cancelDialog(mChooseDialog);
    }

    /**
     * Requests the app list for the current user and channel. On success the result replaces
     * appinfolist in place and the grid is shown. On failure a toast appears and the hint becomes
     * a retry button that calls this method again; a repeated failure just sets the same listener
     * again.
     */
    public void getAppInfo() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("userId", app.getCurrentUser().getUserId());
        requestParams.put("channel", app.getChannelName());

        ApplicationController.INSTANCE.getAppInfo(context, requestParams, new OnControllerResponseHandler<ArrayList<AppInfoModel>>() {
            @Override
            public void onSuccess(MessageModel msg, ArrayList<AppInfoModel> list) {
                appinfolist.clear();
                appinfolist.addAll(list);
                grid_hint.setVisibility(View.GONE);
                grid.setVisibility(View.VISIBLE);
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MessageModel msg) {
                MessageConfig.showToast(context, msg);

                grid_hint.setText("点击重新加载推荐应用");
                grid_hint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAppInfo();
                    }
                });
            }
        });
    }

    /**
     * 判断某个apk包是否存在
     */
    private boolean isAvilible(Context context, String packageName) {
        // Collects the package name of every installed package and checks membership; an unknown
        // name or a null package list both give false.
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Each tap takes one path. Two built-in entries, matched by display name, open local screens.
     * Any other app is checked for a download URL, installation and version, then either launches,
     * asks about an update, downloads, or manages the running download. Every download path checks
     * ondown first, so at most one job runs.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                final int position, long id) {

            // The name is compared with string resources, and the user's role decides which
            // homework list opens.
            if (appinfolist.get(position).getAppName().equals(context.getResources().getString(R.string.homework_arrange_title))) {
                if (app.getCurrentUser().getRoleName().equals("teacher")) {
                    Intent intent = new Intent(context, TeacherHomeworkListView.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, StuHomeworkListView.class);
                    context.startActivity(intent);
                }
            } else if (appinfolist.get(position).getAppName().equals(context.getResources().getString(R.string.my_micro_course))) {
                Intent intent = new Intent(context, MicroCourseActivity.class);
                context.startActivity(intent);
            } else {
                // An empty download URL marks an app that is not offered yet; nothing else is
                // checked for it.
                if (appinfolist.get(position).getDownloadURL().length() == 0) {
                    ToastUtil.showNoticeToast(context, "暂未上线，敬请期待");
                } else if (isAvilible(context, appinfolist.get(position).getCompPKG())) {

                    // The package was just found among the installed ones, so the catch blocks
                    // only cover a lookup failure; they give an empty name and code 1.
                    try {
                        localvername = context.getPackageManager().getPackageInfo(appinfolist.get(position).getCompPKG(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        localvername = "";
                    }

                    try {
                        localvercode = context.getPackageManager().getPackageInfo(appinfolist.get(position).getCompPKG(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        localvercode = 1;
                    }

                    // Example: installed code 3 and server versionCode 5. With compareCode 4
                    // (above 3) the update is mandatory and the dialog offers no way to launch.
                    // With compareCode 2 the optional dialog appears, and its left button launches
                    // the installed version.
                    if (appinfolist.get(position).getVersionCode() > localvercode && ondown == -1) {
                        if (appinfolist.get(position).getCompareCode() > localvercode) {
                            // Mandatory update: the left button only closes the dialog and nothing
                            // is launched.
                            showChooseDialog("该应用需要更新才能继续\n使用，现在要更新吗？", "暂不更新", "立即更新", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DialogUtil.cancelDialog(mChooseDialog);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DialogUtil.cancelDialog(mChooseDialog);
                                            if (!Util.isNetOn()) {
                                                NetAlertEnum.NO_NET.showToast();
                                            } else {
                                                // When Util.isWithWifi reports true the download
                                                // starts at once; otherwise a second dialog asks for
                                                // confirmation first.
                                                if (Util.isWithWifi(context)) {
                                                    // Records the job before starting the thread: ondown
                                                    // marks the position, url and fileName feed the
                                                    // thread, and the tapped cell's text and bar will
                                                    // receive progress.
                                                    ondown = position;
                                                    url = appinfolist.get(position).getDownloadURL();
                                                    fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
                                                    app_text = (TextView) view.findViewById(R.id.text);
                                                    app_bar = (ProgressBar) view.findViewById(R.id.progress);
                                                    itemtitle = app_text.getText().toString();
                                                    new myThread().start();
                                                } else {
                                                    showChooseDialog("在当前网络环境下下载可能会产生流量费用哦，确定继续吗？", "取消下载", "继续下载", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    DialogUtil.cancelDialog(mChooseDialog);
                                                                }
                                                            },
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    DialogUtil.cancelDialog(mChooseDialog);
                                                                    ondown = position;
                                                                    url = appinfolist.get(position).getDownloadURL();
                                                                    fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
                                                                    app_text = (TextView) view.findViewById(R.id.text);
                                                                    app_bar = (ProgressBar) view.findViewById(R.id.progress);
                                                                    itemtitle = app_text.getText().toString();
                                                                    new myThread().start();
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    });
                        } else {
                            showChooseDialog("发现新版本\n需要现在更新吗？", "下次再说", "立即更新", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Setting the cached versionCode to 0 stops later taps
                                            // on this entry from prompting again while the
                                            // installed code is not negative; a fresh list from
                                            // getAppInfo brings the real value back.
                                            appinfolist.get(position).setVersionCode(0);

                                            DialogUtil.cancelDialog(mChooseDialog);
                                            try {
                                                Intent intent = new Intent();
                                                intent.setComponent(new ComponentName(appinfolist.get(position).getCompPKG(), appinfolist.get(position).getCompCLS()));
                                                // startApp fills in the intent but returns without
                                                // adding baseurl when required class data is
                                                // missing, and the hasExtra check then skips the
                                                // launch.
                                                startApp(appinfolist.get(position).getCompPKG(), intent, appinfolist.get(position).getRequestParam());
                                                if (intent.hasExtra("baseurl")) {
                                                    startActivity(intent);
                                                }
                                            } catch (Exception e) {
                                                ToastUtil.showNoticeToast(context, "启动应用失败\n请尝试重新安装");
                                                e.printStackTrace();
                                            }

                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DialogUtil.cancelDialog(mChooseDialog);
                                            if (!Util.isNetOn()) {
                                                NetAlertEnum.NO_NET.showToast();
                                            } else {
                                                if (Util.isWithWifi(context)) {
                                                    ondown = position;
                                                    url = appinfolist.get(position).getDownloadURL();
                                                    fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
                                                    app_text = (TextView) view.findViewById(R.id.text);
                                                    app_bar = (ProgressBar) view.findViewById(R.id.progress);
                                                    itemtitle = app_text.getText().toString();
                                                    new myThread().start();
                                                } else {
                                                    showChooseDialog("在当前网络环境下下载可能会产生流量费用哦，确定继续吗？", "取消下载", "继续下载", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    DialogUtil.cancelDialog(mChooseDialog);
                                                                }
                                                            },
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    DialogUtil.cancelDialog(mChooseDialog);
                                                                    ondown = position;
                                                                    url = appinfolist.get(position).getDownloadURL();
                                                                    fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
                                                                    app_text = (TextView) view.findViewById(R.id.text);
                                                                    app_bar = (ProgressBar) view.findViewById(R.id.progress);
                                                                    itemtitle = app_text.getText().toString();
                                                                    new myThread().start();
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    });
                        }
                    } else {
                        // Reached when there is no newer version or a download is already running;
                        // a tap on the cell being downloaded offers to stop it.
                        if (ondown == position) {
                            showChooseDialog("应用下载中，您确定要停止下载么？", "停止下载", "继续下载",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DialogUtil.cancelDialog(mChooseDialog);
                                            Message msg = new Message();
                                            // Code 8 makes the handler clear ondown, which the
                                            // download thread notices at its next chunk and stops.
                                            msg.what = 8;
                                            mHandler.sendMessage(msg);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DialogUtil.cancelDialog(mChooseDialog);
                                        }
                                    });
                        } else {
                            // Another cell is downloading, so even installed apps are not launched
                            // until that job ends.
                            if (ondown > -1) {
                                ToastUtil.showNoticeToast(context, "另一个任务正在下载\n请等待其下载完成");
                            } else {
                                try {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(appinfolist.get(position).getCompPKG(), appinfolist.get(position).getCompCLS()));
                                    startApp(appinfolist.get(position).getCompPKG(), intent, appinfolist.get(position).getRequestParam());
                                    if (intent.hasExtra("baseurl")) {
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showNoticeToast(context, "启动应用失败\n请尝试重新安装");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // Not installed: unlike the update paths, only network availability is checked
                    // before downloading, with no Wi-Fi confirmation.
                    if (ondown == -1) {
                        showChooseDialog("您还没有安装此应用哦~\n快点击下载吧", "取消", "下载",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogUtil.cancelDialog(mChooseDialog);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogUtil.cancelDialog(mChooseDialog);
                                        if (!Util.isNetOn()) {
                                            NetAlertEnum.NO_NET.showToast();
                                        } else {
                                            ondown = position;
                                            url = appinfolist.get(position).getDownloadURL();
                                            fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
                                            app_text = (TextView) view.findViewById(R.id.text);
                                            app_bar = (ProgressBar) view.findViewById(R.id.progress);
                                            itemtitle = app_text.getText().toString();
                                            new myThread().start();
                                        }
                                    }
                                });
                    } else if (ondown == position) {
                        showChooseDialog("应用下载中，您确定要停止下载么？", "停止下载", "继续下载",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogUtil.cancelDialog(mChooseDialog);
                                        Message msg = new Message();
                                        msg.what = 8;
                                        mHandler.sendMessage(msg);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogUtil.cancelDialog(mChooseDialog);
                                    }
                                });
                    } else {
                        ToastUtil.showNoticeToast(context, "另一个任务正在下载\n请等待其下载完成");
                    }
                }
            }

        }
    };

    /**
     * Runs on the looper of the thread that constructs the fragment and applies download messages
     * to the tapped cell. Codes: 0 chunk of a known-length download (arg1 total, arg2 chunk
     * bytes), 1 known-length done, 2 unknown-length start, 3 unknown-length done, 4 size in whole
     * MiB, 5 size in tenths, 7 restore cell, 8 user cancel, 9 failure. Messages are ignored until
     * a download has set app_bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (app_bar != null) {
                // Every message resets the bar maximum from arg1, but only code 0 carries the
                // total length there.
                max = msg.arg1;
                app_bar.setMax(max);
                if (msg.what == 0) {
                    // A progress message that arrives after cancellation posts code 7 instead,
                    // which restores the label and hides the bar.
                    if (ondown > -1) {
                        app_text.setVisibility(View.GONE);
                        app_bar.setVisibility(View.VISIBLE);
                        // Example: total 3,000,000 bytes and three full 131072-byte chunks leave
                        // nowSize at 393216, so the bar shows 393216 of 3,000,000.
                        nowSize = nowSize + msg.arg2;
                        app_bar.setProgress(nowSize);
                    } else {
                        Message tmsg = new Message();
                        tmsg.what = 7;
                        mHandler.sendMessage(tmsg);
                    }
                } else if (msg.what == 1) {
                    // Completion: alert resets the job state and opens the installer for fileName.
                    ondown = -1;
                    alert();
                    nowSize = 0;
                } else if (msg.what == 2) {
                    if (ondown > -1) {
                        app_bar.setVisibility(View.GONE);
                        app_text.setVisibility(View.VISIBLE);
                        app_text.setText("正在下载");
                    } else {
                        Message tmsg = new Message();
                        tmsg.what = 7;
                        mHandler.sendMessage(tmsg);
                    }
                } else if (msg.what == 3) {
                    // Restores the label saved at download start, because codes 2, 4 and 5
                    // overwrote it.
                    app_text.setText(itemtitle);
                    ondown = -1;
                    alert();
                    nowSize = 0;
                } else if (msg.what == 4) {
                    if (ondown > -1) {
                        app_text.setText("下载" + msg.arg1 + "M");
                    } else {
                        Message tmsg = new Message();
                        tmsg.what = 7;
                        mHandler.sendMessage(tmsg);
                    }
                } else if (msg.what == 5) {
                    if (ondown > -1) {
                        // arg1 counts tenths of a MiB, so 47 is shown as 4.7.
                        app_text.setText("下载" + ((float) msg.arg1) / 10 + "M");
                    } else {
                        Message tmsg = new Message();
                        tmsg.what = 7;
                        mHandler.sendMessage(tmsg);
                    }
                } else if (msg.what == 7) {
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                } else if (msg.what == 8) {
                    ToastUtil.showNoticeToast(context, "您已取消下载");
                    // Cancellation resets the job so the next tap can start a new download; the
                    // thread breaks out at its next chunk and sends no completion.
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                    nowSize = 0;
                } else if (msg.what == 9) {
                    ToastUtil.showErrorToast(context, "下载应用失败\n请尝试重新下载");
                    // Failure restores the cell and clears the job the same way as cancellation,
                    // with an error toast instead.
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                    nowSize = 0;
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Downloads url into the download directory under fileName, in chunks of up to 128 KiB,
     * sending a message to mHandler after each chunk. It stops quietly once ondown becomes -1. Any
     * exception sends code 9, and both streams are closed in finally on every path.
     */
    public class myThread extends Thread {
        @Override
        public void run() {
            AppConfig appCnfig = AppConfig.getInstance(EClassApplication.getApplication());
            appCnfig.checkFileDir();
            // Rejects names whose file would not sit directly in the download directory, such as
            // an app name containing a slash; the job fails with code 9 before anything is deleted
            // or written.
            if (!isInDownloadDir(new File(AppConstants.APK_DOWNLOAD_PATH + fileName))) {
                Message emsg = new Message();
                emsg.what = 9;
                mHandler.sendMessage(emsg);
                return;
            }
            File proFile = new File(AppConstants.APK_DOWNLOAD_PATH + File.separator
                    + fileName);
            // The old file is deleted first because RandomAccessFile does not truncate; a shorter
            // new download would otherwise keep stale bytes at its end.
            if (proFile.exists()) {
                proFile.delete();
            }
            InputStream input = null;
            RandomAccessFile file = null;
            try {
                URL myUrl = new URL(url);
                URLConnection conn = myUrl.openConnection();
                // Only connecting is limited to 5000 ms; reads use the connection's default
                // timeout.
                conn.setConnectTimeout(5000);
                conn.connect();
                input = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length, which selects the
                // counting branch below.
                int len = conn.getContentLength();
                // Mode rwd writes file content through to storage on every write.
                file = new RandomAccessFile(AppConstants.APK_DOWNLOAD_PATH + fileName, "rwd");
                byte[] buffer = new byte[128 * 1024];
                if (len > 0) {
                    int length = 0;
                    while ((length = input.read(buffer)) != -1) {
                        // Checked on every chunk so a cancellation takes effect within one read.
                        if (ondown != -1) {
                            file.write(buffer, 0, length);
                            Message msg = new Message();
                            msg.arg1 = len;
                            msg.what = 0;
                            msg.arg2 = length;
                            mHandler.sendMessage(msg);
                        } else {
                            break;
                        }
                    }
                    // Skipped after cancellation, so a partial file is never handed to the
                    // installer.
                    if (ondown > -1) {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        mHandler.sendMessage(msg1);
                    }
                } else {
                    Message fmsg = new Message();
                    fmsg.what = 2;
                    mHandler.sendMessage(fmsg);
                    int length = 0;
                    while ((length = input.read(buffer)) != -1) {
                        if (ondown != -1) {
                            file.write(buffer, 0, length);
                            nowSize = nowSize + length;
                            int intsize;

                            // Above 10 MiB (10485760 bytes) the size is reported in whole MiB,
                            // otherwise in tenths. For example 5,000,000 / 104857 = 47, shown as
                            // 4.7M, and 20,971,520 / 1048576 = 20, shown as 20M.
                            if (nowSize > 10485760) {
                                intsize = nowSize / 1048576;
                                fmsg = new Message();
                                fmsg.what = 4;
                                fmsg.arg1 = intsize;
                            } else {
                                intsize = nowSize / 104857;
                                fmsg = new Message();
                                fmsg.what = 5;
                                fmsg.arg1 = intsize;
                            }
                            mHandler.sendMessage(fmsg);
                        } else {
                            break;
                        }
                    }
                    if (ondown > -1) {
                        fmsg = new Message();
                        fmsg.what = 3;
                        mHandler.sendMessage(fmsg);
                    }
                }
                input.close();
                file.close();
            } catch (Exception e) {
                Message msg2 = new Message();
                msg2.what = 9;
                mHandler.sendMessage(msg2);
            } finally {
                closeQuietly(input);
                closeQuietly(file);
            }

        }

    }

    /**
     * Closes a possibly null stream and ignores close errors, so cleanup in finally cannot throw
     * after the result code has already been sent.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True only when the target's parent, resolved canonically, equals the canonical download
     * directory; a missing parent or an IO error while resolving gives false.
     */
    private boolean isInDownloadDir(File target) {
        try {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent == null) {
                return false;
            }
            File base = new File(AppConstants.APK_DOWNLOAD_PATH + File.separator).getCanonicalFile();
            return base.equals(parent.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resets the job and restores the cell before opening the installer. The saved file is passed
     * with the package-archive MIME type, and the new-task flag is set on the intent.
     */
    public void alert() {
        ondown = -1;
        nowSize = 0;
        max = 0;

        app_text.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.GONE);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(AppConstants.APK_DOWNLOAD_PATH + fileName)),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Adds launch extras to the intent. paramInfo is a comma-separated list of names: plain names
     * go straight onto the intent, and names starting with b go into a Bundle under the name
     * without the b. For example, "userId,bclassIds" gives an intent extra userId and a bundle
     * list classIds. baseurl, token and uid are always added at the end.
     */
    public void startApp(String pkg, Intent intent, String paramInfo) {
        Bundle bundle = new Bundle();
        if (paramInfo != null && paramInfo.length() > 0) {

            ArrayList<String> classIds = new ArrayList<>();
            ArrayList<String> classNames = new ArrayList<>();
            ArrayList<String> classPhases = new ArrayList<>();

            // Class data is required whenever any parameter is listed. Without it the user is
            // notified and the method returns before baseurl is set, and callers check for that
            // extra to skip the launch.
            if(CollectionUtils.isEmpty(app.getClassList())){
                UIhelper.showClassListException(getActivity());
                return;
            }

            for (ClazzModel clazz : app.getClassList()) {
                classIds.add(clazz.getClassId());
                classNames.add(clazz.getClassName());
                classPhases.add(clazz.getPhase());
            }

            // Tokens must match exactly; a space next to a comma keeps a name from matching.
            List<String> param = Arrays.asList(paramInfo.split(","));

            if (param.contains("userId")) {
                intent.putExtra("userId", app.getCurrentUser().getUserId());
            }
            if (param.contains("uid")) {
                intent.putExtra("uid", app.getCurrentUser().getUserId());
            }
            if (param.contains("roleName")) {
                intent.putExtra("roleName", app.getCurrentUser().getRoleName());
            }
            if (param.contains("role")) {
                intent.putExtra("role", app.getCurrentUser().getRoleName());
            }
            if (param.contains("classIds")) {
                intent.putStringArrayListExtra("classIds", classIds);
            }
            if (param.contains("classNames")) {
                intent.putStringArrayListExtra("classNames", classNames);
            }
            if (param.contains("classPhases")) {
                intent.putStringArrayListExtra("classPhases", classPhases);
            }
            if (param.contains("homeworkBaseUrl")) {
                intent.putExtra("homeworkBaseUrl", UrlConfig.HomeWorkBaseConfig);
            }
            if (param.contains("mobile")) {
                intent.putExtra("mobile", app.getCurrentUser().getMobile());
            }
            if (param.contains("buid")) {
                bundle.putString("uid", app.getCurrentUser().getUserId());
            }
            if (param.contains("brole")) {
                bundle.putString("role", app.getCurrentUser().getRoleName());
            }
            if (param.contains("bclassIds")) {
                bundle.putStringArrayList("classIds", classIds);
            }
            if (param.contains("bclassNames")) {
                bundle.putStringArrayList("classNames", classNames);
            }
            if (param.contains("bclassPhases")) {
                bundle.putStringArrayList("classPhases", classPhases);
            }
            if (param.contains("bbaseurl")) {
                bundle.putString("baseurl", UrlConfig.AppBaseConfig);
            }
            if (param.contains("btoken")) {
                bundle.putString("token", app.getToken(UrlConfig.HomeWorkBaseConfig));
            }
            if (param.contains("bhomeworkBaseUrl")) {
                bundle.putString("homeworkBaseUrl", UrlConfig.HomeWorkBaseConfig);
            }
            if (param.contains("bmobile")) {
                bundle.putString("mobile", app.getCurrentUser().getMobile());
            }
        }


        // putExtras copies the bundle over the intent's extras, so a bundle token added for btoken
        // replaces the token set here.
        intent.putExtra("baseurl", UrlConfig.AppBaseConfig);
        intent.putExtra("token", app.getToken(UrlConfig.AppBaseConfig));
        bundle.putString("uid", app.getCurrentUser().getUserId());
        intent.putExtras(bundle);
    }

    /**
     * Cancels any previous dialog before creating the new one, so mChooseDialog is the only open
     * dialog and the one onDestroy cancels.
     */
    private void showChooseDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
        DialogUtil.cancelDialog(mChooseDialog);
        mChooseDialog = DialogUtil.createChooseDialog(getActivity(), title, lefttext, righttext,
                leftClickListener, rightClickListener);
        mChooseDialog.show();
    }

    /**
     * Without network it shows the static banner and hides the slideshow; otherwise it requests
     * banners for the user and role. On success it picks large images when ScreenUtil reports a
     * size above 7.0 and small ones otherwise, keeping imageUrls in the same order as
     * bannerModels. On failure it falls back to the static banner.
     */
    private void getImageUrls() {

        if (!Util.isNetOn()) {
            ToastUtil.showNoticeToast(getActivity(), R.string.info_nonet);
            default_banner.setVisibility(View.VISIBLE);
            slideShowView.setVisibility(View.GONE);
        } else {

            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("userId", app.getCurrentUser().getUserId());
            requestParams.put("roleName", app.getCurrentUser().getRoleName());

            ApplicationController.INSTANCE.getBannerInfo(context, requestParams,
                    new OnControllerResponseHandler<ArrayList<AppBannerModel>>() {
                        @Override
                        public void onSuccess(MessageModel msg, ArrayList<AppBannerModel> list) {
                            bannerModels.clear();
                            bannerModels.addAll(list);

                            imageUrls = new String[list.size()];

                            for (int i = 0; i < list.size(); i++) {
                                if (ScreenUtil.getScreenSize(context) > 7.0) {
                                    imageUrls[i] = list.get(i).getImgLarge();
                                } else {
                                    imageUrls[i] = list.get(i).getImgSmall();
                                }
                            }
                            // TIME_INTERVAL is passed for both timing arguments of the slideshow.
                            slideShowView.setDataSource(imageUrls, bannerModels, TIME_INTERVAL, TIME_INTERVAL);
                        }

                        @Override
                        public void onFailure(MessageModel msg) {
                            MessageConfig.showToast(context, msg);
                            default_banner.setVisibility(View.VISIBLE);
                            slideShowView.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
