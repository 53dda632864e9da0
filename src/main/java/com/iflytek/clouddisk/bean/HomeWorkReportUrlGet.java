package com.iflytek.clouddisk.bean;

/**
 * Reply of the homework report address call: {code, data:"<report page URL>"}.
 */
public class HomeWorkReportUrlGet {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
