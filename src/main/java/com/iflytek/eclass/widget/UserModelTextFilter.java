/*
 * Search filter for a selector. It walks every connector of every class group in source and keeps
 * the users whose name, getNameQuanPin or getNamePinYin value contains the typed text, ignoring
 * case. A user listed in two groups is returned twice.
 */
package com.iflytek.eclass.widget;

import android.text.TextUtils;

import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.UserModel;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.SelectorSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserModelTextFilter implements SelectorSearchView.TextFilter<UserModel> {

	List<ClazzConnectModel> source;

	public UserModelTextFilter(List<ClazzConnectModel> source) {

		if (source != null) {
			this.source = source;
		} else {
			// A null source becomes an empty list, so filter then returns an empty result.
			this.source = new ArrayList<ClazzConnectModel>(0);
		}

	}

	@Override
	public List<UserModel> filter(String filterText) {
		List<UserModel> tmp = new ArrayList<UserModel>();
		for (ClazzConnectModel item : source) {
			if (!CollectionUtils.isEmpty(item.getConnector())) {
				for (UserModel model : item.getConnector()) {
					if (filter(model, filterText)) {
						tmp.add(model);
					}
				}
			}
		}
		return tmp;
	}

	private boolean filter(UserModel item, String keywords) {

		boolean selectStatus = false;
		// Users with an empty name never match. Both sides are lowercased with Locale.ENGLISH, so
		// matching does not depend on the device language. An empty keyword matches every named
		// user, since every string contains the empty string.
		if (!TextUtils.isEmpty(item.getUserName())) {

			if (!StringUtils.isEmpty(keywords)) {
				keywords = keywords.toLowerCase(Locale.ENGLISH);
			}
			if (item.getUserName().toLowerCase(Locale.ENGLISH).contains(keywords) || (item.getNameQuanPin().toLowerCase(Locale.ENGLISH).contains(keywords)) || (item.getNamePinYin().toLowerCase(Locale.ENGLISH).contains(keywords))) {
				selectStatus = true;
			}
		}
		return selectStatus;
	}

}
