/*
 * Parses one homework card attachment from JSON: type codes, name, three URLs, extension, size,
 * duration, index, attach id and context id. HomeworkCardCheckedModel builds its attachList from
 * these objects.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardAttachItemModel extends BaseModel {
	
	private static final long serialVersionUID = 958571380355078214L;
	
	public int type;
	public int homeworkAttachType;
	
	public String attachName;
	public String contextId;
	
	public String thumbUrl;
	public String previewUrl;
	public String downloadUrl;
	
	public String extension;
	public int size;
	
	public long duration;//附件播放时长	
	public int index;
	public int attachId;

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		try {
			// The seven keys from type through extension are required. The first missing one
			// throws, and the catch leaves that field and every later field unset, including the
			// optional ones.
			type = jsonObject.getInt("type");
			homeworkAttachType = jsonObject.getInt("homeworkAttachType");
			attachName = jsonObject.getString("attachName");
			thumbUrl = jsonObject.getString("thumbUrl");
			previewUrl = jsonObject.getString("previewUrl");
			downloadUrl = jsonObject.getString("downloadUrl");
			extension = jsonObject.getString("extension");
			// Optional keys default to 0 when absent, and contextId defaults to "" through
			// optString.
			size = jsonObject.optInt("size");
			duration = jsonObject.optLong("duration");
			index = jsonObject.optInt("index");
			attachId = jsonObject.optInt("attachId");
			contextId = jsonObject.optString("contextId");
			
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
