package cn.com.belterix.clover.album.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.common.gallery.ChatGalleryHelp;
import cn.com.belterix.clover.common.gallery.CommenGalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryHelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.PersonalInfoActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.FoxToast;

import com.elrazo.multiselectalbum.AlbumActivity;
import com.elrazo.multiselectalbum.PhotoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.CaptureActivity;
import com.iflytek.JXTMenuClickListener;
import com.iflytek.JXTPathMenuWindow;
import com.iflytek.eclass.media.VideoPlayerView;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.ClassCenterView;
import com.iflytek.eclass.views.FeedPublishedView;
import com.tools.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Navigation and screen helpers of the main shell.
 */
public class UIhelper {

	/** request code of the QR scanner; its text comes back as the extra "result" */
	public static final int REQUEST_SCAN_QR = 4;
	/** request code of the camera; the picture is at the path startActionCamera returned */
	public static final int REQUEST_CAMERA = 1;

	/** the screen that opened the album picker, brought back by goBack */
	private static Class<? extends Activity> pickerCaller;

	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	public static float getDensity() {
		return getMetrics().density;
	}

	public static int dpToPx(int dp) {
		return (int) (dp * getDensity() + 0.5f);
	}

	/**
	 * Height of the status bar.
	 */
	public static int getNativeBarHeight() {
		Context context = AppContext.getInstance();
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	private static DisplayMetrics getMetrics() {
		return AppContext.getInstance().getResources().getDisplayMetrics();
	}

	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Whether the app of the given package is installed.
	 */
	public static boolean isAvilible(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The user has no class yet.
	 */
	public static void showClassListException(Context context) {
		FoxToast.showWarning(context, R.string.ex_class_list_empty, Toast.LENGTH_SHORT);
	}

	/**
	 * The user has no student (archive) record yet.
	 */
	public static void showAddonListException(Context context) {
		FoxToast.showWarning(context, R.string.ex_addon_list_empty, Toast.LENGTH_SHORT);
	}

	/**
	 * The account has not joined a class or school: offers to join one. A listener given replaces
	 * the default action of the confirm button.
	 */
	public static void showJoinClassDialog(final Activity activity, DialogInterface.OnClickListener listener) {
		if (activity == null || activity.isFinishing())
			return;
		FoxConfirmDialog dialog = new FoxConfirmDialog(activity, R.string.warning, R.string.re_join_hint);
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					toJoinClassOrSchool(activity);
				}
			};
		}
		dialog.setOnPositiveButtonClickListener(listener).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	/**
	 * Opens the account page, where the school and class are joined.
	 */
	public static void toJoinClassOrSchool(Activity activity) {
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		intent.putExtra("tel", AppContext.getInstance().getUserMobile());
		intent.putExtra("userName", AppContext.getInstance().getHost().getUserName());
		activity.startActivity(intent);
	}

	/**
	 * The account's role does not match this app: asks the user to sign in again.
	 */
	public static void showReloginTips(Activity activity, int role) {
		if (activity == null || activity.isFinishing())
			return;
		FoxConfirmDialog dialog = new FoxConfirmDialog(activity, R.string.warning, R.string.relogin_dialog_content);
		dialog.setOnPositiveButtonClickListener(null).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	/**
	 * The small badge of a role: teacher, parent or student; no badge otherwise.
	 */
	public static void setRoleImage(ImageView imageView, String roleName) {
		if (imageView == null)
			return;
		if ("teacher".equals(roleName)) {
			imageView.setImageResource(R.drawable.icon_role_teacher);
		} else if ("parent".equals(roleName)) {
			imageView.setImageResource(R.drawable.icon_role_parent);
		} else if ("student".equals(roleName)) {
			imageView.setImageResource(R.drawable.icon_role_student);
		} else {
			imageView.setVisibility(View.GONE);
			return;
		}
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * The icon of a file type, by its extension.
	 */
	public static Bitmap getFileBm(Context context, String ext) {
		String e = ext == null ? "" : ext.toLowerCase();
		int res;
		if (e.equals("doc") || e.equals("docx") || e.equals("wps") || e.equals("txt") || e.equals("pdf")) {
			res = R.drawable.office_ico_word_s;
		} else if (e.equals("ppt") || e.equals("pptx")) {
			res = R.drawable.office_ico_ppt_s;
		} else if (e.equals("icw")) {
			res = R.drawable.office_ico_icw_s;
		} else if (e.equals("folder") || e.equals("zip")) {
			res = R.drawable.icon_file_folder;
		} else if (FileUtils.isImage(e) || FileUtils.isVideo(e) || FileUtils.isAudio(e)) {
			res = R.drawable.img_file;
		} else {
			res = R.drawable.clouddisk_other;
		}
		return BitmapFactory.decodeResource(context.getResources(), res);
	}

	/**
	 * Shows a fragment over the activity's content, in fragment_container where the screen has
	 * one; back returns to what was there.
	 */
	public static void addFragmentToStack(FragmentActivity activity, Fragment fragment) {
		if (activity == null)
			return;
		int container = activity.findViewById(R.id.fragment_container) != null
				? R.id.fragment_container : android.R.id.content;
		activity.getSupportFragmentManager().beginTransaction()
				.replace(container, fragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/**
	 * Like addFragmentToStack, with the screen change animated.
	 */
	public static void toAddFragmentToStack(FragmentActivity activity, Fragment fragment) {
		if (activity == null)
			return;
		int container = activity.findViewById(R.id.fragment_container) != null
				? R.id.fragment_container : android.R.id.content;
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
						android.R.anim.fade_in, android.R.anim.fade_out)
				.replace(container, fragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/**
	 * Shows pictures (or chat files) full screen, starting at position.
	 */
	public static void showPicInGallery(Context context, int type, int position, GalleryParam... params) {
		FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context
				: AppContext.getInstance().getBaseActivity();
		if (activity == null || params == null || params.length == 0)
			return;
		GalleryHelper helper = type == GalleryType.chatImages.getType() ? new ChatGalleryHelp()
				: new CommenGalleryHelper();
		GalleryFragment fragment = GalleryFragment.newInstance(helper, Arrays.asList(params));
		fragment.setGotoPage(position);
		addFragmentToStack(activity, fragment);
	}

	/**
	 * Shows one of the pictures chosen for a post.
	 */
	public static void lookPictureAtIndex(Activity activity, int position) {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra("ID", position);
		activity.startActivity(intent);
	}

	/**
	 * Opens a web page in the app; the map holds FleafWebView's extras (key_url, key_title,
	 * key_share_able, key_web_from...).
	 */
	public static void goToWebView(Context context, Map<String, Object> extras) {
		Intent intent = new Intent(context, FleafWebView.class);
		for (Map.Entry<String, Object> entry : extras.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				intent.putExtra(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(entry.getKey(), (Integer) value);
			} else if (value instanceof Serializable) {
				intent.putExtra(entry.getKey(), String.valueOf(value));
			}
		}
		startActivity(context, intent);
	}

	public static void goToWebView(Context context, String url, String title, boolean shareAble) {
		goToWebView(context, url, title, shareAble, false);
	}

	public static void goToWebView(Context context, String url, String title, boolean shareAble,
			boolean fromJXH5AppsFragment) {
		Intent intent = new Intent(context, FleafWebView.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_title", title);
		intent.putExtra("key_share_able", shareAble);
		intent.putExtra("fromJXH5AppsFragment", fromJXH5AppsFragment);
		startActivity(context, intent);
	}

	/**
	 * Opens a web page that needs its own user agent.
	 */
	public static void goToWebView(Context context, String url, String title, String userAgent) {
		Intent intent = new Intent(context, FleafWebView.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_title", title);
		intent.putExtra("key_user_agent", userAgent);
		startActivity(context, intent);
	}

	/**
	 * Opens a link (an ad, a link in a text) in the app's web view.
	 */
	public static void loadDateWithUrl(Context context, String url, String title) {
		Intent intent = new Intent(context, FleafWebView.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_title", title);
		intent.putExtra("loadData", true);
		startActivity(context, intent);
	}

	/**
	 * Opens an unpacked folder: its first web page in the web view.
	 */
	public static void startFolderPreview(Context context, String folderPath) {
		File folder = new File(folderPath);
		File page = null;
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".html") || name.endsWith(".htm"))) {
					if (page == null || name.startsWith("index"))
						page = f;
				}
			}
		}
		if (page == null) {
			FoxToast.showWarning(context, context.getString(R.string.the_file_not_open, folder.getName()),
					Toast.LENGTH_SHORT);
			return;
		}
		loadDateWithUrl(context, Uri.fromFile(page).toString(), folder.getName());
	}

	public static void toVideoPlayView(Context context, String url, String title) {
		Intent intent = new Intent(context, VideoPlayerView.class);
		intent.putExtra("videopath", url);
		intent.putExtra("key_title", title);
		startActivity(context, intent);
	}

	/**
	 * Opens a user's profile card; fromThird marks a platform (long) user id.
	 */
	public static void toSinature(Context context, String userId, String name, String roleName,
			boolean fromThird) {
		Intent intent = new Intent(context, SignatureActivity.class);
		intent.putExtra("key_user_center_id", userId);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.putExtra(SignatureActivity.ROLE, roleName);
		intent.putExtra("fromThird", fromThird);
		intent.putExtra("isLongId", fromThird);
		startActivity(context, intent);
	}

	/**
	 * Opens a user's space: the posts the user published.
	 */
	public static void toUserCenter(Activity activity, String suid, String role, String name) {
		Intent intent = new Intent(activity, FeedPublishedView.class);
		intent.putExtra("user_id", suid);
		intent.putExtra("user_name", name);
		activity.startActivity(intent);
	}

	/**
	 * Opens the class files, where the transfers show their progress.
	 */
	public static void gotoClassFilesDown(Activity activity, int modeId) {
		Intent intent = new Intent(activity, ClassCenterView.class);
		intent.putExtra("defPage", 1);
		activity.startActivity(intent);
	}

	/**
	 * Opens the QR scanner; its text comes back to onActivityResult with REQUEST_SCAN_QR.
	 */
	public static void StartActionForScanQR(Activity activity) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		activity.startActivityForResult(intent, REQUEST_SCAN_QR);
	}

	/**
	 * Takes a picture with the camera into a new file, whose path is returned; the result comes
	 * back to onActivityResult with REQUEST_CAMERA.
	 */
	public static String startActionCamera(Activity activity, String action) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		AppContext.getInstance().setCameraAction(action);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return file.getPath();
	}

	/**
	 * Opens the album picker; the chosen pictures stay in Bimp and goBack returns to the caller.
	 */
	public static void startTakePicture(Activity activity, String action) {
		startTakePicture(activity, action, new Bundle());
	}

	/**
	 * Opens the album picker with extras for it (gId and sId, the group and board to save in).
	 */
	public static void startTakePicture(Activity activity, String action, Bundle extras) {
		pickerCaller = activity.getClass();
		AppContext.getInstance().setCameraAction(action);
		Intent intent = new Intent(activity, AlbumActivity.class);
		intent.setAction(action);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	/**
	 * Leaves the album picker for the screen that opened it, which gets the new intent.
	 */
	public static void goBack(Activity activity) {
		backToPickerCaller(activity, null);
	}

	/**
	 * Leaves the video picker; whether the option was checked goes back as "option_checked".
	 */
	public static void goBack(Activity activity, boolean optionIsChecked) {
		Intent intent = new Intent();
		intent.putExtra("option_checked", optionIsChecked);
		backToPickerCaller(activity, intent);
	}

	/**
	 * Leaves the album picker with the chosen group album, as "album".
	 */
	public static void goBack(Activity activity, Serializable albumItem) {
		Intent intent = new Intent();
		intent.putExtra("album", albumItem);
		backToPickerCaller(activity, intent);
	}

	private static void backToPickerCaller(Activity activity, Intent intent) {
		if (pickerCaller != null) {
			if (intent == null)
				intent = new Intent();
			intent.setClass(activity, pickerCaller);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	/**
	 * The header's plus button opens the publish menu.
	 */
	public static void headerRivPlusPermission(final Activity activity, final View plus, boolean show) {
		if (plus == null)
			return;
		plus.setVisibility(show ? View.VISIBLE : View.GONE);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JXTPathMenuWindow menu = new JXTPathMenuWindow(activity, plus);
				menu.setOnMenuClickListener(new JXTMenuClickListener());
				menu.show();
			}
		});
	}

	/**
	 * For a parent with more than one child, the header's left button picks the child whose
	 * classes are shown.
	 */
	public static void headerLeftParentPermission(final Activity activity, View left) {
		if (left == null)
			return;
		final List<ChildThirdBean> children = getChildren();
		if (!AppContext.getInstance().getHost().isParent() || children == null || children.size() < 2) {
			left.setVisibility(View.GONE);
			return;
		}
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] names = new String[children.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = children.get(i).getName();
				}
				new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EClassApplication.getApplication().switchChildUser(children.get(which));
						activity.recreate();
					}
				}).show();
			}
		});
	}

	private static List<ChildThirdBean> getChildren() {
		String json = AppContext.getSharedPreferenceUtils().getString("children");
		if (TextUtils.isEmpty(json))
			return null;
		return new Gson().fromJson(json, new TypeToken<List<ChildThirdBean>>() {}.getType());
	}

	/**
	 * Dark status bar text on MIUI; false elsewhere.
	 */
	public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
		if (window == null)
			return false;
		try {
			Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
			Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
			setExtraFlags.invoke(window, dark ? flag : 0, flag);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Dark status bar text on Flyme; false elsewhere.
	 */
	public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
		if (window == null)
			return false;
		try {
			WindowManager.LayoutParams lp = window.getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
			window.setAttributes(lp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
