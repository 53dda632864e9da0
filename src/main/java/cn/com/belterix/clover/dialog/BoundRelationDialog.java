package cn.com.belterix.clover.dialog;

import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.LexinRequest;

/**
 * Asks a parent how they are related to their child and binds the chosen relation on the
 * server. Subclasses extend boundRelation to keep the relation locally as well.
 */
public class BoundRelationDialog extends Dialog implements AdapterView.OnItemClickListener {

	private final String[] relations;

	public BoundRelationDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bound_relation);
		relations = context.getResources().getStringArray(R.array.bound_relations);
		ListView listView = (ListView) findViewById(R.id.bound_relation_list);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, relations));
		listView.setOnItemClickListener(this);
		((TextView) findViewById(R.id.bound_relation_title)).setText(R.string.bound_relation_title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boundRelation(relations[position]);
	}

	/** Sends the relation to the server (POST lexin/u/{uid}/relation) and closes the dialog. */
	protected void boundRelation(String relation) {
		dismiss();
		new LexinRequest(getContext(), true, "u/{uid}/relation", "relation", relation) {
			@Override
			protected void onSuccess(JSONObject json) {
			}
		}.execute();
	}
}
