/*
 * Carries the result of a trend request: a list of feed models, the raw JSON response text and a
 * new-message count, each set and read through plain accessors.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrendRequestResult extends BaseModel
{
	private static final long serialVersionUID = 1L;
	private ArrayList<FeedModel> feedModels;
	private String jsonResp;

	private int newMsgNum;
	
	public String getJsonResp()
	{
		return jsonResp;
	}

	public void setJsonResp(String jsonResp)
	{
		this.jsonResp = jsonResp;
	}

	public ArrayList<FeedModel> getFeedModels()
	{
		return feedModels;
	}

	/**
	 * @return the newMsgNum
	 */
	public int getNewMsgNum()
	{
		return newMsgNum;
	}

	public void setFeedModels(ArrayList<FeedModel> feedModels)
	{
		this.feedModels = feedModels;
	}

	/**
	 * @param newMsgNum
	 *            the newMsgNum to set
	 */
	public void setNewMsgNum(int newMsgNum)
	{
		this.newMsgNum = newMsgNum;
	}

	@Override
	public RequestParams toRequestParams()
	{
		return null;
	}

	/**
	 * Parses nothing from jsonObj and returns null, so the fields are filled only through the
	 * setters.
	 */
	@Override
	public BaseModel toModel(JSONObject jsonObj)
	{
		return null;
	}
}
