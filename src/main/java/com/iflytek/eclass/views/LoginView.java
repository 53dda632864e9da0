/*
 * Runs the login screen and decides at start-up whether to show it, log in on its own, or leave
 * it. onCreate chooses one of three paths: a teacher-machine launch with credentials in the
 * intent, a first launch that goes to the guide page, or a normal launch that loads the last
 * cached account. Work then moves through handler messages. MSG_CHECK_UPGRADE leads to
 * doCheckUpgrade and handleCheckUpdateSuccess, which either opens SoftwareUpdateActivity for a
 * result or posts MSG_LOGIN. MSG_LOGIN leads to doAccountLogin and handleLoginSuccess, which picks
 * the next screen. mAccount, mPassword and isChecked are shared by all these steps, and most
 * failures fall back to showLoginLayout.
 */
package com.iflytek.eclass.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.cache.SplashInfoManager;
import com.iflytek.eclass.cache.UserInfoManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.LoginController;
import com.iflytek.eclass.db.UserInfo;
import com.iflytek.eclass.models.LoginResultModel;
import com.iflytek.eclass.models.SplashInfoModel;
import com.iflytek.eclass.models.UpdateModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.mvc.download.DownloadService;
import com.iflytek.eclass.mvc.download.DownloadTaskModel;
import com.iflytek.eclass.utilities.AppInfoUtil;
import com.iflytek.eclass.utilities.EncodeUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.widget.LoginAccountListPopWindow;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 登录
 */
public class LoginView extends BaseActivity implements InputMethodRelativeLayout.OnSizeChangedListenner,
        LoginAccountListPopWindow.OnAccountChooseListener {
    private static final String TAG = "LoginView";

    /**
     * Codes posted to this activity's handler and dispatched by handleMessage, which switches on
     * msg.what alone, so each value must stay distinct.
     */
    private static final int MSG_LOGIN = 0x00;
    private static final int MSG_CHECK_UPGRADE = 0x64;
    private static final int MSG_LOGIN_OFFLINE = 0x65;

    /**
     * Passed to startActivityForResult when SoftwareUpdateActivity is opened, and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_UPGRADE = 10;

    /**
     * Delay in milliseconds (1 * 1000 = one second) applied to every delayed start-up message
     * posted in onCreate.
     */
    private static final int LAUNCH_IMG_DELAYED = 1 * 1000;

    /**
     * Intent actions read in onCreate when auto login is off. Either one marks the upgrade check
     * as done. The reset-password action also takes the "mobile" extra as the account.
     */
    public static final String ACTION_FROM_SETTING = "com.eclass.views.loginview:settings";
    public static final String ACTION_FROM_RESETPWD = "com.eclass.views.loginview:resetpassord";

    // 是否已完成升级检查
    private boolean isChecked = false;

    /**
     * Root layout that reports keyboard show and hide through onSizeChange. It is made visible by
     * showLoginLayout.
     */
    private InputMethodRelativeLayout login_main;

    /**
     * The full logo shows while the keyboard is hidden and the small logo while it is up;
     * onSizeChange swaps them.
     */
    private LinearLayout login_logo_full;
    private LinearLayout login_logo_min;
    private LinearLayout bottom_layout;
    /**
     * Receives the special-day background set in updateOnSpecialDays.
     */
    private LinearLayout check_main;
    // 按钮
    private LinearLayout login_button;
    // 按钮文字
    private TextView login_button_text;
    // 按钮进度条
    private ProgressBar login_button_img;
    // 用户名、密码输入框
    private EditText edit_name;
    private EditText edit_pass;
    // 用户名、密码输入框图片
    private ImageView edit_name_image;
    private ImageView edit_pass_image;
    // 下方有颜色按钮
    private Button login_bottom_button_left;
    private Button login_bottom_button_right;
    // 清除用户名、密码输入框按钮
    private ImageView edit_name_clear;
    private ImageView edit_pass_clear;
    private ImageView expandIcon;
    /**
     * Credentials sent by doAccountLogin. They are set from the cache, intent extras or the
     * account popup, and re-read trimmed from the input boxes by checkEditName and checkEditPass.
     */
    private String mAccount;
    private String mPassword;

    /**
     * A new popup is built each time the list is opened. It is dismissed on any keyboard change
     * and in onDestroy.
     */
    private LoginAccountListPopWindow mPopWindow;

    /**
     * Handles offline login and saves account, class and global data after a successful online
     * login.
     */
    private LoginController mController;
    /**
     * Registered only on the normal start-up path, so it stays null after a teacher-machine or
     * first launch; onDestroy unregisters it only when it is non-null.
     */
    private DownloadReceiver mReceiver;

    /**
     * 用户名输入框监听器
     */
    private TextWatcher editNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // This watcher is attached only while the name box has focus (see focusChangeListener).
        // Each edit made by the user therefore re-syncs mAccount, the clear icon and the login
        // button.
        @Override
        public void afterTextChanged(Editable s) {
            checkEditName();
        }
    };

    /**
     * 密码输入框监听器
     */
    private TextWatcher editPassWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Attached only while the password box has focus. Each edit re-syncs mPassword, the clear
        // icon and the login button.
        @Override
        public void afterTextChanged(Editable s) {
            checkEditPass();
        }
    };

    /**
     * 用户名、密码输入框焦点监听处理器
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus attaches the watcher and shows the edit icon; losing focus removes the
            // watcher and restores the normal icon. The check call that follows either branch
            // hides the clear icon once the box has lost focus.
            switch (v.getId()) {
                case R.id.edit_name:
                    if (hasFocus) {
                        edit_name.addTextChangedListener(editNameWatcher);
                        edit_name_image.setBackgroundResource(R.drawable.login_user_icon_edit);
                    } else {
                        edit_name.removeTextChangedListener(editNameWatcher);
                        edit_name_image.setBackgroundResource(R.drawable.login_user_icon_normal);
                    }
                    checkEditName();
                    break;
                case R.id.edit_pass:
                    if (hasFocus) {
                        edit_pass.addTextChangedListener(editPassWatcher);
                        edit_pass_image.setBackgroundResource(R.drawable.login_pass_icon_edit);
                    } else {
                        edit_pass.removeTextChangedListener(editPassWatcher);
                        edit_pass_image.setBackgroundResource(R.drawable.login_pass_icon_normal);
                    }
                    checkEditPass();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);

        // Created before any message can be handled, because MSG_LOGIN_OFFLINE and
        // handleLoginSuccess both call it.
        mController = new LoginController(this);

        // Must run before updateOnSpecialDays and initEditTexts, which both use the view fields
        // bound here.
        initViews();

        // 根据节日来改变登录背景
        updateOnSpecialDays();

        // 判断是否是教师机上进行的登录
        if (isTeacherMachineLogin()) {
            // isTeacherMachineLogin has already filled mAccount and mPassword from the extras.
            // Turning auto login on makes a clean upgrade check go straight to MSG_LOGIN. This
            // path registers no receiver and runs no splash check.
            initEditTexts();
            // 教师机登录时开启自动登录
            SettingsManager.setAutoLogin(true);
            // Teacher-machine start-up still checks for upgrades before logging in, after the
            // one-second delay.
            getHandler().sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, LAUNCH_IMG_DELAYED);
        } else if (SettingsManager.isLaunchFirstTime()) {
            // 首次启动
            SettingsManager.setLaunchFirstTime(false);
            // 跳转到启动引导页
            launchStartPage();
            // The activity closes right after opening the guide page, so a first launch never
            // shows the login form.
            finish();
        } else {
            SettingsManager.clearOldVersionCache();

            // 1.获取最新登录的用户账号
            mAccount = SettingsManager.getLatestLoginAccount();
            // The password starts empty and is filled only when a cached UserInfo is found for the
            // account.
            mPassword = "";

            // 2.如果存在账号，查询该账号的会话信息
            if (!TextUtils.isEmpty(mAccount)) {
                // A stored account with no cached UserInfo is cleared and auto login is turned
                // off, so the user must type credentials again.
                UserInfo info = UserInfoManager.getUserInfoByAccount(mAccount);
                if (info != null) {
                    // 2.1 存在则使用缓存的会话
                    mPassword = info.getPassword();
                } else {
                    // 2.2 不存在则将账号、密码置空
                    mAccount = "";
                    mPassword = "";
                    // 同时将自动登录设置为否
                    SettingsManager.setAutoLogin(false);
                }
            } else {
                // 3.无存在的账号，则设置自动登录为否
                SettingsManager.setAutoLogin(false);
            }

            // 4.自动登录处理
            if (SettingsManager.isAutoLogin()) {
                // With network, auto login runs through the upgrade check and then logs in.
                // Without network, MSG_LOGIN_OFFLINE asks the controller to log in offline with
                // the cached account.
                if (Util.isNetOn()) {
                    getHandler().sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, LAUNCH_IMG_DELAYED);
                } else {
                    getHandler().sendEmptyMessageDelayed(MSG_LOGIN_OFFLINE, LAUNCH_IMG_DELAYED);
                }
            } else {
                if (getIntent() != null) {
                    // 5.非自动登录处理
                    // 从设置或重置密码跳转到登录时，不再进行升级检查
                    // 从重置密码跳转到登陆页时，需要初始化用户账号
                    String action = getIntent().getAction();
                    // A null action leaves isChecked at false. Example: arriving with
                    // ACTION_FROM_RESETPWD and a non-empty "mobile" extra sets isChecked to true,
                    // replaces the account with that number and empties the password, so the form
                    // appears with the login button disabled.
                    if (action != null) {
                        if (action.equals(ACTION_FROM_SETTING))
                            isChecked = true;
                        else if (action.equals(ACTION_FROM_RESETPWD)) {
                            isChecked = true;
                            String userStr = getIntent().getStringExtra("mobile");
                            if (!TextUtils.isEmpty(userStr)) {
                                mAccount = userStr;
                                mPassword = "";
                            }
                        } else {
                            isChecked = false;
                        }
                    }
                }

                // isChecked still false means no upgrade check has run yet, so one is started
                // after the delay and the form waits for its outcome.
                if (!isChecked) {
                    getHandler().sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, LAUNCH_IMG_DELAYED);
                } else {
                    // 已检查过升级，直接显示登录界面
                    showLoginLayout();
                }
            }

            // initEditTexts reads mAccount.length(), so it runs only when an account is present; a
            // null or empty account leaves the boxes blank.
            if (!TextUtils.isEmpty(mAccount)) {
                initEditTexts();
            }

            // This registration is paired with unregisterReceiver in onDestroy.
            mReceiver = new DownloadReceiver();
            // The action string must match the one tested in DownloadReceiver.onReceive, or
            // finished downloads go unrecorded.
            IntentFilter filter = new IntentFilter("com.iflytek.eclass.download:status");
            registerReceiver(mReceiver, filter);
            // 检查欢迎图片
            doCheckSplashResource();
        }
    }

    /**
     * Fills both boxes from the current credentials. It then moves focus to the root layout, so
     * any focused box loses focus, drops its watcher and hides its clear icon. checkLoginButton
     * runs last because text set while a box is unfocused reaches no watcher.
     */
    private void initEditTexts() {
        edit_name.setText(mAccount);
        // Puts the cursor after the last character; the length matches the text just set.
        edit_name.setSelection(mAccount.length());
        edit_pass.setText(mPassword);


        login_main.setFocusable(true);
        login_main.setFocusableInTouchMode(true);
        login_main.requestFocus();
        checkLoginButton();
    }

    /**
     * 检查登录按钮是否可以点击
     */
    private void checkLoginButton() {
        // Text is trimmed, so whitespace alone counts as empty. Example: name "alice" with
        // password "   " leaves the button disabled and its text in the disabled color.
        if (edit_name.getEditableText().toString().trim().isEmpty()
                || edit_pass.getEditableText().toString().trim().isEmpty()) {
            login_button.setClickable(false);
            login_button.setEnabled(false);
            login_button_text.setTextColor(getResources().getColor(R.color.login_button_text_disable));
        } else {
            login_button.setClickable(true);
            login_button.setEnabled(true);
            login_button_text.setTextColor(getResources().getColor(R.color.login_button_text_normal));
        }
    }

    /**
     * Splash information is requested only when the network is on. The size is fixed at 1280_720,
     * and a failed request is ignored.
     */
    private void doCheckSplashResource() {
        if (Util.isNetOn()) {
            String url = UrlConfig.GET_SPLASH + "&size=1280_720";
            EClassApplication.getApplication().getClient().get(this, url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                    handleGetSplashSuccess(arg2);
                }
            });
        }
    }

    private void handleGetSplashSuccess(String response) {
        try {
            // Parses the reply into a model and compares it with the stored one. A new download
            // starts when the two differ or when the saved image file is missing.
            JSONObject jsonObject = new JSONObject(response);
            SplashInfoModel remoteModel = new SplashInfoModel();
            remoteModel.toModel(jsonObject);

            SplashInfoModel localModel = SplashInfoManager.getInfo();
            String path = getSlashImagePath(remoteModel.url);
            if (!remoteModel.equalTo(localModel) || !FileUtil.isFileExist(SplashInfoManager.getSplashImagePath())) {
                // The info is saved before the download ends; the image path is stored separately
                // by DownloadReceiver when the service reports status 0.
                SplashInfoManager.saveInfo(remoteModel);
                DownloadTaskModel task = new DownloadTaskModel(0, remoteModel.url, path);
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("task_model", task);
                startService(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text after the last '/' as the file name under PIC_DOWNLOAD_PATH. Example:
     * ".../pic/spring.png" gives PIC_DOWNLOAD_PATH + "spring.png". A URL with no '/' gives index
     * -1 + 1 = 0, so the whole URL becomes the name.
     */
    private String getSlashImagePath(String url) {
        String imgName = url.substring(url.lastIndexOf("/") + 1);
        return AppConstants.PIC_DOWNLOAD_PATH + imgName;
    }

    /**
     * 检查是否是教师机进行的登录 1.intent中是否包含type字段，值为teacher_machine; 2.intent中是否包含有效的username、password字段；
     * 
     * @return 是:true,否:false
     */
    private boolean isTeacherMachineLogin() {
        // Writes the "username" and "password" extras into mAccount and mPassword even when it
        // then returns false because one is empty. The normal start-up path overwrites mAccount
        // afterwards. Any exception in these checks also yields false.
        Intent intent = getIntent();
        try {
            if (intent.hasExtra("type")) {
                if (StringUtils.isEqual(intent.getStringExtra("type"), "teacher_machine")) {
                    mAccount = intent.getStringExtra("username");
                    mPassword = intent.getStringExtra("password");
                    if (StringUtils.isEmpty(mAccount) || StringUtils.isEmpty(mPassword))
                        return false;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        check_main = (LinearLayout) findViewById(R.id.check_main);
        // 登录主图层（用于监听键盘）
        login_main = (InputMethodRelativeLayout) findViewById(R.id.login_main);
        // Makes this activity the keyboard-change listener, so onSizeChange rearranges the layout.
        login_main.setOnSizeChangedListenner(this);

        login_logo_full = (LinearLayout) findViewById(R.id.login_logo_full);
        login_logo_min = (LinearLayout) findViewById(R.id.login_logo_min);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        login_button = (LinearLayout) findViewById(R.id.login_btn); // 登录按钮
        login_button_text = (TextView) findViewById(R.id.login_button_text); // 登录按钮文字
        login_button_img = (ProgressBar) findViewById(R.id.login_button_img); // 登录按钮进度条

        login_bottom_button_left = (Button) findViewById(R.id.login_bottom_button_left); // 忘记密码按钮
        login_bottom_button_right = (Button) findViewById(R.id.login_bottom_button_right);// 常见问题按钮

        edit_name_image = (ImageView) findViewById(R.id.edit_name_image); // 用户图标
        edit_pass_image = (ImageView) findViewById(R.id.edit_pass_image); // 密码图标

        edit_name_clear = (ImageView) findViewById(R.id.edit_name_clear); // 清除用户编辑框
        edit_pass_clear = (ImageView) findViewById(R.id.edit_pass_clear); // 清除密码编辑框

        edit_name = (EditText) findViewById(R.id.edit_name); // 用户名编辑框
        expandIcon = (ImageView) findViewById(R.id.expand_icon);
        edit_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        edit_pass = (EditText) findViewById(R.id.edit_pass); // 密码编辑框
        edit_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // One shared listener serves both boxes and tells them apart by view id.
        edit_name.setOnFocusChangeListener(focusChangeListener);
        edit_pass.setOnFocusChangeListener(focusChangeListener);

        // The account drop-down icon shows only when at least one cached account exists;
        // refreshExpandIcon repeats this check after a deletion.
        if (UserInfoManager.getUserInfoList().isEmpty()) {
            expandIcon.setVisibility(View.GONE);
        } else {
            expandIcon.setVisibility(View.VISIBLE);
        }

        // Clears only the password; clearing the name through buttonClick also empties the
        // password.
        edit_pass_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_pass.setText("");
            }
        });
    }

    /**
     * Re-applies the visibility rule from initViews after the cached account list changes.
     */
    private void refreshExpandIcon() {
        if (UserInfoManager.getUserInfoList().isEmpty()) {
            expandIcon.setVisibility(View.GONE);
        } else {
            expandIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据节日来更新登录背景
     */
    @SuppressLint("NewApi")
    private void updateOnSpecialDays() {
        // The background changes only when the current time is strictly between the model's
        // startTime and endTime (compared in milliseconds) and the saved image file exists.
        // Otherwise the layout background is left as it is.
        SplashInfoModel model = SplashInfoManager.getInfo();
        if (model != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > model.startTime && currentTime < model.endTime) {
                String path = SplashInfoManager.getSplashImagePath();
                if (FileUtil.isFileExist(path)) {
                    // setBackground exists only from API level 16 (Jelly Bean), so older devices
                    // use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        check_main.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(path)));
                    } else {
                        check_main.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(path)));
                    }
                }
            }
        }
    }

    /**
     * 启动App引导页
     */
    private void launchStartPage() {
        // Opens the guide page; onCreate finishes this activity right after.
        Intent intent = new Intent(LoginView.this, StartPageActivity.class);
        startActivity(intent);
    }

    /**
     * 显示登录界面，关闭自动登录
     */
    public void showLoginLayout() {
        // Turning auto login off means later upgrade results show the form instead of logging in.
        // Since almost every failure path ends here, a failure also cancels automatic login for
        // the rest of this screen's life.
        if (SettingsManager.isAutoLogin()) {
            SettingsManager.setAutoLogin(false);
        }
        login_main.setVisibility(View.VISIBLE);
        // Resets the button from its busy state and re-enables the boxes and bottom buttons.
        loginButtonChanged(false);
    }

    /**
     * 键盘状态改变监听
     */
    @Override
    public void onSizeChange(boolean flag, int w, int h) {
        // flag is true when the keyboard is shown. Any open account popup is dismissed on every
        // change, because the layout shifts under it.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }

        if (!flag) {
            // 键盘收起的处理
            login_main.setPadding(0, 0, 0, 0);
            bottom_layout.setVisibility(View.VISIBLE);
            login_logo_full.setVisibility(View.VISIBLE);
            login_logo_min.setVisibility(View.GONE);
        } else {
            // 键盘弹起的处理
            login_main.setPadding(0, -10, 0, 0);
            // Hides the bottom buttons and the large logo while the keyboard is up, so the input
            // area stays visible.
            bottom_layout.setVisibility(View.GONE);
            login_logo_full.setVisibility(View.GONE);
            login_logo_min.setVisibility(View.VISIBLE);
        }
    }

    /** 检查用户名输入框是否获取焦点并且输入有字符，如果有，则显示删除按钮*/
    private void checkEditName() {
        // 存储用户名
        mAccount = edit_name.getText().toString().trim();

        // The name clear icon shows only while the box has focus and holds non-blank text.
        // Example: focus with "  " trims to "", so the icon hides.
        if (edit_name.hasFocus()) {
            if (mAccount.length() > 0) {
                edit_name_clear.setVisibility(View.VISIBLE);
            } else {
                edit_name_clear.setVisibility(View.GONE);
            }
        } else {
            edit_name_clear.setVisibility(View.GONE);
        }
        checkLoginButton();
    }

    /** 检查密码输入框是否获取焦点并且输入有字符，如果有，则显示删除按钮*/
    private void checkEditPass() {
        // 存储密码
        mPassword = edit_pass.getText().toString().trim();
        // Same rule for the password clear icon. mPassword is stored trimmed, so leading and
        // trailing spaces are never sent.
        if (edit_pass.hasFocus()) {
            if (mPassword.length() > 0) {
                edit_pass_clear.setVisibility(View.VISIBLE);
            } else {
                edit_pass_clear.setVisibility(View.GONE);
            }
        } else {
            edit_pass_clear.setVisibility(View.GONE);
        }
        checkLoginButton();
    }

    /**
     * Reaches the activity only for touches that no child view consumed, which is why a tap on
     * empty space closes the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, and only when a focused view with a window token exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击页面空白处时，隐藏软键盘
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 更新登录按钮界面显示
     * 
     * @param isLogin 是否正在登录
     */
    public void loginButtonChanged(boolean isLogin) {
        // true shows the progress bar and disables the inputs. handleCheckUpdateSuccess later
        // reads the progress bar's visibility to tell whether a login press is waiting. false
        // undoes this but leaves the clear icons hidden until a focus change shows them again.
        if (isLogin) {
            // 触发登录,禁用界面其他控件
            login_button_img.setVisibility(View.VISIBLE);
            login_button.setEnabled(false);
            login_button_text.setText(getResources().getString(R.string.login_button_press_text));
            edit_name.setEnabled(false);
            edit_pass.setEnabled(false);
            login_bottom_button_left.setEnabled(false);
            login_bottom_button_right.setEnabled(false);
            edit_name_clear.setVisibility(View.INVISIBLE);
            edit_pass_clear.setVisibility(View.INVISIBLE);
        } else {
            // 未触发登录,启用界面其他控件
            login_button_img.setVisibility(View.GONE);
            login_button.setEnabled(true);
            login_button_text.setText(getResources().getString(R.string.login_button_normal_text));
            edit_name.setEnabled(true);
            edit_pass.setEnabled(true);
            login_bottom_button_left.setEnabled(true);
            login_bottom_button_right.setEnabled(true);
        }
    }

    /**
     * 控件监听
     * 
     * @param v 被点击的控件
     */
    public void buttonClick(View v) {
        // For the login button the order matters. The keyboard is hidden, and clearing focus
        // re-reads both boxes into mAccount and mPassword. The busy state is set before either
        // message is posted, so an upgrade check with no update to offer continues straight into
        // login.
        switch (v.getId()) {
            case R.id.login_btn:
                Util.hideKeyboardLayout(v);
                clearEditTextFocus();
                loginButtonChanged(true);
                // 未检查升级时先检查升级，否则直接触发登录
                if (!isChecked) {
                    getHandler().sendEmptyMessage(MSG_CHECK_UPGRADE);
                } else {
                    getHandler().sendEmptyMessage(MSG_LOGIN);
                }
                break;
            case R.id.edit_name_clear:
                // Clearing the name also clears the password, so the password is not left paired
                // with a different account.
                edit_name.setText("");
                edit_pass.setText("");
                break;
            case R.id.edit_pass_clear:
                edit_pass.setText("");
                break;
            case R.id.experience_enter_text:// 相比较登录时，不需要进行升级检查，直接跳转至体验模式
                Util.hideKeyboardLayout(v);
                startActivity(new Intent(LoginView.this, ExperienceEClassActivity.class));
                break;
            case R.id.login_bottom_button_left:// 点击“忘记密码”
                Intent intent = new Intent(LoginView.this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.login_bottom_button_right:// 点击“常见问题”
                Intent intent2 = new Intent(LoginView.this, CommonQuestionActivity.class);
                startActivity(intent2);
                break;
            case R.id.expand_icon:
                // The icon acts as a toggle. A second press closes the popup, and its dismiss
                // listener restores the icon.
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    clearEditTextFocus();
                    // Shows the expanded image while the list is open; the popup's dismiss
                    // listener swaps it back.
                    expandIcon.setImageResource(R.drawable.login_chooseuser_expand);
                    showAccountListPopWidow();
                }
                break;
        }
    }

    /**
     * Clearing focus detaches both watchers, so the two explicit checks are what copy the boxes'
     * current text into mAccount and mPassword and update the button.
     */
    private void clearEditTextFocus() {
        edit_pass.clearFocus();
        edit_name.clearFocus();

        checkEditName();
        checkEditPass();
    }

    @Override
    public void onDestroy() {
        // Dismisses any open popup and unregisters the receiver if it was registered, so neither
        // outlives the activity.
        super.onDestroy();
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 登录处理
     */
    @Override
    public void handleMessage(Message msg) {
        // Runs each posted message on the handler: MSG_LOGIN logs in, MSG_CHECK_UPGRADE checks for
        // updates, MSG_LOGIN_OFFLINE attempts offline login.
        switch (msg.what) {
            case MSG_LOGIN:
                doAccountLogin();
                break;

            case MSG_CHECK_UPGRADE:
                doCheckUpgrade();
                break;

            case MSG_LOGIN_OFFLINE:
                // A successful offline login opens the home page without finishing this activity.
                // A failed one shows the form, which also turns auto login off.
                if (mController.loginOffline(mAccount)) {
                    startActivity(new Intent(this, HomepageView.class));
                } else {
                    showLoginLayout();
                }
                break;
        }
    }

    /**
     * 账号登录
     */
    private void doAccountLogin() {
        // Without network the request is never sent; a toast appears and the form returns to its
        // idle state.
        if (!Util.isNetOn()) {
            LogUtil.debug(TAG, "login no net");
            NetAlertEnum.NO_NET.showToast();
            showLoginLayout();
            return;
        }

        // 初始化设备信息
        AppInfoUtil.initNetInfo(this);

        String url = UrlConfig.LOGIN_URL;
        // A null token for the login URL stops the attempt before any request is built.
        if (EClassApplication.getApplication().getToken(url) == null) {
            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
            showLoginLayout();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("account", mAccount);
        // The password is sent as an MD5 hash, and below also in the form produced by EncodeUtil.
        params.put("password", Util.MD5(mPassword));

        try {
            EncodeUtil encodeUtil = new EncodeUtil();
            // If that encryption throws, the "despassword" field is left out and the request is
            // still sent.
            params.put("despassword", encodeUtil.encrypt(mPassword));
        } catch (Exception e) {
            LogUtil.debug(TAG, "des encrypt exception: " + e.getMessage());
            e.printStackTrace();
        }

        params.put("appinfo", AppInfoUtil.getShortAppInfo(this).toJson().toString());

        // A network or HTTP failure shows a toast for the status code and restores the form. A
        // success hands the raw body to handleLoginSuccess.
        EClassApplication.getApplication().getClient().post(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                NetAlertEnum.showHttpFailureToast(i);
                showLoginLayout();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                handleLoginSuccess(responseString);
            }
        });
    }

    private void handleLoginSuccess(String responseString) {
        try {
            Gson gson = new Gson();
            Type resultType = new TypeToken<LoginResultModel>() {
            }.getType();
            // Any exception while handling the reply is caught at the end and shown as an
            // incorrect-response toast. This covers a reply that is not valid JSON, an empty body
            // that yields a null result, or a missing user on the success branch. A status code
            // that matches none of the branches leaves the screen as it is.
            LoginResultModel result = gson.fromJson(responseString, resultType);

            // 处理各种异常响应
            if (result.getStatusCode() == 0) {
                ToastUtil.showErrorToast(LoginView.this, getResources().getString(R.string.info_login_wrong_password));
                showLoginLayout();
            } else if (result.getStatusCode() == -1005) {
                ToastUtil.showErrorToast(LoginView.this, getResources().getString(R.string.info_server_error));
                showLoginLayout();
            } else if (result.getStatusCode() == -1006) {
                ToastUtil.showErrorToast(LoginView.this, getResources().getString(R.string.info_user_unauthorized));
                showLoginLayout();
            } else if (result.getStatusCode() == -7003) {
                ToastUtil.showErrorToast(LoginView.this,
                        getResources().getString(R.string.info_login_account_not_exist));
                showLoginLayout();
            } else if (result.getStatusCode() == -1) {
                // Status -1 shows the server's own message only when it is non-empty; the form is
                // restored either way.
                if (!TextUtils.isEmpty(result.getStatusMsg())) {
                    ToastUtil.showErrorToast(LoginView.this, result.getStatusMsg());
                }
                showLoginLayout();
            } else if (result.getStatusCode() == 1) {
                // Status 1 with no classes keeps the user on the login screen. The message depends
                // on the role: "teacher" gets the teacher text and any other role the student
                // text. A null user gets no toast.
                if (Util.isEmptyList(result.getClasses())) {
                    if (result.getUser() != null) {
                        if (result.getUser().getRoleName().equals("teacher")) {
                            ToastUtil.showErrorToast(LoginView.this,
                                    getResources().getString(R.string.notice_complete_class_info_teacher));
                        } else {
                            ToastUtil.showErrorToast(LoginView.this,
                                    getResources().getString(R.string.notice_complete_class_info_student));
                        }
                    }
                    showLoginLayout();
                } else {
                    // 保存当前登录用户相关信息
                    mController.saveLoginAccountData(result.getUser(), mAccount, mPassword,
                            result.isMissingSubject(), result.isMissingMobile());

                    // Stores the whole raw response under the user id, after the account data
                    // above has been saved.
                    mController.saveClazzsInfo(result.getUser().getUserId(), responseString);

                    mController.setGlobalVariables(result);

                    // 科大讯飞数据统计 设置用户信息
                    FlowerCollector.setUserID(this, EClassApplication.getApplication().getCurrentUser().getUserId());

                    Intent intent = new Intent();

                    // Routing checks the missing mobile number first, then a teacher with no
                    // subject, then the home page. Example: a teacher missing both mobile and
                    // subject goes to BindMobilePreActivity, carrying the result model.
                    if (result.isMissingMobile()) {
                        // 完善手机号
                        intent.setClass(this, BindMobilePreActivity.class);
                        intent.putExtra("login_result_model", result);
                    } else {
                        if (result.getUser().getRoleName().equals("teacher") && result.isMissingSubject()) {
                            // 完善班级、学科
                            intent.setClass(this, AddClassInfoActivity.class);
                        } else {
                            // 进入首页
                            intent.setClass(this, HomepageView.class);
                        }
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.view_fade_in, R.anim.view_fade_out);
                    // The activity finishes after the next screen opens, so Back does not return
                    // to the login form.
                    finish();
                }
            }
        } catch (Exception e) {
            LogUtil.error("LoginTojasonError", e.toString());
            NetAlertEnum.RESPONSE_INCORRECT.showToast();
            showLoginLayout();
        }
    }

    /**
     * 检查升级
     */
    private void doCheckUpgrade() {
        LogUtil.debug(TAG, "doCheckUpgrade called");
        // Like login, the upgrade check needs the network; without it the form is shown and no
        // request is made.
        if (!Util.isNetOn()) {
            LogUtil.debug(TAG, "check upgrade no net");
            NetAlertEnum.NO_NET.showToast();
            showLoginLayout();
            return;
        }

        RequestParams params = new RequestParams();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // The channel value comes from the application's meta-data. If the package lookup
            // fails, an empty channel is sent.
            params.put("channel", String.valueOf(appInfo.metaData.get("UMENG_CHANNEL")));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            params.put("channel", "");
        }

        String url = UrlConfig.CHECK_URL;
        // A null token for the check URL stops the request and shows the form.
        if (EClassApplication.getApplication().getToken(url) == null) {
            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
            showLoginLayout();
            return;
        }

        EClassApplication.getApplication().getClient().get(this, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                NetAlertEnum.showHttpFailureToast(i);
                showLoginLayout();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                handleCheckUpdateSuccess(responseString);
            }
        });
    }

    private void handleCheckUpdateSuccess(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            UpdateModel update = new UpdateModel();
            // "content", "code", "compatCode", "version" and "url" are required, and a missing one
            // throws into the catch below. "apk_md5" and "shortUrl" use optString, which gives ""
            // when absent.
            update.setContent(json.getString("content"));
            update.setWebVersionCode(json.getInt("code"));
            update.setWebMinVersionCode(json.getInt("compatCode"));
            update.setWebVersionName(json.getString("version"));
            update.setUrl(json.getString("url"));
            update.setMd5Value(json.optString("apk_md5"));
            EClassApplication.getApplication().setShortUrl(json.optString("shortUrl"));
            try {
                // If the package lookup fails, the local version code is not set and only an error
                // is logged.
                update.setLocalVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error("get versionCode failure", e.getMessage());
            }

            try {
                update.setLocalVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error("get versionName failure", e.getMessage());
            }

            // The model is stored on the application whether or not an update follows.
            EClassApplication.getApplication().setUpdate(update);

            // 检查更新
            if (update.getWebMinVersionCode() > update.getLocalVersionCode()) {
                // 需强制升级
                Intent intent = new Intent(this, SoftwareUpdateActivity.class);
                intent.putExtra("update_model", update);
                intent.putExtra("is_must_upgrade", true);
                startActivityForResult(intent, REQUEST_CODE_UPGRADE);
            } else if (update.getWebVersionCode() > update.getLocalVersionCode()) {
                // 需升级
                Intent intent = new Intent(this, SoftwareUpdateActivity.class);
                intent.putExtra("update_model", update);
                intent.putExtra("is_must_upgrade", false);
                startActivityForResult(intent, REQUEST_CODE_UPGRADE);
            } else {
                isChecked = true;
                if (SettingsManager.isAutoLogin()) {
                    getHandler().sendEmptyMessage(MSG_LOGIN);
                } else if (login_button_img.getVisibility() == View.VISIBLE) {
                    // 登陆按钮处于按下模式，触发登录
                    getHandler().sendEmptyMessage(MSG_LOGIN);
                } else {
                    // 显示登陆界面
                    showLoginLayout();
                }
            }
        } catch (Exception e) {
            LogUtil.error("LoginTojasonError", e.toString());
            // 响应过程报错，则给出提示
            NetAlertEnum.RESPONSE_INCORRECT.showToast();
            // 并需要显示登录界面
            showLoginLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_UPGRADE:
                // Both RESULT_OK and RESULT_CANCELED close this screen. Only RESULT_DISMISS lets
                // the login flow go on.
                if (resultCode == RESULT_OK) {
                    isChecked = true;

                    finish(); // 关闭应用
                } else if (resultCode == RESULT_CANCELED) {
                    finish(); // 关闭应用
                } else if (resultCode == SoftwareUpdateActivity.RESULT_DISMISS) {
                    // 暂不升级，继续登录流程
                    isChecked = true;
                    // After the user dismisses the update, only auto login proceeds on its own. A
                    // check started from the login button ends by showing the form, so the user
                    // must press again.
                    if (SettingsManager.isAutoLogin()) {
                        getHandler().sendEmptyMessage(MSG_LOGIN);
                    } else {
                        // 显示登陆界面
                        showLoginLayout();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int onBackKeyPressed() {
        // Back finishes this activity and then calls exitApplication.
        finish();
        exitApplication();
        return 0;
    }

    private void showAccountListPopWidow() {
        List<UserInfo> dataList = UserInfoManager.getUserInfoList();
        // With more than five cached accounts, old entries are deleted. The popup still receives
        // the list that was fetched before the deletion.
        if (dataList.size() > 5) {
            UserInfoManager.deleteOldUserInfo();
        }
        mPopWindow = new LoginAccountListPopWindow(this, dataList);
        mPopWindow.setOnAccountChooseListener(this);
        // The dismiss listener is where the icon returns to its collapsed image, however the popup
        // closes.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                expandIcon.setImageResource(R.drawable.login_chooseuser_hide);
            }
        });
        // The list drops down from the name input row.
        View editLayout = findViewById(R.id.edit_name_layout);
        mPopWindow.showAsDropDown(editLayout);
    }

    @Override
    public void onAccountChosen(UserInfo userInfo) {
        // Copies the chosen account's cached password as well, so initEditTexts can enable the
        // login button at once.
        mAccount = userInfo.getAccount();
        mPassword = userInfo.getPassword();
        initEditTexts();
    }

    @Override
    public void onAccountDelete(UserInfo userInfo) {
        // The entry is deleted from the cache first. The boxes are cleared only if the deleted
        // account is the one currently shown. Example: deleting "bob" while "alice" is shown
        // leaves "alice" in place.
        UserInfoManager.deleteUserInfo(userInfo.getUserId());
        if (userInfo.getAccount().equals(mAccount)) {
            mAccount = "";
            mPassword = "";
            initEditTexts();
        }
        // Hides the drop-down icon once the last cached account is gone.
        refreshExpandIcon();
    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 0 records the downloaded file's path. A missing status extra reads as -1 and
            // is ignored, as is any other status. updateOnSpecialDays reads the recorded path on a
            // later start-up.
            if (intent.getAction().equals("com.iflytek.eclass.download:status")) {
                int status = intent.getIntExtra("status", -1);
                if (status == 0) {
                    String path = intent.getStringExtra("file_path");
                    SplashInfoManager.saveSplashImagePath(path);
                }
            }
        }
    }
}
