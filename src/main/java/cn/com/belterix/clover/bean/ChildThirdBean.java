/*
 * Holds one of a parent's children, read by Gson as a list from the stored "children" JSON.
 * UIhelper lists each name in the child picker and passes the chosen bean to switchChildUser.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A parent's child on the platform side: the parent works in the child's name and classes.
 */
public class ChildThirdBean implements Serializable {

	/**
	 * Kept fixed so that Java serialization treats beans written before and after other changes as
	 * the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String schoolUserId;
	private String name;
	private List<ClassThirdModel> classes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolUserId() {
		return schoolUserId;
	}

	public void setSchoolUserId(String schoolUserId) {
		this.schoolUserId = schoolUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ClassThirdModel> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassThirdModel> classes) {
		this.classes = classes;
	}
}
