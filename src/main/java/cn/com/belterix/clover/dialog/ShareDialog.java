package cn.com.belterix.clover.dialog;

import android.content.Context;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Confirms sharing a file: the file name as content, a remark field and a tip under it (the
 * count of characters typed).
 */
public class ShareDialog extends FoxConfirmDialog {

	private final EditText etRemark;
	private final TextView tvTip;

	public ShareDialog(Context context) {
		super(context, "", "");
		etRemark = setEditTextVisbile();
		tvTip = new TextView(context);
		tvTip.setGravity(Gravity.END);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		tvTip.setPadding(pad, 0, pad, pad / 2);
		root.addView(tvTip, root.getChildCount() - 1);
	}

	public String getEditTextValue() {
		return etRemark.getText().toString();
	}

	public void setETHint(String hint) {
		etRemark.setHint(hint);
	}

	public void setETTextWatcher(TextWatcher watcher) {
		etRemark.addTextChangedListener(watcher);
	}

	public void setTipText(String text) {
		tvTip.setText(text);
	}

	public void setTipColor(int color) {
		tvTip.setTextColor(color);
	}

	/** The listener itself closes the dialog, so that a remark that is too long keeps it open. */
	public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
		btnPositive.setOnClickListener(listener);
	}

	public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
		btnNegative.setOnClickListener(listener);
	}
}
