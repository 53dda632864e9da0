/*
 * Lists named view kinds, and getViewType resolves a string to one of them by case-insensitive
 * name match.
 */
package cn.com.belterix.clover.widget;

import com.utils.StringUtils;

public enum ViewType {
	MAIN,
	SCAN,
	TWEET,
	TWEET_AT_ME,
	TWEET_COMMENT_AT_ME,
	TWEET_PRAISE_ME,
	TWEET_RELATE_ME,
	TWEET_HOMEWORK,
	TWEET_NOTIFIFATION,
	TWEET_WEIKE,
	TWEET_PUBLIC_WEIKE,
	TWEET_COMMENT,
	TWEET_PUB_NOTIFACATION,
	TWEET_PUB_NOTE,
	TWEET_PUB_HOMEWORK,
	CONVERSATION,
	LETTER,
	CHAT,
	GROUP_CHAT,
	APP,
	ME,
	SETTINGS_SON,
	RELAY,
	GROUP,
	CLASS_ALBUM,
	STUDENT_GROUP,
	CLASS_PICTURE,
	CONTACTS,
	USER_CENTER,
	CLASS_APP,
	SCHOOL_REPORT,
	ACTIVITY_LIST,
	COMMENT_LIST,
	CREATE_ACTIVITY,
	REQLY_LIST,
	ACTIVITY_BRIEF_INTRODUCTION,
	ACTIVITY_OPUS_LIST,
	ACTIVITY_ATTENDS_LIST,
	CHOOSE_UPLOAD_FILE,
	FROM_HOMEWORK,
	FROM_EXAM,
	DISCOVER,
	VOTE,
    /**
     * 选课
     */
    COUSRE_ELECTIVE,
    /**
     * 隐私设置
     */
    PRIVACY_VIEW,
    /**
     * CTB 共享空间
     */
    CTB_SHARED
    ;

	/**
	 * Blank input or an unmatched string returns null, so callers must check; "group_chat" matches
	 * GROUP_CHAT, while "group chat" matches nothing.
	 */
	public static ViewType getViewType(String str) {
		if (!StringUtils.isBlank(str)) {
			for (ViewType dtype : ViewType.values()) {
				if (dtype.toString().equalsIgnoreCase(str)) {
					return dtype;
				}
			}
		}
		return null;
	}
}
