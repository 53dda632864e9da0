package com.iflytek.eclass.events;

/**
 * EventBus event: a type number (see EventsConfig) with an optional payload.
 */
public class BaseEvents {

	private int type;

	private Object data;

	public BaseEvents(int what) {
		this(what, null);
	}

	public BaseEvents(int what, Object data) {
		this.type = what;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
