/*
 * Shows short messages in one shared view, inflated once from the widget toast layout, whose text
 * and background colour are rewritten on each call. Plain messages go through makeToast with a
 * green background and sit near the top, below the header. Bottom exceptions go through toast with
 * an orange background, and other exceptions and warnings are handed to ToastUtil. Each path that
 * touches the shared view calls getInstance first, because makeToast and toast read foxToast
 * without creating it.
 */
package com.valtanex.toast;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.utilities.ToastUtil;
import com.utils.StringUtils;

/**
 * <b>description:</b><br>
 * toast总是显示在屏幕宽度内
 *
 */
public class FoxToast {
	private static FoxToast foxToast;
	private static Context context=AppContext.getInstance();
	/**
	 * Top offset that makeToast uses when it gets y == -1; the constructor sets it.
	 */
	private static float headerHeight;
	private View view;
	private TextView tvContent;

	private static IToast iToast;
	private static final int exceptionColor = R.color.orange_normal;

	private FoxToast(Context context) {
		// Below density 2, the native bar height is added to the header dimension so the toast
		// clears both; at density 2 or above, only the header dimension is used.
		if (UIhelper.getDensity() < 2f) {
			headerHeight = context.getResources().getDimension(
					R.dimen.widget_header_height_dimen) + UIhelper.getNativeBarHeight();	
		} else {
			headerHeight = context.getResources().getDimension(
					R.dimen.widget_header_height_dimen);
		}
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.widget_toast, null);	
		}
		if (tvContent == null) {
			tvContent = (TextView) view.findViewById(R.id.widget_toast_content);
		}
	}

	private static void getInstance(){
		if(foxToast == null){
			foxToast = new FoxToast(AppContext.getInstance());
		}
	}

	private static void toast(Context context,CharSequence text, int duration){
		getInstance();
		foxToast.tvContent.setText(text);

		// Unlike makeToast, this fetches and reconfigures the toast on every call, cancelling any
		// toast already showing.
		IToast toast=ToastFactory.getInstance(context);
		toast.cancel();
		toast.setView(foxToast.view);
		toast.setDuration(duration);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	/**
	 * Only the first call builds and places iToast. Later calls just swap the text and show the
	 * same toast again, so the x, y, duration and padding from that first call stay in force.
	 */
	private static void makeToast(float x, float y, String text, int duration) {
		Context cxt=AppContext.getInstance();
		if ( iToast == null) {	    	
			iToast = ToastFactory.getInstance(context);
			iToast.cancel();
						
			DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
			if (dm.density <= 2f) {

				// At density 1.5 this gives 6 px of padding on each side; denser screens keep the
				// layout's own padding.
				int pad = (int)(4f * dm.density);
				foxToast.view.setPadding(pad, pad , pad, pad);
			}

			foxToast.tvContent.setText(text);
			// The minimum width is the full screen width in pixels, so the toast spans the screen.
			foxToast.view.setMinimumWidth(dm.widthPixels);
			iToast.setView(foxToast.view);
			iToast.setDuration(duration);

			// y == -1 places the toast just below the header
			if (y == -1) {
				iToast.setGravity(Gravity.TOP, (int)x, (int)headerHeight);
			}else {
				iToast.setGravity(Gravity.TOP, (int)x, (int)y);
			}

		} else {
			foxToast.tvContent.setText(text);
		}
		iToast.show();
	}
		
	public static void showToast(Context cxt, CharSequence text, int duration) {
		getInstance();
		// Null or empty text shows nothing.
		if (!StringUtils.isEmpty(text)) {
			foxToast.tvContent.setBackgroundColor(context.getResources().getColor(R.color.green));
			makeToast( 0, -1, text.toString(), duration);
		}
	}

	public static void showToast(Context cxt, int resource, int duration) {
		getInstance();
		if (context != null ) {
			String text = context.getString(resource);
			foxToast.tvContent.setBackgroundColor(context.getResources().getColor(R.color.green));
			makeToast( 0, -1, text, duration);
		}
	}
	
	public static void showExceptionAtBottom(Context cxt, CharSequence text, int duration) {
		getInstance();
		// Unlike showToast, there is no empty-text check here.
		foxToast.tvContent.setBackgroundColor(context.getResources().getColor(exceptionColor));
		toast(context, text, duration);
	}
	
	public static void showException(Context cxt, CharSequence text, int duration) {
		if (!StringUtils.isEmpty(text)) {
			ToastUtil.showErrorToast(AppContext.getInstance(), text.toString());
		}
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
}
