package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ClassApp;

/**
 * The tiles of the apps grid: each app's icon (its own drawable or its icon address) and name,
 * and while its package downloads (status 1) the progress.
 */
public class ClassAppAdapter extends ArrayListAdapter<ClassApp> {

	private int bgResid;
	private int imageSize;

	public ClassAppAdapter(Activity context) {
		super(context);
	}

	/** The background of every tile. */
	public void setBgResid(int bgResid) {
		this.bgResid = bgResid;
	}

	/** The side of the icons, in pixels. */
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_class_app, parent, false);
			if (bgResid != 0) {
				convertView.setBackgroundResource(bgResid);
			}
			if (imageSize > 0) {
				convertView.findViewById(R.id.item_class_app_icon).setLayoutParams(
						new LinearLayout.LayoutParams(imageSize, imageSize));
			}
		}
		ClassApp app = mList.get(position);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.item_class_app_icon);
		if (app.getResId() != 0) {
			ivIcon.setImageResource(app.getResId());
		} else {
			AppContext.getInstance().getBitmapManager().displayAppIcon(ivIcon, app.getIcon());
		}
		((TextView) convertView.findViewById(R.id.item_class_app_name)).setText(app.getName());
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
		progressBar.setVisibility(app.getStatus() == 1 ? View.VISIBLE : View.GONE);
		progressBar.setProgress(app.getProgress());
		return convertView;
	}
}
