package cn.com.belterix.change;

import java.util.List;

/**
 * The host's apps of the store (store.user.mobile.app.list): type tells how an app opens
 * (轻应用, 网页应用, 免安装应用 a page at callbackAddr; 内部集成应用 built in; else an apk, started as
 * appStartup "package&class").
 */
public class AppStoreListBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private List<ResultEntityBean> resultEntity;

		public List<ResultEntityBean> getResultEntity() {
			return resultEntity;
		}

		public static class ResultEntityBean {
			private String shortName;
			private String type;
			private String callbackAddr;
			private String appStartup;
			private String downloadAddr;
			private String appKey;
			private String appLevel;
			private String icon;

			public String getShortName() {
				return shortName;
			}

			public String getType() {
				return type;
			}

			public String getCallbackAddr() {
				return callbackAddr;
			}

			public String getAppStartup() {
				return appStartup;
			}

			public String getDownloadAddr() {
				return downloadAddr;
			}

			public String getAppKey() {
				return appKey;
			}

			public String getAppLevel() {
				return appLevel;
			}

			public String getIcon() {
				return icon;
			}
		}
	}
}
