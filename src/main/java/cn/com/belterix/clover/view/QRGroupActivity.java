/*
 * Shows the name of the group from the groupCode extra, a GroupQRModel, and joins it by its id
 * when join is tapped. The button is disabled for the duration of the request; success reports and
 * closes the screen, and failure enables the button again.
 */
package cn.com.belterix.clover.view;

import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Opened by a scanned group code ("groupCode" extra, a GroupQRModel): joins that group on
 * request.
 */
public class QRGroupActivity extends BaseActivity implements View.OnClickListener {

	private GroupQRModel group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qr_group);
		// The extra is required: its name is read straight away.
		group = (GroupQRModel) getIntent().getSerializableExtra("groupCode");
		((TextView) findViewById(R.id.qr_group_code)).setText(group.getName());
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.qr_group_join).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Any view but the join button is the back button.
		if (v.getId() != R.id.qr_group_join) {
			finish();
			return;
		}
		v.setEnabled(false);
		// POST lexin/u/{uid}/group/join with the group id.
		new LexinRequest(this, true, "u/{uid}/group/join", "groupId", group.getId()) {
			@Override
			protected void onSuccess(JSONObject json) {
				FoxToast.showToast(QRGroupActivity.this, R.string.join_group_success, Toast.LENGTH_SHORT);
				// Unlike the class join, no result code is set for the caller.
				finish();
			}

			@Override
			protected void onFailure(String message) {
				// The base failure handling runs first, then the button is re-enabled for a retry.
				super.onFailure(message);
				v.setEnabled(true);
			}
		}.execute();
	}
}
