package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;

/**
 * Reply of the online-disk login (security.do): the token, app id and open id that the disk calls
 * send.
 */
public class IflytekAuthBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String appId;
	private String openId;

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}
}
