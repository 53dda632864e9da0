package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.CheckAccountTask;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.FoxToast;

import com.iflytek.eclass.controllers.LoginController;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.utils.StringUtils;

/**
 * 登录界面：用户名密码登录，成功后进入主界面；资料不完整时先显示完善资料
 */
public class LoginView extends BaseActivity {

	private EditText etUsername;
	private EditText etPassword;
	private TextView tvLogin;
	private Animation animShake;
	private InputMethodManager imm;

	private CheckAccountTask loginTask;
	private boolean loginFailed;
	private String username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login);

		etUsername = (EditText) findViewById(R.id.view_login_username);
		etPassword = (EditText) findViewById(R.id.view_login_password);
		tvLogin = (TextView) findViewById(R.id.view_login_submit);
		animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		Intent intent = getIntent();
		// 退出登录、切换账号时带回原来的账号密码
		String name = intent.getStringExtra("key_username");
		if (name == null) {
			name = AppContext.getSharedPreferenceUtils().getString("key_username");
		}
		if (!TextUtils.isEmpty(name)) {
			etUsername.setText(name);
			etUsername.setSelection(name.length());
		}
		String pwd = intent.getStringExtra("key_password");
		if (!TextUtils.isEmpty(pwd)) {
			etPassword.setText(pwd);
		}

		if (intent.getBooleanExtra("xmpp-conflict", false)) {
			FoxToast.showWarning(this, R.string.xmpp_conflict_tips, Toast.LENGTH_LONG);
		} else if (intent.getBooleanExtra("xmpp-mail-change", false)) {
			FoxToast.showWarning(this, R.string.xmpp_mail_change_tips, Toast.LENGTH_LONG);
		} else if (intent.getBooleanExtra("xmpp-user-removed", false)
				&& !TextUtils.isEmpty(intent.getStringExtra("msg"))) {
			FoxToast.showWarning(this, intent.getStringExtra("msg"), Toast.LENGTH_LONG);
		}
	}

	private void login() {
		username = etUsername.getText().toString().trim();
		password = etPassword.getText().toString();
		if (StringUtils.isEmpty(username)) {
			etUsername.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_username_not_found, Toast.LENGTH_SHORT);
		} else if (StringUtils.isEmpty(password)) {
			etPassword.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_password_not_found, Toast.LENGTH_SHORT);
		} else {
			imm.hideSoftInputFromWindow(etUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			showProcessing(true);
			executeLoginTask();
		}
	}

	private void executeLoginTask() {
		loginFailed = false;
		loginTask = new CheckAccountTask();
		loginTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (!result) {
					String msg = loginTask.getMsg();
					onError(TextUtils.isEmpty(msg)
							? getString(R.string.ex_login_failed_username_or_password_invalide) : msg);
				} else if (!loginFailed) {
					onLoginSuccess();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loginFailed = true;
				onError(exception.getMessage());
			}
		});
		loginTask.execute(username, password);
	}

	private void onLoginSuccess() {
		showProcessing(false);
		enterAfterLogin(this, username, password);
	}

	/**
	 * 登录成功后同时填好 eclass 一侧的当前用户；资料不完整（未加入学校或未填姓名）时先在
	 * R.id.fragment_container 里完善资料，否则进入主界面
	 */
	public static void enterAfterLogin(FragmentActivity activity, String username, String password) {
		AppContext app = AppContext.getInstance();
		ContactItem host = app.getHost();
		ContactDTO contact = new ContactDTO();
		contact.setId(host.getId());
		contact.setName(host.getName());
		new LoginController(activity).initEClassDatas(contact, app.getAuthToken(), username, password);

		if (!StringUtils.verfySchoolId(host.getSchoolId()) || !app.getSettingManager().isValidName()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, PerfectInfoFragment.newInstance(null, username));
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else {
			activity.startActivity(new Intent(activity, Constants.getMainClazz()));
			activity.finish();
		}
	}

	/**
	 * 返回键先交给正在完善资料的页面；它不处理时退回上一页
	 */
	public static boolean passBackKeyToFragment(FragmentActivity activity, int keyCode, KeyEvent event) {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (keyCode != KeyEvent.KEYCODE_BACK || !(f instanceof BaseFragment)) {
			return false;
		}
		if (!((BaseFragment) f).onKeyDown(keyCode, event)) {
			activity.getSupportFragmentManager().popBackStack();
		}
		return true;
	}

	private void onError(String errorMsg) {
		FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
		showProcessing(false);
	}

	private void showProcessing(boolean processing) {
		tvLogin.setEnabled(!processing);
		tvLogin.setText(processing ? R.string.login_button_press_text : R.string.login_button_normal_text);
	}

	/**
	 * 清空输入框（完善资料时选择退出）
	 */
	public void clearInput() {
		etUsername.setText("");
		etPassword.setText("");
		showProcessing(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return passBackKeyToFragment(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
