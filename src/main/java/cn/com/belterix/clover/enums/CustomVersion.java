package cn.com.belterix.clover.enums;

/**
 * The product build the app is made as (Constants.SCHOOL_TYPE).
 */
public enum CustomVersion {
	JXT
}
