package cn.com.belterix.clover.album.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a class's albums, of total.
 */
public class ClassAlbumResp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<ClassAlbum> data;

	public int getTotal() {
		return total;
	}

	public List<ClassAlbum> getData() {
		return data;
	}
}
