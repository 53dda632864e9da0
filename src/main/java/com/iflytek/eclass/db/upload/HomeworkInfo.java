/*
 * Holds one homework upload task as a plain entity row. The string fields params, contextids, uid,
 * attachinfos and homeworktitle hold their stored form: setEncrypt methods run input through
 * AesUtils.encrypt, getDecrypt methods run the stored value through AesUtils.decrypt, and the
 * plain getters and setters pass it unchanged. EclassDbManager looks rows up by homeworkid and by
 * the encrypted uid, and reads status against the AsyncUpload task states.
 */
package com.iflytek.eclass.db.upload;

import com.iflytek.eclass.utilities.AesUtils;

/**
 * 
* @ClassName: 作业信息
* @Description: 作业信息
*
 */
public class HomeworkInfo {

    /**
     * Boxed primary key, null until assigned; EclassDbManager deletes rows by this key.
     */
    private Long id;
    /**
     * Encrypted form; EclassDbManager decrypts it into a JSON object whose commitModel value is
     * URL-encoded.
     */
    private String params;
    private String contextids;
    /**
     * Encrypted form; queries compare it against AesUtils.encrypt(uid), so it must be written
     * through setEncryptUid or already be encrypted.
     */
    private String uid;
    /**
     * Task number, the key EclassDbManager uses to find, replace and delete this row.
     */
    private int homeworkid; // 作业ID
    private int type;
    private int homeworktype; // 作业类型
    private String attachinfos; // 附件列表
    /**
     * EclassDbManager acts on AsyncUpload.TASK_UPLOADING and TASK_COMPLETE_FAIL; rows with other
     * values stay stored but are not listed.
     */
    private int status; // 每项状态
    private int errorcode; // 错误码
    private String homeworktitle; // 作业标题
    private String errorrate; // 失败率
    private long date;
    
    public HomeworkInfo() {
	
    }

    public HomeworkInfo(Long id) {
	this.id = id;
    }

    /**
     * Assigns the fields as given, without encryption, so string arguments must already be in
     * stored form.
     */
    public HomeworkInfo(Long id, String params, String contextids, String uid,
		    int homeworkid, int type, int homeworktype, String attachinfos,
		    int status, int errorcode, String homeworktitle, String errorrate, long date) {
		this.id = id;
		this.params = params;
		this.contextids = contextids;
		this.uid = uid;
		this.homeworkid = homeworkid;
		this.type = type;
		this.homeworktype = homeworktype;
		this.attachinfos = attachinfos;
		this.status = status;
		this.errorcode = errorcode;
		this.homeworktitle = homeworktitle;
		this.errorrate = errorrate;
		this.date = date;
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    /**
     * @Title:           getParams
     * @Description: 加密后的params
     * @return
     */
    public String getParams() {
        // Returns the encrypted form; use getDecryptParams for the parsable text.
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setEncryptParams(String params) {
        setParams(AesUtils.encrypt(params));
    }

    /**
     * @Title: getDecryptParams
     * @Description: 解密后的params
     * @return
     */
    public String getDecryptParams() {
	return AesUtils.decrypt(getParams());
    }

    /**
     * @Title: getContextids
     * @Description: 加密后的contextids
     * @return
     */
    public String getContextids() {
        return contextids;
    }

    public String getDecryptContextids() {
	return AesUtils.decrypt(getContextids());
    }

    public void setEncryptContextids(String contextids) {
	setContextids(AesUtils.encrypt(contextids));
    }

    public void setContextids(String contextids) {
        this.contextids = contextids;
    }

    /**
     * @Title: getUid
     * @Description: 加密后的uid
     * @return
     */
    public String getUid() {
        return uid;
    }

    public String getDecryptUid() {
	return AesUtils.decrypt(getUid());
    }

    public void setEncryptUid(String uid) {
	setUid(AesUtils.encrypt(uid));
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getHomeworkid() {
        return homeworkid;
    }

    public void setHomeworkid(int homeworkid) {
        this.homeworkid = homeworkid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHomeworktype() {
        return homeworktype;
    }

    public void setHomeworktype(int homeworktype) {
        this.homeworktype = homeworktype;
    }

    /**
     * @Title: getDecryptAttachinfos
     * @Description: 解密后的附件列表
     * @return
     */
    public String getDecryptAttachinfos() {
        return AesUtils.decrypt(getAttachinfos());
    }

    public void setEncryptAttachinfos(String attachinfos) {
        setAttachinfos(AesUtils.encrypt(attachinfos));
    }

    public String getAttachinfos() {
        return attachinfos;
    }

    public void setAttachinfos(String attachinfos) {
        this.attachinfos = attachinfos;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getDecryptHomeworktitle() {
	return AesUtils.decrypt(getHomeworktitle());
    }

    public void setEncryptHomeworktitle(String hometitle) {
	setHomeworktitle(AesUtils.encrypt(hometitle));
    }

    public String getHomeworktitle() {
        return homeworktitle;
    }

    public void setHomeworktitle(String homeworktitle) {
        this.homeworktitle = homeworktitle;
    }

    public String getErrorrate() {
        return errorrate;
    }

    public void setErrorrate(String errorrate) {
        this.errorrate = errorrate;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
