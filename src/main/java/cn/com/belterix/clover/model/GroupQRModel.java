package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * The content of a group's QR code: the group to join.
 */
public class GroupQRModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
