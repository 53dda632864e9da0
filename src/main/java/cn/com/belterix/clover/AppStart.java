/*
 * Decides at launch whether the stored account can sign in again. onCreate clears the old session
 * when started by a relogin or account-switch intent, then either opens LoginView when any of user
 * id, username or password is missing, or runs CheckAccountTask with the stored username and
 * password. The task's listener routes a rejected login to LoginView with a message, a success
 * after onFailed to the main screen with saved data, and a plain success to
 * LoginView.enterAfterLogin.
 */
package cn.com.belterix.clover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.CheckAccountTask;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.widget.FoxToast;

import com.tools.SharedPreferenceUtils;
import com.torrevio.view.BaseActivity;

/**
 * 启动界面：有保存的账号时自动重新登录并进入主界面，否则进入登录界面。
 * 主界面收到重新登录（cn.com.belterix.Settings.ACCOUNT_RELOGIN）或切换账号（cn.com.belterix.ACCOUNT_TRANS）时也从这里重新登录。
 */
public class AppStart extends BaseActivity {

	private static final String ACTION_ACCOUNT_RELOGIN = "cn.com.belterix.Settings.ACCOUNT_RELOGIN";
	private static final String ACTION_ACCOUNT_TRANS = "cn.com.belterix.ACCOUNT_TRANS";

	private CheckAccountTask loginTask;
	private boolean loginFailed;
	private String username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start);

		AppContext app = AppContext.getInstance();
		String action = getIntent().getAction();
		// Both the relogin and account-switch actions first wipe the cached account data, so the
		// login below does not mix with the previous session.
		if (ACTION_ACCOUNT_RELOGIN.equals(action) || ACTION_ACCOUNT_TRANS.equals(action)) {
			// 重新登录前清掉上一次登录留下的数据
			app.clearAllContextData();
		}
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		username = prefer.getString("key_username");
		password = prefer.getString("key_password");
		if (TextUtils.isEmpty(prefer.getString("key_user_id")) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password)) {
			toLoginView(null);
		} else {
			executeLoginTask();
		}
	}

	private void executeLoginTask() {
		// Reset before every run so an earlier onFailed cannot send a later success straight to
		// the main screen.
		loginFailed = false;
		loginTask = new CheckAccountTask();
		loginTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (!result) {
					String msg = loginTask.getMsg();
					// An empty message from the task falls back to the invalid username or
					// password text.
					toLoginView(TextUtils.isEmpty(msg)
							? getString(R.string.ex_login_failed_username_or_password_invalide) : msg);
				} else if (loginFailed) {
					// 网络不通时用上次登录保存的数据进入主界面
					toMainView();
				} else {
					onLoginSuccess();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loginFailed = true;
				FoxToast.showException(AppStart.this, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		loginTask.execute(username, password);
	}

	private void onLoginSuccess() {
		LoginView.enterAfterLogin(this, username, password);
	}

	private void toMainView() {
		startActivity(new Intent(this, Constants.getMainClazz()));
		finish();
	}

	private void toLoginView(String msg) {
		Intent intent = new Intent(this, LoginView.class);
		// The stored username goes to LoginView with the intent, including when the stored
		// credentials are incomplete.
		intent.putExtra("key_username", username);
		if (msg != null) {
			FoxToast.showException(this, msg, Toast.LENGTH_SHORT);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// LoginView decides first whether its fragment consumes the key; only otherwise does the
		// activity handle it.
		return LoginView.passBackKeyToFragment(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
