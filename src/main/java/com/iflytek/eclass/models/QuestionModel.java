/*
 * Describes one shared question item: its id, owner, knowledge point, subject and grade codes,
 * description, skill, picture URLs, collection state, sharer details, share type, refine flag and
 * question count. It implements Serializable. The creation date cDate is kept as a String that is
 * either set directly or derived from epoch milliseconds through one shared yyyy-MM-dd formatter.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QuestionModel implements Serializable {
	private int qid;// ID
	private String userId;
	private String knowledgeCode;// 知识点代码
	private String subjectCode;// 所属学科代码
	private String gradeCode;
	private String describe;// 描述
	private int skill;// 技能
	private List<String> pics;// 图片地址
	private String prePicUrl;// 图片
	private String collectionId;// 采集项id
	private String shareRoleName;
	private boolean isAddCollection;
	private String transmitDate;// 转采时间
	public String getPrePicUrl() {
		return prePicUrl;
	}

	public void setPrePicUrl(String prePicUrl) {
		this.prePicUrl = prePicUrl;
	}

	private String knowledgeName;
	private String sharerAvatarUrl;
	private String sharerName;
	private String cDate;
	private int shareType;
	private boolean isRefine;// 精选
	private int questionCount;

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	/**
	 * This setcDate overload stores the text exactly as given; the Long overload further down
	 * formats a timestamp first.
	 */
	public void setcDate(String cDate) {
		this.cDate = cDate;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public String getKnowledgeCode() {
		return knowledgeCode;
	}

	public void setKnowledgeCode(String knowledgeCode) {
		this.knowledgeCode = knowledgeCode;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getSkill() {
		return skill;
	}

	public void setSkill(int skill) {
		this.skill = skill;
	}

	/**
	 * The list is returned as stored, so a caller that changes it changes this model.
	 */
	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	/**
	 * Static, so one formatter serves every QuestionModel, and it is not part of the serialized
	 * state because static fields are skipped.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	public String getcDate() {
		return cDate;
	}

	/**
	 * Formats milliseconds since the epoch in the default time zone. For example, 86400000L
	 * becomes 1970-01-02 under UTC. A null Long throws NullPointerException when unboxed for new
	 * Date.
	 */
	public void setcDate(Long cDate) {
		this.cDate = sdf.format(new Date(cDate));
	}

	/**
	 * isRefine and setRefine use the isRefine field; isAddCollection and setAddCollection follow
	 * the same pattern for isAddCollection.
	 */
	public boolean isRefine() {
		return isRefine;
	}

	public void setRefine(boolean isRefine) {
		this.isRefine = isRefine;
	}

	public String getTransmitDate() {
		return transmitDate;
	}

	public void setTransmitDate(String transmitDate) {
		this.transmitDate = transmitDate;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}

	public String getSharerAvatarUrl() {
		return sharerAvatarUrl;
	}

	public void setSharerAvatarUrl(String sharerAvatarUrl) {
		this.sharerAvatarUrl = sharerAvatarUrl;
	}

	public String getSharerName() {
		return sharerName;
	}

	public void setSharerName(String sharerName) {
		this.sharerName = sharerName;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public boolean isAddCollection() {
		return isAddCollection;
	}

	public void setAddCollection(boolean isAddCollection) {
		this.isAddCollection = isAddCollection;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public String getShareRoleName() {
		return shareRoleName;
	}

	public void setShareRoleName(String shareRoleName) {
		this.shareRoleName = shareRoleName;
	}

}
