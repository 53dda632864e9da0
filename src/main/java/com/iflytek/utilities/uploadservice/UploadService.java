/*
 * The status action is built from NAMESPACE on each call, so a later change to NAMESPACE affects
 * every later caller.
 */
package com.iflytek.utilities.uploadservice;

/**
 * 上传服务的广播约定：NAMESPACE 由应用在启动时设定，状态广播的 action 由它得出
 */
public class UploadService {

    public static String NAMESPACE = "com.iflytek.utilities";

    public static String getActionBroadcast() {
        return NAMESPACE + ".uploadservice.broadcast.status";
    }
}
