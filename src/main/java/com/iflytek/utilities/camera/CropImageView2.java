/*
 * Shows one bitmap scaled to fit and centred through a single base matrix, draws its crop frames
 * on top and routes drags to them. center rebuilds the matrix whenever a bitmap is set or the
 * layout changes, and pushes it to every frame so frame coordinates stay in bitmap pixels. On
 * ACTION_DOWN the first frame that reports a hit is captured. Each move then passes it the screen
 * delta since the previous event, and up or cancel releases it.
 */
package com.iflytek.utilities.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 显示一张要裁剪的图片（整图缩放到视图内居中）和其上的裁剪框 HighlightView
 */
public class CropImageView2 extends ImageView {

    public Context mContext;
    /**
     * Order matters: the first frame in the list wins a touch, and frames are drawn in list order.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

    private final Matrix baseMatrix = new Matrix();
    private Bitmap bitmap;
    private HighlightView motionView;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 显示图片，并把缩放复位到整图可见
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        // Kept so that center can size it and clear can recycle it.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        center(true, true);
    }

    /**
     * 当前缩放相对整图可见时的倍数；本视图不单独缩放，总是 1
     */
    public float getScale() {
        return 1F;
    }

    /**
     * 图片按比例缩放到视图内并居中
     */
    public void center(boolean horizontal, boolean vertical) {
        // Before the first layout the size is 0; onLayout calls center again once the size is
        // known.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits the whole image, e.g. a 1080x1920 view and a 2000x1000 bitmap
        // give min(0.54, 1.92) = 0.54, so the image is 1080x540 on screen and dy = (1920 - 540) /
        // 2 = 690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        float dx = horizontal ? (getWidth() - bitmap.getWidth() * scale) / 2 : 0;
        float dy = vertical ? (getHeight() - bitmap.getHeight() * scale) / 2 : 0;
        baseMatrix.postTranslate(dx, dy);
        setImageMatrix(baseMatrix);
        for (HighlightView hv : mHighlightViews) {
            hv.setMatrix(baseMatrix);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            center(true, true);
        }
    }

    public void add(HighlightView hv) {
        // A frame added before the first layout receives the identity matrix and is updated by the
        // next center call.
        hv.setMatrix(baseMatrix);
        mHighlightViews.add(hv);
        invalidate();
    }

    public void remove(HighlightView hv) {
        mHighlightViews.remove(hv);
        invalidate();
    }

    /**
     * 去掉裁剪框并释放图片
     */
    public void clear() {
        mHighlightViews.clear();
        super.setImageBitmap(null);
        // The bitmap is detached from the ImageView before recycling so it is not drawn again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so that the move and up events of the gesture keep arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionView = hv;
                        motionEdge = edge;
                        lastX = event.getX();
                        lastY = event.getY();
                        hv.setMode(edge == HighlightView.MOVE ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                        // Stops at the first frame hit; the break leaves only the for loop.
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionView != null) {
                    // Passes the delta since the previous event, not since the down, because lastX
                    // and lastY are updated after each move.
                    motionView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                if (motionView != null) {
                    motionView.setMode(HighlightView.ModifyMode.None);
                }
                motionView = null;
                break;
        }
        return true;
    }
}
