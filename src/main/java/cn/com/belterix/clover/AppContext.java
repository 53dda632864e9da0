/*
 * Keeps the signed-in account for the whole process. setDefaultAccount writes the login reply into
 * the "account_settings" preferences and the tb_account table, then nulls the cached host,
 * authToken and currentChild so that getHost, getAuthToken and getCurrentChild rebuild them lazily
 * from those preferences. removeDefaultAccount and clearAllContextData null the same caches when
 * the account goes away. onCreate registers the shared services and builds the managers, and each
 * manager getter recreates its manager when the field is null. The contact, group, notice, grade
 * and subject lists are shared in place by their getters and emptied by clearCache.
 */
package cn.com.belterix.clover;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.com.belterix.clover.bean.AuthTokenBean;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.AesUtils;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;
import com.torrevio.view.BaseActivity;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 家校通应用的 Application：保存当前登录账号（"account_settings"）、令牌与全局缓存
 */
public class AppContext extends EClassApplication {

	/**
	 * 有新版本可下载
	 */
	public static boolean isUpdateExist = false;

	/**
	 * Set by both the constructor and onCreate, so getInstance already works for code that runs
	 * before onCreate; the static preference getters depend on it.
	 */
	private static AppContext instance;

	/**
	 * 保存到 "account_settings" 的账号字段
	 */
	private static final String[] ACCOUNT_KEYS = { "key_user_id", "key_name", "key_username",
			"key_password", "key_role", "key_user_school_id", "key_school_name", "key_class_id",
			"key_apps", "key_user_status", "key_user_director", "key_user_ecampus", "key_mobile",
			"key_email", "key_relation", "key_account_name", "service_name", "TGT", "token",
			"auth_token", "access_token", "children", "canModifyPwd ", "key_open_reg", "key_can_bound_account",
			"key_cloud_school" };

	public ViewType currViewType;
	public String language;

	/**
	 * The next three fields are caches of data kept in "account_settings"; null means the matching
	 * getter reads and parses the preferences again on its next call.
	 */
	private ContactItem host;
	private AuthTokenBean authToken;
	private ChildThirdBean currentChild;
	private SettingManager settingManager;
	private BitmapManager bitmapManager;
	private CacheUtils cacheUtils;
	private RemoteManager remoteManager;
	private UploadManager<Tweet> uploadManager;
	private FleafMediaPlayer<TweetItem> openMediaPlayer;
	private ExecutorService executor;
	private BaseActivity baseActivity;
	private String cameraAction;

	/**
	 * The getters return these lists themselves, so callers fill them directly; clearCache empties
	 * them in place, and references held elsewhere see them empty too.
	 */
	private List<ContactItem> contactItemlist = new ArrayList<ContactItem>();
	private List<ContactGroup> groupList = new ArrayList<ContactGroup>();
	private List<TweetItem> noticeItems = new ArrayList<TweetItem>();
	private List<TagItem> gradeList = new ArrayList<TagItem>();
	private List<TagItem> subjectList = new ArrayList<TagItem>();

	public AppContext() {
		super();
		// 静态初始化（如 FoxToast）在 onCreate 之前就会取实例
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		language = Locale.getDefault().getLanguage();
		// A cached pool that creates threads as needed; getExecutor only creates another one if
		// this field is null.
		executor = Executors.newCachedThreadPool();

		BeanFactoryProxy.registerBean("httpUtils", new HttpUtils());
		BeanFactoryProxy.registerBean("contactService", new ContactServiceImpl());
		BeanFactoryProxy.registerBean("tweetService", new TweetServiceImpl());

		DbManager.init(this);
		getSharedPreferenceUtils();
		settingManager = new SettingManager(this);
		bitmapManager = new BitmapManager();
		cacheUtils = new CacheUtils(this);
		remoteManager = new RemoteManager(this);
		uploadManager = new UploadManager<Tweet>(this);
	}

	/**
	 * 当前账号的偏好设置（"account_settings"）
	 */
	public static SharedPreferenceUtils getSharedPreferenceUtils() {
		// Uses the static instance, so it needs an AppContext to have been constructed; the same
		// store name serves every caller.
		return SharedPreferenceUtils.getInstances("account_settings", instance);
	}

	/**
	 * 已下载云盘文件的记录
	 */
	public static SharedPreferenceUtils getSpUtilForFile() {
		return SharedPreferenceUtils.getInstances("file_settings", instance);
	}

	/**
	 * 当前登录用户，由 "account_settings" 生成，setHost(null) 后重新读取
	 */
	public ContactItem getHost() {
		if (host == null) {
			// Built once from the stored account and reused until setHost(null),
			// setDefaultAccount, removeDefaultAccount or clearAllContextData clears it.
			host = NativeUtils.getInstance(this).getHost();
		}
		return host;
	}

	public void setHost(ContactItem host) {
		this.host = host;
	}

	/**
	 * 把登录得到的账号设为当前账号：写入 "account_settings" 并保存到 tb_account
	 */
	public void setDefaultAccount(SharedPreferenceUtils prefer, Account account) {
		prefer.put("key_user_id", account.getUserId());
		prefer.put("key_name", account.getName());
		prefer.put("key_username", account.getUsername());
		prefer.put("key_password", account.getPassword());
		prefer.put("key_account_name", account.getUsername());
		prefer.put("key_role", account.getRole());
		prefer.put("key_user_school_id", account.getSchoolId());
		prefer.put("key_school_name", account.getSchoolName());
		prefer.put("key_class_id", account.getClassId());
		prefer.put("key_apps", account.getApps());
		prefer.put("key_user_status", account.getStatus());
		prefer.put("key_user_director", account.getDirector());
		prefer.put("key_user_ecampus", account.getEcampus());
		prefer.put("key_mobile", account.getMobile());
		prefer.put("key_email", account.getEmail());
		prefer.put("key_relation", account.getRelation());
		prefer.put("service_name", account.getServiceName());
		prefer.put("TGT", account.getTgt());
		prefer.put("token", account.getToken());
		prefer.put("auth_token", account.getAuthInfo());
		prefer.put("access_token", account.getAccessToken());
		prefer.put("children", account.getChildren());
		prefer.put("canModifyPwd ", account.isCanModifyPwd());
		prefer.put("key_open_reg", account.isOpenReg());
		prefer.put("key_can_bound_account", account.isCanBoundAccount());
		prefer.put("key_cloud_school", account.isCloudSchool());
		// The caches are cleared after the writes, so the getAuthToken call below parses the
		// auth_token just stored rather than the previous account's token.
		host = null;
		authToken = null;
		currentChild = null;
		// the disk APIs (cloud disk, online disk) read the open-platform identity from Constants
		if (getAuthToken() != null) {
			// Runs only when auth_token parses as JSON; otherwise the Constants keep the values
			// they held before.
			Constants.openId = getAuthToken().getOpenId();
			Constants.appkey = getAuthToken().getAppkey();
			Constants.access_token = account.getAccessToken();
		}
		try {
			DbUtils db = DbManager.getCloverDbUtils(this);
			// This changes the Account that was passed in, so after the call the caller's object
			// carries the encrypted password.
			account.setPassword(AesUtils.encrypt(account.getPassword())); // tb_account keeps it encrypted
			// Deleting by userId before saving keeps a single row per user; a failure in either
			// step is only logged, and saveLoginName still runs after it.
			db.delete(Account.class, WhereBuilder.b("userId", "=", account.getUserId()));
			db.save(account);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		getSettingManager().saveLoginName(account.getUserId(), account.getUsername());
	}

	/**
	 * 删除当前账号的登录信息
	 */
	public void removeDefaultAccount() {
		SharedPreferenceUtils prefer = getSharedPreferenceUtils();
		// Read before the loop below sets the keys to null, since the id is needed afterwards to
		// clear that user's records.
		String userId = prefer.getString("key_user_id");
		for (String key : ACCOUNT_KEYS) {
			prefer.put(key, null);
		}
		// With no stored user id there are no records to clear, so the database step is skipped.
		if (!TextUtils.isEmpty(userId)) {
			try {
				DbManager.clearCurUserRecord(this, userId);
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
		}
		host = null;
		authToken = null;
		currentChild = null;
	}

	/**
	 * 退出账号时清除内存中的账号数据与缓存
	 */
	public void clearAllContextData() {
		// Nulling the caches makes the next getHost, getAuthToken or getCurrentChild read the
		// preferences again instead of returning the signed-out account.
		host = null;
		authToken = null;
		currentChild = null;
		clearCache();
		clearJXTCurrentAccout();
		// the circle's new posts were the account's that signs out; the other counts are set at sign-in from its stored messages
		XmppMsgController.jxTweetCounter.set(0);
	}

	/**
	 * 清除联系人、群组、通知等内存缓存
	 */
	public void clearCache() {
		contactItemlist.clear();
		groupList.clear();
		noticeItems.clear();
		gradeList.clear();
		subjectList.clear();
		ImageLoader.getInstance().clearMemoryCache();
	}

	public String getHostRole() {
		return getHost().getRole();
	}

	public boolean isHostTeacher() {
		return getHost().isTeacher();
	}

	/**
	 * 已加入学校（学校编号有效）的账号才有操作权限
	 */
	public boolean OperAuthorVerify() {
		// The host's school id decides it through StringUtils.verfySchoolId, so an account without
		// a valid school gets false.
		return StringUtils.verfySchoolId(getHost().getSchoolId());
	}

	/**
	 * 班主任身份的老师账号
	 */
	public boolean isAuthTeacherAccount() {
		// Both must hold: the host is a teacher and the stored director flag is not 0, the default
		// used when no flag is stored.
		return getHost().isTeacher() && getSharedPreferenceUtils().getInt("key_user_director", 0) != 0;
	}

	/**
	 * 通知版（非家校通版本）
	 */
	public boolean isNoticeVersion() {
		return Constants.SCHOOL_TYPE != CustomVersion.JXT;
	}

	/**
	 * 学校开通了全校通知
	 */
	public boolean isSchoolNotice() {
		// A substring test on the stored app list: with key_apps "notice_all,reply" this and
		// hasPersonReply both return true, and with the default "" both return false.
		return getApps().contains("notice_all");
	}

	/**
	 * 通知版中可以私信回复
	 */
	public boolean hasPersonReply() {
		return getApps().contains("reply");
	}

	/**
	 * 可以创建群组
	 */
	public boolean isCreateForum() {
		return getHost().isTeacher() || getHost().isParent();
	}

	/**
	 * 登录时得到的应用列表（逗号分隔）
	 */
	public String getApps() {
		return getSharedPreferenceUtils().getString("key_apps", "");
	}

	public String getUserMobile() {
		return getSharedPreferenceUtils().getString("key_mobile", "");
	}

	public String getDevicesInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getNotificationTweetCacheName() {
		// One name per host, e.g. host id 42 gives "notification_tweet_42", so accounts on the
		// same device keep their cached notifications apart.
		return "notification_tweet_" + getHost().getId();
	}

	/**
	 * 开放平台令牌（登录返回的 auth），未登录时为 null
	 */
	public AuthTokenBean getAuthToken() {
		if (authToken == null) {
			String json = getSharedPreferenceUtils().getString("auth_token");
			// When nothing JSON-like is stored the field stays null, so each later call tries the
			// parse again.
			if (StringUtils.isJson(json)) {
				authToken = new Gson().fromJson(json, AuthTokenBean.class);
			}
		}
		return authToken;
	}

	/**
	 * 请求 url 时使用的 access_token
	 */
	public String getAccess_Token(String url) {
		return getSharedPreferenceUtils().getString("access_token", "");
	}

	/**
	 * 家长模式下当前的孩子，默认为登录返回的第一个孩子
	 */
	public ChildThirdBean getCurrentChild() {
		if (currentChild == null) {
			String json = getSharedPreferenceUtils().getString("children");
			if (StringUtils.isJson(json)) {
				// The TypeToken keeps the element type, so Gson builds ChildThirdBean objects
				// rather than generic maps.
				List<ChildThirdBean> children = new Gson().fromJson(json,
						new TypeToken<List<ChildThirdBean>>() {}.getType());
				// A missing or empty children list leaves currentChild null until setCurrentChild
				// or a later login stores children.
				if (children != null && !children.isEmpty()) {
					currentChild = children.get(0);
				}
			}
		}
		return currentChild;
	}

	public void setCurrentChild(ChildThirdBean currentChild) {
		this.currentChild = currentChild;
	}

	/**
	 * 业务返回码检查：令牌失效（HTTP 401）时通知主界面重新登录
	 */
	public void checkHttpResponseStatus(int http, int bizCode) {
		// Only a 401 while a user id is still stored sends the broadcast, so a signed-out app does
		// not ask for a new login.
		if (http == 401 && !TextUtils.isEmpty(getSharedPreferenceUtils().getString("key_user_id"))) {
			Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
			// Restricting the broadcast to this package means only this app's receivers see the
			// relogin request.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	public SettingManager getSettingManager() {
		// onCreate normally builds the manager; this null check recreates it for callers that
		// arrive while the field is null.
		if (settingManager == null) {
			settingManager = new SettingManager(this);
		}
		return settingManager;
	}

	public BitmapManager getBitmapManager() {
		if (bitmapManager == null) {
			bitmapManager = new BitmapManager();
		}
		return bitmapManager;
	}

	public CacheUtils getCacheUtils() {
		if (cacheUtils == null) {
			cacheUtils = new CacheUtils(this);
		}
		return cacheUtils;
	}

	public RemoteManager getRemoteManager() {
		if (remoteManager == null) {
			remoteManager = new RemoteManager(this);
		}
		return remoteManager;
	}

	public UploadManager<Tweet> getUploadManager() {
		if (uploadManager == null) {
			uploadManager = new UploadManager<Tweet>(this);
		}
		return uploadManager;
	}

	public FleafMediaPlayer<TweetItem> getOpenMediaPlayer() {
		// Unlike the other managers this player is not made in onCreate; it exists from its first
		// request on.
		if (openMediaPlayer == null) {
			openMediaPlayer = new FleafMediaPlayer<TweetItem>();
		}
		return openMediaPlayer;
	}

	public ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	public void setBaseActivity(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public String getCameraAction() {
		return cameraAction;
	}

	/**
	 * 记录拍照、选图从哪里发起（聊天、随手记等）
	 */
	public void setCameraAction(String cameraAction) {
		this.cameraAction = cameraAction;
	}

	public List<ContactItem> getContactItemlist() {
		return contactItemlist;
	}

	public List<ContactGroup> getGroupList() {
		return groupList;
	}

	public List<TweetItem> getNoticeItems() {
		return noticeItems;
	}

	public List<TagItem> getGradeList() {
		return gradeList;
	}

	public List<TagItem> getSubjectList() {
		return subjectList;
	}
}
