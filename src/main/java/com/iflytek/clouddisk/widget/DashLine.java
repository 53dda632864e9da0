/*
 * Draws a horizontal row of dashes with rounded ends, centered vertically in the view. init reads
 * thickness, dash length, gap and color from XML attributes. When an attribute is absent it falls
 * back to 1dp, 8dp, half the dash length and a gray color resource. onDraw then repeats dash plus
 * gap across the measured width.
 */
package com.iflytek.clouddisk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.ABTextUtil;

/**
 * Description：自定义虚线控件
 */
public class DashLine extends View{
	
	private Paint paint;
	private int thicknessDefault;
	private int thickness;
	private int dashWidthDefault; //虚线的宽度
	private int dashWidth; 
	private int dashGap; //虚线间隔
	private int dashGapDefault; //虚线间隔
	private int lineColor;
	private int lineColorDefault;

	public DashLine(Context context){
	    this(context, null);
	}
	
	public DashLine(Context context, AttributeSet attrs){
	    this(context, attrs, 0);
	}
	
	public DashLine(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	   
	private void init(AttributeSet attrs, int defStyle){
		thicknessDefault = ABTextUtil.dip2px(getContext(),1);
		dashWidthDefault = ABTextUtil.dip2px(getContext(),8);
		dashGapDefault = dashWidthDefault/2;
		lineColorDefault = getContext().getResources().getColor(R.color.clouddisk_gray);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.DashLine, defStyle, 0);
		thickness = (int) (typedArray.getDimension(R.styleable.DashLine_dashThickness, thicknessDefault));
		dashWidth = (int) (typedArray.getDimension(R.styleable.DashLine_dashWidth, dashWidthDefault));
		dashGap = (int) (typedArray.getDimension(R.styleable.DashLine_dashGap, dashGapDefault));
		lineColor = typedArray.getColor(R.styleable.DashLine_dashLineColor, lineColorDefault);
		// The TypedArray must be released once its values are read.
		typedArray.recycle();

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(lineColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int lineThick;
		// A view shorter than the line thickness draws dashes as tall as the view instead.
		if(h < thickness){
			lineThick = h;
		}else{
			lineThick = thickness;
		}
		int xpoint = 0;
		// Only whole dashes are drawn: for width 100, dash 8 and gap 4 the dashes start at 0, 12
		// and so on up to 84, and the next start of 96 would end at 104, so eight are drawn.
		while(xpoint + dashWidth <= w){
		     canvas.drawRoundRect(new RectF(xpoint,(h-lineThick)/2, xpoint+dashWidth,
		    		(h+lineThick)/2), lineThick/2, lineThick/2, paint);
	    	xpoint = xpoint +dashWidth + dashGap;
	    }
	}
}
