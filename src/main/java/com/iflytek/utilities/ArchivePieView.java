/*
 * Draws a donut chart of positive and negative counts. setData turns the counts into slice angles
 * and colors through calculationPercent, then schedules a redraw. A one-time pre-draw hook runs
 * prepare, which sizes the rectangles and paints that onDraw needs. Pie slices are drawn first,
 * then a white disc is drawn over the middle. A thin two-color ring comes next, and the positive
 * percentage is drawn as text in the center.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ArchivePieView extends View
{

    public ArchivePieView(Context context)
    {
        super(context);
        discStart = -45;
        // Positive slices take colors from this four-entry palette by their index in
        // positiveCount, so each list passed to setData can hold at most four counts.
        POSITIVECOLOR = (new int[] {
            -15024741, -16729731, -16732831, -16742066
        });
        NEGATIVECOLOR = (new int[] {
            -1281448, -963530, -1816021, -4376794
        });
        TOTALCOLOR = (new int[] {
            -15024741, -963530
        });
        arcs = new ArrayList();
        colors = new ArrayList();
        totalArcs = new ArrayList();
        totalColors = new ArrayList();
        totalPercent = 0;
        width = 0.0F;
        height = 0.0F;
        scale = 1.0F;
        init();
    }

    public ArchivePieView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        discStart = -45;
        POSITIVECOLOR = (new int[] {
            -15024741, -16729731, -16732831, -16742066
        });
        NEGATIVECOLOR = (new int[] {
            -1281448, -963530, -1816021, -4376794
        });
        TOTALCOLOR = (new int[] {
            -15024741, -963530
        });
        arcs = new ArrayList();
        colors = new ArrayList();
        totalArcs = new ArrayList();
        totalColors = new ArrayList();
        totalPercent = 0;
        width = 0.0F;
        height = 0.0F;
        scale = 1.0F;
        init();
    }

    public ArchivePieView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        discStart = -45;
        POSITIVECOLOR = (new int[] {
            -15024741, -16729731, -16732831, -16742066
        });
        NEGATIVECOLOR = (new int[] {
            -1281448, -963530, -1816021, -4376794
        });
        TOTALCOLOR = (new int[] {
            -15024741, -963530
        });
        arcs = new ArrayList();
        colors = new ArrayList();
        totalArcs = new ArrayList();
        totalColors = new ArrayList();
        totalPercent = 0;
        width = 0.0F;
        height = 0.0F;
        scale = 1.0F;
        init();
    }

    /**
     * postInvalidate only queues a redraw, so setData may be called off the UI thread; the counts
     * are turned into slices before the redraw is queued.
     */
    public void setData(ArrayList<Integer> positiveCount, ArrayList<Integer> negativeCount)
    {
        calculationPercent(positiveCount, negativeCount);
        postInvalidate();
    }

    public void init()
    {
        // Forces the view to fill its parent; the drawn chart size comes from a dimension resource
        // in prepare, not from the measured size.
        android.view.ViewGroup.LayoutParams layoutparams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutparams);
        // The listener runs prepare once, just before the first draw, and then removes itself.
        // This makes sure the rectangles that onDraw uses exist before any draw happens.
        getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                prepare();
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this drawing pass, so no frame is drawn before prepare
                // has set the geometry.
                return false;
            }
        });
        paint_chart = new Paint();
        paint_chart.setAntiAlias(true);
        paint_chart.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        
        paint_total = new Paint();
        paint_total.setAntiAlias(true);
        paint_total.setStyle(android.graphics.Paint.Style.STROKE);
        // scale is still 1 here; prepare sets the stroke and text sizes again once the real scale
        // is known.
        paint_total.setStrokeWidth(5F * scale);
        
        paint_white = new Paint();
        paint_white.setAntiAlias(true);
        paint_white.setColor(Color.WHITE);
        paint_white.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        
        paint_percent = new Paint();
        paint_percent.setAntiAlias(true);
        paint_percent.setStyle(android.graphics.Paint.Style.STROKE);
        paint_percent.setColor(-15024741);
        paint_percent.setTextSize(40F * scale);
        paint_percent.setTextAlign(android.graphics.Paint.Align.CENTER);
        
        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setStyle(android.graphics.Paint.Style.STROKE);
        paint_text.setColor(-6645094);
        paint_text.setTextSize(15F * scale);
        paint_text.setTextAlign(android.graphics.Paint.Align.CENTER);
    }

    public void prepare()
    {
        // Both sides come from the same dimension, so the chart is always a square.
        height = getResources().getDimension(R.dimen.archive_perf_height);
        width = getResources().getDimension(R.dimen.archive_perf_height);
        WidthCenter = width / 2.0F;
        HeightCenter = height / 2.0F;

        // Geometry is laid out on a 200-unit square. For example, a 400 px dimension gives scale
        // 2, a center of 200, a white disc inset by 68 px and a ring inset by 78 px.
        scale = width / 200F;

        paint_total.setStrokeWidth(5F * scale);
        paint_percent.setTextSize(35F * scale);
        paint_text.setTextSize(15F * scale);
        
        rect = new RectF();
        rect.set(scale, scale, width - scale, height - scale);
        rectWhite = new RectF();
        rectWhite.set(scale * 34F, scale * 34F, width - 34F * scale, height - 34F * scale);
        rectTotal = new RectF();
        rectTotal.set(scale * 39F, scale * 39F, width - 39F * scale, height - 39F * scale);
        rectf = new RectF();
        rectf.set(scale, scale, width - scale, height - scale);
    }

    /**
     * Rebuilds all four lists from scratch, so each call replaces the previous chart. Slices are
     * inserted at the front of the lists, which reverses their drawing order.
     */
    public void calculationPercent(ArrayList<Integer> positiveCount, ArrayList<Integer> negativeCount)
    {
        int total = 0;
        int totalPositive = 0;
        int totalNegative = 0;
        arcs.clear();
        colors.clear();
        totalArcs.clear();
        totalColors.clear();

        // total sums both lists, so each slice angle is its share of all counts combined.
        for(Iterator<Integer> iterator1 = positiveCount.iterator(); iterator1.hasNext();)
        {
            int count = iterator1.next().intValue();
            total += count;
            totalPositive += count;
        }

        Integer integer;
        for(Iterator<Integer> iterator2 = negativeCount.iterator(); iterator2.hasNext(); totalNegative += integer.intValue())
        {
            integer = iterator2.next();
            total += integer.intValue();
        }

        // With counts [3, 1] and no negatives, the arcs become 270 and 90. Front insertion makes
        // them drawn as [90, 270], with colors POSITIVECOLOR[1] and then POSITIVECOLOR[0].
        for(int j = 0; j < positiveCount.size(); j++)
        {
            float arc = positiveCount.get(j).intValue() * 360.0F / total;
            arcs.add(0, Float.valueOf(arc));
            colors.add(0, Integer.valueOf(POSITIVECOLOR[j]));
        }

        for(int k = 0; k < negativeCount.size(); k++)
        {
            float arc = negativeCount.get(k).intValue() * 360.0F / total;
            arcs.add(0, Float.valueOf(arc));
            // The color index size-1-k cancels the reversal from front insertion. For two
            // negatives, the one drawn first gets NEGATIVECOLOR[0] and the second gets
            // NEGATIVECOLOR[1].
            colors.add(0, Integer.valueOf(NEGATIVECOLOR[-1 + (-k + negativeCount.size())]));
        }

        try
        {
            // Integer percentage, rounded down: 3 positive and 1 negative give 300 / 4 = 75. When
            // both totals are zero, the division throws, and -1 marks "no data" for drawArc and
            // drawText.
            totalPercent = (totalPositive * 100) / (totalNegative + totalPositive);
        }
        catch(Exception exception)
        {
            totalPercent = -1;
        }
        // After front insertion, the ring draws the negative share first with TOTALCOLOR[1], then
        // the positive share with TOTALCOLOR[0].
        totalArcs.add(0, Float.valueOf(totalPositive * 360.0F / total));
        totalArcs.add(0, Float.valueOf(totalNegative * 360.0F / total));
        totalColors.add(0, Integer.valueOf(TOTALCOLOR[0]));
        totalColors.add(0, Integer.valueOf(TOTALCOLOR[1]));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawArc(canvas);
        drawText(canvas);
    }

    /**
     * Slices start at -45 degrees, and each one begins where the previous one ended. useCenter set
     * to true fills them as pie wedges.
     */
    public void drawArc(Canvas canvas)
    {
        float start = -45F;

        for(int i = 0; i < arcs.size(); i++)
        {
            paint_chart.setColor(colors.get(i).intValue());
            canvas.drawArc(rect, start, arcs.get(i).floatValue(), true, paint_chart);
            start += arcs.get(i).floatValue();
            // When there are two or more slices, a 1-degree white wedge is painted over the last
            // degree of each slice as a separator.
            if(arcs.size() > 1)
            {
                canvas.drawArc(rect, start - 1.0F, 1.0F, true, paint_white);
            }
        }

        // With no data, the whole pie is covered in white.
        if(totalPercent == -1)
        {
            canvas.drawArc(rect, 0.0F, 360F, true, paint_white);
        }

        // The white disc hides the inner part of the slices, which leaves a band and gives the
        // donut shape.
        canvas.drawArc(rectWhite, 0.0F, 360F, true, paint_white);

        start = -45F;

        // The ring uses the stroke-only paint with useCenter set to false, so only an arc outline
        // is drawn inside the white disc.
        for(int j = 0; j < totalArcs.size(); j++)
        {
            paint_total.setColor(totalColors.get(j).intValue());
            canvas.drawArc(rectTotal, start, totalArcs.get(j).floatValue(), false, paint_total);
            start += totalArcs.get(j).floatValue();
        }

    }

    public void drawText(Canvas canvas)
    {
        // Centered with a baseline 5*scale below the middle. The -1 "no data" value is shown as
        // 0%.
        canvas.drawText((new StringBuilder()).append(totalPercent >= 0 ? Integer.valueOf(totalPercent) : Integer.valueOf(0)).append("%").toString(), WidthCenter, HeightCenter + 5F * scale, paint_percent);
        
        // The fixed label sits 30*scale below the center, under the percentage.
        canvas.drawText("表扬占比", WidthCenter, HeightCenter + 30F * scale, paint_text);
       
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float height;
    private float width;
    private float scale;
    private RectF rect;
    private RectF rectWhite;
    private RectF rectTotal;
    private RectF rectf;
    private float WidthCenter;
    private float HeightCenter;
    private Paint paint_chart;
    private Paint paint_total;
    private Paint paint_white;
    private Paint paint_percent;
    private Paint paint_text;
    private final int discStart;
    private final int POSITIVECOLOR[];
    private final int NEGATIVECOLOR[];
    private final int TOTALCOLOR[];
    /**
     * arcs and colors are parallel lists, matched by index; the same holds for totalArcs and
     * totalColors.
     */
    private ArrayList<Float> arcs;
    private ArrayList<Integer> colors;
    private ArrayList<Float> totalArcs;
    private ArrayList<Integer> totalColors;
    private int totalPercent;
}
