package cn.com.belterix.clover.view;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.torrevio.view.BaseActivity;
import com.utils.DateUtils;

/**
 * A one-to-one or group chat. The conversation is the one stored in the local chat database;
 * a sent message is stored as sending, goes out over XMPP with its uuid in the "cb" extension,
 * and turns sent when the server's receipt arrives. Extras: key_contact_id and
 * key_contact_name for a person (or a group with key_is_group), key_forum_dto for a class
 * group, and with ViewFlag "forward_view" a ForwardContent message to send at once. A long press on
 * a message forwards it to a group.
 */
public class FleafChatView extends BaseActivity implements View.OnClickListener {

	/** The "t" of a text message body. */
	static final int TYPE_TEXT = 1;

	private final ServiceBuilder sb = new ServiceBuilder();
	private final List<XmppMsg> messages = new ArrayList<XmppMsg>();
	private String groupId;
	private String groupName;
	private String friendAccount;
	private ListView listView;
	private EditText etInput;
	private ChatAdapter adapter;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_chat);
		Intent intent = getIntent();
		String contactId = intent.getStringExtra("key_contact_id");
		String title = intent.getStringExtra("key_contact_name");
		ForumDTO forum = (ForumDTO) intent.getSerializableExtra("key_forum_dto");
		if (forum != null) {
			groupId = sb.getGroupId(forum);
			groupName = forum.getName();
			title = forum.getName();
		} else if (intent.getBooleanExtra("key_is_group", false)) {
			groupId = contactId;
			groupName = title;
		} else {
			friendAccount = sb.buildFriendAccount(contactId);
		}
		((TextView) findViewById(R.id.header_title)).setText(title);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		etInput = (EditText) findViewById(R.id.chat_input);
		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// a long press forwards the message to a group, picked on the group list
				Intent forward = new Intent(FleafChatView.this, StudentsGroupActivity.class);
				forward.putExtra("viewFlag", "forward_view");
				forward.putExtra("forwardContent", messages.get(position));
				startActivity(forward);
				return true;
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		filter.addAction("cn.com.belterix.clover.xm.send.success");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		if ("forward_view".equals(intent.getStringExtra("ViewFlag"))) {
			XmppMsg forward = (XmppMsg) intent.getSerializableExtra("ForwardContent");
			if (forward != null) {
				send(forward.getMessage(), forward.getMessageType());
			}
		}
		loadMessages();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_send) {
			String text = etInput.getText().toString().trim();
			if (!TextUtils.isEmpty(text)) {
				etInput.setText("");
				send(text, TYPE_TEXT);
			}
		} else {
			finish();
		}
	}

	/** Reads the conversation, oldest first, and marks it read. */
	private void loadMessages() {
		new AsyncTask<Void, Void, List<XmppMsg>>() {
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {
				WhereBuilder where = WhereBuilder.b("userid", "=", sb.getAccountName()).and("sys", "=", 0);
				if (groupId != null) {
					where.and("groupId", "=", groupId);
				} else {
					where.and("friendid", "=", friendAccount).and("groupId", "=", null);
				}
				List<XmppMsg> list = null;
				try {
					list = DbManager.getChatDbUtils(FleafChatView.this).findAll(
							Selector.from(XmppMsg.class).where(where).orderBy("transtime", false));
				} catch (DbException e) {
				}
				int read = XmppDbTool.getInstance(FleafChatView.this).updateAllHistoryReadState(
						groupId == null ? friendAccount : null, groupId, null, 1);
				if (read > 0) {
					XmppMsgController.msgCounter.set(Math.max(0, XmppMsgController.msgCounter.get() - read));
				}
				return list == null ? new ArrayList<XmppMsg>() : list;
			}

			@Override
			protected void onPostExecute(List<XmppMsg> result) {
				messages.clear();
				messages.addAll(result);
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
				XmppMsgController.Factory.create(0).refresh();
			}
		}.execute();
	}

	/** Stores the message as sending and sends it over XMPP. */
	private void send(final String text, final int type) {
		final String uuid = UUID.randomUUID().toString();
		final String hostId = AppContext.getInstance().getHost().getId();
		final String hostName = AppContext.getInstance().getHost().getName();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				XmppMsg msg = new XmppMsg(uuid, sb.getAccountName(), groupId, groupName,
						groupId != null ? sb.getGroupFriendId() : friendAccount, text, new Date(), 1, 0,
						XmppDbTool.STATUS_SENDING, 0);
				msg.setMessageType(type);
				msg.setUserName(hostName);
				XmppDbTool db = XmppDbTool.getInstance(FleafChatView.this);
				db.insertInnerMessage(msg);
				try {
					JSONObject json = new JSONObject();
					json.put("t", type);
					json.put("msg", text);
					json.put("name", hostName);
					String body = json.toString();
					if (groupId != null) {
						json.put("fid", hostId);
						body = json.toString() + "[$#" + groupId + "[#$#]" + groupName + "#$]true";
					}
					ChatManager chatManager = XmppConnectTool.getInstance(FleafChatView.this).getChatManager();
					if (chatManager == null) {
						throw new IllegalStateException("not connected");
					}
					Chat chat = chatManager.createChat(groupId != null ? sb.getGroupFriendId() : friendAccount, null);
					Message message = new Message();
					message.setBody(body);
					SimplePacketExtension cb = new SimplePacketExtension("cb");
					cb.setNamespace(uuid);
					message.addExtension(cb);
					SimplePacketExtension ff = new SimplePacketExtension("ff");
					ff.setNamespace(groupId != null ? "c2g" : "c2c");
					message.addExtension(ff);
					chat.sendMessage(message);
				} catch (Exception e) {
					db.updateSendMessageStatus(uuid, null, XmppDbTool.STATUS_FAILED);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loadMessages();
			}
		}.execute();
	}

	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
			}
			XmppMsg msg = messages.get(position);
			boolean mine = msg.getType() == 1;
			((LinearLayout) convertView).setGravity(mine ? Gravity.END : Gravity.START);
			((TextView) convertView.findViewById(R.id.item_chat_name)).setText(
					mine ? getString(R.string.chat_me) : msg.getUserName());
			((TextView) convertView.findViewById(R.id.item_chat_content)).setText(msg.getMessage());
			String time = msg.getTranstime() == null ? "" : DateUtils.getDateToStr(msg.getTranstime().getTime());
			if (mine && msg.getStatus() == XmppDbTool.STATUS_SENDING) {
				time = getString(R.string.chat_sending);
			} else if (mine && msg.getStatus() == XmppDbTool.STATUS_FAILED) {
				time = getString(R.string.chat_send_failed);
			}
			((TextView) convertView.findViewById(R.id.item_chat_time)).setText(time);
			return convertView;
		}
	}
}
