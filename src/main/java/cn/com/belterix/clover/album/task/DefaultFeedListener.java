/*
 * A FeedListener for screens. It toasts a failed task's message through FoxToast and falls back to
 * the ex_network_error string when the exception carries no message.
 */
package cn.com.belterix.clover.album.task;

import android.view.View;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.widget.FoxToast;

/**
 * Shows a failed task's message over the given view's screen.
 */
public class DefaultFeedListener implements BaseTask.FeedListener {

	private final View view;

	public DefaultFeedListener(View view) {
		this.view = view;
	}

	@Override
	public void onFeed(AlbumConnectException exception) {
		// Nothing is shown when there is no view or no context to show the toast in.
		if (view == null || view.getContext() == null)
			return;
		String message = exception.getMessage();
		// An empty message counts as missing. For example, a wrapped exception whose message is ""
		// still shows the generic network error.
		if (message == null || message.length() == 0)
			message = view.getContext().getString(R.string.ex_network_error);
		FoxToast.showException(view.getContext(), message, Toast.LENGTH_SHORT);
	}
}
