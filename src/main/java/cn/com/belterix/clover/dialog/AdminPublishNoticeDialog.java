package cn.com.belterix.clover.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

/**
 * Asks an administrator to confirm a notice sent to the whole school. "Do not ask again", if
 * ticked when confirming, turns the question off (key_disable_admin_pub_notice_dialog).
 */
public class AdminPublishNoticeDialog extends FoxConfirmDialog {

	private final CheckBox cbNoMore;

	public AdminPublishNoticeDialog(Context context) {
		super(context, R.string.sys_exit_title, R.string.admin_pub_notice_confirm);
		cbNoMore = new CheckBox(context);
		cbNoMore.setText(R.string.admin_pub_notice_no_more);
		root.addView(cbNoMore, root.getChildCount() - 1);
	}

	@Override
	public FoxConfirmDialog setOnPositiveButtonClickListener(final DialogInterface.OnClickListener listener) {
		return super.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cbNoMore.isChecked()) {
					AppContext.getSharedPreferenceUtils().put("key_disable_admin_pub_notice_dialog", true);
				}
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
	}
}
