/*
 * Holds a code and one file's detail: status, progress, duration, id, names, extension, thumbnail
 * path, length, creation time and a download url. It also holds a nested entity with its own
 * length and url.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class CloudBeikeDetailModel implements Serializable {
	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	/**
	 * Status, progress and fid have setters, so callers can update them in place after reading.
	 */
	public static class DataBean implements Serializable {
		private int status;
		private int progress;
		private long duration;
		private String fid;
		private String fileName;
		private String aliasName;
		private String extension;
		private String thumbPath;
		/**
		 * This long length and downLoadUrl have no getters here; getFileEntity exposes the nested
		 * pair instead.
		 */
		private long fileLength;
		private long createTime;
		private String downLoadUrl;
		private FileEntityBean fileEntity;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public long getDuration() {
			return duration;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getFileName() {
			return fileName;
		}

		public String getAliasName() {
			return aliasName;
		}

		public String getExtension() {
			return extension;
		}

		public String getThumbPath() {
			return thumbPath;
		}

		public long getCreateTime() {
			return createTime;
		}

		public FileEntityBean getFileEntity() {
			return fileEntity;
		}

		public static class FileEntityBean implements Serializable {
			/**
			 * This length is an int while the outer one is a long, so values above
			 * Integer.MAX_VALUE (2147483647) fit only in the outer field.
			 */
			private int fileLength;
			private String downLoadUrl;

			public int getFileLength() {
				return fileLength;
			}

			public String getDownLoadUrl() {
				return downLoadUrl;
			}
		}
	}
}
