/*
 * Mutable report section: a level, a count and a block string, each set and read back without
 * checks or derived values.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class ReportSectionModel implements Serializable {
	private int level;
	private int num;
	private String block;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}
}
