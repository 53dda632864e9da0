package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * The JSON body of a chat message: t is the kind (3 a voice message, whose length is size
 * seconds), msg the text or the file id.
 */
public class XmppBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int t;
	private String msg;
	private int size;

	public int getT() {
		return t;
	}

	public String getMsg() {
		return msg;
	}

	public int getSize() {
		return size;
	}
}
