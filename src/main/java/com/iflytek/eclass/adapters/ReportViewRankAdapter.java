/*
 * Lists ranked students from a report. The rank shown is the list position plus one, so the list
 * must arrive sorted. The content column shows the model's object text, orange for TYPE_IMPROVE
 * and blue for any other type. Avatars load through the shared image loader with rounded-corner
 * options.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ReportViewRankAdapterModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Top students of a test report, in the server's order: rank, avatar, name and either the score
 * (TYPE_SCORE) or the progress in places (TYPE_IMPROVE).
 */
public class ReportViewRankAdapter extends BaseAdapter {

	/**
	 * The type chooses only the text color of the content column; the text itself comes from the
	 * model in both cases.
	 */
	public static final int TYPE_SCORE = 0;
	public static final int TYPE_IMPROVE = 1;

	private Context context;
	private List<ReportViewRankAdapterModel> list;
	private int type;

	public ReportViewRankAdapter(Context context, List<ReportViewRankAdapterModel> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated with a null parent, so the root layout params from the XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.mistake_rank_item, null);
		}
		ReportViewRankAdapterModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.name)).setText(model.getName());
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(model.getObject());
		content.setTextColor(context.getResources().getColor(type == TYPE_IMPROVE ? R.color.orange_txt : R.color.blue_txt));
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avater);
		// A null or empty avatar URL shows the default picture, which also replaces an image left
		// on a recycled row.
		if (model.getAvatar() != null && model.getAvatar().length() > 0) {
			ImageLoader.getInstance().displayImage(model.getAvatar(), avatar,
					EClassApplication.getApplication().getOptionsForRoundRectAvatar());
		} else {
			avatar.setImageResource(R.drawable.user_default);
		}
		return convertView;
	}
}
