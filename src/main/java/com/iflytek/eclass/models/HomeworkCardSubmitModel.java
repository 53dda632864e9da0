/*
 * Gathers what a student submits for a homework card: feedback, answer card, attachment info and
 * attachment files. toRequestParamsMap packs all but the files into one JSON string under the
 * "commitModel" key. The model is only sent, never parsed, since toModel returns null.
 */
package com.iflytek.eclass.models;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkCardSubmitModel extends BaseModel {
	
	public static final String TAG = HomeworkCardSubmitModel.class.getSimpleName();
	
	public HomeworkCardSubmitFeedback feedback = new HomeworkCardSubmitFeedback();
	public HomeworkCardSubmitAnswerModel answerCard = new HomeworkCardSubmitAnswerModel();
	public ArrayList<File> attachments         = new ArrayList<File>();
	public ArrayList<HomeworkCardAttachInfoItemModel> attachInfo = new ArrayList<HomeworkCardAttachInfoItemModel>();

	@Override
	public RequestParams toRequestParams() {
		return null;
	}
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}
	
	/**
	 * Sets the shape of the JSON that is sent. Gson writes the public fields by name, so renaming
	 * them changes the request body.
	 */
	public class SubmitJsonModel extends BaseModel{

		@Override
		public RequestParams toRequestParams() {
			return null;
		}
		@Override
		public BaseModel toModel(JSONObject jsonObject) {
			return null;
		}
		
		public int fromApp = 1;
		public HomeworkCardSubmitFeedback feedback;
		public HomeworkCardSubmitAnswerModel answerCard;
		public ArrayList<HomeworkCardAttachInfoItemModel> attachInfoList;

	}
	
	
	@Override
	public Map<String, String> toRequestParamsMap() {

        Map<String, String> map = new HashMap<String, String>();

		// The fields are stored by reference, so the string reflects their contents at the moment
		// toJson runs.
		SubmitJsonModel submitJsonModel = new SubmitJsonModel();
		submitJsonModel.feedback       = this.feedback;
		submitJsonModel.answerCard     = this.answerCard;
		submitJsonModel.attachInfoList = this.attachInfo;
		

        // The attachments files are not part of this map; only attachInfo describes them here.
        map.put("commitModel", new Gson().toJson(submitJsonModel));

		return map;
		
	}
 
}
