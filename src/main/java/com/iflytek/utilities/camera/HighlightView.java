/*
 * Models one crop frame over an image: cropRect and imageRect are kept in bitmap pixels, and the
 * matrix maps them to screen space for drawing and hit testing. The owning view calls getHit with
 * a screen point to get an edge mask or MOVE, then calls handleMotion with screen deltas, which
 * are divided by the matrix scale before cropRect changes. Moving is clamped to imageRect;
 * resizing can keep the setup aspect ratio and rejects results under MIN_SIZE. draw dims
 * everything outside the frame and outlines it, in orange when focused.
 */
package com.iflytek.utilities.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * 图片上的一个裁剪框。坐标以图片像素计（setup 给出的图片区域内），显示时经矩阵换算到屏幕。
 * 拖动框内移动，拖动边缘改变大小
 */
public class HighlightView {

    public enum ModifyMode {None, Move, Grow}

    /**
     * Edge bits combine, e.g. a corner hit gives GROW_LEFT | GROW_TOP = 5; MOVE is a separate bit
     * that is never combined with them.
     */
    static final int GROW_NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 1 << 1;
    static final int GROW_TOP = 1 << 2;
    static final int GROW_BOTTOM = 1 << 3;
    static final int MOVE = 1 << 5;

    /**
     * Smallest accepted width and height after a resize, in bitmap pixels.
     */
    private static final float MIN_SIZE = 25f;

    /**
     * Owning view, used to invalidate after changes and to read the display density.
     */
    private final View context;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private RectF cropRect;
    private Rect imageRect;
    private boolean circle;
    private boolean maintainAspectRatio;
    private float aspect;
    private boolean focused;
    private ModifyMode mode = ModifyMode.None;
    public boolean mHidden;

    public HighlightView(View context) {
        this.context = context;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        dimPaint.setColor(Color.argb(0x88, 0, 0, 0));
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        if (m != null) {
            matrix.set(m);
        }
        // Copies are stored, so later changes to the caller's rectangles have no effect here.
        this.imageRect = new Rect(imageRect);
        this.cropRect = new RectF(cropRect);
        this.circle = circle;
        // A circular frame always keeps its aspect ratio.
        this.maintainAspectRatio = maintainAspectRatio || circle;
        // Width over height of the initial frame, e.g. 200x100 gives 2; the height is floored at 1
        // to avoid dividing by zero.
        aspect = cropRect.width() / Math.max(1f, cropRect.height());
    }

    void setMatrix(Matrix m) {
        matrix.set(m);
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public void setFocus(boolean focus) {
        focused = focus;
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setMode(ModifyMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            context.invalidate();
        }
    }

    public ModifyMode getMode() {
        return mode;
    }

    /**
     * 裁剪框（图片坐标）
     */
    public Rect getCropRect() {
        // Coordinates are truncated toward zero to whole pixels.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /**
     * 整张图片的区域（与 getCropRect 同一坐标）
     */
    public Rect getmDrawRect() {
        return new Rect(imageRect);
    }

    /** 裁剪框在屏幕上的位置 */
    private RectF screenRect() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        if (mHidden || cropRect == null) {
            return;
        }
        RectF r = screenRect();
        outlinePaint.setColor(focused ? Color.rgb(0xff, 0x8a, 0x00) : Color.WHITE);
        canvas.save();
        Path path = new Path();
        if (circle) {
            path.addOval(r, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        // Clipping out the frame shape lets the full-canvas fill darken only the area outside it;
        // save and restore undo the clip before the outline is drawn.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), dimPaint);
        canvas.restore();
        canvas.drawPath(path, outlinePaint);
    }

    /**
     * 屏幕上的点落在框的哪里：边缘（可组合）、框内（MOVE）或框外（GROW_NONE）
     */
    int getHit(float x, float y) {
        if (mHidden || cropRect == null) {
            return GROW_NONE;
        }
        RectF r = screenRect();
        // Touch tolerance of 20 dp around each edge, in screen pixels.
        float slop = 20f * context.getResources().getDisplayMetrics().density;
        // An edge counts only within the frame's span widened by the tolerance, so points far
        // beyond a corner along the edge line do not hit.
        boolean vertical = y >= r.top - slop && y < r.bottom + slop;
        boolean horizontal = x >= r.left - slop && x < r.right + slop;
        int edge = GROW_NONE;
        if (Math.abs(r.left - x) < slop && vertical) {
            edge |= GROW_LEFT;
        }
        if (Math.abs(r.right - x) < slop && vertical) {
            edge |= GROW_RIGHT;
        }
        if (Math.abs(r.top - y) < slop && horizontal) {
            edge |= GROW_TOP;
        }
        if (Math.abs(r.bottom - y) < slop && horizontal) {
            edge |= GROW_BOTTOM;
        }
        // The interior counts as MOVE only when no edge is near, so edges win close to the border.
        if (edge == GROW_NONE && r.contains(x, y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * 按屏幕上的移动量移动或改变裁剪框
     */
    void handleMotion(int edge, float dx, float dy) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read, which matches the uniform scale-and-translate matrix built by
        // center, and a zero scale falls back to 1; e.g. scale 0.5 turns a 10 px screen drag into
        // 20 bitmap pixels.
        float scale = values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            // The offset is clamped so the frame stays inside the image, e.g. with right 990,
            // image right 1000 and dx 20, min(10, 20) moves it only 10.
            float ox = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            float oy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(ox, oy);
        } else if (edge != GROW_NONE) {
            // Works on a copy so that a rejected resize leaves cropRect unchanged.
            RectF r = new RectF(cropRect);
            if ((edge & GROW_LEFT) != 0) {
                r.left += dx;
            }
            if ((edge & GROW_RIGHT) != 0) {
                r.right += dx;
            }
            if ((edge & GROW_TOP) != 0) {
                r.top += dy;
            }
            if ((edge & GROW_BOTTOM) != 0) {
                r.bottom += dy;
            }
            if (maintainAspectRatio) {
                // With the aspect kept, a pure top or bottom drag sets the width from the height;
                // a drag on the top edge together with a side sets the top from the width; other
                // drags set the bottom from the width. For example, aspect 2 and a new width of
                // 300 give a height of 150.
                if ((edge & (GROW_LEFT | GROW_RIGHT)) == 0) {
                    r.right = r.left + r.height() * aspect;
                } else if ((edge & GROW_TOP) != 0) {
                    r.top = r.bottom - r.width() / aspect;
                } else {
                    r.bottom = r.top + r.width() / aspect;
                }
            }
            // Clips the result to the image; RectF.intersect leaves r unchanged when there is no
            // overlap.
            r.intersect(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
            // A frame smaller than MIN_SIZE on either side is discarded, leaving the previous one.
            if (r.width() >= MIN_SIZE && r.height() >= MIN_SIZE) {
                cropRect.set(r);
            }
        }
        context.invalidate();
    }
}
