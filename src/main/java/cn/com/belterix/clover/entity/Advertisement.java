package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * An ad of the start-up configuration. picSize 1 is a banner, any other a full-screen ad; role
 * chooses who sees it (0 everyone, 1 teachers, 2 parents, 3 non-students, 4 students, 5
 * non-parents, 6 non-teachers); the picture is the file resourceModuleId.
 */
public class Advertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String url;
	private int role;
	private int picSize;
	private int isMobileClient;
	private long resourceModuleId;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getRole() {
		return role;
	}

	public int getPicSize() {
		return picSize;
	}

	public int getIsMobileClient() {
		return isMobileClient;
	}

	public long getResourceModuleId() {
		return resourceModuleId;
	}
}
