package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The words of a tweet or notice: the link-aware text view under the name the lists use. */
public class FleafTextView extends LinkTextView {

	public FleafTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
