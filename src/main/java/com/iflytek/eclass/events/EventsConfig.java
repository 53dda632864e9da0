/*
 * Holds the integer codes that the event classes in this package carry as their kind. The class
 * has no logic: senders put one of these codes in an event and receivers compare against it.
 * Nothing here checks that codes are unique, so that is kept by hand. Because these are primitive
 * static final constants, Java inlines them into the code that uses them, so changing a value
 * means recompiling every user. Trend, tag and task screens get separate codes for the same
 * action, so each list can react only to its own.
 */
package com.iflytek.eclass.events;

/**
 * 提供EventBus中的事件类型，提供一个特定的标识
 */
public class EventsConfig {

	/**
	 * Small codes 1 to 5, plus 18, 22 and 23, are general UI signals that sit outside the larger
	 * numbered bands below.
	 */
	public static final int DESTROY_ALBUMVIEW= 5;//取消点击效果
	public static final int REFRESH_AVATAR = 4;// 刷新头像
	public static final int NEW_MESSAGE = 3;// 首页界面刷新通知
	public static final int 	GET_APPINFO_SUCCESS = 22;
	public static final int	GET_APPINFO_FAIL = 23;
	public static final int HIDE_MASK = 2;// 隐藏蒙版，立即执行
	public static final int HIDE_MASK_DELAY = 1;// 隐藏蒙版，延时执行
	public static final int REFRESH_HOMEPAGE = 18;// 首页界面刷新通知
	/**
	 * Codes 513 to 521 belong to the class-group feed, as their CLASSIFY prefix and comments show.
	 */
	public static final int CLASSIFY_COMMENT_LAYOUT_SHOW = 513;// 显示发表评论布局
	public static final int CLASSIFY_COMMENT_PREPARE = 515;
	/**
	 * The comment layout has three show codes: 257 for the trend feed, 297 for tag lists and 1552
	 * for tasks. The matching hide codes are 528, 529 and 1541.
	 */
	public static final int COMMENT_LAYOUT_SHOW = 257;// 显示发表评论布局
	public static final int COMMENT_LAYOUT_SHOW_TAG = 297;// 显示标签评论布局
	public static final int COMMENT_LAYOUT_SHOW_TASK = 1552;// 显示任务评论布局
	/**
	 * Liking a message (258) and liking a trend (264) are separate codes, and 521 is the same like
	 * action raised from the class-group feed.
	 */
	public static final int AGREE_WITH_MESSAGE = 258;// 点赞
	public static final int AGREE_WITH_TRENDS = 264;// 点赞
	public static final int AGREE_WITH_TRENDS_FromCLASSIFY = 521;// 班级动态点赞
	public static final int NEW_TREND = 265;// 刷新动态
	public static final int NEW_TASK = 1592;// 刷新动态
	public static final int TAG_TRENDS_LIST_SYN = 1593;// 标签动态列表同步
	public static final int NEW_TREND_LABEL = 272;// 添加标签完成后刷新列表
	public static final int NEW_TREND_TASK = 1545;// 添加标签完成后刷新列表
	public static final int SMILE_SHOW = 266;// 展开表情框
	/** 展开表情框点击事件以后出发的事件 */
	public static final int CLASSIFY_EXPRESSION_SHOW = 516;// 组别班级圈显示表情框
	public static final int SMILE_SHOW_TASK = 1546;// 展开任务表情框
	public static final int GROUP_LABEL_CLICKED = 267;// 显示标签组列表
	public static final int TASK_RETRY_UPLOADFAILTASK_SUCCESS = 295;//作业批改项上传失败重传成功回调
	public static final int TASK_DELETE_UPLOADFAILTASK = 294;//作业批改项上传失败删除成功回调
    public static final int TASK_RETRY_UPLOADFAILTASK_FAIL = 296;//作业批改项上传失败重传失败回调

	//指定数据刷新事件
	public static final int REFRESH_TREND = 292;// 刷新动态
	public static final int Task_REMARK_GROUPMENT = 293;//任务批改组别修改反馈

	//	=========================objtrack事件======================================================
	 public static final int BEGIN_DOWNLOAD_RECORD = 1296;// 开始下载
	 /**
	  * 1801 sits in this block but continues the upload band 1793 to 1800 below, so a new upload
	  * code must not reuse it.
	  */
	 public static final int UPDATE_UPLOAD_STATUS = 1801; // 更新uid，status
	 public static final int END_DOWNLOAD_RECORD = 1297;// 下载结束

	 /**
	  * Task downloads use their own codes. Begin (1542) is higher than end (1538), so the order of
	  * the codes says nothing about the order of the events.
	  */
	 public static final int BEGIN_DOWNLOAD_RECORD_TASK = 1542;// 开始下载
	 public static final int END_DOWNLOAD_RECORD_TASK = 1538;// 下载结束

	 public static final int DOWNLOAD_RECORD_WITHOUT_NET = 1298;// 本地下载
	 public static final int DOWNLOAD_RECORD_WITHOUT_NET_TASK = 1540;// 本地下载
	//	=========================objtrack事件======================================================

	public static final int PERFORMANCE_DETAIL = 1281;
	public static final int PERFORMANCE_DETAIL_SUCCESS = 1282;
	public static final int ARCHIVE_GROWTH_UPDATE = 1283;				//成长列表刷新
	public static final int ARCHIVE_CONTENT_UPDATE = 1284;			//成长内容刷新
	public static final int ARCHIVE_PERFORMANCE_UPDATE = 1285;	//表现列表刷新
	public static final int ARCHIVE_GROWTH_DELETE = 1286;				//删除基础表现
	

	// =============== 文件上传优化    ==================================
	public static final int UPLOAD_SUCCESS = 1793;
	public static final int UPLOAD_FAIL = 1794;// 上传失败
	public static final int UPLOAD_UPLOADING = 1795;// 上传中
	public static final int UPLOAD_DELETE_TREND = 1796; // 删除发送中的trend
	public static final int UPLOAD_DELETE_TASK = 1797; // 删除发送中的task
	public static final int UPLOAD_REUPLOAD = 1798;// 重新上传
	public static final int UPLOAD_WAIT = 1799;// 等待上传
	public static final int UPLOAD_UPLOAD_AGAIN = 1800;// 作业再次上传
	// =============== 文件上传优化    ==================================



	public static final int LOGIN_DELAY = 2049;
	public static final int LOGIN_CHECK = 2050;
	public static final int LOGIN_LOGIN = 2051;

	public static final int SEARCH_PICTURE = 2305;	//搜索图片
	public static final int SEARCH_PICTURE_SUCCESS = 2306;	//搜索图片

	public static final int FINISH_PLAY = 2310;	//完成播放
	public static final int SHOOTING_RECORD_FINISH = 2312;	//照片录播录音结束
	public static final int SHOOTING_PLAY_FINISH = 2313;	//照片录播播放结束
	
	//编辑作业
	public static final int DELETE_ASSIGN_HOMEWORK  = 2085 ;  //删除作业
	
	//相册图片详细识别
	public static final int ALBUM_DETAIL_CLICK = 2821;
	public static final int CLASSIFY_NEW_TRENDS_NUM = 519;  // 有新动态通知
	public static final int CHOOSE_CLASSIFY_FROM = 280;
	public static final int  CHOOSE_CLASSIFY_TO = 281;
	public static final int CHOOSE_TAG_LOAD = 288; //选择标签
	
	/** 消息系统*/
	public static final int PULL_ONFRESH = 261;
	public static final int CLASSIFY_PULL_ONFRESH = 517;
	public static final int CLASSIFY_PULL_ONFRESH_PERPARE = 518;
	public static final int HIDE_COMMENTLAYOUT = 528;
	public static final int HIDE_COMMENTLAYOUT_TAG = 529;
	public static final int HIDE_COMMENTLAYOUT_TASK = 1541;

	public static final int PIC_WALL_UPDATE = 279;
	public static final int RECORDER_PLAY_CLASSIFYGROUP = 520; //微课班级圈发送回调
	public static final int INPUT_ADD_PIC = 289;
	public static final int INPUT_ADD_PIC_DETAIL = 290;
	public static final int INPUT_ADD_PIC_TAG = 291;
	
	
	/** 录音添加图片*/
	public static final int AUDIO_RECORD_ADD_PIC = 304;

	/** 注册年级班级改变 */
	public static final int NOTIFICHANGED = 278;
	/**
	 * NOTIFICHANGED_TAG has the same value, 278, as NOTIFICHANGED. Receivers see the two as one
	 * code, and a switch cannot list both as separate cases.
	 */
	public static final int NOTIFICHANGED_TAG = 278;
	public static final int NOTIFICHANGED_DETAIL = 1591;
	public static final int NOTIFICHANGED_TASK = 1558;
	public static final int ZANED_CHANGE = 1589;

	/** 删除动态 */
	public static final int DELETE_TREND = 276;
	public static final int REMOVE_DELETE_TREND =277;
	public static final int REMOVE_DELETE_TREND_TASK =1557;
	public static final int DELETE_TASK = 1556;
	public static final int ADD_SHOW_TASK =1547;
	public static final int RECORD_SHOW_TASK =1548;
	public static final int DELETE_TASK_COMMENT = 1559;

	public static final int COMMENT_CHANGE = 1590;
	public static final int FEED_COUNT_CHANGE = 1587;
	public static final int ZAN_CHANGE = 1588;
	
	
	//家长通过邀请码创建班级组
	public static final int GetParentCreatGroupStatus = 1049;
	
	//////////////////////////////////////////////////
	//加入收藏夹
	public static final int COLLECTION_QUESTION =1035; 
	
	public static final int COLLECTION_QUESTION_SUCCESS = 1036; 
	public static final int COLLECTION_QUESTION_FAILURE = 1037; 
	
	public static final int GET_QUESTION_DETAIL = 1038; 
	
	public static final int GET_QUESTION_DETAIL_SUCCESS = 1039; 
	public static final int GET_QUESTION_DETAIL_FAILURE = 1040; 
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final int WQ_ADD_QUESTION_SUCCESS = 1041;
	public static final int WQ_DELETE_QUESTION_SUCCESS =1042;
	public static final int WQ_UNDERSTAND_QUESTION_SUCCESS =1043;
	public static final int WQ_ADD_TO_CLASS_SUCCESS =1044;
	public static final int STUDENT_COLLECT_CLASS_WQ_SUCCESS =1045;
	
	public static final int ADD_HW_FRAGMENT = 1046;
	public static final int REMOVE_HW_FRAGMENT = 1047;
	public static final int GO_HW_FRAGMENT = 1048;

    public static final int TIMER_CHANGED = 1553;


    public static final int EDIT_HOMEWORK_DOWN = 1572;

    //查询作业任务的状态
    public static final int GET_HOMEWORK_ASSIGN_STATE= 1537;

    public static final int GET_HOMEWORK_ASSIGN_STATE_SPECIFIC= 1576;

    public static final int GET_HOMEWORK_ASSIGN_STATE_STUDENT= 1577;


    public static final int TASK_DATA_SYN = 1575;

    public static final int TASK_REMARK_SUCCESS = 1573;


    public static final int FINISH_HOMEWORK_COMMIT = 1584;
    // 完成一遍学生标记，提交
    public static final int HOMEWORK_COMMIT_DONE = 1586;

    public static final int EDIT_HOMEWORK_DONE = 1585;

    public static final int REFRESH_TREND_TASK = 1578;

    public static final int REMOVE_TASK= 1574;

}
