/*
 * Looks through AppContext's notice items for the one whose id, as a string, equals the "NOTICEID"
 * extra, and shows it in a NoticeDetailFragment. If no item matches, the activity warns and
 * closes. The header's back button also closes it.
 */
package cn.com.belterix.clover.view;

import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.fragment.NoticeDetailFragment;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * One notice ("NOTICEID", from the host's notice list) shown on its own.
 */
public class TweetNoticeView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_notice);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra gives null here. equals then never matches, so the "not found" branch
		// runs.
		String noticeId = getIntent().getStringExtra("NOTICEID");
		TweetItem notice = null;
		List<TweetItem> items = AppContext.getInstance().getNoticeItems();
		// The loop does not break on a match. With duplicate ids the last match wins, and a null
		// list leaves notice null.
		for (int i = 0; items != null && i < items.size(); i++) {
			// The id is turned into a string so it can match the string extra: an id of 42 matches
			// "42".
			if (String.valueOf(items.get(i).getId()).equals(noticeId)) {
				notice = items.get(i);
			}
		}
		if (notice == null) {
			FoxToast.showWarning(this, R.string.notice_not_found, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// On recreation the fragment manager restores the existing fragment. Replacing it again
		// would swap it for a fresh one. The notice is still looked up each time, so a notice that
		// has disappeared closes the screen even after a restore.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, NoticeDetailFragment.newInstance(notice, null)).commit();
		}
	}
}
