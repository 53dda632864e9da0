/*
 * Pages horizontally: each child is measured at the pager's width and laid out at i * width, and
 * moving between pages changes the view's own scroll X. onInterceptTouchEvent takes the gesture
 * once the finger passes the touch slop. onTouchEvent then drags with scrollBy and, on release,
 * picks a page by fling velocity or by nearest position. The page change is animated through
 * Scroller, which computeScroll advances frame by frame. curScreen is shared by layout, snapping
 * and the dot bitmap that updateTag rebuilds.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * 横向分页的容器（表情面板）：每个子 View 占一页，左右滑动翻页，
 * setTagImage 给出的 ImageView 上画出页码圆点
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Fling threshold in pixels per second, matching computeCurrentVelocity(1000).
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float downX;
    private boolean dragging;
    private int curScreen;
    private ImageView tagImage;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTagImage(ImageView imageView) {
        tagImage = imageView;
        updateTag();
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is forced to the pager's width, while the height spec passes through;
            // the tallest child then sets the pager height via resolveSize.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Reapplies the page offset after each layout so a size change keeps the current page
        // aligned.
        scrollTo(curScreen * width, 0);
    }

    public void snapToScreen(int screen) {
        // Clamps to existing pages: with 3 children, 5 becomes 2 and -1 becomes 0; with no
        // children the target is 0.
        int target = Math.max(0, Math.min(screen, getChildCount() - 1));
        int delta = target * getWidth() - getScrollX();
        // Duration is 2 ms per pixel, capped at 500 ms: a delta of 120 takes 240 ms, a delta of
        // 720 takes 500 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
        // curScreen changes when the animation starts, so the dots show the target page at once.
        curScreen = target;
        updateTag();
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; while the scroller is active, each frame moves the view and posts
        // another redraw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A down during a running animation is intercepted at once so the moving page can
                // be caught.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position, not the last one, so a slow drag still adds up
                // past the slop.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                // Up, cancel and other actions end interception.
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily per gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes the delta positive, so the content scrolls toward the
                // next page.
                scrollBy((int) (lastX - event.getX()), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Positive velocity means the finger flung right, which goes back one page; no
                // move past the first or last page.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else if (getWidth() > 0) {
                    // Nearest page: width 720 and scrollX 400 give (400 + 360) / 720 = 1, while
                    // scrollX 300 gives 660 / 720 = 0. The width check prevents dividing by zero
                    // before layout.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        // Every event is consumed so the whole gesture stays here.
        return true;
    }

    /**
     * 在页码图片上画出每页一个圆点，当前页的圆点为深色
     */
    private void updateTag() {
        int count = getChildCount();
        if (tagImage == null || count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int dot = (int) (6 * density);
        int gap = (int) (8 * density);
        // Width is the dots plus the gaps between them: 3 pages at density 2 give 12 px dots and
        // 16 px gaps, so 3*12 + 2*16 = 68 px wide and 12 px high.
        Bitmap bitmap = Bitmap.createBitmap(count * dot + (count - 1) * gap, dot, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < count; i++) {
            paint.setColor(i == curScreen ? Color.rgb(0x66, 0x66, 0x66) : Color.rgb(0xcc, 0xcc, 0xcc));
            // Dot i is centered at i*(dot+gap) + dot/2, with radius dot/2.
            canvas.drawCircle(i * (dot + gap) + dot / 2f, dot / 2f, dot / 2f, paint);
        }
        tagImage.setImageBitmap(bitmap);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Rebuilding on each added child keeps the dot count equal to the page count.
        updateTag();
    }
}
