/*
 * Maps the host's reminder settings to the xUtils table tb_native_setting, with one row per
 * userId. Two flags control how a reminder is given, by sound or vibration, and the others switch
 * each kind of notice on or off. Every flag is false until its setter is called.
 */
package cn.com.belterix.clover.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The host's message reminder settings: one db_clover row per user, and the notice_config of the
 * start-up configuration.
 */
@Table(name = "tb_native_setting")
public class NativeSetting {

	/** one row per user: saving again replaces it */
	@Id(column = "userId")
	private String userId;
	@Column(column = "soundRemind")
	private boolean soundRemind;
	@Column(column = "vibrationRemind")
	private boolean vibrationRemind;
	@Column(column = "tweenNotice")
	private boolean tweenNotice;
	@Column(column = "infoNotice")
	private boolean infoNotice;
	@Column(column = "groupNotice")
	private boolean groupNotice;
	@Column(column = "weiKeNotice")
	private boolean weiKeNotice;
	@Column(column = "homeWorkNotice")
	private boolean homeWorkNotice;
	@Column(column = "examNotice")
	private boolean examNotice;
	@Column(column = "atMeNotice")
	private boolean atMeNotice;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSoundRemind() {
		return soundRemind;
	}

	/**
	 * The setters for the two reminder flags are named setIsSoundRemind and setIsVibrationRemind,
	 * so callers must use these names rather than setSoundRemind or setVibrationRemind.
	 */
	public void setIsSoundRemind(boolean soundRemind) {
		this.soundRemind = soundRemind;
	}

	public boolean isVibrationRemind() {
		return vibrationRemind;
	}

	public void setIsVibrationRemind(boolean vibrationRemind) {
		this.vibrationRemind = vibrationRemind;
	}

	public boolean isTweenNotice() {
		return tweenNotice;
	}

	/**
	 * setIsTweet writes tweenNotice, the same flag that isTweenNotice reads.
	 */
	public void setIsTweet(boolean tweenNotice) {
		this.tweenNotice = tweenNotice;
	}

	public boolean isInfoNotice() {
		return infoNotice;
	}

	public void setInfoNotice(boolean infoNotice) {
		this.infoNotice = infoNotice;
	}

	public boolean isGroupNotice() {
		return groupNotice;
	}

	public void setGroupNotice(boolean groupNotice) {
		this.groupNotice = groupNotice;
	}

	public boolean isWeiKeNotice() {
		return weiKeNotice;
	}

	public void setWeiKeNotice(boolean weiKeNotice) {
		this.weiKeNotice = weiKeNotice;
	}

	public boolean isHomeWorkNotice() {
		return homeWorkNotice;
	}

	public void setHomeWorkNotice(boolean homeWorkNotice) {
		this.homeWorkNotice = homeWorkNotice;
	}

	public boolean isExamNotice() {
		return examNotice;
	}

	public void setExamNotice(boolean examNotice) {
		this.examNotice = examNotice;
	}

	public boolean isAtMeNotice() {
		return atMeNotice;
	}

	public void setAtMeNotice(boolean atMeNotice) {
		this.atMeNotice = atMeNotice;
	}
}
