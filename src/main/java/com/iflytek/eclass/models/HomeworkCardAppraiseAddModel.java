/*
 * Parses the per-question appraisals in the JSON array under "questionAppraiseList", passing each
 * element to HomeworkCardQuestionItemAppraiseModel.toModel.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardAppraiseAddModel extends BaseModel {
	
	/**
	 * Public so that Gson picks it up when HomeworkCardAppraiseModel serializes its checkCardAdd.
	 */
	public List<HomeworkCardQuestionItemAppraiseModel> questionAppraiseList = new ArrayList<HomeworkCardQuestionItemAppraiseModel>();//多行问题点评列表

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			// If the key is missing or not an array, a JSONException is caught and the list is
			// left as it was. Items are appended, so calling toModel twice on the same data adds
			// each item twice.
			JSONArray jsonArray = jsonObject.getJSONArray("questionAppraiseList");
			for (int i=0;i<jsonArray.length();i++)
			{
				HomeworkCardQuestionItemAppraiseModel itemAppraiseModel = new HomeworkCardQuestionItemAppraiseModel();
				itemAppraiseModel.toModel(jsonArray.getJSONObject(i));
				questionAppraiseList.add(itemAppraiseModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

}
