package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * A receiver or label a post is tagged with; in the receiver lists groupPosition and childPosition place it (childPosition -1 is a whole class).
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private int groupPosition;
	private int childPosition;
	/** the number of people the receiver tag reaches */
	private int num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
