/*
 * Event type whose constructors pass an int event code, and optionally a payload, straight to
 * BaseEvents.
 */
package com.iflytek.eclass.events;

/**
 *<p>Title:多媒体相关刷新的eventsBus事件类</p>
 */
public class MultimediaEvents extends BaseEvents {

	public MultimediaEvents(int what) {
		super(what);
	}
	
	public MultimediaEvents(int what, Object data) {
		super(what,data);
	}
}
