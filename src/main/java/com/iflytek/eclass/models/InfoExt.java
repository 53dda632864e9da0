/*
 * Public year and month pair, with no check on either range.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class InfoExt implements Serializable {

	public int year;
	public int month;
}
