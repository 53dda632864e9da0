/*
 * Mirrors a response made of a code and data holding two lists: incidents and attachment entries,
 * where each attachment entry names an incident id and an info string. Each incident also has
 * three fields with setters: a show index, a statistics holder and a list of attachment details,
 * which callers can fill after reading. Statistics values and times are kept as strings, so any
 * arithmetic on them needs parsing first.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class ClassRecordIncidentInfoModel implements Serializable {
	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private List<IncidentListBean> incidentList;
		/**
		 * Entries match incidents only through equal incidentId strings; the two lists themselves
		 * hold no link to each other.
		 */
		private List<AttachmentListBean> attachmentList;

		public List<IncidentListBean> getIncidentList() {
			return incidentList;
		}

		public List<AttachmentListBean> getAttachmentList() {
			return attachmentList;
		}

		public static class IncidentListBean implements Serializable {
			private String incidentId;
			private String info;
			private String name;
			private String time;
			/**
			 * Changed through setShowIndex; it reads 0 until set.
			 */
			private int showIndex;
			/**
			 * Stays null until setInfoBean is called; nothing in this class derives it from the
			 * info string.
			 */
			private IncidentInfoBean infoBean;
			/**
			 * Null until setAttachInfoBeenList is called; the setter keeps the caller's list
			 * itself, not a copy.
			 */
			private List<AttachmentInfoBean> attachInfoBeenList;

			public String getIncidentId() {
				return incidentId;
			}

			public String getInfo() {
				return info;
			}

			public String getName() {
				return name;
			}

			public String getTime() {
				return time;
			}

			public int getShowIndex() {
				return showIndex;
			}

			public void setShowIndex(int showIndex) {
				this.showIndex = showIndex;
			}

			public IncidentInfoBean getInfoBean() {
				return infoBean;
			}

			public void setInfoBean(IncidentInfoBean infoBean) {
				this.infoBean = infoBean;
			}

			public List<AttachmentInfoBean> getAttachInfoBeenList() {
				return attachInfoBeenList;
			}

			public void setAttachInfoBeenList(List<AttachmentInfoBean> attachInfoBeenList) {
				this.attachInfoBeenList = attachInfoBeenList;
			}
		}

		public static class AttachmentListBean implements Serializable {
			private String incidentId;
			private String info;

			public String getIncidentId() {
				return incidentId;
			}

			public String getInfo() {
				return info;
			}
		}

		public static class IncidentInfoBean implements Serializable {
			private StatisticsBean statistics;

			public StatisticsBean getStatistics() {
				return statistics;
			}

			/**
			 * Every figure is a String, so an absent one reads as null and any numeric use needs
			 * parsing.
			 */
			public static class StatisticsBean implements Serializable {
				private String record;
				private String questionNum;
				private String duration;
				private String homework;
				private String late;
				private String absent;
				private String explain;
				private String board;

				public String getRecord() {
					return record;
				}

				public String getQuestionNum() {
					return questionNum;
				}

				public String getDuration() {
					return duration;
				}

				public String getHomework() {
					return homework;
				}

				public String getLate() {
					return late;
				}

				public String getAbsent() {
					return absent;
				}

				public String getExplain() {
					return explain;
				}

				public String getBoard() {
					return board;
				}
			}
		}

		public static class AttachmentInfoBean implements Serializable {
			private String extension;
			private String url;
			private String thumbnailUrl;

			public String getExtension() {
				return extension;
			}

			public String getUrl() {
				return url;
			}

			public String getThumbnailUrl() {
				return thumbnailUrl;
			}
		}
	}
}
