package cn.com.belterix.clover.view.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.FriendsApplyView;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.torrevio.view.BaseFragment;
import com.utils.CollectionUtils;
import com.utils.DateUtils;

/**
 * Recent conversations of the host, read from the local chat database: one row per chat
 * (friend or group), one for friend applications, one per private system type and sender, and one for
 * all letters. Reloads whenever a message arrives.
 */
public class RecentMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String KEY_APPLY = "apply";
	private static final String KEY_LETTER = "letter";

	private ListView listView;
	private TextView tvEmpty;
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private ConversationAdapter adapter;
	private LoadTask loadTask;
	private Context receiverContext;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRecentMsg();
		}
	};

	/** One row: the newest message of a conversation and its unread count. */
	static class Conversation {
		String key;
		XmppMsg last;
		int unread;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent_message, null);
		listView = (ListView) view.findViewById(R.id.recent_msg_list);
		tvEmpty = (TextView) view.findViewById(R.id.recent_msg_empty);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerReceiver();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadRecentMsg();
	}

	private void registerReceiver() {
		if (receiverContext != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		filter.addAction("cn.com.belterix.Message.CONVERSATION_REFRESHED");
		filter.addAction("cn.com.belterix.Message.APPLY_FRIEND");
		Context context = getActivity().getApplicationContext();
		receiverContext = context;
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** Reads the conversations again from the chat database. */
	public void loadRecentMsg() {
		if (getActivity() == null || listView == null) {
			return;
		}
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new LoadTask(getActivity().getApplicationContext());
		loadTask.execute();
	}

	/** Closes the loading state left by an earlier account, so a fresh list shows. */
	public void hideWindowIfNecessary() {
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		conversations.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadRecentMsg();
	}

	/** Uptime of the last tap on the shown tab. */
	private long lastTapTime;

	/** A second tap on the shown tab within 500 ms moves to the next conversation with unread messages. */
	public void doubleClick(View tabView) {
		long previous = lastTapTime;
		lastTapTime = SystemClock.uptimeMillis();
		if (lastTapTime - previous >= 500 || listView == null || conversations.isEmpty()) {
			return;
		}
		int start = listView.canScrollList(1) ? listView.getFirstVisiblePosition() + 1 : 0; // at the end, wrap to the top
		for (int i = 0; i < conversations.size(); i++) {
			int index = (start + i) % conversations.size();
			if (conversations.get(index).unread > 0) {
				listView.setSelection(index);
				return;
			}
		}
		listView.setSelection(0);
	}

	@Override
	public void onDestroyView() {
		doFinalDestory();
		listView = null;
		super.onDestroyView();
	}

	/** Called when the main screen is destroyed; stops loading and listening for messages. */
	public void doFinalDestory() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (receiverContext != null) {
			receiverContext.unregisterReceiver(receiver);
			receiverContext = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation c = conversations.get(position);
		XmppMsg msg = c.last;
		if (KEY_LETTER.equals(c.key)) {
			LetterListFragment fragment = new LetterListFragment();
			fragment.setNeedUpdateStatus(true);
			UIhelper.addFragmentToStack(getActivity(), fragment);
		} else if (KEY_APPLY.equals(c.key)) {
			startActivity(new Intent(getActivity(), FriendsApplyView.class));
		} else if (msg.getSys() == 0) {
			if (!TextUtils.isEmpty(msg.getGroupId())) {
				Intent intent = new Intent(getActivity(), cn.com.belterix.clover.view.FleafChatView.class);
				intent.putExtra("key_contact_id", msg.getGroupId());
				intent.putExtra("key_contact_name", msg.getGroupName());
				intent.putExtra("key_is_group", true);
				// a class group's forum gives the chat the ids its pickers save to
				ServiceBuilder builder = new ServiceBuilder();
				for (ForumDTO forum : GroupInfoModel.sInstance.get().getGroupInfos()) {
					if (msg.getGroupId().equals(builder.getGroupId(forum))) {
						intent.putExtra("key_forum_dto", forum);
						break;
					}
				}
				startActivity(intent);
			} else {
				UIUtils.toChatView(getActivity(), friendUid(msg.getFriendid()), chatName(msg));
			}
		} else {
			int count = XmppDbTool.getInstance(getActivity()).updateAllHistoryReadState(null, null, msg.getSysType(), msg.getName(), 1);
			if (count > 0) {
				XmppMsgController.msgCounter.set(Math.max(0, XmppMsgController.msgCounter.get() - count));
				XmppMsgController.Factory.create(0).refresh();
			}
			loadRecentMsg();
		}
	}

	/** The other person of a one-to-one chat: who sent a received message, to whom a sent one went. */
	static String chatName(XmppMsg msg) {
		return msg.getType() == 1 ? msg.getName() : msg.getUserName();
	}

	/** "123@server" gives "123". */
	static String friendUid(String friendId) {
		if (friendId == null) {
			return null;
		}
		int at = friendId.indexOf('@');
		return at < 0 ? friendId : friendId.substring(0, at);
	}

	/** The conversation a message belongs to, or null when the list does not show it. */
	static String conversationKey(XmppMsg msg) {
		if (msg.getSys() == 0) {
			return TextUtils.isEmpty(msg.getGroupId()) ? "c:" + msg.getFriendid() : "g:" + msg.getGroupId();
		}
		String sysType = msg.getSysType();
		if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType)) {
			return KEY_APPLY;
		}
		if (CollectionUtils.isContain(Constants.letter, sysType)) {
			return KEY_LETTER;
		}
		if (CollectionUtils.isContain(Constants.pm, sysType)) {
			return "s:" + sysType + ":" + msg.getName();
		}
		return null;
	}

	/** Groups messages, newest first, into conversations ordered by their newest message. */
	static List<Conversation> group(List<XmppMsg> msgs) {
		Map<String, Conversation> map = new LinkedHashMap<String, Conversation>();
		for (XmppMsg msg : msgs) {
			String key = conversationKey(msg);
			if (key == null) {
				continue;
			}
			Conversation c = map.get(key);
			if (c == null) {
				c = new Conversation();
				c.key = key;
				c.last = msg;
				map.put(key, c);
			}
			if (msg.getIsread() == 1) {
				c.unread++;
			}
		}
		List<Conversation> list = new ArrayList<Conversation>(map.values());
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				long ta = a.last.getTranstime() == null ? 0 : a.last.getTranstime().getTime();
				long tb = b.last.getTranstime() == null ? 0 : b.last.getTranstime().getTime();
				return ta < tb ? 1 : (ta == tb ? 0 : -1);
			}
		});
		return list;
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Conversation>> {
		private final Context context;

		LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<Conversation> doInBackground(Void... params) {
			String account = NativeUtils.getInstance(context).getXmppAccountId();
			Selector selector = Selector.from(XmppMsg.class)
					.where(WhereBuilder.b())
					.and("userid", "=", account)
					.orderBy("transtime", true);
			try {
				List<XmppMsg> msgs = DbManager.getChatDbUtils(context).findAll(selector);
				return msgs == null ? new ArrayList<Conversation>() : group(msgs);
			} catch (DbException e) {
				return new ArrayList<Conversation>();
			}
		}

		@Override
		protected void onPostExecute(List<Conversation> result) {
			if (isCancelled() || adapter == null) {
				return;
			}
			conversations.clear();
			conversations.addAll(result);
			adapter.notifyDataSetChanged();
			tvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_message, parent, false);
			}
			Conversation c = conversations.get(position);
			XmppMsg msg = c.last;
			String name;
			if (KEY_LETTER.equals(c.key)) {
				name = getString(R.string.recent_msg_letter);
			} else if (KEY_APPLY.equals(c.key)) {
				name = getString(R.string.recent_msg_new_friend);
			} else if (msg.getSys() == 0) {
				name = TextUtils.isEmpty(msg.getGroupId()) ? chatName(msg) : msg.getGroupName();
			} else {
				name = msg.getName();
			}
			((TextView) convertView.findViewById(R.id.item_recent_name)).setText(name);
			((TextView) convertView.findViewById(R.id.item_recent_content)).setText(msg.getSys() != 0 ? msg.getMessage()
					: msg.getMessageType() == FleafChatView.TYPE_PICTURE ? getString(R.string.chat_picture_message)
					: msg.getMessageType() == FleafChatView.TYPE_VIDEO ? getString(R.string.chat_video_message) : msg.getMessage());
			((TextView) convertView.findViewById(R.id.item_recent_time)).setText(
					msg.getTranstime() == null ? "" : DateUtils.getDateToStr(msg.getTranstime().getTime()));
			TextView tvUnread = (TextView) convertView.findViewById(R.id.item_recent_unread);
			tvUnread.setText(c.unread > 99 ? "99+" : String.valueOf(c.unread));
			tvUnread.setVisibility(c.unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
