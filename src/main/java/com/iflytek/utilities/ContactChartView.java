/*
 * Draws a horizontally scrollable line chart of test scores on a white background. It shows a
 * six-line grid labelled downward from maxScore, columns a quarter of 92% of screenW apart, and a
 * polyline with ringed markers. setParam must run first: it stores the data, derives the top value
 * and grid step, builds the paints and the touch rectangle, then invalidates. onTouchEvent turns
 * horizontal drags into xMove and passes vertical drags to the hosting ArchiveView's
 * refreshScrollView; onDraw uses xMove to pick a left, right or centre layout. The layouts share
 * XLinePoints, scorePoints, the text sizes and the coordinate fields across frames, so each frame
 * builds on the previous one.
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

import com.iflytek.eclass.models.XYPoint;
import com.iflytek.eclass.views.ArchiveView;

import java.util.ArrayList;

public class ContactChartView extends View {
    /**
     * Pixel centre of every score marker from the latest draw, hidden ones included;
     * alignRightDraw reads its size before clearing it, to size its shift.
     */
    ArrayList<XYPoint> scorePoints = new ArrayList<>();
    /**
     * Top end of each vertical column, rebuilt by the left and right layouts; alignCenterDraw
     * edits these x values in place, so drag offsets accumulate here from frame to frame.
     */
    ArrayList<XYPoint> XLinePoints = new ArrayList<>();

    /**
     * Read at the same index as testScores, so it needs at least as many entries as there are
     * scores.
     */
    ArrayList<String> scoreName = new ArrayList<>();
    ArrayList<Float> testScores = new ArrayList<>();
    /**
     * When true, the next draw is forced to the left layout and the flag is cleared.
     */
    private boolean isFirst;
    /**画布X方向偏移**/
    private int xOffset;
    /**画布Y方向偏移**/
    private int yOffset;

    /**
     * Taken from a dimension resource in setParam; rows are height / 7 apart and the columns span
     * 5 / 7 of it.
     */
    private float height;
    /**
     * Four column steps fill the grid width, each 0.92 * screenW / 4; VER_LINE_COUNT + 3 = 7 is
     * also the row divisor.
     */
    private  final static int VER_LINE_COUNT = 4;
    /**
     * Six lines give five intervals, so the bottom label is maxScore - 5 * averageScore.
     */
    private  final static int HOR_LINE_COUNT = 6;

    private Paint paint, paintLine, paintPoint;
    private float startY, startX;
    /**
     * CurrX and CurrY hold the latest touch position and PreX and PreY the one before, so each
     * move event yields a per-event delta.
     */
    private float CurrX, CurrY, PreX, PreY;
    private int maxScore = 150;
    private int minScore = 0;
    /**
     * Value of one grid row; a score s lies (maxScore - s) / averageScore rows below the top line.
     */
    private int averageScore;
    /**Y轴文字宽、高**/
    int textWidth, textHeight;
    /**xMove: 屏幕移动的距离**/
    private float HorStartX, HorStopX, defaultX, defaultY, xMove;
    /**
     * Set when a left layout finds every score fits; it stays true until the next setParam,
     * keeping the chart left-aligned and ignoring drags.
     */
    private boolean isShort = false;
    private Paint textPaint;
    private int screenW;
    private Context context;
    /**
     * Area where touches are kept; it is null until setParam runs, and then every touch is
     * handled.
     */
    private RectF rectF;

    public ContactChartView(Context context) {
        super(context);
    }

    public ContactChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Paints and the touch rectangle exist only after this call, so it must precede a useful draw.
     * ArrayListMax has to run before ArrayListMin because the latter reads maxScore. Resetting
     * isShort lets new data be measured again.
     */
    public void setParam(Context context, boolean isFirst,ArrayList<Float> testScores, ArrayList<String> scoreName, float height,
                         int screenW) {
        this.isFirst = isFirst;
        this.testScores = testScores;
        this.scoreName = scoreName;
        this.screenW = screenW;
        this.context = context;
        isShort = false;
        ArrayListMax();
        ArrayListMin();
        initPaints();
        xOffset = 34;
        yOffset = 34;
        this.height = this.getResources().getDimension(R.dimen.archive_test_height);
        // The touch area starts at the same 34 px corner as the grid; for screenW 1080 and height
        // 500 it spans (34, 34) to (1080, 534).
        rectF = new RectF(xOffset, yOffset, screenW, this.height+yOffset);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // paint is rebuilt every frame because the layouts change its colour and stroke width;
            // this restores the grade colour for the title.
            canvas.drawColor(Color.WHITE);
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(this.getResources().getDimension(R.dimen.contact_paint_test_size));
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.parseColor(this.getResources().getString(R.string.test_grade_color)));

            // A forced first draw or a short chart always takes the left layout, so no drag offset
            // is applied.
            if (isFirst) {

                alignLeftDraw(canvas);
                isFirst = false;

            } else if(isShort){
                alignLeftDraw(canvas);

            }else{
                // HorStartX tracks the first score's x and HorStopX the last score's. The last
                // touch delta is applied to both once, and is cleared after the draw.
                HorStartX -= xMove;
                HorStopX -= xMove;
                // The bound is the first score's left-aligned x, base + one step. At or right of
                // it, as on a redraw without a drag or after a rightward drag, the chart
                // re-anchors left; with base 64 and screenW 1000 the bound is 294.
                if (HorStartX >= xOffset + textWidth / 2 + (screenW * 0.92 / 4)) {
                    alignLeftDraw(canvas);

                } else if (HorStopX <= xOffset + textWidth / 2 + (screenW * (0.92 * 3 / 4))) {
                    alignRightDraw(canvas);

                } else {
                    // Between the two bounds the stored columns are moved by xMove.
                    alignCenterDraw(canvas);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even when drawing threw, so each touch delta moves the chart at most once.
        xMove = 0;
    }

    /**
     * Touches outside rectF are refused and the parent may intercept again. Inside, a down event
     * stops interception so horizontal drags reach this view, and each handled event posts a
     * redraw and returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(rectF != null&&!rectF.contains(event.getX(),event.getY())){
            ((ArchiveView)context).refreshScrollView.setTouchIntercept(true);
            return  false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CurrX = event.getX();
                CurrY = event.getY();
                try{
                    ((ArchiveView)context).refreshScrollView.setTouchIntercept(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                PreX = CurrX;
                PreY = CurrY;
                CurrX = event.getX();
                CurrY = event.getY();
                // Compares consecutive move events, not total travel: more than 20 px vertically
                // between two events lets the parent take the gesture, and that event adds no
                // horizontal movement.
                if (Math.abs(PreY - CurrY) > 20) {
                    try{
                        ((ArchiveView)context).refreshScrollView.setTouchIntercept(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    ((ArchiveView)context).refreshScrollView.setTouchIntercept(false);
                    // Positive when the finger moves left, e.g. 300 to 260 gives 40, which onDraw
                    // subtracts to move the chart left. A later event overwrites an undrawn delta.
                    xMove = PreX - CurrX;
                }

                break;
            case MotionEvent.ACTION_UP:
                PreX = CurrX;
                PreY = CurrY;
                CurrX = event.getX();
                CurrY = event.getY();
                // The lift applies its final horizontal delta without the vertical check, then
                // hands interception back to the parent.
                xMove = PreX - CurrX;
                try{
                    ((ArchiveView)context).refreshScrollView.setTouchIntercept(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        postInvalidate();
        return true;
    }

    //画笔的初始化
    private void initPaints() {
        // paintPoint starts white; the marker code switches it to the circle colour and back,
        // relying on this start state.
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.parseColor(this.getResources().getString(R.string.test_line_color)));
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(3f);
        paintPoint = new Paint();
        paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_color_white)));
        paintPoint.setFakeBoldText(true);
        paintPoint.setStrokeWidth(2f);
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor(this.getResources().getString(R.string.test_grade_color)));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(this.getResources().getDimension(R.dimen.contact_textpaint_test_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    //左对齐绘图
    private void alignLeftDraw(Canvas canvas) {
        // Both lists are rebuilt from scratch, so the left layout discards any accumulated drag.
        XLinePoints.clear();
        scorePoints.clear();
        canvas.drawText(this.getResources().getString(R.string.archive_score_name), xOffset + 8 * 3, yOffset
                + 10, paint);        //画最上面XY字
        // Only this layout measures textWidth and textHeight; the right and centre layouts reuse
        // them. base = xOffset + textWidth / 2 uses integer division.
        textWidth = (int) paint.measureText(this.getResources().getString(R.string.archive_score_name));
        Paint.FontMetrics fr = paint.getFontMetrics();
        textHeight = (int) Math.ceil(fr.descent - fr.top) + 2;

        paint.setColor(Color.parseColor(this.getResources().getString(R.string.test_XY_color)));
        startY = 0;
        startX = 0;
        paint.setStrokeWidth(1);
        // The first line is at yOffset + textHeight, the rest height / 7 apart; labels run 150,
        // 120, 90, 60, 30, 0 on the default scale.
        for (int i = 1; i <= HOR_LINE_COUNT; i++) {
            if (i == 1) {
                startY = yOffset + textHeight;
            } else {
                startY += height / (VER_LINE_COUNT+3);
            }
            startX = xOffset + textWidth / 2;
            canvas.drawLine(startX, startY, (float) (xOffset + textWidth / 2 + screenW * 0.92), startY, paint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            if(1 <= i && i <= HOR_LINE_COUNT) {
                canvas.drawText(String.valueOf(maxScore - averageScore * (i - 1)), xOffset, startY + 4, textPaint);
            }
        }

        // Left-aligned, score k (0-based) sits at base + (k + 1) * step. For 3 scores, screenW
        // 1000 and base 64, HorStartX is 294 and HorStopX 754.
        HorStartX = (float) (xOffset + textWidth / 2 + (screenW * 0.92 / 4));
        HorStopX = (float) (xOffset + textWidth / 2 + (screenW * 0.92 * testScores.size() / 4));
        // Compared against 0.92 * screenW without base: 754 < 920 marks three scores as short,
        // while four give 984 and allow scrolling.
        if (HorStopX < 0.92 * screenW) {
            isShort = true;
        }
        // Fewer than two scores still get four columns; otherwise there is an axis column, one per
        // score and one trailing column.
        if (testScores.size() < 2) {
            for (int i = 1; i <= VER_LINE_COUNT; i++) {
                    drawAlignLeftChart(canvas, i);
            }
        } else {
            for (int i = 1; i <= testScores.size()+2; i++) {
                    drawAlignLeftChart(canvas, i);
            }
        }
    }

    /**
     * Draws column i and, for 2 <= i <= size + 1, score i - 2. startX carries over from the
     * previous call, so columns must come in order from i = 1. defaultX and defaultY keep the
     * previous point for the next segment; column 1 sets them to the bottom-left corner, where the
     * first segment starts.
     */
    private void drawAlignLeftChart(Canvas canvas, int i) {
        XYPoint XLine = new XYPoint();
        startY = yOffset + textHeight;
        if (i == 1) {
            startX = xOffset + textWidth / 2;
        } else {
            startX += (float) (screenW * 0.92 / 4);
        }
        XLine.xPoint = startX;
        XLine.yPoint = startY;
        XLinePoints.add(XLine);
        // Runs down to the sixth horizontal line at top + 5 * height / 7.
        canvas.drawLine(startX, startY, startX, yOffset + textHeight + height * (VER_LINE_COUNT+1) / (VER_LINE_COUNT+3), paint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if(2 <= i && i <= testScores.size() + 1) {
            XYPoint point = new XYPoint();
            //绘制底部Line上方的分数
            canvas.drawText(scoreName.get(i - 2), startX, yOffset + textHeight / 2 + height * (VER_LINE_COUNT+1) / 6, textPaint);
            // Later segments start 14 px right of the previous centre, the outer marker radius.
            if(i!=2){
                canvas.drawLine(defaultX+14, defaultY, startX, yOffset + textHeight
                        + ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3), paintLine);
            }else{
                canvas.drawLine(defaultX, defaultY, startX, yOffset + textHeight
                        + ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3), paintLine);
            }
            //存放每个分数点所在的坐标点位置
            point.xPoint = startX;
            // y = top + (maxScore - s) / averageScore * height / 7 in float arithmetic; on the
            // default scale with height 700, s = 105 gives 1.5 rows, 150 px below the top line.
            point.yPoint = ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3) + yOffset + textHeight;
            scorePoints.add(point);
            // Radii 14, 10 and 6 draw a white ring, a coloured ring and a white centre; paintPoint
            // returns to white so the next marker starts the same.
            canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                    / (VER_LINE_COUNT+3) + yOffset + textHeight, 14f, paintPoint);
            paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_circle_color)));
            canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                    / (VER_LINE_COUNT+3) + yOffset + textHeight, 10f, paintPoint);
            paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_color_white)));
            canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                    / (VER_LINE_COUNT+3) + yOffset + textHeight, 6f, paintPoint);
            defaultX = startX;
            defaultY = ((maxScore - testScores.get(i - 2)) / averageScore) * height
                    / (VER_LINE_COUNT+3) + yOffset + textHeight;
        } else {
            // Columns without a score reset the previous point to this column's bottom.
            defaultX = startX;
            defaultY = yOffset + textHeight + height * (VER_LINE_COUNT+1) / (VER_LINE_COUNT+3);
        }
    }

    //右对齐绘图
    private void alignRightDraw(Canvas canvas) {
        // A local value shadowing the field: the shift that puts the last of n scores at base + 3
        // steps, with n read from scorePoints before the clear below. For n = 6 and step 230 it is
        // 460, so scores run from base - 460 to base + 690.
        final float xMove = (float) (((scorePoints.size() - VER_LINE_COUNT) * 0.92 / 4) * screenW);
        scorePoints.clear();
        XLinePoints.clear();
        boolean haveDrawed = false;
        canvas.drawText(this.getResources().getString(R.string.archive_score_name), xOffset + 8 * 3, yOffset
                + 10, paint);        //画最上面XY字
        //画横竖线
        paint.setColor(Color.parseColor(this.getResources().getString(R.string.test_XY_color)));
        paint.setStrokeWidth(1);
        startY = 0;
        startX = 0;
        for (int i = 1; i <= HOR_LINE_COUNT ; i++) {
            if (i == 1) {
                startY = yOffset + textHeight;
            } else {
                startY += height / (VER_LINE_COUNT+3);
            }
            startX = xOffset + textWidth / 2;
            // In this layout the lines end at x = 0.92 * screenW.
            canvas.drawLine(startX, startY, (float) (screenW * 0.92), startY, paint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            if(1 <= i && i <= HOR_LINE_COUNT) {
                canvas.drawText(String.valueOf(maxScore - averageScore * (i - 1)), xOffset, startY + 4, textPaint);
            }
        }

        // Resets both trackers to the right-aligned positions, so onDraw's next comparison starts
        // from here.
        HorStartX = xOffset + textWidth / 2 - (testScores.size() - VER_LINE_COUNT) * (float) (screenW * 0.92 / 4);
        HorStopX = xOffset + textWidth / 2 + (float) (3 * (screenW * 0.92 / 4));
        for (int i = 1; i <= testScores.size()+2; i++) {
            XYPoint XLine = new XYPoint();
            startY = yOffset + textHeight;
            // Column 1 stays on the axis at base; column 2 jumps back by the shift and later
            // columns follow one step apart.
            if (i == 1) {
                startX = xOffset + textWidth / 2;
            } else if (i == 2) {
                startX -= xMove;
            } else {
                startX += (float) (screenW * 0.92 / 4);
            }
            XLine.xPoint = startX;
            XLine.yPoint = startY;
            XLinePoints.add(XLine);
            // Columns scrolled left of the axis are skipped; names and markers need x strictly
            // greater than base.
            if (startX >= xOffset + textWidth / 2) {

                canvas.drawLine(startX, startY, startX, yOffset + textHeight + height * (VER_LINE_COUNT+1) / (VER_LINE_COUNT+3), paint);
            }

            textPaint.setTextAlign(Paint.Align.CENTER);
            if (2 <= i && i <= testScores.size() + 1) {
                XYPoint point = new XYPoint();
                if (startX > xOffset + textWidth / 2) {
                    //绘制底部Line上方的分数
                    canvas.drawText(scoreName.get(i - 2), startX, yOffset + textHeight / 2 + height * (VER_LINE_COUNT+1) / 6, textPaint);
                    if (i != 2) {
                        // The first visible score's previous point lies left of the axis, so the
                        // segment is cut at x = base by interpolation. With the previous point 100
                        // px left of base at y 200 and the current one 130 px right at y 100, the
                        // cut falls at y 156.5.
                        if (!haveDrawed) {
                            canvas.drawLine(xOffset + textWidth / 2,
                                    yOffset + textHeight + ((maxScore - testScores.get(i - 2)) / averageScore) * height
                                            / (VER_LINE_COUNT+3) - ((yOffset + textHeight + ((maxScore - testScores.get(i - 2)) / averageScore) * height
                                            / (VER_LINE_COUNT+3) - defaultY) * (startX - xOffset - textWidth / 2) / (startX - defaultX))
                                    , startX, yOffset + textHeight
                                            + ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3), paintLine);
                            haveDrawed = true;
                        } else {
                            canvas.drawLine(defaultX+14, defaultY, startX, yOffset + textHeight
                                    + ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3), paintLine);
                        }
                    } else {
                        // The same cut for score 0, whose previous point is the virtual origin set
                        // by column 1.
                        if (!haveDrawed) {
                            canvas.drawLine(xOffset + textWidth / 2,
                                    yOffset + textHeight + ((maxScore - testScores.get(i - 2)) / averageScore) * height
                                            / (VER_LINE_COUNT+3) - ((yOffset + textHeight + ((maxScore - testScores.get(i - 2)) / averageScore) * height
                                            / (VER_LINE_COUNT+3) - defaultY) * (startX - xOffset - textWidth / 2) / (startX - defaultX))
                                    , startX, yOffset + textHeight
                                            + ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3), paintLine);
                            haveDrawed = true;
                        } else {
                            canvas.drawLine(defaultX, defaultY, startX, yOffset + textHeight
                                            + ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3),
                                    paintLine);
                        }
                    }

                }
                //存放每个分数点所在的坐标点位置
                point.xPoint = startX;
                point.yPoint = ((maxScore - testScores.get(i - 2)) / averageScore) * height / (VER_LINE_COUNT+3) + yOffset + textHeight;
                scorePoints.add(point);
                if (startX > xOffset + textWidth / 2) {
                    canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                            / (VER_LINE_COUNT+3) + yOffset + textHeight, 14f, paintPoint);
                    paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_circle_color)));
                    canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                            / (VER_LINE_COUNT+3) + yOffset + textHeight, 10f, paintPoint);
                    paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_color_white)));
                    canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                            / (VER_LINE_COUNT+3) + yOffset + textHeight, 6f, paintPoint);
                }
                // Hidden scores still become the previous point, so the next visible segment is
                // cut along the true line.
                defaultX = startX;
                defaultY = ((maxScore - testScores.get(i - 2)) / averageScore) * height
                        / (VER_LINE_COUNT+3) + yOffset + textHeight;
            } else {
                // The start point is one step left of the first score wherever it has scrolled,
                // while the axis column stays at base.
                defaultX = (float) (HorStartX - (screenW * 0.92 / 4));
                defaultY = yOffset + textHeight + height * (VER_LINE_COUNT+1) / (VER_LINE_COUNT+3);
            }
        }

    }
    //居中绘图
    private void alignCenterDraw(Canvas canvas) {
        // XLinePoints is not rebuilt here: it needs the size + 2 entries from an earlier left or
        // right layout, and HorStartX as already moved by onDraw.
        canvas.drawText(this.getResources().getString(R.string.archive_score_name), xOffset + 8 * 3, yOffset
                + 10, paint);        //画最上面XY字
        paint.setColor(Color.parseColor(this.getResources().getString(R.string.test_XY_color)));
        paint.setStrokeWidth(1);
        startY = 0;
        startX = 0;
        boolean haveDrawed = false;
        for (int i = 1; i <= HOR_LINE_COUNT; i++) {
            if (i == 1) {
                startY = yOffset + textHeight;
            } else {
                startY += height / (VER_LINE_COUNT+3);
            }
            startX = xOffset + textWidth / 2;
            canvas.drawLine(startX, startY, (float) (xOffset + textWidth / 2 + screenW * 0.92), startY, paint);
            //绘制Y值
            textPaint.setTextAlign(Paint.Align.CENTER);
            if(1 <= i && i <= HOR_LINE_COUNT) {
                canvas.drawText(String.valueOf(maxScore - averageScore * (i - 1)), xOffset, startY + 4, textPaint);
            }
        }

        // Only scorePoints is rebuilt; XLinePoints is edited in place.
        scorePoints.clear();
        for (int i = 1; i <= testScores.size() + 2; i++) {
            //按移动距离平移竖线位置
            startY = XLinePoints.get(i-1).yPoint;
            // Column 1 is the axis and never moves. Writing back makes moves accumulate: columns
            // at 294 and 524 with xMove 40 end at 254 and 484 for the next frame.
            if(i>1){
                startX = XLinePoints.get(i-1).xPoint - xMove;
            }else{
                startX = XLinePoints.get(i-1).xPoint;
            }
            XLinePoints.get(i-1).xPoint = startX;
            if (startX >= xOffset + textWidth / 2) {

                canvas.drawLine(startX, startY, startX,
                        yOffset + textHeight + height * (VER_LINE_COUNT+1) / (VER_LINE_COUNT+3), paint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            if(2 <= i && i <= testScores.size()+1) {
                XYPoint point = new XYPoint();
                if (startX > xOffset + textWidth / 2) {
                    //绘制底部Line上方的分数
                    canvas.drawText(scoreName.get(i - 2), startX, yOffset
                            + textHeight / 2 + height * (VER_LINE_COUNT+1) / 6, textPaint);
                    if(i!=2){
                        if(!haveDrawed){
                            canvas.drawLine(xOffset+textWidth/2,
                                    yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height
                                            /(VER_LINE_COUNT+3)-((yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height
                                            /(VER_LINE_COUNT+3)-defaultY)*(startX-xOffset-textWidth/2)/(startX-defaultX))
                                    , startX, yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height/(VER_LINE_COUNT+3), paintLine);
                            haveDrawed=true;
                        }else{
                            canvas.drawLine(defaultX+14, defaultY, startX, yOffset+textHeight
                                    +((maxScore-testScores.get(i-2))/averageScore)*height/(VER_LINE_COUNT+3), paintLine);
                        }
                    }else{
                        if(!haveDrawed){
                            canvas.drawLine(xOffset+textWidth/2, yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height
                                            /(VER_LINE_COUNT+3)-((yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height
                                            /(VER_LINE_COUNT+3)-defaultY)*(startX-xOffset-textWidth/2)/(startX-defaultX))
                                    , startX, yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height/(VER_LINE_COUNT+3), paintLine);
                            haveDrawed=true;
                        }else{
                            canvas.drawLine(defaultX, defaultY, startX, yOffset+textHeight
                                            +((maxScore-testScores.get(i-2))/averageScore)*height/(VER_LINE_COUNT+3)
                                    , paintLine);
                        }
                    }
                }
                //存放每个分数点所在的坐标点位置
                point.xPoint = (int) startX;
                point.yPoint = ((maxScore - testScores.get(i - 2)) / averageScore) * height
                        / (VER_LINE_COUNT+3) + yOffset + textHeight;
                // In this layout the stored x is truncated to a whole pixel.
                scorePoints.add(point);
                if (startX > xOffset + textWidth / 2) {

                    canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                            / (VER_LINE_COUNT+3) + yOffset + textHeight, 14f, paintPoint);
                    paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_circle_color)));
                    canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                            / (VER_LINE_COUNT+3) + yOffset + textHeight, 10f, paintPoint);
                    paintPoint.setColor(Color.parseColor(this.getResources().getString(R.string.test_color_white)));
                    canvas.drawCircle(startX, ((maxScore - testScores.get(i - 2)) / averageScore) * height
                            / (VER_LINE_COUNT+3) + yOffset + textHeight, 6f, paintPoint);

                }
                defaultX = startX;
                defaultY = ((maxScore - testScores.get(i - 2)) / averageScore) * height
                        / (VER_LINE_COUNT+3) + yOffset + textHeight;
            } else {
                // The same virtual start point as the right layout, from the HorStartX that onDraw
                // has already moved.
                defaultX = (float) (HorStartX - (screenW * 0.92 / 4));
                defaultY = yOffset + textHeight + height * (VER_LINE_COUNT+1) / (VER_LINE_COUNT+3);
            }
        }
    }

    /**
     * Changes only maxScore; averageScore keeps the step from ArrayListMin, and setParam
     * recomputes maxScore from the data.
     */
    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * Finds the largest score and rounds it up to a multiple of 10, with a floor of 150: an empty
     * list or 150 gives 150, 151 gives 160, 160 stays 160. An exception is printed and leaves
     * maxScore unchanged.
     */
    public void ArrayListMax() {
        double maxDevation = 0;
        double tempDevation;
        try {
            int ALsize = testScores.size();
            if (ALsize >= 1) {
                float max = testScores.get(0);
                for (int i = 0; i < ALsize; i++) {
                    tempDevation = testScores.get(i);
                    if (tempDevation > max) {
                        max = (float) tempDevation;
                    }
                }
                maxDevation = max;
            }
            if (maxDevation <= 150) {
                maxScore = 150;
            } else if (maxDevation % 10 > 0) {
                maxScore = (int) (maxDevation / 10 + 1) * 10;
            } else {
                maxScore = (int) maxDevation;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads maxScore, so it must follow ArrayListMax.
     */
    public void ArrayListMin() {
        double mixDevation = 0;
        double tempDevation = 0;
        //如果最高分不高于150,最低分为 0
        try {
            int ALsize = testScores.size();
            if (ALsize >= 1) {
                double min = testScores.get(0);
                for (int i = 0; i < ALsize; i++) {
                    tempDevation = testScores.get(i);
                    if (min > tempDevation) {
                        min = tempDevation;
                    }
                }
                mixDevation = min;
            }
            // A top of 150 keeps the fixed 0 to 150 scale in steps of 30.
            if (maxScore <= 150) {
                minScore = 0;
                averageScore = (30);
            } else {
                // Above 150 the minimum is rounded down to a multiple of 10, or lowered by 10 when
                // it already is one, leaving room under the lowest point: 95 gives 90, 100 gives
                // 90, 5 gives 0.
                if (mixDevation % 10 > 0) {
                    minScore = ((int) (mixDevation / 10)) * 10;
                } else if (mixDevation >= 10) {
                    minScore = (int) mixDevation - 10;
                } else {
                    minScore = 0;
                }
                // For non-negative scores both bounds are multiples of 10, so dividing by 5 is
                // exact: 180 and 90 give 18, with labels from 180 down to 90.
                averageScore = ((maxScore - minScore) / 5);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
