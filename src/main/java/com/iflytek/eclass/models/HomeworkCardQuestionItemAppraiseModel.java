/*
 * Holds one teacher's appraisal of a single question, read from JSON by toModel.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardQuestionItemAppraiseModel extends BaseModel {	
	private static final long serialVersionUID = -1540607694807931890L;
	public int      questionIndex;	
	public int      ret  ;            //评估结果（：0，没有回答；1，回答正确；2，回答错误）
	public String   comment;          //老师的评价
	 
	@Override
	public RequestParams toRequestParams() {
		return null;
	}
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// All three keys are required. Parsing stops at the first missing one, so a missing
		// "comment" leaves comment null while questionIndex and ret stay set.
		try {
			questionIndex = jsonObject.getInt("questionIndex");
			ret = jsonObject.getInt("ret");
			comment = jsonObject.getString("comment");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

}
