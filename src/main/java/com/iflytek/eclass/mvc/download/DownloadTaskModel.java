package com.iflytek.eclass.mvc.download;

import java.io.Serializable;

/**
 * A file for DownloadService to fetch: the task id reported back, the URL and the path to save to.
 */
public class DownloadTaskModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int taskId;

	private String url;

	private String path;

	public DownloadTaskModel(int taskId, String url, String path) {
		this.taskId = taskId;
		this.url = url;
		this.path = path;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}
}
