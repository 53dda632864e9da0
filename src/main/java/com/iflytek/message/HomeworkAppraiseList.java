/*
 * Wraps a list of homework-review notices. Each HomeworkAppraise can turn itself into a system
 * XmppMsg for the current account saying that the named homework was reviewed. That message is
 * tagged JX_HOMEWORK_APPRAISE. StuSetMode.update converts only the first entry of result.
 */
package com.iflytek.message;

import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.utils.DateUtils;

import java.util.List;

/**
 * 描述：作业批阅列表
 */
public class HomeworkAppraiseList{
	/**
	 * The list may be null or empty; StuSetMode.update checks it with CollectionUtils.isEmpty
	 * before it calls get(0).
	 */
	private List<HomeworkAppraise> result;

	public List<HomeworkAppraise> getResult() {
		return result;
	}

	public void setResult(List<HomeworkAppraise> result) {
		this.result = result;
	}
	public static class HomeworkAppraise{
		private String answerContent;
		private int appraise;
		/**
		 * Kept as text and turned into a Date by DateUtils.generateDateFrom inside convert, so the
		 * accepted format is whatever that helper parses.
		 */
		private String appraiseTime;
		private long commitId;
		private int fromApp;
		private String homeworkContent;
		private String homeworkTitle;
		private int type;
		public String getAnswerContent() {
			return answerContent;
		}
		public void setAnswerContent(String answerContent) {
			this.answerContent = answerContent;
		}
		public int getAppraise() {
			return appraise;
		}
		public void setAppraise(int appraise) {
			this.appraise = appraise;
		}
		public String getAppraiseTime() {
			return appraiseTime;
		}
		public void setAppraiseTime(String appraiseTime) {
			this.appraiseTime = appraiseTime;
		}
		public long getCommitId() {
			return commitId;
		}
		public void setCommitId(long commitId) {
			this.commitId = commitId;
		}
		public int getFromApp() {
			return fromApp;
		}
		public void setFromApp(int fromApp) {
			this.fromApp = fromApp;
		}
		public String getHomeworkContent() {
			return homeworkContent;
		}
		public void setHomeworkContent(String homeworkContent) {
			this.homeworkContent = homeworkContent;
		}
		public String getHomeworkTitle() {
			return homeworkTitle;
		}
		public void setHomeworkTitle(String homeworkTitle) {
			this.homeworkTitle = homeworkTitle;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		/**
		 * commitId becomes the message id, and the text wraps the title in a fixed template. For
		 * example, the title "Essay" gives "提交的《Essay》已被批阅", and a null title is written out as
		 * "null". Where AppraiseBean passes its hasNewComment flag as 1 or 0, this method always
		 * passes 1.
		 */
		public XmppMsg convert(){
			String userid = new ServiceBuilder().getAccountName();
			XmppMsg xMsg = new XmppMsg(""+commitId, userid, null, null, ""+userid, "提交的《"+homeworkTitle+"》已被批阅", DateUtils.generateDateFrom(appraiseTime), 0, 1, -2, 0);
			xMsg.setSys(1);
			xMsg.setSysType(SysType.JX_HOMEWORK_APPRAISE.getSysTypeValue());
			return xMsg;
		}
	}
	
	
}
