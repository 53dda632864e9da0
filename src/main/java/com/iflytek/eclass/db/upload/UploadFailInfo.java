/*
 * Holds one file of an upload task as a plain row object. Plain getters and setters keep values
 * unchanged. The setEncrypt helpers run uid, url, params and filePath through AesUtils.encrypt
 * before storing them, and the getDecrypt helpers run the stored value through AesUtils.decrypt.
 */
package com.iflytek.eclass.db.upload;

import com.iflytek.eclass.utilities.AesUtils;

/**
 * One file of an upload task that has not reached the server, keyed by taskid and index.
 * uid, url, params (the upload contextId) and filePath hold AesUtils-encrypted text.
 */
public class UploadFailInfo {

    private Long id;
    private int taskid;
    /**
     * Primitive int, so a record built with the no-argument constructor has index 0 until it is
     * set.
     */
    private int index;
    private String uid;
    private String url;
    private String params;
    private String filePath;
    private int filetype;
    private long date;

    public UploadFailInfo() {
    }

    public UploadFailInfo(Long id, int taskid, int index, String uid, String url, String params, String filePath, int filetype, long date) {
        this.id = id;
        this.taskid = taskid;
        this.index = index;
        this.uid = uid;
        this.url = url;
        this.params = params;
        this.filePath = filePath;
        this.filetype = filetype;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the stored text unchanged, which is ciphertext if it was set through setEncryptUrl.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDecryptUid() {
        return AesUtils.decrypt(getUid());
    }

    public void setEncryptUid(String uid) {
        setUid(AesUtils.encrypt(uid));
    }

    /**
     * Stores only the encrypted URL, so getUrl afterwards returns ciphertext.
     */
    public void setEncryptUrl(String url) {
        setUrl(AesUtils.encrypt(url));
    }

    public String getDecryptParams() {
        return AesUtils.decrypt(getParams());
    }

    public void setEncryptParams(String params) {
        setParams(AesUtils.encrypt(params));
    }

    /**
     * Decrypts the stored path on every call; the plain path is never held in a field.
     */
    public String getDecryptFilePath() {
        return AesUtils.decrypt(getFilePath());
    }

    /**
     * setFilePath and setEncryptFilePath write the same field, so whichever runs last decides
     * whether filePath holds plain text or ciphertext.
     */
    public void setEncryptFilePath(String filePath) {
        setFilePath(AesUtils.encrypt(filePath));
    }


}
