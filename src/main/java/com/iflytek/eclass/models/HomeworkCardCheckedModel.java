/*
 * Parses a checked homework card in three stages: scalar fields first, then three timestamp
 * strings converted to epoch milliseconds, then the nested answer, attachment, feedback and
 * teacher objects through their own toModel methods. A single JSONException anywhere stops the
 * rest of the parse and is only printed, so every field after the failing key keeps its earlier
 * value.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardCheckedModel extends BaseModel {
	
	private static final long serialVersionUID = -573529390515238507L;
	
    public String title;
    public int type;
    public int pubLevel;
    public int subjectCode;
    public boolean isSubstitue;
    public String subjectName;
    public String substitueUid;
    public int commitType;
    public String creator;
    public String content;
    public String deadLine;
    public long createTime;
    public long answerPubTime;
    public long serverTime;
	public HomeworkCommitedStuModel teacher;
    
    public HomeworkCardCheckedAnswerModel checkCardGet = new HomeworkCardCheckedAnswerModel();
    public ArrayList<HomeworkCardAttachItemModel> attachList = new ArrayList<HomeworkCardAttachItemModel>();
    public HomeworkCardSubmitFeedback feedback;
    
    public int fromApp;
    public int appraiseLevel;
    
    
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			// Every key from title through serverTime is required; the first one missing aborts
			// the parse.
			title = jsonObject.getString("title");
			type = jsonObject.getInt("type");
			pubLevel = jsonObject.getInt("pubLevel");
			subjectCode = jsonObject.getInt("subjectCode");
			isSubstitue = jsonObject.getBoolean("isSubstitue");
			subjectName = jsonObject.getString("subjectName");
			substitueUid = jsonObject.getString("substitueUid");
			
			commitType = jsonObject.getInt("commitType");
			creator = jsonObject.getString("creator");
			content = jsonObject.getString("content");
			deadLine = jsonObject.getString("deadLine");
			
			String ct = jsonObject.getString("createTime");
			String pt = jsonObject.getString("answerPubTime");
			String st = jsonObject.getString("serverTime");
			
			// Dates are parsed in the device's default time zone. A value holding a day but no
			// time of day fails to parse.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// getString returns a JSON null as the text "null", which this check skips, so the
				// timestamp stays 0. The three timestamps share one try, so a ParseException on
				// createTime also skips answerPubTime and serverTime.
				if(null!=ct && !ct.equals("null"))
				{
					Date date = formatter.parse(ct);
					createTime = date.getTime();
				}
				if(null!=pt && !pt.equals("null"))
				{
					Date date = formatter.parse(pt);
					answerPubTime = date.getTime();
				}
				if(null !=st && !st.equals("null"))
					serverTime = formatter.parse(st).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			
			// checkCardGet is replaced with a new empty model on each parse, but attachList below
			// is appended to, so a second toModel call repeats the attachments.
			checkCardGet = new HomeworkCardCheckedAnswerModel();
			if (!jsonObject.isNull("checkCardGet"))
			{
				checkCardGet.toModel(jsonObject.getJSONObject("checkCardGet"));
			}
				
			
			if (!jsonObject.isNull("attachList"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("attachList");
				for (int i=0;i<jsonArray.length();i++)
				{
					HomeworkCardAttachItemModel itemModel = new HomeworkCardAttachItemModel();
					itemModel.toModel(jsonArray.getJSONObject(i));
					attachList.add(itemModel);
				}
			}
			// feedback and teacher are replaced only when present. Otherwise they keep any earlier
			// value, which is null on a new object.
			if (!jsonObject.isNull("feedback"))
			{
				feedback = new HomeworkCardSubmitFeedback();
				feedback.toModel(jsonObject.getJSONObject("feedback"));
			}
			
			if (!jsonObject.isNull("teacher"))
			{
				teacher = new HomeworkCommitedStuModel();
				teacher.toModel(jsonObject.getJSONObject("teacher"));
			}
			// fromApp is required; if it is missing, appraiseLevel is not read.
			fromApp = jsonObject.getInt("fromApp");
			// appraiseLevel keeps its previous value, 0 on a new object, when the key is absent or
			// null.
			if (!jsonObject.isNull("appraiseLevel"))
			{
				appraiseLevel = jsonObject.getInt("appraiseLevel");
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
