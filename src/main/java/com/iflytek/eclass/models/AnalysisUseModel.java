package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * 使用情况分析-排名项Model
 */
public class AnalysisUseModel extends UserModel implements Serializable {

	private long durTime;

	/**
	 * @return the durTime
	 */
	public long getDurTime() {
		return durTime;
	}

	/**
	 * @param durTime
	 *            the durTime to set
	 */
	public void setDurTime(int durTime) {
		// Takes an int and widens it into the long field, so values beyond Integer.MAX_VALUE
		// cannot be set through here.
		this.durTime = durTime;
	}

}
