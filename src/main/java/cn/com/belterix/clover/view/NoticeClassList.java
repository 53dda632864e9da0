/*
 * Lists, one line per class, how many receivers of a notice have read it and how many have not.
 * onCreate wires the back button, gives the list an empty string adapter and sends a request for
 * the notice id taken from the intent. Each entry of the reply's data array is formatted through
 * the notice_class_read string and appended to the adapter, which redraws the list.
 */
package cn.com.belterix.clover.view;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseActivity;

/**
 * The classes a notice ("id") went to, each with how many of its receivers have read it.
 */
public class NoticeClassList extends BaseActivity {

	/**
	 * Filled only by the request callback; it starts empty, so the list shows nothing until the
	 * reply arrives.
	 */
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_notice_class_list);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.notice_class_list)).setAdapter(adapter);
		// GET lexin/u/{uid}/notice/{id}/classes: {code, data:[{className, readCount, notReadCount}]}
		new LexinRequest(this, false, "u/{uid}/notice/" + getIntent().getStringExtra("id") + "/classes") {
			@Override
			protected void onSuccess(JSONObject json) {
				JSONArray list = json.optJSONArray("data");
				// A missing or non-array data field gives null, which ends the loop at once and
				// leaves the list empty.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject c = list.optJSONObject(i);
					// A missing count reads as optInt's default of 0.
					int read = c.optInt("readCount");
					adapter.add(getString(R.string.notice_class_read, c.optString("className"), read,
							c.optInt("notReadCount")));
				}
			}
		}.execute();
	}
}
