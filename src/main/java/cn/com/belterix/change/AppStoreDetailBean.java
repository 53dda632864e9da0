/*
 * Holds the reply of the store's app-details request: getData gives the error message and a
 * ResultEntityBean with the app's key, name, icon, type, level, version, size, developer,
 * description and pictures. The classes only expose fields that a deserializer fills, with no
 * setters or logic.
 */
package cn.com.belterix.change;

import java.util.List;

/**
 * The details of an app of the store (store.app.info).
 */
public class AppStoreDetailBean {

	/**
	 * Null when the reply carried no data object, so callers check it before reading the error or
	 * the entity.
	 */
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String errorMessage;
		private ResultEntityBean resultEntity;

		public String getErrorMessage() {
			return errorMessage;
		}

		public ResultEntityBean getResultEntity() {
			return resultEntity;
		}

		public static class ResultEntityBean {
			private String appKey;
			private String shortName;
			private String icon;
			private String type;
			private String appLevel;
			private String appVersion;
			private String versionUpdateTime;
			/**
			 * A long, so an app size past the int range is still held exactly.
			 */
			private long appSize;
			private String developerName;
			private Object description;
			private List<AppPicsBean> appPics;

			public String getAppKey() {
				return appKey;
			}

			public String getShortName() {
				return shortName;
			}

			public String getIcon() {
				return icon;
			}

			public String getType() {
				return type;
			}

			public String getAppLevel() {
				return appLevel;
			}

			public String getAppVersion() {
				return appVersion;
			}

			public String getVersionUpdateTime() {
				return versionUpdateTime;
			}

			public long getAppSize() {
				return appSize;
			}

			public String getDeveloperName() {
				return developerName;
			}

			public Object getDescription() {
				return description;
			}

			/**
			 * Each AppPicsBean only carries a picture address; the list is null when the reply has
			 * no pictures.
			 */
			public List<AppPicsBean> getAppPics() {
				return appPics;
			}

			public static class AppPicsBean {
				private String picPath;

				public String getPicPath() {
					return picPath;
				}
			}
		}
	}
}
