package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppraiseGetModel implements Serializable {
	private long total;
	private long appraiseNum;
	private long citicizeNum;
	private List<AppraiseStatisticModel> appraiseTop;
	private List<AppraiseStatisticModel> criticizeTop;
	private List<AppraiseItemGetModel> appraiseList;

	/**
	 * All three lists start empty, so the getters of a new instance never return null. Only the
	 * setters can put null back.
	 */
	public AppraiseGetModel() {

		super();
		appraiseTop = new ArrayList<AppraiseStatisticModel>();
		criticizeTop = new ArrayList<AppraiseStatisticModel>();
		appraiseList = new ArrayList<AppraiseItemGetModel>();
	}

	/**
	 * @return the total
	 */
	public long getTotal() {
		// total, appraiseNum and citicizeNum are independent longs. Nothing here keeps them
		// consistent with each other or with the list sizes.
		return total;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * @return the appraiseNum
	 */
	public long getAppraiseNum() {
		return appraiseNum;
	}

	/**
	 * @param appraiseNum
	 *            the appraiseNum to set
	 */
	public void setAppraiseNum(long appraiseNum) {
		this.appraiseNum = appraiseNum;
	}

	/**
	 * @return the citicizeNum
	 */
	public long getCiticizeNum() {
		return citicizeNum;
	}

	/**
	 * @param citicizeNum
	 *            the citicizeNum to set
	 */
	public void setCiticizeNum(long citicizeNum) {
		this.citicizeNum = citicizeNum;
	}

	/**
	 * @return the appraiseTop
	 */
	public List<AppraiseStatisticModel> getAppraiseTop() {
		return appraiseTop;
	}

	/**
	 * @param appraiseTop
	 *            the appraiseTop to set
	 */
	public void setAppraiseTop(List<AppraiseStatisticModel> appraiseTop) {
		// The setters store the caller's list by reference, replacing the one made in the
		// constructor.
		this.appraiseTop = appraiseTop;
	}

	/**
	 * @return the criticizeTop
	 */
	public List<AppraiseStatisticModel> getCriticizeTop() {
		return criticizeTop;
	}

	/**
	 * @param criticizeTop
	 *            the criticizeTop to set
	 */
	public void setCriticizeTop(List<AppraiseStatisticModel> criticizeTop) {
		this.criticizeTop = criticizeTop;
	}

	/**
	 * @return the appraiseList
	 */
	public List<AppraiseItemGetModel> getAppraiseList() {
		return appraiseList;
	}

	/**
	 * @param appraiseList
	 *            the appraiseList to set
	 */
	public void setAppraiseList(List<AppraiseItemGetModel> appraiseList) {
		this.appraiseList = appraiseList;
	}
}
