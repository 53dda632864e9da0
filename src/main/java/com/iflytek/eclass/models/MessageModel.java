/*
 * Mutable wrapper for a single feed model, which stays null until it is set.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MessageModel implements Serializable {
	private FeedModel feedModel;

	public FeedModel getFeedModel() {
		return feedModel;
	}

	public void setFeedModel(FeedModel feedModel) {
		this.feedModel = feedModel;
	}
}
