/*
 * An ImageSpan that remembers an image source, reports clicks to a listener, and draws top-,
 * middle- or bottom-aligned within its line.
 */
package com.iflytek.eclass.widget.html;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

public class ImageSpanEx extends ImageSpan {

	public static interface OnImgClickListener {
		public void onImgClick(View imgView, String source);

		public void onImgClick(View imgView, Drawable d);
	}

	public enum ImgAlign {
		Top, Middle, Bottom
	}

	private ImgAlign mAlign = ImgAlign.Bottom;
	private OnImgClickListener mListener;

	public ImageSpanEx(Drawable b, String source, ImgAlign align, OnImgClickListener listener) {
		super(b, source);
		this.mAlign = align;
		mListener = listener;
	}

	public void onClick(View view) {
		if (mListener != null) {
			// A non-empty source is reported; otherwise the drawable itself is reported.
			if (this.getSource() != null && !TextUtils.isEmpty(this.getSource())) {
				mListener.onImgClick(view, this.getSource());
			} else {
				mListener.onImgClick(view, this.getDrawable());
			}
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

		if (mAlign == ImgAlign.Bottom) {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		} else {
			// Top or middle alignment within the line
			Drawable d = getDrawable();
			// save and restore keep the translation from leaking into later drawing on the canvas.
			canvas.save();

			int transY = top;
			if (mAlign == ImgAlign.Middle) {
				// Centers the drawable in the line. Example: top 0, bottom 60 and a drawable
				// bottom of 40 give (60 - 40) / 2 + 0 = 10.
				transY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
			}
			canvas.translate(x, transY);
			d.draw(canvas);

			canvas.restore();

		}
	}
}
