/*
 * A public status code and a HomeworkResultBO result; result is private and has only a getter.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;

public class HomeworkFeedResultBO implements Serializable {
	public int statusCode;
	private HomeworkResultBO result;

	public HomeworkResultBO getResult() {
		return result;
	}
}
