/*
 * Holds four int counters (feeds, comments, praise given and praise received), each with a getter
 * and setter, so an unset count reads as 0.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class FeedCountModel implements Serializable {
	private int feedCount;
	private int commentCount;
	/**
	 * The two praise counts are separate fields; neither is derived from the other.
	 */
	private int praiseGiven;
	private int praiseReceived;

	public int getFeedCount() {
		return feedCount;
	}

	public void setFeedCount(int feedCount) {
		this.feedCount = feedCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseGiven() {
		return praiseGiven;
	}

	public void setPraiseGiven(int praiseGiven) {
		this.praiseGiven = praiseGiven;
	}

	public int getPraiseReceived() {
		return praiseReceived;
	}

	public void setPraiseReceived(int praiseReceived) {
		this.praiseReceived = praiseReceived;
	}
}
