package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.UIUtils;

import com.tools.ImageSpanUtils;
import com.torrevio.view.BaseFragment;
import com.utils.DateUtils;

/**
 * One page of the notice pager: the notice's title, author, time, words and how many have read
 * it. The page opened first carries the callback its screen runs when that notice is deleted.
 */
public class NoticeDetailFragment extends BaseFragment {

	/** Run by the notice screen once the notice of this page is deleted. */
	public interface NoticeDeletedCallBack {
		void onDeleted(TweetItem deletedItem);
	}

	private static final String KEY_ITEM = "item";

	private NoticeDeletedCallBack deletedCallBack;

	public static NoticeDetailFragment newInstance(TweetItem item, NoticeDeletedCallBack callBack) {
		NoticeDetailFragment fragment = new NoticeDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_ITEM, item);
		fragment.setArguments(args);
		fragment.deletedCallBack = callBack;
		return fragment;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice_detail, null);
		TweetItem item = (TweetItem) getArguments().getSerializable(KEY_ITEM);
		((TextView) view.findViewById(R.id.notice_detail_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.notice_detail_owner)).setText(item.getOwenerName());
		((TextView) view.findViewById(R.id.notice_detail_date)).setText(
				item.getCreateDate() == null ? "" : DateUtils.getDateToStr(item.getCreateDate().getTime()));
		if (item.getWords() != null) {
			new ImageSpanUtils().setImgTextView((TextView) view.findViewById(R.id.notice_detail_words),
					UIUtils.getEscapeHtml(item.getWords()));
		}
		((TextView) view.findViewById(R.id.notice_detail_read)).setText(
				getString(R.string.notice_detail_read_count, item.getReadCount(), item.getNotReadCount()));
		return view;
	}
}
