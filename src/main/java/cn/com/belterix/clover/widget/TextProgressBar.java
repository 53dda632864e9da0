/*
 * Lets the bar draw itself, then writes the caller's text centered on top in dark gray.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/** A horizontal progress bar with a text ("12/100") written over its middle. */
public class TextProgressBar extends ProgressBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff333333);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The text and its size in sp. */
	public void setText(String text, int textSizeSp) {
		this.text = text;
		// sp becomes pixels with the display's scaled density, e.g. 12sp is 24px at a scaled
		// density of 2; invalidate redraws with the new text.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text is empty until setText, so nothing is written; lowering the baseline by half
		// the font height centers it vertically.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
