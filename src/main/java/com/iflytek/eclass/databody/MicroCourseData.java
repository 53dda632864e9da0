package com.iflytek.eclass.databody;

/**
 * Public fields with no constructor, so unset fields keep Java defaults of 0 or null.
 */
public class MicroCourseData {

    public int feedId;  //分享微课id

    public String thumbUrl;  //微课缩略图

    public String title;  //微课标题

    public String provider;  //微课分享人姓名

    public long createTime;  //微课发布时间

    public String knowledgePoint;   //知识点
}
