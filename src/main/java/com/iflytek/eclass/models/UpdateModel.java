/*
 * Holds the data for an app update check: the installed and server version names and codes, a
 * minimum server version code, a download address, update notes, an MD5 string for the package and
 * two size counters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * <p>Title:UpdateModel</p>
 */
public class UpdateModel implements Serializable{
	
	/**
	 * maxSize and nowSize are public fields with no accessors, read and written directly, and both
	 * start at 0.
	 */
	public int maxSize = 0;
	public int nowSize = 0;
	/**
	 * Version names start as empty strings, while url, content and apkMd5 stay null until set.
	 */
	private String localVersionName = "";
	private String webVersionName = "";

	private String url;//网络下载地址
	private int localVersionCode = 0;
	private int webVersionCode = 0;
	private int webMinVersionCode = 0;
	private String content;//更新内容
	private String apkMd5;
	
	public String getLocalVersionName()
	{
		return localVersionName;
	}

	public void setLocalVersionName(String localVersionName)
	{
		this.localVersionName = localVersionName;
	}

	public String getWebVersionName()
	{
		return webVersionName;
	}

	public void setWebVersionName(String webVersionName)
	{
		this.webVersionName = webVersionName;
	}

	public int getLocalVersionCode()
	{
		return localVersionCode;
	}

	public void setLocalVersionCode(int localVersionCode)
	{
		this.localVersionCode = localVersionCode;
	}

	public int getWebVersionCode()
	{
		return webVersionCode;
	}

	public void setWebVersionCode(int webVersionCode)
	{
		this.webVersionCode = webVersionCode;
	}

	public int getWebMinVersionCode()
	{
		return webMinVersionCode;
	}

	public void setWebMinVersionCode(int webMinVersionCode)
	{
		this.webMinVersionCode = webMinVersionCode;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * apkMd5 is reached through getMd5Value and setMd5Value, not under its own name.
	 */
	public String getMd5Value()
	{
		return apkMd5;
	}

	public void setMd5Value(String md5Value)
	{
		this.apkMd5 = md5Value;
	}
}
