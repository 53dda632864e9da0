/*
 * A single process-wide instance that collects app-level helpers: the logged-in user read from the
 * "account_settings" preferences, the notification manager, per-user notification settings from
 * the app database, a ServiceBuilder, the XMPP account id and DB tool, and the marker in
 * MessageCache for the chat now on screen. Most helpers are created on first request and kept for
 * the life of the instance. The instance keeps the Context from the first getInstance call,
 * falling back to AppContext when that is null; later contexts are ignored.
 */
package cn.com.belterix.clover.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.MessageCache;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.media.FoxBitmap;
import com.tools.SharedPreferenceUtils;

/**
 * 应用的常用工具类
 */
public class NativeUtils {
    private SharedPreferenceUtils sharedPreferenceUtils;
    private DbUtils db;
    private NativeSetting nativeSetting;
    private static NativeUtils nativeUtils;
    private ServiceBuilder serviceBuilder;

    /**
     * 正在消息列表界面的界面id 针对单聊：接受者id
     * 群聊：groupId
     */
    public void addMsgCache( String fId, String groupId){
        // At least one id must be non-empty; groupId takes priority, so a group chat caches its
        // group id even when fId is also given.
        if (TextUtils.isEmpty(fId) && TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("fId,groupId the two parameters can not be all empty!");
        }
        if (!TextUtils.isEmpty(groupId)){
            MessageCache.getInstance().addCache(groupId);
        }else {
            MessageCache.getInstance().addCache(fId);
        }
    }

    /**
     * 角标清除，清除掉缓存
     */
    public void clearMsgCache(){
        // Clearing is done by caching an empty string, not by removing an entry.
        MessageCache.getInstance().addCache("");
    }

    private Context context;

    private NativeUtils(Context context) {
        this.context = context;
    }

    public static NativeUtils getInstance(Context context){
        if (context == null){
            context = AppContext.getInstance();
        }
        // Only the first call creates the instance, so the Context passed later has no effect.
        if (nativeUtils == null){
            nativeUtils = new NativeUtils(context);
        }
        return  nativeUtils;
    }

    private NotificationManager notificationManager;

    public NotificationManager getNotificationManager() {
        // Stays null when no context is held; otherwise the system service is fetched once and
        // reused.
        if (notificationManager == null &&  context != null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 获得当前APP登陆用户的联系信息
     * @return ContactItem
     */
    public ContactItem getHost() {
        // Builds a new ContactItem from preferences on every call, so changes to the stored
        // account show at once; the director and ecampus values are stored as ints, where a
        // missing key defaults to 0 and reads as false.
        ContactItem contact = new ContactItem();
        contact.setId(getSharedPreferenceUtils().getString("key_user_id"));
        contact.setName(getSharedPreferenceUtils().getString("key_name"));
        contact.setUserName(getSharedPreferenceUtils().getString("key_username"));
        contact.setType(getSharedPreferenceUtils().getInt("key_role"));
        contact.setDirector(getSharedPreferenceUtils().getInt("key_user_director",0)!=0);
        contact.setSchoolId(getSharedPreferenceUtils().getString("key_user_school_id"));
        contact.setStatus(getSharedPreferenceUtils().getString("key_user_status"));
        contact.setEcampus(getSharedPreferenceUtils().getInt("key_user_ecampus",0) != 0);
        contact.setClassId(getSharedPreferenceUtils().getString("key_class_id"));
        contact.setApps(getSharedPreferenceUtils().getString("key_apps"));

        // The photo is only a FoxBitmap carrying the user id.
        FoxBitmap fb = new FoxBitmap();
        fb.setId(contact.getId());
        contact.setPhoto(fb);
        return contact;
    }
    /**
     * sp
     * @return SharedPreferenceUtils
     */
    public SharedPreferenceUtils getSharedPreferenceUtils() {
        if (sharedPreferenceUtils == null ) {
            sharedPreferenceUtils = SharedPreferenceUtils.getInstances("account_settings", context);
        }
        return sharedPreferenceUtils;
    }


    /**
     * 获得当前登陆账号的本地设置
     * @return NativeSetting
     */
    public NativeSetting getNativeSettings() {
        //首先，如果原始设置，直接返回原始设置
        if (nativeSetting != null) {
            // Only a value set through setNativeSetting is returned here; settings read from the
            // database are not stored in this field, so each call without one queries again.
            return nativeSetting;
        }
        if (db == null) {
            db = DbManager.getCloverDbUtils(context);
        }
        //然后，查询数据库,如果数据库没有，返回默认设置
        WhereBuilder where = WhereBuilder.b("userId", "=", getHost().getId());
        NativeSetting setting = null;
        try {
            setting = db.findFirst(NativeSetting.class, where);
        } catch (DbException e) {
            // A database error is logged and handled like a missing row, so the defaults below are
            // returned.
            LogUtils.e(e.getMessage());
        }
       if(setting == null){
            // Every reminder and notice type defaults to on when no row exists for the user.
            setting = new NativeSetting();
            setting.setIsSoundRemind(true);
            setting.setIsVibrationRemind(true);
            setting.setHomeWorkNotice(true);
            setting.setIsTweet(true);
            setting.setInfoNotice(true);
            setting.setGroupNotice(true);
            setting.setWeiKeNotice(true);
            setting.setExamNotice(true);
           setting.setAtMeNotice(true);
        }
        return setting;
    }

    /**
     * Once set, getNativeSettings returns this object without a database query; setting null
     * brings back the database lookup.
     */
    public  void setNativeSetting(NativeSetting nativeSetting){
        this.nativeSetting = nativeSetting;
    }


    /**
     * 获得业务逻辑类
     * @return ServiceBuilder
     */
    public ServiceBuilder getServiceBuilder() {
        if (serviceBuilder == null) {
            serviceBuilder = new ServiceBuilder();
        }
        return serviceBuilder;
    }

    /**
     * 获得XMPP账号信息:userId@servername
     */
    public String getXmppAccountId() {
        String uid = getHost().getId();
        String servername = getSharedPreferenceUtils().getString("service_name");
        // An empty or missing stored name falls back to the default, e.g. user id "1001" gives
        // "1001@" followed by DEFAULT_XMPP_SERVERNAME.
        if (TextUtils.isEmpty(servername)) {
            servername = XmppConnectTool.DEFAULT_XMPP_SERVERNAME;
        }
        return uid + "@" + servername;
    }

    public XmppDbTool getXmppDbInstance() {
        // Passes the Context held by this instance, i.e. the one from the first getInstance call.
        return XmppDbTool.getInstance(context);
    }
}
