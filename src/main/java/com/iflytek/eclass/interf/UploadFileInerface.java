package com.iflytek.eclass.interf;

import com.iflytek.eclass.models.upload.UploadFileInfos;

/**
 * Listener of an ApiUploadClient queue: each file as it starts or fails, then the end of a queue
 * in which every file was sent.
 */
public interface UploadFileInerface {

	public void start(UploadFileInfos obj, String url, String params);

	public void onSuccess();

	public void onFail(UploadFileInfos obj, String url, String params, String filePath);
}
