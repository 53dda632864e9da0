/*
 * An immutable pair of a file name and its absolute path, both set once by the constructor.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;

public class LocalFileInfo implements Serializable {
	private String fileName;
	private String fileAbsolutePath;

	public LocalFileInfo(String fileName, String fileAbsolutePath) {
		this.fileName = fileName;
		this.fileAbsolutePath = fileAbsolutePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileAbsolutePath() {
		return fileAbsolutePath;
	}
}
