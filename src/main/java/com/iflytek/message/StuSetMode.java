/*
 * Holds the student's latest notices for five kinds of message: homework, homework review,
 * reminder, praise and test. update() takes the first item of each non-empty list, converts it to
 * an XmppMsg and writes it through XmppDbTool. It raises the matching static counter on
 * XmppMsgController only when that write returns true. getStuMessageSet asks GroupMsgController
 * for the message settings of the current user's first class and passes the callback on to it.
 */
package com.iflytek.message;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.iflytek.eclass.controllers.GroupMsgController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.mvc.EClassApplication;
import com.lidroid.xutils.db.DbException;
import com.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：学生消息提醒设置
 */
public class StuSetMode{

	private HomeWorkList homework;
	private HomeworkAppraiseList homeworkAppraise;
	private List<RemainBean> remind;
	private List<AppraiseBean> appraise;
	private List<TestBean> test;
	
	public HomeWorkList getHomework() {
		return homework;
	}
	public void setHomework(HomeWorkList homework) {
		this.homework = homework;
	}
	public List<AppraiseBean> getAppraise() {
		return appraise;
	}
	public void setAppraise(List<AppraiseBean> appraise) {
		this.appraise = appraise;
	}
	public List<TestBean> getTest() {
		return test;
	}
	public void setTest(List<TestBean> test) {
		this.test = test;
	}
	public HomeworkAppraiseList getHomeworkAppraise() {
		return homeworkAppraise;
	}
	public void setHomeworkAppraise(HomeworkAppraiseList homeworkAppraise) {
		this.homeworkAppraise = homeworkAppraise;
	}
	public List<RemainBean> getRemind() {
		return remind;
	}
	public void setRemind(List<RemainBean> remind) {
		this.remind = remind;
	}


	/**
	 * The five kinds are handled one after another with no catch. A DbException from one write
	 * therefore reaches the caller and skips every kind after it.
	 */
	public void update() throws DbException{
		XmppDbTool db = XmppDbTool.getInstance(null);
		// homework and homeworkAppraise are wrapper objects, so the wrapper is checked for null
		// before its result list is read. The other three fields are lists and are checked
		// directly.
		if(homework != null && !CollectionUtils.isEmpty(homework.getResult())){
			HomeWorkList.HomeworkBean hb = homework.getResult().get(0);
			XmppMsg msg = hb.convert();
			// One call adds at most one to each counter. Calling update again with the same data
			// adds again whenever updateXmppMsg returns true.
			if(db.updateXmppMsg(msg)){
				XmppMsgController.jxHomeworkCounter.incrementAndGet();
			}
		}
		if(homeworkAppraise != null && !CollectionUtils.isEmpty(homeworkAppraise.getResult())){
			HomeworkAppraiseList.HomeworkAppraise hb = homeworkAppraise.getResult().get(0);
			XmppMsg msg = hb.convert();
			if(db.updateXmppMsg(msg)){
				XmppMsgController.jxHomeworkAppraiseCounter.incrementAndGet();
			}
		}
		if(!CollectionUtils.isEmpty(appraise)){
			AppraiseBean ab = appraise.get(0);
			XmppMsg msg = ab.convert();
			if(db.updateXmppMsg(msg)){
				XmppMsgController.jxAppraiseCounter.incrementAndGet();
			}
		}
		if(!CollectionUtils.isEmpty(test)){
			TestBean ab = test.get(0);
			XmppMsg msg = ab.convert();
			if(db.updateXmppMsg(msg)){
				XmppMsgController.jxTestCounter.incrementAndGet();
			}
		}
		if(!CollectionUtils.isEmpty(remind)){
			RemainBean ab = remind.get(0);
			XmppMsg msg = ab.convert();
			if(db.updateXmppMsg(msg)){
				XmppMsgController.jxRemindCounter.incrementAndGet();
			}
		}
	}

	/*
	 * 获取学生信息设置表
	 */
	public void getStuMessageSet(OnControllerResponseHandler callback){
		// Any exception thrown in this block, such as a missing current user, is caught and
		// dropped. On that path the callback is never handed to the request.
		try{
			GroupMsgController service = GroupMsgController.INSTANCE;
			Map<String, Object> parameters = new HashMap<>();
			String userId = EClassApplication.getApplication().getCurrentUser().getUserId();
			// With no classes, the user is shown a notice and no request is sent, so the callback
			// is not passed on.
			if(CollectionUtils.isEmpty(EClassApplication.getApplication().getClassList())){
				// 没有班级时提示异常
				UIhelper.showClassListException(EClassApplication.getApplication());
			}else{
				// Only the first class in the list is used, even when the user belongs to several.
				String classId = EClassApplication.getApplication().getClassList().get(0).getClassId();
				parameters.put("userId", userId);
				parameters.put("classId", classId);
				service.getMessageSet(EClassApplication.getApplication(), parameters, callback);
			}
		}catch(Exception e){}
	}
}
