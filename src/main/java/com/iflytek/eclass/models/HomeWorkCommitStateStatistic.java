/*
 * Read-only counts of appraisal results for one homework: great, good, qualified, unqualified and
 * not yet appraised. Nothing here sums the counts or checks them against each other.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class HomeWorkCommitStateStatistic implements Serializable {
	private int greatCount;
	private int goodCount;
	private int qualifiedCount;
	private int unqualifiedCount;
	private int unAppraiseCount;

	public int getGreatCount() {
		return greatCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public int getQualifiedCount() {
		return qualifiedCount;
	}

	public int getUnqualifiedCount() {
		return unqualifiedCount;
	}

	public int getUnAppraiseCount() {
		return unAppraiseCount;
	}
}
