/*
 * One selectable category value: a code and a name that are only read, plus a selected flag and a
 * SelectEnum state that callers set and read back.
 */
package com.iflytek.eclass.models;

import com.iflytek.eclass.utilities.SelectEnum;

import java.io.Serializable;

public class HomeworkCategoryValueModel implements Serializable {
	private String code;
	private String name;
	/**
	 * select and selectEnum are stored separately; setting one leaves the other as it was.
	 */
	private boolean select;
	private SelectEnum selectEnum;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public SelectEnum getSelectEnum() {
		return selectEnum;
	}

	public void setSelectEnum(SelectEnum selectEnum) {
		this.selectEnum = selectEnum;
	}
}
