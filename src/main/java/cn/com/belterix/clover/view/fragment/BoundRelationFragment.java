/*
 * Lists the bound_relations entries in single-choice mode, with the entry equal to relations
 * pre-checked and childName in the header. The caller sets both public fields before the view is
 * created. A tap posts that entry. On success, relations takes the new value, a target fragment
 * (if set) gets it through onActivityResult, and the fragment pops itself.
 */
package cn.com.belterix.clover.view.fragment;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.LexinRequest;

import com.torrevio.view.BaseFragment;

/**
 * Lets a parent change their relation to the child. The chosen relation is bound on the server
 * and handed back to the target fragment in the "relation" extra.
 */
public class BoundRelationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/** the relation bound now */
	public String relations;
	/**
	 * Shown in the bound_relation_child text view. Read only when the view is created.
	 */
	public String childName;

	/**
	 * Filled in onCreateView in adapter order, so a list position indexes it directly in
	 * onItemClick.
	 */
	private String[] relationList;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bound_relation, null);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		((TextView) view.findViewById(R.id.bound_relation_child)).setText(childName);
		relationList = getResources().getStringArray(R.array.bound_relations);
		ListView listView = (ListView) view.findViewById(R.id.bound_relation_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, relationList));
		// Exact string match. If relations is null or not in the array, no row starts checked.
		for (int i = 0; i < relationList.length; i++) {
			if (relationList[i].equals(relations)) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is built from relationList, so the tapped position maps straight to its
		// relation string.
		final String relation = relationList[position];
		new LexinRequest(getActivity(), true, "u/{uid}/relation", "relation", relation) {
			@Override
			protected void onSuccess(JSONObject json) {
				// relations changes only here, on success. A failed request leaves the old value.
				relations = relation;
				if (getTargetFragment() != null) {
					Intent data = new Intent();
					data.putExtra("relation", relation);
					// The target's onActivityResult is called directly with RESULT_OK and the new
					// value under "relation". This happens even if this fragment is no longer
					// added.
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				}
				// Popping needs the activity, so it is skipped if the fragment was detached while
				// the request ran.
				if (isAdded()) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		}.execute();
	}
}
