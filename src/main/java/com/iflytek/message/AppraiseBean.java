/*
 * Holds one praise notice and turns it into a system XmppMsg for the current account, tagged with
 * the JX_APPRAISE system type.
 */
package com.iflytek.message;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.Date;

/**
 * 描述：表扬
 */
public class AppraiseBean{
	
	private long id;
	private String content;
	private long createTime;
	private boolean hasNewComment;
	
	public XmppMsg convert(){
		String userid = new ServiceBuilder().getAccountName();
		// The id becomes the message id. createTime is read as epoch milliseconds by Date.
		// hasNewComment is passed on as 1 or 0.
		XmppMsg xMsg = new XmppMsg(""+id, userid, null, null, ""+userid, content, new Date(createTime), 0, hasNewComment?1:0, -2, 0);
		xMsg.setSys(1);
		xMsg.setSysType(SysType.JX_APPRAISE.getSysTypeValue());
		return xMsg;
	}
}
