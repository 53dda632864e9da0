package cn.com.belterix.clover.album.model;

import java.io.Serializable;
import java.util.List;

/**
 * The reply of a picture upload: the resource ids of the new pictures.
 */
public class UploadPicturesModle implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private List<String> resourceIds;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getResourceIds() {
		return resourceIds;
	}
}
