package cn.com.belterix.exception;

/**
 * Thrown by com.tools.HttpUtils when a request cannot be made or the server answers with an error.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
