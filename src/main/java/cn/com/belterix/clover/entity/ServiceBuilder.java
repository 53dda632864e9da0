package cn.com.belterix.clover.entity;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;

import com.utils.DateUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Names of the chat accounts and the reading of incoming XMPP messages into XmppMsg rows.
 * A body is JSON: a chat message {t, msg, size[, name]}, or a system message {sys, sysType, msg,
 * extras[, name]}; a group message ends with the marker "[$#groupId[#$#]groupName#$]true".
 */
public class ServiceBuilder {

	private static final String GROUP_FRIEND = "group";

	/**
	 * The host's XMPP account, uid@servername: the owner of the stored messages.
	 */
	public String getAccountName() {
		return NativeUtils.getInstance(AppContext.getInstance()).getXmppAccountId();
	}

	/**
	 * The XMPP account of another user.
	 */
	public String buildFriendAccount(String uid) {
		return uid + "@" + getServerName();
	}

	/**
	 * The friend id under which group-wide messages are kept.
	 */
	public String getGroupFriendId() {
		return buildFriendAccount(GROUP_FRIEND);
	}

	/**
	 * The chat group id of a class forum: "classId:1".
	 */
	public String getGroupId(ForumDTO forum) {
		return forum.getId() + ":" + 1;
	}

	public XmppMsg parseMessage(Message msg, String uuid, String timeStamp) {
		String body = msg.getBody();
		String groupId = null;
		String groupName = null;
		int start = body.indexOf("[$#");
		int end = body.indexOf("[#$#]");
		int nameEnd = body.indexOf("#$]");
		if (body.contains("#$]true") && start >= 0 && end > start && nameEnd > end) {
			groupId = body.substring(start + 3, end);
			groupName = body.substring(end + 5, nameEnd);
			body = body.substring(0, start);
		}
		String friendId = groupId != null ? getGroupFriendId() : bareAccount(msg.getFrom());
		Date transtime = TextUtils.isEmpty(timeStamp) ? new Date() : DateUtils.generateDateFrom(timeStamp);
		XmppMsg xMsg = new XmppMsg(uuid, getAccountName(), groupId, groupName, friendId, body,
				transtime == null ? new Date() : transtime, 0, 1, -2, 0);
		try {
			JSONObject json = new JSONObject(body);
			xMsg.setUserName(json.optString("name", null));
			if (json.has("sys")) {
				xMsg.setSys(json.optInt("sys"));
				// the lists title a system message by its name, the one it is from
				xMsg.setName(xMsg.getUserName());
				xMsg.setSysType(json.optString("sysType", null));
				xMsg.setMessage(json.optString("msg"));
				Object extras = json.opt("extras");
				xMsg.setExtras(extras == null || extras == JSONObject.NULL ? null : extras.toString());
			} else {
				if (groupId != null && json.has("fid")) {
					xMsg.setFriendid(buildFriendAccount(json.optString("fid")));
				}
				xMsg.setMessage(json.optString("msg"));
				xMsg.setMessageType(json.optInt("t"));
				if (3 == json.optInt("t")) {
					xMsg.setLength(json.optInt("size"));
				}
			}
		} catch (JSONException e) {
			// a plain text body stays the message as it is
		}
		return xMsg;
	}

	private String bareAccount(String from) {
		if (from == null)
			return null;
		int slash = from.indexOf('/');
		return slash < 0 ? from : from.substring(0, slash);
	}

	private String getServerName() {
		String name = AppContext.getSharedPreferenceUtils().getString("service_name");
		return TextUtils.isEmpty(name) ? XmppConnectTool.DEFAULT_XMPP_SERVERNAME : name;
	}
}
