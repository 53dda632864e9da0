/*
 * Process-wide singleton, created on first getInstance, that hands data between screens through a
 * HashMap keyed by MyKey, plus a one-shot flag. Storing under an existing key replaces its value,
 * and get on a missing key returns null.
 */
package com.iflytek.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地数据存储中间类，如跳转页面等数据传输
 */
public class TransDataManager {
	private Map<MyKey, Object> param;
	private static TransDataManager instance;
	private boolean fromSelectClass = false;

	public static TransDataManager getInstance() {
		if (instance == null) {
			instance = new TransDataManager();
		}
		return instance;
	}

	private TransDataManager() {
		param = new HashMap<MyKey, Object>();
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		param.clear();
	}

	/**
	 * 存储数据
	 * 
	 * @param key
	 * @param data
	 */
	public void store(MyKey key, Object data) {
		param.put(key, data);
	}

	/**
	 * 取得数据
	 * 
	 * @param key
	 * @param clear
	 *            取出后是否删除
	 * @return
	 */
	public Object get(MyKey key, boolean clear) {
		Object data = param.get(key);
		// With clear set, the read is one-shot: a second get returns null.
		if (clear) {
			remove(key);
		}
		return data;
	}
	/**
	 * 删除包含key的数据
	 * @param key
	 */
	public void remove(MyKey key) {
		param.remove(key);
	}
	/**
	 * 获取是否是从选择班级页面跳转的
	 */
	public boolean getFromSelectClass(){
		// Read-and-reset: after setFromSelectClass the first call returns true and later calls
		// return false.
		boolean curFrom =fromSelectClass;
		 fromSelectClass = false;
		return curFrom ;
	}
	/**
	 * 设置从选择班级页面跳转
	 */
	public void setFromSelectClass(){
		 fromSelectClass=true;
	}
	

	/**
	 * 本地存储数据对应的key，根据存取的数据命名
	 */
	public enum MyKey {
		/** 从预览页面,返回题库页面时,班级页面数据. */
		CLASS_FOR_SELECT, 
		/** 从布置作业进入选择学生页面，回到布置作业页面传递选中的学生列表. */
		STUDENTS_CHOSEN_FOR_ASSIGN_HW,
		/** 从布置作业进入选择学生页面，回到布置作业页面传递科目ID. */
		SUBJECTID_CHOSEN_FOR_ASSIGN_HW,
		/** 从布置作业页面跳转到选择班级 */
		HWAssign_CLASS_FOR_SELECT, 
		/** 学生所有的科目列表 */
		ALL_STUDENT_SUBJECTS,
		/** 老版应用中心请求结果 */
		OLD_APP_CENTER_APP_RESULT,
		/** 所教班级 */
		DATA_GET_IN_HOMEWORK_CARD_ACTIVITY,
		/** 找回密码页面找到的用户 */
		FIND_PASSWORD_CHECK_BEAN,
		/**通知班级学生列表*/
		NOTICE_CLASS_STUDENT_LIST,
		/** 从预览页面跳转到单题讨论页面，传输题目的原始数据类型.*/
		HW_QUESTION_RAW_DATA,
		/** 从预览页面跳转到单题讨论页面，传输题目的map数据类型.*/
		HW_QUESTION_DATA_MAP,
		/** 从单题讨论页面跳转到预览页面，传递题库提交model，没有做完不能跳转到预览页面. */
		LIBRARY_HW_SUBMIT_MODEL,
		/** 传递latex JAVASCRIPT 内容*/
		LIB_QUESTION_ANALYSIS
	}
}
