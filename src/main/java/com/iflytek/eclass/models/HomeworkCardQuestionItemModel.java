/*
 * Describes one question of a homework card, parsed from JSON. The submitted-answer subclass calls
 * this toModel first and then reads its own keys.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardQuestionItemModel extends BaseModel {	
	
	public int     type;
	public String  title;
	public String  content;
	public String  number;
	
	public int    optionCount;
	public ArrayList<String> keys   = new ArrayList<String>();
	
	public String libId;
	public String libContent;
	public String libAnalysis;
	public String libKnowlege;
	public String libAnswer;
	
	/**
	 * The library fields start non-null, so readers need no null check; toModel only ever
	 * overwrites libId.
	 */
	public HomeworkCardQuestionItemModel(){
		
		libId = "";
		libContent = "";
		libAnalysis = "";
		libKnowlege = "";
		libAnswer = "";
    }
	
	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			type    = jsonObject.getInt("type");			
			title   = jsonObject.getString("title");
			content = jsonObject.getString("content");
			number  = jsonObject.getString("number");
			
			// optionCount may be absent or not numeric. Any exception, not only JSONException,
			// falls back to 0 so parsing goes on.
			try{
			  optionCount = jsonObject.getInt("optionCount");
			}catch(Exception e){
			  optionCount = 0;
			}
			
			// Keys are appended, so repeated toModel calls accumulate entries.
			if(!jsonObject.isNull("keys")){
				JSONArray jsonArray = jsonObject.getJSONArray("keys");
				for (int i = 0; i < jsonArray.length(); i++) {					
					keys.add(jsonArray.getString(i));
				}
			}
			
			// Only the "id" of the nested libQuestion object is kept.
			if(!jsonObject.isNull("libQuestion")){
				JSONObject json= jsonObject.getJSONObject("libQuestion");
				this.libId = json.getString("id");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
