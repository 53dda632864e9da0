package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;

/**
 * The menu of what to share with the class: a document (respondFile), a picture (respondPic)
 * or a video (respondVideo); each row goes to the given click listener.
 */
public class ClassFilePopupWindow extends PopupWindow {

	public ClassFilePopupWindow(Context context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.window_class_file, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.respondFile).setOnClickListener(listener);
		getContentView().findViewById(R.id.respondPic).setOnClickListener(listener);
		getContentView().findViewById(R.id.respondVideo).setOnClickListener(listener);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
