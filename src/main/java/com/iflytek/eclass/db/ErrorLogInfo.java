/*
 * Row object for table_error_log_info that ErrorLogInfoDao writes and reads back, with one field
 * per column. Every field is an object, so any of them may be null and is then stored as SQL NULL.
 */
package com.iflytek.eclass.db;

/**
 * Entity of table table_error_log_info: one failed network call (ErrorLogManager); time is in seconds.
 */
public class ErrorLogInfo {

    /**
     * Null until inserted, when ErrorLogInfoDao sets it to the new row id; there is no constructor
     * without an id, so new records pass null here.
     */
    private Long id;
    private String uid;
    private String url;
    private String method;
    private String msg;
    private String ct;
    private String info;
    /**
     * A Long rather than a long, so an unset time is stored as NULL in the INTEGER column instead
     * of 0.
     */
    private Long time;

    public ErrorLogInfo() {
    }

    public ErrorLogInfo(Long id, String uid, String url, String method, String msg, String ct, String info, Long time) {
        this.id = id;
        this.uid = uid;
        this.url = url;
        this.method = method;
        this.msg = msg;
        this.ct = ct;
        this.info = info;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
