/*
 * Holds three boolean switches behind plain accessors. toModel leaves the fields untouched and
 * returns null, and toRequestParams returns null, so the flags are filled through the setters
 * rather than through these conversions.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AuthInfoModel extends BaseModel {
	private boolean sms;
	private boolean news;
	private boolean dynamic;

	public boolean isSms() {
		return sms;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	@Override
	public BaseModel toModel(JSONObject json) {
		// NO SUCH USE
		return null;
	}

	@Override
	public RequestParams toRequestParams() {
		// NO SUCH USE
		return null;
	}
}
