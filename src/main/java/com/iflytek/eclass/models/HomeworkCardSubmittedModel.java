/*
 * Parses a submitted homework card. It reads the same header fields and timestamps as the detail
 * model, plus the student's feedback, the submitted answer card, an optional teacher record and
 * fromApp. Each nested JSON object is handed to the toModel of its own model, and the method
 * returns this. The model is only read from JSON; toRequestParams returns null.
 */
package com.iflytek.eclass.models;

import android.annotation.SuppressLint;

import com.iflytek.eclass.utilities.LogUtil;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardSubmittedModel extends BaseModel {
	
	public static final String TAG = HomeworkCardSubmittedModel.class.getSimpleName();
	
	public String title;
	public int    type;
	public int    pubLevel;
	public int    subjectCode;
	public boolean isSubstitue;
	public String  subjectName ;
	public String substitueUid  ;
	
	public int    commitType;
	public String creator    ;
	public String content    ;
	public String deadLine ;
	
	public long   createTime;	
	public long   serverTime;	
	
	public long   answerPubTime;
	
	/**
	 * Both start non-null, so readers get empty models when the matching keys are absent.
	 */
	public HomeworkCardSubmitFeedback      feedback      = new HomeworkCardSubmitFeedback() ;
	public HomeworkCardSubmittedAnswerModel answerCardGet = new HomeworkCardSubmittedAnswerModel();
	
	public int            fromApp;
	/**
	 * Stays null unless the JSON carries a non-null "teacher" object.
	 */
	private HomeworkCommitedStuModel teacher;
	
	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// A missing required key here throws JSONException. That skips every later step, including
		// fromApp and the debug log, yet the partly filled object is still returned.
		try {
			
			this.title   = jsonObject.getString("title");
			this.type    = jsonObject.getInt("type");			
			this.pubLevel= jsonObject.getInt("pubLevel");
			this.subjectCode = jsonObject.getInt("subjectCode");
			this.isSubstitue = jsonObject.getBoolean("isSubstitue");
			this.subjectName = jsonObject.getString("subjectName");
			this.substitueUid= jsonObject.getString("substitueUid");
			this.commitType  = jsonObject.getInt("commitType");
			this.creator 	 = jsonObject.getString("creator");
			this.content	 = jsonObject.getString("content");
			this.deadLine    = jsonObject.getString("deadLine");
			
			// The pattern has no zone, so the device's default time zone applies. A mismatch skips
			// the remaining timestamps, which stay 0 on a fresh object.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			try {
				if(!jsonObject.isNull("createTime")){
					String ct = jsonObject.getString("createTime");
					createTime = formatter.parse(ct).getTime();
				}
				if(!jsonObject.isNull("answerPubTime")){
					String pt =jsonObject.getString("answerPubTime");
					answerPubTime=formatter.parse(pt).getTime(); 					
				}
				
				if(!jsonObject.isNull("serverTime")){
					String st =jsonObject.getString("serverTime");
					
					serverTime  = formatter.parse(st).getTime();					
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// The answer card is replaced by a fresh model, while feedback is filled in place on
			// its existing instance.
			if(!jsonObject.isNull("answerCardGet")){
				this.answerCardGet = new HomeworkCardSubmittedAnswerModel();
				this.answerCardGet.toModel(jsonObject.getJSONObject("answerCardGet"));
			}
			
			if(!jsonObject.isNull("feedback")){
				this.feedback.toModel(jsonObject.getJSONObject("feedback"));
			}
			
			if (!jsonObject.isNull("teacher")) {
				this.teacher = new HomeworkCommitedStuModel();
				this.teacher.toModel(jsonObject.getJSONObject("teacher"));
			}
			
			// Unlike in the detail model, fromApp is required here: a missing key throws and skips
			// the log, though the earlier fields stay set.
			this.fromApp= jsonObject.getInt("fromApp");
			
			// Logged only when every step above succeeded.
			LogUtil.debug(TAG,
					this.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return this;
	}

}
