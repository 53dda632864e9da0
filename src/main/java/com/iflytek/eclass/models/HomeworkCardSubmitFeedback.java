/*
 * Holds a student's feedback on a homework (amount, difficulty, time cost), read from JSON and
 * also serialized by Gson when submitting.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardSubmitFeedback extends BaseModel {
	public int amount;
	public int difficulty;
	public int timeCost;
	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// All three keys are required. Parsing stops at the first missing one, leaving the later
		// fields at 0.
		try {
			amount   = jsonObject.getInt("amount");
			difficulty   = jsonObject.getInt("difficulty");				
			timeCost      = jsonObject.getInt("timeCost");				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

}
