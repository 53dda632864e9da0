/*
 * One picture of a class album, with getters only, as held in AlbumPicListData pages. Identity is
 * picId alone, so a list can find or remove a picture even when its url or description differs.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * A picture of a class album.
 */
public class PictureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long picId;
	private String url;
	private String thumbnail;
	private String description;
	private String createTime;

	public long getPicId() {
		return picId;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Two entries are the same picture when their ids are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PictureBean))
			return false;
		return picId == ((PictureBean) o).picId;
	}

	@Override
	public int hashCode() {
		// Same fold as Long.hashCode, consistent with equals. For example, picId 5 gives 5, and
		// picId -1 gives 0.
		return (int) (picId ^ (picId >>> 32));
	}
}
