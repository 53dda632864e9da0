/*
 * Builds the header and footer in code during init. The pull distance is stored as the layout
 * height of headerContent, and headerState moves from NORMAL to READY to REFRESHING. The footer
 * uses the pullLoading flag so only one load runs at a time. The ListView's own scroll listener
 * slot is held by this object, and outside listeners are stored and called from onScroll and
 * onScrollStateChanged. onTouchEvent grows the header while the first row is showing and, on
 * release, starts a refresh or collapses the header.
 */
package com.iflytek.utilities.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉加载更多的 ListView。
 * 下拉头部超过一定高度后松开即刷新；滚动到底部停下时加载更多（也可点击底部）。
 * 数据加载完后调用 stopRefresh / stopLoadMore 复位。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新、加载更多的监听 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this: a 90 px pull grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private IXListViewListener listener;
    /**
     * Gets the forwarded callbacks, because the real listener slot is held by this view.
     */
    private OnScrollListener scrollListener;

    private LinearLayout headerView;
    private LinearLayout headerContent;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * The header must be taller than this (60 dp) to reach READY.
     */
    private int headerTriggerHeight;
    private int headerState = STATE_NORMAL;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;
    private boolean footerAdded;

    private boolean enablePullRefresh = true;
    private boolean enablePullLoad;
    private boolean pullLoading;
    /**
     * -1 means no position is tracked; it is reset at the end of each gesture.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        // Calls super directly because the override below only stores an outside listener.
        super.setOnScrollListener(this);
        headerTriggerHeight = dp(60);

        headerView = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setPadding(dp(8), 0, 0, 0);
        headerText.setText("下拉刷新");
        headerContent.addView(headerProgress);
        headerContent.addView(headerText);
        // The content starts at zero height, so the header row exists but takes no space until
        // pulled.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);

        // 底部的内容放在一层容器里：ListView 不理会条目本身的 GONE，容器会
        footerView = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, dp(12), 0, dp(12));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerText = new TextView(context);
        footerText.setPadding(dp(8), 0, 0, 0);
        footerText.setText("查看更多");
        footerContent.addView(footerProgress);
        footerContent.addView(footerText);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerContent.setVisibility(View.GONE);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            // Added only on the first setAdapter call, so calling setAdapter again does not stack
            // footers.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE hides the text but keeps the content in layout; the height collapses unless a
        // refresh is running.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable && headerState != STATE_REFRESHING) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling also clears any unfinished load flag and resets the footer text.
            pullLoading = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(false);
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    /**
     * 显示刷新状态并通知监听刷新数据
     */
    public void startRefresh() {
        if (enablePullRefresh) {
            // A refresh started in code shows the header at trigger height without a pull; the
            // listener is told even when pull refresh is off.
            setHeaderHeight(headerTriggerHeight);
            setHeaderState(STATE_REFRESHING);
            // Scrolls to the top so the header is visible.
            setSelection(0);
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        setHeaderState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        pullLoading = false;
        setFooterState(false);
    }

    private void startLoadMore() {
        // No second load starts while one runs or during a refresh; stopLoadMore clears
        // pullLoading again.
        if (!enablePullLoad || pullLoading || headerState == STATE_REFRESHING) {
            return;
        }
        pullLoading = true;
        setFooterState(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setFooterState(boolean loading) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerText.setText(loading ? "正在加载..." : "查看更多");
    }

    private int getHeaderHeight() {
        // Reads the requested height from the layout params, not the measured height, so it
        // returns the last set value at once.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamps negatives: pushing up more than the header's height collapses it to 0.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        headerState = state;
        headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_REFRESHING) {
            headerText.setText("正在刷新...");
        } else if (state == STATE_READY) {
            headerText.setText("松开刷新数据");
        } else {
            headerText.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no position is tracked, the first event seeds it so its delta is zero.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is not shifted by the list moving under the finger.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header changes only while the top row is showing and either the header is
                // already open or the finger moves down, so a move up shrinks an open header.
                if (enablePullRefresh && headerState != STATE_REFRESHING && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: header 40 px with a 36 px move gives 40 + 20 = 60, which is not
                    // above 60, so the state stays NORMAL.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderHeight() > headerTriggerHeight ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                    // Consuming the move keeps the ListView from scrolling its rows while the
                    // header is being pulled.
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture. READY starts a refresh and
                // keeps the header open; otherwise an open header collapses.
                lastY = -1;
                if (enablePullRefresh && headerState == STATE_READY) {
                    startRefresh();
                } else if (headerState != STATE_REFRESHING && getHeaderHeight() > 0) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滚动到底部停下时加载更多
        if (scrollState == SCROLL_STATE_IDLE && enablePullLoad && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
