/*
 * Holds one album as the album screens show it. ClassAlbum.toAlbumModel fills it field by field,
 * and it is Serializable. Identity rests on id alone: equals and hashCode ignore every other
 * field. Two instances with the same id are therefore equal even when their names or counts
 * differ, and the placeholder ids -1 and -2 behave like any other id.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * A class album (count and resourceId, the newest picture, are text); id -1 is the photo wall entry, -2 the "create album" entry.
 */
public class AlbumModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String description;
	/**
	 * Picture count as text. ClassAlbum fills it with String.valueOf(photoCount), so 12 becomes
	 * "12"; parse it before doing arithmetic.
	 */
	private String count;
	private String uid;
	private int ismanager;
	/**
	 * The newest picture's id, copied from ClassAlbum.latestPicId.
	 */
	private String resourceId;
	private String thumbUrl;
	private String classId;
	/**
	 * Copied from ClassAlbum.className.
	 */
	private String classFullName;
	private int attachCount;
	private int photoWallCount;
	private String power;
	/**
	 * Copied from ClassAlbum.createTime unchanged, as text.
	 */
	private String dateline;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIsmanager() {
		return ismanager;
	}

	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassFullName() {
		return classFullName;
	}

	public void setClassFullName(String classFullName) {
		this.classFullName = classFullName;
	}

	public int getAttachCount() {
		return attachCount;
	}

	public void setAttachCount(int attachCount) {
		this.attachCount = attachCount;
	}

	public int getPhotoWallCount() {
		return photoWallCount;
	}

	public void setPhotoWallCount(int photoWallCount) {
		this.photoWallCount = photoWallCount;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	/**
	 * Two entries are the same album when their ids are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AlbumModel))
			return false;
		// Compares ids only, so a fresh copy of an album with edited fields still matches the
		// original in lists and sets.
		return id == ((AlbumModel) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
		// consistent with equals. For example, id -1 gives 0xFFFFFFFF00000000, cast to 0, and id
		// -2 gives 1.
		return (int) (id ^ (id >>> 32));
	}
}
