/*
 * Static helpers that show messages either in one shared custom toast view or through ToastUtil. A
 * single FoxToast instance is created on first use and holds the inflated widget_toast view and
 * its text view. The showToast variants paint that view green and pass it to makeToast, which
 * keeps one Toast at the top below the header height. showExceptionAtBottom paints it orange and
 * shows a new Toast along the bottom edge. showException and showWarning hand the text or resource
 * to ToastUtil's error and notice toasts.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.utilities.ToastUtil;
import com.utils.StringUtils;

public class FoxToast {
	
	/**
	 * Top offset in pixels that makeToast uses when y is -1; at screen density below 2 the
	 * constructor adds UIhelper.getNativeBarHeight().
	 */
	private static float headerHeight;
	private static Context context = AppContext.getInstance();
	private static FoxToast foxToast;

	private View view;
	private TextView tvContent;
	
	private FoxToast(Context context) {
		if (UIhelper.getDensity() < 2) {
			headerHeight = context.getResources().getDimension(
					R.dimen.widget_header_height_dimen) + UIhelper.getNativeBarHeight();
		} else {
			headerHeight = context.getResources().getDimension(
					R.dimen.widget_header_height_dimen);
		}
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.widget_toast,
					null);
		}
		if (tvContent == null) {
			tvContent = (TextView) view.findViewById(R.id.widget_toast_content);
		}
	}
	
	/**
	 * Returns nothing and only fills the static foxToast, so every method that reads foxToast
	 * calls it first.
	 */
	private static void getInstance() {
		if(foxToast == null) {
			foxToast = new FoxToast(AppContext.getInstance());
		}
	}
	
	/**
	 * Creates a new Toast on each call, placed at the bottom and stretched to full width.
	 */
	private static void toast(Context context,CharSequence text, int duration) {
		getInstance();
		
		foxToast.tvContent.setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(foxToast.view);
		toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * Exceptions and warnings use the same orange colour resource.
	 */
	private static final int exceptionColor = R.color.orange_normal;
	private static final int warningColor = R.color.orange_normal;

	/**
	 * The message is drawn with the application context held in the static field, not with cxt;
	 * empty text shows nothing.
	 */
	public static void showToast(Context cxt, CharSequence text, int duration) {
		getInstance();

		if (!StringUtils.isEmpty(text)) {
			foxToast.tvContent.setBackgroundColor(context.getResources().getColor(R.color.green));
			makeToast(0, -1, text.toString(), duration);
		}
	}

	public static void showToast(Context cxt, int resource, int duration) {
		getInstance();

		if (context != null) {
			String text = context.getString(resource);
			foxToast.tvContent.setBackgroundColor(context.getResources().getColor(R.color.green));
			makeToast(0, -1, text, duration);
		}
	}

	public static void showException(Context cxt, CharSequence text, int duration) {
		if (!StringUtils.isEmpty(text)) {
			ToastUtil.showErrorToast(AppContext.getInstance(), text.toString());
		}
	}
	public static void showExceptionAtBottom(Context cxt, CharSequence text, int duration) {
		getInstance();

		foxToast.tvContent.setBackgroundColor(context.getResources().getColor(exceptionColor));
		toast(context, text, duration);
	}

	public static void showException(Context cxt, int resource, int duration) {
		ToastUtil.showErrorToast(AppContext.getInstance(), resource);
	}

	public static void showWarning(Context cxt, CharSequence text, int duration) {
		if (!StringUtils.isEmpty(text)) {
			ToastUtil.showNoticeToast(cxt, text.toString());
		}
	}

	public static void showWarning(Context cxt, int resource, int duration) {
		ToastUtil.showNoticeToast(cxt, resource);
	}
	
	private static Toast toast;
	/**
	 * The Toast is created once and reused: only the first call sets duration, padding, width and
	 * gravity, and later calls just replace the text and show it again.
	 */
	private static void makeToast(float x, float y, String text, int duration) {
		Context cxt = AppContext.getInstance();
		
		if(toast == null) {
			toast = new Toast(cxt);
			toast.setDuration(duration);
			DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
			if(dm.density <= 2) {
				// Example: at density 1.5 the padding is (int) 6.0 = 6 px on each side; at
				// densities above 2 no padding is set.
				int padding = (int) (4*dm.density);
				foxToast.view.setPadding(padding, padding, padding, padding);
			}
			foxToast.tvContent.setText(text);
			foxToast.view.setMinimumWidth(dm.widthPixels);
			toast.setView(foxToast.view);
			// y 为 -1 时显示在标题栏下方
			if(y == -1) {
				toast.setGravity(Gravity.TOP, (int)x, (int)headerHeight);
			}else {
				toast.setGravity(Gravity.TOP, (int)x, (int)y);
			}
		}else {
			foxToast.tvContent.setText(text);
		}
		
		toast.show();
	}
	
	
}
