package com.iflytek.clouddisk.bean.netbean;

import java.util.List;

/**
 * Reply of the app list of the homework screen: {code, data:[{appKey, appName}]}; the app key tells
 * which app a homework came from.
 */
public class AppListResponse {
    private int code;
    private List<AppBean> data;

    public int getCode() {
        return code;
    }

    public List<AppBean> getData() {
        return data;
    }

    public static class AppBean {
        private String appKey;
        private String appName;

        public String getAppKey() {
            return appKey;
        }
    }
}
