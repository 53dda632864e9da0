/*
 * Holds the metadata of one online-disk file or folder, with a nested FileEntity that carries the
 * stored content's byte length, download URL, checksum string and platform string. Almost every
 * member is a plain get/set property. The only logic is toFileRecordWraper, which copies a subset
 * of these fields, plus two FileEntity values, into a new IflytekFileRecordWraper.
 * IflytekOnlineDiskReceiveFileBean nests one of these beans and reads it in the same way when it
 * builds its own record.
 */
package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;

public class IflytekOnlineDiskFileBaseBean implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back, so keeping it fixed
	 * lets streams still be read after field changes that serialization treats as compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Must stay Serializable, because the outer bean holds one in fileEntity and Java
	 * serialization writes it together with the outer object.
	 */
	public static class FileEntity implements Serializable
	{
		/**
		 * Declared as long, unlike the outer int length; this is the size that toFileRecordWraper
		 * copies into the record.
		 */
		private long fileLength;
		private String downLoadUrl;
		/**
		 * Neither fileMd5 nor platFrom is read by toFileRecordWraper; only fileLength and
		 * downLoadUrl reach the record.
		 */
		private String fileMd5;
		private String platFrom;
		public long getFileLength() {
			return fileLength;
		}
		public void setFileLength(long fileLength) {
			this.fileLength = fileLength;
		}
		public String getDownLoadUrl() {
			return downLoadUrl;
		}
		public void setDownLoadUrl(String downLoadUrl) {
			this.downLoadUrl = downLoadUrl;
		}
		public String getFileMd5() {
			return fileMd5;
		}
		public void setFileMd5(String fileMd5) {
			this.fileMd5 = fileMd5;
		}
		public String getPlatFrom() {
			return platFrom;
		}
		public void setPlatFrom(String platFrom) {
			this.platFrom = platFrom;
		}
	}
	private String aliasName;//名称
	private boolean appsFiles;//是否为apps目录的文件/夹
	private boolean complete;//是否完整
	private long createTime;//创建时间
	private String description;//描述
	private boolean dir;//是否为文件夹
	private int dirCounts;//文件夹子文件夹数量
	private String extension;//扩展名
	private String fid;//唯一id
	private int fileCounts;//文件夹子文件数量 
	private String fileName;//文件名
	private String fromApp;//来自哪个应用
	private int fromType;
	private boolean hidden;//是否隐藏
	/**
	 * Declared as int and not used by toFileRecordWraper, which takes the size from
	 * FileEntity.fileLength instead.
	 */
	private int length;//长度
	private long modifyTime;//修改时间
	private String parentFolder;//父目录
	private String platForm;//平台
	private boolean readonly;// 该文件夹对于用户是否只读
	private String thumbPath;//缩略图
	private String uid;//归属者的uid
	private boolean selected;//当前文件是否选中
	private int version;//版本
	private String filepath;//文件路径
	/**
	 * The field is named isDown but its accessors are isDown() and setDown(), so JavaBeans
	 * introspection sees the property as "down", not "isDown".
	 */
	private boolean isDown;// 是否可以下载
	private FileEntity fileEntity;
	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public boolean isAppsFiles() {
		return appsFiles;
	}

	public void setAppsFiles(boolean appsFiles) {
		this.appsFiles = appsFiles;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public int getDirCounts() {
		return dirCounts;
	}

	public void setDirCounts(int dirCounts) {
		this.dirCounts = dirCounts;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public int getFileCounts() {
		return fileCounts;
	}

	public void setFileCounts(int fileCounts) {
		this.fileCounts = fileCounts;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFromApp() {
		return fromApp;
	}

	public void setFromApp(String fromApp) {
		this.fromApp = fromApp;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(String parentFolder) {
		this.parentFolder = parentFolder;
	}

	public String getPlatForm() {
		return platForm;
	}

	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public FileEntity getFileEntity() {
		return fileEntity;
	}

	public void setFileEntity(FileEntity fileEntity) {
		this.fileEntity = fileEntity;
	}
	
	/**
	 * Each call builds a new wrapper. It copies fid, createTime, modifyTime, uid, dir, fileName,
	 * extension and thumbPath. It never copies fields such as description, hidden, parentFolder or
	 * version.
	 */
	public IflytekFileRecordWraper toFileRecordWraper()
	{
		IflytekFileRecordWraper fileRecordWraper = new IflytekFileRecordWraper();
		fileRecordWraper.setFileId(this.fid);
		fileRecordWraper.setCreateTime(this.createTime);
		// modifyTime is stored in the record under the name updateTime.
		fileRecordWraper.setUpdateTime(this.modifyTime);
		// Without a FileEntity this method never sets the record's length and download URL; all
		// the other fields are still copied.
		if (null != this.fileEntity)
		{
			fileRecordWraper.setFileLength(this.fileEntity.getFileLength());
			fileRecordWraper.setDownLoadUrl(this.fileEntity.getDownLoadUrl());
		}
		fileRecordWraper.setUserId(this.uid);
		fileRecordWraper.setDir(this.dir);
		fileRecordWraper.setFileName(this.fileName);
		fileRecordWraper.setExtension(this.extension);
		fileRecordWraper.setThumbPath(this.thumbPath);
		return fileRecordWraper;
	}
}
