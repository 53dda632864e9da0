/*
 * Holds server endpoint addresses as static strings. One group is built from FULL_IP, whose base
 * is picked from the test or production address by Constants.TEST_IP. The other appends a method
 * query parameter to UrlConfig.BaseConfig.
 */
package com.iflytek.clouddisk;

import cn.com.belterix.clover.manager.utils.Constants;

import com.iflytek.eclass.common.UrlConfig;

public class UrlConst {

    public static String test_address = "http://test.service-host.example/service/";
    public static String product_address = "http://service-host.example/service/";

    /**
     * Static fields initialize in textual order, so this must stay above the FULL_IP-based URLs.
     * They are concatenated once at class load, and the fields are not final, so reassigning
     * FULL_IP later changes isTestEnvironment's answer but none of the built URLs.
     */
    public static String FULL_IP = Constants.TEST_IP ? test_address : product_address;

    /**判断是否为测试环境*/
    public static boolean isTestEnvironment(){
        // True whenever FULL_IP does not contain the production base as a substring. The test base
        // has a different host, so it does not match, and with TEST_IP set this returns true.
        return !(FULL_IP.contains("http://service-host.example/service/"));
    }

    public static String GET_SCENE_VIEW_DATA = FULL_IP + "pan/getYunInfoByScene.do";


    //考试获取报告url接口
    public static String GET_EXAM_REPORT_URL = FULL_IP + "pan/examGet.do";
    //作业查看报告获取url接口
    public static String GET_HOMEWORK_REPORT_URL = FULL_IP + "pan/homeworkCenterUrlGet.do";

    public static String SEND_MSG = FULL_IP + "notice/sendMessage.do";
    //获取通知短信对应时间段的限制信息
    public static String QUERY_MSG_SET= FULL_IP + "notice/checkArea.do";


    //IM服务的接口请求地址
    public static String IM_BASE= Constants.TEST_IP ? "http://test.service-host.example/edc-im-server-web":"http://im-host.example";

    //家长发起组
    public static String getParentCreateGroupStatus = FULL_IP+ "group/getParentCreateGroupStatus.do";
    //老师端去设置
    public static String getTeacherSetParentCreatGroupStatus = FULL_IP+ "group/getTeacherGroupSetupStatus.do";
    public static String setParentCreatGroupStaus = FULL_IP+ "group/changeParentGroupStatus.do";

    /* 查询接口 */
    public static String QUERY_CIRCLE_DYNAMIC_PRIVILEGE_DATA = UrlConfig.BaseConfig + "&method=jx.circle.auth.list";//圈圈动态权限
    public static String QUERY_VIDEO_PRIVILEGE_DATA = UrlConfig.BaseConfig + "&method=jx.classes.authority.list";//视频直播权限

    /* 设置接口 */
    public static String SET_VIDEO_PRIVILEGE = UrlConfig.BaseConfig  + "&method=jx.class.authority.update";//部分老师设置视频直播权限
    public static String SET_CIRCLE_DYNAMIC_PRIVILEGE = UrlConfig.BaseConfig  + "&method=jx.circle.auth";//部分老师设置动态权限

    /** 获取视频直播权限 */
    public static String GET_VIDEO_PRIVILEGE = UrlConfig.BaseConfig  + "&method=jx.class.authority.list";
}
