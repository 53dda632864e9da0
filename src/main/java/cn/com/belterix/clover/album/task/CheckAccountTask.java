/*
 * Logs in with a username and password on a background thread, stores the resulting account as the
 * app's default, and may fetch a new splash image. A false result with getMsg set means the
 * credentials were rejected. Other connection errors are reported through progress while the task
 * still returns true.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.tools.SharedPreferenceUtils;

public class CheckAccountTask extends BaseTask<String, Boolean>{
	
	private ContactService contactService = new ContactServiceImpl();
	private SettingManager setting = AppContext.getInstance().getSettingManager();
	private String username;
	private String password;
	
	private String msg;
	
	@Override
	protected Boolean doInBackground(String... params) {
		// Cleared on each run so that getMsg reports only the outcome of the latest login.
		msg = null;
		username = params[0];
		password = params[1];
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		final AppContext app = AppContext.getInstance();
		try {
			Account account = contactService.login(username, password, mContext);
			if(account == null){
				// A null account cancels the task; the returned value then depends on the build,
				// false for the JXT custom version and true otherwise.
				cancel(true);
				return Constants.SCHOOL_TYPE == CustomVersion.JXT ? false : true;
			}
			account.setUsername(username);
			account.setPassword(password);
			app.setHost(null);
			app.setDefaultAccount(prefer, account);
			long latestTime = account.getLoadingLatestTime();
			// The splash image is requested only when the settings decide that the account's
			// latest loading time calls for a switch.
			if(setting.isSwitchSplash(latestTime)){
				TweetApi service = new TweetApiImpl();
				service.getSplashImage(mContext, latestTime+"");
			}
		} catch (ContactLoginException e) {
			String exceptionStr = mContext.getString(R.string.ex_login_failed_username_or_password_invalide);
			// Only a message equal to the localized invalid-credentials string counts as a
			// credential failure; any other login error is passed on through progress.
			if(exceptionStr.equals(e.getMessage())){
				msg = exceptionStr;
				return false;
			}else
				publishProgress(new AlbumConnectException(e.getMessage()));
		}catch(AlbumConnectException e){
			publishProgress(e);
		}
		return true;
	}

	public String getMsg() {
		return msg;
	}
}
