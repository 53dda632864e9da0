package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.Date;
import java.util.List;

/**
 * The start-up configuration (SettingApi.preLoadConfig): reminder settings, the host's forums, the
 * ads and the app message centre.
 */
public class PreloadBean {

	private boolean success;
	private NativeSetting noticeConfig;
	private List<ForumDTO> forumList;
	private List<Advertisement> adsList;
	private NoticeCenterBean noticeCenterMap;

	public boolean isSuccess() {
		return success;
	}

	public NativeSetting getNoticeConfig() {
		return noticeConfig;
	}

	public List<ForumDTO> getForumList() {
		return forumList;
	}

	public List<Advertisement> getAdsList() {
		return adsList;
	}

	public NoticeCenterBean getNoticeCenterMap() {
		return noticeCenterMap;
	}

	/**
	 * The app message centre: its token and hosts, and its latest message.
	 */
	public static class NoticeCenterBean {
		private String token;
		private String schoolhost;
		private String districthost;
		private NoticeMessage message;

		public String getToken() {
			return token;
		}

		public String getSchoolhost() {
			return schoolhost;
		}

		public String getDistricthost() {
			return districthost;
		}

		public NoticeMessage getMessage() {
			return message;
		}
	}

	/**
	 * The latest message of the app message centre; time is in milliseconds.
	 */
	public static class NoticeMessage {
		private String id;
		private String content;
		private long time;

		/**
		 * The message as the unread app message of the recent list.
		 */
		public XmppMsg convert() {
			String userid = new ServiceBuilder().getAccountName();
			XmppMsg msg = new XmppMsg(id, userid, null, null, userid, content, new Date(time), 0, 1, -2, 0);
			msg.setSys(1);
			msg.setSysType(SysType.APP_MSG.getSysTypeValue());
			return msg;
		}
	}
}
