/*
 * One album of a chat group as a group album list returns it, with the picture count as text.
 * Every field except rId has a setter, so rId can only arrive by reading a reply. Unlike
 * AlbumModel, it does not override equals or hashCode, so two entries are equal only when they are
 * the same object.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * An album of a chat group; fieldId tells the board (1 a class album).
 */
public class GroupAlbumListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String uid;
	private String name;
	private String description;
	private int ismanager;
	/**
	 * Kept as text, like AlbumModel.count; parse it before comparing or adding.
	 */
	private String count;
	/**
	 * Read-only: there is no setter, so code that builds an entry by hand leaves it null.
	 */
	private String rId;
	private int fieldId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsmanager() {
		return ismanager;
	}

	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getrId() {
		return rId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
}
