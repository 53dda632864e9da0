/*
 * Carries an int event code, alone or with a payload, into BaseEvents and adds nothing else.
 */
package com.iflytek.eclass.events;

public class ShootingEvents extends BaseEvents {

	public ShootingEvents(int what) {
		super(what);
	}
	
	public ShootingEvents(int what, Object data) {
		super(what,data);
	}



}
