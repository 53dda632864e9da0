package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A receiver of a notice: a class, or a person (with a mobile for the SMS copy).
 */
public class ClassNoticeReceiver implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String sortLetters;
	private String mobile;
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

	public String getMobile() {
		return mobile;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
