/*
 * Shows the platform's apps page by page in a pull-to-refresh list. Each time the screen resumes
 * it starts a refresh, and onRefresh calls load(1). Reaching the end calls onLoadMore, which calls
 * load(page + 1). load parses the reply into ClassApp items: page 1 replaces the shared apps list,
 * later pages append to it, and page advances only after a successful parse. A page shorter than
 * LIMIT turns load-more off. The adapter and the click handler both read apps, so the same index
 * picks the same app in each.
 */
package cn.com.belterix.clover.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torrevio.view.BaseActivity;
import com.utils.BitmapManager;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cz.msebera.android.httpclient.Header;

/**
 * The app store: the platform's apps page by page (AppApi.getAppListNew), each with whether the
 * host has added it; a tap opens AppDetailsActivity, where it is added or removed.
 */
public class AppStoreActivity extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore,
		AdapterView.OnItemClickListener {

	/**
	 * Page size sent to the server; a reply with fewer items than this is taken as the last page.
	 */
	private static final int LIMIT = 20;

	/**
	 * Backs both the adapter and onItemClick; page 1 replaces its contents and later pages extend
	 * it.
	 */
	private final List<ClassApp> apps = new ArrayList<ClassApp>();
	private IXListView listView;
	private AppAdapter adapter;
	private BitmapManager bitmapManager;
	/**
	 * The last page that loaded successfully; a failed request leaves it as it was, so the next
	 * load-more asks for the same page again.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_app_store);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bitmapManager = AppContext.getInstance().getBitmapManager();
		listView = (IXListView) findViewById(R.id.app_store_list);
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Only pull-to-refresh starts enabled; load-more is switched on later by load, after a
		// full page arrives.
		listView.setPullRefreshEnable(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An app added or removed in the details shows its new state.
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		// Example: after pages 1 and 2 have loaded, page is 2, so this asks for page 3.
		load(page + 1);
	}

	/**
	 * The reply is {code, data:{resultEntity:[{appKey, shortName, icon, appStatus}]}}, appStatus
	 * "1" for an app the host has added, "0" otherwise, "-1" when not authorised.
	 */
	private void load(final int loadPage) {
		new AppApiImpl().getAppListNew(null, null, null, loadPage, LIMIT, this, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				List<ClassApp> result = new ArrayList<ClassApp>();
				try {
					// A missing "data" object throws and is routed to onFailure; a missing
					// resultEntity gives null, and the loop then yields an empty page.
					JSONArray list = new JSONObject(response).getJSONObject("data").optJSONArray("resultEntity");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						ClassApp app = new ClassApp();
						app.setId(item.optString("appKey"));
						app.setName(item.optString("shortName"));
						app.setIcon(item.optString("icon"));
						// The icon URL fills both icon and img; the adapter draws img.
						app.setImg(item.optString("icon"));
						// An absent appStatus counts as "0", shown as not added.
						app.setAppStatus(item.optString("appStatus", "0"));
						result.add(app);
					}
				} catch (Exception e) {
					// Parse errors take the failure path: refresh stops, a toast shows, and
					// neither apps nor page change.
					onFailure(statusCode, headers, response, e);
					return;
				}
				// page changes only here, after the parse succeeds, which keeps onLoadMore's page
				// + 1 correct.
				page = loadPage;
				// A refresh replaces the list, so apps that vanished on the server disappear from
				// it.
				if (loadPage == 1) {
					apps.clear();
				}
				apps.addAll(result);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				// Example: a reply of 7 items is under 20, so load-more is removed; exactly 20
				// items keeps it on, even if the next page turns out empty.
				if (result.size() < LIMIT) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(AppStoreActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				listView.stopRefresh();
				// After a first-page failure only the refresh header stops; a failed later page
				// also marks the load-more footer as failed.
				if (loadPage > 1) {
					listView.setLoadFailed();
				}
				FoxToast.showException(AppStoreActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift list positions against apps indexes, so the header count is subtracted
		// first, and taps outside apps (a header or footer) are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= apps.size()) {
			return;
		}
		Intent intent = new Intent(this, AppDetailsActivity.class);
		// The whole ClassApp goes to the details screen under "app".
		intent.putExtra("app", apps.get(index));
		startActivity(intent);
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the list has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only a fresh one is inflated, and every field below is
			// reset on either.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_store, parent, false);
			}
			ClassApp app = apps.get(position);
			// displayAppIcon is handed the view and the URL; what happens if a recycled row's old
			// image is still loading is up to BitmapManager.
			bitmapManager.displayAppIcon((ImageView) convertView.findViewById(R.id.item_app_icon), app.getImg());
			((TextView) convertView.findViewById(R.id.item_app_name)).setText(app.getName());
			((TextView) convertView.findViewById(R.id.item_app_status)).setText(
					"1".equals(app.getAppStatus()) ? R.string.app_store_added : R.string.app_store_not_added);
			return convertView;
		}
	}
}
