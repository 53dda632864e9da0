package cn.com.belterix.change;

/**
 * The reply of adding or removing an app of the store: data.errorMessage tells the outcome.
 */
public class AppStoreAddBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String errorMessage;

		public String getErrorMessage() {
			return errorMessage;
		}
	}
}
