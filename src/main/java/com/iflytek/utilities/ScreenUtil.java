/*
 * Gives screen height and width in pixels, taken from the default display and kept in static
 * fields after the first lookup, plus the physical diagonal in inches. A value of zero or below
 * counts as not yet loaded, so the first call queries the WindowManager.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**   
 * 获得屏幕信息
 */
public class ScreenUtil {
	/*
	 * 屏幕高度
	 */
	private static int height = -1;
	/*
	 * 屏幕宽度
	 */
	private static int width = -1;
	/*
	 * 显示器尺寸
	 */
	private static float screenSize = -1f;
	

	public static int getHeight(Context context) {
		// Cached on first use, so it keeps the orientation in effect at that time.
		return height > 0 ? height : refreshHeight(context);
	}

	public static int getWidth(Context context) {
		return width > 0 ? width : refreshWidth(context);
	}
	
	public static double getScreenSize(Context context){
		return screenSize > 0 ? screenSize : refreshScreenSize(context);
		
	}

	private static int refreshHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		return height;
	}

	private static int refreshWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		return width;
	}
	
	
	private static double refreshScreenSize(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		float dens = metric.density;
		// Diagonal in pixels divided by 160 times the density gives inches, e.g. 1080x1920 at
		// density 3 gives about 2203 / 480 ≈ 4.59. The result is not stored in the field, so each
		// call recomputes it.
		double diagonal = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		double screenSize = diagonal / (160 * dens);
		return screenSize;
	}

}
