package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * The reply of a picture deletion.
 */
public class DeletePicturesModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;

	public boolean getSuccess() {
		return success;
	}
}
