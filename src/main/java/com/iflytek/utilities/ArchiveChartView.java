/*
 * Draws a scrollable line chart of test scores on a white canvas: six labeled horizontal grid
 * lines, one vertical column per score spaced a quarter of 92% of the screen width apart, and a
 * polyline with ringed markers joining the scores. setParam must run first; it stores the data,
 * derives the y-axis range through ArrayListMax then ArrayListMin, builds the paints and the touch
 * rectangle, and requests a draw. Horizontal drags inside that rectangle leave a pixel delta in
 * xMove, and onDraw spends it by picking one of three renderers: alignLeftDraw pins the first
 * column to the axis, alignRightDraw pins the last score three columns in, and alignCenterDraw
 * shifts the column positions stored by the previous frame. Column positions, the previous plotted
 * point and the scroll bounds live in fields shared by the three renderers and carried from frame
 * to frame.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.ArchiveFragment;
import com.iflytek.eclass.models.XYPoint;

import java.util.ArrayList;

public class ArchiveChartView extends View {
	/**
	 * Owner whose refreshScrollView receives the setTouchIntercept calls from onTouchEvent; each
	 * call is wrapped so that any exception, including one from an unset fragment, is only
	 * printed.
	 */
	private ArchiveFragment fragment;
	/**
	 * True until the first onDraw, which then renders left-aligned and measures textWidth and
	 * textHeight; alignRightDraw and alignCenterDraw reuse those measurements without measuring
	 * again.
	 */
	private boolean isFirst;

	private Paint paint, paintPoint, paintLine, textPaint;
	/**
	 * CurrX/CurrY hold the latest touch and PreX/PreY the one before; xMove is the pending
	 * horizontal delta that onDraw consumes and zeroes. startX/startY are the drawing cursor,
	 * defaultX/defaultY the previous plotted point, and HorStartX/HorStopX the x of column two and
	 * of the last score column.
	 */
	private float CurrX, CurrY, PreX, PreY, xMove, startX, startY, defaultX, defaultY, HorStartX,HorStopX;
	private int screenW;
	private int xOffset, yOffset;// 控件距离屏幕左侧（上侧）距离
	private float height;//chart的高度
	/**
	 * Touch area from (xOffset, yOffset) to (screenW, yOffset + height); touches outside it are
	 * not consumed.
	 */
	private RectF rectF;

	/**
	 * Pixel position of each score marker, rebuilt by every renderer; alignRightDraw reads its
	 * size before clearing it to learn how many scores the previous frame held.
	 */
	ArrayList<XYPoint> scorePoints = new ArrayList<XYPoint>();
	/**
	 * Position of every column, the axis column first; alignCenterDraw shifts these and writes
	 * them back, so scroll offsets accumulate here between frames.
	 */
	ArrayList<XYPoint> XLinePoints = new ArrayList<XYPoint>();

	ArrayList<String> scoreName = new ArrayList<String>();//属性名称
	ArrayList<Float> testScores = new ArrayList<Float>();//属性的值

	private boolean isShort = false;// 图表宽度小于屏幕的92%时，x坐标恒定，也就是不需要移动
	/**
	 * Grid lines are spaced height/(HOR_LINE_COUNT+1), so the six lines span five sevenths of the
	 * chart height.
	 */
	private static final int HOR_LINE_COUNT = 6;
	/**
	 * Only alignRightDraw divides the column width by this constant; the other renderers write the
	 * divisor 4 directly.
	 */
	private static final int VER_LINE_COUNT = 4;
	/**
	 * Top axis label and the reference every score's y is measured from; recomputed by
	 * ArrayListMax.
	 */
	private int maxScore = 150;//默认的最大值
	private int minScore = 0;//默认的最小值
	/**
	 * Score value per grid step, set by ArrayListMin; it is 30 whenever maxScore is 150, giving
	 * labels 150, 120, ..., 0.
	 */
	private int averageScore;
	/**
	 * Measured only in alignLeftDraw; the top grid line sits textHeight below yOffset and the axis
	 * at xOffset + textWidth/2, using integer division.
	 */
	int textWidth,textHeight;


	public ArchiveChartView(Context context) {
		super(context);
	}

	public ArchiveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArchiveChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Must run before the view draws, since onDraw needs rectF, the paints and a nonzero
	 * averageScore.
	 */
	public void setParam(ArchiveFragment fragment, boolean isFirst, ArrayList<Float> testScores, ArrayList<String> scoreName,
			float height, int screenW) {

		this.isFirst = isFirst;
		this.testScores=testScores;
		this.scoreName=scoreName;
		this.screenW = screenW;
		this.fragment = fragment;

		// isShort is reset so the next left-aligned draw decides it afresh; ArrayListMax must
		// precede ArrayListMin because the minimum branch reads maxScore.
		isShort = false;
		ArrayListMax();
		ArrayListMin();
		initPaints();

		xOffset = 34;
		yOffset = 34;
		// Chart height comes from a dimension resource.
		this.height = getResources().getDimension(R.dimen.archive_test_height);
		rectF = new RectF(xOffset, yOffset, screenW, this.height + yOffset);
		invalidate();  //刷新界面
	};

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(Color.WHITE);
			// A fresh paint each frame restores the title color, because every renderer switches
			// paint to the grid color right after drawing the title.
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(getResources().getDimension(
					R.dimen.contact_paint_test_size));
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.parseColor(getResources().getString(
					R.string.test_grade_color))); // 初始化画笔	
			
			// The first frame is always left-aligned, which measures the text and fills
			// XLinePoints before any other renderer reads them.
			if (isFirst) {
				alignLeftDraw(canvas);
				isFirst = false;
			} else {
	
				if (isShort) {
					alignLeftDraw(canvas);
				} else {
					// Bounds move by the pending delta before the choice. Example with screenW
					// 1000 and the axis at 64: a column is 230 wide, so while column two
					// (HorStartX) is at or right of 294 the chart snaps back left-aligned, once
					// the last score column (HorStopX) is at or left of 754 it snaps
					// right-aligned, and in between the stored columns are shifted.
					HorStartX -= xMove;
					HorStopX -= xMove;
					if (HorStartX >= xOffset + textWidth / 2 + screenW * 0.92 / 4.0) {
						alignLeftDraw(canvas);// 考虑刚开始时顺滑不流畅
					} else if (HorStopX <= xOffset + textWidth / 2 + 0.92 * 3 / 4 * screenW) {
						alignRightDraw(canvas);
					} else {
						alignCenterDraw(canvas);
					}
				}
			}
			// Zeroing the delta keeps one touch move from being applied on two frames.
			xMove = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A null rectF means setParam has not run yet, and then every touch is accepted.
		if (rectF == null || rectF.contains(event.getX(), event.getY())) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CurrX = event.getX();
				CurrY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				PreX = CurrX;
				PreY = CurrY;
				CurrX = event.getX();
				CurrY = event.getY();
				// A vertical move over 20 px passes true to setTouchIntercept and breaks before
				// xMove is set, so the chart does not scroll on that event; smaller vertical moves
				// pass false and let the horizontal delta through.
				if (Math.abs(PreY - CurrY) > 20) {
					try {
						fragment.refreshScrollView.setTouchIntercept(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					try {
						fragment.refreshScrollView.setTouchIntercept(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Positive when the finger moves left, which in onDraw moves the columns left.
				xMove = PreX - CurrX;
				break;
			// The last delta of the gesture is applied on release, and true is passed to
			// setTouchIntercept again.
			case MotionEvent.ACTION_UP:
				PreX = CurrX;
				PreY = CurrY;
				CurrX = event.getX();
				CurrY = event.getY();
				xMove = PreX - CurrX;
				try {
					fragment.refreshScrollView.setTouchIntercept(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// 刷新界面
			postInvalidate();
			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}
		// Outside the rectangle only a release is acted on, passing true so a drag that leaves the
		// chart ends the same way.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				fragment.refreshScrollView.setTouchIntercept(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 画画笔 画线
	private void initPaints() {
		// 初始化画笔
		paintLine = new Paint();
		// paintLine draws the score polyline 3 px wide.
		paintLine.setAntiAlias(true);
		paintLine.setColor(Color.parseColor(getResources().getString(
				R.string.test_line_color)));
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(3);
		// 用于画点
		paintPoint = new Paint();
		// paintPoint starts white; the marker code switches it to the circle color and back for
		// every point, so it must end each point white.
		paintPoint.setColor(Color.parseColor(getResources().getString(
				R.string.test_color_white)));
		paintPoint.setFakeBoldText(true);
		paintPoint.setStrokeWidth(2);
		// 设置画二级坐标的参数
		textPaint = new Paint();
		// textPaint draws the axis values and score names centered on their x.
		textPaint.setColor(Color.parseColor(getResources().getString(
				R.string.test_grade_color)));
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextSize(getResources().getDimension(
				R.dimen.contact_textpaint_test_size));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true); // 初始化画笔		
	}

	// 控件在屏幕的最左侧
	private void alignLeftDraw(Canvas canvas) {
		// 清空数组
		XLinePoints.clear();
		// Both lists are rebuilt from scratch because this renderer lays every column out from the
		// axis.
		scorePoints.clear();

		canvas.drawText(getResources().getString(R.string.archive_score_name),
				xOffset + 24, yOffset + 10, paint);
		// Measured after the title is drawn and kept in fields, since the other renderers never
		// measure.
		textWidth = (int)paint.measureText(getResources().getString(
				R.string.archive_score_name));
		Paint.FontMetrics fr = paint.getFontMetrics();
		// Text line height from the font's top to its descent plus 2 px; it pushes the top grid
		// line below the title.
		textHeight = (int) Math.ceil(fr.descent - fr.top) + 2;	
		
		paint.setColor(Color.parseColor(getResources().getString(
				R.string.test_XY_color)));
		startY = 0;
		startX = 0;
		paint.setStrokeWidth(1);
		// 初始化二级坐标
		for (int i = 1; i <= HOR_LINE_COUNT; i++) {
			// Each line is labeled maxScore - (i-1)*averageScore at x = xOffset, with the baseline
			// 4 px lower to center it on the line.
			if (i == 1) {
				startY = yOffset + textHeight;
			} else {
				startY += height / (HOR_LINE_COUNT+1);
			}
			startX = xOffset + textWidth / 2;
			canvas.drawLine(startX, startY,
					(float) (xOffset + textWidth / 2 + screenW * 0.92), startY, paint);
			textPaint.setTextAlign(Paint.Align.CENTER);
			if (1 <= i && i <= HOR_LINE_COUNT) {// 画坐标
				canvas.drawText(String.valueOf(maxScore - (i - 1) * averageScore),
						xOffset, startY + 4, textPaint);
			}
		}

		// With screenW 1000 and the axis at 64, three scores give HorStopX 754, below 920, so
		// isShort is set and the chart never scrolls; four give 984. isShort becomes true only
		// here and false only in setParam.
		HorStartX = (float) (xOffset + textWidth / 2 + (screenW * 0.92 / 4 ));
		HorStopX = (float) (testScores.size() * screenW * 0.92 / 4 + xOffset + textWidth / 2);
		if (HorStopX < screenW * 0.92) {
			isShort = true;
		}

		// 画出几个横向点
		if (testScores.size() < 2) {
			// With fewer than two scores four columns are drawn so the grid still fills the plot.
			for (int i = 1; i <= 4; i++) {
				drawAlignLeftChart(canvas, i);
			}
		} else {
			// Otherwise one column per score plus the axis column before them and an empty column
			// after.
			for (int i = 1; i <= testScores.size() + 2; i++) {
				drawAlignLeftChart(canvas, i);
			}
		}
	}

	/**
	 * Column i (1-based) steps one width from the startX left by the previous call, so calls must
	 * run in order from i = 1; columns 2 to n+1 plot score i-2.
	 */
	private void drawAlignLeftChart(Canvas canvas, int i) {
		XYPoint XLine = new XYPoint();
		startY = yOffset + textHeight;
		if (i == 1) {
			startX = xOffset + textWidth / 2;
		} else {
			startX += screenW * 0.92 / 4;
		}
		XLine.xPoint = startX;
		XLine.yPoint = startY;
		// Saved so alignCenterDraw can shift this column on later frames.
		XLinePoints.add(XLine);
		// 画出后面横向坐标
				canvas.drawLine(startX,
						startY, startX,
						yOffset + textHeight + height * (HOR_LINE_COUNT-1) / (HOR_LINE_COUNT+1), paint);

		textPaint.setTextAlign(Paint.Align.CENTER);
		// A score's y is the top grid line plus (maxScore - score)/averageScore steps of height/7;
		// with maxScore 150, step 30 and score 90 it lands two steps down, on the line labeled 90.
		// The subtraction is in float, so fractional steps are kept.
		if (2 <= i && i <= testScores.size() + 1) {
			XYPoint point = new XYPoint();
			// 写属性
			canvas.drawText(scoreName.get(i - 2), startX, yOffset + textHeight
					/ 2 + height * (HOR_LINE_COUNT-1) / HOR_LINE_COUNT, textPaint);

			// The first segment starts at the axis column's bottom point stored by the column-1
			// branch; later ones start 14 px right of the previous center, the outer ring's
			// radius.
			if (i != 2) {// 不是第一个坐标点
				canvas.drawLine(defaultX + 14,
								defaultY, startX,
								(maxScore - testScores.get(i - 2))
										/ averageScore * height / (HOR_LINE_COUNT+1) + yOffset
										+ textHeight, paintLine);
			} else {// 如果是第一个点
				canvas.drawLine(defaultX,
								defaultY, startX,
								(maxScore - testScores.get(i - 2))
										/ averageScore * height / (HOR_LINE_COUNT+1) + yOffset + textHeight,
								paintLine);
			}
			point.xPoint = startX;point.yPoint = (maxScore - testScores
					.get(i - 2)) / averageScore * height / (HOR_LINE_COUNT+1) + yOffset + textHeight;
			scorePoints.add(point);

			// 画出成绩转折点
			// 外大圈
			canvas.drawCircle(startX, (maxScore - testScores.get(i - 2))
					/ averageScore * height / (HOR_LINE_COUNT+1) + yOffset
					+ textHeight, 14, paintPoint);
			// Circles of 14, 10 and 6 px drawn after the segment cover its end and form a white,
			// colored, white ring.
			paintPoint.setColor(Color.parseColor(getResources().getString(
					R.string.test_circle_color)));
			// 内中等圈
			canvas.drawCircle(startX, (maxScore - testScores.get(i - 2))
					/ averageScore * height / (HOR_LINE_COUNT+1) + yOffset
					+ textHeight, 10, paintPoint);
			paintPoint.setColor(Color.parseColor(getResources().getString(
					R.string.test_color_white)));
			// 内小圆
			canvas.drawCircle(startX, (maxScore - testScores.get(i - 2))
					/ averageScore * height / (HOR_LINE_COUNT+1) + yOffset
					+ textHeight, 6, paintPoint);
			
			// 保存上一个点的坐标
			defaultX = startX;
			defaultY = (maxScore - testScores.get(i - 2)) / averageScore
					* height / (HOR_LINE_COUNT+1) + yOffset + textHeight;
		} else {// 没有成绩的刻度
			// A column without a score sets the previous point to the bottom grid line at this
			// column.
			defaultX = startX;
			defaultY = yOffset + textHeight + height * (HOR_LINE_COUNT-1) / (HOR_LINE_COUNT+1);
		}
	
	}

	// 控件在屏幕的最右侧
	private void alignRightDraw(Canvas canvas) {
		// Local shift, hiding the field: (previous frame's score count - 4) columns. Example with
		// 6 scores, 230 px columns and the axis at 64: scores sit at -396, -166, 64, 294, 524 and
		// 754, and the trailing column at 984.
		float xMove = (float) ((scorePoints.size() - 4) * 0.92
				/ (VER_LINE_COUNT) *screenW);//4个 表格
		// The first visible segment is clipped to start at the axis; this flag marks that it has
		// been drawn.
		boolean isPathStart = false;	
		
		scorePoints.clear();// 清空数组
		XLinePoints.clear();

		canvas.drawText(getResources().getString(R.string.archive_score_name),
				xOffset + 24, 10+yOffset, paint);
		paint.setColor(Color.parseColor(getResources().getString(
				R.string.test_XY_color)));
		paint.setStrokeWidth(1);

		startY = 0;
		startX = 0;// 初始化
		// 初始二级坐标
		for (int i = 1; i <= HOR_LINE_COUNT; i++) {
			if (i == 1) {
				startY = yOffset + textHeight;
			} else {
				startY += height / (HOR_LINE_COUNT+1);
			}
			startX = xOffset
					+ textWidth / 2;
			canvas.drawLine(startX, startY,
					(float) (screenW * 0.92),
					startY, paint);
			textPaint.setTextAlign(Paint.Align.CENTER);
			if (1 <= i && i <= HOR_LINE_COUNT) {// 设置二级坐标
				canvas.drawText(String.valueOf(maxScore - (i - 1) * averageScore),
						xOffset, startY + 4, textPaint);
			}
		}
		// Bounds matching this layout, so the next onDraw compares from the right edge.
		HorStartX = (float) (xOffset + textWidth / 2 - (testScores.size()-4) * (screenW * 0.92 / 4));
		HorStopX = (float) (xOffset + textWidth / 2 + screenW * 3 * 0.92 / 4);

		// 画出几个横向点
		for (int i = 1; i <= testScores.size() + 2; i++) {
			XYPoint XLine = new XYPoint();
			startY = yOffset
					+ textHeight;
			if (i == 1) {
				startX = xOffset
						+ textWidth / 2;
			} else if (i == 2) {
				// Column two is placed left of the axis by the local shift; later columns step
				// right from it.
				startX -= xMove;// 处理第一个不能滚动的情况
			} else {
				startX += screenW * 0.92 / 4;
			}

			XLine.xPoint = startX; XLine.yPoint = startY;
			XLinePoints.add(XLine);
			// Columns left of the axis are not drawn but still recorded, so alignCenterDraw can
			// scroll them back into view.
			if (startX >= xOffset + textWidth / 2) {
				canvas.drawLine(startX,
						startY,
						startX,
						yOffset + textHeight + height * (HOR_LINE_COUNT-1) / (HOR_LINE_COUNT+1), paint);
			}

			textPaint.setTextAlign(Paint.Align.CENTER);
			if (2 <= i && i <= testScores.size() + 1) {
				XYPoint point = new XYPoint();
				// Names, segments and markers appear only strictly right of the axis; a point
				// exactly on the axis is hidden yet still becomes the previous point.
				if (startX > xOffset
								+ textWidth / 2) {
					// 写属性
					canvas.drawText(scoreName.get(i - 2), startX, yOffset
							+ textHeight
							/ 2 + height * (HOR_LINE_COUNT-1) / HOR_LINE_COUNT, textPaint);
					if (i != 2) {// 不是第一个坐标点
						if (!isPathStart) {
							// Linear interpolation of the segment from the previous point to this
							// one at the axis x. Example: previous (-100, 200), this (130, 100),
							// axis 64 gives 100 - (100-200)*66/230 ≈ 128.7, so the line starts at
							// (64, 128.7).
							float tempY = (yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + textHeight - ((yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + textHeight) - defaultY)
									* (startX - xOffset - textWidth / 2)
									/ (startX - defaultX));
							isPathStart = true;
							canvas.drawLine(
											xOffset + textWidth/2,
											tempY,
											startX,
											(maxScore - testScores
													.get(i - 2))
													/ averageScore
													* height / (HOR_LINE_COUNT+1) + yOffset
													+ textHeight, paintLine);

						} else {
							// After the clipped segment, later segments start 14 px right of the
							// previous center as in alignLeftDraw.
							canvas.drawLine(defaultX
											+ 14,
									defaultY,
									startX,
									(maxScore - testScores
											.get(i - 2))
											/ averageScore
											* height / (HOR_LINE_COUNT+1) + yOffset + textHeight,
									paintLine);
						}
					} else {// 如果是第一个点
						// For the first score the previous point is the one the column-1 branch
						// placed one column left of HorStartX.
						if (!isPathStart) {
							float tempY = (yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1)
									+ textHeight - ((yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + textHeight) - defaultY)
									* (startX - xOffset - textWidth / 2)					
									/ (startX - defaultX));
							isPathStart = true;
							canvas.drawLine(
											xOffset + textWidth / 2,
											tempY,
											startX,
											(maxScore - testScores
													.get(i - 2))
													/ averageScore
													* height / (HOR_LINE_COUNT+1)
													+ yOffset
													+ textHeight, paintLine);
						} else {
							canvas.drawLine(defaultX,
											defaultY,
											startX,
											(maxScore - testScores
													.get(i - 2))
													/ averageScore
													* height / (HOR_LINE_COUNT+1)
													+ yOffset
													+ textHeight, paintLine);
						}
					}
				}
				// Recorded whether visible or not, so scorePoints keeps one entry per score for
				// the next alignRightDraw.
				point.xPoint = startX; point.yPoint = (maxScore - testScores
						.get(i - 2))
						/ averageScore
						* height / (HOR_LINE_COUNT+1)
						+ yOffset
						+ textHeight;
				scorePoints.add(point);

				// 画出成绩转折点
				if (startX > xOffset + textWidth / 2) {
					// 外大圈
					canvas.drawCircle(
							startX,
							(maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + yOffset
									+ textHeight, 14, paintPoint);
					paintPoint.setColor(Color.parseColor(getResources()
							.getString(R.string.test_circle_color)));
					// 内中等圈
					canvas.drawCircle(
							startX,
							(maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + yOffset
									+ textHeight, 10, paintPoint);
					paintPoint.setColor(Color.parseColor(getResources()
							.getString(R.string.test_color_white)));
					// 内小圆
					canvas.drawCircle(
							startX,
							(maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + yOffset
									+ textHeight, 6, paintPoint);
				}
				// 保存上一个点的坐标
				defaultX = startX;
				defaultY = (maxScore - testScores.get(i - 2)) / averageScore
						* height / (HOR_LINE_COUNT+1) + yOffset + textHeight;
			} else {// 没有成绩的刻度

				// HorStartX equals column two's x in this layout, so the previous point lands on
				// the bottom line where column one would sit if it scrolled with the data.
				defaultX = (float) (HorStartX - screenW * 0.92 / 4);
				defaultY = yOffset + textHeight + height * (HOR_LINE_COUNT-1) / (HOR_LINE_COUNT+1);
			}
		
		}
	}

	// 控件不在屏幕的左侧右侧
	private void alignCenterDraw(Canvas canvas) {
		// Uses the textWidth measured in alignLeftDraw.
		canvas.drawText(getResources().getString(R.string.archive_score_name),
				24 + xOffset, 10 + yOffset, paint);// 写标题
		paint.setColor(Color.parseColor(getResources().getString(
				R.string.test_XY_color)));// 初始化
		paint.setStrokeWidth(1);

		startY = 0;
		startX = 0;// 初始化
		boolean isPathStart = false;

		// 初始二级坐标
		for (int i = 1; i <= HOR_LINE_COUNT; i++) {
			if (i == 1) {
				startY = yOffset + textHeight;
			} else {
				startY += height / (HOR_LINE_COUNT+1);
			}
			startX = xOffset + textWidth / 2;
			canvas.drawLine(
					startX,
					startY,
					(float) (xOffset + textWidth / 2 + (screenW * 0.92)),
					startY, paint);
			textPaint.setTextAlign(Paint.Align.CENTER);
			if (1 <= i && i <= HOR_LINE_COUNT) {
				canvas.drawText(String.valueOf(maxScore - (i - 1) * averageScore),
						xOffset, startY + 4, textPaint);
			}
		}

		// Only scorePoints is rebuilt; XLinePoints must already hold n+2 columns from a previous
		// left or right frame.
		scorePoints.clear();
		// 画出几个横向点
		for (int i = 1; i <= testScores.size() + 2; i++) {
			// Column one stays at the axis; the others move by the field xMove and are written
			// back, e.g. column two at 294 with xMove 40 becomes 254.
			startY = XLinePoints.get(i - 1).yPoint;
			if (i > 1) {
				startX = XLinePoints.get(i - 1).xPoint - xMove;
			} else {
				startX = XLinePoints.get(i - 1).xPoint;
			}

			XLinePoints.get(i - 1).xPoint = startX;
			// Height*5/7 is the same bottom grid line the other renderers use.
			if (startX >= xOffset + textWidth / 2) {
				canvas.drawLine(
						startX,
						startY,
						startX,
						yOffset + textHeight + height * 5 / (HOR_LINE_COUNT+1), paint);
			}

			textPaint.setTextAlign(Paint.Align.CENTER);
			if (2 <= i && i <= testScores.size() + 1) {
				XYPoint point = new XYPoint();
				if (startX > xOffset
						+ textWidth / 2) {
					// 写属性
					canvas.drawText(scoreName.get(i - 2), startX, yOffset
							+ textHeight
							/ 2 + height * (HOR_LINE_COUNT-1) / HOR_LINE_COUNT, textPaint);
					if (i != 2) {// 不是第一个坐标点
						if (!isPathStart) {
							float tempY = (yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + textHeight - ((yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + textHeight) - defaultY)
									* (startX - xOffset - textWidth / 2)
									/ (startX - defaultX));
							isPathStart = true;
							canvas.drawLine(
											xOffset + textWidth/2,
											tempY,
											startX,
											(maxScore - testScores
													.get(i - 2))
													/ averageScore
													* height / (HOR_LINE_COUNT+1)
													+ yOffset
													+ textHeight, paintLine);
						} else {
							canvas.drawLine(defaultX
											+ 14,
									defaultY,
									startX,
									(maxScore - testScores
											.get(i - 2))
											/ averageScore
											* height / (HOR_LINE_COUNT+1)
											+ yOffset
											+ textHeight, paintLine);
						}
					} else {// 如果是第一个点
						if (!isPathStart) {
							float tempY = (yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1)
									+ textHeight - ((yOffset
									+ (maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1)
									+ textHeight) - defaultY)
									* (startX - xOffset - textWidth / 2)
									/ (startX - defaultX));
							isPathStart = true;
							canvas.drawLine(
											xOffset
													+ textWidth / 2,
											tempY,
											startX,
											(maxScore - testScores
													.get(i - 2))
													/ averageScore
													* height / (HOR_LINE_COUNT+1)
													+ yOffset
													+ textHeight, paintLine);
						} else {
							canvas.drawLine(defaultX,
											defaultY,
											startX,
											(maxScore - testScores
													.get(i - 2))
													/ averageScore
													* height / (HOR_LINE_COUNT+1)
													+ yOffset
													+ textHeight, paintLine);
						}
					}
				}
				// The stored x is truncated to an int here.
				point.xPoint = (int) startX; point.yPoint = (maxScore - testScores
						.get(i - 2))
						/ averageScore
						* height / (HOR_LINE_COUNT+1)
						+ yOffset
						+ textHeight;
				scorePoints.add(point);

				// 画出成绩转折点
				if (startX > xOffset + textWidth / 2) {
					// 外大圈
					canvas.drawCircle(
							startX,
							(maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + yOffset
									+ textHeight, 14, paintPoint);
					paintPoint.setColor(Color.parseColor(getResources()
							.getString(R.string.test_circle_color)));
					// 内中等圈
					canvas.drawCircle(
							startX,
							(maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + yOffset
									+ textHeight, 10, paintPoint);
					paintPoint.setColor(Color.parseColor(getResources()
							.getString(R.string.test_color_white)));
					// 内小圆
					canvas.drawCircle(
							startX,
							(maxScore - testScores.get(i - 2))
									/ averageScore
									* height / (HOR_LINE_COUNT+1) + yOffset
									+ textHeight, 6, paintPoint);
				}
				defaultX = startX;
				defaultY = (maxScore - testScores.get(i - 2)) / averageScore
						* height / (HOR_LINE_COUNT+1) + yOffset + textHeight;
			} else {// 没有成绩的刻度

				// onDraw shifted HorStartX by the same xMove as column two, so one column left of
				// it is the virtual axis column moving with the data.
				defaultX = (float) (HorStartX - screenW * 0.92 / 4);
				defaultY = yOffset + textHeight + height * (HOR_LINE_COUNT-1) / (HOR_LINE_COUNT+1);
			}
		}
	
	}
	
	/**
	 * @功能：根据ArrayList<Float>中的最大值计算纵坐标最大值，需在onDraw之前调用
	 */
	public void ArrayListMax() {
		try {
			double maxDevation = 0;
			// An empty list leaves the maximum at 0.
			int totalCount = testScores.size();
			float temp;
			if (totalCount >= 1) {
				float max = testScores.get(0);// 在0基础上进行比较
				for (int i = 0; i < totalCount; i++) {
					temp = testScores.get(i);
					if (temp > max)
						max = temp;
				}
				maxDevation = max;
			}
			// A maximum of 150 or less gives maxScore 150; above that it rounds up to a multiple
			// of 10: 173.5 gives 180 and 180 stays 180.
			if (maxDevation<=150) {
				maxScore = 150;
			} else if (maxDevation % 10 > 0) {
				maxScore = ((int) (maxDevation / 10) + 1) * 10;
			} else {
				maxScore = (int) maxDevation;
			}
		} catch (Exception ex) {
			// On an exception maxScore keeps its previous value.
			ex.printStackTrace();
		}
	}
	
	/**
	 * @功能：根据ArrayList<Float>中的最小值计算纵坐标最小值和间隔，需在onDraw之前调用
	 */
	public void ArrayListMin() {
		try {
			double mixDevation = 0;
			int totalCount = testScores.size();
			float temp;
			if (totalCount >= 1) {
				float min = testScores.get(0);// 在0基础上进行比较
				for (int i = 0; i < totalCount; i++) {
					temp = testScores.get(i);
					if (min > temp)
						min = temp;
				}
				mixDevation = min;
			}
			// Reads maxScore, so ArrayListMax must run first; a 150 maximum fixes the step at 30
			// from 0.
			if (maxScore<=150) {
				averageScore = 30;//150 均分5段
				minScore = 0;
			} else {
				// Otherwise the minimum drops to a multiple of 10 below the smallest score: 63
				// gives 60, 60 gives 50, and 0 gives 0.
				if (mixDevation % 10 > 0) {
					minScore = (((int) (mixDevation / 10) )) * 10;
				} else if (mixDevation >= 10) {
					minScore = (int) (mixDevation) - 10;
				} else {
					minScore = 0;
				}
				// The range over five grid gaps in integer division: max 180 and min 60 give 24,
				// labels 180 down to 60; min 70 gives 22, lowest label 70.
				averageScore = ((maxScore - minScore) / 5);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
