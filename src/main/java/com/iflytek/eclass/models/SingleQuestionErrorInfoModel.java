/*
 * Holds statistics for one question: an error rate, a type code and a list of per-student answer
 * results, each with a user id, a result code and a user name. Fields are public and read or
 * written directly.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SingleQuestionErrorInfoModel extends BaseModel {

	public int errorRate;
	public int type;

	public List<AnswerResultModel> answerResultList;

	public SingleQuestionErrorInfoModel() {
		// The list starts empty, so readers can iterate it without a null check unless someone
		// assigns the field again.
		answerResultList = new ArrayList<SingleQuestionErrorInfoModel.AnswerResultModel>();
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	/**
	 * AnswerResultModel is an inner, non-static class, so creating one needs an enclosing
	 * instance, as in model.new AnswerResultModel().
	 */
	public class AnswerResultModel extends BaseModel {
		public String uid;
		public int result;
		public String userName;

		@Override
		public BaseModel toModel(JSONObject jsonObject) {
			return null;
		}

		@Override
		public RequestParams toRequestParams() {
			return null;
		}

	}
}
