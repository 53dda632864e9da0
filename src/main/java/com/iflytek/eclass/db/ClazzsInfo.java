/*
 * Row object for table_clazzs_info that ClazzsInfoDao reads and writes, with one field per column.
 */
package com.iflytek.eclass.db;

/**
 * Entity of table table_clazzs_info: one cached data string per type and user (ClazzsInfoManager).
 */
public class ClazzsInfo {

    /**
     * Null for an unsaved object; the three-argument constructor leaves it so, and ClazzsInfoDao
     * sets it to the row id once the object is inserted.
     */
    private Long id;
    private String type;
    /**
     * Stored in USER_ID as text, so the user id is matched as a string.
     */
    private String userId;
    private String data;

    public ClazzsInfo() {
    }

    public ClazzsInfo(Long id, String type, String userId, String data) {
        this.id = id;
        this.type = type;
        this.userId = userId;
        this.data = data;
    }

    public ClazzsInfo(String type, String userId, String data) {
        this.type = type;
        this.userId = userId;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
