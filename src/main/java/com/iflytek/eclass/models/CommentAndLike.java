/*
 * Bundles a feed model, a comment model and an operation model into one object. Any of the three
 * reads as null if it was never filled.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class CommentAndLike implements Serializable {
	private FeedModel feedInfo;
	private CommentModel commentInfo;
	private OperationModel operationInfo;

	public FeedModel getFeedInfo() {
		return feedInfo;
	}

	public CommentModel getCommentInfo() {
		return commentInfo;
	}

	public OperationModel getOperationInfo() {
		return operationInfo;
	}
}
