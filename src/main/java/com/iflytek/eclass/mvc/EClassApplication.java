/*
 * Holds the process-wide state of the app: the signed-in user, their classes and add-ons, login
 * and offline flags, cookies, a shared HTTP client and image display options. onCreate sets up the
 * image loader, app config, statistics, recorder and databases once per process, and other code
 * reaches the instance through getApplication. Getters for the user and class lists ask
 * LoginController to reload from the latest saved login account when their values are empty. In
 * parent mode the current child's id and name replace the user's. Signing out goes through
 * clearJXTCurrentAccout, which empties this state so the next user read triggers that reload.
 */
package com.iflytek.eclass.mvc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.manager.utils.Constants;

import com.iflytek.eclass.AppConfig;
import com.iflytek.eclass.cache.LocalDbManager;
import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.LoginController;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.AddonModel;
import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.ArchiveUserModel;
import com.iflytek.eclass.models.AvatarModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UpdateModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.utilities.AppInfoUtil;
import com.iflytek.eclass.utilities.AsyncHttpWrapper;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.LoginView;
import com.iflytek.eclass.views.RemindView;
import com.iflytek.recinbox.bl.record.RecorderManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.uploadservice.UploadService;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tools.CacheUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此类描述的是: 应用初始化相关的
 */
public class EClassApplication extends Application {
	public static final int CONNECT_TIME_OUT = 25000;
	/**
	 * EClassApplication
	 *
	 * @fields mApplication
	 */
	private static EClassApplication mApplication;
    /**
     * HttpClient
     *
     * @fields clientWrapper
     */
	private AsyncHttpWrapper clientWrapper;
    /**
     * 当前登录用户
     * @fields currentUser
     */
    private UserModel currentUser = new UserModel();

    /**
     * 存储的是学生用户档案信息
     */
    private ArchiveUserModel studentUser = new ArchiveUserModel();
    /**
     * 用户所授班级
     */
    private List<UserClazzModel> classList = new ArrayList<UserClazzModel>();
    /**
     * 用户所在班级
     */
    private List<AddonModel> addonList = new ArrayList<AddonModel>();
    /**
     * 用户所任教班级
     */
    private List<UserClazzModel> userSubjectList = new ArrayList<UserClazzModel>();
   /**
    * 应用列表
    */
	private HashMap<String,AppSourceModel> appSourceMap = new HashMap<String, AppSourceModel>() ;
    /**
     * 应用版本信息
     *
     * @fields update
     */
    private UpdateModel update = new UpdateModel();
    /**
     * 是否登陆
     *
     * @fields isLogin
     */
    private boolean isLogin = false;
    /**
     * 启动Servie的Action
     *
     * @fields intentAction
     */
    private String intentAction = "";
    /**
     * 启动Activity的标识
     *
     * @fields intentId
     */
    private int intentId = -1;
	private String token = "";			
    /**
     * RemindView main create
     *
     * @fields isRemindViewCreate
     */
	private RemindView isRemindViewCreate = null;
	/**
	 * Umeng统计渠道
	 * */
	private String channelName = "";
    /**
     * 消息提醒是否开启
     *
     * @fields authInfoSms
     */
    private boolean authInfoSms = true;
	/**
	 * 短链接地址
	 * */
	private String shortUrl;

	/**
	 * Stays null until setApplist is called, so getApplist can return null.
	 */
	private ArrayList<ClassApp> applist = null;
	/**
	 * 离线登录标志
	 */
	private boolean mOfflineLogin = false;

	public String curGroupClassId;

	
	/**
	 * The first instance constructed registers itself as the singleton; onCreate later reassigns
	 * it unconditionally, so the system-created instance is the one kept.
	 */
	public EClassApplication() {
        if (mApplication == null)
            mApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
		mApplication = this;
		// ImageLoader.getInstance() is a process-wide singleton, so configuring it here once
		// covers every option set built by the getters below.
		initImageLoader(getApplicationContext());

		// Sets the static namespace that UploadService uses, once per process start.
		UploadService.NAMESPACE = "this_is_upload_service" ;
		AppInfoUtil.getAppInfo(this);
		AppConfig.initInstance(this);
        //Debug模式，发布产品时候设置为false
        FlowerCollector.setDebugMode(false);
        //capture uncaught exception(捕获未经处理异常), default is false
        FlowerCollector.setCaptureUncaughtException(true);
		// Recorder, upload database and local database are created here so they exist for the
		// whole process lifetime.
		RecorderManager.createInstance(this);
		EclassDbManager.initDB(this);
		LocalDbManager.INSTANCE.init();

    }
	
	/**
	 * Returns the registered instance; if none exists yet, one is constructed directly, and the
	 * constructor registers it.
	 */
	public static EClassApplication getApplication() {
		if (mApplication == null)
			mApplication = new EClassApplication();
        return mApplication;
    }

	/**
	 * 设置离线登录标志，true才能进入离线模式
	 */
	public void setOfflineLoginFlag(boolean flag) {
		mOfflineLogin = flag;
	}

	/**
	 * 是否使用离线登录
	 */
	public boolean isOfflineLogin() {
		return mOfflineLogin;
	}

	/**
	 * Lazily creates the shared client and resets its time-out to 10 000 ms (10 s) on every call;
	 * onLowMemory and onTerminate null the field, so the next call builds a fresh client.
	 */
	public AsyncHttpWrapper getClient() {
        if (clientWrapper == null)
            clientWrapper = new AsyncHttpWrapper();
		clientWrapper.setTimeOut(10*1000);
        return clientWrapper;
    }

	/**
	 * Stores the current RemindView so other code can look it up; null means none is registered.
	 */
	public void setRemindViewCreate(RemindView isFlag){
		isRemindViewCreate = isFlag ;
	}
	public RemindView getRemindViewCreate(){
		return isRemindViewCreate ;
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Cancels in-flight requests; the empty catch also absorbs the NullPointerException raised
        // when no client has been created yet.
        try {
            clientWrapper.cancelAllRequests(true);
        } catch (Exception e) {
        }
        clientWrapper = null;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            clientWrapper.cancelAllRequests(true);
        } catch (Exception e) {
        }
        clientWrapper = null;
        try {
            // Stops the background service by its action; a failure is only printed so termination
            // continues.
            EClassService.exitApp(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
    /**
     * Disk cache is capped at 50 MiB (52 428 800 bytes) and 100 files, whichever comes first, with
     * MD5-named files. Downloads use a 5 s connect and 30 s read time-out on 3 threads just below
     * normal priority. Memory uses an LRU cache of 10 MiB holding one decoded size per URI.
     */
    public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 1);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.diskCacheFileCount(100); // 100 files

		config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)); // connectTimeout (5 s),
																				// readTimeout
																		// (30 s)

		config.threadPoolSize(3);
		config.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
		config.memoryCacheSize(10 * 1024 * 1024);
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
    
    /**
     * List thumbnails: memory-only caching, RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888), one placeholder for loading, failure and empty URI, exact scaling and EXIF
     * orientation applied.
     */
    public DisplayImageOptions getAlbumListOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(false).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.half_rect_bg)
				.showImageOnFail(R.drawable.half_rect_bg)
				.showImageForEmptyUri(R.drawable.half_rect_bg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true).resetViewBeforeLoading(true).build();
		return options;
	}

    /**
     * Same decoding as the list options but with no placeholders, for full pager pages.
     */
    public DisplayImageOptions getAlbumPagerOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(false).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true).build();
		return options;
	}
    
    /**
     * Crops to a circle and caches only in memory, so the image is fetched again after the process
     * restarts.
     */
    public DisplayImageOptions getCircleImageOptions(){
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(false)
        .displayer(new CircleBitmapDisplayer())
        .resetViewBeforeLoading(true)
        .build();
    	return options;
    }
    
    /**
     * Rounds corners by 3 dp, converted to pixels through Util.dip2px for this display, and caches
     * on disk and in memory.
     */
    public DisplayImageOptions getOptionsForRoundRectAvatar() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(Util.dip2px(this, 3)))
				.resetViewBeforeLoading(true).build();
		return options;
	}

	/**
	 * Memory-only, with no placeholder; the view is cleared before each load so a recycled view
	 * doesn't show the previous avatar.
	 */
	public DisplayImageOptions getOptionsForAvatar(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(false).cacheInMemory(true)
				.resetViewBeforeLoading(true).build();
		return options;
	}

    /**
     * 封面图片，显示时调暗
     */
    public DisplayImageOptions getCoverOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        // LightingColorFilter maps each RGB channel c to c × 0x66/0xFF + 0x44:
                        // white 255 becomes 102 + 68 = 170 and black 0 becomes 68, so the cover is
                        // darkened and its contrast compressed.
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        drawable.setColorFilter(new LightingColorFilter(0xFF666666, 0x444444));
                        imageAware.setImageDrawable(drawable);
                    }
                })
				.build();
        return options;
    }

    /**
     * Cached on disk and in memory; a placeholder shows only while loading, not on failure.
     */
    public DisplayImageOptions getOptionsForThumb() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.showImageOnLoading(R.drawable.half_rect_bg)
                .resetViewBeforeLoading(true)
                .build();
		return options;
	}

	/**
	 * 获取原图的DisplayImageOptions
	 */
	public DisplayImageOptions getOptionsForOriginal() {
		// Full-size images: both caches, exact scaling, RGB_565 to halve memory per pixel, and
		// EXIF orientation applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		return options;
	}

	/**
	 * Static, so every instance and every request in the process shares one cookie set; the key is
	 * the cookie name and the value is the text after its first '='.
	 */
	private static HashMap<String, String> CookieContiner = new HashMap<>();

	/**
	 * Only the leading name=value piece of each Set-Cookie header is stored; attributes such as
	 * Path are skipped. A piece without '=' is stored with an empty value. For "a=b=c" the value
	 * "b=c" is kept. A later header overwrites an earlier entry with the same key.
	 */
	public  void SaveCookies(HttpResponse httpResponse){
		// getHeaders returns every Set-Cookie header in the response, one entry per cookie.
		Header[] headers=httpResponse.getHeaders("Set-Cookie");		
		String tmp=headers.toString();
		if(headers!=null){
			for(int i=0;i<headers.length;i++){
				String[] s=headers[i].getValue().split(";");
				for(int j=0;j<1;j++){
					String[] kv=s[j].split("=", 2);
					String key=(kv[0]).trim();
					String val=kv.length > 1? kv[1].trim() : "";
					CookieContiner.put(key, val);				
				}			
			}	
		}	
	}
	/**
	 * Joins every stored cookie as name=value followed by a semicolon, e.g. {sid=42, lang=en}
	 * gives "sid=42;lang=en;" in HashMap order, which is unspecified. With nothing stored, a
	 * Cookie header with an empty value is still added.
	 */
	public void AddCookies(HttpRequestBase httpRequestBase){
		StringBuilder sb=new StringBuilder();		
		Iterator iter = CookieContiner.entrySet().iterator(); 
		while (iter.hasNext()) { 
		    Map.Entry entry = (Map.Entry) iter.next(); 
		    String key=entry.getKey().toString();
		    String val=entry.getValue().toString();
		    sb.append(key);
		    sb.append("=");	    
		    sb.append(val);
			sb.append(";");	    
		}	
		httpRequestBase.addHeader("Cookie", sb.toString());
	}
	
	/**
	 * Only affects later AddCookies calls; requests already built keep their header.
	 */
	public void clearCookies(){
		CookieContiner.clear();
		
	}
	/**
	 * Makes the child the current identity: stores it in AppContext, rewrites the current user's
	 * id and name in place, and replaces classList and addonList with one entry each built from
	 * the child's first class. The child must have at least one class, or get(0) fails.
	 */
	public void switchChildUser(ChildThirdBean child){
		AppContext.getInstance().setCurrentChild(child);
		UserModel userModel = getCurrentUser();
		userModel.setUserId(child.getSchoolUserId());
		userModel.setUserName(child.getName());
		setCurrentUser(userModel);
		ArrayList<UserClazzModel> classModels=new ArrayList<UserClazzModel>();
		UserClazzModel clazzModel = new UserClazzModel();
		clazzModel.setClassId(child.getClasses().get(0).getClassId());
		clazzModel.setClassName(child.getClasses().get(0).getClassName());
		classModels.add(clazzModel);
		setClassList(classModels);
		List<AddonModel> addonModelList = new ArrayList<>();
		AddonModel addonModel = new AddonModel();
		addonModel.setClassName(child.getClasses().get(0).getClassName());
		addonModel.setUserName(child.getName());
		addonModel.setUserId(child.getSchoolUserId());
		addonModelList.add(addonModel);
		setAddonList(addonModelList);
	}
	/**
	 * Builds a new UserModel for display. For a parent it uses the current child's school user id,
	 * name and one avatar URL for all three sizes; with no current child the model is returned
	 * empty. Otherwise it copies id, name and role from getCurrentUser, using the host photo URL
	 * for all sizes if present, else the stored avatar.
	 */
	public UserModel buildUserModelByRole(){
		boolean isParent = AppContext.getInstance().getHost().isParent();
		UserModel user_module = new UserModel();
		if(isParent){
			ChildThirdBean child = AppContext.getInstance().getCurrentChild();
			if(child!=null){
				String avatar = Constants.buildAvatarUrl(UrlConfig.FLEAF_BASE_URL, child.getId());
				AvatarModel avatarModel = new AvatarModel();
				avatarModel.setSmall(avatar);
				avatarModel.setLarge(avatar);
				avatarModel.setMiddle(avatar);
				user_module.setAvatar(avatarModel);
				user_module.setUserId(child.getSchoolUserId());
				user_module.setUserName(child.getName());
			}
		}else {
			UserModel curUser = EClassApplication.getApplication().getCurrentUser();
			user_module.setUserId(curUser.getUserId());
			user_module.setUserName(curUser.getUserName());
			user_module.setRoleName(curUser.getRoleName());
			FoxBitmap photo = AppContext.getInstance().getHost().getPhoto();
			if(photo!=null){
				AvatarModel avatarModel = new AvatarModel();
				String avatarUrl = photo.getUrl();
				avatarModel.setSmall(avatarUrl);
				avatarModel.setLarge(avatarUrl);
				avatarModel.setMiddle(avatarUrl);
				user_module.setAvatar(avatarModel);
			}else {
				user_module.setAvatar(curUser.getAvatar());
			}
		}
		return user_module;
	}

    /**
     * 本地没有账号信息时，从数据库恢复
     */
	public UserModel getCurrentUser() {
		// A null or blank user id triggers a reload from the latest login account. The field is
		// read again afterwards, so whatever that reload assigns is returned.
		if (currentUser == null || TextUtils.isEmpty(currentUser.getUserId())) {
            LoginController.initGlobalVariablesFromDb(SettingsManager.getLatestLoginAccount());
        }
		// In parent mode, the current child's id and name overwrite the stored user's fields on
		// every call. A child with a blank school id leaves them unchanged.
		if(AppContext.getInstance().getHost().isParent()&&currentUser!=null){
			ChildThirdBean child = AppContext.getInstance().getCurrentChild();
			if(child!=null&&StringUtils.isNotBlank(child.getSchoolUserId())){
				currentUser.setUserId(child.getSchoolUserId());
				currentUser.setUserName(child.getName());
			}
		}
		return currentUser;
	}

	public void setCurrentUser(UserModel currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * Reloads on a null or empty list, as getCurrentUser does; if the reload sets nothing, the
	 * empty list is returned.
	 */
	public List<UserClazzModel> getClassList() {
		if(classList == null || Util.isEmptyList(classList))
			LoginController.initGlobalVariablesFromDb(SettingsManager.getLatestLoginAccount());

		return classList;
	}

	public void setClassList(List<UserClazzModel> classList) {
		this.classList = classList;
	}

	public List<UserClazzModel> getUserSubjectList() {
		if(userSubjectList == null || Util.isEmptyList(userSubjectList))
			LoginController.initGlobalVariablesFromDb(SettingsManager.getLatestLoginAccount());
		return userSubjectList;
	}

	public void setUserSubjectList(List<UserClazzModel> userSubjectList) {
		this.userSubjectList = userSubjectList;
	}

	/**
	 * Unlike the class lists, no reload is attempted here, so an empty list stays empty.
	 */
	public List<AddonModel> getAddonList() {
		return addonList;
	}

	public void setAddonList(List<AddonModel> addonList) {
		this.addonList = addonList;
	}

	public UpdateModel getUpdate() {
		return update;
	}

	public void setUpdate(UpdateModel update) {
		this.update = update;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getIntentAction() {
		return intentAction;
	}

	public void setIntentAction(String intentAction) {
		this.intentAction = intentAction;
	}

	/**
	 * Defaults to -1 when no activity id has been set.
	 */
	public int getIntentId() {
		return intentId;
	}

	public void setIntentId(int intentId) {
		this.intentId = intentId;
	}

	public ArchiveUserModel getStudentUser() {
		return studentUser;
	}

	public void setStudentUser(ArchiveUserModel studentUser) {
		this.studentUser = studentUser;
	}
	public FeedModel curFeedModel;

	/**
	 * The token comes from AppContext per base URL.
	 */
	public String getToken(String baseUrl) {
		return AppContext.getInstance().getAccess_Token(baseUrl);
	}


	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns the cached channel name. When it is empty, it reads the name from the application's
	 * manifest meta-data and caches it. If the package info or meta-data is missing, the field
	 * stays empty and the lookup repeats on the next call.
	 */
	public String getChannelName(){
		if(this.channelName != null && this.channelName.length()>0) {

		}else{
			PackageManager pm = getPackageManager();
			if (pm != null)
			{
				ApplicationInfo appInfo = null;
				try {
					appInfo = pm.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (appInfo != null) {
					if (appInfo.metaData != null) {
						this.channelName = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
					}
				}
			}
		}
		return this.channelName;
	}

	public void setChannelName(String name) {
		this.channelName = name;
	}

	public String getShortUrl(){return shortUrl;}

	public void setShortUrl(String shortUrl){
		this.shortUrl = shortUrl;
	}

	public boolean isAuthInfoSms() {
		return authInfoSms;
	}

	public void setAuthInfoSms(boolean authInfoSms) {
		this.authInfoSms = authInfoSms;
	}


	@Override
	public Display getDisplay(){
		WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	public ArrayList<ClassApp> getApplist() {
		return applist;
	}

	public void setApplist(ArrayList<ClassApp> applist) {
		this.applist = applist;
	}

	/**
	 * 是否符合离线状态
	 */
	public boolean checkOfflineStatus() {
		// True only when setOfflineLoginFlag(true) was called and Util.isNetOn() also reports
		// true.
		return isOfflineLogin() && Util.isNetOn();
	}

	/**
	 * Resets the user, add-on and class lists and both login flags, releases the audio player,
	 * turns auto-login off and drops decoded bitmaps from memory. Because the user id is now
	 * empty, the next getCurrentUser call tries to reload from the latest saved login account.
	 */
	public void clearJXTCurrentAccout() {
		//清除用户信息
		setCurrentUser(new UserModel());
		setAddonList(new ArrayList<AddonModel>());
		setClassList(new ArrayList<UserClazzModel>());
		setLogin(false);
		setOfflineLoginFlag(false);
		PlayAudioManager.getInstance().getAudioPlayer().release();
		SettingsManager.setAutoLogin(false);
		ImageLoader.getInstance().clearMemoryCache();
	}


	/**
	 * Clears state before opening LoginView with a settings action. When called from an
	 * InsideActivity, that activity is asked to kill all activities.
	 */
	public void logout(Context context) {
		clearJXTCurrentAccout();
		//重新登录
		Intent intent = new Intent();
		intent.setClass(context, LoginView.class);
		intent.setAction("com.eclass.views.loginview:settings");
		context.startActivity(intent);

		if (context instanceof InsideActivity)
			((InsideActivity) context).killAllActivity();
	}

	/**
	 * 下载应用应该传的Bundle中的参数
	 */
	public Bundle getAppBundle(String paramInfo) {
		// paramInfo is a comma-separated list of exact key names with no trimming, so " uid" with
		// a space won't match. For example, "buid,classIds" puts uid and the classIds list, then
		// the four common keys. A null or empty paramInfo yields only baseurl, token, uid and
		// userId.
		Bundle b = new Bundle();

		if (null != paramInfo && paramInfo.length() > 0){
			ArrayList<String> classIds = new ArrayList<String>(), classNames = new ArrayList<String>(), classPhases = new ArrayList<String>();
			// The three lists are filled in step from getClassList, which may reload from the
			// database, so index i refers to the same class in each.
			for (ClazzModel clazz : getClassList()) {
				classIds.add(clazz.getClassId());
				classNames.add(clazz.getClassName());
				classPhases.add(clazz.getPhase());
			}
			List<String> param = Arrays.asList(paramInfo.split(","));

			if (param.contains("userId")) {
				b.putString("userId", getCurrentUser().getUserId());
			}

			if (param.contains("uid")) {
				b.putString("uid", getCurrentUser().getUserId());
			}

			if (param.contains("roleName")) {
				b.putString("roleName", getCurrentUser().getRoleName());
			}

			if (param.contains("role")) {
				b.putString("role", getCurrentUser().getRoleName());
			}

			if (param.contains("classIds")) {
				b.putStringArrayList("classIds", classIds);
			}

			if (param.contains("classNames")) {
				b.putStringArrayList("classNames", classNames);
			}

			if (param.contains("classPhases")) {
				b.putStringArrayList("classPhases", classPhases);
			}

			if (param.contains("homeworkBaseUrl")) {
				b.putString("homeworkBaseUrl", UrlConfig.getUrlWithAppkey(UrlConfig.AppBaseConfig));
			}

			if (param.contains("mobile")) {
				b.putString("mobile", getCurrentUser().getMobile()); //电话号码
			}

			// 带 b 前缀的参数映射到无前缀的键
			if (param.contains("buid")) {
				b.putString("uid", getCurrentUser().getUserId());
			}

			if (param.contains("brole")) {
				b.putString("role", getCurrentUser().getRoleName());
			}

			if (param.contains("bclassIds")) {
				b.putStringArrayList("classIds", classIds);
			}

			if (param.contains("bclassNames")) {
				b.putStringArrayList("classNames", classNames);
			}

			if (param.contains("bclassPhases")) {
				b.putStringArrayList("classPhases", classPhases);
			}

			if (param.contains("bbaseurl")) {
				b.putString("baseurl", UrlConfig.getUrlWithAppkey(UrlConfig.AppBaseConfig));
			}

			if (param.contains("btoken")) {
				b.putString("token", getToken(UrlConfig.AppBaseConfig));
			}

			if(param.contains("bhomeworkBaseUrl")){
				b.putString("homeworkBaseUrl", UrlConfig.getUrlWithAppkey(UrlConfig.AppBaseConfig));
			}
			if(param.contains("bmobile")){
				b.putString("mobile", getCurrentUser().getMobile());
			}
		}

		//公用参数，总是写入
		b.putString("baseurl", UrlConfig.getUrlWithAppkey(UrlConfig.AppBaseConfig));
		b.putString("token", getToken(UrlConfig.AppBaseConfig));

		b.putString("uid", getCurrentUser().getUserId());
		b.putString("userId",getCurrentUser().getUserId());

		return b;
	}
	
	/**
	 * A blank user id does nothing. FLAG_ACTIVITY_NEW_TASK is required because the activity is
	 * started from the Application rather than from an Activity.
	 */
	public void toFeedPublishedView(String viewUserId,String name,String avatarUrl){
		if(!StringUtils.isBlank(viewUserId)){
			Intent intent = new Intent();
			intent.setClass(EClassApplication.this, FeedPublishedView.class);
			intent.putExtra("user_id", viewUserId);
			intent.putExtra("user_name", name);
			intent.putExtra("key_url", avatarUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Merges the models into the map by app key: a duplicate key keeps the later model, and
	 * entries missing from the list are kept. The whole map is then saved to the disk cache unless
	 * it is empty. A null or empty list only re-saves what is already there.
	 */
	public void setAppSourceMap(List<AppSourceModel> sourceList){
		if(!CollectionUtils.isEmpty(sourceList)){
			for(AppSourceModel sourceModel : sourceList){
				appSourceMap.put(sourceModel.getAppKey(),sourceModel);
			}
		}

		if(!CollectionUtils.isEmpty(appSourceMap)){
			CacheUtils cacheUtils = AppContext.getInstance().getCacheUtils() ;
			cacheUtils.saveObject(appSourceMap, "APP_SOURCE_CACHE_NAME");
		}
	}

	/**
	 * When the in-memory map is empty, restores it from the disk cache written by setAppSourceMap;
	 * a missing cache or a null read leaves the empty map.
	 */
	public HashMap<String,AppSourceModel> getAppSourceMap(){
		if(CollectionUtils.isEmpty(appSourceMap)){
			CacheUtils cacheUtils = AppContext.getInstance().getCacheUtils() ;
			if(cacheUtils.isExistDataCache("APP_SOURCE_CACHE_NAME")){
				@SuppressWarnings("unchecked")
				HashMap<String, AppSourceModel> list = (HashMap<String, AppSourceModel>) cacheUtils.readObject("APP_SOURCE_CACHE_NAME");
				if(list!=null){
					appSourceMap = list ;
				}
			}
		}
		return appSourceMap;
	}




}
