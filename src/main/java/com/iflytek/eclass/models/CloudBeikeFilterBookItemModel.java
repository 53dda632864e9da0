/*
 * Holds a code and data with a list of books, each a book code and a name, readable only through
 * getters.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.List;

public class CloudBeikeFilterBookItemModel implements Serializable {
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
		 * A list that was never filled reads as null, not empty.
		 */
		private List<BooksBean> books;

		public List<BooksBean> getBooks() {
			return books;
		}

		public static class BooksBean implements Serializable {
			private String bookcode;
			private String name;

			public String getBookcode() {
				return bookcode;
			}

			public String getName() {
				return name;
			}
		}
	}
}
