/*
 * Holds one post or comment upload task as a row object for TweetInfoDao. Plain setters store
 * values unchanged, while paired helpers route uid and params through AesUtils.
 */
package com.iflytek.eclass.db.upload;

import com.iflytek.eclass.utilities.AesUtils;

/**
 * Upload task of a post or comment, keyed by taskid (the feed id). uid and params hold
 * AesUtils-encrypted text: setEncrypt* encrypts, getDecrypt* decrypts. status 2 = uploading, 3 = failed.
 */
public class TweetInfo {

    private Long id;
    /**
     * Primitive, so an unset taskid is 0, and TweetInfoDao stores it in the NOT NULL TASKID column
     * as 0.
     */
    private int taskid;
    private String uid;
    private String params;
    private int type;
    private int status;
    private long date;

    public TweetInfo() {
    }

    public TweetInfo(Long id, int taskid, String uid, String params, int type, int status, long date) {
        this.id = id;
        this.taskid = taskid;
        this.uid = uid;
        this.params = params;
        this.type = type;
        this.status = status;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    /**
     * Returns the stored text as it is, which is ciphertext when it was set through setEncryptUid.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Decrypts the stored uid on every call; the result is not cached.
     */
    public String getDecryptUid() {
        return AesUtils.decrypt(getUid());
    }

    /**
     * Stores only the ciphertext, so getUid afterwards returns the encrypted form and the table
     * holds no plain uid.
     */
    public void setEncryptUid(String uid) {
        setUid(AesUtils.encrypt(uid));
    }

    public String getDecryptParams() {
        return AesUtils.decrypt(getParams());
    }

    public void setEncryptParams(String params) {
        setParams(AesUtils.encrypt(params));
    }


}
