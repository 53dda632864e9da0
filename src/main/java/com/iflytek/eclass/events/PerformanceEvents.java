/*
 * Event type that only forwards an int event code and an optional data object to BaseEvents.
 */
package com.iflytek.eclass.events;

/**
 *<p>Title:表现页面相关刷新的eventsBus事件类</p>
 */
public class PerformanceEvents extends BaseEvents {

	public PerformanceEvents(int what, Object data) {
		super(what,data);
	}
	
	public PerformanceEvents(int what) {
		super(what);
	}
}
