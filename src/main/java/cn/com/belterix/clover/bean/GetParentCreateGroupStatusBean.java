package cn.com.belterix.clover.bean;

/**
 * Whether parents of a class may create chat groups: code 0 is a reply, data.open 1 allows it.
 */
public class GetParentCreateGroupStatusBean {

	private int code;
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private int open;

		public int getOpen() {
			return open;
		}
	}
}
