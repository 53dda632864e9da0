package cn.com.belterix.clover.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Finds a school by name ("select_school") and asks to join it; the school reviews the request,
 * and the account page shows it as under review. Returns RESULT_OK once asked.
 */
public class JoinSchoolView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText etName;
	private ArrayAdapter<String> adapter;
	private final List<String> schoolIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_join_school);
		etName = (EditText) findViewById(R.id.join_school_name);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.join_school_search).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView) findViewById(R.id.join_school_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.join_school_search) {
			finish();
			return;
		}
		// GET lexin/school/list?name=: {code, message, data:[{id, name}]}
		new LexinRequest(this, false, "school/list", "name", etName.getText().toString().trim()) {
			@Override
			protected void onSuccess(JSONObject json) {
				JSONArray list = json.optJSONArray("data");
				schoolIds.clear();
				adapter.clear();
				for (int i = 0; list != null && i < list.length(); i++) {
					schoolIds.add(list.optJSONObject(i).optString("id"));
					adapter.add(list.optJSONObject(i).optString("name"));
				}
				if (schoolIds.isEmpty()) {
					FoxToast.showWarning(JoinSchoolView.this, R.string.join_school_none, Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// POST lexin/u/{uid}/school/join with the school id.
		new LexinRequest(this, true, "u/{uid}/school/join", "schoolId", schoolIds.get(position)) {
			@Override
			protected void onSuccess(JSONObject json) {
				FoxToast.showToast(JoinSchoolView.this, R.string.join_school_sent, Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
