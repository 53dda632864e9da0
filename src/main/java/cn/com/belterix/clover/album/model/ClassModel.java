/*
 * A read-only record of one of the user's classes: id, name, level, director, member count and
 * xjClassId. It has only getters, so its values come from reading a reply, never from callers.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * A class of the user.
 */
public class ClassModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String level;
	private String director;
	private int memberCount;
	private String xjClassId;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getDirector() {
		return director;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public String getXjClassId() {
		return xjClassId;
	}
}
