/*
 * Serializable bean shared by the apps page and the store. A single object carries what the server
 * sends (identity, icon, terminal type, store status, package details) together with what the page
 * tracks locally (transfer status and progress). The accessors only store and return fields, with
 * no checks or conversions, so appStatus stays a string and appSize a long in whatever unit the
 * sender used.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An app of the apps page and the store: how it opens (appTerminalType h5 at url, android built in, apk started as compPKG/compCLS or fetched from download_url), its store details (appStatus "-1" not allowed, "0" not added, "1" added), and on the page its transfer status (1 running) and progress.
 */
public class ClassApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String icon;
	private String img;
	/**
	 * An int resource id, kept next to the icon and img strings; it stays 0 unless it is set.
	 */
	private int resId;
	private String type;
	private String url;
	/**
	 * Kept as a string, so the kinds h5, android and apk are matched as text by the code that
	 * reads it.
	 */
	private String appTerminalType;
	private String appProperty;
	/**
	 * A string, not an int, so the values "-1", "0" and "1" have to be compared as strings.
	 */
	private String appStatus;
	private String appVersion;
	private long appSize;
	private String contentClassify;
	private String compPKG;
	private String compCLS;
	/**
	 * Fields with underscores keep them in their accessor names as well, as in getDownload_url and
	 * getRequested_param.
	 */
	private String download_url;
	private String requested_param;
	private String description;
	private String devName;
	private String modifyDate;
	/**
	 * Null until set. getScreenshots returns this same list, so a caller that changes it changes
	 * this app.
	 */
	private List<AppScreenShot> screenshots;
	/**
	 * status and progress belong to the page rather than the store details. Both are unchecked
	 * ints, so the caller has to keep progress within its range.
	 */
	private int status;
	private int progress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppTerminalType() {
		return appTerminalType;
	}

	public void setAppTerminalType(String appTerminalType) {
		this.appTerminalType = appTerminalType;
	}

	public String getAppProperty() {
		return appProperty;
	}

	public void setAppProperty(String appProperty) {
		this.appProperty = appProperty;
	}

	public String getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(String appStatus) {
		this.appStatus = appStatus;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	/**
	 * contentClassify has a getter only; nothing in this class sets it.
	 */
	public String getContentClassify() {
		return contentClassify;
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

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getRequested_param() {
		return requested_param;
	}

	public void setRequested_param(String requested_param) {
		this.requested_param = requested_param;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public List<AppScreenShot> getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(List<AppScreenShot> screenshots) {
		this.screenshots = screenshots;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
