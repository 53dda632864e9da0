/*
 * Wraps a scrollable child, built by the subclass, between two indicator TextViews that start at
 * zero height. Vertical drags at the child's top or bottom become pull-to-refresh or load-more
 * gestures. onInterceptTouchEvent watches each gesture and, once the drag passes the touch slop in
 * a direction the subclass reports as ready, claims the rest of the gesture for onTouchEvent.
 * onTouchEvent grows the matching indicator by the damped drag distance; on release past the
 * trigger distance it sets refreshing and calls the listener. The indicator stays open, and all
 * touches pass through to the child, until onRefreshComplete clears the state.
 */
package com.iflytek.utilities.archivepulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包着一个可滚动 View 的容器：滚到顶部后下拉刷新，滚到底部后上拉加载更多。
 * 布局中写在它里面的子 View 会放进可滚动的 View 中；数据加载完后调用 onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Damping divisor: the indicator grows half as fast as the finger moves.
     */
    private static final float FRICTION = 2.0f;
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener2<T> listener;
    /**
     * Direction claimed by the current gesture; set in onInterceptTouchEvent and reset on each
     * ACTION_DOWN and in onRefreshComplete.
     */
    private int pulling = NONE;
    /**
     * True from a successful release until onRefreshComplete; while it is set, both touch handlers
     * return false so the child scrolls normally.
     */
    private boolean refreshing;
    /**
     * Y of the ACTION_DOWN; it is not moved when the drag is claimed, so the slop distance counts
     * toward the pull.
     */
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels; for example, at density 3 this is 180 px, so with FRICTION 2 the finger
        // must travel more than 360 px to trigger.
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = createIndicator(context);
        footer = createIndicator(context);
        // Built before the three super.addView calls so that the overridden addView, used for
        // children inflated later, can forward to it.
        refreshableView = createRefreshableView(context, attrs);
        // super.addView skips the override that forwards to the scrollable view; the header and
        // footer start at height 0, and the scrollable view, with weight 1 and height 0, takes all
        // remaining space.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        return tv;
    }

    /**
     * Called from this class's constructor, before the subclass's own field initializers have run,
     * so it must not rely on them.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可滚动的 View 已在顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可滚动的 View 已在底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 刷新或加载结束，收起提示
     */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = NONE;
        setIndicatorHeight(header, 0);
        setIndicatorHeight(footer, 0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 布局中的子 View 放进可滚动的 View
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // When the scrollable view is not a ViewGroup, the child is placed in this layout
            // after the footer.
            super.addView(child, index, params);
        }
    }

    private void setIndicatorHeight(TextView indicator, int height) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        // Negative drag distances clamp to 0, which collapses the indicator.
        lp.height = Math.max(0, height);
        indicator.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh no gesture is intercepted, and pulling keeps its value until
        // onRefreshComplete.
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy is a downward drag; once this method returns true, the rest of the
                // gesture goes to onTouchEvent and this method is not called again for it.
                float dy = ev.getY() - downY;
                if (dy > touchSlop && isReadyForPullStart()) {
                    pulling = PULL_DOWN;
                } else if (dy < -touchSlop && isReadyForPullEnd()) {
                    pulling = PULL_UP;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child, which receives ACTION_CANCEL.
        return pulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events that arrive while no pull is claimed, such as touches the child did not consume,
        // are declined.
        if (refreshing || pulling == NONE) {
            return false;
        }
        // Pull length along the claimed direction, halved by FRICTION: a 300 px downward move from
        // downY in PULL_DOWN gives 150, and moving back past downY gives a negative value that
        // setIndicatorHeight clamps to 0.
        int distance = (int) ((pulling == PULL_DOWN ? event.getY() - downY : downY - event.getY()) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pulling == PULL_DOWN) {
                    // The label switches to the release prompt once the pull exceeds
                    // triggerDistance.
                    header.setText(distance > triggerDistance ? "松开刷新" : "下拉刷新");
                    setIndicatorHeight(header, distance);
                } else {
                    footer.setText(distance > triggerDistance ? "松开加载更多" : "上拉加载更多");
                    setIndicatorHeight(footer, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a listener nothing is started and the indicator just collapses.
                if (distance > triggerDistance && listener != null) {
                    refreshing = true;
                    if (pulling == PULL_DOWN) {
                        header.setText("正在刷新...");
                        // The indicator is held at triggerDistance while the caller loads;
                        // onRefreshComplete collapses it.
                        setIndicatorHeight(header, triggerDistance);
                        listener.onPullDownToRefresh(this);
                    } else {
                        footer.setText("正在加载...");
                        setIndicatorHeight(footer, triggerDistance);
                        listener.onPullUpToRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                // Other actions are consumed so the claimed gesture keeps arriving here.
                return true;
        }
    }
}
