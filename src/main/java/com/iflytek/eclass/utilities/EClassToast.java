package com.iflytek.eclass.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast of ToastUtil: a newly shown one replaces the one still on screen.
 */
public class EClassToast extends Toast {

	private static Toast sShowing;

	public EClassToast(Context context) {
		super(context);
	}

	@Override
	public void show() {
		if (sShowing != null) {
			sShowing.cancel();
		}
		sShowing = this;
		super.show();
	}
}
