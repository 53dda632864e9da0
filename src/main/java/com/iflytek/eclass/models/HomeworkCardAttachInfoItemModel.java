/*
 * Reads one attachment-info entry's type, duration, attach type, index and question index from
 * JSON.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardAttachInfoItemModel extends BaseModel {
	
	public int type;
	public int duration;//播放时长	
	public int homeworkAttachType;
	public int index;
	public int questionIndex;
	
	/**
	 * toModel does not read this field; it is set only through setFileName.
	 */
	private String fileName;//下载该问题点对应的附件名称

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// type, duration, homeworkAttachType and index are required. A missing one throws, the
		// catch swallows the exception, and every field after it keeps its old value.
		try {
			type = jsonObject.getInt("type");
			duration = jsonObject.getInt("duration");
			homeworkAttachType = jsonObject.getInt("homeworkAttachType");
			index = jsonObject.getInt("index");
			// optInt gives 0 when questionIndex is absent.
			questionIndex = jsonObject.optInt("questionIndex");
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
