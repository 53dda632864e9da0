/*
 * A serializable request body built only through setters. It holds strings, ints, a flag, a list
 * of class strings and a list of AttachInfoModel attachments. The class has no getters, so it
 * offers no way to read its values back. Any field whose setter is never called keeps its Java
 * default: null for strings and lists, 0 for ints and false for the flag.
 */
package com.iflytek.eclass.models.requestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestAssignModel implements Serializable {
	private String title;
	private String content;
	private String deadLine;
	private String creator;
	/**
	 * setClasses keeps the caller's list rather than a copy, so later changes to that list show up
	 * here.
	 */
	private ArrayList<String> classes;
	private String collector;
	private int assignType;
	private int isAssign;
	private int commitType;
	private int fromApp;
	private int type;
	private String evaluateContent;
	private String subjectCode;
	private int pubLevel;
	private boolean substitue;
	private String substitueUid;
	private String hangupIds;
	/**
	 * Declared as List, unlike classes, which must be an ArrayList; its setter likewise stores the
	 * caller's list itself.
	 */
	private List<AttachInfoModel> attachInfoList;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setClasses(ArrayList<String> classes) {
		this.classes = classes;
	}

	public void setCollector(String collector) {
		this.collector = collector;
	}

	public void setAssignType(int assignType) {
		this.assignType = assignType;
	}

	public void setIsAssign(int isAssign) {
		this.isAssign = isAssign;
	}

	public void setCommitType(int commitType) {
		this.commitType = commitType;
	}

	public void setFromApp(int fromApp) {
		this.fromApp = fromApp;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public void setPubLevel(int pubLevel) {
		this.pubLevel = pubLevel;
	}

	public void setSubstitue(boolean substitue) {
		this.substitue = substitue;
	}

	public void setSubstitueUid(String substitueUid) {
		this.substitueUid = substitueUid;
	}

	public void setHangupIds(String hangupIds) {
		this.hangupIds = hangupIds;
	}

	public void setAttachInfoList(List<AttachInfoModel> attachInfoList) {
		this.attachInfoList = attachInfoList;
	}
}
