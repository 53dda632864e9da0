/*
 * Builds the notice receiver picker from a server list of class groups, each holding its
 * receivers. load parses the groups with Gson, restoreSelection applies the tags passed in through
 * the same two check callbacks the adapter calls on taps, and adapter.update then shows the
 * result. The groups list is shared state: the adapter, the callbacks and onClick all read and
 * change its checked flags and counts. On confirm, onClick walks every group in order and turns
 * the checks into tags and a receiver list for the caller.
 */
package cn.com.belterix.clover.view;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.NoticeContactExpLVAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.Tag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseActivity;

/**
 * Picks the receivers of a teacher's notice, class by class. It starts from the tags already
 * picked ("hasSelectedItems") and hands back "CacheTagList" (a tag per whole class, whose id lists its members' ids, or per
 * receiver) and "selectedReceivers" (every picked receiver).
 */
public class NoticesContactsActivity extends BaseActivity implements View.OnClickListener,
		NoticeContactExpLVAdapter.OnRefreshCheckedListener {

	/**
	 * Replaced as a whole by each load reply; the adapter sees the new list only once update is
	 * called with it.
	 */
	private List<ClassNoticeGroup> groups = new ArrayList<ClassNoticeGroup>();
	private NoticeContactExpLVAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_notices_contacts);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.notices_contacts_ok).setOnClickListener(this);
		adapter = new NoticeContactExpLVAdapter(groups, this, SettingManager.getBaseUrl(), null);
		adapter.setmRefreshCheckedListener(this);
		((ExpandableListView) findViewById(R.id.notices_contacts_list)).setAdapter(adapter);
		load();
	}

	/** GET lexin/u/{uid}/notice/receivers: {code, data:[{name, list:[{id, name, sortLetters, mobile}]}]} */
	private void load() {
		new LexinRequest(this, false, "u/{uid}/notice/receivers") {
			@Override
			protected void onSuccess(JSONObject json) {
				Type type = new TypeToken<List<ClassNoticeGroup>>() {}.getType();
				List<ClassNoticeGroup> list = new Gson().fromJson(String.valueOf(json.opt("data")), type);
				// A missing or null data field becomes the string "null", which Gson parses to
				// null; that is turned into an empty list so the loops and the adapter never get
				// null.
				groups = list == null ? new ArrayList<ClassNoticeGroup>() : list;
				// Runs before adapter.update, so the first drawing of the new list already shows
				// the restored checks.
				restoreSelection();
				adapter.update(groups);
			}
		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void restoreSelection() {
		// Tags come back in the form onClick writes them: a group position plus a child position,
		// where -1 means the whole class.
		List<Tag> selected = (List<Tag>) getIntent().getSerializableExtra("hasSelectedItems");
		if (selected == null) {
			return;
		}
		for (Tag tag : selected) {
			// Positions index the new list; a tag whose group index is past its end is skipped
			// rather than thrown on.
			if (tag.getGroupPosition() >= groups.size()) {
				continue;
			}
			if (tag.getChildPosition() == -1) {
				// Whole-class tag: every receiver is checked and the count set to the group size,
				// then the group itself is flagged, which refreshAllChecked does not do.
				refreshAllChecked(true, tag.getGroupPosition());
				groups.get(tag.getGroupPosition()).setChecked(true);
			} else if (tag.getChildPosition() < groups.get(tag.getGroupPosition()).getList().size()) {
				refreshChecked(true, tag.getGroupPosition(), tag.getChildPosition());
			}
		}
	}

	/**
	 * Called through the listener the adapter holds when a group's box changes: sets every
	 * receiver and the count to all or none, but leaves the group's own checked flag and the
	 * redraw to the caller.
	 */
	@Override
	public void refreshAllChecked(boolean checked, int groupPosition) {
		ClassNoticeGroup group = groups.get(groupPosition);
		for (ClassNoticeReceiver receiver : group.getList()) {
			receiver.setChecked(checked);
		}
		group.setCheckedCount(checked ? group.getList().size() : 0);
	}

	/**
	 * Recounts the whole group instead of adding or subtracting one, so a repeated call with the
	 * same state keeps the count right. Example: a group of 3 with 2 checked; checking the third
	 * gives count 3, so the group is flagged; unchecking any one then gives 2 and clears the flag.
	 */
	@Override
	public void refreshChecked(boolean isChecked, int groupPosition, int childPosition) {
		ClassNoticeGroup group = groups.get(groupPosition);
		group.getList().get(childPosition).setChecked(isChecked);
		int count = 0;
		for (ClassNoticeReceiver receiver : group.getList()) {
			if (receiver.isChecked()) {
				count++;
			}
		}
		group.setCheckedCount(count);
		group.setChecked(count == group.getList().size());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Any other registered view is the back button.
		if (v.getId() != R.id.notices_contacts_ok) {
			finish();
			return;
		}
		ArrayList<Tag> tags = new ArrayList<Tag>();
		ArrayList<ClassNoticeReceiver> receivers = new ArrayList<ClassNoticeReceiver>();
		for (int g = 0; g < groups.size(); g++) {
			ClassNoticeGroup group = groups.get(g);
			// A fully checked group becomes one tag whose id joins its receivers' ids with commas,
			// e.g. ids 5, 8 and 9 give "5,8,9", with child -1 and num equal to the group size.
			if (group.isChecked()) {
				StringBuilder ids = new StringBuilder();
				for (ClassNoticeReceiver receiver : group.getList()) {
					// The comma is added before every id but the first, by testing whether the
					// builder is still empty.
					ids.append(ids.length() == 0 ? "" : ",").append(receiver.getId());
				}
				tags.add(tag(ids.toString(), group.getName(), g, -1, group.getList().size()));
			}
			// Every checked receiver goes into the list whether or not the whole group is checked;
			// only their own tags are left out for whole groups, so the caller gets one tag per
			// full class and still every picked person.
			for (int c = 0; c < group.getList().size(); c++) {
				ClassNoticeReceiver receiver = group.getList().get(c);
				if (receiver.isChecked()) {
					receivers.add(receiver);
					if (!group.isChecked()) {
						tags.add(tag(receiver.getId(), receiver.getName(), g, c, 1));
					}
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("CacheTagList", tags);
		data.putExtra("selectedReceivers", receivers);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Builds the form restoreSelection reads back: group and child positions, child -1 for a whole
	 * class, and num the number of people the tag covers.
	 */
	private static Tag tag(String id, String title, int group, int child, int num) {
		Tag tag = new Tag();
		tag.setId(id);
		tag.setTitle(title);
		tag.setGroupPosition(group);
		tag.setChildPosition(child);
		tag.setNum(num);
		return tag;
	}
}
