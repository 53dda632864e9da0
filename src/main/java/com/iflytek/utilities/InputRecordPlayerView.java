/*
 * Draws a round play or pause button with a circular progress arc, sized tb pixels square. Every
 * constructor calls init, which decodes the bitmaps and builds the paints and rectangles once.
 * updatePercent moves between idle, showing the play icon, and playing, showing the pause icon
 * over an arc drawn from the top. Touch events only switch between the normal and pressed bitmaps
 * and redraw.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.belterix.clover.R;

public class InputRecordPlayerView extends View {
	private Paint paint,text_paint;
	private int max = 0, now = 0;
	
	private Bitmap record_stop_normal = null;
	private Bitmap record_stop_press = null;
	private Bitmap record_play_normal = null;	
	private Bitmap record_play_press = null;
	private Bitmap record_bg = null;
	
	/**
	 * Side length in raw pixels, not scaled by screen density.
	 */
	private float tb = 212;	
	private int color = 0xFFFF9800;
	private int text_color = 0xFFFFFFFF;
	
	/**
	 * Taken from tb when the object is built, so tb = 212 gives a stroke of about 17.67 px.
	 */
	private float stroke = tb/12;	
	private float text_stroke = 1;
	private float arcAngle = 0;
	private RectF backRectf = null;
	private RectF foreRectf = null;
	
	private boolean isPlay = false;
	private boolean isPress = false;

	public InputRecordPlayerView(Context context) {
		super(context);
		init();
	}

	public InputRecordPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InputRecordPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		record_play_normal = BitmapFactory.decodeResource(getResources(), R.drawable.input_btn_record_play_nor);
		record_play_press = BitmapFactory.decodeResource(getResources(), R.drawable.input_btn_record_pause_pre);
		record_stop_normal = BitmapFactory.decodeResource(getResources(), R.drawable.input_btn_record_pause_nor);
		record_stop_press = BitmapFactory.decodeResource(getResources(), R.drawable.input_btn_record_pause_pre);
		record_bg = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(stroke);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		
		text_paint = new Paint();
		text_paint.setAntiAlias(true);
		text_paint.setColor(text_color);
		text_paint.setTextSize(15*text_stroke);
		text_paint.setStrokeWidth(text_stroke);
		text_paint.setTextAlign(Paint.Align.CENTER);
		text_paint.setStyle(Paint.Style.STROKE);
		
		backRectf = new RectF();
		backRectf.set(0,0,tb, tb);
		// Inset by half the stroke so the progress arc stays inside the view.
		foreRectf = new RectF();
		foreRectf.set(0+stroke/2,0+stroke/2, tb-stroke/2, tb-stroke/2);

		// Asks for a square of tb by tb pixels.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)tb,(int) tb);
		setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(record_bg, null, backRectf, paint);

		if(isPlay){
			// -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise.
			canvas.drawArc(foreRectf, -90, arcAngle, false, paint);
			if(isPress){
				canvas.drawBitmap(record_stop_press, null, backRectf, paint);
			}else{
				canvas.drawBitmap(record_stop_normal, null, backRectf, paint);
			}
		}else{
			if(isPress){
				canvas.drawBitmap(record_play_press, null, backRectf, paint);
			}else{
				canvas.drawBitmap(record_play_normal, null, backRectf, paint);
			}
		}
	}

	public void updatePercent(int percent) {
		// -1 or below, or 100 and above, returns to idle and clears the arc; 0 to 99 plays, e.g.
		// 25 gives a 90 degree arc.
		if(percent<=-1||percent>=100){
			this.isPlay = false;
			this.arcAngle = 0;
		}else{
			this.isPlay = true;
			this.arcAngle = percent < 0 ? 0:( percent > 100 ? 360 : (percent*3.6f));
		}
		// postInvalidate lets progress updates come from a thread other than the UI thread.
		this.postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(!isPress){
				isPress = true;
				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isPress){
				isPress = false;
				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Any move clears the pressed look, so an ACTION_UP after a drag finds isPress false
			// and does not redraw.
			isPress = false;
			postInvalidate();
			break;
		}
		// The result comes from View's default handling, which also runs any click listener.
		return super.onTouchEvent(event);
	}
	
}
