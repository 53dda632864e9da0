/*
 * Handles login and rebuilds the logged-in state of the class module. An online login posts
 * credentials, reads the status code and, if the reply lists classes, saves the account plus the
 * raw class, addon and auth JSON, then fills the EClassApplication globals. A second path builds
 * the same state from an AuthTokenBean and ContactDTO. Offline login reads the data back from
 * storage under the keys "type_clazzs", "type_addons" and "type_auth_info", so every writer here
 * must store JSON that initGlobalVariablesFromDb can parse with Gson into the same model types.
 */
package com.iflytek.eclass.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.AuthTokenBean;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.bean.ClassThirdModel;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.cache.ClazzsInfoManager;
import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.cache.UserInfoManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.db.UserInfo;
import com.iflytek.eclass.models.AddonModel;
import com.iflytek.eclass.models.AuthInfoModel;
import com.iflytek.eclass.models.LoginResultModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.AppInfoUtil;
import com.iflytek.eclass.utilities.EncodeUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
	
	public static final  String TAG = "LoginController";
	private Context mContext;
	private HttpUtils httpUtils;
	
	/**
	 * Takes the shared HttpUtils from the bean factory under the name "httpUtils". A new
	 * instance's field is still null here, so the lookup runs on every construction.
	 */
	public LoginController(Context mContext) {
		this.mContext = mContext;
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
	}
	
	/**
	 * 保存auth接口返回的班级信息
	 */
	public void saveClazzsInfo(AuthTokenBean bean, ContactDTO contact) {
		// Class data is only written when the token lists classes, so an empty list leaves any
		// earlier stored value in place. All three entries are keyed by the token's school user
		// id.
		List<ClassThirdModel> classes = bean.getClasses();
		String userId = bean.getSchoolUserId();
		if (!CollectionUtils.isEmpty(classes)) {
			ClazzsInfoManager.saveData("type_clazzs", userId, bean.getClazzesJson());
		}
		if (AppContext.getInstance().getHost().isStudent() && !CollectionUtils.isEmpty(classes)) {
			// Students get a single addon entry, built from the first class only. JSONObject.quote
			// adds the quotes and escapes each value, so className A, userId 7 and name B give [{
			// "className": "A", "userId": "7", "userName": "B" }].
			String temp = "[{ \"className\": "+JSONObject.quote(classes.get(0).getClassName())+", \"userId\": "+JSONObject.quote(userId)+", \"userName\": "+JSONObject.quote(contact.getName())+" }]";
			ClazzsInfoManager.saveData("type_addons", userId, temp);
		}
		// 保存短信授权信息 ,默认具有短信权限，写死true
		String authInfoResponse = "{ \"sms\": true}";
		ClazzsInfoManager.saveData("type_auth_info", userId, authInfoResponse);
	}
	
	public void saveClazzsInfo(String userId, String jsonStr) throws JSONException {
		// Throws JSONException if the reply is not a JSON object. Each section is optional: a
		// missing or non-array key skips that write and keeps whatever was stored before for this
		// user.
		JSONObject obj = new JSONObject(jsonStr);
		JSONArray classesJson = obj.optJSONArray("classes");
		if (classesJson != null) {
			ClazzsInfoManager.saveData("type_clazzs", userId, classesJson.toString());
		}
		JSONArray addonJson = obj.optJSONArray("addon");
		if (addonJson != null) {
			ClazzsInfoManager.saveData("type_addons", userId, addonJson.toString());
		}
		JSONObject authJson = obj.optJSONObject("authInfo");
		if (authJson != null) {
			ClazzsInfoManager.saveData("type_auth_info", userId, authJson.toString());
		}
		
	}

	
	/**
	 * 设置全局变量
	 */
	public void setGlobalVariables(LoginResultModel model) {
		// getAuthInfo() must not be null. Otherwise the NullPointerException reaches the catch in
		// handleLoginSuccess, which shows the data-parse error after the account and class data
		// were already saved.
		EClassApplication.getApplication().setCurrentUser(model.getUser());
		EClassApplication.getApplication().setClassList(model.getClasses());
		EClassApplication.getApplication().setAddonList(model.getAddon());
		EClassApplication.getApplication().setAuthInfoSms(model.getAuthInfo().isSms());	
		EClassApplication.getApplication().setOfflineLoginFlag(false);
	}
	
	/**
	 * 设置全局变量
	 */
	public void setGlobalVariables(ContactDTO result, UserModel userModel, AuthTokenBean authTokenBean) {
		
		// Each class in the token yields one class model and one addon. Every addon carries the
		// same school user id and contact name, so three classes give three addons that differ
		// only in class name.
		List<UserClazzModel> classes = new ArrayList<UserClazzModel>();
		List<AddonModel> addons = new ArrayList<AddonModel>();
		for(ClassThirdModel obj  : authTokenBean.getClasses()){
			UserClazzModel clazzModel = new UserClazzModel();
			clazzModel.setClassName(obj.getClassName());
			clazzModel.setYear(obj.getYear());
			clazzModel.setClassId(obj.getClassId());
			classes.add(clazzModel);
			
			AddonModel addon = new AddonModel();
			addon.setClassName(obj.getClassName());
			addon.setUserId(authTokenBean.getSchoolUserId());
			addon.setUserName(result.getName());
			addons.add(addon);
			
		}
		
		EClassApplication.getApplication().setCurrentUser(userModel);
		EClassApplication.getApplication().setClassList(classes);
		EClassApplication.getApplication().setAddonList(addons);
		// SMS permission is always on in this path, matching the "sms": true that saveClazzsInfo
		// stores for the token flow.
		EClassApplication.getApplication().setAuthInfoSms(true);	
		EClassApplication.getApplication().setOfflineLoginFlag(false);
	}
	
	/**
	 * 保存用户登录数据
	 */
	public void saveLoginAccountData(UserModel user, String account, String password, boolean missingSubject, boolean missingMobile) {
		// 自动登录
		SettingsManager.setAutoLogin(true);
		// 保存登录账号
		SettingsManager.setLatestLoginAccount(account);
		// Turning on auto-login and recording the latest account lets initGlobalVariablesFromDb
		// find this user later when it is called with an empty account.
		UserInfoManager.saveUserInfo(new UserInfo(account, password, user, missingSubject, missingMobile));
	}
	
	/**
	 * 保存用户登录数据
	 */
	public void saveLoginAccountData(UserInfo userInfo, String account, String password) {
		// 自动登录
		SettingsManager.setAutoLogin(true);
		// 保存登录账号
		SettingsManager.setLatestLoginAccount(account);
		UserInfoManager.saveUserInfo(userInfo);
	}
	
	/**
	 * 保存用户登录信息和个人信心等
	 */
	public void initEClassDatas(ContactDTO contactDTO, AuthTokenBean authTokenBean, String account, String password) {
		//$$ 根据服务器返回用户数据，创建user_info表数据
		UserInfo userInfo = new UserInfo(account, password, contactDTO);
		// For a parent with a selected child, the stored user id becomes the child's id; otherwise
		// it is the token's school user id. The same check decides whether the child switch
		// happens at the end.
		ChildThirdBean childThirdBean = AppContext.getInstance().getCurrentChild();
		if(AppContext.getInstance().getHost().isParent() && childThirdBean!=null){
			userInfo.setUserId(AppContext.getInstance().getCurrentChild().getSchoolUserId());
		}else{
			userInfo.setUserId(authTokenBean.getSchoolUserId());
		}
		
		//$$ 设置全局变量
		setGlobalVariables(contactDTO, userInfo.getUserModel(), authTokenBean);
		// Globals and the login flag are set before anything is saved. The child switch runs last,
		// after the user and class data exist.
		EClassApplication.getApplication().setLogin(true);
		//$$ 保存账号密码
		saveLoginAccountData(userInfo, account, password);
		//$$ 保存班级信息
		saveClazzsInfo(authTokenBean, contactDTO);
		//$$ 家长模式下，切换用户
		if(AppContext.getInstance().getHost().isParent() && childThirdBean!=null){
			EClassApplication.getApplication().switchChildUser(childThirdBean);
		}
	}
	
	public static void initGlobalVariablesFromDb(String account) {
		String userName = account;
		// An empty or null account falls back to the last account saved by saveLoginAccountData.
		// If no stored user matches, nothing is changed and loginOffline then checks whatever
		// state was already there.
		if (TextUtils.isEmpty(userName)) {
			userName = SettingsManager.getLatestLoginAccount();
		}
		UserInfo user = UserInfoManager.getUserInfoByAccount(userName);
		if (user != null) {
			UserModel userModel = user.getUserModel();
			EClassApplication.getApplication().setCurrentUser(userModel);
			
			String clazzs = ClazzsInfoManager.getData("type_clazzs", user.getUserId());
			String addons = ClazzsInfoManager.getData("type_addons", user.getUserId());
			String authInfo = ClazzsInfoManager.getData("type_auth_info", user.getUserId());
			String subjectJosn = ClazzsInfoManager.getData("type_subject", user.getUserId());
			LogUtil.debug(TAG, "initGlobalVariables", "clazzs: " + clazzs);
			LogUtil.debug(TAG, "initGlobalVariables", "addons: " + addons);
			LogUtil.debug(TAG, "initGlobalVariables", "authInfo: " + authInfo);
			LogUtil.debug(TAG, "initGlobalVariables", "subjectJosn: " + subjectJosn);
			
			// 初始化班级列表，插件列表, 短信授权信息, 任课科目
			Gson gson = new Gson();
			Type classListType = new TypeToken<ArrayList<UserClazzModel>>(){}.getType();
			Type addonListType = new TypeToken<ArrayList<AddonModel>>(){}.getType();
			Type authInfoType = new TypeToken<AuthInfoModel>(){}.getType();
			
			try {
				// Gson returns null for a null string, so a missing entry yields null here. Each
				// global is only replaced when its parsed list or model is non-empty, which keeps
				// older values.
				List<UserClazzModel> clazzList = gson.fromJson(clazzs, classListType);
				List<AddonModel> addonList = gson.fromJson(addons, addonListType);
				AuthInfoModel model = gson.fromJson(authInfo, authInfoType);
				
				if (!Util.isEmptyList(clazzList)) {
					EClassApplication.getApplication().setClassList(clazzList);
				}
				if (!Util.isEmptyList(addonList)) {
					EClassApplication.getApplication().setAddonList(addonList);
				}
				if (model != null) {
					EClassApplication.getApplication().setAuthInfoSms(model.isSms());
				}
				if(StringUtils.isNotBlank(subjectJosn)){
					// 任课科目与班级列表使用同一类型解析
					List<UserClazzModel> clazzModelList = gson.fromJson(subjectJosn, classListType);
					if(!Util.isEmptyList(clazzModelList)){
						EClassApplication.getApplication().setUserSubjectList(clazzModelList);
					}
				}
				// 家长模式下，切换到当前孩子
				if(AppContext.getInstance().getHost().isParent()){
					ChildThirdBean childThirdBean= AppContext.getInstance().getCurrentChild();
					if (childThirdBean != null) {
						EClassApplication.getApplication().switchChildUser(childThirdBean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.error(TAG, "initGlobalVariablesFromDb exception: " + e.getMessage());
			}
			
		}
	}
	
	public boolean loginOffline(String account) {
		boolean b = true;
		//$$ 设置全局变量
		initGlobalVariablesFromDb(account);
		
		// Offline login counts as successful only when a user id and at least one class were
		// restored. With an empty class list it returns false even though the current user was
		// already set.
		String userId = EClassApplication.getApplication().getCurrentUser().getUserId();
		List<UserClazzModel> clist = EClassApplication.getApplication().getClassList();
		
		if (!TextUtils.isEmpty(userId) && !Util.isEmptyList(clist)) {
			EClassApplication.getApplication().setOfflineLoginFlag(true);
		 	// iflytek sunflower
		 	FlowerCollector.setUserID(mContext, userId);
			
		} else {
			b = false;
		}
		return b;
	}
	
	public void doAccountLogin(final String mAccount,final String mPassword) {
		// Check network
		if (!Util.isNetOn()) {
			LogUtil.debug(TAG, "login no net");
			return;
		}
		
		AppInfoUtil.initNetInfo(mContext);
		// 校验请求逻辑
		if (EClassApplication.getApplication().getToken(UrlConfig.LOGIN_URL) != null) {
			// 登录
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("account", mAccount);
			// The password is sent both as an MD5 digest and, under "despassword", as an
			// EncodeUtil-encrypted copy.
			params.put("password", Util.MD5(mPassword));

			try {
				params.put("despassword", new EncodeUtil().encrypt(mPassword));
			} catch (Exception e) {
				// If encryption fails, "despassword" is just left out and the login still goes
				// ahead.
				LogUtil.debug(TAG,"des encrypt exception: " + e.getMessage());
			}
			params.put("appinfo", AppInfoUtil.getShortAppInfo(mContext).toJson().toString());
			
			String url = UrlConfig.LOGIN_URL + "&access_token=" + EClassApplication.getApplication().getToken(UrlConfig.LOGIN_URL);
			try {
				// The POST is made on the calling thread with the token appended to the URL. Only
				// HttpException is caught here, and it maps to the generic incorrect-response
				// toast.
				String responseString = httpUtils.httpPostForString(mContext, url, params);
				handleLoginSuccess(responseString, mAccount, mPassword);
			} catch (HttpException e) {
				NetAlertEnum.RESPONSE_INCORRECT.showToast();
			}
		}
	}
	
	private void showErrorToast(final String msg) {
		// Posts to the main looper so the toast shows even when login runs on a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showErrorToast(mContext, msg);
			}
		});
	}
	
	/**
	 * 处理登录成功
	 */
	private void handleLoginSuccess(String responseString, String mAccount,String mPassword) {
		// Parse task result
		try {
			Gson gson = new Gson();
			Type userType = new TypeToken<LoginResultModel>(){}.getType();
			// An empty reply parses to null. The status-code check then throws, and the outer
			// catch shows the parse-error toast.
			LoginResultModel result = gson.fromJson(responseString, userType);
			
			// user name or password wrong
			if (result.getStatusCode() == 0) {
				showErrorToast(mContext.getResources().getString(
						R.string.info_login_wrong_password));
			} else if (result.getStatusCode() == -1005) { // internal server
				// error
				showErrorToast(mContext.getResources().getString(
						R.string.info_server_error));
			} else if (result.getStatusCode() == -1006) { // unauthorized
				showErrorToast(mContext.getResources().getString(
						R.string.info_user_unauthorized));
			} else if (result.getStatusCode() == -7003) {
				showErrorToast(mContext.getResources().getString(
						R.string.info_login_account_not_exist));
			} else if (result.getStatusCode() == -1) {
				// Status -1 shows the server's own message, or nothing if it is empty. Codes not
				// listed here produce no feedback at all.
				if (!TextUtils.isEmpty(result.getStatusMsg())) {
					showErrorToast(result.getStatusMsg());
				}
			} else if (result.getStatusCode() == 1) {
				// Remember account and password 有班级信息才保存登录数据
				if (Util.isEmptyList(result.getClasses())) {
					// A successful login without classes saves nothing and only asks the user to
					// complete class info. Role "teacher" gets the teacher notice, and every other
					// role gets the student one.
					if (result.getUser() != null) {
						if (result.getUser().getRoleName().equals("teacher")) {
							showErrorToast(mContext.getResources().getString(R.string.notice_complete_class_info_teacher));
						} else {
							showErrorToast(mContext.getResources().getString(R.string.notice_complete_class_info_student));
						}
					}
				} else {
					saveLoginAccountData(result.getUser(), mAccount, mPassword, result.isMissingSubject(), result.isMissingMobile());
					// Re-parses the raw reply instead of the model, so the classes, addon and
					// authInfo sections are stored exactly as the server sent them.
					saveClazzsInfo(result.getUser().getUserId(), responseString);
					// Save global variable
					setGlobalVariables(result);
				}
			}
		} catch (Exception e) {
			// Catches any failure in parsing, saving or setting globals after a reply, so a
			// partial save can end with only the parse-error toast.
			LogUtil.error("LoginTojasonError", e.toString());
			showErrorToast(mContext.getResources().getString(R.string.info_data_parse_error));
		}
		
	}
}
