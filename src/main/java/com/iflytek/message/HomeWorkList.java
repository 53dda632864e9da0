package com.iflytek.message;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.Date;
import java.util.List;

/**
 * New homework of the student's message settings, newest first.
 */
public class HomeWorkList{
	private List<HomeworkBean> result;

	public List<HomeworkBean> getResult() {
		return result;
	}

	public static class HomeworkBean{
		private long id;
		private String title;
		private long createTime;

		/** The homework as an unread system message of type jx_homework. */
		public XmppMsg convert(){
			String userid = new ServiceBuilder().getAccountName();
			XmppMsg xMsg = new XmppMsg(""+id, userid, null, null, ""+userid, title, new Date(createTime), 0, 1, -2, 0);
			xMsg.setSys(1);
			xMsg.setSysType(SysType.JX_HOMEWORK.getSysTypeValue());
			return xMsg;
		}
	}
}
