/*
 * Parses a list of submitted answers into submitted-question models. Each of those also splits its
 * attachments and, for type 5, decodes sub-answers. HomeworkCardSubmittedModel uses it for
 * answerCardGet.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardSubmittedAnswerModel extends BaseModel {

	/**
	 * This stays null until toModel finds a non-null "questionsAnswerList", so readers must allow
	 * for null when the key was absent.
	 */
	public ArrayList<HomeworkCardQuestionItemSubmittedModel> questionsAnswerList;

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("questionsAnswerList")) {
				// A fresh list is made on each call, so parsing again replaces the earlier entries
				// instead of appending to them.
				questionsAnswerList = new ArrayList<HomeworkCardQuestionItemSubmittedModel>();
				JSONArray jsonArray = jsonObject
						.getJSONArray("questionsAnswerList");
				for (int i = 0; i < jsonArray.length(); i++) {
					HomeworkCardQuestionItemSubmittedModel itemCheckedModel = new HomeworkCardQuestionItemSubmittedModel();
					itemCheckedModel.toModel(jsonArray.getJSONObject(i));
					this.questionsAnswerList.add(itemCheckedModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

}
