package cn.com.belterix.clover.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the host's contacts (id 5 is the friends); count is the number of members.
 */
public class ContactGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int count;
	private List<User> list;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public List<User> getList() {
		return list;
	}

	public void setList(List<User> list) {
		this.list = list;
	}

	public void resetCount() {
		count = list == null ? 0 : list.size();
	}

	/**
	 * Counts a member in (add) or out.
	 */
	public void refreshCount(long userId, boolean add) {
		count = Math.max(0, count + (add ? 1 : -1));
	}
}
