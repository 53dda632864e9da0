package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * An honour shown on a profile card: img is the honour picture's id.
 */
public class ProfileHonourModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String img;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
