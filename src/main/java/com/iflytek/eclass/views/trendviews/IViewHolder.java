package com.iflytek.eclass.views.trendviews;

import android.content.Context;

import com.iflytek.eclass.adapters.TrendsAdapter;
import com.iflytek.eclass.models.FeedModel;

import java.util.ArrayList;

/**
 * Holder of one row of the class-circle list: TrendsAdapter keeps it as the row's tag and hands it
 * the row's feed on each getView.
 */
public interface IViewHolder {

	void notify(Context context, ArrayList<FeedModel> feedModels, int postion,
			boolean isCommentShow, TrendsAdapter adapter);
}
