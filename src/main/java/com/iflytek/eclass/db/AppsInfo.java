/*
 * Row object for table_apps_info that AppsInfoDao fills from and writes to the database, with one
 * field per column.
 */
package com.iflytek.eclass.db;

/**
 * Entity of table table_apps_info: one data string per role (AppsInfoManager).
 */
public class AppsInfo {

    /**
     * Null until the row is inserted, when AppsInfoDao stores the new row id here; the
     * two-argument constructor is the one for fresh rows.
     */
    private Long id;
    private String role;
    private String data;

    public AppsInfo() {
    }

    public AppsInfo(Long id, String role, String data) {
        this.id = id;
        this.role = role;
        this.data = data;
    }

    public AppsInfo(String role, String data) {
        this.role = role;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
