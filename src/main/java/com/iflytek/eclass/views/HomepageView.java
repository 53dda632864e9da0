/*
 * Runs the main screen after login: a bottom bar of four tabs that swap fragments inside one
 * container, and a pop-up create panel whose buttons animate in and out and open the notice,
 * homework, score and share flows. The current user's role changes the tab icons and labels, which
 * fragment tabs 1 and 2 show, and which create buttons appear. Parts of the screen talk through
 * EventBus: onCreate registers the activity and onDestroy unregisters it, and events hide the
 * panel's mask, flag new messages, switch tabs and start the homework-assignment state check,
 * which posts to the server and then opens the homework arrangement screen. The list of homework
 * class ids is state shared by the class-choosing flow, the public add and remove methods and that
 * request. The back key first closes the panel, then lets the group fragment handle it, and only
 * then asks for a second press within two seconds before clearing the session and exiting.
 */
package com.iflytek.eclass.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.ChooseClassAdapter;
import com.iflytek.eclass.cache.ErrorLogManager;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.ApplicationController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.ApplicationFragment;
import com.iflytek.eclass.fragments.ArchiveFragment;
import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.fragments.SettingsFragment;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.AppInfoModel;
import com.iflytek.eclass.models.ChooseClassModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.mvc.EClassService;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseClassDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 主页
 */
public class HomepageView extends InsideActivity {

    /**
     * Tag passed to LogUtil for the offline app-list debug lines.
     */
    private static String TAG = "HomepageView";
    /**
     * Holds the index last given to setTabSelection, or a value written by setFragmentIndex; other
     * classes read it through the getter.
     */
    private int fragmentIndex = 0;

    // 底部导航tab
    private LinearLayout button0, button1, button2, button3;
    private ImageView button0img, button1img, button2img, button3img;// 初始化按钮图片

    private TextView button0text, button1text, button2text, button3text;// 初始化按钮文字

    /**
     * Support fragment manager, assigned in onCreate before the first setTabSelection call,
     * because every tab switch begins a transaction on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Created on the first selection of tab 0, which onCreate makes at once. Other methods still
     * check it for null before forwarding back presses, guide tips and message flags.
     */
    private GroupFragment groupFragment = null;
    private ContactFragment contactFragment = null;// 联系人页面
    private ArchiveFragment archivefragment = null;// 档案
    /**
     * One instance serves two tabs: tab 1 for parents and tab 2 for every other role. A given user
     * only ever reaches it through one of them.
     */
    private ApplicationFragment applicationFragment = null;// 应用
    private SettingsFragment settingsFragment = null;// 设置

    private RelativeLayout homepage_add_tab, create_mask; // 添加tabUI
    private LinearLayout homepage_button_tab;// 按钮tabUI
    private LinearLayout send_notice, send_homework, send_score, send_share;// 发送通知、作业、成绩、分享
    private ImageView send_add, send_homework_img, send_x;// 添加、发送作业图标、关闭图标

    /**
     * Replaced on each showChooseClassDialog call after the previous one is cancelled, and
     * cancelled again in onDestroy.
     */
    private ChooseClassDialog mChooseClassDialog;// 发送作业班级选取弹窗
    private EClassApplication app;
    /**
     * Ids of the classes the homework is meant for. It is filled by the single-class path, by
     * event data, or through the public add and remove methods. It is joined with commas into the
     * assign-state request and then passed whole to the arrangement screen.
     */
    private ArrayList<String> mHomewrokClassList = new ArrayList<String>();

    /**
     * Static, so it is shared by every instance of this activity. It is true during the two
     * seconds after the first back press, and exit() reads it to decide whether to show the toast
     * or actually quit.
     */
    private static boolean isExit = false;// 是否退出
    /**
     * Static handler bound to the thread that loads the class. Any message it receives resets
     * isExit; exit() sends message 0 to it with a delay of 2000 ms.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Updated by NEW_MESSAGE events and setHasNewMessage, and read by other classes through
     * isHasNewMessage.
     */
    private boolean hasNewMessage = false;

    /**
     * Preference key for the first-run guide, defaulting to true when absent. The other two keys
     * are not read in this activity.
     */
    public static final String IS_GROUP_FIRST_SHOW = "is_group_first_show";
    public static final String IS_CONTACT_FIRST_SHOW = "is_contact_first_show";
    public static final String IS_MESSAGE_FIRST_SHOW = "is_message_first_show";

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    /**
     * Only changes the stored number. The visible fragment and the tab button states stay as they
     * are, since only setTabSelection changes them.
     */
    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    /**
     * Sets the flag without telling groupFragment, unlike the NEW_MESSAGE event handler, which
     * updates both.
     */
    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册消息接收函数
        EventBus.getDefault().register(this);
        setContentView(R.layout.homepage_view);

        // Assumes the application object is an EClassApplication. Later lines call
        // getCurrentUser() on it without a null check, so a user must already be set when this
        // activity is created.
        app = (EClassApplication) getApplicationContext();
        // 设置统计用户ID
        try {
            // Any exception from the statistics call is swallowed, so a failure there does not
            // stop the screen from starting.
            FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        } catch (Exception e) {
        }

        // Marks the session as logged in; the second back press in exit() sets it to false again.
        app.setLogin(true);
        // 对控件的初始化

        button0 = (LinearLayout) findViewById(R.id.button0);
        button1 = (LinearLayout) findViewById(R.id.button1);
        button2 = (LinearLayout) findViewById(R.id.button2);
        button3 = (LinearLayout) findViewById(R.id.button3);

        button0img = (ImageView) findViewById(R.id.button0img);
        button0text = (TextView) findViewById(R.id.button0text);
        button1img = (ImageView) findViewById(R.id.button1img);
        button1text = (TextView) findViewById(R.id.button1text);
        button2img = (ImageView) findViewById(R.id.button2img);
        button2text = (TextView) findViewById(R.id.button2text);
        // For parents, tab 1 becomes the application tab and tab 2 the archive tab, matching the
        // role branches in setTabSelection. Writing the literal first also makes a null role name
        // simply count as not a parent.
        if ("parent".equals(app.getCurrentUser().getRoleName())) {
            button1img.setBackgroundResource(R.drawable.homepage_tab_classification);
            button1text.setText(getResources().getString(R.string.homepage_tab_application));
            button2img.setBackgroundResource(R.drawable.homepage_tab_archive);
            button2text.setText(getResources().getString(R.string.homepage_tab_archive));
        }
        button3img = (ImageView) findViewById(R.id.button3img);
        button3text = (TextView) findViewById(R.id.button3text);

        homepage_button_tab = (LinearLayout) findViewById(R.id.homepage_button_tab);
        homepage_add_tab = (RelativeLayout) findViewById(R.id.homepage_add_tab);
        send_notice = (LinearLayout) findViewById(R.id.send_notice);
        send_score = (LinearLayout) findViewById(R.id.send_score);
        send_share = (LinearLayout) findViewById(R.id.send_share);
        send_homework = (LinearLayout) findViewById(R.id.send_homework);
        send_homework_img = (ImageView) findViewById(R.id.send_homework_img);

        TextView send_homework_text = (TextView) findViewById(R.id.send_homework_text);
        // Parents get the alternate homework label. Notice is made INVISIBLE, so it keeps its
        // space in the row, while score is made GONE, which removes its space. Homework then gets
        // a 60-pixel right margin, in raw pixels because LayoutParams margins are pixel values.
        if ("parent".equals(app.getCurrentUser().getRoleName())) {
            send_homework_text.setText(getResources().getString(R.string.send_homework2));
            send_notice.setVisibility(View.INVISIBLE);
            send_score.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) send_homework.getLayoutParams();
            params.rightMargin = 60;
            send_homework.setLayoutParams(params);
        } else {
            // All other roles get the homework icon and the first homework label; notice and score
            // stay visible.
            send_homework_img.setBackgroundResource(R.drawable.created_ico_homework);
            send_homework_text.setText(getResources().getString(R.string.send_homework1));
        }

        send_add = (ImageView) findViewById(R.id.send_add);
        send_x = (ImageView) findViewById(R.id.send_x);
        create_mask = (RelativeLayout) findViewById(R.id.create_mask);

        // 添加点击事件
        button0.setOnClickListener(buttonClickListener);
        // A single listener serves all eleven views and dispatches on the view id.
        button1.setOnClickListener(buttonClickListener);
        button2.setOnClickListener(buttonClickListener);
        button3.setOnClickListener(buttonClickListener);
        send_add.setOnClickListener(buttonClickListener);
        create_mask.setOnClickListener(buttonClickListener);
        send_x.setOnClickListener(buttonClickListener);
        send_notice.setOnClickListener(buttonClickListener);
        send_score.setOnClickListener(buttonClickListener);
        send_share.setOnClickListener(buttonClickListener);
        send_homework.setOnClickListener(buttonClickListener);

        fragmentManager = getSupportFragmentManager();
        // Opens the group tab first, which creates groupFragment and adds it to the container
        // before any of the intent-action handling below.
        setTabSelection(0);

        // 回执处理
        if ("FeedMessageView".equals(app.getIntentAction())) {
            // The stored action is cleared before acting on it, so a later onCreate or onNewIntent
            // does not repeat the jump. Only the three action strings checked here are handled;
            // any other value is left as it is.
            app.setIntentAction("");
            // This activity is already registered, so its own onEventMainThread also gets this
            // event and clears hasNewMessage along with groupFragment's flag.
            EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_MESSAGE, "no_new_message"));
            Intent intent = new Intent();
            intent.setClass(this, FeedMessageView.class);
            startActivity(intent);
        } else if ("FeedDetailView".equals(app.getIntentAction())) {
            app.setIntentAction("");
            Intent intent = new Intent();
            // The feed id stored in the application object travels as the "feedId" extra.
            intent.putExtra("feedId", app.getIntentId());
            intent.setClass(this, FeedDetailView.class);
            startActivity(intent);
        } else if ("FeedView".equals(app.getIntentAction())) {
            app.setIntentAction("");
            setTabSelection(0);
            // Reselects the group tab and posts PULL_ONFRESH with empty data to any subscriber.
            EventBus.getDefault().post(new BaseEvents(EventsConfig.PULL_ONFRESH, ""));
        }

        // Both background tasks run on every creation of this activity, after the tabs and any
        // intent action are handled.
        doGetApplicationInfo();
        doUploadErrorlog();

    }

    /**
     * With a network, the app list is requested for this user and channel, and a failure sets the
     * application's list to null. The score button needs getApplist() to be non-null, so after a
     * failure it opens the info screen with updatestate 0. Without a network, the cached offline
     * list is only read and logged; a JSONException is logged and nothing else happens.
     */
    private void doGetApplicationInfo() {
        if (Util.isNetOn()) {
            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("userId", app.getCurrentUser().getUserId());
            requestParams.put("channel", app.getChannelName());
            ApplicationController.INSTANCE.getAppInfo(this, requestParams,
                    new OnControllerResponseHandler<ArrayList<AppInfoModel>>() {
                        @Override
                        public void onSuccess(MessageModel msg, ArrayList<AppInfoModel> list) {

                        }

                        @Override
                        public void onFailure(MessageModel msg) {
                            app.setApplist(null);
                        }
                    });
        } else {
            try {
                ArrayList<AppInfoModel> list = ApplicationController.INSTANCE.getAppInfoListOffline();
                LogUtil.debug(TAG, "doGetApplicationInfo", "offline list: " + list);
            } catch (JSONException e) {
                LogUtil.debug(TAG, "get app list offline data fail");
                e.printStackTrace();
            }
        }
    }

    /***
     * 上传日志
     */
    private void doUploadErrorlog() {
        if (Util.isNetOn()) {
            // Sets the dump-all flag only on Wi-Fi, so a mobile connection passes false to
            // dumpLogs.
            boolean dumpAllFlag = Util.isWithWifi(this) ? true : false;
            // dumpLogs returns the path of a file to upload; a null or empty path means there is
            // nothing to send and no request is made.
            final String path = ErrorLogManager.dumpLogs(EClassApplication.getApplication().getCurrentUser()
                    .getUserId(), dumpAllFlag);
            if (!TextUtils.isEmpty(path)) {
                String url = UrlConfig.ERR_LOG_UPLOAD;
                RequestParams params = new RequestParams();
                try {
                    // Attaches the dumped file as the "fileList" part. A FileNotFoundException
                    // here means no request is sent, and the file is not deleted.
                    params.put("fileList", new File(path));
                    EClassApplication.getApplication().getClient()
                            .post(this, url, params, new TextHttpResponseHandler() {

                                @Override
                                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                    // After a successful upload, the current user's logs, the logs
                                    // stored under the key "empty" and the dumped file are all
                                    // deleted.
                                    ErrorLogManager.deleteLogs(EClassApplication.getApplication().getCurrentUser()
                                            .getUserId());
                                    ErrorLogManager.deleteLogs("empty");
                                    FileUtil.delete(new File(path));
                                }

                                @Override
                                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                    // On failure only the dumped file is removed; the stored logs
                                    // stay in place for a later upload attempt.
                                    FileUtil.delete(new File(path));
                                }
                            });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /****
     * 首次进入时显示引导提示
     ****/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The guide check runs each time the window gains focus until the preference flag is
        // false. The flag is written only when the popup is dismissed, so the guide comes back on
        // the next focus gain until the user dismisses it.
        if (hasFocus) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
            if (sp.getBoolean(IS_GROUP_FIRST_SHOW, true)) {
                // Teachers get a popup anchored on the add button. When it is dismissed, the flag
                // is saved and the message guide is requested. Calling equals on the role name
                // requires it to be non-null.
                if (app.getCurrentUser().getRoleName().equals("teacher")) {
                    PopupWindow win1 = PopupwindowUtil.showPopupwindow(app.getApplicationContext(),
                            R.drawable.popwindow_down1, R.string.guide_teacher_btnAdd, 1, send_add);
                    win1.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            SharedPreferences sp_group = PreferenceManager.getDefaultSharedPreferences(app);
                            sp_group.edit().putBoolean(IS_GROUP_FIRST_SHOW, false).commit();
                            messagePopShow();
                        }
                    });

                } else if (sp.getBoolean(IS_GROUP_FIRST_SHOW, true)) {
                    // Every other role gets the student text on the same anchor. Dismissing it
                    // saves the flag and shows the tab guide, but only if the group fragment is
                    // currently visible.
                    PopupWindow win1 = PopupwindowUtil.showPopupwindow(app.getApplicationContext(),
                            R.drawable.popwindow_down1, R.string.guide_student_btnAdd, 1, send_add);
                    win1.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            SharedPreferences sp_group = PreferenceManager
                                    .getDefaultSharedPreferences(HomepageView.this);
                            sp_group.edit().putBoolean(IS_GROUP_FIRST_SHOW, false).commit();

                            if (groupFragment != null && groupFragment.isVisible()) {
                                groupFragment.showTabGuideTip();
                            }
                        }
                    });
                }
            }
        }
    }

    private void messagePopShow() {
        // Shows the tip only when the group fragment exists and is visible, that is, when the
        // group tab is selected and attached.
        if (groupFragment != null && groupFragment.isVisible()) {
            groupFragment.showMessageGuideTip();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the existing instance is brought back. Unlike onCreate, it posts
        // REFRESH_TREND, and it retargets the incoming intent itself, so that intent's extras go
        // on to FeedMessageView. The FeedDetailView action is not handled on this path.
        super.onNewIntent(intent);
        // 回执处理
        if ("FeedMessageView".equals(app.getIntentAction())) {
            app.setIntentAction("");
            EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_TREND, "no_new_message"));
            intent.setClass(this, FeedMessageView.class);
            startActivity(intent);
        } else if ("FeedView".equals(app.getIntentAction())) {
            app.setIntentAction("");
            setTabSelection(0);
            EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_TREND, ""));
        }
    }

    /**
     * EventBus calls onEventAsync on a background thread, so sleeping here does not block the UI.
     * After about 300 ms it posts HIDE_MASK, which onEventMainThread handles on the UI thread. If
     * the sleep is interrupted, the error is logged and HIDE_MASK is posted at once.
     */
    public void onEventAsync(BaseEvents event) throws IOException {
        switch (event.getType()) {
        case EventsConfig.HIDE_MASK_DELAY:
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                LogUtil.error("HomepageView", "Thread.sleep Error");
            }
            EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_MASK));
            break;

        default:
            break;
        }
    }

    // 事件responder
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
        case EventsConfig.HIDE_MASK:
            // Closes the create panel without an animation: the mask is removed, the add button
            // comes back, and the close button is enabled again.
            create_mask.setVisibility(View.GONE);
            send_add.setVisibility(View.VISIBLE);
            send_x.setEnabled(true);
            break;
        case EventsConfig.NEW_MESSAGE:
            // The data is compared through toString(), so it must be non-null. Strings other than
            // the two shown change nothing.
            if ("new_message".equals(event.getData().toString())) {
                hasNewMessage = true;
                if (groupFragment != null) {
                    groupFragment.hasNewMessage(true);
                }
            } else if ("no_new_message".equals(event.getData().toString())) {
                hasNewMessage = false;
                if (groupFragment != null) {
                    groupFragment.hasNewMessage(false);
                }
            }
            break;

        case EventsConfig.NEW_TREND:
            // The data must be a FeedModel with a homework assignment. Only an assignment id of 0
            // switches to the group tab; any other id leaves the current tab selected.
            FeedModel model = (FeedModel) event.getData();
            if (model.getHomeworkAssign().getHomeworkAssignId() == 0) {
                setTabSelection(0);
            }
            break;

        case EventsConfig.GET_HOMEWORK_ASSIGN_STATE:

            // Without a network, a toast is shown and no request is sent.
            if (!Util.isNetOn()) {
                NetAlertEnum.NO_NET.showToast();
                break;
            }

            // An empty class list shows the class-list error UI and stops here, before any
            // parameter is built.
            if (CollectionUtils.isEmpty(app.getClassList())) {
                UIhelper.showClassListException(this);
                break;
            }

            @SuppressWarnings("unchecked")
            List<String> classIds = (List<String>) event.getData();

            RequestParams params = new RequestParams();
            params.put("userId", app.getCurrentUser().getUserId());
            if (classIds != null && classIds.size() > 0) {
                mHomewrokClassList.clear();
                mHomewrokClassList.addAll(classIds);
            }
            // Joins the ids with commas; for example, the ids "a" and "b" become "a,b".
            params.put("classIds", StringUtil.join(mHomewrokClassList, ","));
            params.put("roleName", app.getCurrentUser().getRoleName());
            // The subject comes from the first class only, and a null or empty subject falls back
            // to "01".
            String subject = app.getClassList().get(0).getSubject();
            if (subject == null || subject.equals("")) {
                subject = "01";
            }
            params.put("subject", subject);

            app.getClient().post(this, UrlConfig.getHomeworkAssignState, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    NetAlertEnum.showHttpFailureToast(i);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    // statusCode starts at -1, so a body that cannot be parsed ends in the generic
                    // tip branch. Because statusCode is read before the result object, a body with
                    // statusCode 0 but no userName still takes the success path.
                    int statusCode = -1;
                    String arrangeName = "";
                    String roleName = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        statusCode = jsonObject.getInt("statusCode");
                        String result = jsonObject.getString("result");
                        JSONObject resultObj = new JSONObject(result);
                        arrangeName = resultObj.getString("userName");
                        roleName = resultObj.getString("roleName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 0) {
                        // Gson parses the whole body again; its result string array is passed on
                        // as the "hangupIds" extra.
                        HomeworkAssignState homeworkAssignState = new Gson().fromJson(response,
                                HomeworkAssignState.class);
                        Intent intent = new Intent();
                        intent.setClass(HomepageView.this, HomeworkArrangeView.class);

                        // The class list is checked again because it may have changed while the
                        // request was running.
                        if (CollectionUtils.isEmpty(app.getClassList())) {
                            UIhelper.showClassListException(HomepageView.this);
                        } else {
                            String subject = app.getClassList().get(0).getSubject();
                            if (subject == null || subject.equals("")) {
                                subject = "01";
                            }
                            intent.putExtra("subject", subject);
                            // Passes the shared ArrayList itself as a Serializable extra, along
                            // with the first class's subject.
                            intent.putExtra("classIds", mHomewrokClassList);
                            intent.putExtra("hangupIds", homeworkAssignState.result);
                            startActivity(intent);
                        }
                    } else {
                        // Code -4031 shows its own resource message; every other non-zero code
                        // builds a busy tip.
                        if (statusCode == -4031) {
                            ToastUtil.showNoticeToast(HomepageView.this,
                                    getResources().getString(R.string.homework_allow_subsuite));
                        } else {
                            // With no name in the reply, the default text is shown. If a name A
                            // comes back and the role is teacher, the toast shows A followed by
                            // the default text. Any other role uses the student-name message with
                            // A.
                            String tipsText = "老师正在创建作业,请稍后再试!";
                            if (!StringUtils.isEmpty(arrangeName)) {
                                if (!roleName.equals("teacher")) {
                                    tipsText = arrangeName + "同学正在代发作业,请稍后再试!";
                                } else {
                                    tipsText = arrangeName + tipsText;
                                }
                            }
                            ToastUtil.showNoticeToast(HomepageView.this, tipsText);
                        }
                    }

                }
            });

            break;
        }
    }

    /**
     * Gson maps the JSON fields onto these by field name; result has to be a JSON array of strings
     * for the hangup ids.
     */
    class HomeworkAssignState {
        int statusCode;
        String statusMsg;
        String[] result;
    }

    // 按钮点击跳转
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Tab buttons map to indexes 0 to 3; setTabSelection then decides which fragment each
            // index shows for the user's role.
            case R.id.button2:
                setTabSelection(2);
                break;
            case R.id.button1:
                setTabSelection(1);
                break;
            case R.id.button3:
                setTabSelection(3);
                break;
            case R.id.button0:
                setTabSelection(0);
                break;
            case R.id.send_add:
                // The click already arrives on the UI thread, so runOnUiThread runs this block at
                // once. The add button, the mask and the close button are disabled while the panel
                // opens, so a second tap cannot start another animation.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send_add.setEnabled(false);
                        create_mask.setEnabled(false);
                        send_x.setEnabled(false);
                        create_mask.setVisibility(View.VISIBLE);
                        send_add.setVisibility(View.GONE);
                    }
                });

                // The close button animates in. Only teachers animate the notice button; the
                // others start 25, 50 and 75 ms apart so the icons come in one after another.
                Animation send_add_in = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_add_in);
                send_x.startAnimation(send_add_in);
                if ("teacher".equals(app.getCurrentUser().getRoleName())) {
                    Animation icon1anim = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_in);
                    send_notice.startAnimation(icon1anim);
                }

                Animation icon3anim = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_in);
                icon3anim.setStartOffset(25);
                send_homework.startAnimation(icon3anim);

                Animation icon4anim = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_in);
                icon4anim.setStartOffset(50);
                send_score.startAnimation(icon4anim);

                Animation icon5anim = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_in);
                icon5anim.setStartOffset(75);
                icon5anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Controls are re-enabled only when the share icon finishes, because it starts
                    // last (75 ms offset). This keeps the panel from being closed halfway through
                    // opening.
                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        send_add.setEnabled(true);
                        create_mask.setEnabled(true);
                        send_x.setEnabled(true);
                    }
                });
                send_share.startAnimation(icon5anim);
                break;
            case R.id.create_mask:
            case R.id.send_x:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here the mask is made non-clickable rather than disabled; the close
                        // animation's end handler makes it clickable again.
                        send_add.setEnabled(false);
                        send_x.setEnabled(false);
                        create_mask.setClickable(false);
                    }
                });
                // Only the close button's animation end hides the mask and brings back the add
                // button; the icon animations do not change visibility.
                Animation send_add_out = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_add_out);
                send_add_out.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        create_mask.setVisibility(View.GONE);
                        send_add.setVisibility(View.VISIBLE);
                        send_x.setEnabled(true);
                        create_mask.setClickable(true);
                        send_add.setEnabled(true);
                    }
                });
                send_x.startAnimation(send_add_out);

                if ("teacher".equals(app.getCurrentUser().getRoleName())) {
                    // On closing, the offsets run in reverse: share at 0, score at 25, homework at
                    // 50 and notice at 75 ms. fillAfter keeps each icon in its final state after
                    // the animation.
                    AnimationSet icon1set = new AnimationSet(true);
                    icon1set.setFillAfter(true);
                    icon1set.setStartOffset(75);
                    icon1set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                    send_notice.startAnimation(icon1set);
                }

                AnimationSet icon3set = new AnimationSet(true);
                icon3set.setFillAfter(true);
                icon3set.setStartOffset(50);
                icon3set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                send_homework.startAnimation(icon3set);

                AnimationSet icon4set = new AnimationSet(true);
                icon4set.setFillAfter(true);
                icon4set.setStartOffset(25);
                icon4set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                send_score.startAnimation(icon4set);

                AnimationSet icon5set = new AnimationSet(true);
                icon5set.setFillAfter(true);
                icon5set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                send_share.startAnimation(icon5set);
                break;

            case R.id.send_notice:

                // All four create buttons are disabled so only one press can run. They are enabled
                // again when the press animation ends.
                setAllButtonEnable(false);

                Animation send_icon_press = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_press);
                send_icon_press.setFillAfter(true);
                send_icon_press.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        setAllButtonEnable(true);
                        Intent intent = new Intent();
                        intent.setClass(HomepageView.this, HomepageSendNoticeActivity.class);
                        startActivity(intent);
                        // After the notice screen starts, the panel hides about 300 ms later
                        // through the async delay handler.
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_MASK_DELAY));
                    }
                });
                send_notice.startAnimation(send_icon_press);
                break;

            case R.id.send_homework:

                setAllButtonEnable(false);

                Animation send_icon_press1 = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_press);
                send_icon_press1.setFillAfter(true);
                send_icon_press1.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        setAllButtonEnable(true);
                        // Parents go straight to the homework commit list; no class check or
                        // server request is made.
                        if ("parent".equals(app.getCurrentUser().getRoleName())) {
                            setAllButtonEnable(true);
                            Intent intent = new Intent();
                            intent.setClass(HomepageView.this, HomewrokCommitListView.class);
                            startActivity(intent);
                        } else {
                            // The list is cleared before a new selection so ids from an earlier
                            // attempt are not sent.
                            mHomewrokClassList.clear();

                            setAllButtonEnable(true);
                            if (CollectionUtils.isEmpty(app.getClassList())) {
                                UIhelper.showClassListException(HomepageView.this);
                                // This return skips the HIDE_MASK_DELAY post below, so the panel
                                // stays open over the error UI.
                                return;
                            } else {
                                if (app.getClassList().size() == 1) {
                                    // With exactly one class, its id is the whole selection, and
                                    // the state check is posted without showing the dialog.
                                    mHomewrokClassList.add(app.getClassList().get(0).getClassId());
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_HOMEWORK_ASSIGN_STATE));
                                } else if (app.getClassList().size() >= 2) {

                                    // With two or more classes, every class becomes a selectable
                                    // entry with its id, name and student count.
                                    ArrayList<ChooseClassModel> list = new ArrayList<ChooseClassModel>();

                                    for (ClazzModel clazz : app.getClassList()) {
                                        ChooseClassModel model = new ChooseClassModel();
                                        model.setClassId(clazz.getClassId());
                                        model.setClassName(clazz.getClassName());
                                        model.setNumberOfPerson(clazz.getStudentCount());
                                        list.add(model);
                                    }

                                    ChooseClassAdapter adapter = new ChooseClassAdapter(HomepageView.this, list, 1);

                                    showChooseClassDialog(adapter, null, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirm continues only when the shared list holds at
                                            // least one id. Otherwise a toast asks for at least
                                            // one class and the dialog stays open.
                                            if (getHomeworkClass().size() > 0) {
                                                EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_HOMEWORK_ASSIGN_STATE));
                                                dialog.dismiss();
                                            } else {
                                                ToastUtil.showNoticeToast(HomepageView.this, "至少选择一个班级");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        // Reached by the parent path and both class-count paths, so the panel
                        // hides even while the class dialog is still showing.
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_MASK_DELAY));
                    }
                });
                send_homework.startAnimation(send_icon_press1);
                break;

            case R.id.send_score:

                setAllButtonEnable(false);

                Animation send_icon_press2 = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_press);
                // Unlike the other create buttons, this press animation does not keep its final
                // state; the icon goes back when it ends.
                send_icon_press2.setFillAfter(false);
                send_icon_press2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        setAllButtonEnable(true);

                        // Launching needs both the external score package to be installed and a
                        // non-null application list; otherwise the info screen opens with
                        // updatestate 0.
                        if (isAvilible(HomepageView.this, "com.iflytek.scoremanager") && app.getApplist() != null) {
                            // If the package lookup fails, localvercode stays 1. With versioncode
                            // and comparecode both 1, an installed versionCode of 0 opens the info
                            // screen with updatestate 2, and a versionCode of 1 or more goes to
                            // the launch branch.
                            int localvercode = 1;
                            int versioncode = 1;
                            int comparecode = 1;
                            try {
                                PackageInfo info = getPackageManager().getPackageInfo("com.iflytek.scoremanager", 0);
                                localvercode = info.versionCode;
                            } catch (PackageManager.NameNotFoundException e1) {
                            }
                            if (versioncode > localvercode) {
                                Intent intent = new Intent();
                                intent.setClass(HomepageView.this, ScoreManagerInfoView.class);
                                if (comparecode > localvercode) {
                                    intent.putExtra("updatestate", 2);
                                } else {
                                    intent.putExtra("updatestate", 1);
                                }
                                startActivity(intent);
                            } else {
                                try {
                                    if (CollectionUtils.isEmpty(app.getClassList())) {
                                        UIhelper.showClassListException(HomepageView.this);
                                        return;
                                    } else {
                                        // Starts an activity in the other package by explicit
                                        // component name. Class ids and names go in the bundle;
                                        // the base URL, the token and the "addTest" action go as
                                        // separate extras.
                                        Intent i = new Intent();
                                        i.setComponent(new ComponentName("com.iflytek.scoremanager",
                                                "com.iflytek.scoremanager.views.LoadingView"));
                                        ArrayList<String> classIds = new ArrayList<String>();
                                        ArrayList<String> classNames = new ArrayList<String>();
                                        ArrayList<String> classPhases = new ArrayList<String>();
                                        for (ClazzModel clazz : app.getClassList()) {
                                            classIds.add(clazz.getClassId());
                                            classNames.add(clazz.getClassName());
                                            classPhases.add(clazz.getPhase());
                                        }
                                        Bundle b = new Bundle();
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
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showNoticeToast(HomepageView.this, "启动应用失败\n请尝试重新安装");
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(HomepageView.this, ScoreManagerInfoView.class);
                            intent.putExtra("updatestate", 0);
                            startActivity(intent);
                        }
                        // Posted after every branch except the empty class-list return above.
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_MASK_DELAY));
                    }
                });
                send_score.startAnimation(send_icon_press2);
                break;

            case R.id.send_share:

                // Same press handling as notice, but it opens the share screen.
                setAllButtonEnable(false);

                Animation send_icon_press3 = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_press);
                send_icon_press3.setFillAfter(true);
                send_icon_press3.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        setAllButtonEnable(true);
                        Intent intent = new Intent();
                        intent.setClass(HomepageView.this, HomepageSendShareActivity.class);
                        startActivity(intent);
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_MASK_DELAY));
                    }
                });
                send_share.startAnimation(send_icon_press3);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so returning true stops default handling. Every other
        // key goes to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the create panel is open, back runs the same closing animations as the close
            // button but leaves send_add enabled, and the activity is not left.
            if (create_mask.getVisibility() == View.VISIBLE) {
                send_x.setEnabled(false);
                create_mask.setClickable(false);

                Animation send_add_out = AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_add_out);
                send_add_out.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // 动画完成并完全固定
                        create_mask.setVisibility(View.GONE);
                        send_add.setVisibility(View.VISIBLE);
                        send_x.setEnabled(true);
                        create_mask.setClickable(true);
                    }
                });
                send_x.startAnimation(send_add_out);

                if ("teacher".equals(app.getCurrentUser().getRoleName())) {
                    AnimationSet icon1set = new AnimationSet(true);
                    icon1set.setFillAfter(true);
                    icon1set.setStartOffset(75);
                    icon1set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                    send_notice.startAnimation(icon1set);
                }

                AnimationSet icon3set = new AnimationSet(true);
                icon3set.setFillAfter(true);
                icon3set.setStartOffset(50);
                icon3set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                send_homework.startAnimation(icon3set);

                AnimationSet icon4set = new AnimationSet(true);
                icon4set.setFillAfter(true);
                icon4set.setStartOffset(25);
                icon4set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                send_score.startAnimation(icon4set);

                AnimationSet icon5set = new AnimationSet(true);
                icon5set.setFillAfter(true);
                icon5set.addAnimation(AnimationUtils.loadAnimation(HomepageView.this, R.anim.send_icon_out));
                send_share.startAnimation(icon5set);
            } else {
                if (groupFragment != null) {
                    // backClick returning true means the group fragment handled the press; only
                    // false, or a missing fragment, moves on to the exit check.
                    if (!groupFragment.backClick()) {
                        exit();
                    }
                } else {
                    exit();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void exit() {
        // The first press shows a toast and opens a 2000 ms window, after which the handler resets
        // the flag. A second press inside that window takes the else branch.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_doubleclick_logout),
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // The session is reset to an empty user and empty addon and class lists with login and
            // offline flags off, before the service exit, the image memory cache clear and
            // finish().
            EClassApplication.getApplication().setCurrentUser(new UserModel());
            EClassApplication.getApplication().setAddonList(new ArrayList<>());
            EClassApplication.getApplication().setClassList(new ArrayList<>());
            EClassApplication.getApplication().setLogin(false);
            // 退出应用缓存标志位
            EClassApplication.getApplication().setOfflineLoginFlag(false);
            EClassService.exitApp(HomepageView.this);
            ImageLoader.getInstance().clearMemoryCache();
            finish();
            exitApplication();
        }
    }

    // 隐藏切换导航按钮
    public void hideBottomTab() {
        // Hides both the tab bar and the add bar together; showBottomTab below makes both visible
        // again.
        homepage_button_tab.setVisibility(View.GONE);
        homepage_add_tab.setVisibility(View.GONE);
    }

    // 显示切换导航按钮
    public void showBottomTab() {
        homepage_button_tab.setVisibility(View.VISIBLE);
        homepage_add_tab.setVisibility(View.VISIBLE);
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void addHomeworkReceiveClass(String classId) {
        // Duplicates are allowed. For example, adding "c1" twice and removing it once still leaves
        // one "c1" in the list.
        mHomewrokClassList.add(classId);
    }

    public void removeHomeworkReceiveClass(String classId) {
        // Only the first occurrence is removed, and an id not in the list is ignored.
        if (mHomewrokClassList.contains(classId))
            mHomewrokClassList.remove(mHomewrokClassList.indexOf(classId));
    }

    public boolean isContainClassId(String classId) {
        return mHomewrokClassList.contains(classId);
    }

    public List<String> getHomeworkClass() {
        // Returns the live list itself, so callers that change it also change what the next
        // assign-state request sends.
        return mHomewrokClassList;
    }

    private void setAllButtonEnable(boolean enable) {
        // Toggles the four create buttons together; the press handlers use it to block other
        // presses while an animation plays.
        if (enable) {
            send_notice.setEnabled(true);
            send_score.setEnabled(true);
            send_share.setEnabled(true);
            send_homework.setEnabled(true);
        } else {
            send_notice.setEnabled(false);
            send_score.setEnabled(false);
            send_share.setEnabled(false);
            send_homework.setEnabled(false);
        }

    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *            每个tab页对应的下标。0表示群组，1表示联系人，2表示应用，3表示设置。
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);

        // The index is stored before the switch. An index outside 0 to 3 is stored, all fragments
        // are hidden, none is shown, and every tab button is left enabled.
        fragmentIndex = index;
        switch (index) {
        case 0:
            // Disabling the chosen tab's button, icon and label stops it from being clicked again;
            // clearSelection enables them all on the next switch.
            button0.setEnabled(false);
            button0img.setEnabled(false);
            button0text.setEnabled(false);

            if (groupFragment == null) {
                groupFragment = new GroupFragment();
                // Only the group fragment gets a tag ("group_fragment"); the others are added
                // without one.
                transaction.add(R.id.framelayout, groupFragment, "group_fragment");
            } else {
                transaction.show(groupFragment);
            }
            break;
        case 1:
            // Tab 1 shows the application fragment for parents and the contact fragment for every
            // other role.
            if ("parent".equals(app.getCurrentUser().getRoleName())) {
                button1.setEnabled(false);
                button1img.setEnabled(false);
                button1text.setEnabled(false);

                if (applicationFragment == null) {
                    applicationFragment = new ApplicationFragment();
                    transaction.add(R.id.framelayout, applicationFragment);
                } else {
                    transaction.show(applicationFragment);
                }
            } else {
                button1.setEnabled(false);
                button1img.setEnabled(false);
                button1text.setEnabled(false);

                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                    transaction.add(R.id.framelayout, contactFragment);
                } else {
                    transaction.show(contactFragment);
                }
            }
            break;

        case 2:
            // Tab 2 shows the archive fragment for parents and the application fragment for every
            // other role.
            if ("parent".equals(app.getCurrentUser().getRoleName())) {
                button2.setEnabled(false);
                button2img.setEnabled(false);
                button2text.setEnabled(false);

                if (archivefragment == null) {
                    archivefragment = new ArchiveFragment();
                    transaction.add(R.id.framelayout, archivefragment);
                } else {
                    transaction.show(archivefragment);
                }
            } else {
                button2.setEnabled(false);
                button2img.setEnabled(false);
                button2text.setEnabled(false);

                if (applicationFragment == null) {
                    applicationFragment = new ApplicationFragment();
                    transaction.add(R.id.framelayout, applicationFragment);
                } else {
                    transaction.show(applicationFragment);
                }
            }
            break;

        case 3:
            button3.setEnabled(false);
            button3img.setEnabled(false);
            button3text.setEnabled(false);

            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
                transaction.add(R.id.framelayout, settingsFragment);
            } else {
                transaction.show(settingsFragment);
            }
            break;
        }
        // commitAllowingStateLoss lets a switch go through even after the activity's state has
        // been saved, as can happen from event callbacks, at the cost of losing that change if the
        // state is restored.
        transaction.commitAllowingStateLoss();

        // Any audio that is playing is stopped on each tab switch.
        PlayAudioManager.getInstance().stopAudio();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        // Enables all twelve tab views; setTabSelection then disables the three that belong to the
        // chosen tab.
        button0.setEnabled(true);
        button1.setEnabled(true);
        button2.setEnabled(true);
        button3.setEnabled(true);

        button0img.setEnabled(true);
        button0text.setEnabled(true);

        button1img.setEnabled(true);
        button1text.setEnabled(true);

        button2img.setEnabled(true);
        button2text.setEnabled(true);

        button3img.setEnabled(true);
        button3text.setEnabled(true);
    }

    /**
     * 当前activity被销毁时，执行销毁操作时，释放播放器和录音机
     */
    @Override
    protected void onDestroy() {
        // The audio player is stopped and reset, events are unregistered so none reach the
        // destroyed activity, and the class dialog is cancelled so it does not outlive the
        // activity.
        PlayAudioManager.getInstance().stopAudio();
        PlayAudioManager.getInstance().resetPlayAudioManager();
        // 反注册事件
        EventBus.getDefault().unregister(this);
        DialogUtil.cancelDialog(mChooseClassDialog);
        super.onDestroy();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Hides every fragment created so far; null fields are skipped because fragments are only
        // created when their tab is first chosen.
        if (groupFragment != null) {
            transaction.hide(groupFragment);
        }
        if (applicationFragment != null) {
            transaction.hide(applicationFragment);
        }
        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }
        if (settingsFragment != null) {
            transaction.hide(settingsFragment);
        }
        if (archivefragment != null) {
            transaction.hide(archivefragment);
        }
    }

    private void showChooseClassDialog(ChooseClassAdapter adapter, DialogInterface.OnClickListener leftClickListener,
                                       DialogInterface.OnClickListener rightClickListener) {
        // The previous dialog is cancelled before a new one is built from the given adapter; the
        // homework flow passes null for the left button's listener.
        DialogUtil.cancelDialog(mChooseClassDialog);
        mChooseClassDialog = DialogUtil.createChooseClassDialog(this, adapter, leftClickListener, rightClickListener);
        mChooseClassDialog.show();
    }

    /**
     * 判断是否安装目标应用
     *
     * @param context
     * @param packageName
     *            目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            // A null package list leaves the name list empty, so the check returns false.
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        // Requires an exact, case-sensitive match against every installed package name.
        return pName.contains(packageName);
    }

}
