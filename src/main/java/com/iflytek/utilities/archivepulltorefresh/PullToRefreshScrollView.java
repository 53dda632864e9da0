/*
 * Concrete pull container whose scrollable view is an ArchiveScrollView; its top and bottom tests
 * are based on that view's scroll position.
 */
package com.iflytek.utilities.archivepulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.utilities.ArchiveScrollView;

/**
 * 成长档案页的下拉刷新、上拉加载更多，内部是 ArchiveScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ArchiveScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ArchiveScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ArchiveScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ArchiveScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With no child, pulling up is always allowed; otherwise the bottom is reached when
        // scrollY plus the visible height covers the child, e.g. child 2000, height 800 and
        // scrollY 1200 give 2000 >= 2000.
        return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
    }
}
