package cn.com.belterix.clover.enums;

/**
 * Which users the installed app serves (Constants.DEVICE_APP_ROLE); NORM serves every role.
 */
public enum AppType {
	NORM
}
