/*
 * Holds data with a total and a list of entries. Each entry has status, progress, source app, view
 * count, duration, id, name, extension, thumbnail path, length, times, a download url and a type
 * id. There is no code field.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CloudWeikeModel implements Serializable {
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		/**
		 * Stored separately from weikeList, so it need not equal weikeList.size().
		 */
		private int total;
		private List<WeikeListBean> weikeList;

		public int getTotal() {
			return total;
		}

		public List<WeikeListBean> getWeikeList() {
			return weikeList;
		}

		public static class WeikeListBean implements Serializable {
			/**
			 * Status, progress, viewCount and fid have setters, so an entry in a shown list can be
			 * updated in place; for example, setViewCount(getViewCount() + 1) takes a count of 3
			 * to 4.
			 */
			private int status;
			private int progress;
			private String fromApp;
			private int viewCount;
			private long duration;
			private String fid;
			private String fileName;
			private String extension;
			private String thumbPath;
			/**
			 * fileLength and downLoadUrl have no getters here.
			 */
			private long fileLength;
			private long createTime;
			private long modifyTime;
			private String downLoadUrl;
			/**
			 * Kept as a String, while CloudWeikeTypeModel.DataBean holds typeId as an int, so
			 * comparing the two needs a conversion.
			 */
			private String weikeTypeId;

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

			public int getViewCount() {
				return viewCount;
			}

			public void setViewCount(int viewCount) {
				this.viewCount = viewCount;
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

			public String getWeikeTypeId() {
				return weikeTypeId;
			}
		}
	}
}
