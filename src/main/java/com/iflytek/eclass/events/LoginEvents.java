/*
 * Event type forwarding an int code and an optional data object to BaseEvents unchanged.
 */
package com.iflytek.eclass.events;

public class LoginEvents extends BaseEvents {

	public LoginEvents(int what) {
		super(what);
	}

	public LoginEvents(int what, Object data) {
		super(what,data);
	}
}
