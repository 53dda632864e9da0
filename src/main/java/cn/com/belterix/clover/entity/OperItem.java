package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * An entry of an operations menu: its text and icon resources.
 */
public class OperItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int name;
	private int icon;

	public int getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public OperItem(int name, int icon) {
		this.name = name;
		this.icon = icon;
	}
}
