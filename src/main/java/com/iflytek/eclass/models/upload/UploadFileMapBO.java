/*
 * A file name and a file path, both settable; only filePath has a getter, so the name cannot be
 * read back through this class.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;

public class UploadFileMapBO implements Serializable {
	private String fileName;
	private String filePath;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
