/*
 * One entry of a mistake ranking: user name, avatar and count. Rank is the only writable field, so
 * callers set or renumber it themselves.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MistakeRankModel implements Serializable {
	private String userName;
	private String avatar;
	private int mistakeCount;
	private int rank;

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getMistakeCount() {
		return mistakeCount;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
