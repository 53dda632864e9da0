package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * The extras of an apply or member message: the user it is about.
 */
public class ApplyExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String uName;

	public String getUid() {
		return uid;
	}

	public String getuName() {
		return uName;
	}
}
