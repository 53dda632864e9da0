/*
 * Bundles an overall score, an overall comment and per-question appraisals for sending to the
 * server. toModel returns null.
 */
package com.iflytek.eclass.models;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class HomeworkCardAppraiseModel extends BaseModel {
	
	public int appraise;//总分
	public String comment;//总评
	public HomeworkCardAppraiseAddModel checkCardAdd = new HomeworkCardAppraiseAddModel();
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}

	@Override
	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		// Gson serializes this whole object, including the nested checkCardAdd list, into one JSON
		// string sent under the single key appraiseAddModel. By default Gson omits comment while
		// it is null.
		String modelString = gson.toJson(this);
		params.put("appraiseAddModel", modelString);
		return params;
	}
}
