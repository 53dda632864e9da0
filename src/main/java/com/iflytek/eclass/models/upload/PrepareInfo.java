/*
 * A read-only tree: a url and a list of UploadsBean, each holding a host and a ParamsBean of four
 * strings (appKey, contextId, expires, token). None of these classes has setters or constructors,
 * and expires is kept as text rather than a number.
 */
package com.iflytek.eclass.models.upload;

import java.io.Serializable;
import java.util.List;

public class PrepareInfo implements Serializable {
	private String url;
	private List<UploadsBean> uploads;

	public String getUrl() {
		return url;
	}

	public List<UploadsBean> getUploads() {
		return uploads;
	}

	public static class UploadsBean implements Serializable {
		private String host;
		private ParamsBean params;

		public String getHost() {
			return host;
		}

		public ParamsBean getParams() {
			return params;
		}

		public static class ParamsBean implements Serializable {
			private String appKey;
			private String contextId;
			private String expires;
			private String token;

			public String getAppKey() {
				return appKey;
			}

			public String getContextId() {
				return contextId;
			}

			public String getExpires() {
				return expires;
			}

			public String getToken() {
				return token;
			}
		}
	}
}
