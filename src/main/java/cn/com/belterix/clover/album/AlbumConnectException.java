package cn.com.belterix.clover.album;

/**
 * A failed call of the album/api layer, handed by the tasks to their listeners.
 */
public class AlbumConnectException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlbumConnectException() {
		super();
	}

	public AlbumConnectException(String message) {
		super(message);
	}

	public AlbumConnectException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
