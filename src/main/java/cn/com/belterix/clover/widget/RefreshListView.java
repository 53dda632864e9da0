/*
 * Watches two gestures on a list whose row 0 is a non-selectable header holding a small spinner. A
 * downward drag that starts while row 0 is on screen and ends more than 50dp lower calls
 * loadMoreData. A scroll that brings the last row into view calls refreshingData, unless bottom
 * loading was turned off. Both go through startLoadingAnimation, whose loading flag blocks a
 * second start until refreshingDataComplete clears it.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that loads older items when pulled down at its top (loadMoreData, the older items go
 * above) and newer ones when it reaches its end (refreshingData), unless
 * noMoreDataToBeLoaded was called. The header's spinner shows while either runs, until
 * refreshingDataComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnTaskDoingListener {
		void refreshingData(RefreshListView view);

		void loadMoreData(RefreshListView view);
	}

	private final LinearLayout header;
	private final ProgressBar spinner;
	private OnTaskDoingListener listener;
	private boolean loading;
	private boolean bottomLoadEnabled = true;
	private float downY = -1;
	private final int threshold;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50dp in pixels: at density 2.0 a drag must cover more than 100px.
		threshold = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		header.addView(spinner);
		spinner.setVisibility(GONE);
		addHeaderView(header, null, false);
		// The list is its own scroll listener, so a later setOnScrollListener call replaces it and
		// stops end-of-list loading.
		setOnScrollListener(this);
	}

	public void setOnTaskDoingListener(OnTaskDoingListener listener) {
		this.listener = listener;
	}

	public void showHeaderView() {
		header.setVisibility(VISIBLE);
	}

	/** Shows the spinner of a load started by the screen itself. */
	public void startLoadingAnimation() {
		loading = true;
		spinner.setVisibility(VISIBLE);
	}

	public void noMoreDataToBeLoaded() {
		bottomLoadEnabled = false;
	}

	public void refreshingDataComplete() {
		loading = false;
		spinner.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a drag that did not start at the top, so ACTION_UP ignores it.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > threshold && !loading && listener != null) {
				startLoadingAnimation();
				listener.loadMoreData(this);
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Needs a data row beyond the header and the header scrolled off (firstVisibleItem > 0),
		// so a list that fits on one screen never fires; e.g. 21 rows, first 15, 6 visible gives
		// 21 >= 21 and loads.
		if (bottomLoadEnabled && !loading && listener != null && totalItemCount > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && firstVisibleItem > 0) {
			startLoadingAnimation();
			listener.refreshingData(this);
		}
	}
}
