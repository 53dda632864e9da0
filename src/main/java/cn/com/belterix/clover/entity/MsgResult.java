/*
 * Plain {success, msg} reply. A new instance reads success false and msg null until its fields are
 * set.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * The plain reply of the lexin calls: {success, msg}.
 */
public class MsgResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
