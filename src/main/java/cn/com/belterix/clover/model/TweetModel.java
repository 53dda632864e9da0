package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;

import java.util.Iterator;
import java.util.List;

/**
 * The notices kept on the device.
 */
public class TweetModel {

	/**
	 * A notice was deleted on the server: it leaves the kept list, and the cached list is dropped
	 * so that it is loaded again.
	 */
	public void refreshOTweetCache(String id) {
		AppContext app = AppContext.getInstance();
		List<TweetItem> items = app.getNoticeItems();
		synchronized (items) {
			for (Iterator<TweetItem> it = items.iterator(); it.hasNext();) {
				if (id != null && id.equals(it.next().getId())) {
					it.remove();
				}
			}
		}
		app.getCacheUtils().deleteCache(app.getNotificationTweetCacheName());
	}
}
