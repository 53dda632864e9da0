/*
 * Row object for table_splash_info that SplashInfoDao reads and writes, with one field per column
 * and the two times held as plain longs.
 */
package com.iflytek.eclass.db;

/**
 * Entity of table table_splash_info: the splash picture record and its saved image path (SplashInfoManager).
 */
public class SplashInfo {

    /**
     * Null for an unsaved record, passed as null to the full constructor; SplashInfoDao sets it to
     * the row id after an insert.
     */
    private Long id;
    /**
     * A primitive long, so it is never null and defaults to 0. It is always written to the NOT
     * NULL START_TIME column, just as endTime is written to END_TIME.
     */
    private long startTime;
    private long endTime;
    private String url;
    private String size;
    private String path;

    public SplashInfo() {
    }

    public SplashInfo(Long id, long startTime, long endTime, String url, String size, String path) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.size = size;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
