/*
 * Serializable pair of an app key and a short name, exposed through getters only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class AppSourceModel implements Serializable {
	private String appKey;
	private String shortName;

	public String getAppKey() {
		return appKey;
	}

	public String getShortName() {
		return shortName;
	}
}
