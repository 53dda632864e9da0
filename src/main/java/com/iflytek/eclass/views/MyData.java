/*
 * Holds the class and student selection state for HomeworkAssignSettingActivity. The class list
 * comes from the application, and the current class is the entry flagged selectedWhileIsTeacher.
 * The host supplies the per-class student lists through setConnectData. Selection flags live on
 * the model objects themselves. selectedStuIds is a snapshot of the current class's selection that
 * onCancelSelectUser restores.
 */
package com.iflytek.eclass.views;

import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * 处理有关 数据 的内容
 */
class MyData {
	
	private List<UserClazzModel> classListFromLogin;
	/**
	 * 刚进入页面查询的
	 */
	private List<ClazzConnectModel> classListJustQuery;
	
	/**
	 * 将选中的 作业分配的对象 存储到此。
	 */
	private List<String> selectedStuIds = new ArrayList<String>();
	
	public int REQUEST_CODE_SELECT_CLASS = 17;
	/**
	 * This is always one more than the class request code, so 18.
	 */
	public int REQUEST_CODE_SELECT_STUDENT = REQUEST_CODE_SELECT_CLASS+1;
	
	private HomeworkAssignSettingActivity host;
	
	public MyData(HomeworkAssignSettingActivity host) {
		super();
		this.host = host;
	}
	
	/**
	 * The classes are flagged first, because the host callbacks that follow read the current class
	 * from here.
	 */
	void init() {
		initClassData();
		host.onLoadClassData();
		host.getConnectData();
	}

	/**
	 * 初始化班级列表的数据
	 */
	private void initClassData() {
		classListFromLogin = host.app.getClassList();
		for (UserClazzModel model : classListFromLogin) {
			model.setSelectedWhileIsTeacher(false);
		}
		// The first class becomes the current class by default, so the list must not be empty.
		classListFromLogin.get(0).setSelectedWhileIsTeacher(true);
	}
	
	/**
	 * 获取当前班级的 名字，
	 * 即，被标记为 {@link UserClazzModel#isSelectedWhileIsTeacher()}，true 的班级。
	 * @return
	 */
	public String getCurClassName(){
		if(classListFromLogin != null){
			for(UserClazzModel model : classListFromLogin){
				if(model.isSelectedWhileIsTeacher()) return model.getClassName();
			}
		}
		// Returns "" when there is no list or no class is flagged.
		return "";
	}
	
	public void setConnectData(List<ClazzConnectModel> list) {
		this.classListJustQuery = list;
	}
	
	/**
	 * 获取当前班级的 ID，
	 * 即，被标记为 {@link UserClazzModel#isSelectedWhileIsTeacher()}，true 的班级。
	 * @return
	 */
	public String getCurClassId() {
		if (classListFromLogin != null) {
			for (UserClazzModel model : classListFromLogin) {
				if (model.isSelectedWhileIsTeacher())
					return model.getClassId();
			}
		}
		return "";
	}
	
	/**
	 * 获取当前科目的 ID，
	 * @return
	 */
	public String getCurSubjectId(){
		if (classListFromLogin != null) {
			for (UserClazzModel model : classListFromLogin) {
				if (model.isSelectedWhileIsTeacher())
					return model.getSubject();
			}
		}
		return "";
	}
	
	/**
	 * Finds the connect data by class id and returns null when there is no data or no match.
	 */
	public ClazzConnectModel getClazzConnectModel(String classId) {
		if (classListJustQuery != null) {
			for (ClazzConnectModel model : classListJustQuery) {
				if (model.getClassId().equals(classId))
					return model;
			}
		}
		return null;
	}
	
	/**
	 * Marks students whose ids appear in userIds without clearing the other students' flags. The
	 * class is flagged only when every student matched: 3 of 3 sets it, 2 of 3 does not.
	 */
	public void onGetAssignedData(String classId,List<String> userIds) {
		ClazzConnectModel ccm = getClazzConnectModel(classId);
		if (ccm != null) {
			List<UserModel> users = ccm.getConnector();
			if (users != null) {
				int i = 0;
				for (UserModel userModel : users) {
					if(userIds.contains(userModel.getUserId())){
						userModel.setSelected(true);
						i++;
					}
				}
				if (i == users.size()) {
					ccm.setSelected(true);
				}
			}
		}
		// The snapshot is taken for the current class, which may differ from classId.
		storeSelectedUserOfCurClass();
	}
	
	/**
	 * 获取当前班级已选择的人员 列表的 拼接后的字符串。
	 * @return
	 */
	public String getCurStudentNames(){
		List<String> list = new ArrayList<String>();
		ClazzConnectModel ccm = getClazzConnectModel(getCurClassId());
		if (ccm != null && ccm.getConnector() != null) {
			for (UserModel userModel : ccm.getConnector()) {
				if(userModel.isSelected()) list.add(userModel.getUserName());
			}
		}
		// Names are joined with a full-width comma for display; ids use an ASCII comma.
		return StringUtil.join(list, "，");
	}
	
	/**
	 * state 0 returns every id, 1 the selected ids and -1 the unselected ids. Any other value
	 * gives an empty string.
	 */
	public String getCurStudentIds(int state) {
		List<String> list = new ArrayList<String>();
		ClazzConnectModel ccm = getClazzConnectModel(getCurClassId());
		if (ccm != null && ccm.getConnector() != null) {
			for (UserModel userModel : ccm.getConnector()) {
				if(state == 0) list.add(userModel.getUserId());
				else if(state == 1)
				{
					if(userModel.isSelected()){
						list.add(userModel.getUserId());
					}
				}else if(state == -1){
					if(!userModel.isSelected()){
						list.add(userModel.getUserId());
					}
				}
			}
		}
		return StringUtil.join(list, ",");
	}
	
	/**
	 * Resets the current class's student flags to the last snapshot. The class flag becomes true
	 * only when the snapshot size equals the number of students.
	 */
	public void onCancelSelectUser() {
		ClazzConnectModel ccm = getClazzConnectModel(getCurClassId());
		if(ccm == null || ccm.getConnector() == null) return;
		ccm.setSelected(false);
		if (selectedStuIds.size() == ccm.getConnector().size()) {
			ccm.setSelected(true);
		}
		for (UserModel userModel : ccm.getConnector()) {
			userModel.setSelected(false);
			if(selectedStuIds.contains(userModel.getUserId())){
				userModel.setSelected(true);
			}
		}
	}
	
	/**
	 * 将选择作业分发的 选中的student ID， 存储下来。
	 */
	public void storeSelectedUserOfCurClass(){
		// The snapshot is cleared first, so a class without data leaves it empty.
		selectedStuIds.clear();
		ClazzConnectModel ccm = getClazzConnectModel(getCurClassId());
		if(ccm == null || ccm.getConnector() == null) return;
		for (UserModel bu : ccm.getConnector()) {
			if(bu.isSelected()){
				selectedStuIds.add(bu.getUserId());
			}
		}
	}

	public int getClassNum() {
		return classListFromLogin == null ? 0 : classListFromLogin.size();
	}

	public boolean hasUserSelected() {
		return selectedStuIds.size() > 0;
	}

	public List<UserClazzModel> getClassListFromLogin() {
		return classListFromLogin;
	}
	
	public void resetSelectedUser() {
		this.selectedStuIds.clear();
	}
	
	/**
	 * Clears the class and student flags in all connect data, but leaves the snapshot and the
	 * current class flag as they are.
	 */
	public void clearCache() {
		if (!CollectionUtils.isEmpty(classListJustQuery)) {
			for (ClazzConnectModel clazz : classListJustQuery) {
				clazz.setSelected(false);
				List<UserModel> users = clazz.getConnector();
				if (users == null) {
					continue;
				}
				for (UserModel user : users) {
					user.setSelected(false);
				}
			}
		}
	}

}
