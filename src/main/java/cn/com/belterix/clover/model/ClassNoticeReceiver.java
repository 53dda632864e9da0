package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A class that can receive a school notice.
 */
public class ClassNoticeReceiver implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String sortLetters;
	private boolean checked;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
