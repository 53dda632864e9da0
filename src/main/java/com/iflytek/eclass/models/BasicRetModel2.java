/*
 * Reads statusCode, statusMsg and result from JSON into public fields.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicRetModel2 extends BaseModel {

	public int statusCode = 0;
	public String statusMsg = "";
	public int result = 0;


	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject json) {
		// Keys are read in order; a missing or mistyped key throws, keeping earlier values and
		// defaults for the rest, and the stack trace is printed.
		try {
			this.statusCode = json.getInt("statusCode");
			this.statusMsg = json.getString("statusMsg");
			this.result = json.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
