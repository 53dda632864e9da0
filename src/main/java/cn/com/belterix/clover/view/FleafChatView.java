package cn.com.belterix.clover.view;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.task.FindUploadPicturesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.utils.ChatBitmapProcessor;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.ImageItem;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.HttpUtils;
import com.torrevio.view.BaseActivity;
import com.utils.DateUtils;

/**
 * A one-to-one or group chat. The conversation is the one stored in the local chat database;
 * a sent message is stored as sending, goes out over XMPP with its uuid in the "cb" extension,
 * and turns sent when the server's receipt arrives. Extras: key_contact_id and
 * key_contact_name for a person (or a group with key_is_group), key_forum_dto for a class
 * group, and with ViewFlag "forward_view" a ForwardContent message to send at once. A long press on
 * a message forwards it to a group. Pictures and videos are picked through the album picker
 * (start_from_chat, chat_video), uploaded, and sent as their file id; a tap shows one full screen.
 */
public class FleafChatView extends BaseActivity implements View.OnClickListener {

	/** The "t" of a text message body. */
	static final int TYPE_TEXT = 1;
	/** The "t" of a picture and of a video, whose "msg" is the file id. */
	public static final int TYPE_PICTURE = 2;
	public static final int TYPE_VIDEO = 4;

	private final ServiceBuilder sb = new ServiceBuilder();
	private final List<XmppMsg> messages = new ArrayList<XmppMsg>();
	private String groupId;
	private String groupName;
	private String friendAccount;
	private String friendName;
	/** The group and board the picker offers to save the picks in; -1 in a one-to-one chat. */
	private long gId = -1;
	private long sId = -1;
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
			gId = forum.getId();
			sId = forum.getFieldId();
		} else if (intent.getBooleanExtra("key_is_group", false)) {
			groupId = contactId;
			groupName = title;
		} else {
			friendAccount = sb.buildFriendAccount(contactId);
			friendName = title;
		}
		((TextView) findViewById(R.id.header_title)).setText(title);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_picture).setOnClickListener(this);
		findViewById(R.id.chat_video).setOnClickListener(this);
		etInput = (EditText) findViewById(R.id.chat_input);
		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(messages.get(position));
			}
		});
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

		if (savedInstanceState == null && "forward_view".equals(intent.getStringExtra("ViewFlag"))) {
			XmppMsg forward = (XmppMsg) intent.getSerializableExtra("ForwardContent");
			if (forward != null) {
				send(forward.getMessage(), forward.getMessageType(), null);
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
				send(text, TYPE_TEXT, null);
			}
		} else if (v.getId() == R.id.chat_picture || v.getId() == R.id.chat_video) {
			Bimp.destory();
			Bundle extras = new Bundle();
			if (gId != -1) {
				extras.putLong("gId", gId);
				extras.putLong("sId", sId);
			}
			UIhelper.startTakePicture(this, v.getId() == R.id.chat_video ? "chat_video" : "start_from_chat", extras);
		} else {
			finish();
		}
	}

	/** The picker's picks come back here (UIhelper.goBack): each is sent, and saved where the picker's option says. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean video = "chat_video".equals(AppContext.getInstance().getCameraAction());
		List<File> files = new ArrayList<File>();
		for (ImageItem item : Bimp.videoItems) {
			files.add(new File(item.imagePath));
		}
		for (String path : Bimp.drr) {
			files.add(new File(path));
		}
		Bimp.destory();
		for (File file : files) {
			send(null, video ? TYPE_VIDEO : TYPE_PICTURE, file.getPath());
		}
		GroupAlbumListModel album = (GroupAlbumListModel) intent.getSerializableExtra("album");
		if (album != null && !files.isEmpty()) {
			new FindUploadPicturesTask(this).execute(String.valueOf(album.getId()), "", files);
		} else if (intent.getBooleanExtra("option_checked", false) && gId != -1) {
			// videos saved as class files, as the class file screens upload them
			String uid = AppContext.getInstance().getHost().getId();
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			for (File file : files) {
				ClassFileDTO dto = new ClassFileDTO();
				dto.setId(UUID.randomUUID().toString());
				dto.setResName(file.getName());
				dto.setFilePath(file.getPath());
				dto.setSize(file.length());
				dto.setFileType(3);
				dto.setUid(uid);
				dto.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(), uid));
				dto.setAction("upload");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("classIds", String.valueOf(gId));
				params.put("fileType", 3);
				dto.setParamas(params);
				AppContext.getInstance().getRemoteManager().remoteLoad(dto);
			}
		}
	}

	/** Shows a picture full screen among the conversation's pictures, or plays a video. */
	private void open(XmppMsg msg) {
		if (msg.getMessageType() == TYPE_VIDEO) {
			UIhelper.toVideoPlayView(this, fileUrl(msg, false), getString(R.string.video));
		} else if (msg.getMessageType() == TYPE_PICTURE) {
			List<GalleryParam> pictures = new ArrayList<GalleryParam>();
			int position = 0;
			for (XmppMsg m : messages) {
				if (m.getMessageType() == TYPE_PICTURE) {
					if (m == msg) {
						position = pictures.size();
					}
					GalleryParam param = new GalleryParam();
					param.setUrl(fileUrl(m, false));
					param.setThumbUrl(fileUrl(m, true));
					param.setFilePath(m.getLocalPath());
					pictures.add(param);
				}
			}
			UIhelper.showPicInGallery(this, GalleryType.chatImages.getType(), position,
					pictures.toArray(new GalleryParam[pictures.size()]));
		}
	}

	private static String fileUrl(XmppMsg msg, boolean thumb) {
		String host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		return thumb ? Constants.buildThumbPictureUrl(host, msg.getMessage()) : Constants.buildFileUrl(host, msg.getMessage());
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

	/** Uploads a picked file (localPath), then stores the message as sending and sends it over XMPP. */
	private void send(final String content, final int type, final String localPath) {
		final String uuid = UUID.randomUUID().toString();
		final String hostId = AppContext.getInstance().getHost().getId();
		final String hostName = AppContext.getInstance().getHost().getName();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String text = content;
				if (localPath != null) {
					text = upload(localPath);
				}
				XmppMsg msg = new XmppMsg(uuid, sb.getAccountName(), groupId, groupName,
						groupId != null ? sb.getGroupFriendId() : friendAccount, text, new Date(), 1, 0,
						XmppDbTool.STATUS_SENDING, 0);
				msg.setMessageType(type);
				msg.setUserName(hostName);
				// the recent list titles a one-to-one chat by the other person
				msg.setName(friendName);
				msg.setLocalPath(localPath);
				XmppDbTool db = XmppDbTool.getInstance(FleafChatView.this);
				db.insertInnerMessage(msg);
				try {
					if (text == null) {
						throw new IllegalStateException("not uploaded");
					}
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

	/** Uploads a file with the host's file upload and returns its file id, or null. */
	private String upload(String path) {
		try {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			String uid = AppContext.getInstance().getHost().getId();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", uid);
			Map<String, File> files = new LinkedHashMap<String, File>();
			files.put("file", new File(path));
			String reply = httpUtils.httpPostForString(null, this, Constants.buildUpLoadFileUrl(httpUtils.getHost(), uid),
					params, files, Collections.singletonList(new File(path).getName()), null);
			return new JSONObject(reply).getJSONArray("data").getString(0);
		} catch (Exception e) {
			return null;
		}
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
			TextView content = (TextView) convertView.findViewById(R.id.item_chat_content);
			ImageView picture = (ImageView) convertView.findViewById(R.id.item_chat_picture);
			content.setText(msg.getMessageType() == TYPE_VIDEO ? getString(R.string.chat_video_message) : msg.getMessage());
			content.setVisibility(msg.getMessageType() == TYPE_PICTURE ? View.GONE : View.VISIBLE);
			picture.setVisibility(msg.getMessageType() == TYPE_PICTURE ? View.VISIBLE : View.GONE);
			if (msg.getMessageType() == TYPE_PICTURE) {
				String url = msg.getLocalPath() != null && new File(msg.getLocalPath()).exists()
						? "file://" + msg.getLocalPath() : fileUrl(msg, true);
				ImageLoader.getInstance().displayImage(url, picture, new DisplayImageOptions.Builder()
						.preProcessor(new ChatBitmapProcessor(mine ? 1 : 0, url)).build());
			}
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
