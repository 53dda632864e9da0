/*
 * Pairs a feed item with the operation performed on it; both are read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class MessageLikeModel implements Serializable {
	private FeedModel feedInfo;
	private OperationModel operationInfo;

	public FeedModel getFeedInfo() {
		return feedInfo;
	}

	public OperationModel getOperationInfo() {
		return operationInfo;
	}
}
