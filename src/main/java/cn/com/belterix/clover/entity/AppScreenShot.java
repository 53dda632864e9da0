/*
 * One screenshot of a store app, kept in ClassApp's screenshots list; the path is stored and
 * returned exactly as given.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A screenshot of a store app.
 */
public class AppScreenShot implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
