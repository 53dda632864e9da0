/*
 * Holds a code and data with a total and a list of file entries. Each entry has status, progress,
 * source app, id, name, extension, thumbnail path, length, create and modify times and a download
 * url.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CloudBeikeListModel implements Serializable {
	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		/**
		 * Kept separately from fileList, so nothing here ties it to fileList.size().
		 */
		private int total;
		private List<FileListBean> fileList;

		public int getTotal() {
			return total;
		}

		public List<FileListBean> getFileList() {
			return fileList;
		}

		public static class FileListBean implements Serializable {
			/**
			 * Status, progress and fid have setters, so a listed entry can be updated in place
			 * without reparsing.
			 */
			private int status;
			private int progress;
			private String fromApp;
			private String fid;
			private String fileName;
			private String extension;
			private String thumbPath;
			/**
			 * fileLength and downLoadUrl have no getters in this class.
			 */
			private long fileLength;
			private long createTime;
			private long modifyTime;
			private String downLoadUrl;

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

			public String getFromApp() {
				return fromApp;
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

			public String getExtension() {
				return extension;
			}

			public String getThumbPath() {
				return thumbPath;
			}

			public long getCreateTime() {
				return createTime;
			}

			public long getModifyTime() {
				return modifyTime;
			}
		}
	}
}
