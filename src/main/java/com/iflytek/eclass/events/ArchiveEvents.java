/*
 * Event type whose two constructors hand an int event code, and an optional payload object, on to
 * BaseEvents.
 */
package com.iflytek.eclass.events;

/**
 *<p>Title:归档页面相关刷新的eventsBus事件类</p>
 */
public class ArchiveEvents  extends BaseEvents {

	public ArchiveEvents(int what, Object data) {
		super(what,data);
	}
	
	public ArchiveEvents(int what) {
		super(what);
	}
}
