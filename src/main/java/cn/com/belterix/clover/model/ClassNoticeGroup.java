/*
 * Holds a named group of notice receivers with its own selection flag and selected count. The
 * class does not derive either value from the members' checked flags, so callers must keep them in
 * step.
 */
package cn.com.belterix.clover.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group (grade) of classes that can receive a school notice.
 */
public class ClassNoticeGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<ClassNoticeReceiver> list;
	private boolean checked;
	private int checkedCount;

	public String getName() {
		return name;
	}

	public List<ClassNoticeReceiver> getList() {
		return list;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
	}
}
