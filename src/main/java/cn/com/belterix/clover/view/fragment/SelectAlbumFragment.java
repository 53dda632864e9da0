/*
 * Shows a paged, pull-to-refresh list of a group's albums inside the hosting ImageGridActivity and
 * hands the tapped album back through its selectAlbum method. The sheildId argument picks one of
 * two paths, and every method takes the same branch: when it is 1 the list uses ClassAlbumAdapter,
 * FindAlbumTask and classTaskFreshListener over AlbumModel items; otherwise it uses AlbumAdapter,
 * GetGroupAlbumTask and taskFreshListener over GroupAlbumListModel items. Refresh and load-more
 * both call loadAlbums, which requests the page held in the shared page counter and then advances
 * it. The listeners append each result to the matching backing list and stop further loading once
 * a page comes back shorter than PAGE_SIZE.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindAlbumTask;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.ImageGridActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumFragment extends BaseFragment implements View.OnClickListener,
		IXListViewRefreshListener, IXListViewLoadMore, AdapterView.OnItemClickListener{
	
	private static final String SHIELD_ID = "sId";
	private static final String GROUP_ID = "gId";
	/**
	 * Rows asked for per request; a response with fewer rows than this is treated as the last
	 * page.
	 */
	private static final long PAGE_SIZE = 20;
	
	long groupId;
	/**
	 * A value of 1 selects the class-album path; any other value is passed to GetGroupAlbumTask as
	 * its shieldId argument.
	 */
	long sheildId;
	
	IXListView listview;
	AlbumAdapter mAdapter;
	ClassAlbumAdapter mClassAdapter;
	List<GroupAlbumListModel> albumList = new ArrayList<GroupAlbumListModel>();
	List<AlbumModel> classAlbumList = new ArrayList<AlbumModel>();
	/**
	 * One-based number of the next page to request: post-incremented when a task starts and
	 * decremented by either listener's onFailed, so a failed page is asked for again.
	 */
	int page = 1;
	BitmapManager bitmapManager;
	ImageGridActivity activity;
	HttpUtils httpUtils;
	
	/**
	 * The ids travel in the arguments Bundle so that they survive re-creation of the fragment;
	 * onCreate reads them back under the same keys.
	 */
	public static SelectAlbumFragment newInstance(long gId, long sId){
		SelectAlbumFragment fragment = new SelectAlbumFragment();
		
		Bundle extra = new Bundle();
		extra.putLong(GROUP_ID, gId);
		extra.putLong(SHIELD_ID, sId);
		fragment.setArguments(extra);
		
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		// The cast requires the host to be an ImageGridActivity; any other host throws
		// ClassCastException here.
		activity = (ImageGridActivity) getActivity();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		Bundle extra = this.getArguments();
		this.groupId = extra.getLong(GROUP_ID);
		this.sheildId = extra.getLong(SHIELD_ID);
	}
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_select_album, null);
		view.findViewById(R.id.header_back).setOnClickListener(this);
		
		listview = (IXListView) view.findViewById(R.id.xlistview);
		// Only the adapter for the chosen path is created and the other field stays null, so
		// loadAlbums, onItemClick and the listeners must branch on sheildId in the same way.
		if(sheildId == 1) {
			mClassAdapter = new ClassAlbumAdapter(getActivity());
			listview.setAdapter(mClassAdapter);
		}else {
			mAdapter = new AlbumAdapter(getActivity());
			listview.setAdapter(mAdapter);
		}
		
		listview.setPullRefreshEnable(this);
		listview.setPullLoadEnable(this);
		listview.setOnItemClickListener(this);
		listview.startRefresh();
		return view;
	}
	
	
	@Override
	public void onClick(View v) {
		// The header back button pops this fragment off the activity's back stack.
		this.getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more share one loader and one page counter, so each call fetches the
		// page after the last one requested.
		loadAlbums();
		
	}
	@Override
	public void onLoadMore() {
		loadAlbums();
	}
	
	/**
	 * Example: with page at 1 the first call sends page 1 with size 20 and leaves page at 2; if
	 * that request fails, onFailed sets page back to 1.
	 */
	private void loadAlbums() {
		if(sheildId == 1) {
			FindAlbumTask mTask = new FindAlbumTask(activity);
			mTask.setTaskListener(classTaskFreshListener);
			// FindAlbumTask takes strings in the order page, pageSize, groupId, while
			// GetGroupAlbumTask below takes longs in the order groupId, shieldId, page, pageSize;
			// each order must match what its task reads.
			mTask.execute(
					String.valueOf(page++),//0 page 
					String.valueOf(PAGE_SIZE),//1 pageSize
					String.valueOf(groupId));//2 groupId
		}else {
			GetGroupAlbumTask mTask = new GetGroupAlbumTask(activity);
			mTask.setTaskListener(taskFreshListener);
			mTask.execute(groupId,//0 groupId
					sheildId,//1 shieldId
					(long) page++,//2 currentPage
					PAGE_SIZE);//3 pageSize
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast must match the adapter set in onCreateView for the same sheildId; a null item
		// is skipped rather than passed to selectAlbum.
		if(sheildId == 1) {
			AlbumModel item = (AlbumModel) parent.getAdapter().getItem(position);
			if(item != null) {
				activity.selectAlbum(item);
			}
		}else {
			GroupAlbumListModel item = (GroupAlbumListModel) parent.getAdapter().getItem(position);
			if(item != null) {
				activity.selectAlbum(item);
			}
		}
	}
	
	/**
	 * Renders AlbumModel rows: the thumbnail URL is built from the HTTP host and the resource id,
	 * and the label is the name followed by the count in parentheses, for example "Trip (12)".
	 */
	class ClassAlbumAdapter extends ArrayListAdapter<AlbumModel> {

		public ClassAlbumAdapter(Activity context) {
			super(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View row = convertView;
			
			// A new row is inflated and its views cached in a ViewHolder only when no recycled row
			// is offered; a recycled row reuses the holder stored in its tag.
			if(row == null) {
				holder = new ViewHolder();
				row = mContext.getLayoutInflater().inflate(R.layout.item_select_album, null);
				
				holder.text = (TextView) row.findViewById(R.id.album_text);
				holder.image = (ImageView) row.findViewById(R.id.album_icon);
				row.setTag(holder);
			}else {
				holder = (ViewHolder) row.getTag();
			}
			AlbumModel item = mList.get(position);
			String url = Constants.buildThumbPictureUrl(httpUtils.getHost(), ""+item.getResourceId());
			bitmapManager.displayImage(url, holder.image);
			holder.text.setText(item.getName() + " ("+item.getCount() +")");
			return row;
		}
		
	}
	
	/**
	 * Same row layout as ClassAlbumAdapter, but for GroupAlbumListModel items, whose thumbnail id
	 * comes from getrId.
	 */
	class AlbumAdapter extends ArrayListAdapter<GroupAlbumListModel> {

		public AlbumAdapter(Activity context) {
			super(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View row = convertView;
			
			if(row == null) {
				holder = new ViewHolder();
				row = mContext.getLayoutInflater().inflate(R.layout.item_select_album, null);
				
				holder.text = (TextView) row.findViewById(R.id.album_text);
				holder.image = (ImageView) row.findViewById(R.id.album_icon);
				row.setTag(holder);
			}else {
				holder = (ViewHolder) row.getTag();
			}
			GroupAlbumListModel item = mList.get(position);
			String url = Constants.buildThumbPictureUrl(httpUtils.getHost(), ""+item.getrId());
			bitmapManager.displayImage(url, holder.image);
			holder.text.setText(item.getName() + " ("+item.getCount() +")");
			return row;
		}
		
	}
	
	
	
	
	/**
	 * Caches a row's label and icon so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView text;
		ImageView image;
	}
	
	/**
	 * 刷新或加载更多的回调
	 */
	private BaseTask.TaskListener<GroupAlbumModel> taskFreshListener = new BaseTask.TaskListener<GroupAlbumModel>() {
		// The refresh and load-more indicators are stopped first, whatever the outcome; a response
		// whose isSuccess is false only shows its message and leaves the list unchanged.
		@Override
		public void onSucess(GroupAlbumModel result) {
			listview.disablePullRefreash();
			listview.stopLoadMore();
			if(result.isSuccess()) {
				if(CollectionUtils.isEmpty(result.getList())) {
					listview.disablePullLoad();
				}else {
					// Example: 7 rows is less than 20, so pulling for more is turned off, but
					// those 7 rows are still appended below.
					if(result.getList().size() < PAGE_SIZE) {
						listview.disablePullLoad();
					}
					// Rows are appended to the accumulated list and the whole list is handed to
					// the adapter again.
					albumList.addAll(result.getList());
					mAdapter.setList(albumList);
				}
			}else {
				FoxToast.showToast(activity, result.getMsg(), Toast.LENGTH_SHORT);
			}
		}
		@Override
		public void onFailed(AlbumConnectException exception) {
			// Undoes the increment made in loadAlbums so the next attempt asks for the same page.
			page--;
			listview.setLoadFailed();
			listview.disablePullRefreash();
			FoxToast.showWarning(activity, exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Same flow as taskFreshListener, but the task returns the bare list, so there is no success
	 * flag or server message to check.
	 */
	private BaseTask.TaskListener<List<AlbumModel>> classTaskFreshListener = new BaseTask.TaskListener<List<AlbumModel>>() {
		@Override
		public void onSucess(List<AlbumModel> result) {
			listview.disablePullRefreash();
			listview.stopLoadMore();
			if(CollectionUtils.isEmpty(result)) {
				listview.disablePullLoad();
			}else {
				if(result.size() < PAGE_SIZE) {
					listview.disablePullLoad();
				}
				classAlbumList.addAll(result);
				mClassAdapter.setList(classAlbumList);
			}
			
		}
		@Override
		public void onFailed(AlbumConnectException exception) {
			page--;
			listview.setLoadFailed();
			listview.disablePullRefreash();
			FoxToast.showWarning(activity, exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};

}
