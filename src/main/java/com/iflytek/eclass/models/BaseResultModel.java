package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * A new instance holds status code 0, an empty message and result false until the setters run.
 */
public class BaseResultModel implements Serializable {

	private int	statusCode	= 0;
	private String	statusMsg	= "";
	private boolean result = false;
	
	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}
	/**
	 * @return the statusMsg
	 */
	public String getStatusMsg() {
		return statusMsg;
	}
	/**
	 * @return the result
	 */
	public boolean getResult() {
		return result;
	}
	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	/**
	 * @param statusMsg the statusMsg to set
	 */
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}
}
