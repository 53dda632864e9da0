/*
 * A status code and a list of UploadInfo, both readable only; the class has no setter or
 * constructor to fill them.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkUploadInfoBO implements Serializable {
	private int statusCode;
	private ArrayList<UploadInfo> result;

	public int getStatusCode() {
		return statusCode;
	}

	public ArrayList<UploadInfo> getResult() {
		return result;
	}
}
