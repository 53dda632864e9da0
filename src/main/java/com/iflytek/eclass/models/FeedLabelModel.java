package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class FeedLabelModel extends BaseModel {

	private int labelId;
	private int labelType;
	private String labelName;
	/**
	 * 标签类型
	 */
	private int tag = 0;
	/**
	 * true为选择状态
	 */
	private boolean check;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * @return the labelId
	 */
	public int getLabelId() {
		return labelId;
	}

	/**
	 * @param labelId
	 *            the labelId to set
	 */
	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * @return the labelName
	 */
	public String getLabelName() {
		return labelName;
	}

	/**
	 * @param labelName
	 *            the labelName to set
	 */
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	/**
	 * @return the tag
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	/**
	 * A missing labelId or labelType becomes 0 and a missing labelName becomes an empty string.
	 * tag and check are not read from JSON and keep their current values. Returns this instance.
	 */
	@Override
	public BaseModel toModel(JSONObject json) {
		labelId = json.optInt("labelId");
		labelName = json.optString("labelName");
		labelType = json.optInt("labelType");
		return this;
	}

	/**
	 * Returns null. This model is only read from JSON, never sent.
	 */
	@Override
	public RequestParams toRequestParams() {
		return null;
	}
}
