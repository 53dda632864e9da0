/*
 * Friend application read from message extras. Only applyResult has a setter, so the id, applicant
 * and post script keep their first values while the result can be changed afterwards.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A friend application, as kept in the message extras; applyResult 1 accepted, 2 refused.
 */
public class NewApply implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String uName;
	private String post_script;
	/**
	 * 0 until it is set, which is neither of the two outcomes, 1 or 2.
	 */
	private int applyResult;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getPost_script() {
		return post_script;
	}

	public int getApplyResult() {
		return applyResult;
	}

	public void setApplyResult(int applyResult) {
		this.applyResult = applyResult;
	}

	public String getuName() {
		return uName;
	}
}
