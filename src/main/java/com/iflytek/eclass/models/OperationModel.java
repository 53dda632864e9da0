/*
 * Records one operation on a feed item: the feed id, an operation type code, a time and the acting
 * user. It can be built empty or from a map keyed by feed_id, operation_type and operation_time.
 */
package com.iflytek.eclass.models;

import java.util.Map;

public class OperationModel {
	private int feedId;
	private int operationType;
	private Long operationTime;
	private UserModel user;

	public OperationModel() {
	}

	/**
	 * The casts require feed_id and operation_type to be Integer and operation_time to be Long. A
	 * missing integer key throws NullPointerException on unboxing, and a value of another type
	 * throws ClassCastException. user is left null.
	 */
	public OperationModel(Map<String, Object> operationMap) {
		this.feedId = (Integer)operationMap.get("feed_id");
		this.operationType = (Integer)operationMap.get("operation_type");
		this.operationTime = (Long)operationMap.get("operation_time");		
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
	
	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}
	public Long getOperationTime() {
		return operationTime;
	}

	/**
	 * setCreateTime writes operationTime, the value that getOperationTime returns.
	 */
	public void setCreateTime(Long operationTime) {
		this.operationTime = operationTime;
	}

}
