/*
 * Holds the server hosts and request URLs the client calls, and builds query strings with shared
 * auth parameters. Each endpoint constant is a base config string (host, fixed query suffix and
 * app version code) followed by a method= parameter. The host is picked once from
 * Constants.TEST_IP. The builder methods start from a base config or a given URL and let
 * preRequestParams fill in openId, appkey, fromAppkey, access_token and userId from the current
 * AppContext token and user. They then append every entry as &key=value. isCheckedOpenMethod reads
 * the method name back out of such a URL and tests it against CenterMethods.
 */
package com.iflytek.eclass.common;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bean.AuthTokenBean;
import cn.com.belterix.clover.manager.utils.Constants;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlConfig {
    /**
     * Each host is chosen once, when the class loads: the test host when Constants.TEST_IP is
     * true, the production host otherwise. These fields are not final, but every derived constant
     * below copies their value during class initialisation. Reassigning one later therefore
     * changes only code that reads the field directly.
     */
    public static String CenterBaseHost = Constants.TEST_IP ? "http://test.open.schoolcloud.example" : "http://open.schoolcloud.example";
    /**
     * Host for every constant built on AppBaseConfig; CenterBaseHost serves the BaseConfig,
     * DiskOnline and Beike endpoints.
     */
    public static String AppBaseHost = Constants.TEST_IP ? "http://test.rest.schoolcloud-cn.example" : "http://rest.schoolcloud.example";
    /**
     * Used as is for CLASS_RECORD_SHARE_URL, with no query suffix or method added.
     */
    public static String KtslShareHost = Constants.TEST_IP ? "http://test.i.schoolcloud.example/ktsl/course/shareDetail" : "http://ktsl.schoolcloud.example/course/shareDetail";
    /**
     * Base for the two error-book share links CTB_STUDNET_SHARE and CTB_CLASS_SHARE, which append
     * their own page paths.
     */
    public static String CtbShareHost = Constants.TEST_IP ? "http://test.i.schoolcloud.example" : "http://ctb.schoolcloud.example";
    public static String FLEAF_BASE_URL = Constants.TEST_IP ? "http://testjxt.stagingsite.example/" : "http://jxt.schoolcloud.example/";
    /**
     * The socket host and the XMPP service name are separate fields: in test mode both hold the
     * same host, while in production they differ.
     */
    public static String DEFAULT_XMPP_HOST = Constants.TEST_IP ? "testjxt.stagingsite.example" : "xmpp.pushcloud.example";
    public static String DEFAULT_XMPP_SERVERNAME = Constants.TEST_IP ? "testjxt.stagingsite.example" : "schoolcloud.example";

    /**
     * 5222 is the standard XMPP client port.
     */
    public static final int DEFAULT_XMPP_PORT = 5222;
    public static final String XMPP_RESOURCE = "iphone-feedback";

    /**
     * Ends in upgrade_, so it is a prefix that needs a suffix appended before use.
     */
    public static final String SHARE_URL = "http://yun.schoolcloud.example/ejx/htmls/upgrade/upgrade_"; //分享地址
    public static final String EXPERIENCE_URL = "http://yun.schoolcloud.example/ejx/htmls/experience/index.html"; //体验地址
    public static final String SETTING_HELP = "http://yun.schoolcloud.example/ejx/htmls/help.html";
    public static final String SETTING_QUESTION = "http://yun.schoolcloud.example/ejx/htmls/question.html";

    /**
     * Each suffix ends with cver=, so the version code appended below becomes its value. They must
     * stay above the configs that use them, because static fields initialise top to bottom and a
     * suffix read too early would still be null and append the text null. DISKONLINESUFFIX asks
     * for version 2.0, and BEIKESUFFIX omits fromApp.
     */
    public static String BASESUFFIX = "/api?loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=";
    public static String DISKONLINESUFFIX = "/api?loacal=zh_CN&version=2.0&format=json&fromApp=1&ct=1&cver=";
    public static String DISKONLINESUFFIX_v1 = "/api?loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=";
    public static String BEIKESUFFIX = "/api?loacal=zh_CN&version=1.0&format=json&ct=1&cver=";
    public static final String BaseConfig = CenterBaseHost + BASESUFFIX + Util.getAppVersionCode();
    /**
     * Same string as BaseConfig, so homework endpoints use the central host and the 1.0 suffix.
     */
    public static final String HomeWorkBaseConfig = BaseConfig;

    /**
     * Same suffix as BaseConfig but on AppBaseHost; getUrl starts from this string.
     */
    public static final String AppBaseConfig = AppBaseHost + BASESUFFIX + Util.getAppVersionCode();

    /**
     * A fixed address that TEST_IP does not switch.
     */
    public static final String YUN_TOKEN_URL = "http://rest.schoolcloud.example/oauth/token";

    /**
     * Version 2.0 disk API. The _v1 variant on the next line keeps version 1.0 on the same host
     * and is used only by GET_HOME_WORK_LIST_DATA and GET_PRE_HOME_WORK_LIST_DATA.
     */
    public static final String DiskOnlineBaseConfig = CenterBaseHost + DISKONLINESUFFIX + Util.getAppVersionCode();
    public static final String DiskOnlineBaseConfig_v1 = CenterBaseHost + DISKONLINESUFFIX_v1 + Util.getAppVersionCode();
    public static final String BeikeBaseConfig = CenterBaseHost + BEIKESUFFIX + Util.getAppVersionCode();

    /**
     * Method names that isCheckedOpenMethod recognises through CenterMethodList; a URL whose
     * method value equals one entry exactly counts as central. Listing a name here is what makes
     * that check return true; the endpoint constants below are not consulted. A few names appear
     * twice, which does not change the contains lookup.
     */
    public static String[] CenterMethods = {
            "jx.feed.operate",  //trends点赞
            "jx.feed.list.temp",// trends朋友圈列表
            "jx.feed.classify",// trends动态分类
            "jx.asynchronization.feed.comment",// trends新增评论
            "jx.comment.list",// trends评论列表
            "jx.unread.count",//trends 消息未读数、是否在有班级下
            "jx.noti.delete",    //消息删除
            "jx.notice.sms.send",//通知发送
            "jx.feed.detail.get",// trends详情
            "jx.noti.update", // 消息修改
            "jx.noti.unread.count",//未读消息数
            "jx.feed.growth.operate",// 添加到成长
            "jx.feed.delete",
            "jx.comment.delete",
            "jx.message.list",// 系统消息列表
            "jx.feed.published.list",// 我的文章列表
            "jx.feed.collected.list",// 我的收藏列表


            "jx.class.label.list", // 班级标签列表
            "jx.feed.add", // 添加分享
            "jx.attach.update", // 附件图片上传完成

            "jx.label.add", // 新建标签
            "jx.label.delete", // 删除标签

            "jx.subject.list", // 科目


            //作业
            "homeworkex.substitutestate.get",// 获取代交开关状态
            "homeworkex.substitutestate.set",// 设置代交开关
            "homeworkex.information",// 获取作业匝套信息
            "homeworkex.commit",// 答题提交
            "homeworkex.commit.get",// 作业提交列表
            "homeworkex.appraise.get",// 任务评语项获取
            "homeworkex.appraise",// 发布任务评语
            "homeworkex.errorreport", //练习卡纠错
            "homeworkex.errorrate.detail",//错误率统计
            "homeworkex.questions.get.section",//资源库题目加载(按照节获取，传区间)
            "homeworkex.upload.before",//获取各种文件上传的路径
            "homeworkex.latest.statistic",//获取最新作业分析结果


            "homeworkex.commitstate", //作业提交状态
            "homeworkex.commited.list",//已提交列表

            "jx.extend.feed.list",  //trendextend

            "homeworkex.commitstate.list", //教师作业提交状态
            "homeworkex.commited.list", //教师作业提交状态已提交列表

            "homeworkex.appraise",//任务评语

            "homeworkex.assignmentstate.get", //布置列表
            "homeworkex.assignstate.update", //修改任务状态
            "homeworkex.uncommited.list",//一条作业发布后的列表


            "homeworkex.list",// 作业统一入口

            "homeworkex.report.overview", // 已提交统计状态
            "homeworkex.delete",
            "homeworkex.assign.delete",
            "homeworkex.assign",

            "homeworkex.appraise.history",// 作业评语历史列表


            "jx.message.new.set", // 消息中心
            "jx.user.praise.comment",// 点了赞和评论列表
            "jx.app.source.list", // "个人应用"

    };


    /**
     * A path on CenterBaseHost with no API suffix or query string, unlike the method-based
     * constants.
     */
    public final static String GET_TICKET = CenterBaseHost + "/sso/v1/tickets/";

    /**
     * From here on each constant is a base config plus &method=<name>, and the chosen base decides
     * host and API version. This one resolves to AppBaseHost with version 1.0.
     */
    public final static String CHECK_URL = AppBaseConfig + "&method=jx.app.upgrade";

    public final static String LOGIN_URL = AppBaseConfig + "&method=jx.user.login";

    public final static String GET_VERIFY_CODE = AppBaseConfig + "&method=jx.securitycode.send";

    public final static String VERIFY_MOBILE_ACCOUNT = AppBaseConfig + "&method=jx.securitycode.valid";

    public final static String RESET_PASSWORD = AppBaseConfig + "&method=jx.user.pwd.reset";

    public final static String CLASS_RECORD_GET_CLASSES = BeikeBaseConfig + "&method=ktsl.class.list";
    public final static String CLASS_RECORD_DELETE_CLASSES = BeikeBaseConfig + "&method=ktsl.course.delete";
    public final static String CLASS_RECORD_GET_COURSES = BeikeBaseConfig + "&method=ktsl.course.list";
    public final static String CLASS_RECORD_GET_INCIDENT_INFO = BeikeBaseConfig + "&method=ktsl.incident.info";
    public final static String CLASS_RECORD_GET_TYPES = BeikeBaseConfig + "&method=ktsl.type.list";
    /**
     * Just the share host, with no query string or method.
     */
    public final static String CLASS_RECORD_SHARE_URL = KtslShareHost;


    public final static String PREPARE_RESOURCE_TO_DISK = DiskOnlineBaseConfig + "&method=pan.file.resource.prepare";
    public final static String COMPLETE_RESOURCE_TO_DISK = DiskOnlineBaseConfig + "&method=pan.file.upload.complete";

    public final static String GET_SEARCH_DATA = DiskOnlineBaseConfig + "&method=pan.children.search";

    /**
     * These two use the 1.0 disk config rather than the 2.0 one used by the other pan.* calls.
     */
    public final static String GET_HOME_WORK_LIST_DATA = DiskOnlineBaseConfig_v1 + "&method=homework.center.list";
    public final static String GET_PRE_HOME_WORK_LIST_DATA = DiskOnlineBaseConfig_v1 + "&method=beike.source.list";
    public final static String CLOUD_DISK_GET_RES_FILE_LIST = DiskOnlineBaseConfig + "&method=pan.res.file.list";

    public final static String GET_KNOWLEDGE = BeikeBaseConfig + "&method=ersp.question.knowledge.get";
    public final static String GET_KNOWLEDGE_PARENTS = BeikeBaseConfig + "&method=ersp.question.knowledge.parent.list";

    public static final String CTB_GET_WRONG_TAG_GET = BeikeBaseConfig + "&method=ctb.tag.get";
    public static final String CTB_GET_WRONG_TAG_LIST = BeikeBaseConfig + "&method=ctb.tag.list";
    public static final String CTB_WRONG_TAG_ADD = BeikeBaseConfig + "&method=ctb.tag.add";
    public static final String CTB_WRONG_TAG_DELETE = BeikeBaseConfig + "&method=ctb.tag.delete";

    public static final String CTB_GET_CLASS_COLLECTION_LIST = BeikeBaseConfig + "&method=ctb.class.all.collection.list";
    public static final String CTB_GET_STUDENT_COLLECTION_LIST = BeikeBaseConfig + "&method=ctb.student.list.class";
    public static final String CTB_GET_STATISTICS_LIST = BeikeBaseConfig + "&method=ctb.statistics.class.question";

    public static final String CTB_ADD_STUDENT_WRONG_QUESTION = BeikeBaseConfig + "&method=ctb.student.add";
    public static final String CTB_ADD_TEACHER_WRONG_QUESTION = BeikeBaseConfig + "&method=ctb.class.collection.add";

    public static final String CTB_DELETE_STUDENT_WRONG_QUESTION = BeikeBaseConfig + "&method=ctb.student.delete";
    public static final String CTB_DELETE_TEACHER_WRONG_QUESTION = BeikeBaseConfig + "&method=ctb.class.collection.delete";

    public static final String CTB_UPDATE_STUDENT_WRONG_QUESTION = BeikeBaseConfig + "&method=ctb.student.update";
    public static final String CTB_SHARE_BEFORE = BeikeBaseConfig + "&method=ctb.share.before";
    public static final String CTB_STUDENT_COLLECT_MISTAKE = BeikeBaseConfig + "&method=ctb.student.add.ext";
    /**
     * Not final, unlike its neighbours; it is a page path on CtbShareHost rather than an API
     * method call.
     */
    public static String CTB_STUDNET_SHARE = CtbShareHost + "/student-errorbook/extlinkIndex";
    public static String CTB_CLASS_SHARE = CtbShareHost + "/teacher-errorbook/extlinkIndex";

    public static final String GET_SCHOOL_SUBJECT_LIST = DiskOnlineBaseConfig + "&method=core.school.subject.list";
    public static final String GET_TEACHING_SUBJECT_LIST = DiskOnlineBaseConfig + "&method=core.class.org.teaching.list";

    public final static String SHARE_TO_TWEET_EX = AppBaseConfig + "&method=jx.feed.add.ex"; //分享到动态

    /**
     * These method names are also listed in CenterMethods, so isCheckedOpenMethod recognises them
     * once another parameter follows the method value.
     */
    public final static String Operaters = BaseConfig + "&method=jx.feed.operate"; //点赞
    public final static String Trends = BaseConfig + "&method=jx.feed.list.temp";// trends朋友圈列表
    public final static String Getclassify = BaseConfig + "&method=jx.feed.classify";// trends动态分类
    public final static String Comment = BaseConfig + "&method=jx.asynchronization.feed.comment";// trends新增评论
    public final static String Getcomments = BaseConfig + "&method=jx.comment.list";// trends评论列表
    public final static String Message = BaseConfig + "&method=jx.unread.count";//trends 消息未读数、是否在有班级下
    public final static String MessageDelete = BaseConfig + "&method=jx.noti.delete";    //消息删除
    public final static String NoticeSend = BaseConfig + "&method=jx.notice.sms.send";//通知发送
    public final static String GetTrendDetailInfo = BaseConfig + "&method=jx.feed.detail.get";// trends详情
    public final static String CancelRed = BaseConfig + "&method=jx.noti.update"; // 取消小红点提示
    public final static String MessageUnreadCount = BaseConfig + "&method=jx.noti.unread.count";//未读消息数
    public final static String DetailAddGrow = BaseConfig + "&method=jx.feed.growth.operate";// 添加到成长
    public final static String TrendDelete = BaseConfig + "&method=jx.feed.delete";    //班级圈动态删除
    public final static String CommentDelete = BaseConfig + "&method=jx.comment.delete"; //评论删除

    public final static String SystemMessage = BaseConfig + "&method=jx.message.list";// 系统消息列表

    public final static String GET_MISTAKE_RANK = AppBaseConfig + "&method=jx.statistic.mistake"; // 错题查询

    public final static String COLLECTOIN_QUESTION_URL = AppBaseConfig + "&method=jx.mistake.collection"; // 选择题加入错题本

    public final static String GET_FEED_PUBLISHED = BaseConfig + "&method=jx.feed.published.list";// 我的文章列表
    public final static String GET_FEED_COLLECTED = BaseConfig + "&method=jx.feed.collected.list";// 我的收藏列表

    public final static String QUERY_USER_LIST = AppBaseConfig + "&method=jx.user.list"; //班级播报查询学生列表
    public final static String QUERY_SPEECH_BANNED_STUDENT_LIST = AppBaseConfig + "&method=jx.blacklist.get"; //班级播报查询禁言用户列表
    public final static String BAN_SPEECH = AppBaseConfig + "&method=jx.blacklist.update.batch"; //禁言用户
    public final static String IS_BAN_SPEECH = AppBaseConfig + "&method=jx.blacklist.check"; // 教师禁言权限验证


    public final static String GetLabels = BaseConfig + "&method=jx.class.label.list"; // 班级标签列表
    public final static String AddFeedLabel = BaseConfig + "&method=jx.label.add"; // 新建标签
    public final static String deleteFeedLabel = BaseConfig + "&method=jx.label.delete"; // 删除标签
    public final static String getSubjectListInfo = BaseConfig + "&method=jx.subject.list"; // 科目


    /***************************************************************成长档案********************************************************************/


    public final static String ARCHIVE_GET_USERINFO = AppBaseConfig + "&method=jx.file.initiate"; //获取学生信息
    public final static String ARCHIVE_SET_USERINFO = AppBaseConfig + "&method=jx.parent.alter"; //成长档案设置学生信息
    public final static String ARCHIVE_GET_SCORE = AppBaseConfig + "&method=jx.student.score.get"; //获取学生当前学期信息
    public final static String ARCHIVE_GET_APPRAISE = AppBaseConfig + "&method=jx.appraise.list"; //获取时间轴应用评价信息
    public final static String ARCHIVE_GET_REMARK = AppBaseConfig + "&method=jx.remark.list"; //获取时间轴家长评价列表
    public final static String ARCHIVE_ADD_REMARK = AppBaseConfig + "&method=jx.add.remark"; //成长档案时间轴添加新评价
    public final static String ARCHIVE_GET_GROWTH = AppBaseConfig + "&method=jx.growth.list"; //获取成长档案成长列表


    /**********************************************************情趣模考（家长登录）********************************************************************/
    public final static String GET_CHART_INFO = AppBaseConfig + "&method=jx.paper.analysis"; //获取情趣模考的成绩分析表
    public final static String GET_SCORE_LIST = AppBaseConfig + "&method=jx.paper.info.get"; //获取情趣模考的试卷列表


    /**
     * 身份管理
     ***************************************************************************/
    //设置试题列表
    public final static String SETTING_URL = AppBaseConfig + "&method=jx.question.list";

    //设置明细列表
    public final static String STUDENT_URL = AppBaseConfig + "&method=jx.student.list";

    //设置收件人列表
    public final static String RECIPIENT_URL = AppBaseConfig + "&method=jx.connector.list";

    //通知家长接口
    public final static String CLASSES_STUDENTS_URL = AppBaseConfig + "&method=jx.class.student.list";

    //成长评价
    public final static String APPRAISE_URL = AppBaseConfig + "&method=jx.appraise.item.list";

    public final static String APPRAISE_ADD_URL = AppBaseConfig + "&method=jx.appraise.add";

    public final static String ADD_CLASS_ALBUM = BaseConfig + "&method=jx.album.add";
    public final static String EDIT_CLASS_ALBUM = BaseConfig + "&method=jx.album.update";
    public final static String DELETE_CLASS_ALBUM = BaseConfig + "&method=jx.album.delete";
    public final static String GET_CLASS_ALBUM_LIST = BaseConfig + "&method=jx.album.list";
    public final static String ADD_ALBUM_PIC = BaseConfig + "&method=jx.album.file.add";
    public final static String GET_ALBUM_PIC_LIST = BaseConfig + "&method=jx.album.file.list";
    public final static String DELETE_ALBUM_PIC = BaseConfig + "&method=jx.album.pic.delete";

    public final static String APPRAISE_ADD_ITEM_URL = AppBaseConfig + "&method=jx.appraise.item.add";

    public final static String APPRAISE_DELETE_ITEM_URL = AppBaseConfig + "&method=jx.appraise.item.delete";

    //更改密码
    public final static String SETTING_EDIT_PASS = AppBaseConfig + "&method=jx.user.info.update";

    //开放平台关于详情,意见反馈接口
    public final static String SETTING_FEED_BACK = AppBaseConfig + "&method=jx.add.feedback";

    //设置代交开关
    public final static String SETTING_GET_SUBSTITUTESTATE = HomeWorkBaseConfig + "&method=homeworkex.substitutestate.get";
    /**
     * These three substitutestate calls are not in CenterMethods, unlike the get and set pair
     * around them.
     */
    public final static String STUDENT_GET_HOMEWORK_ASSIGNMENT_SUBJECT = HomeWorkBaseConfig + "&method=homeworkex.substitutestate.subject.list";
    public final static String TEACHER_GET_HOMEWORK_ASSIGNMENT_STUDENT = HomeWorkBaseConfig + "&method=homeworkex.substitutestate.student.list";
    public final static String TEACHER_SET_HOMEWORK_ASSIGNMENT_STUDENT = HomeWorkBaseConfig + "&method=homeworkex.substitutestate.student.set";
    public final static String SETTING_SET_SUBSTITUTESTATE = HomeWorkBaseConfig + "&method=homeworkex.substitutestate.set";

    public final static String SETTING_GET_APPINFO = AppBaseConfig + "&method=jx.app.list";//应用列表信息

    //统计分析
    public final static String ANALYSIS_GET_URL = AppBaseConfig + "&method=jx.statistic.list";

    //PPT 和word 文档预览
    public final static String PPT_WORD_PREVIEW = AppBaseConfig + "&method=jx.preview.get";


    public final static String GET_QUESTION_DETAIL = AppBaseConfig + "&method=jx.mistake.get";

    //绑定手机
    public final static String BIND_MOBILE_GET_VERIFY = AppBaseConfig + "&method=jx.mobile.bind.code";

    public final static String BIND_MOBILE_CONFIRM = AppBaseConfig + "&method=jx.mobile.bind";


    /**
     * 获取科目列表
     */
    public final static String GET_SUBJECT_LIST = AppBaseConfig + "&method=jx.user.subject.list";

    public final static String ADD_SUBJECT_TEACHER = AppBaseConfig + "&method=jx.user.subject.add";

    public final static String ERR_LOG_UPLOAD = AppBaseConfig
            + "&method=jx.background.errorlog.upload";

    public final static String GET_ROLE_SUBJECT = AppBaseConfig
            + "&method=jx.class.list";

    public final static String MessageGet_Deadline = AppBaseConfig + "&method=jx.user.remind.list";

    public final static String MessageGet_Comment = AppBaseConfig + "&method=jx.user.comment.list";

    /**
     * Same method as SystemMessage, but on AppBaseHost.
     */
    public final static String MessageGet_System = AppBaseConfig + "&method=jx.message.list";

    /**
     * The homework base puts this call on CenterBaseHost.
     */
    public final static String MessageGet_Homework = HomeWorkBaseConfig + "&method=homeworkex.appraise.history";

    public final static String MessageGet_Show = AppBaseConfig + "&method=jx.user.appraise.list";

    public final static String MessageGet_Like = AppBaseConfig + "&method=jx.user.praise.list";


    public final static String MessageGet_Score = AppBaseConfig + "&method=jx.user.test.list";


    /**
     * jx.extend.feed.list on the central host; TaskEntendFeedList names the same method on
     * AppBaseHost.
     */
    public final static String MessageGetFeedBaseCommitId = HomeWorkBaseConfig + "&method=jx.extend.feed.list";

    public final static String GetFeed = AppBaseConfig + "&method=jx.feed.get";

    public final static String COMMENT_AND_LIKE = BaseConfig + "&method=jx.user.praise.comment"; // 消息中心


    public final static String PIC_WALL_LIST = BaseConfig + "&method=jx.photowall.list";  // 班级照片墙列表
    public final static String PIC_WALL_STATISTICS = BaseConfig + "&method=jx.photowall.statistics";
    public final static String PIC_WALL_DETAIL_LIST = BaseConfig + "&method=jx.photowall.detail";  // 照片墙之上传集列表详情


    /************************************************newHomeWork*****************************************************/

    public final static String GET_EXERCISE_INFO = HomeWorkBaseConfig + "&method=homeworkex.information";

    public final static String COMMIT_EXERCISE = HomeWorkBaseConfig + "&method=homeworkex.commit";

    public final static String GET_COMMITTED_EXERCISE = HomeWorkBaseConfig + "&method=homeworkex.commit.get";

    public final static String GET_APPRAISED_EXERCISE = HomeWorkBaseConfig + "&method=homeworkex.appraise.get";

    public final static String APPRAISE_EXERCISE = HomeWorkBaseConfig + "&method=homeworkex.appraise";

    public final static String EXERCISE_CARD_ERROR_REPORT = HomeWorkBaseConfig + "&method=homeworkex.errorreport";

    public final static String EXERCISE_CARD_ERROR_RATE = HomeWorkBaseConfig + "&method=homeworkex.errorrate.detail";

    public final static String GET_HOMEWORK_LIB_INFO = HomeWorkBaseConfig + "&method=homeworkex.questions.get.section";

    public final static String ATTACHMENTS_UPLOAD_BEFORE = HomeWorkBaseConfig + "&method=homeworkex.upload.before";

    public final static String ANALYSIS_GET_HOMEWORK = HomeWorkBaseConfig + "&method=homeworkex.latest.statistic";

    /*****************************************New Task***********************************************************/

    public final static String TaskInformation = HomeWorkBaseConfig + "&method=homeworkex.information";
    public final static String TaskCommitState = HomeWorkBaseConfig + "&method=homeworkex.commitstate";
    /**
     * Same URL as TaskDetailList below.
     */
    public final static String TaskCommitList = HomeWorkBaseConfig + "&method=homeworkex.commited.list";
    public final static String TaskEntendFeedList = AppBaseConfig + "&method=jx.extend.feed.list";

    public final static String TaskDetailInfo = HomeWorkBaseConfig + "&method=homeworkex.commitstate.list";
    public final static String TaskDetailList = HomeWorkBaseConfig + "&method=homeworkex.commited.list";
    /**
     * Same URL as APPRAISE_EXERCISE.
     */
    public final static String TaskRemark = HomeWorkBaseConfig + "&method=homeworkex.appraise";

    public final static String getHomeworkAssignState = HomeWorkBaseConfig + "&method=homeworkex.assignmentstate.get";
    public final static String updateHomeworkAssignState = HomeWorkBaseConfig + "&method=homeworkex.assignstate.update";
    public final static String getHomeworkList = HomeWorkBaseConfig + "&method=homeworkex.uncommited.list";

    public final static String getExamList = HomeWorkBaseConfig + "&method=exam.list";

    public final static String getSpecificHomeworkList = HomeWorkBaseConfig + "&method=homeworkex.list";

    public final static String getStuSpecificHomeworkList = HomeWorkBaseConfig + "&method=homeworkex.list.student";
    public final static String getTeacherSpecificHomeworkList = HomeWorkBaseConfig + "&method=homeworkex.list.teacher.class";

    public final static String VerifyHomeworkOralText = HomeWorkBaseConfig + "&method=homeworkex.evaluate.verify";

    public final static String HOMEWORK_ANALYSIS_COMMITED_STATISTIC = HomeWorkBaseConfig + "&method=homeworkex.report.overview";

    public final static String HomeWorkTrendDelete = HomeWorkBaseConfig + "&method=homeworkex.delete";

    public final static String GET_BANNER = AppBaseConfig + "&method=jx.banner.get";

    /**
     * Same URL as ATTACHMENTS_UPLOAD_BEFORE.
     */
    public final static String GET_UPLOAD_BEFORE = HomeWorkBaseConfig + "&method=homeworkex.upload.before";

    public final static String GET_GROWTH_LABLES = AppBaseConfig + "&method=jx.label.extend.list";

    public final static String GET_SPLASH = AppBaseConfig + "&method=jx.splash.get";

    public final static String HOMEWORK_DELETE = HomeWorkBaseConfig + "&method=homeworkex.assign.delete";

    public final static String GET_REUPLOAD_INFO = AppBaseConfig + "&method=jx.attach.reupload";

    /**
     * Same method as COMMENT_AND_LIKE but on AppBaseHost. isCheckedOpenMethod ignores the host, so
     * it also returns true for this URL once another parameter follows.
     */
    public final static String GET_PRAISE_COMMENT = AppBaseConfig + "&method=jx.user.praise.comment";

    public final static String GET_MESSAGE_SET = AppBaseConfig + "&method=jx.message.new.set";

    public final static String GET_APP_SOURCE = BaseConfig + "&method=jx.app.source.list"; // 个人应用列表


    /*********************************************************** 云盘、备课 *******************************************/
    public final static String CLOUD_BEIKE_GET_FILETERS = BeikeBaseConfig + "&method=beike.user.category.list";
    public final static String CLOUD_BEIKE_GET_BOOK_FILETERS = BeikeBaseConfig + "&method=beike.book.list"; // 云盘首页书籍列表
    public final static String CLOUD_BEIKE_GET_TYPE_FILETER = BeikeBaseConfig + "&method=beike.type.list";
    public final static String CLOUD_BEIKE_GET_FILES = BeikeBaseConfig + "&method=beike.file.list";
    /**
     * Deletion and the file calls below go through the 2.0 disk config, while the listing calls
     * above use the Beike config.
     */
    public final static String CLOUD_BEIKE_DELETE_FILES = DiskOnlineBaseConfig + "&method=pan.file.delete";
    public final static String CLOUD_DELETE_RECEIVE_FILES = DiskOnlineBaseConfig + "&method=pan.file.receive.delete";
    public final static String CLOUD_BEIKE_GET_DETAILS = DiskOnlineBaseConfig + "&method=pan.file.detail";
    public final static String CLOUD_GET_DOWNLOAD_URL = DiskOnlineBaseConfig + "&method=pan.file.download.get";
    public final static String CLOUD_GET_PREVIEW_URL = DiskOnlineBaseConfig + "&method=pan.file.preview.get";


    //微课
    public final static String CLOUD_WEIKE_GET_TYPE_LIST = BeikeBaseConfig + "&method=weike.type.list";
    public final static String CLOUD_WEIKE_GET_WEIKE_LIST = BeikeBaseConfig + "&method=weike.file.list";
    public final static String CLOUD_WEIKE_GET_WEIKE_DESC = BeikeBaseConfig + "&method=weike.file.get";

    /*****************************************************题目解析*****************/
    public final static String GET_QUESTION_INFO = HomeWorkBaseConfig + "&method=ersp.question.exercise.get";

    /**
     * 给url拼接公共请求参数
     *
     * @param params
     */

    public static String getUrl(Map<String, Object> params) {


        // Starts from AppBaseConfig and appends each entry as &key=value in the map's iteration
        // order. Values pass through String.valueOf, so a null value appears as the text null, and
        // nothing is URL-encoded. No auth parameters are added, unlike getUrlPreParams, and a null
        // map throws NullPointerException. Example: {page=2} gives AppBaseConfig + "&page=2".
        String url = AppBaseConfig;


        Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            String val = String.valueOf(entry.getValue());

            url = url + "&" + key + "=" + val;

        }

        return url;

    }

    /**
     * Builds a homework URL from HomeWorkBaseConfig (equal to BaseConfig), the caller's params and
     * the auth params added by preRequestParams. The caller's map is filled in place, as described
     * at preRequestParams.
     */
    public static String getHomeworkUrl(Map<String, String> params) {

        String url = HomeWorkBaseConfig;

        return getUrlPreParams(url, params);

    }

    /**
     * Appends the params to url as &key=value after preRequestParams has completed them. url must
     * already contain a query string, because only & separators are added. The same url is passed
     * on to getAccess_Token. A null map is replaced by a new HashMap, whose entry order is
     * unspecified.
     */
    public static String getUrlPreParams(String url, Map<String, String> params) {

        Iterator<Map.Entry<String, String>> iter = preRequestParams(url, params).entrySet().iterator();


        while (iter.hasNext()) {

            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            // A null value the caller put in the map becomes the text null.
            String val = String.valueOf(entry.getValue());

            url = url + "&" + key + "=" + val;

        }

        return url;
    }


    /**
     * Adds the shared request parameters to a loopj RequestParams, creating one when null, and
     * returns it. With a saved auth token, openId, appkey, fromAppkey and access_token are added
     * only when the caller has not set them; fromAppkey reuses the token's appkey. Without a token
     * only access_token is added, as a fresh random UUID string. When the params have a uid or
     * teacherId key but no userId, userId is added from the current user.
     */
    public static RequestParams preRequestParams(String url, RequestParams requestParams) {

        if (requestParams == null)
            requestParams = new RequestParams();

        // Read on each call, so a login or logout shows up in the next request.
        AuthTokenBean tokenBean = AppContext.getInstance().getAuthToken();

        if (tokenBean != null) {
            if (!requestParams.has("openId")) {
                requestParams.add("openId", tokenBean.getOpenId());
            }

            if (!requestParams.has("appkey")) {
                requestParams.add("appkey", tokenBean.getAppkey());
            }

            if (!requestParams.has("fromAppkey")) {
                requestParams.add("fromAppkey", tokenBean.getAppkey());
            }

            if (!requestParams.has("access_token")) {
                // Fetched from AppContext for this url, and only when the caller supplied none.
                requestParams.add("access_token", AppContext.getInstance().getAccess_Token(url));
            }

        } else {
            // Without a saved token a random UUID fills access_token, so the parameter is present
            // in either branch.
            requestParams.add("access_token", UUID.randomUUID().toString());
        }


        /*
         * 把uid转成userId
         */
        if (requestParams.has("uid") && !requestParams.has("userId")) {

            // uid only triggers the lookup. Its own value is left in place and not used, and
            // userId comes from the current user, so a current user must exist here.
            requestParams.add("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
        }

        // A teacherId key also adds the current user's id. When the uid branch has already added
        // userId, this condition is false and nothing more is added.
        if (requestParams.has("teacherId") && !requestParams.has("userId")) {

            requestParams.add("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
        }

        return requestParams;
    }


    /**
     * Map counterpart of the RequestParams version, with the same keys and order of checks. A
     * non-null map is modified and returned. Reusing one map across calls therefore carries
     * earlier values, access_token included, into the next request, because present keys are
     * skipped. Example: {uid=5} with a saved token becomes {uid=5, openId, appkey=k, fromAppkey=k,
     * access_token, userId=current user's id}.
     */
    public static Map<String, String> preRequestParams(String url, Map<String, String> params) {

        if (params == null)
            params = new HashMap<>();

        AuthTokenBean tokenBean = AppContext.getInstance().getAuthToken();

        if (tokenBean != null) {
            if (!params.containsKey("openId")) {
                params.put("openId", tokenBean.getOpenId());
            }

            if (!params.containsKey("appkey")) {
                params.put("appkey", tokenBean.getAppkey());
            }

            if (!params.containsKey("fromAppkey")) {
                params.put("fromAppkey", tokenBean.getAppkey());
            }

            if (!params.containsKey("access_token")) {
                params.put("access_token", AppContext.getInstance().getAccess_Token(url));
            }

        } else {
            // put overwrites any access_token the caller set, whereas the token branch keeps an
            // existing one.
            params.put("access_token", UUID.randomUUID().toString());
        }


        /*
         * 把uid转成userId
         */
        if (params.containsKey("uid") && !params.containsKey("userId")) {

            params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
        }

        if (params.containsKey("teacherId") && !params.containsKey("userId")) {

            params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
        }

        return params;
    }


    /**
     * A fixed-size List view backed by CenterMethods, built when the class loads, so it must stay
     * declared below that array. Replacing an element of the array shows through the list, but
     * assigning a new array to CenterMethods does not.
     */
    private static List<String> CenterMethodList = Arrays.asList(CenterMethods);


    /**
     * Returns true only when the URL has a method= value followed by a later & and that value
     * exactly matches an entry of CenterMethods. Example: ...&method=jx.feed.operate&openId=1
     * yields jx.feed.operate and true. A URL ending in &method=jx.feed.operate has no trailing &
     * and gives false. The host is not checked.
     */
    public static boolean isCheckedOpenMethod(String url) {
        boolean isChecked = false; /*是否是中心化接口*/
        String method = null;

        // The greedy pattern matches from the first method= up to the last & in the URL.
        Pattern pattern = Pattern.compile("method=[\\s\\S]*\\&");
        Matcher matcher = pattern.matcher(url);

        if (matcher.find()) {
            method = matcher.group(0);
            // +7 skips the seven characters of method=, and indexOf("&") finds the first & after
            // it in the matched text. Together they cut out exactly the method value.
            method = method.substring(method.indexOf("method=") + 7, method.indexOf("&"));
        }

        // The ternary can only raise isChecked from false to true; a blank or absent method leaves
        // it false.
        isChecked = StringUtils.isNotBlank(method) && CenterMethodList.contains(method) ? true : isChecked;

        return isChecked;
    }

    /**
     * Appends &appkey=<token appkey> when a token is saved, and returns url unchanged otherwise.
     * It does not look for an appkey already in url, and it expects url to have a query string.
     */
    public static String getUrlWithAppkey(String url) {
        AuthTokenBean authTokenBean = AppContext.getInstance().getAuthToken();

        String source = url;

        if (authTokenBean != null) {
            source = url + "&appkey=" + authTokenBean.getAppkey();
        }

        return source;
    }


}
