/*
 * A serializable upload target holding host, a params string, contextId, url, method, status and
 * storgeType. The first four have getters and setters, while method, status and storgeType can
 * only be set, not read back.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;

public class UploadInfo implements Serializable {
	private String host;
	private String params;
	private String contextId;
	private String url;
	private String method;
	private int status;
	private int storgeType;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStorgeType(int storgeType) {
		this.storgeType = storgeType;
	}
}
