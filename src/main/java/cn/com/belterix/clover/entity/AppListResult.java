package cn.com.belterix.clover.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the store's apps: {success, msg, list}.
 */
public class AppListResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String msg;
	private List<ClassApp> list;
}
