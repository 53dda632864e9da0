package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The head of the about page: the app's icon and name, read from the installed package.
 */
public class AboutView {

	private final Activity activity;

	public AboutView(Activity activity) {
		this.activity = activity;
	}

	/** Fills the head; runs after setContentView. */
	public void onCreate(Bundle savedInstanceState) {
		PackageManager pm = activity.getPackageManager();
		ApplicationInfo info = activity.getApplicationInfo();
		((ImageView) activity.findViewById(cn.com.belterix.clover.R.id.about_icon)).setImageDrawable(info.loadIcon(pm));
		((TextView) activity.findViewById(cn.com.belterix.clover.R.id.about_name)).setText(info.loadLabel(pm));
	}
}
