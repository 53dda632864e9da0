/*
 * Pairs a feed item with a comment made on it; both are read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MessageCommentModel implements Serializable {
	private FeedModel feedInfo;
	private CommentModel commentInfo;

	public FeedModel getFeedInfo() {
		return feedInfo;
	}

	public CommentModel getCommentInfo() {
		return commentInfo;
	}
}
