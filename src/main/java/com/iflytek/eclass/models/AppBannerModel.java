/*
 * Serializable banner record: the name and link URL can only be set here, with no getters, while
 * the large and small image values can be both set and read.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public class AppBannerModel implements Serializable {
	private String bannerName;
	private String bannerUrl;
	private String imgLarge;
	private String imgSmall;

	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getImgLarge() {
		return imgLarge;
	}

	public void setImgLarge(String imgLarge) {
		this.imgLarge = imgLarge;
	}

	public String getImgSmall() {
		return imgSmall;
	}

	public void setImgSmall(String imgSmall) {
		this.imgSmall = imgSmall;
	}
}
