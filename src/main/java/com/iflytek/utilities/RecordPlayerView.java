/*
 * Draws a round record-playback button whose size comes from a dimension resource, and whose look
 * is chosen in onDraw from three flags. isDownload shows a spinning blank bitmap, isPlay shows a
 * stop button with a progress arc, and otherwise a play button is shown; isPress picks the pressed
 * variant of each. updatePercent sets the arc and play state. beginDownload starts a Timer whose
 * background ticks advance the spin angle and request redraws, downLoadDone stops it, and attach
 * and detach restart or cancel the timer.
 */
package com.iflytek.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.belterix.clover.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordPlayerView extends View {
	// 用于画圆及圆弧
	private Paint paint;
	private Paint text_paint;

	/**
	 * Set to null on detach but not in downLoadDone, so onAttachedToWindow restarts spinning only
	 * when a download is still flagged and no timer exists.
	 */
	private Timer timer;

	private int max = 0;

	private int now = 0;
	// 播放中的停止按钮
	private Bitmap record_stop_normal = null;
	private Bitmap record_stop_press = null;
	// 录音播放未播放
	private Bitmap record_play_normal = null;
	private Bitmap record_play_press = null;
	// 空白背景
	private Bitmap record_bg = null;
	// 下载录音背景
	private Bitmap record_download_bg_normal = null;
	private Bitmap record_download_bg_press = null;

	// 控件宽度值
	private float tb = getResources().getDimension(R.dimen.RecoedPlayerView);
	private int color = 0xff7cb7fd;
	// 文字颜色
	private int text_color = Color.WHITE;
	// 圆的边框粗细
	private float stroke = tb / 12;
	// 文字粗细
	private float text_stroke = 1;
	/**
	 * Sweep of the progress arc in degrees, from 0 to 360, set by updatePercent as percent times
	 * 3.6.
	 */
	private float arcAngle = 0;
	private RectF backRectf = null;
	private RectF foreRectf = null;
	private boolean isPlay = false;
	private boolean isPress = false;

	private boolean isDownload = false;

	/**
	 * Spin angle of the download bitmap in degrees, stepped by the timer from 0 up to 359 and then
	 * wrapped to 0.
	 */
	private float rotate = 0;

	public RecordPlayerView(Context context) {
		super(context);

		init();
	}

	public RecordPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public RecordPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * 初始化参数
	 */
	public void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(stroke);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);

		text_paint = new Paint();
		text_paint.setAntiAlias(true);
		text_paint.setColor(text_color);
		text_paint.setTextSize(15 * text_stroke);
		text_paint.setStrokeWidth(text_stroke);
		text_paint.setTextAlign(Paint.Align.CENTER);
		text_paint.setStyle(Paint.Style.STROKE);

		backRectf = new RectF();
		backRectf.set(0, 0, tb, tb);

		// Inset by half the stroke width so the stroked arc stays inside the view, e.g. tb 96
		// gives stroke 8 and a rect from 4 to 92.
		foreRectf = new RectF();
		foreRectf.set(0 + stroke / 2, 0 + stroke / 2, tb - stroke / 2, tb
				- stroke / 2);

		// Makes the view a square tb pixels wide and tall.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) tb,
				(int) tb);
		this.setLayoutParams(params);

	}

	/**
	 * 绘制组件
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if (isDownload) {
			// Rotates about the view centre, so the download bitmap spins in place.
			canvas.rotate(rotate, tb / 2, tb / 2);

			if (isPress) {
				canvas.drawBitmap(
						getBitMapRes(record_download_bg_press,
								R.drawable.btn_record_blank_big_nor), null,
						backRectf, paint);
			} else {
				canvas.drawBitmap(
						getBitMapRes(record_download_bg_normal,
								R.drawable.btn_record_blank_big_nor), null,
						backRectf, paint);
			}

		} else {
			canvas.drawBitmap(getBitMapRes(record_bg, R.drawable.record_bg),
					null, backRectf, paint);

			if (isPlay) {
				// Starts at -90, which is 12 o'clock, and sweeps clockwise; for example, 25
				// percent gives a 90 degree arc ending at 3 o'clock.
				canvas.drawArc(foreRectf, -90, arcAngle, false, paint);
				if (isPress) {
					canvas.drawBitmap(getBitMapRes(record_stop_press,
							R.drawable.record_stop_press), null, backRectf,
							paint);
				} else {
					canvas.drawBitmap(getBitMapRes(record_stop_normal,
							R.drawable.record_stop_normal), null, backRectf,
							paint);
				}
			} else {
				if (isPress) {
					canvas.drawBitmap(getBitMapRes(record_play_press,
							R.drawable.record_play_press), null, backRectf,
							paint);
				} else {
					canvas.drawBitmap(getBitMapRes(record_play_normal,
							R.drawable.record_play_normal), null, backRectf,
							paint);
				}
			}
		}

	}

	/**
	 * 更新播放进度
	 * 
	 * @param percent
	 *            播放进度百分比
	 */
	public void updatePercent(int percent) {
		// Only 0 to 99 counts as playing, so 100 or -1 clears the arc and brings back the play
		// button.
		if (percent > -1 && percent < 100) {
			isPlay = true;
			arcAngle = percent >= 0 ? (percent > 100 ? 360 : percent * 3.6f)
					: 0;
		} else {
			isPlay = false;
			arcAngle = 0;
		}

		// postInvalidate lets this be called from a non-UI thread, such as a player callback.
		postInvalidate();
	}

	public void beginDownload() {

		// Repeated calls while already downloading do not start a second timer.
		if (!isDownload) {
			isDownload = true;
			downloading();
			this.postInvalidate();
		}
	}

	public void downLoadDone() {
		isDownload = false;
		isPress = false;

		if (timer != null) {
			timer.cancel();
		}

		this.postInvalidate();
	}

	public void downloading() {
		timer = new Timer();
		// The first tick comes after 10 ms and then one every 5 ms, so a full turn of 360 steps
		// takes about 1.8 s.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				rotate++;
				if (rotate == 360) {
					rotate = 0;
				}
				// Runs on the Timer thread, so it must use postInvalidate rather than invalidate.
				RecordPlayerView.this.postInvalidate();
			}
		}, 10, 5);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resume spinning if a download is still in progress.
		if (isDownload && timer == null) {
			downloading();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 处理手势事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// During a download, a press is recorded without a redraw, because the download bitmap
			// is the same either way.
			if (isDownload) {
				isPress = true;
				return super.onTouchEvent(event);
			} else {
				if (!isPress) {
					isPress = true;
					postInvalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDownload) {
				isPress = false;
				postInvalidate();
				return super.onTouchEvent(event);
			} else {
				if (isPress) {
					isPress = false;
					postInvalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Any movement cancels the pressed look, even if the finger stays on the view.
			isPress = false;
			postInvalidate();
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 从资源解码图片
	 * 
	 * @param bitMapObj
	 * @param resId
	 * @return
	 */
	private Bitmap getBitMapRes(Bitmap bitMapObj, int resId) {  
		// Assigning the parameter does not change the caller's field, so each call decodes resId
		// again.
		bitMapObj = BitmapFactory.decodeResource(getResources(), resId);
		return bitMapObj;
	}

}
