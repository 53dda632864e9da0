package com.iflytek.eclass.common;

/**
 * Screen a displayed item came from. Appending new constants at the end keeps the existing
 * ordinals.
 */
public enum ShowFrom {
	
	Trend,		//来自流
	ClassiFy,	//来自分类
	MyCollect,	//来自我收藏的流
	MyPublsh,	//来自我发布的流
	Detail,		//来自我的详情
	Arch,		//来自架构通
	Comment,	//来自流评论
	TaskDetail,	//来自任务
	UrlConfig,
	TaskDetailComment;

}
