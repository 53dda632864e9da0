package cn.com.belterix.clover.album.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of an album's pictures, of total.
 */
public class AlbumPicListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<PictureBean> data;

	public int getTotal() {
		return total;
	}

	public List<PictureBean> getData() {
		return data;
	}
}
