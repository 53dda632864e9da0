/*
 * Sets a TextView to the name of the app an item came from, or hides it. A non-blank appKey is
 * looked up in the application's app-source map, and the short name found there fills the app_from
 * template. Without an appKey, the numeric appFrom picks a fixed label.
 */
package com.iflytek;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.utils.StringUtils;

import java.util.HashMap;

public class JXTUIhelper {

	public static void setAppFromName(Context mContext, TextView tvAppSource, int appFrom, String appKey) {
		if (StringUtils.isNotBlank(appKey)) {
			HashMap<String, AppSourceModel> map = EClassApplication.getApplication().getAppSourceMap();
			// An unknown key or a blank short name hides the view; the code does not fall back to
			// appFrom.
			if (map.containsKey(appKey)) {
				String appName = map.get(appKey).getShortName();
				if (StringUtils.isNotBlank(appName))
					tvAppSource.setText(mContext.getResources().getString(R.string.app_from, appName));
				else
					tvAppSource.setVisibility(View.GONE);
			} else
				tvAppSource.setVisibility(View.GONE);
		} else {
			// appFrom 0 hides the view, and each value from 1 to 5 picks a fixed label string. Any
			// other value leaves the view's text and visibility unchanged.
			switch (appFrom) {
				case 0:
					tvAppSource.setVisibility(View.GONE);
					break;
				case 1:
					tvAppSource.setText(mContext.getResources()
							.getString(R.string.group_app_from_anroid));
					break;
				case 2:
					tvAppSource.setText(mContext.getResources()
							.getString(R.string.group_app_from_iOS));
					break;
				case 3:
					tvAppSource.setText(mContext.getResources()
							.getString(R.string.group_app_from_pc));
					break;
				case 4:
					tvAppSource.setText(mContext.getResources()
							.getString(R.string.group_app_from_jsj));
					break;
				case 5:
					tvAppSource.setText(mContext.getResources()
							.getString(R.string.group_app_from_cyyun));
					break;
			}
		}
	}
}
