package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Holds the same three fields as BaseResultModel but extends BaseModel. Both conversions return
 * null, so values come only from the setters.
 */
public class BasicRetModel extends BaseModel {

	private int					statusCode			= 0;
	private String				statusMsg			= "";
	private boolean				result				= false;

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
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @param statusMsg
	 *            the statusMsg to set
	 */
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject json) {
		return null;
	}
}
