/*
 * A serializable pair of public float coordinates, xPoint and yPoint.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class XYPoint implements Serializable {

	public float xPoint;
	public float yPoint;
}
