/*
 * Adds two loading states to a ListView. A header whose inner content grows as the finger drags
 * down at the top starts a refresh once released past 60dp, and it stays open at that height until
 * stopRefresh. A footer starts the next page load when the user scrolls it into view or taps it.
 * The refreshing and loadingMore flags keep each action from starting twice. The list is its own
 * scroll listener and forwards every event to the caller's listener.
 */
package cn.com.belterix.clover.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header that refreshes and a footer that loads the next page.
 * The header is added with addHeaderView, so callers subtract getHeaderViewsCount() from
 * item positions.
 */
public class IXListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag distance is divided by this: moving the finger 90px grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;

	private LinearLayout headerView;
	private View headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	/**
	 * 60dp: the pull needed to trigger a refresh and the header height while refreshing.
	 */
	private int headerHeight;

	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerHint;

	private boolean enablePullRefresh;
	private boolean enablePullLoad;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean loadFailed;
	/**
	 * Screen coordinates, unaffected by the list content moving under the finger; -1 means no
	 * gesture has been seen yet.
	 */
	private float lastY = -1;
	private int scrollState = SCROLL_STATE_IDLE;
	private OnScrollListener outScrollListener;

	public IXListView(Context context) {
		super(context);
		init(context);
	}

	public IXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerHeight = pad * 5;

		headerView = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerHint = new TextView(context);
		headerHint.setPadding(pad, 0, 0, 0);
		content.addView(headerProgress);
		content.addView(headerHint);
		headerContent = content;
		// Only this inner content's height changes; setVisibleHeight(0) starts it collapsed.
		headerView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerView.setGravity(Gravity.BOTTOM);
		setVisibleHeight(0);
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerHint = new TextView(context);
		footerHint.setPadding(pad, 0, 0, 0);
		footerView.addView(footerProgress);
		footerView.addView(footerHint);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap loads a page or retries a failed one; startLoadMore decides which taps
				// count.
				startLoadMore();
			}
		});
		footerView.setVisibility(View.GONE);

		// super is needed because this class's setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// The footer is added once, before the adapter, so that it wraps the adapter.
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outScrollListener = l;
	}

	/** Enables pulling down to refresh; the listener runs on each refresh. */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
		// A null listener turns pull-to-refresh off.
		enablePullRefresh = listener != null;
	}

	/** Enables loading more at the end of the list; the listener runs on each load. */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		enablePullLoad = listener != null;
		loadingMore = false;
		loadFailed = false;
		// Each call resets the load state and sets the footer to tap to load more.
		showFooter(false, "点击加载更多");
		footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
	}

	public void disablePullLoad() {
		enablePullLoad = false;
		loadingMore = false;
		footerView.setVisibility(View.GONE);
	}

	public void disablePullRefreash() {
		enablePullRefresh = false;
		if (!refreshing) {
			// A running refresh keeps its header until stopRefresh collapses it.
			setVisibleHeight(0);
		}
	}

	/** Shows the refreshing header and runs the refresh listener, as if the user pulled. */
	public void startRefresh() {
		if (refreshListener == null) {
			return;
		}
		// The flag is set before the listener runs, so a listener that calls stopRefresh at once
		// leaves the header collapsed, and pulls are ignored meanwhile.
		refreshing = true;
		setSelection(0);
		setVisibleHeight(headerHeight);
		showHeader(true, "正在刷新...");
		refreshListener.onRefresh();
	}

	public void stopRefresh() {
		refreshing = false;
		resetHeaderHeight();
	}

	public void stopLoadMore() {
		loadingMore = false;
		// Footer visibility is left as it is; only the hint and spinner change.
		if (enablePullLoad) {
			showFooter(false, "点击加载更多");
		}
	}

	/** Marks the last page load as failed; a tap on the footer tries it again. */
	public void setLoadFailed() {
		loadingMore = false;
		loadFailed = true;
		footerView.setVisibility(View.VISIBLE);
		showFooter(false, "加载失败，点击重试");
	}

	public void resetHeaderHeight() {
		if (refreshing) {
			setVisibleHeight(headerHeight);
		} else {
			setVisibleHeight(0);
		}
	}

	private void startLoadMore() {
		// A failed load may be retried even when loading is disabled, and a retry turns loading
		// back on.
		if (loadingMore || refreshing || loadMoreListener == null || (!enablePullLoad && !loadFailed)) {
			return;
		}
		enablePullLoad = true;
		loadFailed = false;
		loadingMore = true;
		showFooter(true, "正在加载...");
		loadMoreListener.onLoadMore();
	}

	private void showHeader(boolean progress, String hint) {
		headerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		headerHint.setText(hint);
	}

	private void showFooter(boolean progress, String hint) {
		footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		footerHint.setText(hint);
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Negative heights, as when the finger pushes back up past zero, clamp to 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only a pull at the top, with the header open or the finger moving down, resizes the
			// header; returning true keeps the list from scrolling meanwhile. E.g. from 0, a 36px
			// move makes it 20px tall.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				showHeader(false, getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		// Any other action, up and cancel included, ends the gesture: past 60dp starts a refresh,
		// otherwise the header snaps to 0, or to its full height while refreshing.
		default:
			lastY = -1;
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& getVisibleHeight() > headerHeight) {
				startRefresh();
			} else {
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		loadMoreAtFooter();
		if (outScrollListener != null) {
			outScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		loadMoreAtFooter();
		if (outScrollListener != null) {
			outScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * The user's scroll or pull that brings the footer in loads the next page, unless the last load
	 * failed; the footer shown by a layout alone, as when the rows fit, loads nothing.
	 */
	private void loadMoreAtFooter() {
		if (scrollState != SCROLL_STATE_IDLE && enablePullLoad && !loadFailed
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount() && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}
}
