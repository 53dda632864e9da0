/*
 * Wraps the inflated grid with a refresh header above and a load-more footer below, both added in
 * onFinishInflate. A downward drag past the touch slop while the grid is at its top is
 * intercepted, and onTouchEvent then tracks the pull and starts a refresh on release past the
 * threshold. headerRefreshing blocks new pulls and footer loads until onHeaderRefreshComplete;
 * footerLoading blocks repeat loads until stopLoadMore, disPullLoad or onLoadMoreFailed.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout around a grid (its child in the layout file) with a refresh header that
 * appears when the grid is pulled down from its top, and a load-more footer that the screen
 * shows when the grid reaches its end.
 */
public class PullToRefreshGridView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshGridView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshGridView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private LinearLayout footer;
	private TextView footerText;
	private ProgressBar footerProgress;
	private AdapterView<?> adapterView;
	private boolean headerRefreshing;
	private boolean footerLoading;
	private boolean footerEnabled;
	private float downY;
	private int pullDistance;
	private final int touchSlop;
	private final int threshold;

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A pull must go past 60 dp; at density 2.0 that is 120 pixels.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = row(context);
		// These casts rely on row adding the progress bar first and the text second.
		headerProgress = (ProgressBar) header.getChildAt(0);
		headerText = (TextView) header.getChildAt(1);
		footer = row(context);
		footerProgress = (ProgressBar) footer.getChildAt(0);
		footerText = (TextView) footer.getChildAt(1);
		// A footer tap loads again, which is how the failed state retries; showFootView ignores it
		// while loading.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFootView();
			}
		});
	}

	private static LinearLayout row(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		row.addView(text);
		row.setVisibility(GONE);
		return row;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are AdapterViews the last one is kept; with none, atTop always
		// answers true.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// Header and footer join the layout only here, so the view must be inflated from a layout
		// file; built in code it gets neither.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	/** Enables loading more; showFootView then loads the next page. */
	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
		footerEnabled = listener != null;
	}

	/** Shows the refreshing header and runs the refresh, as if the grid were pulled. */
	public void headerRefreshing() {
		// Set before the listener runs, so a listener that finishes at once through
		// onHeaderRefreshComplete leaves it cleared.
		headerRefreshing = true;
		header.setVisibility(VISIBLE);
		headerProgress.setVisibility(VISIBLE);
		headerText.setText("正在刷新...");
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		header.setVisibility(GONE);
	}

	/** Shows the loading footer and loads the next page, unless loading more is off or running. */
	public void showFootView() {
		if (!footerEnabled || footerLoading || headerRefreshing || footerListener == null) {
			return;
		}
		footerLoading = true;
		footer.setVisibility(VISIBLE);
		footerProgress.setVisibility(VISIBLE);
		footerText.setText("正在加载...");
		footerListener.onFooterRefresh(this);
	}

	public void stopLoadMore() {
		footerLoading = false;
		footer.setVisibility(GONE);
	}

	/** There is nothing more to load. */
	public void disPullLoad() {
		// Loading more stays off until setOnFooterRefreshListener is called again with a listener.
		footerEnabled = false;
		footerLoading = false;
		footer.setVisibility(GONE);
	}

	/** The last page failed; a tap on the footer tries again. */
	public void onLoadMoreFailed() {
		footerLoading = false;
		footer.setVisibility(VISIBLE);
		footerProgress.setVisibility(GONE);
		footerText.setText("加载失败，点击重试");
	}

	private boolean atTop() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is showing and its top edge is not above the grid's top
		// padding.
		return adapterView.getFirstVisiblePosition() == 0 && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only a downward move past the slop from the recorded down point is taken, and only
			// with a header listener and no refresh running; once taken, the rest of the gesture
			// goes to onTouchEvent.
			return !headerRefreshing && headerListener != null && ev.getY() - downY > touchSlop && atTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (headerRefreshing) {
				return true;
			}
			// Measured from the down point: with a 120-pixel threshold, a 150-pixel drag shows the
			// release label and a 100-pixel one the pull label.
			pullDistance = (int) (ev.getY() - downY);
			header.setVisibility(VISIBLE);
			headerProgress.setVisibility(GONE);
			headerText.setText(pullDistance > threshold ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release, so a cancelled pull past the threshold still
			// refreshes; pullDistance is then reset for the next gesture.
			if (pullDistance > threshold) {
				headerRefreshing();
			} else if (!headerRefreshing) {
				header.setVisibility(GONE);
			}
			pullDistance = 0;
			return true;
		default:
			// Consuming every other action, down included, keeps the rest of a gesture that starts
			// on this layout's own area coming here.
			return true;
		}
	}
}
