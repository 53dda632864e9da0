/*
 * Shows short, centred toasts built from the toast_notice layout with a title and an icon.
 * createCustomToast does the building. Each show method picks the warning, error or hook icon,
 * takes the text either as a string or as a string resource id, and shows the toast at once.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

public class ToastUtil {
	
	public static Toast createCustomToast(Context context, String title, int icon_id){    
		Toast notice_toast = new EClassToast(context);
		notice_toast.setGravity(Gravity.CENTER, 0, 0);
		notice_toast.setDuration(Toast.LENGTH_SHORT);    
		// The layout is inflated with a null parent because the view is handed to the toast rather
		// than attached to a hierarchy.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_notice, null);
		TextView notice_title = (TextView)view.findViewById(R.id.title);    
		ImageView notice_icon = (ImageView)view.findViewById(R.id.icon);    
		// The title and icon are set only when given; an empty title or an icon id of 0 leaves the
		// layout's own defaults in place.
		if (!TextUtils.isEmpty(title)) {    
			notice_title.setText(title);    
		}    
		if (icon_id != 0) {    
			notice_icon.setBackgroundResource(icon_id);    
		}    
		notice_toast.setView(view);    
		return notice_toast;    
	}
	
    public static void showNoticeToast(Context context, String title){
	    Toast toast = ToastUtil.createCustomToast(context, title, R.drawable.toast_icon_warning);
	    toast.show();
    }
    
    public static void showErrorToast(Context context, String title){
    	Toast toast = ToastUtil.createCustomToast(context, title, R.drawable.toast_icon_error);
	    toast.show();
    }
    
    public static void showHookToast(Context context, String title){
    	Toast toast = ToastUtil.createCustomToast(context, title, R.drawable.toast_icon_hook);
	    toast.show();
    }
    
    public static void showNoticeToast(Context context, int stringId){
    	// The string resource is resolved first, and an id that does not exist makes getString
    	// throw.
    	Toast toast = ToastUtil.createCustomToast(context, context.getResources().getString(stringId), R.drawable.toast_icon_warning);
	    toast.show();
    }
    
    public static void showErrorToast(Context context, int stringId){
    	Toast toast = ToastUtil.createCustomToast(context, context.getResources().getString(stringId), R.drawable.toast_icon_error);
	    toast.show();
    }
    
    public static void showHookToast(Context context, int stringId){
    	Toast toast = ToastUtil.createCustomToast(context, context.getResources().getString(stringId), R.drawable.toast_icon_hook);
	    toast.show();
    }
    
    /**
     * This is the only variant that replaces the short default duration with the caller's length,
     * set after creation and before show.
     */
    public static void showNoticeToast(Context context, int stringId, int LENGTH){
    	Toast toast = ToastUtil.createCustomToast(context, context.getResources().getString(stringId), R.drawable.toast_icon_warning);
    	toast.setDuration(LENGTH);
	    toast.show();
    }
}
