package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;

/**
 * Envelope of the disk calls: {code, message, data}. code 0 means success.
 */
public class IflytekBaseResultBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code = -1;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
