/*
 * Reply type for the store's app categories. None of its fields has an accessor, so only code that
 * can reach private fields fills or reads them.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The store's app categories: {success, msg, list:[{id, name}]}.
 */
public class AppCategoryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private List<Category> list;

	public static class Category implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
	}
}
