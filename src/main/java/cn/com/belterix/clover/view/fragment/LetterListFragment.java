/*
 * Loads letters on an AsyncTask. It reads the XMPP account's messages from the chat database,
 * newest transtime first, and keeps those with a nonzero sys and a sysType listed in
 * Constants.letter. With needUpdateStatus the task also marks each letter type read and lowers
 * letterCounter by the number changed, never below 0. onPostExecute then refreshes the controller.
 * The adapter shows each letter's name, message and time.
 */
package cn.com.belterix.clover.view.fragment;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.torrevio.view.BaseFragment;
import com.utils.CollectionUtils;
import com.utils.DateUtils;

/**
 * The host's letters (system messages of the Constants.letter types), newest first. With
 * setNeedUpdateStatus(true) opening the list marks them read and clears the letter badge.
 */
public class LetterListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Read on the background thread, so set it before the view is created, because the task starts
	 * in onCreateView.
	 */
	private boolean needUpdateStatus;
	private final List<XmppMsg> letters = new ArrayList<XmppMsg>();
	private LetterAdapter adapter;
	private TextView tvEmpty;

	public void setNeedUpdateStatus(boolean needUpdateStatus) {
		this.needUpdateStatus = needUpdateStatus;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_letter_list, null);
		view.findViewById(R.id.header_back).setOnClickListener(this);
		tvEmpty = (TextView) view.findViewById(R.id.letter_empty);
		ListView listView = (ListView) view.findViewById(R.id.letter_list);
		adapter = new LetterAdapter();
		listView.setAdapter(adapter);
		// Given the application context, so the database work does not hold the activity.
		new LoadTask(getActivity().getApplicationContext()).execute();
		return view;
	}

	@Override
	public void onClick(View v) {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<XmppMsg>> {
		private final Context context;

		LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<XmppMsg> doInBackground(Void... params) {
			List<XmppMsg> result = new ArrayList<XmppMsg>();
			// With no letter types configured, the task returns an empty list without touching the
			// database or the read state.
			if (Constants.letter.length == 0) {
				return result;
			}
			String account = NativeUtils.getInstance(context).getXmppAccountId();
			// Only the account is filtered in the query. The sys and sysType filter runs in memory
			// below.
			Selector selector = Selector.from(XmppMsg.class)
					.where(WhereBuilder.b())
					.and("userid", "=", account)
					.orderBy("transtime", true);
			try {
				List<XmppMsg> msgs = DbManager.getChatDbUtils(context).findAll(selector);
				if (msgs != null) {
					for (XmppMsg msg : msgs) {
						// A message with sys 0 is skipped whatever its type. One with sys 1 is
						// kept only if its sysType is in Constants.letter.
						if (msg.getSys() != 0 && CollectionUtils.isContain(Constants.letter, msg.getSysType())) {
							result.add(msg);
						}
					}
				}
			} catch (DbException e) {
				Log.e("LetterListFragment", "load letters failed", e);
				// Null marks a failed load. Marking as read is skipped, and onPostExecute hides
				// the empty text instead of showing "no letters".
				return null;
			}
			if (needUpdateStatus) {
				int count = 0;
				XmppDbTool db = XmppDbTool.getInstance(context);
				for (String sysType : Constants.letter) {
					// Adds up what updateAllHistoryReadState returns for each letter type.
					count += db.updateAllHistoryReadState(null, null, sysType, 1);
				}
				// Floored at 0: a counter of 3 with 5 updated becomes 0, not -2.
				XmppMsgController.letterCounter.set(Math.max(0, XmppMsgController.letterCounter.get() - count));
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<XmppMsg> result) {
			// The fragment may have been detached while the task ran, so the views are not touched
			// then.
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				tvEmpty.setVisibility(View.GONE);
				return;
			}
			letters.clear();
			letters.addAll(result);
			adapter.notifyDataSetChanged();
			tvEmpty.setVisibility(letters.isEmpty() ? View.VISIBLE : View.GONE);
			if (needUpdateStatus) {
				// Runs only in the mode that marks letters read, after the list has been shown.
				XmppMsgController.Factory.create(0).refresh();
			}
		}
	}

	private class LetterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return letters.size();
		}

		@Override
		public Object getItem(int position) {
			return letters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter, parent, false);
			}
			XmppMsg msg = letters.get(position);
			((TextView) convertView.findViewById(R.id.item_letter_title)).setText(msg.getName());
			((TextView) convertView.findViewById(R.id.item_letter_content)).setText(msg.getMessage());
			((TextView) convertView.findViewById(R.id.item_letter_time)).setText(
					msg.getTranstime() == null ? "" : DateUtils.getDateToStr(msg.getTranstime().getTime()));
			return convertView;
		}
	}
}
