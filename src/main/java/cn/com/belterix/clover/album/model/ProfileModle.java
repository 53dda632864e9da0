/*
 * A read-only model of a profile card reply, filled by ProfileBuilder through Gson. It carries the
 * outcome (success, message), who the user is, status and feed text, the honours list, the
 * relation to the host and credit figures kept as text. feedError and decorationError are separate
 * flags next to the feed and the honours.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile card (user/{uid}/space/{suid}/info): who, the relation to the host (friendStatus "0" applied, "1" friends), the honours and what the host may see.
 */
public class ProfileModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private String id;
	private String schoolUserId;
	private String name;
	private String role;
	private String schoolName;
	private String classNames;
	private String mobile;
	private String status;
	private String feed;
	private boolean feedError;
	private boolean decorationError;
	/**
	 * Stays null when the reply has no decoration array; check it before showing honours.
	 */
	private List<ProfileHonourModle> decoration;
	/**
	 * Kept as a String, so compare it with equals, not as a number.
	 */
	private String friendStatus;
	/**
	 * A plain boolean, unlike friendStatus, so a missing value reads as false.
	 */
	private boolean relativeStatus;
	/**
	 * The credit fields are text; parse them before any arithmetic.
	 */
	private String creditGet;
	private String creditLast;
	private String creditLevel;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getSchoolUserId() {
		return schoolUserId;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getClassNames() {
		return classNames;
	}

	public String getMobile() {
		return mobile;
	}

	public String getStatus() {
		return status;
	}

	public String getFeed() {
		return feed;
	}

	public boolean getFeedError() {
		return feedError;
	}

	public boolean getDecorationError() {
		return decorationError;
	}

	public List<ProfileHonourModle> getDecoration() {
		return decoration;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public boolean isRelativeStatus() {
		return relativeStatus;
	}

	public String getCreditGet() {
		return creditGet;
	}

	public String getCreditLast() {
		return creditLast;
	}

	public String getCreditLevel() {
		return creditLevel;
	}
}
