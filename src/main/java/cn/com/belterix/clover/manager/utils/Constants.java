/*
 * Holds build-time switches, mutable global session values, the system message type groups used
 * for counting and filtering, and helpers that build server URLs and local storage paths. The URL
 * helpers only join strings and check nothing. The path helpers work under a Clover folder on
 * external storage, create folders on demand through mkdirs and return the path text unchanged.
 */
package cn.com.belterix.clover.manager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;

import com.iflytek.JXTMain;
import com.iflytek.eclass.common.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 全局常量与地址拼接
 */
public class Constants {

	/**
	 * true 使用测试服务器，false 使用正式服务器（UrlConfig 按此选择主机名）
	 */
	public static final boolean TEST_IP = false;

	/**
	 * 当前打包的产品版本
	 */
	public static final CustomVersion SCHOOL_TYPE = CustomVersion.JXT;

	/**
	 * 本应用面向的用户类型
	 */
	public static final AppType DEVICE_APP_ROLE = AppType.NORM;

	/**
	 * 登录账号的角色与本应用是否匹配
	 */
	public static boolean isMatching = true;

	/**
	 * noWechatShare checks this value, and an empty value turns sharing to WeChat off.
	 */
	public static final String WEIXIN_APPID = "wx0000000000000000";

	/**
	 * 乐学（校园/区域）服务地址与令牌，由应用列表或预加载配置填入
	 */
	public static String leXueHost = "";
	/**
	 * These are plain mutable statics with no synchronization; they start empty and keep whatever
	 * was last written.
	 */
	public static String leXueToken = "";
	public static String xkHost = "";

	/**
	 * 网盘授权信息
	 */
	public static String openId = "";
	public static String appkey = "";
	public static String access_token = "";
	public static long request_iflytek_auth_time = 0;

	/**
	 * 计入消息数的系统消息类型
	 */
	public static final String[] pm = { SysType.NEW_PM.getSysTypeValue(),
			SysType.APPLY_SUCCESS.getSysTypeValue(), SysType.APPLY_FAIL.getSysTypeValue() };

	/**
	 * 计入站内信数的系统消息类型
	 */
	public static final String[] letter = { SysType.GROUP_NAME_CHANGE.getSysTypeValue(),
			SysType.GROUP_MEM_REMOVE.getSysTypeValue(), SysType.GROUP_REMOVE.getSysTypeValue(),
			SysType.FRIEND_REMOVE.getSysTypeValue(), SysType.CLASS_REMOVE.getSysTypeValue() };

	/**
	 * 计入“与我相关”数的系统消息类型
	 */
	public static final String[] relatedMe = { SysType.JX_COMMENT.getSysTypeValue(),
			SysType.JX_PRAISE.getSysTypeValue(), SysType.NOTICE_RECEIPT.getSysTypeValue() };

	/**
	 * 不参与聊天记录同步的系统消息类型
	 */
	public static final List<String> filters = Arrays.asList(
			SysType.NEW_APPLY.getSysTypeValue(), SysType.APPLY_SUCCESS.getSysTypeValue(),
			SysType.APPLY_FAIL.getSysTypeValue(), SysType.FRIEND_REMOVE.getSysTypeValue(),
			SysType.GROUP_REMOVE.getSysTypeValue(), SysType.GROUP_MEM_REMOVE.getSysTypeValue(),
			SysType.GROUP_NAME_CHANGE.getSysTypeValue(), SysType.CLASS_REMOVE.getSysTypeValue(),
			SysType.USER_REMOVED.getSysTypeValue(), SysType.MAIL_CHANGE.getSysTypeValue(),
			SysType.CHANGE_PASSWORD.getSysTypeValue(), SysType.FEED_DEL.getSysTypeValue());

	/**
	 * 登录后的主界面
	 */
	public static Class<?> getMainClazz() {
		return JXTMain.class;
	}

	public static String buildAvatarUrl(String host, String uid) {
		return host + "services/lexin/u/" + uid + "/avatar";
	}

	public static String buildBigAvatarUrl(String host, String uid) {
		return host + "services/lexin/u/" + uid + "/avatar/big";
	}

	public static String buildGroupAvatarUrl(String host, String groupId) {
		return host + "services/lexin/group/" + groupId + "/avatar";
	}

	public static String buildThumbPictureUrl(String host, String fileId) {
		return host + "services/lexin/file/" + fileId + "/thumb";
	}

	public static String buildFileUrl(String host, String fileId) {
		return host + "services/lexin/file/" + fileId;
	}

	public static String buildUpLoadFileUrl(String host, String uid) {
		return host + "services/lexin/u/" + uid + "/file/upload";
	}

	public static String buildLoadTimeWebUrl(String host, String uid, String date, String classId) {
		// date and classId are appended to the query unencoded, so values containing & or spaces
		// change the query.
		return host + "services/lexin/u/" + uid + "/timetable/web?date=" + date + "&classId=" + classId;
	}

	public static String buildAvatarUrl4LeXue(String leXueHost, String uid) {
		// Uses the separate leXueHost value and adds a slash itself, whereas the other helpers
		// need a host that already ends with a separator.
		return leXueHost + "/open/userAvatar.do?userId=" + uid;
	}

	public static String buildFriendInviteUrl() {
		// Built from UrlConfig's base URL and the current host user's id, not from a passed-in
		// host.
		return UrlConfig.FLEAF_BASE_URL + "services/lexin/invite?uid="
				+ AppContext.getInstance().getHost().getId();
	}

	/**
	 * 聊天图片处理后在内存缓存中的键，url 为空时不缓存
	 */
	public static String getChatResBmUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// For example abc gives chat_res_abc.
		return "chat_res_" + url;
	}

	/**
	 * 不能分享到微信时为 true
	 */
	public static boolean noWechatShare() {
		return TextUtils.isEmpty(WEIXIN_APPID);
	}

	private static String buildRootPath() {
		// Ends with a separator, so callers append folder names directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Clover" + File.separator;
	}

	private static String mkdirs(String path) {
		File dir = new File(path);
		// The result of mkdirs is not checked, so the path is returned even if the folder could
		// not be created.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 班级文件下载目录，以分隔符结尾
	 */
	public static String buildFilePath() {
		return mkdirs(buildRootPath() + "files" + File.separator);
	}

	/**
	 * 网盘文件下载目录（按用户、按网盘区分），不以分隔符结尾
	 */
	public static String buildOnlineDiskFilePath(String uid, String diskId) {
		// For uid u1 and diskId d2 this gives <root>disk/u1/d2, and any missing levels are
		// created.
		return mkdirs(buildRootPath() + "disk" + File.separator + uid + File.separator + diskId);
	}

	/**
	 * 联系人头像目录，以分隔符结尾
	 */
	public static String buildContactPhotoPath() {
		return mkdirs(buildRootPath() + "photo" + File.separator);
	}

	/**
	 * 拍照或裁剪得到的原图的完整路径
	 */
	public static String buildOriginPictureName(String name) {
		// Creates the camera folder and returns it joined with the given file name; the file
		// itself is not created.
		return mkdirs(buildRootPath() + "camera" + File.separator) + name;
	}

	/**
	 * 把应用图标写成文件（分享时的默认缩略图），返回其路径
	 */
	public static String getDefaultLanucherBitmapPath(Context context) {
		String path = buildContactPhotoPath() + "ic_launcher.png";
		File file = new File(path);
		// The icon is written only the first time, and later calls just return the path.
		if (!file.exists()) {
			Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
			// Only a bitmap icon is saved, so for other drawable kinds the returned path may point
			// to no file.
			if (icon instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless and ignores the quality value, so 100 does not change the
					// output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					// Write errors are only printed, and the path is still returned.
					e.printStackTrace();
				}
			}
		}
		return path;
	}
}
