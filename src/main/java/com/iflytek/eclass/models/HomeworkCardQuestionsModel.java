/*
 * Parses the "questions" array of a question card into question item models, kept in array order.
 * HomeworkCardDetailModel calls it for its nested questionCard.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardQuestionsModel extends BaseModel {

	private static final long serialVersionUID = 4343236721516106325L;

	public ArrayList<HomeworkCardQuestionItemModel> questions = new ArrayList<HomeworkCardQuestionItemModel>();
	

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			// A missing or null array leaves the list empty. An element that is not an object
			// throws, which ends the loop while the earlier questions stay in the list.
			if(!jsonObject.isNull("questions")){
				JSONArray jsonArray = jsonObject.getJSONArray("questions");
				for (int i = 0; i < jsonArray.length(); i++) {
					HomeworkCardQuestionItemModel cardAttachItemModel = new HomeworkCardQuestionItemModel() ;
					cardAttachItemModel.toModel(jsonArray.getJSONObject(i));
					this.questions.add(cardAttachItemModel);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return this;
	}

}
