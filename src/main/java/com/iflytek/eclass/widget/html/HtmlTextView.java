/*
 * Renders an HTML string into this TextView on an AsyncTask, using HtmlSax.fromHtml. Each img is
 * loaded synchronously through ImageLoader and sized to fit the content width. Tables become
 * single images rendered by GridTableView. Partial text is pushed to the view before each image
 * load, and the final builder replaces it. Touches are routed through LinkMovementMethodEx, which
 * sets the shared linkHit flag. onTouchEvent returns that flag, so the view consumes a touch when
 * it lands on an image, and image taps pass the src to OnImgZoomInListener.
 */
package com.iflytek.eclass.widget.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.xml.sax.Attributes;

public class HtmlTextView extends TextView {
	private OnImgZoomInListener mZoomInListener;

	public static interface OnImgZoomInListener {
		public void onImgZoomIn(String imgFile);
	}

	private final int MSG_SHOW_TEXT = 1001;

	private int screenWidth = 720;
	private int screenHeight = 1280;

	private int baseWidth = 600;
	private int baseHeight = 1024;

	private SpannableStringBuilder mSpanBuilder;

	/**
	 * Reset in onTouchEvent and set by LinkMovementMethodEx or an image click. Its value at the
	 * end of super.onTouchEvent decides whether the touch is consumed.
	 */
	private boolean linkHit = true;

	private Context mContext;

	/**
	 * The width that images and tables are capped to. It starts at the screen width and becomes
	 * the padded content width once setHtmlText waits for a layout.
	 */
	private int mViewWidth = 720;

	public HtmlTextView(Context context) {
		super(context);

		initialize();
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}

	public void setOnImgZoomInListener(OnImgZoomInListener listener) {
		// A null listener is ignored, so an existing listener cannot be cleared this way.
		if (listener != null)
			mZoomInListener = listener;
	}

	public void setHtmlText(final String html) {
		// Null or empty input leaves the current text untouched.
		if (html == null || html.isEmpty()) {
			return;
		}
		// When the view is already laid out, mViewWidth keeps its existing value rather than being
		// recomputed.
		if (getWidth() > 0) {
			htmlParse(html);
		} else {
			ViewTreeObserver vto = this.getViewTreeObserver();

			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so each waiting call parses exactly once.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
					htmlParse(html);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before super so that only a hit recorded during this event makes the method
		// return true.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	public void initialize() {
		mContext = getContext();
		// Adds 5px of extra line spacing with multiplier 1.
		this.setLineSpacing(5, 1);
		this.setMovementMethod(LinkMovementMethodEx.getInstance());

		// Returning false lets each event continue to onTouchEvent.
		this.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		DisplayMetrics display = this.getResources().getDisplayMetrics();
		this.screenWidth = display.widthPixels;
		this.screenHeight = display.heightPixels;
		mViewWidth = screenWidth;
	}

	/**
	 * html 文字、图片加载
	 */
	private void htmlParse(String html) {
		ParseAsyncTask task = new ParseAsyncTask();
		task.execute(html);
	}

	private class ParseAsyncTask extends AsyncTask<String, SpannableStringBuilder, SpannableStringBuilder> {

		@Override
		protected SpannableStringBuilder doInBackground(String... params) {
			SpannableStringBuilder spanBuilder = HtmlSax.fromHtml(params[0], new HtmlSax.ImageGetter() {
				@Override
				public ImageSpanEx getImageSpan(SpannableStringBuilder text, Attributes attributes) {
					// Publishes the text built so far, so the content before this image appears
					// while the blocking image load runs.
					ParseAsyncTask.this.publishProgress(text);
					ImageSpanEx imgSpan = null;

					String src = attributes.getValue("", "src");

					String width = attributes.getValue("", "width");
					String height = attributes.getValue("", "height");

					Drawable mDrawable = getDarwable(src);

					if (mDrawable == null) {
						return null;
					}

					setDrawableBounds(mDrawable, width, height);

					String align = attributes.getValue("", "align");
					// "middle" maps to Middle and "top" to Top; "absmiddle", anything else, or no
					// align maps to Bottom.
					ImageSpanEx.ImgAlign imgalign = ImageSpanEx.ImgAlign.Bottom;

					if (align != null && align.equals("middle")) {
						imgalign = ImageSpanEx.ImgAlign.Middle;
					} else if (align != null && align.equals("absmiddle")) {
						imgalign = ImageSpanEx.ImgAlign.Bottom;
					} else if (align != null && align.equals("top")) {
						imgalign = ImageSpanEx.ImgAlign.Top;
					}

					imgSpan = new ImageSpanEx(mDrawable, src, imgalign, new ImageSpanEx.OnImgClickListener() {
						@Override
						public void onImgClick(View imgView, String source) {
							linkHit = true;
							showPhoto(source, true);
						}

						@Override
						public void onImgClick(View imgView, Drawable d) {
						}
					});
					return imgSpan;
				}

				@Override
				public Drawable getDrawable(String source) {
					return null;
				}

				@Override
				public ImageSpan tableToImageSpan(TableInfo tableInfo) {
					// The whole table is rendered into one bitmap, capped at mViewWidth, and
					// inserted as a plain ImageSpan with an empty source.
					GridTableView view = new GridTableView(mContext, tableInfo);
					Drawable d = view.getViewDrawable(mViewWidth);
					if (d == null)
						return null;
					else
						return new ImageSpan(d, "");
				}

				@Override
				public Drawable getTableDrawable(String source, String width, String height) {
					Drawable mDrawable = getDarwable(source);

					if (mDrawable == null) {
						return null;
					}

					setDrawableBounds(mDrawable, width, height);
					return mDrawable;
				}
			}, null);

			return spanBuilder;
		}

		@Override
		protected void onPostExecute(SpannableStringBuilder result) {
			// The finished builder replaces any partial text shown by onProgressUpdate.
			mSpanBuilder = result;
			setText(result);
		}

		@Override
		protected void onProgressUpdate(SpannableStringBuilder... values) {
			setText(values[0]);
		}

	}

	private void setDrawableBounds(Drawable d, String w, String h) {

		int width = 0;
		int height = 0;

		// Attribute sizes are used only when both are present; an unparsable one falls back to the
		// intrinsic size. Example on a 1200x2048 screen (scale 2): 400x300 becomes 800x600, then a
		// 720 cap gives scale 0.9 and 720x540.
		if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
			width = dip2px(getSize(w, d.getIntrinsicWidth()));
			height = dip2px(getSize(h, d.getIntrinsicHeight()));
			d.setBounds(0, 0, width, height);
		} else {
			width = dip2px(d.getIntrinsicWidth());
			height = dip2px(d.getIntrinsicHeight());
			d.setBounds(0, 0, width, height);
		}

		// img 宽度处理
		if (width > mViewWidth && mViewWidth != 0) {
			float scale = (float) mViewWidth / width;
			d.setBounds(0, 0, (int) (width * scale), (int) (height * scale));
		} else {
			d.setBounds(0, 0, width, height);
		}
	}

	/**
	 * loadImageSync blocks until the image is loaded, which is why this is called from
	 * doInBackground. An empty source, a failed load or an exception all give null.
	 */
	private Drawable getDarwable(String source) {

		if (source == null || source.length() == 0) {
			return null;
		}
		source = source.trim();
		BitmapDrawable mDrawable = null;
		Bitmap drawable = null;
		try {
			drawable = ImageLoader.getInstance().loadImageSync(source);
			if (drawable != null)
				mDrawable = new BitmapDrawable(getResources(), drawable);

		} catch (Exception e) {
		}
		return mDrawable;
	}

	/**
	 * 包旧版自适应
	 */

	private int dip2px(float dpValue) {
		// Uses the average of the screen's ratios to 600x1024. Example: 1200x2048 gives 2, so 50
		// becomes 100.
		float w = screenWidth / (float) baseWidth;
		float h = screenHeight / (float) baseHeight;
		float s = (w + h) / 2f;
		return (int) (dpValue * s);

	}

	/**
	 * Any non-integer text, such as "50%", returns the default.
	 */
	private int getSize(String size, int defaut) {
		int result = defaut;
		try {
			result = Integer.parseInt(size);
		} catch (Exception e) {
		}

		return result;
	}

	private void showPhoto(String img, Boolean hasCache) {
		if (!TextUtils.isEmpty(img) && mZoomInListener != null) {
			mZoomInListener.onImgZoomIn(img);
		}
	}

	public static class LinkMovementMethodEx extends LinkMovementMethod {
		/**
		 * One instance is lazily created and shared by every HtmlTextView.
		 */
		private static LinkMovementMethodEx sInstance;

		public static LinkMovementMethodEx getInstance() {
			if (sInstance == null) {
				sInstance = new LinkMovementMethodEx();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			// Only DOWN and UP are hit-tested; a press on an image returns true so the gesture is
			// kept.
			int action = event.getAction();
			boolean selectSpan = true;

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates into layout coordinates by removing total padding and
				// adding scroll, then maps them to a character offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ImageSpanEx[] imageSpans = buffer.getSpans(off, off, ImageSpanEx.class);

				if (widget instanceof HtmlTextView) {
					((HtmlTextView) widget).linkHit = true;
				}

				if (imageSpans.length != 0) {

					// UP fires the first image's click, while DOWN highlights that image's span
					// range as a selection.
					if (action == MotionEvent.ACTION_UP) {
						imageSpans[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer, buffer.getSpanStart(imageSpans[0]), buffer.getSpanEnd(imageSpans[0]));
					}
					if (widget instanceof HtmlTextView) {
						((HtmlTextView) widget).linkHit = true;
					}
				} else {
					if (widget instanceof HtmlTextView) {
						((HtmlTextView) widget).linkHit = false;
					}

					// Off-image touches clear the selection and fall through to the normal link
					// handling. The super result is discarded and false is returned.
					Selection.removeSelection(buffer);
					super.onTouchEvent(widget, buffer, event);
					selectSpan = false;
				}

			} else {
				// MOVE, CANCEL and other actions are not consumed and clear linkHit.
				if (widget instanceof HtmlTextView) {
					((HtmlTextView) widget).linkHit = false;
				}
				selectSpan = false;
			}

			return selectSpan;
		}
	}
}
