/*
 * Holds the answers a student is about to submit. The list is filled in code and never parsed,
 * since toModel returns null; HomeworkCardSubmitModel serializes it with Gson.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeworkCardSubmitAnswerModel extends BaseModel {

	public List<HomeworkCardSubmitQuestionModel> questionsAnswerList  = new ArrayList<HomeworkCardSubmitQuestionModel>();
	
	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}

}
