package com.iflytek.eclass.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast of ToastUtil, which gives it the toast_notice view.
 */
public class EClassToast extends Toast {

	public EClassToast(Context context) {
		super(context);
	}
}
