/*
 * Lists the parents bound to the host and opens registration to add one. onCreateView wires the
 * buttons, sets an empty adapter and starts the request, whose success callback swaps the
 * adapter's rows for the parsed ones, one line per parent. Adding replaces this fragment with
 * RegistFragment on the back stack; popping back recreates this view, so the list loads again.
 */
package cn.com.belterix.clover.view.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.LexinRequest;

import com.torrevio.view.BaseFragment;

/**
 * The parents bound to the host student, with their relation and mobile; "add" registers
 * another parent.
 */
public class ParentListFragment extends BaseFragment implements View.OnClickListener {

	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parent_list, null);
		view.findViewById(R.id.header_back).setOnClickListener(this);
		view.findViewById(R.id.parent_list_add).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) view.findViewById(R.id.parent_list)).setAdapter(adapter);
		loadParents();
		return view;
	}

	/** GET lexin/u/{uid}/parents: {code, message, data:[{name, relation, mobile}]} */
	private void loadParents() {
		new LexinRequest(getActivity(), false, "u/{uid}/parents") {
			@Override
			protected void onSuccess(JSONObject json) {
				JSONArray list = json.optJSONArray("data");
				List<String> rows = new ArrayList<String>();
				// A reply without a data array gives no rows, so the list is cleared.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject p = list.optJSONObject(i);
					// Each row reads name (relation), two spaces, then mobile; a missing key comes
					// out as an empty string.
					rows.add(p.optString("name") + " (" + p.optString("relation") + ")  " + p.optString("mobile"));
				}
				adapter.clear();
				adapter.addAll(rows);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.parent_list_add) {
			// Type 6 with no mobile, name or password filled in; this fragment becomes the page's
			// target.
			RegistFragment fragment = RegistFragment.newInstance(null, null, null, 6);
			fragment.setTarget(this);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, fragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else {
			// Any other click, here only the header's back button, leaves by popping the back
			// stack.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
