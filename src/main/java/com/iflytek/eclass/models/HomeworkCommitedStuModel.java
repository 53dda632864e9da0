/*
 * Reads a user's id, name and avatar from a JSON object; this model is parsed only, never sent.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class HomeworkCommitedStuModel extends BaseModel {
	private String uid;
	private String userName;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// optString gives an empty string rather than null for a missing key, so all three fields
		// are non-null after toModel.
		uid = jsonObject.optString("uid");
		userName = jsonObject.optString("userName");
		avatar = jsonObject.optString("avatar");
		return this;
	}

	@Override
	public RequestParams toRequestParams() {
		// Returns null because this model builds no request.
		return null;
	}
}
