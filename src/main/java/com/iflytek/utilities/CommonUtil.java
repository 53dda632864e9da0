/*
 * Static helpers for the class app: opening the profile page, width limits for titles, checks on
 * the current user taken from AppContext or EClassApplication, the placeholder album entry,
 * dialogs, summaries of selected classes, and the app name and version. The class keeps no state
 * of its own; the cached homework-app flag and the logged-in host are read afresh on each call.
 */
package com.iflytek.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;

import java.util.List;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.view.SignatureActivity;

/**
 * 业务相关的通用方法
 */
public class CommonUtil {

    /** 首页"创建相册"入口的 id 和名称，ClassPicturesFragement 以这两者识别它 */
    private static final long CREATE_ALBUM_ID = -2L;
    private static final String CREATE_ALBUM_NAME = "创建相册";
    /** 作业应用安装状态的缓存键（JXTMain 写入） */
    private static final String KEY_HWAPP_INSTALL_STATE = "KEY_HWAPP_INSTALL_STATE";
    /** 超过这个长度的用户 id 是教学平台的长 id */
    private static final int SHORT_ID_MAX_LENGTH = 10;

    /**
     * 打开个人资料页；forResult 为 true 时以 requestCode 等待结果
     */
    public static void goPersonalProfilePage(Context context, Intent intent, String uid, String name,
                                             String roleName, boolean forResult, int requestCode) {
        // setClass replaces any target the caller's intent already had.
        intent.setClass(context, SignatureActivity.class);
        intent.putExtra("key_user_center_id", uid);
        intent.putExtra(SignatureActivity.NAME, name);
        intent.putExtra(SignatureActivity.ROLE, roleName);
        // E.g. an 11-character uid sets isLongId to true; a null uid sets false.
        intent.putExtra("isLongId", uid != null && uid.length() > SHORT_ID_MAX_LENGTH);
        // A result needs an Activity; any other context falls back to a plain start and
        // requestCode is not used.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 标题最多占屏幕宽度的一半，超出部分以省略号显示
     */
    public static void restrictedTextViewWidth(Activity activity, TextView textView) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // E.g. a 1080-pixel-wide screen limits the text to 540 pixels.
        textView.setMaxWidth(width / 2);
    }

    /**
     * 作业应用已安装（JXTMain 缓存的状态）时显示作业标签
     */
    public static boolean showHWTab() {
        Object state = AppContext.getInstance().getCacheUtils().readObject(KEY_HWAPP_INSTALL_STATE);
        // A missing key or a value of another type gives false.
        return state instanceof Boolean && (Boolean) state;
    }

    public static boolean showAssignHWInWindow() {
        return showHWTab();
    }

    public static boolean isStudentOrParent() {
        ContactItem host = AppContext.getInstance().getHost();
        return host.isStudent() || host.isParent();
    }

    public static boolean isCurrentUserCreatedThisAlbum(AlbumModel albumModel) {
        // False for a null album or an album without uid; otherwise compares with the logged-in
        // host's id.
        return albumModel != null && albumModel.getUid() != null
                && albumModel.getUid().equals(AppContext.getInstance().getHost().getId());
    }

    /**
     * 相册列表首位的"创建相册"入口
     */
    public static AlbumModel getCreateAlbum(String classId) {
        AlbumModel model = new AlbumModel();
        // Id -2 together with this name marks the placeholder rather than a real album.
        model.setId(CREATE_ALBUM_ID);
        model.setName(CREATE_ALBUM_NAME);
        model.setClassId(classId);
        return model;
    }

    public static String getBanSpeechNotice() {
        return "您已被禁言，暂时不能进行此操作";
    }

    public static void showTipWhileStudentHasNoClass(Context context) {
        showTipWhileStudentHasNoClass(context, null);
    }

    public static void showTipWhileStudentHasNoClass(Context context, DialogInterface.OnClickListener listener) {
        // Not cancelable, so only OK closes it; a null listener just dismisses.
        new AlertDialog.Builder(context)
                .setMessage("您还没有加入班级，请联系老师将您加入班级")
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * 已选班级的 id，以逗号分隔
     */
    public static String getSelectedClassIdText(List<UserClazzModel> classes) {
        // E.g. selected ids 12 and 15 give "12,15"; a null list or no selection gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        if (classes != null) {
            for (UserClazzModel clazz : classes) {
                if (clazz.isSelectedWhileIsTeacher()) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(clazz.getClassId());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same selection rule as getSelectedClassIdText.
     */
    public static int getSelectedClassNum(List<UserClazzModel> classes) {
        int count = 0;
        if (classes != null) {
            for (UserClazzModel clazz : classes) {
                if (clazz.isSelectedWhileIsTeacher()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean noClassSelected(List<UserClazzModel> classes) {
        return getSelectedClassNum(classes) == 0;
    }

    public static String getAppName() {
        Context context = EClassApplication.getApplication();
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getVersionName() {
        Context context = EClassApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package is not found; callers then get an empty
            // string.
            return "";
        }
    }

    /**
     * 去掉版本号中"-"之后的构建后缀，如 V2.1.0-debug 显示为 V2.1.0
     */
    public static String getVersionText(String text) {
        if (text == null) {
            return "";
        }
        int dash = text.indexOf('-');
        // A dash at index 0 leaves the text unchanged, e.g. "-beta" stays "-beta".
        return dash > 0 ? text.substring(0, dash) : text;
    }

    public static int dip2px(Context context, float dp) {
        return Util.dip2px(context, dp);
    }

    public static String getCurUserId() {
        UserModel user = EClassApplication.getApplication().getCurrentUser();
        // Empty string when no user is logged in.
        return user == null ? "" : user.getUserId();
    }
}
