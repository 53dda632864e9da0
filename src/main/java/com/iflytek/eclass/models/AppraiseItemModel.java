/*
 * Appraisal option whose id, name and type are only readable here, plus a selected flag, the one
 * field callers can change.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class AppraiseItemModel implements Serializable {
	private int appraiseId;
	private String appraiseName;
	private int appraiseType;
	private boolean selected;

	public int getAppraiseId() {
		return appraiseId;
	}

	public String getAppraiseName() {
		return appraiseName;
	}

	public int getAppraiseType() {
		return appraiseType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
