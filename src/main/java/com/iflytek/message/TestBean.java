package com.iflytek.message;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.Date;

/**
 * A test (exam) notice of the student's message settings.
 */
public class TestBean{
	private long id;
	private String content;
	private long createTime;

	/** The entry as an unread system message of its type. */
	public XmppMsg convert(){
		String userid = new ServiceBuilder().getAccountName();
		XmppMsg xMsg = new XmppMsg(""+id, userid, null, null, ""+userid, content, new Date(createTime), 0, 1, -2, 0);
		xMsg.setSys(1);
		xMsg.setSysType(SysType.JX_TEST.getSysTypeValue());
		return xMsg;
	}
}
