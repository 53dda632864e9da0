/*
 * Shows one single-choice row per account saved on this device, labelled with name and role, with
 * the host's account checked. Rows follow the order of the accounts field, so onItemClick can
 * index that list by the tapped position. Tapping another account hands it to
 * SettingsAccountsView.switchAccount; tapping the current one does nothing.
 */
package cn.com.belterix.clover.view.fragment;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.view.SettingsAccountsView;

import com.torrevio.view.BaseFragment;

/**
 * The roles the user holds through the accounts bound on this device; picking another one
 * switches to it.
 */
public class RoleListFragent extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Starts empty and is refilled on every onCreateView, which keeps positions in step with the
	 * rows.
	 */
	private List<Account> accounts = new ArrayList<Account>();

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_role_list, null);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		accounts = SettingsAccountsView.loadAccounts(getActivity());
		List<String> names = new ArrayList<String>();
		String hostId = AppContext.getInstance().getHost().getId();
		ListView listView = (ListView) view.findViewById(R.id.role_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (Account a : accounts) {
			int role = a.getRole();
			// TYPE_TEACHER and TYPE_PARENT get their own labels; any other role value is shown as
			// student.
			names.add(a.getName() + " · " + getString(role == ContactItem.TYPE_TEACHER ? R.string.role_teacher
					: role == ContactItem.TYPE_PARENT ? R.string.role_parent : R.string.role_student));
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
		// Checks each row whose user id matches the host; in single-choice mode checking a row
		// unchecks the others, so if two accounts shared the host's id only the later one would
		// stay checked.
		for (int i = 0; i < accounts.size(); i++) {
			if (hostId.equals(accounts.get(i).getUserId())) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Account account = accounts.get(position);
		if (!account.getUserId().equals(AppContext.getInstance().getHost().getId())) {
			SettingsAccountsView.switchAccount(getActivity(), account);
		}
	}
}
