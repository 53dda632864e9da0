/*
 * Event type that passes an int event code, with or without a payload, to BaseEvents.
 */
package com.iflytek.eclass.events;

public class LabelEvents extends BaseEvents{

	public LabelEvents(int what) {
		super(what);
	}
	
	public LabelEvents(int what,Object obj) {
		super(what,obj);
	}
}
