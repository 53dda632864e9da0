package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the models that parse themselves from a JSONObject and turn themselves into request
 * parameters.
 */
public abstract class BaseModel implements Serializable {

	public abstract BaseModel toModel(JSONObject jsonObject);

	public abstract RequestParams toRequestParams();

	/**
	 * The request parameters as a plain map, for callers that add their own entries. Models that
	 * are posted this way override it; the base has no parameters of its own.
	 */
	public Map<String, String> toRequestParamsMap() {
		return new HashMap<String, String>();
	}
}
