package com.iflytek.eclass.controllers;

import com.iflytek.eclass.common.MessageModel;

/**
 * Result of a controller call: the outcome message and, on success, the parsed data.
 */
public interface OnControllerResponseHandler<T> {

	public void onSuccess(MessageModel msg, T data);

	public void onFailure(MessageModel msg);
}
