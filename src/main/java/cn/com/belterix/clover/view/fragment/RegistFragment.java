package cn.com.belterix.clover.view.fragment;

import org.json.JSONObject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.LexinRequest;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;

/**
 * Registers a new account for a member of the host's family (type 6: a student registers a
 * parent). The fields start with the given mobile, name and password; on success the target
 * fragment shows again and reloads the family members.
 */
public class RegistFragment extends BaseFragment implements View.OnClickListener {

	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_NAME = "name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_TYPE = "type";

	private EditText etMobile;
	private EditText etName;
	private EditText etPassword;

	public static RegistFragment newInstance(String mobile, String name, String password, int type) {
		RegistFragment fragment = new RegistFragment();
		Bundle args = new Bundle();
		args.putString(KEY_MOBILE, mobile);
		args.putString(KEY_NAME, name);
		args.putString(KEY_PASSWORD, password);
		args.putInt(KEY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	/** The fragment that is shown again, with the new member, once the account is registered. */
	public void setTarget(Fragment target) {
		setTargetFragment(target, 0);
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regist, null);
		etMobile = (EditText) view.findViewById(R.id.regist_mobile);
		etName = (EditText) view.findViewById(R.id.regist_name);
		etPassword = (EditText) view.findViewById(R.id.regist_password);
		Bundle args = getArguments();
		etMobile.setText(args.getString(KEY_MOBILE));
		etName.setText(args.getString(KEY_NAME));
		etPassword.setText(args.getString(KEY_PASSWORD));
		view.findViewById(R.id.header_back).setOnClickListener(this);
		view.findViewById(R.id.regist_submit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() != R.id.regist_submit) {
			getActivity().getSupportFragmentManager().popBackStack();
			return;
		}
		String mobile = etMobile.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(name) || password.length() < 6) {
			FoxToast.showWarning(getActivity(), R.string.regist_input_invalid, Toast.LENGTH_SHORT);
			return;
		}
		v.setEnabled(false);
		// POST lexin/u/{uid}/regist: the new account is bound to the host.
		new LexinRequest(getActivity(), true, "u/{uid}/regist", "mobile", mobile, "name", name,
				"password", password, "type", getArguments().getInt(KEY_TYPE)) {
			@Override
			protected void onSuccess(JSONObject json) {
				FoxToast.showToast(v.getContext(), R.string.regist_success, Toast.LENGTH_SHORT);
				if (isAdded()) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}

			@Override
			protected void onFailure(String message) {
				super.onFailure(message);
				v.setEnabled(true);
			}
		}.execute();
	}
}
