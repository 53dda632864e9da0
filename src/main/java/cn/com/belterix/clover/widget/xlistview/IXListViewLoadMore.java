package cn.com.belterix.clover.widget.xlistview;

/** Called when the list reaches its footer while loading more is enabled. */
public interface IXListViewLoadMore {
	void onLoadMore();
}
