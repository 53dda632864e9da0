/*
 * Holds a splash image entry: an active window given as start and end times in epoch milliseconds,
 * plus an image URL and a size string. toModel fills it from JSON, and equalTo compares two
 * entries field by field.
 */
package com.iflytek.eclass.models;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class SplashInfoModel extends BaseModel {

	public long startTime;
	public long endTime;
	public String url = "";
	public String size = "";

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// Times must arrive in the yyyy-MM-dd HH:mm:ss pattern and are read in the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String st = jsonObject.getString("startTime");
			String et = jsonObject.getString("endTime");
			// An empty start or end string leaves that time at its previous value, which is 0 on a
			// fresh object.
			if (!TextUtils.isEmpty(st)) {
				this.startTime = formatter.parse(st).getTime();
			}
			if (!TextUtils.isEmpty(et)) {
				this.endTime = formatter.parse(et).getTime();
			}
			this.url = jsonObject.getString("imgUrl");
			this.size = jsonObject.getString("size");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	/**
	 * Times are compared numerically and strings with TextUtils.equals, which treats two nulls as
	 * equal; a null argument gives false.
	 */
	public boolean equalTo(SplashInfoModel splashInfo) {
		boolean isEqual = false;
		if(splashInfo != null) {
			if(startTime == splashInfo.startTime &&
					endTime == splashInfo.endTime &&
					TextUtils.equals(url, splashInfo.url) &&
					TextUtils.equals(size, splashInfo.size)) {
				isEqual = true;
			}
		}
		return isEqual;
	}
}
