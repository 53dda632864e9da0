/*
 * Turns one homework card's JSON detail into public fields. It reads the plain fields directly and
 * converts three timestamps from "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds. The nested
 * question card and each attachment are built by their own model's toModel. All parsing happens in
 * one pass of toModel, which returns this. The model is never turned into a request, since
 * toRequestParams returns null.
 */
package com.iflytek.eclass.models;

import android.annotation.SuppressLint;

import com.iflytek.eclass.utilities.LogUtil;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardDetailModel extends BaseModel {
	
	public static final String TAG = HomeworkCardDetailModel.class.getSimpleName();
	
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
	public HomeworkCardQuestionsModel questionCard;
	
	public List<HomeworkCardAttachItemModel> attachList  = new ArrayList<HomeworkCardAttachItemModel>(); 
	
	public int    fromApp;
	

	@Override
	public RequestParams toRequestParams() {
		return null;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// The required keys are read first with get* calls. A missing or mistyped key throws
		// JSONException, which skips every later step (timestamps, question card, attachments,
		// fromApp). The fields already set keep their values, and the partly filled object is
		// still returned.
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
			
			// The pattern has no zone, so parsing uses the device's default time zone. Text that
			// doesn't match throws ParseException, caught below; that field and any later
			// timestamp keep their prior values, which are 0 on a fresh object.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			try {
				if(!jsonObject.isNull("createTime")){
					String ct = jsonObject.getString("createTime");
					createTime = formatter.parse(ct).getTime(); 					
				}
				
				if(!jsonObject.isNull("answerPubTime")){
					String pt = jsonObject.getString("answerPubTime");
					answerPubTime=formatter.parse(pt).getTime(); 					
				}
				
				if(!jsonObject.isNull("serverTime")){
					String st = jsonObject.getString("serverTime");
					serverTime = formatter.parse(st).getTime(); 					
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(!jsonObject.isNull("questionCard")){
				questionCard = new HomeworkCardQuestionsModel();
				questionCard.toModel(jsonObject.getJSONObject("questionCard"));				
			}
			
			// The list is appended to, not replaced, so calling toModel twice on one instance
			// duplicates the attachments.
			if(!jsonObject.isNull("attachList")){
				JSONArray jsonArray = jsonObject.getJSONArray("attachList");
				for (int i = 0; i < jsonArray.length(); i++) {
					HomeworkCardAttachItemModel itemModel = new HomeworkCardAttachItemModel();
					itemModel.toModel(jsonArray.getJSONObject(i));
					this.attachList.add(itemModel);
				}
			}
			
			// The key is optional; when it is absent or null, fromApp stays 0.
			if(!jsonObject.isNull("fromApp")){
				fromApp= jsonObject.getInt("fromApp");
			}
			
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// This runs even after a JSON error, so the log can show a partly filled object.
		LogUtil.debug(this.getClass().getSimpleName(),
				this.toString());
		return this;
	}

}
