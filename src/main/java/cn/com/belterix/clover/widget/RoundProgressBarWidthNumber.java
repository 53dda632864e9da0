/*
 * Draws its own ring and text over a plain determinate bar with max 100: a faint full circle, then
 * an arc from twelve o'clock sized to the progress, then the whole percentage centered.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A round progress bar: a ring filled clockwise to the progress, the percentage inside. */
public class RoundProgressBarWidthNumber extends ProgressBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;

	public RoundProgressBarWidthNumber(Context context) {
		this(context, null);
	}

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		ringWidth = 3 * context.getResources().getDisplayMetrics().density;
		setMax(100);
		setIndeterminate(false);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// At density 2 the ring is 6px wide, and a 100x80 view gets radius 34 around (50, 40).
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(0x55ffffff);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xff3fb34f);
		// -90 degrees is twelve o'clock; progress 37 of 100 sweeps 133.2 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = getProgress() * 100 / getMax() + "%";
		// Integer division drops the fraction. The baseline moves down by half of ascent plus
		// descent, e.g. ascent -30 and descent 8 put it 11px below cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
