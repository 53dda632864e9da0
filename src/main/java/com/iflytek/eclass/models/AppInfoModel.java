package com.iflytek.eclass.models;

/**
 * Holds the description of one app. Nothing is validated: every String stays null until set, and
 * versionCode and compareCode default to 0.
 */
public class AppInfoModel {

	/**
	 * 应用ID
	 */
	private String appID;
	
	/**
	 * 包名
	 */
	private String compPKG;
	
	/**
	 * 类名
	 */
	private String compCLS;
	
	/**
	 * 应用名称
	 */
	private String appName;
	
	/**
	 * 应用图标
	 */
	private String iconURL;
	
	/**
	 * 应用下载地址
	 */
	private String downloadURL;
	
	/**
	 * 版本号名
	 */
	private String versionName;
	
	/**
	 * 版本号
	 */
	private int versionCode;
	
	/**
	 * 角标
	 */
	private int superscript = 0;
	
	/**
	 * 比较码
	 */
	private int compareCode;
	
	/**
	 * 请求携带参数
	 */
	private String requestParam;
	
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getCompPKG() {
		return compPKG;
	}

	public void setCompPKG(String compPKG) {
		this.compPKG = compPKG;
	}

	public String getCompCLS() {
		return compCLS;
	}

	public void setCompCLS(String compCLS) {
		this.compCLS = compCLS;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * @param versionName
	 *            the versionName to set
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * @param versionCode
	 *            the versionCode to set
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * @return the superscript
	 */
	public int getSuperscript() {
		// Defaults to 0, the same value an explicit 0 gives, so a reader cannot tell an unset
		// badge count from zero.
		return superscript;
	}

	/**
	 * @param superscript
	 *            the superscript to set
	 */
	public void setSuperscript(int superscript) {
		this.superscript = superscript;
	}

	/**
	 * @return the compareCode
	 */
	public int getCompareCode() {
		return compareCode;
	}

	/**
	 * @param compareCode
	 *            the compareCode to set
	 */
	public void setCompareCode(int compareCode) {
		// Kept separate from versionCode. This class never compares the two, so any ordering rule
		// lives with the caller.
		this.compareCode = compareCode;
	}

	/**
	 * @return the requestParam
	 */
	public String getRequestParam() {
		return requestParam;
	}

	/**
	 * @param requestParam the requestParam to set
	 */
	public void setRequestParam(String requestParam) {
		// Stored as one raw string. It is not parsed or encoded here.
		this.requestParam = requestParam;
	}
	
}
