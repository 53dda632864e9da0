/*
 * Reads and writes per-account values in the "account_settings" preferences through
 * SharedPreferenceUtils. Most methods wrap a single key, and a few combine keys into a rule. Keys
 * ending in an underscore are joined with a user id, so each account keeps its own value. Group
 * lists are saved as Gson JSON of GroupInfoModel's current list under the id in key_user_id, and
 * GroupInfoModel reads them back through getGroupInfosJson.
 */
package cn.com.belterix.clover.common;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.model.ContactItem;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.tools.SharedPreferenceUtils;

/**
 * 当前账号的设置，存放在登录时写入的 "account_settings" 中
 */
public class SettingManager {

    /**
     * Prefix joined with a user id, so each user's login name has its own key.
     */
    private static final String KEY_LOGIN_NAME = "key_login_name_";
    private static final String KEY_SPLASH_TIME = "key_splash_time";
    private static final String KEY_GROUP_INFOS = "key_group_infos_";
    private static final String KEY_REFRESH_TAG = "key_refresh_tag";

    private final SharedPreferenceUtils prefer;

    public SettingManager(Context context) {
        prefer = SharedPreferenceUtils.getInstances("account_settings", context);
    }

    /**
     * 家校通服务器地址（以 "/" 结尾）
     */
    public static String getBaseUrl() {
        return UrlConfig.FLEAF_BASE_URL;
    }

    public void putConfig(String key, Object value) {
        prefer.put(key, value);
    }

    public String getString(String key) {
        return prefer.getString(key);
    }

    public String getString(String key, String defValue) {
        return prefer.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return prefer.getBoolean(key);
    }

    public void removeConfig(String key) {
        prefer.put(key, null);
    }

    public void removeConfigs(String... keys) {
        for (String key : keys) {
            prefer.put(key, null);
        }
    }

    public void saveLoginName(String userId, String loginName) {
        prefer.put(KEY_LOGIN_NAME + userId, loginName);
    }

    public String getLoginName(String userId) {
        return prefer.getString(KEY_LOGIN_NAME + userId);
    }

    /**
     * 登录时得到的 CAS TGT
     */
    public String getTGT() {
        return prefer.getString("TGT");
    }

    /**
     * 登录时得到的平台令牌
     */
    public String getPlatFormToken() {
        return prefer.getString("token");
    }

    public boolean isHaveClass() {
        return !TextUtils.isEmpty(prefer.getString("key_class_id"));
    }

    /**
     * 启动图的更新时间与上次不同，需要重新下载启动图
     */
    public boolean isSwitchSplash(long latestTime) {
        // Stores the new time only when it differs, so a second call with the same time returns
        // false; stored 100 with latest 200 returns true and stores 200.
        if (prefer.getLong(KEY_SPLASH_TIME) == latestTime) {
            return false;
        }
        prefer.put(KEY_SPLASH_TIME, latestTime);
        return true;
    }

    /**
     * 已填写真实姓名（不是登录账号本身）
     */
    public boolean isValidName() {
        String name = prefer.getString("key_name");
        // An empty name, or one equal to the username, counts as not filled in.
        return !TextUtils.isEmpty(name) && !name.equals(prefer.getString("key_username"));
    }

    /**
     * 家长需要填写与孩子的关系
     */
    public boolean validateRelation() {
        // Any role other than parent passes; a parent passes only once a relation is stored.
        return prefer.getInt("key_role") != ContactItem.TYPE_PARENT
                || !TextUtils.isEmpty(prefer.getString("key_relation"));
    }

    /**
     * 审核中的学校名
     */
    public String getApprovedSchool() {
        return prefer.getString("key_approved_school");
    }

    public boolean isCanBoundAccount() {
        return prefer.getBoolean("key_can_bound_account");
    }

    public boolean isOpenReg() {
        return prefer.getBoolean("key_open_reg");
    }

    public boolean isCloudSchool() {
        return prefer.getBoolean("key_cloud_school");
    }

    public boolean isWeekCalendar() {
        return prefer.getBoolean("key_week_calendar");
    }

    public boolean needClearMsg() {
        return prefer.getBoolean("key_clear_msg");
    }

    public int getNoticeTitleLimit() {
        // The defaults of 20 and 500 apply when no limit is stored.
        return prefer.getInt("key_notice_title_limit", 20);
    }

    public int getNoticeContentLimit() {
        return prefer.getInt("key_notice_content_limit", 500);
    }

    /**
     * 广告指向活跃度排行（只在网页端打开），这类广告不在客户端打开
     */
    public boolean isActivenessRank(int isMobileClient, String url) {
        // True only when isMobileClient is not 1 and the URL contains "activeness"; a null URL
        // returns false.
        return isMobileClient != 1 && url != null && url.contains("activeness");
    }

    public void setRefreshTag(int tag) {
        prefer.put(KEY_REFRESH_TAG, tag);
    }

    /**
     * 保存当前账号的群组列表
     */
    public void saveGroupInfos() {
        // Serializes whatever list GroupInfoModel returns at this moment, so it must run after the
        // new list is set; the key uses key_user_id from these settings.
        prefer.put(KEY_GROUP_INFOS + prefer.getString("key_user_id"), new Gson().toJson(GroupInfoModel.sInstance.get().getGroupInfos()));
    }

    /**
     * Package-private; GroupInfoModel reads it using the same key that saveGroupInfos writes.
     */
    String getGroupInfosJson() {
        return prefer.getString(KEY_GROUP_INFOS + prefer.getString("key_user_id"));
    }
}
