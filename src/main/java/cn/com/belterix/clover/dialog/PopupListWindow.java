package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A popup holding a list of choices; a touch outside closes it. setWindowAlpha dims the screen
 * behind it while it shows.
 */
public class PopupListWindow extends PopupWindow {

	protected final Context context;
	protected final ListView listView;

	public PopupListWindow(Context context) {
		super(context);
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(0xffffffff);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** The drawable (a colour resource too) drawn behind a pressed row. */
	public void setSelector(int resId) {
		listView.setSelector(resId);
	}

	/** Sets the alpha of the activity window behind the popup; 1 brings it back. */
	public void setWindowAlpha(float alpha) {
		if (context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}
}
