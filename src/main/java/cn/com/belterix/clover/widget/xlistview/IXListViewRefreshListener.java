package cn.com.belterix.clover.widget.xlistview;

/** Called when the list is pulled down far enough, or refreshed by code through startRefresh. */
public interface IXListViewRefreshListener {
	void onRefresh();
}
