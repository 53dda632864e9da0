package cn.com.belterix.clover.album.model;

/**
 * A class album as the album list (jx.album.list) answers it; photoCount pictures, the newest latestPicId.
 */
public class ClassAlbum {

	private long id;
	private String name;
	private String description;
	private int photoCount;
	private String creatorId;
	private int isManager;
	private String classId;
	private String className;
	private String thumbUrl;
	private String latestPicId;
	private String createTime;

	/**
	 * The album as the album screens show it.
	 */
	public AlbumModel toAlbumModel() {
		AlbumModel model = new AlbumModel();
		model.setId(id);
		model.setName(name);
		model.setDescription(description);
		model.setCount(String.valueOf(photoCount));
		model.setUid(creatorId);
		model.setIsmanager(isManager);
		model.setClassId(classId);
		model.setClassFullName(className);
		model.setThumbUrl(thumbUrl);
		model.setResourceId(latestPicId);
		model.setDateline(createTime);
		return model;
	}
}
