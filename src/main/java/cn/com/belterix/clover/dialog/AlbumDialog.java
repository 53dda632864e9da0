/*
 * Builds a plain dialog in code: a white column with a title line above a list of names. The
 * constructor makes the views once, setTitle swaps the title text and setAdapter replaces the
 * rows. The item listener gets the clicked row's position, which indexes the names list passed
 * last.
 */
package cn.com.belterix.clover.dialog;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A titled list of names (classes, albums) to pick one from. */
public class AlbumDialog extends Dialog {

	private final TextView tvTitle;
	private final ListView listView;

	public AlbumDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp turned into pixels, e.g. 32 px on a density 2 screen; the title gets half of it
		// below.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(pad, pad, pad, pad / 2);
		root.addView(tvTitle);
		listView = new ListView(context);
		root.addView(listView);
		setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
	}

	/**
	 * Each call builds a new adapter over the given list, replacing any earlier rows.
	 */
	public void setAdapter(List<String> names) {
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
	}

	public void setListViewItemListern(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
