/*
 * Adds another login account. It checks that both fields are filled, logs in on a background task,
 * rejects bad credentials, parents without a valid school id and duplicates, and stores the
 * account locally. A tap flows through saveAccount, which validates and shows the loading
 * animation, then executeSaveAccountTask, whose listener ends in onAccountAddSuccess or onError.
 * The UI thread writes username and password before the task reads them; the task writes role for
 * the failure handler. Leaving with either field non-empty asks for confirmation first.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.service.ContactService;

import com.torrevio.view.BaseActivity;
import com.iflytek.eclass.utilities.AesUtils;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;

import java.util.ArrayList;

public class AddAccountView extends BaseActivity {
    @Bind(R.id.clover_loading)
    View vLoading;
    @Bind(R.id.tv_add_account)
    TextView tv_add_account;
    @Bind(R.id.view_add_account_username_legend)
    View vUsername;
    @Bind(R.id.view_add_account_username)
    AutoCompleteTextView actvUsername;
    @Bind(R.id.view_add_account_password_legend)
    View vPassword;
    @Bind(R.id.view_add_account_password)
    EditText etPassword;

    Animation animShake;
    private AnimationDrawable animAddAccount;

    private InputMethodManager imm;

    /**
     * Refreshed from the input fields by saveAccount and by the back button; the background task
     * reads the values set just before it started.
     */
    private String username, password;
    private HeaderView headerView;
    private AppContext appContext;

    private ContactService contactService;

    private BaseTask<Void, cn.com.belterix.clover.entity.Result> saveAccountTask;
    /**
     * User ids of accounts already present, passed by the caller under the "ids" extra; a login
     * whose user id is in this list is rejected as a duplicate.
     */
    private ArrayList<String> ids;

    private DbUtils db;
    /**
     * Written by the background task when Constants.isMatching is false and read by onFailed to
     * choose the re-login tips.
     */
    private int role;
    private FoxConfirmDialog dialogExitWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_account);

        appContext = (AppContext) getApplication();
        contactService = (ContactService) BeanFactoryProxy.getBean("contactService");
        animShake = AnimationUtils.loadAnimation(appContext, R.anim.shake);

        db = DbManager.getCloverDbUtils(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        headerView = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.view_settings_add_account);
        dialogExitWarning = new FoxConfirmDialog(this,
                R.string.warning, R.string.view_settings_add_account_exit_warning);
        SharedPreferenceUtils.getInstances("account_settings", this);

        ids = getIntent().getStringArrayListExtra("ids");
        // The loading animation is the background drawable of vLoading; showProcessingView fetches
        // it again if this is null.
        animAddAccount = (AnimationDrawable) vLoading.getBackground();
        tv_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = actvUsername.getText().toString();
                password = etPassword.getText().toString();
                // Back leaves immediately only when both fields are empty; any typed text brings
                // up the exit warning instead.
                if (StringUtils.isEmpty(username) && StringUtils.isEmpty(password)) {
                    finish();
                } else {
                    dialogExitWarning.show();
                }
            }
        });
        dialogExitWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only hides the dialog, so the user stays on the form with
                // the input kept.
                dialogExitWarning.hide();
            }
        });
    }

    private void executeSaveAccountTask() {
        // A still-running earlier task is cancelled with interruption before a new one replaces
        // it, so the old task is stopped rather than left running alongside the new one.
        if (saveAccountTask != null && saveAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveAccountTask.cancel(true);
        }
        saveAccountTask = new BaseTask<Void, cn.com.belterix.clover.entity.Result>() {
            @Override
            protected cn.com.belterix.clover.entity.Result doInBackground(Void... params) {
                // Starts as an empty result; each branch below either fills in success and a
                // message or, in the mismatch case, replaces it with null.
                cn.com.belterix.clover.entity.Result data = new cn.com.belterix.clover.entity.Result();
                try {
                    // A null account is treated as a wrong username or password.
                    Account account = contactService.login(username, password, AddAccountView.this);
                    if (account == null) {
                        data.setSuccess(false);
                        data.setMessage(getString(R.string.ex_login_failed_username_or_password_invalide));
                    } else if (account.getRole() == ContactItem.TYPE_PARENT && !StringUtils.verfySchoolId(account.getSchoolId())) {
                        data.setSuccess(false);
                        data.setMessage(getString(R.string.must_have_access_code));
                    } else if (ids.contains(account.getUserId())) {
                        data.setSuccess(false);
                        data.setMessage(getString(R.string.ex_username_add_duplicate));
                    } else {
                        // When isMatching is false the role is kept and the failure is reported
                        // through publishProgress with an exception instead of a result.
                        if (!Constants.isMatching) {
                            role = account.getRole();
                            publishProgress(new AlbumConnectException());
                            data = null;
                        } else {
                            account.setPassword(AesUtils.encrypt(password)); // kept encrypted, read back by account switching
                            account.setUsername(username);
                            // Second duplicate check, against the local database by userId: a
                            // count of zero saves the account, and any existing row gives the
                            // duplicate message.
                            WhereBuilder where = WhereBuilder.b("userId", "=", account.getUserId());
                            if (db.count(Account.class, where) <= 0) {
                                db.save(account);
                                // Records the typed username for this userId next to the saved
                                // account.
                                appContext.getSettingManager().saveLoginName(account.getUserId(), username);
                                data.setSuccess(true);
                            } else {
                                data.setSuccess(false);
                                data.setMessage(getString(R.string.ex_username_add_duplicate));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from login or database work is reported through
                    // publishProgress with its message; data is returned as it stood when the
                    // exception was thrown.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        saveAccountTask.setTaskListener(new BaseTask.TaskListener<cn.com.belterix.clover.entity.Result>() {
            @Override
            public void onSucess(cn.com.belterix.clover.entity.Result result) {
                // A result marked successful leads to onAccountAddSuccess; any other result shows
                // its message and restores the button.
                if (result.isSuccess()) {
                    onAccountAddSuccess();
                } else {
                    onError(result.getMessage());
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // In the mismatch case the re-login tips for the stored role are shown and onError
                // gets a null message, which only resets the loading view.
                if (!Constants.isMatching) {
                    UIhelper.showReloginTips(AddAccountView.this, role);
                    onError(null);
                } else {
                    onError(exception.getMessage());
                }
            }
        });
        saveAccountTask.execute();
    }

    /**
     * Username is checked before password, so only the first empty field shakes and gets a toast.
     * Only when both are filled does it hide the keyboard, show the loading view and start the
     * task.
     */
    private void saveAccount() {
        username = actvUsername.getText().toString();
        password = etPassword.getText().toString();
        if (StringUtils.isEmpty(username)) {
            vUsername.startAnimation(animShake);
            FoxToast.showException(this, R.string.ex_username_not_found, Toast.LENGTH_SHORT);
        } else if (StringUtils.isEmpty(password)) {
            vPassword.startAnimation(animShake);
            FoxToast.showException(this, R.string.ex_password_not_found, Toast.LENGTH_SHORT);
        } else {
            imm.hideSoftInputFromWindow(actvUsername.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            showProcessingView();
//			执行保存用户操作
            executeSaveAccountTask();
        }
    }

    /**
     * Shows a toast, clears the app cache and sends message code 136 to observers. The executor
     * then closes the XMPP connection, broadcasts ACCOUNT_ADD_SUCCESS and finishes the activity,
     * keeping the connection close off the UI thread.
     */
    private void onAccountAddSuccess() {
        FoxToast.showToast(this, R.string.view_settings_add_account_success, Toast.LENGTH_SHORT);
        appContext.clearCache();
        MsgObservable.getInstance().sendObjectResult(136);
        appContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                XmppConnectTool.getInstance(appContext).closeConnection();
                Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS");
                // setPackage limits delivery of the broadcast to receivers in this app's own
                // package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                AddAccountView.this.finish();
            }
        });
    }

    /**
     * Stops and hides the loading animation and shows the add button again, so the user can
     * correct the input and retry.
     */
    private void onError(String errorMsg) {
        FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
        animAddAccount.stop();
        vLoading.setVisibility(View.GONE);
        tv_add_account.setVisibility(View.VISIBLE);
    }

    private void showProcessingView() {
        tv_add_account.setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        if (animAddAccount == null) {
            animAddAccount = (AnimationDrawable) vLoading.getBackground();
        }
        // Starts the animation only if it is not already running, so repeated calls do not restart
        // it.
        if (!animAddAccount.isRunning()) {
            animAddAccount.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before destruction keeps it from outliving the activity's window;
        // the field is then cleared.
        if (dialogExitWarning != null) {
            dialogExitWarning.dismiss();
            dialogExitWarning = null;
        }
        super.onDestroy();
    }

}
