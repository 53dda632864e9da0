package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/** A grid of menu items that reports a tap on its empty space (outside every item). */
public class MenuGridView extends GridView {

	public interface OnSpaceClickListener {
		/** Returns true when the tap is used up. */
		boolean onSpaceClick();
	}

	private OnSpaceClickListener spaceClickListener;

	public MenuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSpaceClickListener(OnSpaceClickListener listener) {
		spaceClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && spaceClickListener != null
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == AdapterView.INVALID_POSITION) {
			if (spaceClickListener.onSpaceClick()) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
