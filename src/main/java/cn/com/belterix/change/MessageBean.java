package cn.com.belterix.change;

/**
 * The body of an app message: its extras name the app that sent it.
 */
public class MessageBean {

	private String msg;
	private Extras extras;

	public String getMsg() {
		return msg;
	}

	public Extras getExtras() {
		return extras;
	}

	public static class Extras {
		private String appId;

		public String getAppId() {
			return appId;
		}
	}
}
