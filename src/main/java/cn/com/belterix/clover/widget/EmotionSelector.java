/*
 * Drives an emotion grid found in the activity's layout: onCreate reads the names, gives the grid
 * an adapter with one cell per name plus a trailing delete cell, and hides it. Each image is the
 * drawable whose resource name equals the emotion name, looked up at run time. onItemClick tells
 * the listener of a delete, a blank cell, or an emotion as a spannable tag carrying its picture.
 * onCreate must run before show, hide or isVisible, which use the grid.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

/**
 * The emotion panel of a screen's layout (the grid widget_emotion_grid): the emotions named in
 * R.array.emotion_names, each drawn by the drawable of its name, then a delete key. A picked
 * emotion is handed on as its tag "[name]" shown as the picture.
 */
public class EmotionSelector implements AdapterView.OnItemClickListener {

	public interface EmotionActionListener {
		void onEmotionSelect(SpannableString emotion);

		void onEmotionDelete();

		/** A cell without an emotion was tapped. */
		void onBlankEmotionSelect();
	}

	private final Activity activity;
	private GridView grid;
	private String[] names;
	private EmotionActionListener listener;

	public EmotionSelector(Activity activity) {
		this.activity = activity;
	}

	/** Finds the panel in the activity's layout; runs after setContentView. */
	public void onCreate(Bundle savedInstanceState) {
		names = activity.getResources().getStringArray(R.array.emotion_names);
		grid = (GridView) activity.findViewById(R.id.widget_emotion_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One cell past the names is the delete key: for names {a, b} there are 3 cells,
				// and position 2 deletes.
				return names.length + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < names.length ? names[position] : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(activity) : (ImageView) convertView;
				iv.setImageResource(position < names.length ? drawableOf(names[position]) : android.R.drawable.ic_input_delete);
				return iv;
			}
		});
		grid.setOnItemClickListener(this);
		grid.setVisibility(View.GONE);
	}

	private int drawableOf(String name) {
		// Returns 0 when no drawable has that name; such a cell shows no image and a tap on it
		// counts as blank.
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	public void setEmotionActionListener(EmotionActionListener listener) {
		this.listener = listener;
	}

	public void show() {
		grid.setVisibility(View.VISIBLE);
	}

	public void hide() {
		grid.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return grid.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps made before a listener is set are ignored.
		if (listener == null) {
			return;
		}
		if (position == names.length) {
			listener.onEmotionDelete();
			return;
		}
		if (drawableOf(names[position]) == 0) {
			listener.onBlankEmotionSelect();
			return;
		}
		String tag = "[" + names[position] + "]";
		SpannableString emotion = new SpannableString(tag);
		Drawable d = activity.getResources().getDrawable(drawableOf(names[position]));
		// The picture is 20 dp square: at density 2.0 that is 40 by 40 pixels.
		int size = (int) (20 * activity.getResources().getDisplayMetrics().density);
		d.setBounds(0, 0, size, size);
		// The span covers the whole tag, so for a name smile the seven characters of [smile] show
		// as one picture while the text still holds the tag.
		emotion.setSpan(new ImageSpan(d), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		listener.onEmotionSelect(emotion);
	}
}
