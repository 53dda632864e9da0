package com.iflytek.clouddisk.bean.netbean;

/**
 * Reply of the exam report address call: {code, data:{url}}.
 */
public class ExamReportBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
