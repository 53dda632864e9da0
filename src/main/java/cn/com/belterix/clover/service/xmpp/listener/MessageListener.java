/*
 * Receives XMPP packets from Smack and sends each message with a body back to its sender as an
 * acknowledgement, then drops repeats by callback id. It then turns the body into an XmppMsg,
 * stores it through the shared database engine, raises the per-category counters in
 * XmppMsgController, broadcasts it inside the app and shows a notification. A packet without a
 * body is taken as the server's confirmation of a message this client sent. Messages carrying a
 * delay extension count as offline: they are not broadcast, and most of their notifications
 * collapse into one summary shown after a timer. Because the instance keeps mutable per-packet
 * state (offline flag, reused extensions, the shield list), calls are serialised on the database
 * engine.
 */
package cn.com.belterix.clover.service.xmpp.listener;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.belterix.change.MessageBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.MsgCache;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.entity.ApplyExtra;
import cn.com.belterix.clover.entity.NewApply;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TweetModel;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbEngine;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收监听器
 */
public class MessageListener implements PacketListener {
	
	private AppContext appContext;
	/**
	 * Group ids whose forum setting is 2. The list is cleared and rebuilt on every group message,
	 * so it only mirrors the latest group info.
	 */
	private List<String> blackList;
	/**
	 * Milliseconds before the single offline summary notification appears. Offline messages that
	 * arrive while it is pending get no notification of their own.
	 */
	private static final int OFFLINE_DELAY_TIME = 3000;
	private ServiceBuilder beanBuilder;
	/**
	 * Processing goes on only when add returns true for the callback id, so a repeated id is
	 * acknowledged again but not stored or counted again.
	 */
	private MsgCache cache;
	/**
	 * These three extension objects are reused for every acknowledgement and their namespaces are
	 * overwritten per packet, which is one reason packets must not be handled concurrently.
	 */
	private SimplePacketExtension cbExtension;
	private SimplePacketExtension ffExtension;
	private SimplePacketExtension toExtension;
	private XmppDbEngine dbEngine; 
	/**
	 * Set only by the offline message that arms the summary timer, then read and cleared by
	 * showExtraMsg when the timer fires.
	 */
	private volatile boolean hasNewNotice;
	private volatile boolean hasNoticeReceipt;
	/**
	 * Recomputed for every packet with a body from the presence of the delay extension; the rest
	 * of receive and doSysMessageAction read it.
	 */
	private volatile boolean isOffline;
	/**
	 * True from the moment an offline summary timer is armed until it fires.
	 */
	private volatile boolean isRunning;
	
	public MessageListener() {
		this.blackList = new ArrayList<String>();
		this.isRunning = false;
		this.dbEngine = XmppDbTool.getInstance(null);
		this.beanBuilder = new ServiceBuilder();
		// Must run before any packet arrives, since sendFeedbackMsg adds these extensions without
		// checking them.
		this.initSPExtensions();
		this.appContext = AppContext.getInstance();
		this.cache = new MsgCache();
	}

	/**
	 * Keeps the group id (as built by beanBuilder) of each forum whose set value is 2. For
	 * example, forums with set values 1, 2 and 2 leave two ids in the list.
	 */
	private void fillList(List<ForumDTO> forums) {
		blackList.clear();
		for (ForumDTO forum : forums) {
			if (2 == forum.getSet()) {
				blackList.add(beanBuilder.getGroupId(forum));
			}
		}
	}
	
	/**
	 * Marks msg shielded (status 2) when its group id is in the rebuilt list. If the cached group
	 * info is null it refreshes once and reads again; if that is still null the status is left
	 * unchanged. An HttpException from the refresh reaches doFilter.
	 */
	private void groupMsgFilter(XmppMsg msg) throws HttpException {
		resertList();
		List<ForumDTO> forums = GroupInfoModel.sInstance.get().getGroupInfos();
        if (forums != null) {
            fillList(forums);
            if (blackList.contains(msg.getGroupId())) {
                msg.setShieldStatus(2);
            }
        } else {
        	GroupInfoModel.sInstance.get().refresh(true);
            forums = GroupInfoModel.sInstance.get().getGroupInfos();
            if (forums != null) {
                fillList(forums);
                if (blackList.contains(msg.getGroupId())) {
                    msg.setShieldStatus(2);
                }
            }
        }
	}
	
	private void resertList() {
		blackList.clear();
	}
	
	/**
	 * Uses a fresh Timer thread per summary. After 3000 ms it shows the offline notification for
	 * the first message, clears isRunning so a later offline message can arm a new summary, and
	 * cancels the timer to end its thread.
	 */
	private void sendOfflineNotify(final XmppMsg xMsg) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showNotification(xMsg, true);
				isRunning = false;
				timer.cancel();
			}
		}, OFFLINE_DELAY_TIME);
	}
	
	private void initSPExtensions() {
		// Holds the callback id being acknowledged. The ff extension holds "c2g" or "c2c", and the
		// to extension holds the host id.
		cbExtension = new SimplePacketExtension("cb");
		ffExtension = new SimplePacketExtension("ff");
		toExtension = new SimplePacketExtension("to");
	}
	
	@Override
	public void processPacket(Packet packet) {
		// Stored and counted under the lock that the count at sign-in holds (dbEngine is the
		// XmppDbTool of selectNotReadMessageCount): that count reads the unread messages and then
		// sets the counters, and a message stored and counted in between would be lost.
		synchronized (dbEngine) {
			receive(packet);
		}
	}

	private void receive(Packet packet) {
		if (packet instanceof Message) {
			Message msg = (Message) packet;
			// The time comes from the "st" extension, falling back to now. The uuid comes from the
			// "cb" extension and is empty when there is none.
			String timeStamp = getServerTimer(msg);
			String uuid = getCallbackUuid(msg, timeStamp);
			if (msg.getBody() != null) {
				// A delay extension marks a message the server held while the client was away. Its
				// stamp replaces the server time and is formatted with milliseconds.
				DelayInformation extenion = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
				if (extenion != null) {
					isOffline = true;
					timeStamp = DateUtils.formatDate(extenion.getStamp(), "yyyy-MM-dd HH:mm:ss.SSS");
				} else {
					isOffline = false;
				}
				LogUtils.e("xmpp body:"+ msg.getBody() + ";isOffline："+ isOffline);
				// Set before the acknowledgement so the reply tells the sender whether this was a
				// group or a one-to-one message.
				if (MessageFilter.isGroupMessage(msg.getBody())) {
					ffExtension.setNamespace("c2g");
				} else {
					ffExtension.setNamespace("c2c");
				}
				// Acknowledged before the duplicate check, so a repeated message is acknowledged
				// again.
				sendFeedbackMsg(msg.getFrom(), uuid);
				if (cache.add(uuid)) {
					XmppMsg xMsg = beanBuilder.parseMessage(msg, uuid, timeStamp);
					// A sys value of 2 is a receipt. Its message text is split on commas and each
					// part goes to updateReceiptStatus (for example "a,b" gives two). Receipts are
					// never counted or notified.
					if (xMsg.getSys() == 2) {
						dbEngine.updateReceiptStatus(xMsg.getMessage().split(","));
						if (!isOffline) {
							sendReceiveMessageBroadCast(xMsg);
						}
					} else if (!doFilter(xMsg)) {
						boolean ignoreCount = false;
						if (xMsg != null) {
							xMsg.setIsread(1);
							if (SysType.APPLY_SUCCESS.getSysTypeValue().equals(xMsg.getSysType())) {
								// When transApplyMsg reports false, the success message is
								// inserted as a new row instead.
								if (!dbEngine.transApplyMsg(xMsg)) {
									dbEngine.insertInnerMessage(xMsg);
								}
							} else if (SysType.APP_MSG.getSysTypeValue()
									.equals(xMsg.getSysType())) {
								// App messages re-parse the raw body to read the app id from its
								// extras. A body without extras or an app id is dropped here,
								// unstored and uncounted, although it was already acknowledged.
								MessageBean messageBean = new Gson().fromJson(msg.getBody(), MessageBean.class);
								if(messageBean.getExtras() != null && messageBean.getExtras().getAppId() != null){
									xMsg.setSysType(messageBean.getExtras().getAppId());
								}else{
									return;
								}
								// Two fixed app ids map to the holiday and fix-report types and
								// are saved by saveAppMsgNew. A failed save returns null and ends
								// processing. Any other app id keeps the app id as its type and is
								// not stored here.
								if(xMsg.getSysType().indexOf("0ca172eabb8b40809b62749cb1ed0c13") > -1){//放假通知实现逻辑
									xMsg.setSysType(SysType.HOLIDAY.getSysTypeValue());
									xMsg=saveAppMsgNew(xMsg,SysType.HOLIDAY.getSysTypeValue());
									if(xMsg == null){
										return;
									}
								}else if(xMsg.getSysType().indexOf("3b0ca503ec34453ebfbd68b428b81972") > -1){
									xMsg.setSysType(SysType.FIX_REPORT.getSysTypeValue());
									xMsg=saveAppMsgNew(xMsg,SysType.FIX_REPORT.getSysTypeValue());
									if(xMsg == null){
										return;
									}
								}
							} else if (Constants.DEVICE_APP_ROLE == AppType.NORM
									&& SysType.NEW_CLASS_FILE
											.getSysTypeValue().equals(
													xMsg.getSysType())) {
								// Class file and album messages are handled only in the NORM role.
								// When no known class matches, the message is not stored and
								// ignoreCount keeps it out of the counters.
								if (!parseClassFileMsg(xMsg)) {
									ignoreCount = true;
								}
							} else if (Constants.DEVICE_APP_ROLE == AppType.NORM
									&& (SysType.NEW_CLASS_ALBUM
											.getSysTypeValue().equals(
													xMsg.getSysType()) || SysType.NEW_CLASS_PHOTO
											.getSysTypeValue().equals(
													xMsg.getSysType()))) {
								if (!parseClassAlbumMsg(xMsg)) {
									ignoreCount = true;
								}
							} else {
								dbEngine.insertInnerMessage(xMsg);
							}
							// The single & makes doSysMessageAction run even for shielded
							// messages, so its side effects always happen. A message is counted
							// only if it is unshielded, doSysMessageAction returns false (it
							// returns true only for the group removals that delete the
							// conversation), and ignoreCount is false.
							if (xMsg.getShieldStatus() != 2 & !doSysMessageAction(xMsg, isOffline) && !ignoreCount) {
								messageCount(xMsg.getSysType(), xMsg.getSys());
							}
							if (!isOffline) {
								sendReceiveMessageBroadCast(xMsg);
							}
							// A class removal shows its own state notification and stops here. Its
							// counting and broadcast have already happened.
							if (IsClassRemoveMsg(xMsg)) {
								return;
							}
						}
						// Only unshielded messages notify. Online ones notify at once. Offline
						// apply-fail, gift, holiday and fix-report messages also notify at once.
						// Any other offline message arms the summary only if none is pending, and
						// only that message can set the notice flags.
						if (xMsg != null && xMsg.getShieldStatus() == 0) {
							if (!isOffline) {
								showNotification(xMsg, false);
							} else {
								if (SysType.APPLY_FAIL.getSysTypeValue().equals(xMsg.getSysType())) {
									NotificationUtils.showNotification(appContext, xMsg);
								} else if (SysType.GIFT_SEND_OUT.getSysTypeValue().equals(xMsg.getSysType())) {
									NotificationUtils.showNotification(appContext, xMsg);
								} else if (SysType.HOLIDAY.getSysTypeValue().equals(xMsg.getSysType())) {
									showNotification(xMsg, false);
								} else if (SysType.FIX_REPORT.getSysTypeValue().equals(xMsg.getSysType())) {
									showNotification(xMsg, false);
								} else if (!isRunning) {
									isRunning = true;
									sendOfflineNotify(xMsg);
									if (SysType.NOTICE_RECEIPT.getSysTypeValue().equals(xMsg.getSysType())) {
										hasNoticeReceipt = true;
									} else if (SysType.NEW_PM.getSysTypeValue().equals(xMsg.getSysType())) {
										hasNewNotice = true;
									}
								}
							}
						}
					}
				}
			} else {
				// A packet without a body confirms one of this client's messages. Its status
				// becomes -2 with the server time, and success is broadcast only when the update
				// reports true.
				if (dbEngine.updateSendMessageStatus(uuid, timeStamp, -2)) {
					sendMsgSuccessBroadcast(uuid, timeStamp);
				}
			}
			
		}
	}
	
	/**
	 * Reads classId from the JSON extras and looks for a known group with that id. On a match, it
	 * rewrites the message as a group album message in group "classId:1" (classId 42 gives
	 * "42:1"), stores it and returns true. Empty extras, bad JSON, a missing classId, null group
	 * info or no match all return false without storing.
	 */
	private boolean parseClassAlbumMsg(XmppMsg msg) {
		String extra = msg.getExtras();
		if (!TextUtils.isEmpty(extra)) {
			long classId;
			try {
				JSONObject json = new JSONObject(extra);
				classId = json.getLong("classId");
			} catch (JSONException e) {
				return false;
			}
			List<ForumDTO> groups = GroupInfoModel.sInstance.get().getGroupInfos();
			if (groups != null) {
				for (ForumDTO group : groups) {
					if (group.getId() == classId) {
						String fId = beanBuilder.getGroupFriendId();
						msg.setFriendid(fId);
						msg.setGroupId(classId+":"+1);
						msg.setGroupName(group.getName());
						msg.setExtras(msg.getExtras());
						msg.setSysType(SysType.NEW_GROUP_ALBUM.getSysTypeValue());
						msg.setSys(1);
						msg.setName(msg.getMessage());
						dbEngine.insertInnerMessage(msg);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Works like parseClassAlbumMsg but gives the NEW_GROUP_FILE type, with the same group id form
	 * and the same false cases.
	 */
	private boolean parseClassFileMsg(XmppMsg msg) {
		String extra = msg.getExtras();
		if (!TextUtils.isEmpty(extra)) {
			long classId;
			try {
				JSONObject json = new JSONObject(extra);
				classId = json.getLong("classId");
			} catch (JSONException e) {
				return false;
			}
			List<ForumDTO> groups = GroupInfoModel.sInstance.get().getGroupInfos();
			if (groups != null) {
				for (ForumDTO group : groups) {
					if (group.getId() == classId) {
						String fId = beanBuilder.getGroupFriendId();
						msg.setFriendid(fId);
						msg.setGroupId(classId+":"+1);
						msg.setGroupName(group.getName());
						msg.setSysType(SysType.NEW_GROUP_FILE
								.getSysTypeValue());
						msg.setSys(1);
						msg.setName(msg.getMessage());
						dbEngine.insertInnerMessage(msg);
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Stores xMsg with updateXmppMsg. On success it increments the holiday counter for the HOLIDAY
	 * type and the fix-report counter for any other type. When the update reports false it returns
	 * null, which makes receive stop.
	 */
	private XmppMsg saveAppMsgNew(XmppMsg xMsg,String msgType){
		try{
			if(SysType.HOLIDAY.getSysTypeValue().equals(msgType)){
				if (dbEngine.updateXmppMsg(xMsg)) {
					XmppMsgController.holidayMsgCounter.incrementAndGet();
				}else{
					xMsg=null;
				}
			}else{
				if (dbEngine.updateXmppMsg(xMsg)) {
					XmppMsgController.fixReportCounter.incrementAndGet();
				}else{
					xMsg=null;
				}
			}
			
		}catch(Exception e){
			
		}
		return xMsg;
	}
	/**
	 * Loads the "notice_center" preload config and converts its message into an XmppMsg. It marks
	 * the message with isread 1, stores it and increments appMsgCounter. It returns null when the
	 * config or its map is missing or the update reports false.
	 */
	private XmppMsg saveAppMsg(XmppMsg xMsg){
		XmppMsg msg = null;
		SettingApiImpl impl=new SettingApiImpl();
		try{
			String json=impl.preLoadConfig("notice_center");
			Gson gson = new Gson();
			PreloadBean configs=gson.fromJson(json, PreloadBean.class);
			if(configs != null && configs.getNoticeCenterMap() != null){
				msg=configs.getNoticeCenterMap().getMessage().convert();
				msg.setIsread(1);
				if (dbEngine.updateXmppMsg(msg)) {
					XmppMsgController.appMsgCounter.incrementAndGet();
				}else{
					msg=null;
				}
			}
		}catch(Exception e){
			
		}
	
		return msg;
	}
	
	/**
	 * Group messages always return false, whether or not the shield check or its refresh fails.
	 * FEED_DEL always returns true, even with null extras or bad JSON. Its id goes straight to the
	 * tweet cache when nothing observes MsgObservable; otherwise it goes to the observers as what
	 * 8.
	 */
	private boolean doFilter(XmppMsg xMsg) {
		if (xMsg.getGroupId() != null) {
			try {
				groupMsgFilter(xMsg);
				return false;
			} catch (HttpException e) {
			}
		} else if (SysType.FEED_DEL.getSysTypeValue().equals(xMsg.getSysType())) {
			String extras = xMsg.getExtras();
			if (extras != null) {
				try {
					JSONObject jObj = new JSONObject(xMsg.getExtras());
					if (MsgObservable.getInstance().countObservers() == 0) {
						TweetModel model = new TweetModel();
						model.refreshOTweetCache(jObj.getString("id"));
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = 8;
						msg.obj = jObj.getString("id");
						MsgObservable.getInstance().notifyMsgObservers(msg);
					}
				} catch (JSONException e) {
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * For CLASS_REMOVE, it broadcasts a relogin when the host is not a teacher or has a single
	 * class id (for example "7", not "7,9"). It then shows the removal text as state notification
	 * 36 and returns true so receive skips the normal notification.
	 */
	private boolean IsClassRemoveMsg(XmppMsg xMsg) {
		if (SysType.CLASS_REMOVE.getSysTypeValue().equals(xMsg.getSysType())) {
			ContactItem contactItem = NativeUtils.getInstance(appContext).getHost();
			
			if (!contactItem.isTeacher() || contactItem.getClassId().split(",").length == 1) {
				Intent i = new Intent("action.main.relogin");
				i.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(i);
			}
			Intent intent = new Intent();
			NotificationUtils.showMsgState(36, xMsg.getMessage(), intent, appContext);
			return true;
		}
		return false;
	}
	/**
	 * Runs two independent chains, so one type can raise one counter from each. NEW_APPLY raises
	 * both the new-friend and message counters. In the second chain, any sys value of 0 counts as
	 * a message whatever its type.
	 */
	private void messageCount(String sysType, int sys) {
		if (SysType.JX_APPRAISE.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxAppraiseCounter.incrementAndGet();
		} else if (SysType.JX_HOMEWORK.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxHomeworkCounter.incrementAndGet();
		} else if (SysType.JX_TEST.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxTestCounter.incrementAndGet();
		} else if (SysType.JX_COMMENT.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxCommentCounter.incrementAndGet();
		} else if (SysType.JX_PRAISE.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxPraiseCounter.incrementAndGet();
		} else if (SysType.JX_REMIND.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxRemindCounter.incrementAndGet();
		} else if (SysType.JX_HOMEWORK_APPRAISE.getSysTypeValue()
				.equals(sysType)) {
			XmppMsgController.jxHomeworkAppraiseCounter.incrementAndGet();
		} else if (SysType.JX_TEACHER_FEED.getSysTypeValue().equals(sysType)) {
			XmppMsgController.jxTweetCounter.incrementAndGet();
		}
		
		if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType)) {
			XmppMsgController.newFriendCounter.incrementAndGet();
			XmppMsgController.msgCounter.incrementAndGet();
		} else if (CollectionUtils.isContain(Constants.pm, sysType)
				|| sys == 0) {
			XmppMsgController.msgCounter.incrementAndGet();
		} else if (CollectionUtils.isContain(Constants.letter, sysType)) {
			XmppMsgController.letterCounter.incrementAndGet();
		} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)) {
			XmppMsgController.noticeCounter.incrementAndGet();
		} else if (CollectionUtils.isContain(Constants.relatedMe, sysType)) {
			XmppMsgController.relativeCounter.incrementAndGet();
		} else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)) {
			XmppMsgController.classAlbumCounter.incrementAndGet();
		} else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {
			XmppMsgController.classfileCounter.incrementAndGet();
		}
	}
	
	private void showNotification(XmppMsg xMsg, boolean isOffline) {
		if (!isOffline) {
			NotificationUtils.showNotification(appContext, xMsg);
		} else {
			// The offline path also adds the notice summary from showExtraMsg.
			NotificationUtils.showOfflineNotification(appContext, xMsg);
			showExtraMsg();
		}
	}
	
	/**
	 * When both flags are set, the new-notice text overwrites the receipt text, so only one
	 * notification appears. Both flags are cleared either way.
	 */
	private void showExtraMsg() {
		Intent intent = new Intent(appContext, Constants.getMainClazz());
		String msg = null;
		if (hasNoticeReceipt) {
			hasNoticeReceipt = false;
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			msg = appContext.getString(R.string.has_notice_receipt);;
		}
		if (hasNewNotice) {
			hasNewNotice = false;
			intent.putExtra("key_view_type", ViewType.TWEET.toString());
			msg = appContext.getString(R.string.has_new_notice);
		}
		if (msg != null) {
			NotificationUtils.showMsgState(33, msg, intent, appContext);
		}
	}
	
	private void sendReceiveMessageBroadCast(XmppMsg msg) {
		Intent intent = new Intent("cn.com.belterix.clover.xm.newMessage");
		intent.putExtra("message", msg);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}
	
	/**
	 * The first "st" extension wins. A namespace containing T or Z is treated as UTC and converted
	 * to local time; any other value, even empty, is returned unchanged.
	 */
	private String getServerTimer(Message ms) {
		for (PacketExtension p : ms.getExtensions()) {
			if ("st".equals(p.getElementName())) {
			    String namespace = p.getNamespace();
			    if (!StringUtils.isEmpty(namespace) && (namespace.contains("T") || namespace.contains("Z"))) {
                    namespace = DateUtils.UTC2LocalTime(namespace);
                }
				return namespace;
			}
		}
		String time = DateUtils.formatNowDate();
		return time;
	}

	/**
	 * When several "cb" extensions exist, the last one wins. With none, it returns an empty
	 * string.
	 */
	private synchronized String getCallbackUuid(Message ms, String transtime) {
		String uuid = "";
		for (PacketExtension p : ms.getExtensions()) {
			if ("cb".equals(p.getElementName())) {
				uuid = p.getNamespace();
			}
		}
		return uuid;
	}
	
	/**
	 * Addresses the reply with setTo; the chat itself is created with an empty participant. The
	 * reply is sent only when the host has an id, so no host id means no acknowledgement. An
	 * XMPPException is logged and swallowed so receive carries on.
	 */
	private void sendFeedbackMsg(String From, String uuid) {
		try {
			ChatManager chatManager = XmppConnectTool.getInstance(appContext).getChatManager();
			if (chatManager != null) {
				Chat newchat = chatManager.createChat("", null);
				Message feedbackMsg = new Message();
				feedbackMsg.setTo(From);
				cbExtension.setNamespace(uuid);
				feedbackMsg.addExtension(cbExtension);
				feedbackMsg.addExtension(ffExtension);
				ContactItem host = AppContext.getInstance().getHost();
				if (host != null && !TextUtils.isEmpty(host.getId())) {
					String mto = host.getId();
					if (!StringUtils.isEmpty(mto)) {
						toExtension.setNamespace(mto);
						feedbackMsg.addExtension(toExtension);
					}
					newchat.sendMessage(feedbackMsg);
				}
			}
		} catch (XMPPException e) {
			LogUtils.e("FeedbackMsg fail-->："+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void sendMsgSuccessBroadcast(String id, String timeStamp) {
		Intent intent = new Intent("cn.com.belterix.clover.xm.send.success");
		intent.putExtra("uuid", id);
		intent.putExtra("timeStamp", timeStamp);
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}
	
	/**
	 * Acts only when sys is above 0, and returns true only for the two group-removal branches.
	 * CHANGE_PASSWORD logs out only for online messages.
	 */
	private boolean doSysMessageAction(XmppMsg xmppMsg, boolean isOffline) {
		if (xmppMsg.getSys() > 0) {
			if (SysType.GROUP_MEM_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
				if (!TextUtils.isEmpty(xmppMsg.getExtras())) {
					ApplyExtra extra = new Gson().fromJson(xmppMsg.getExtras(), ApplyExtra.class);
					if (NativeUtils.getInstance(appContext).getHost().getId().equals(extra.getUid())) {
						try {
							// The group's unread count is taken off msgCounter, one less when
							// above 1. For example, 5 unread lowers it by 4, and 1 lowers it by 1.
							// A DbException skips the change, but the deletes still run.
							int num = (int) dbEngine.countOneChatUnreadMsg(xmppMsg.getGroupId(), null);
							LogUtils.e("xmpp body 已存："+num+";角标："+XmppMsgController.msgCounter.get());
							if(num > 1){
								num = num -1;
							}
							num = XmppMsgController.msgCounter.addAndGet(-num);
							LogUtils.e("xmpp body 最终角标："+num);
						} catch (DbException e) {}
						dbEngine.deleteOneConversation(xmppMsg);
						if (!TextUtils.isEmpty(xmppMsg.getGroupId())) {
							dbEngine.deleteGroupById(xmppMsg.getGroupId());
						}
						return true;
					}
				}
			} else if (SysType.GROUP_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
				// Unlike a member removal, this runs for any group removal, with the same counter
				// arithmetic and deletes.
				int num;
				try {
				    num = (int) dbEngine.countOneChatUnreadMsg(xmppMsg.getGroupId(), null);
				    LogUtils.e("xmpp body 已存："+num+";角标："+XmppMsgController.msgCounter.get());
				    if(num > 1){
				    	num = num -1;
				    }
					num = XmppMsgController.msgCounter.addAndGet(-num);
					LogUtils.e("xmpp body 最终角标："+num);
				} catch (DbException e) {}
				dbEngine.deleteOneConversation(xmppMsg);
				if (!TextUtils.isEmpty(xmppMsg.getGroupId())) {
					dbEngine.deleteGroupById(xmppMsg.getGroupId());
				}
				return true;
			} else if (SysType.GROUP_NAME_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())) {
				if (!TextUtils.isEmpty(xmppMsg.getGroupId()) 
						&& !TextUtils.isEmpty(xmppMsg.getGroupName())) {
					dbEngine.groupNamesChange(xmppMsg.getGroupId(), xmppMsg.getGroupName());
				}
			} else if (SysType.FRIEND_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
				if (!TextUtils.isEmpty(xmppMsg.getExtras())) {
					NewApply user = new Gson().fromJson(xmppMsg.getExtras(), 
							NewApply.class);
					List<ContactGroup> grouplist = appContext.getGroupList();
					if (!CollectionUtils.isEmpty(grouplist)) {
						// The first contact group is treated as the friend list. The break right
						// after remove is needed because continuing a for-each after removing from
						// its list would throw ConcurrentModificationException.
						ContactGroup friends = grouplist.get(0);
						for(User friend : friends.getList()){
		                    if(friend.getUserId() == Long.valueOf(user.getUid()).longValue()){
		                        friends.getList().remove(friend);
		                        friends.refreshCount(friend.getUserId(), false);
		                        (DBContactsHelper.getInstance()).delete(user.getUid());
		                        break;
		                    }
		                }
					}
					Intent intent = new Intent("cn.com.belterix.Message.APPLY_FRIEND");
					intent.setPackage(appContext.getPackageName());
	                appContext.sendBroadcast(intent);
				}
			} else if (SysType.APPLY_SUCCESS.getSysTypeValue().equals(xmppMsg.getSysType())) {
				// The new friend joins the group with id 5, creating its list when null. The
				// refresh broadcast is sent even when the extras are not JSON.
				if (StringUtils.isJson(xmppMsg.getExtras())) {
					ApplyExtra user = new Gson().fromJson(xmppMsg.getExtras(), 
							ApplyExtra.class);
					if (!CollectionUtils.isEmpty(appContext.getGroupList())) {
						ContactGroup friendGroup = null;
						for (ContactGroup group : appContext.getGroupList()) {
							if (5L == group.getId()) {
								friendGroup = group;
								break;
							}
						}
						if (friendGroup != null) {
							User friend = new User();
							friend.setName(user.getuName());
							friend.setUserId(Long.valueOf(user.getUid()));
							List<User> users = friendGroup.getList();
							if (users == null) {
								users = new ArrayList<User>();
								friendGroup.setList(users);
							}
							users.add(friend);
							friendGroup.refreshCount(friend.getUserId(), true);
						}
					}
				}
				Intent intent = new Intent("cn.com.belterix.Message.APPLY_FRIEND");
				intent.setPackage(appContext.getPackageName());
                appContext.sendBroadcast(intent);
			} else if (SysType.MAIL_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())) {
				Intent intent = new Intent();
				intent.setAction("action_mail_change");
				intent.setPackage(appContext.getPackageName());
	            appContext.sendBroadcast(intent);
			} else if (SysType.USER_REMOVED.getSysTypeValue().equals(xmppMsg.getSysType())) {
				Intent intent = new Intent();
				intent.setAction("cn.com.belterix.Settings.USER_REMOVED");
				intent.putExtra("msg", xmppMsg.getMessage());
				intent.setPackage(appContext.getPackageName());
	            appContext.sendBroadcast(intent);
			} else if (!isOffline && SysType.CHANGE_PASSWORD.getSysTypeValue().equals(xmppMsg.getSysType())) {
				Intent intent = new Intent();
				intent.setAction("action.main.logout");
				intent.putExtra("msg", xmppMsg.getMessage());
				intent.setPackage(appContext.getPackageName());
	            appContext.sendBroadcast(intent);
			}

		}
		return false;
	}
	
}
