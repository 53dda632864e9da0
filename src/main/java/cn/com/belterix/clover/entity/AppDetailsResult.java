/*
 * Reply for one store app's details: a success flag, a message and a ClassApp payload. msg has a
 * getter but no setter, unlike success and data.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * The reply of a store app's details: {success, msg, data}.
 */
public class AppDetailsResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private ClassApp data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public ClassApp getData() {
		return data;
	}

	public void setData(ClassApp data) {
		this.data = data;
	}
}
