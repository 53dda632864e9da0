package cn.com.belterix.clover.widget;

import android.content.Context;

/**
 * The clover name of the shared loading dialog: the same dialog as
 * com.iflytek.eclass.views.dialogs.LoadingDialog, which does the work.
 */
public class LoadingDialog extends com.iflytek.eclass.views.dialogs.LoadingDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
