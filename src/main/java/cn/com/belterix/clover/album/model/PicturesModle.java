package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * A picture of an album (legacy list); dateline is in seconds.
 */
public class PicturesModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String resourceId;
	private long resourceModuleId;
	private String description;
	private long dateline;

	public long getId() {
		return id;
	}

	public String getResourceId() {
		return resourceId;
	}

	public long getResourceModuleId() {
		return resourceModuleId;
	}

	public String getDescription() {
		return description;
	}

	public long getDateline() {
		return dateline;
	}

	/**
	 * Two entries are the same picture when their ids are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PicturesModle))
			return false;
		return id == ((PicturesModle) o).id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
