/*
 * Wraps a chat-group album reply: success and msg report the outcome, and list holds the
 * GroupAlbumListModel entries. list stays null when nothing sets it, so check it before iterating.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a chat group's albums.
 */
public class GroupAlbumModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private List<GroupAlbumListModel> list;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<GroupAlbumListModel> getList() {
		return list;
	}
}
