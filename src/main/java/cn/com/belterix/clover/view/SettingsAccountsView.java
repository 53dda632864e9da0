/*
 * Lists the accounts in the local database with the host's own one marked, reloading on every
 * resume so rows added by AddAccountView or removed here show up. A tap on another account writes
 * its user id, username and decrypted password into the shared preferences, broadcasts the account
 * change inside this package and closes; a long press on another account asks for confirmation and
 * clears its records. The accounts list and the adapter rows are kept in the same order, so one
 * list position indexes both.
 */
package cn.com.belterix.clover.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;

import com.iflytek.eclass.utilities.AesUtils;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.tools.SharedPreferenceUtils;
import com.torrevio.view.BaseActivity;

/**
 * The accounts kept on this device. A tap on another account switches to it (the main screen
 * logs in again with it), a long press removes it, and "add" opens AddAccountView.
 */
public class SettingsAccountsView extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Kept in the adapter's row order; ListView positions are used directly as indexes here.
	 */
	private final List<Account> accounts = new ArrayList<Account>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_accounts);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.settings_accounts_add).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.settings_accounts_list);
		// Single-choice rows in CHOICE_MODE_SINGLE show a radio mark, used to flag the account in
		// use.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, the first included, so coming back from AddAccountView shows the
		// new account.
		loadAccounts();
	}

	private void loadAccounts() {
		// Both lists are emptied first, so a reload never duplicates rows.
		accounts.clear();
		adapter.clear();
		accounts.addAll(loadAccounts(this));
		String hostId = AppContext.getInstance().getHost().getId();
		ListView listView = (ListView) findViewById(R.id.settings_accounts_list);
		for (int i = 0; i < accounts.size(); i++) {
			Account a = accounts.get(i);
			// Row text example: name A and username a1 give "A (a1)".
			adapter.add(a.getName() + " (" + a.getUsername() + ")");
			// An account without a user id is listed but never marked.
			if (a.getUserId() != null && a.getUserId().equals(hostId)) {
				listView.setItemChecked(i, true);
			}
		}
	}

	/** The accounts saved in the clover database. */
	public static List<Account> loadAccounts(Context context) {
		try {
			// A null result and a DbException both become an empty list, so callers always get a
			// list.
			List<Account> list = DbManager.getCloverDbUtils(context).findAll(Account.class);
			return list == null ? new ArrayList<Account>() : list;
		} catch (DbException e) {
			return new ArrayList<Account>();
		}
	}

	/**
	 * Makes the account the one that the start screen logs in with and asks the main screen to
	 * log in again.
	 */
	public static void switchAccount(Context context, Account account) {
		SharedPreferenceUtils prefs = AppContext.getSharedPreferenceUtils();
		prefs.put("key_user_id", account.getUserId());
		prefs.put("key_username", account.getUsername());
		String password = AesUtils.decrypt(account.getPassword());
		// a row saved before tb_account kept passwords encrypted holds the password as typed
		prefs.put("key_password", password.isEmpty() ? account.getPassword() : password);
		Intent intent = new Intent("cn.com.belterix.ACCOUNT_TRANS");
		// setPackage limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Account account = accounts.get(position);
		// A tap on the account already in use does nothing and keeps the screen open.
		if (!account.getUserId().equals(AppContext.getInstance().getHost().getId())) {
			switchAccount(this, account);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Account account = accounts.get(position);
		// The account in use can't be removed; false reports the long press as not handled.
		if (account.getUserId().equals(AppContext.getInstance().getHost().getId())) {
			return false;
		}
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.settings_accounts_remove);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {
					// A failure to clear is ignored; the list reloads either way, showing what the
					// database now holds.
					DbManager.clearCurUserRecord(SettingsAccountsView.this, account.getUserId());
				} catch (DbException e) {
				}
				loadAccounts();
			}
		});
		dialog.show();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.settings_accounts_add) {
			// The user ids already on the device go to AddAccountView in the ids extra.
			ArrayList<String> ids = new ArrayList<String>();
			for (Account a : accounts) {
				ids.add(a.getUserId());
			}
			Intent intent = new Intent(this, AddAccountView.class);
			intent.putStringArrayListExtra("ids", ids);
			startActivity(intent);
		} else {
			// The only other registered view is the back button.
			finish();
		}
	}
}
