/*
 * Two separate sets of integer codes: the ATTACH_TYPE values 0 to 7 name kinds of attachment, and
 * the TWEET_TYPE values 0 to 7 name content opened in the internal webview. The ranges overlap, so
 * a code is meaningful only together with the set it came from.
 */
package com.iflytek.eclass;

public class AttachTypeConstant {

	public static final int ATTACH_TYPE_IMAGE = 0;

	public static final int ATTACH_TYPE_AUDIO = 1;

	public static final int ATTACH_TYPE_VIDEO = 2;

	public static final int ATTACH_TYPE_HANZIBISHUN = 3;

	public static final int ATTACH_TYPE_PPT = 4;

	public static final int ATTACH_TYPE_WORD = 5;

	public static final int ATTACH_TYPE_ICW = 6;

	public static final int ATTACH_TYPE_SWF = 7;

	/** 内部跳转Webview 普通文本 */
	public static final int TWEET_TYPE_NORMAL = 0;

	/** 内部跳转Webview 布置作业 */
	public static final int TWEET_TYPE_HOMEWORK_PUBLISH = 1;

	/** 内部跳转Webview 提交作业 */
	public static final int TWEET_TYPE_HOMEWORK_SUBMIT = 2;

	/** 内部跳转Webview CTB微课（老接口） */
	public static final int TWEET_TYPE_CTB_OLD = 3;

	/** 内部跳转Webview 课堂实录 */
	public static final int TWEET_TYPE_KTSL = 4;

	/** 内部跳转Webview 备课 */
	public static final int TWEET_TYPE_BEIKE = 5;

	/** 内部跳转Webview 微课 */
	public static final int TWEET_TYPE_WEIKE = 6;

	/** 内部跳转Webview CTB微课（新接口） */
	public static final int TWEET_TYPE_CTB = 7;
}
