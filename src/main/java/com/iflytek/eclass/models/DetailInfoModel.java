/*
 * Holds a delete flag, a growth result holder, a split of viewed and unviewed persons with SMS
 * time fields and a count, and a comment list.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailInfoModel implements Serializable {
	/**
	 * It has no initializer, so it starts false.
	 */
	private boolean isDelete;
	/**
	 * These three start as an empty object or an empty list, so a newly built model returns
	 * non-null values from its getters.
	 */
	private IsAddGrowth isAddGrowth = new IsAddGrowth();
	private ViewListNew viewListNew = new ViewListNew();
	private ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();

	public boolean isDelete() {
		return isDelete;
	}

	public IsAddGrowth getIsAddGrowth() {
		return isAddGrowth;
	}

	public ViewListNew getViewListNew() {
		return viewListNew;
	}

	public ArrayList<CommentModel> getCommentList() {
		return commentList;
	}

	public static class IsAddGrowth implements Serializable {
		private boolean result;

		public boolean getResult() {
			return result;
		}

		public void setResult(boolean result) {
			this.result = result;
		}
	}

	public static class ViewListNew implements Serializable {
		private String smsSetTime;
		private String smsSentTime;
		private int hasSentSms;
		/**
		 * Both lists start empty and have no setters; their getters return the lists themselves,
		 * so callers add or remove items in place.
		 */
		private ArrayList<ScanPersonModel> viewedList = new ArrayList<ScanPersonModel>();
		private ArrayList<ScanPersonModel> unViewedList = new ArrayList<ScanPersonModel>();

		public String getSmsSetTime() {
			return smsSetTime;
		}

		public String getSmsSentTime() {
			return smsSentTime;
		}

		public int getHasSentSms() {
			return hasSentSms;
		}

		public ArrayList<ScanPersonModel> getViewedList() {
			return viewedList;
		}

		public ArrayList<ScanPersonModel> getUnViewedList() {
			return unViewedList;
		}
	}
}
