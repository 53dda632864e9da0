package cn.com.belterix.clover.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Shows the text of a scanned code that is neither a link nor a class or group code, with a
 * button that copies it.
 */
public class QRScanActivity extends BaseActivity implements View.OnClickListener {

	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qr_scan);
		text = getIntent().getStringExtra("text");
		((TextView) findViewById(R.id.qr_scan_text)).setText(text);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.qr_scan_copy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qr_scan_copy) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText("qr", text));
			FoxToast.showToast(this, R.string.qr_scan_copied, Toast.LENGTH_SHORT);
		} else {
			finish();
		}
	}
}
