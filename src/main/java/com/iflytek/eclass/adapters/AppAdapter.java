/*
 * Lists downloadable apps, each row showing an icon loaded from a URL, the app name, and an
 * optional "new" or "hot" corner badge. The name is greyed when the app has no download URL.
 * Before any row is built, the constructor prepares the APK download directory and places a
 * .nomedia marker in it, which tells Android's media scanner to skip that folder. Rows are
 * recycled through the ViewHolder stored as the view tag.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConfig;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.models.AppInfoModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.utilities.MarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class AppAdapter extends BaseAdapter {
	private List<AppInfoModel> appinfolist;
	private LayoutInflater layoutInflater;
	private Context context;
	private EClassApplication app;

	public AppAdapter(Context context, List<AppInfoModel> appinfolist) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.appinfolist = appinfolist;
		app = (EClassApplication)context.getApplicationContext();
		// The directory check runs before the marker file is created, since createNewFile needs
		// the parent directory to exist.
		AppConfig.getInstance(EClassApplication.getApplication()).checkFileDir();
		File nomedia = new File(AppConstants.APK_DOWNLOAD_PATH+File.separator+".nomedia");
		if (!nomedia.exists()) {
			try {
				// Any failure to create the marker is ignored, and the adapter is still built
				// normally.
				nomedia.createNewFile();
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public int getCount() {
		return appinfolist.size();
	}

	@Override
	public AppInfoModel getItem(int position) {
		return appinfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.settings_app_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (MarqueeTextView)convertView.findViewById(R.id.text);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
			holder.superscript = (ImageView) convertView.findViewById(R.id.superscript);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon uses the application's shared thumbnail display options from EClassApplication.
		ImageLoader.getInstance().displayImage(appinfolist.get(position).getIconURL(), holder.icon,app.getOptionsForThumb());

		holder.text.setText(appinfolist.get(position).getAppName());

		// An empty download URL marks an app that cannot be downloaded, and its name is shown in
		// light grey #999999. Any other URL gives dark grey #333333.
		if(appinfolist.get(position).getDownloadURL().length()==0){
			holder.text.setTextColor(Color.parseColor("#999999"));
		}else{
			holder.text.setTextColor(Color.parseColor("#333333"));;
		}
		
		// 1: new, 2: hot
		if (appinfolist.get(position).getSuperscript() == 1) {
			holder.superscript.setImageResource(R.drawable.application_new);
			holder.superscript.setVisibility(View.VISIBLE);
		}else if (appinfolist.get(position).getSuperscript() == 2) {
			holder.superscript.setImageResource(R.drawable.application_hot);
			holder.superscript.setVisibility(View.VISIBLE);
		}else{
			// Any other badge value hides the badge. This branch is required because a recycled
			// row may still show the badge from its previous app.
			holder.superscript.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder{
		ImageView icon;
		MarqueeTextView text;
		ProgressBar progress;
		ImageView  superscript;

	}
}
