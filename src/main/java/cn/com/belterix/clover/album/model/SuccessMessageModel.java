/*
 * Holds a notice-receipt reply as a success flag and msg text. Both are read-only, and msg stays
 * null when the reply carries none.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * The reply of a notice receipt.
 */
public class SuccessMessageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
