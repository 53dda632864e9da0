package cn.com.belterix.clover.view;

import java.util.List;

import android.os.Bundle;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;

import com.torrevio.view.BaseActivity;

/**
 * The host's account information as a screen of its own: it holds PerfectInfoFragment in
 * fragment_container, like the main screen does.
 */
public class PersonalInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_personal_info);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, PerfectInfoFragment.newInstance(
							getIntent().getStringExtra("tel"), getIntent().getStringExtra("userName")))
					.commit();
		}
	}

	/** The chat records of the host as the server's synchronizationChatRecord returns them. */
	public static class ChatListFragment {

		public static class ChatListResult {
			public List<ChatBean> list;
		}

		/** One record: msg_id, the XmppBean JSON in msg, scrq in seconds, sender fid and name, receiver tid. */
		public static class ChatBean {
			public String msg_id;
			public String msg;
			public long scrq;
			public String name;
			public long fid;
			public String tid;
		}
	}
}
