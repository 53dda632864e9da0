package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * One ranked entry in the appraiseTop and criticizeTop lists. totalItem is a long, matching the
 * counters in AppraiseGetModel.
 */
public class AppraiseStatisticModel implements Serializable {

	private int appraiseItemId;
	private String appraiseName;
	/**
	 * appraiseType is passed through as given. No set of allowed values is enforced here.
	 */
	private int appraiseType;
	private long totalItem;

	/**
	 * @return the totalItem
	 */
	public long getTotalItem() {
		return totalItem;
	}

	/**
	 * @param totalItem
	 *            the totalItem to set
	 */
	public void setTotalItem(long totalItem) {
		this.totalItem = totalItem;
	}

	/**
	 * @return the appraiseItemId
	 */
	public int getAppraiseItemId() {
		return appraiseItemId;
	}

	/**
	 * @param appraiseItemId
	 *            the appraiseItemId to set
	 */
	public void setAppraiseItemId(int appraiseItemId) {
		this.appraiseItemId = appraiseItemId;
	}

	/**
	 * @return the appraiseName
	 */
	public String getAppraiseName() {
		return appraiseName;
	}

	/**
	 * @param appraiseName
	 *            the appraiseName to set
	 */
	public void setAppraiseName(String appraiseName) {
		this.appraiseName = appraiseName;
	}

	/**
	 * @return the appraiseType
	 */
	public int getAppraiseType() {
		return appraiseType;
	}

	/**
	 * @param appraiseType
	 *            the appraiseType to set
	 */
	public void setAppraiseType(int appraiseType) {
		this.appraiseType = appraiseType;
	}

}
