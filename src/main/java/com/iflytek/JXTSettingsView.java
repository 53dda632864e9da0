/*
 * Runs the settings screen, wiring rows for message reminders, cache clearing, account management,
 * feedback, about, logout and, for teacher hosts, student privileges; each row opens another
 * screen or starts background work. Disk work (measuring and deleting the cache folder, and the
 * logout teardown) runs on the application executor. Results come back to the UI thread as
 * MyHandler messages, which update the cache size text or dismiss the loading window. From
 * onCreate to onDestroy the activity also listens to MsgObservable and closes itself on one
 * particular notification. It also closes when the account manager screen returns RESULT_OK.
 */
package com.iflytek;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.view.AboutfleafView;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.SettingsAccountsView;
import cn.com.belterix.clover.view.SettingsMessageView;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.SetStudentPrivilegeActivity;
import com.iflytek.utilities.Util;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class JXTSettingsView extends BaseActivity implements Observer {

    /**
     * Message codes for MyHandler. LOAD_FILE_SIZE carries the measured cache size as a boxed long
     * in obj; HIDE_LOADINGWINDOW carries nothing and closes mLoading.
     */
    private static final int LOAD_FILE_SIZE = 1;
    public static final int HIDE_LOADINGWINDOW = 10;

    @Bind(R.id.view_settings_new_msg_remind)
    TextView btnNewMsgRemind;

    @Bind(R.id.ll_clear_cache)
    LinearLayout llClearCache;

    @Bind(R.id.view_settings_cache_size)
    TextView tvCacheSize;

    @Bind(R.id.view_settings_language)
    LinearLayout llsettingLanguage;

    @Bind(R.id.view_settings_language_tv)
    TextView tvLanguage;

    @Bind(R.id.view_settings_my_account)
    Button btnSettingMyAccount;

    @Bind(R.id.view_settings_account_manager)
    TextView btnAccountManager;

    @Bind(R.id.view_settings_feedback)
    LinearLayout llSettingFeedback;

    @Bind(R.id.view_settings_about_fleaf)
    LinearLayout llSettingAboutFleaf;

    @Bind(R.id.view_settings_offline)
    Button btnOffline;
    @Bind(R.id.set_student_privilege)
    RelativeLayout set_student_privilege;

    LoadingWindow mLoading;

    private HeaderView headerView;

    private AppContext appContext;

    /**
     * Root of the cache folder that loadCacheSize measures and the clear-cache action empties. It
     * is an absolute path under external storage with a trailing slash.
     */
    private String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Clover/";

    /**
     * Created as a field initializer, so the handler binds to the thread that constructs the
     * activity, which is the main thread. Messages posted from executor threads are therefore
     * handled there.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so pending messages don't keep a finished activity
     * alive. Once the activity has been collected, incoming messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<JXTSettingsView> reference;

        public MyHandler(JXTSettingsView activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JXTSettingsView activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LOAD_FILE_SIZE:
                    // The cast unboxes the Long that autoboxing made from loadCacheSize's long
                    // value. Sending any other type under this code would throw here.
                    long size = (long) msg.obj;
                    activity.tvCacheSize.setText(FileUtils.formatFileSize(size));
                    break;
                case HIDE_LOADINGWINDOW:
                    activity.mLoading.dismiss();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so update only fires while this activity
        // exists.
        MsgObservable.getInstance().addObserver(this);
        setContentView(R.layout.jxt_settings_view);
        appContext = (AppContext) getApplication();
        // The loading window overlays the whole decor view and shows the logout tip. The logout
        // action shows it, and a HIDE_LOADINGWINDOW message hides it.
        mLoading = new LoadingWindow(this, getWindow().getDecorView());
        mLoading.setLoadingTips(R.string.logout_tips);
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.action_settings);
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The privilege row is made visible only for teacher hosts. setListeners repeats the same
        // check before attaching its click handler.
        if (AppContext.getInstance().isHostTeacher()) {
            set_student_privilege.setVisibility(View.VISIBLE);
        }
        // These calls use appContext, so they must come after the getApplication assignment above.
        setLangageName();
        loadCacheSize();
        setListeners();
    }

    private void setListeners() {
        btnNewMsgRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JXTSettingsView.this, SettingsMessageView.class);
                startActivity(intent);
            }
        });

        llClearCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FoxConfirmDialog dialog = new FoxConfirmDialog(JXTSettingsView.this, getString(R.string.notice_msg), getString(R.string.view_system_settings_clear_cache));
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appContext.getExecutor().execute(new Runnable() {

                            @Override
                            public void run() {
                                // Runs off the main thread. Only directories directly inside the
                                // cache root are removed, so top-level files and the crash folder
                                // survive. Nothing happens when the root is missing or is not a
                                // directory.
                                File dir = new File(cachePath);
                                if (dir.exists() && dir.isDirectory()) {
                                    File[] fs = dir.listFiles();
                                    String path;
                                    // delete every sub-directory except the crash logs
                                    for (File file : fs) {
                                        LogUtil.error("JF", file.getName());
                                        path = file.getName();
                                        if (file.isFile() || path.equals("crash")) {
                                            continue;
                                        }
                                        FileUtils.deleteDir(file);
                                    }
                                }
                            }
                        });
                        // These lines run as soon as the background task is queued, not after it
                        // finishes. The label therefore reads zero while deletion may still be
                        // running.
                        ImageLoader.getInstance().clearDiskCache();
                        tvCacheSize.setText("0 B");
                        dialog.dismiss();
                    }
                });
                dialog.setOnNegativeButtonClickListener(null);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // The language row is hidden for every user, so the text that setLangageName sets is not
        // shown on this screen.
        llsettingLanguage.setVisibility(View.GONE);

        btnAccountManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JXTSettingsView.this, SettingsAccountsView.class);
                // Request code 1 is matched in onActivityResult, which closes this screen when the
                // accounts screen reports RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        llSettingFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(JXTSettingsView.this,FleafChatView.class);
            	// Opens a chat with a fixed contact id and a default display name taken from
            	// resources; this chat serves as the feedback row's target.
            	intent.putExtra("key_contact_id", "10");
                intent.putExtra("key_contact_name", appContext.getResources().getString(R.string.default_fbr));
				startActivity(intent);
            }
        });

        llSettingAboutFleaf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JXTSettingsView.this, AboutfleafView.class);
                startActivity(intent);
            }
        });

        btnOffline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingManager setting = appContext.getSettingManager();
                // userName goes into a field rather than a final local, and the background
                // runnable later passes it to the login screen. The password is read here on the
                // main thread for the same use.
                userName = setting.getLoginName(appContext.getHost().getId());
                final String password = setting.getString("key_password");
                final Intent intent = new Intent(JXTSettingsView.this, XmppChatService.class);
                // Stops the chat service before the connection is closed and stored data is
                // cleared. The loading window stays up until the background work posts
                // HIDE_LOADINGWINDOW.
                appContext.stopService(intent);
                mLoading.show();
                appContext.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        XmppConnectTool tool = XmppConnectTool.getInstance(appContext);
                        tool.closeConnection();
                        try {
                            // A failure to clear the current user's database record is ignored and
                            // teardown continues. A failure to remove the default account is only
                            // logged.
                            DbManager.clearCurUserRecord(JXTSettingsView.this, appContext.getHost().getId());
                        } catch (DbException e1) {
                        }
                        appContext.clearAllContextData();
                        try {
                            appContext.removeDefaultAccount();
                        } catch (Exception e) {
                            LogUtils.e("delete tb_account error:" + e.getMessage());
                            e.printStackTrace();
                        }

                        // The loader is hidden through the handler because this code runs on an
                        // executor thread. Afterwards a logout broadcast limited to this package
                        // is sent, the login screen opens prefilled with the saved name and
                        // password, and this activity finishes.
                        handler.sendEmptyMessage(HIDE_LOADINGWINDOW);
                        Intent intent = new Intent("action.main.logout");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(JXTSettingsView.this, LoginView.class);
                        intent1.putExtra("key_username", userName);
                        intent1.putExtra("key_password", password);
                        startActivity(intent1);
                        finish();
                    }
                });
            }
        });
        if (AppContext.getInstance().isHostTeacher()) {
            set_student_privilege.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Opens the privilege screen only when the settings manager reports that the
                	// teacher has a class; otherwise a notice toast is shown.
                	if(AppContext.getInstance().getSettingManager().isHaveClass()){
                		startActivity(new Intent(JXTSettingsView.this, SetStudentPrivilegeActivity.class));
                	}else{
                		ToastUtil.showNoticeToast(JXTSettingsView.this, "您未加入班级");
                	}
                }
            });
        }
    }

    /**
     * 获取代课状态
     */
    public void getSubstitutestate() {
        // Without a network connection a toast is shown and no request is made. Otherwise the
        // current user's id is sent as teacherId.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("teacherId", EClassApplication.getApplication().getCurrentUser().getUserId());
        SettingsController.INSTANCE.getSubstitutestate(this, parms, new OnControllerResponseHandler<Boolean>() {
            @Override
            public void onSuccess(MessageModel msg, Boolean arg) {
            }

            @Override
            public void onFailure(MessageModel msg) {
                if (getStatus() < 6) {
                    MessageConfig.showToast(JXTSettingsView.this, msg);
                }
            }
        });
    }

    /**
     * 设置代课状态
     */
    public void setSubstitutestate(int state) {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("teacherId", EClassApplication.getApplication().getCurrentUser().getUserId());
        // Sends the current user's id together with the given state. On success the controller's
        // message is shown as a hook toast; on failure it is shown as a plain toast.
        parms.put("state", state);
        SettingsController.INSTANCE.setSubstitutestate(this, parms, new OnControllerResponseHandler<Boolean>() {
            @Override
            public void onSuccess(MessageModel msg, Boolean arg) {
                MessageConfig.showHookToast(JXTSettingsView.this, msg);
            }

            @Override
            public void onFailure(MessageModel msg) {
                MessageConfig.showToast(JXTSettingsView.this, msg);
            }
        });
    }

    /**
     * Only the accounts screen is started for a result, with request code 1. When it returns
     * RESULT_OK this screen closes too; any other result leaves it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    /**
     * Measures the cache root on an executor thread and posts the result to MyHandler as
     * LOAD_FILE_SIZE. If getDirSize throws an IOException, size stays 0 and that value is still
     * posted.
     */
    private void loadCacheSize() {
        appContext.getExecutor().execute(new Runnable() {

            public void run() {
                File file = new File(cachePath);
                long size = 0;
                try {
                    size = FileUtils.getDirSize(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = LOAD_FILE_SIZE;
                msg.obj = size;
                handler.sendMessage(msg);
            }
        });
    }

	@Override
	public void update(Observable observable, Object data) {
		// Finishes only for an Integer notification equal to 136; all other notifications are
		// ignored.
		if(data instanceof Integer && (Integer) data == 136){
			finish();
		}
		
	}
	private void setLangageName(){
		// Compares appContext.language with the codes of Locale.ENGLISH and Locale.CHINESE, "en"
		// and "zh". For any other value, including null, the label keeps its layout text.
		if (Locale.ENGLISH.getLanguage().equals(appContext.language)) {
            tvLanguage.setText(getString(R.string.view_settings_language_en));
        } else if(Locale.CHINESE.getLanguage().equals(appContext.language)){
            tvLanguage.setText(getString(R.string.view_settings_language_ch));
        }
		
	}
    String userName;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addObserver call from onCreate, so the observable stops calling update on
        // this activity.
        MsgObservable.getInstance().deleteObserver(this);
    }
}
