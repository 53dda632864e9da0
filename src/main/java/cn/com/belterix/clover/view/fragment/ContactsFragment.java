/*
 * Shows contacts in an expandable list: one group row per ContactGroup, with its users as
 * children. The groups come from AppContext's list, or from the server when that list is empty.
 * "hasTitle" and "ViewFlag" are read once in onCreateView; with no arguments the header shows and
 * browse mode applies. In browse mode a tap opens SignatureActivity for the user. In pick mode a
 * tap toggles the user in picked and the check boxes mirror picked. Create asks for a name and
 * posts the picked ids as a comma-separated list, then opens the new group's chat.
 */
package cn.com.belterix.clover.view.fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.LexinRequest;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;

/**
 * The host's contacts by group. A tap opens the contact's profile card, from which the host can
 * message or call. With "ViewFlag" "group_view" the contacts are picked instead, and "create"
 * makes a group of them and opens its chat. "hasTitle" false hides the header (the contacts
 * tab of the main screen).
 */
public class ContactsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, View.OnClickListener {

	/**
	 * Changes only the title, and only outside pick mode. Set it before the view is created.
	 */
	private boolean callFlag;
	/**
	 * Read by onChildClick and by the adapter's check boxes.
	 */
	private boolean pickMode;
	/**
	 * The adapter's data. It is filled from AppContext's list rather than aliasing it.
	 */
	private final List<ContactGroup> groups = new ArrayList<ContactGroup>();
	/**
	 * Keyed by user id, so a user listed in two groups is picked once and shows checked in both.
	 * LinkedHashMap keeps pick order, which becomes the member order sent.
	 */
	private final Map<Long, User> picked = new LinkedHashMap<Long, User>();
	private ContactAdapter adapter;

	/** Opened from the quick menu to call someone: the header says so. */
	public void setCallFlag(boolean callFlag) {
		this.callFlag = callFlag;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, null);
		Bundle args = getArguments();
		// No arguments, or no "hasTitle" key, means the header is shown.
		boolean hasTitle = args == null || args.getBoolean("hasTitle", true);
		pickMode = args != null && "group_view".equals(args.getString("ViewFlag"));
		view.findViewById(R.id.contacts_header).setVisibility(hasTitle ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.header_back).setOnClickListener(this);
		TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
		// Pick mode's title wins over callFlag. callFlag decides only between the call title and
		// the plain one.
		tvTitle.setText(pickMode ? R.string.contacts_create_group : (callFlag ? R.string.contacts_call : R.string.contacts_title));
		View create = view.findViewById(R.id.contacts_create);
		create.setVisibility(pickMode ? View.VISIBLE : View.GONE);
		create.setOnClickListener(this);

		List<ContactGroup> list = AppContext.getInstance().getGroupList();
		// A null list from AppContext counts as empty and triggers a load below.
		if (list != null) {
			groups.addAll(list);
		}
		ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.contacts_list);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		view.findViewById(R.id.contacts_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
		// Groups are fetched only when nothing was cached. Otherwise the cached groups are shown
		// as they are.
		if (groups.isEmpty()) {
			loadGroups(view);
		}
		return view;
	}

	/** GET lexin/u/{uid}/contact/groups: the host's contact groups (5 the friends, then one per class), kept in AppContext. */
	private void loadGroups(final View view) {
		new LexinRequest(getActivity(), false, "u/{uid}/contact/groups") {
			@Override
			protected void onSuccess(JSONObject json) {
				// A missing "data" becomes the string "null", which Gson parses to null. The early
				// return then leaves both lists untouched.
				List<ContactGroup> list = new Gson().fromJson(String.valueOf(json.opt("data")),
						new TypeToken<List<ContactGroup>>() {}.getType());
				if (list == null) {
					return;
				}
				// AppContext's list is refilled in place rather than replaced, then the local copy
				// is refilled the same way.
				AppContext.getInstance().getGroupList().clear();
				AppContext.getInstance().getGroupList().addAll(list);
				groups.clear();
				groups.addAll(list);
				adapter.notifyDataSetChanged();
				// The empty view is re-checked because the server may also return no groups.
				view.findViewById(R.id.contacts_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// getChildrenCount reports 0 for a group whose list is null, so a child click only comes
		// from a group with users.
		User user = groups.get(groupPosition).getList().get(childPosition);
		if (pickMode) {
			// remove returns null when the user was not picked, so the put makes this a toggle.
			// The first tap picks, the second unpicks.
			if (picked.remove(user.getUserId()) == null) {
				picked.put(user.getUserId(), user);
			}
			// Redraws the rows so the check boxes follow picked.
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(getActivity(), SignatureActivity.class);
			intent.putExtra("key_user_center_id", String.valueOf(user.getUserId()));
			intent.putExtra("name", user.getName());
			intent.putExtra("contact", true);
			startActivity(intent);
		}
		// Returning true consumes the click.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contacts_create) {
			askGroupName();
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private void askGroupName() {
		// A group needs at least one member, so nothing is asked with an empty pick.
		if (picked.isEmpty()) {
			FoxToast.showWarning(getActivity(), R.string.contacts_pick_none, Toast.LENGTH_SHORT);
			return;
		}
		final FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), R.string.contacts_create_group, R.string.contacts_group_name);
		final EditText etName = dialog.setEditTextVisbile();
		dialog.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface d, int which) {
				String name = etName.getText().toString().trim();
				// A blank or all-space name posts nothing and shows the dialog again.
				if (TextUtils.isEmpty(name)) {
					dialog.show();
					return;
				}
				createGroup(name);
			}
		});
		dialog.show();
	}

	/** POST lexin/u/{uid}/group/create with the name and the picked members; opens the new group's chat. */
	private void createGroup(final String name) {
		StringBuilder members = new StringBuilder();
		// Joins ids in pick order: picks 7 then 12 give "7,12". The first id gets an empty
		// separator because the builder is still empty.
		for (Long uid : picked.keySet()) {
			members.append(members.length() == 0 ? "" : ",").append(uid);
		}
		new LexinRequest(getActivity(), true, "u/{uid}/group/create", "name", name, "members", members.toString()) {
			@Override
			protected void onSuccess(JSONObject json) {
				// The activity may be gone when the reply comes. Then no chat is opened.
				if (getActivity() == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), cn.com.belterix.clover.view.FleafChatView.class);
				// The new group's id is read from data.id and passed as a string.
				intent.putExtra("key_contact_id", json.optJSONObject("data").optString("id"));
				intent.putExtra("key_contact_name", name);
				intent.putExtra("key_is_group", true);
				startActivity(intent);
				// The chat is started first, then this picker leaves the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}.execute();
	}

	/**
	 * Reads groups and picked from the fragment directly. After either changes,
	 * notifyDataSetChanged is needed to redraw.
	 */
	private class ContactAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<User> users = groups.get(groupPosition).getList();
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			ContactGroup group = groups.get(groupPosition);
			((TextView) convertView).setText(group.getName() + " (" + getChildrenCount(groupPosition) + ")");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
			}
			User user = groups.get(groupPosition).getList().get(childPosition);
			((TextView) convertView.findViewById(R.id.item_contact_name)).setText(user.getName());
			CheckBox check = (CheckBox) convertView.findViewById(R.id.item_contact_check);
			check.setVisibility(pickMode ? View.VISIBLE : View.GONE);
			// The check box is neither focusable nor clickable, so taps reach onChildClick and
			// picked stays the only record of what is picked.
			check.setFocusable(false);
			check.setClickable(false);
			// Set on every bind because recycled rows keep the previous user's check state.
			check.setChecked(picked.containsKey(user.getUserId()));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must be true, or the list does not deliver child clicks to onChildClick.
			return true;
		}
	}
}
