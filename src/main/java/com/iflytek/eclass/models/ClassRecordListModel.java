/*
 * Holds a response code and data with a total and a list of course records. Each record has ids,
 * names, a time, a duration, a rate and three counters, all read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class ClassRecordListModel implements Serializable {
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
		 * Kept separately from courseList, so nothing in this class ties it to courseList.size().
		 */
		private int total;
		private List<CourseListBean> courseList;

		public int getTotal() {
			return total;
		}

		public List<CourseListBean> getCourseList() {
			return courseList;
		}

		public static class CourseListBean implements Serializable {
			private String courseId;
			private String courseName;
			private String className;
			private String appkey;
			private String time;
			/**
			 * The duration is a long while the counters below are ints; this class does not fix
			 * its unit.
			 */
			private long duration;
			/**
			 * Rate and time are Strings, unlike the int counters, so they are shown or parsed as
			 * given.
			 */
			private String rate;
			private int attendance;
			private int questions;
			private int records;
			private String thumbnail;

			public String getCourseId() {
				return courseId;
			}

			public String getCourseName() {
				return courseName;
			}

			public String getClassName() {
				return className;
			}

			public String getAppkey() {
				return appkey;
			}

			public String getTime() {
				return time;
			}

			public long getDuration() {
				return duration;
			}

			public String getRate() {
				return rate;
			}

			public int getAttendance() {
				return attendance;
			}

			public int getQuestions() {
				return questions;
			}

			public int getRecords() {
				return records;
			}

			public String getThumbnail() {
				return thumbnail;
			}
		}
	}
}
