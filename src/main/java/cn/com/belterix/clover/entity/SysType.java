/*
 * Each constant carries the exact sysType string that appears in a system message body, one string
 * per constant. getSysTypeValue returns that string so it can be compared with an incoming
 * sysType.
 */
package cn.com.belterix.clover.entity;

/**
 * The kinds of system message that come over XMPP (the message's sysType).
 */
public enum SysType {
	NEW_PM("new_pm"),
	NEW_APPLY("new_apply"),
	APPLY_SUCCESS("apply_success"),
	APPLY_FAIL("apply_fail"),
	FRIEND_REMOVE("friend_remove"),
	APP_MSG("app_msg"),
	NOTICE_RECEIPT("notice_receipt"),
	NEW_NOTICE("new_notice"),
	GROUP_NAME_CHANGE("group_name_change"),
	GROUP_MEM_REMOVE("group_mem_remove"),
	GROUP_REMOVE("group_remove"),
	CLASS_REMOVE("class_remove"),
	USER_REMOVED("user_removed"),
	MAIL_CHANGE("mail_change"),
	CHANGE_PASSWORD("change_password"),
	FEED_DEL("feed_del"),
	NEW_CLASS_FILE("new_class_file"),
	NEW_CLASS_ALBUM("new_class_album"),
	NEW_CLASS_PHOTO("new_class_photo"),
	NEW_GROUP_FILE("new_group_file"),
	NEW_GROUP_ALBUM("new_group_album"),
	GIFT_SEND_OUT("gift_send_out"),
	HOLIDAY("holiday"),
	FIX_REPORT("fix_report"),
	SCORE_PUBLISH("score_publish"),
	JX_APPRAISE("jx_appraise"),
	JX_HOMEWORK("jx_homework"),
	JX_TEST("jx_test"),
	JX_COMMENT("jx_comment"),
	JX_PRAISE("jx_praise"),
	JX_REMIND("jx_remind"),
	JX_HOMEWORK_APPRAISE("jx_homework_appraise"),
	JX_TEACHER_FEED("jx_teacher_feed");

	private final String sysTypeValue;

	/**
	 * Only stores the string. No lookup from a string back to a constant is defined here, so a
	 * caller matching an incoming sysType walks values() and compares; a string that matches no
	 * constant matches nothing.
	 */
	SysType(String sysTypeValue) {
		this.sysTypeValue = sysTypeValue;
	}

	public String getSysTypeValue() {
		return sysTypeValue;
	}
}
