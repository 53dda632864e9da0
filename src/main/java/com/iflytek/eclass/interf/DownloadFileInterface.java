package com.iflytek.eclass.interf;

/**
 * Result of an audio file download: the saved path, or a description of the failure.
 */
public interface DownloadFileInterface {

	public void onSuccess(String filePath);

	public void onFailure(String des);
}
