/*
 * Posts a link request with the child's account and password, the relation chosen from
 * bound_relations, and the type from the arguments. An empty field stops the request and shows a
 * warning. While the request runs the submit button is disabled. Success pops the fragment;
 * failure re-enables the button so the form can be sent again. Create it through newInstance,
 * because onClick reads the type from the arguments.
 */
package cn.com.belterix.clover.view.fragment;

import org.json.JSONObject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.LexinRequest;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;

/**
 * Links the host parent to a child: the child's account and password prove the link, and the
 * chosen relation names the parent. Type 1 is the link made from the account page.
 */
public class AssociaParentFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Argument key that newInstance writes and onClick reads back with getInt.
	 */
	private static final String KEY_TYPE = "type";

	private EditText etAccount;
	private EditText etPassword;
	private Spinner spRelation;

	/**
	 * The only place the arguments bundle is set. A fragment built any other way has no arguments,
	 * and submit cannot read the type.
	 */
	public static AssociaParentFragment newInstance(int type) {
		AssociaParentFragment fragment = new AssociaParentFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	/** The fragment that is shown again, with the child, once the link is made. */
	public void setTargetFragment(Fragment fragment) {
		// Request code 0, so getTargetRequestCode is 0 for a target set this way.
		setTargetFragment(fragment, 0);
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_associa_parent, null);
		etAccount = (EditText) view.findViewById(R.id.associa_child_account);
		etPassword = (EditText) view.findViewById(R.id.associa_child_password);
		spRelation = (Spinner) view.findViewById(R.id.associa_relation);
		// The spinner lists the same relation array as BoundRelationFragment. The selected string
		// itself is what gets sent.
		spRelation.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.bound_relations)));
		view.findViewById(R.id.header_back).setOnClickListener(this);
		view.findViewById(R.id.associa_submit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(final View v) {
		// Only two views have this listener, so anything other than submit is the header's back
		// button.
		if (v.getId() != R.id.associa_submit) {
			getActivity().getSupportFragmentManager().popBackStack();
			return;
		}
		// The account is trimmed but the password is not, so spaces in the password are sent as
		// typed.
		String account = etAccount.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			FoxToast.showWarning(getActivity(), R.string.associa_input_empty, Toast.LENGTH_SHORT);
			return;
		}
		// Blocks a second submit while the request runs. Only the failure path turns it back on,
		// since success closes the fragment.
		v.setEnabled(false);
		// POST lexin/u/{uid}/child/associate with the child's account, password and the relation.
		new LexinRequest(getActivity(), true, "u/{uid}/child/associate", "account", account,
				"password", password, "relation", spRelation.getSelectedItem(), "type", getArguments().getInt(KEY_TYPE)) {
			@Override
			protected void onSuccess(JSONObject json) {
				// The reply can arrive after the user has left. Popping is skipped then, because
				// getActivity would no longer be usable.
				if (isAdded()) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}

			@Override
			protected void onFailure(String message) {
				// Keeps the base failure handling and then re-enables the button for another try.
				super.onFailure(message);
				v.setEnabled(true);
			}
		}.execute();
	}
}
