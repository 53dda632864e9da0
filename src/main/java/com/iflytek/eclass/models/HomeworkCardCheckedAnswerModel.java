/*
 * Parses the per-question check results under "questionCheckList", creating one
 * HomeworkCardQuestionItemCheckedModel per array element.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardCheckedAnswerModel extends BaseModel {
	
	private static final long serialVersionUID = -7155146424841795043L;
	
	/**
	 * Stays null when the key is absent or holds JSON null, so callers must check it before
	 * iterating.
	 */
	public ArrayList<HomeworkCardQuestionItemCheckedModel> questionCheckList;
	
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("questionCheckList"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("questionCheckList");
				// A new list is created on each parse, so calling toModel again replaces the
				// results instead of appending to them, unlike HomeworkCardAppraiseAddModel.
				questionCheckList = new ArrayList<HomeworkCardQuestionItemCheckedModel>();
				for (int i=0;i<jsonArray.length();i++)
				{
					HomeworkCardQuestionItemCheckedModel itemCheckedModel = new HomeworkCardQuestionItemCheckedModel();
					itemCheckedModel.toModel(jsonArray.getJSONObject(i));
					questionCheckList.add(itemCheckedModel);
				}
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
