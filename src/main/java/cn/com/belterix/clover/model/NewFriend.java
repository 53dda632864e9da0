package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * Whether a friend application has been answered: friend_status "true", "false" or none.
 */
public class NewFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friend_id;
	private String friend_status;

	public String getFriend_id() {
		return friend_id;
	}

	public String getFriend_status() {
		return friend_status;
	}
}
