/*
 * Shows the pictures of one album in a pull-to-refresh grid that loads pages on demand and opens a
 * tapped picture in a full-screen gallery. getPicList requests a page through DataProvider, checks
 * the JSON "code", parses "data" with Gson, and passes the outcome to handleData, which fills
 * picturesList and switches between the grid, no-data and error views. For the album's creator, a
 * popup menu offers upload, create, or a multi-select delete mode; other users go straight to the
 * upload screen. Delete mode keeps deletePicturesItems index-aligned with picturesList.
 * deletePicture sends one request per selected picture and finishes once all responses are
 * counted.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.AlbumPicListData;
import cn.com.belterix.clover.album.model.DeletePicturesItem;
import cn.com.belterix.clover.album.model.PictureBean;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

import com.google.gson.Gson;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.torrevio.view.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureAlbumView extends BaseActivity{
	@Bind(R.id.class_picture_pulltofresh)
	PullToRefreshGridView pullToRefreshGridView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	@Bind(R.id.gridview_container)
	View gridViewContainer;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;	
	private Context context;
	/**
	 * Backing list for the adapter; positions here match grid positions and the indices of
	 * deletePicturesItems.
	 */
	private List<PictureBean> picturesList = new ArrayList<PictureBean>();
	//选中状态
	private List<DeletePicturesItem> deletePicturesItems = new ArrayList<DeletePicturesItem>();
	/**
	 * Last page successfully loaded: a refresh resets it to 1 and each successful load-more raises
	 * it by one.
	 */
	private int page = 1;
	private int limit = 20;
	/**
	 * Becomes false once a response returns fewer than limit items; the scroll listener then stops
	 * showing the footer.
	 */
	private boolean hasMore = true;
	private MyAdapter adapter;
	private BitmapManager bitmapManager;
	@Bind(R.id.widget_album_bottom)
	View editLinearLayout ;
	@Bind(R.id.widget_album_bottom_delete)
	Button deleteButton ;
	@Bind(R.id.widget_album_bottom_cancle)
	Button cancleButton ;
	@Bind(R.id.widget_class_pics_album_gridview)
	GridView gridView;
	//标明编辑状态
	private boolean isEditState = false;
	//顶部title
	private HeaderView headerView;
	//相册ID
	public long id = 0;
	AlbumModel albumModel;
	BottomPopuWindow bottomPopuWindow ;
	private Gson gson;
	private final String ALBUM = "album";
	AppContext appContext;
	
	 /**
	  * Listens for the album-changed action registered in registerBraodCast and reloads with the
	  * album carried in the intent.
	  */
	 private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	                fresh(intent);
	        }
	  };
	/**
	 * Remembers the latest scroll positions so that, when scrolling stops on the last item, the
	 * load-more footer appears if more pages exist.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private int firstVisibleItem, visibleItemCount,totalItemCount;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if ((firstVisibleItem+visibleItemCount) == totalItemCount) {
				if(hasMore){
					pullToRefreshGridView.showFootView();
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
		}
	};
		
	private HeaderView.OnButtonClickListener onbackClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			finish();
			return true;
		}
	};
	private View.OnClickListener onPlusClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Creators get the action popup, or a click that leaves delete mode if it is already
			// on; anyone else opens the upload screen directly.
			if(CommonUtil.isCurrentUserCreatedThisAlbum(albumModel)){
				if(!isEditState){
					bottomPopuWindow = new BottomPopuWindow(PictureAlbumView.this,headerView.getTitleTv());
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					bottomPopuWindow.show();
				}else{
					// Leaving delete mode drops every selection, so the grid is invalidated and
					// redraws without check marks.
					editLinearLayout.setVisibility(View.GONE);
					deletePicturesItems.clear();
					isEditState = false;
					adapter.notifyDataSetInvalidated();
				}
			}else{
				Intent intent = new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.setClass (PictureAlbumView.this, PublishPicture.class);
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.widget_class_pics_footerviewer:
				loadMoreData();
				break;
			case R.id.widget_album_bottom_cancle:
				editLinearLayout.setVisibility(View.GONE);
				deletePicturesItems.clear();
				isEditState = false;
				adapter.notifyDataSetInvalidated();
				break;
			case R.id.widget_album_bottom_delete:
				deletePicture();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener popuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow the order of R.array.album_pictures_edit: 0 uploads, 1 creates, 2
			// enters delete mode, 3 only closes the popup.
			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.setClass (PictureAlbumView.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				//创建图集
				Intent intent2=new Intent();
				intent2.setClass(PictureAlbumView.this, ClassPictureCreate.class);
				intent2.putExtra(ALBUM, albumModel);
				startActivity(intent2);
				bottomPopuWindow.dismiss();
				break;
			case 2:
				bottomPopuWindow.dismiss();
				
				//没有数据 也直接跳出
				if(picturesList.size()!=0){
					editLinearLayout.setVisibility(View.VISIBLE);
					initDeletePicturesItems();
					isEditState = true;
				}
				break;
			case 3:
				bottomPopuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshData();
		}
	};
	private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener = new PullToRefreshGridView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMoreData();
		}
	};
	private View.OnClickListener freshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			freshData();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_class_picture_album);
		appContext = (AppContext) getApplication();
		context = this;
		gson = new Gson();
		init(savedInstanceState);
	}

	/**
	 * 1.控件初始化
	 * 2.数据初始化
	 * 3.监听绑定
	 * 
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState){
		// The ALBUM extra must be present, because its id and name are read straight away for the
		// requests and the title.
		registerBraodCast();
		//相册
		albumModel = (AlbumModel) getIntent().getSerializableExtra(ALBUM);
		//相册ID
		id = albumModel.getId();
		//图片读取器
		bitmapManager = appContext.getBitmapManager();
		//标题控件初始化
		headerView = new HeaderView(this);
		// The header is built in code and given the saved state before its listeners and texts are
		// set.
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(onbackClickListener);
		headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.setTitle(albumModel.getName());
		deleteButton.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		//图片列表adpter
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		//右上角按钮数据初始化
		if(CommonUtil.isCurrentUserCreatedThisAlbum(albumModel)){
			headerView.getOperateTextView().setText(R.string.album_plus);
		}else{
			headerView.getOperateTextView().setText(R.string.album_upload);
		}
		//重新载入按钮
		errFreshView.setOnClickListener(freshClickListener);
		//刷新和加载更多监听
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		// Both listeners are in place before the header refresh starts, so the first load goes
		// through freshData.
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		//滚动监听
		gridView.setOnScrollListener(onScrollListener);
		//重新加载数据
		pullToRefreshGridView.headerRefreshing();
	}
	private void freshData(){
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		getPicList(true);
	}
	private void loadMoreData(){
		getPicList(false);
	}
	/**
	 * Builds the id list from the selections, then issues one asynchronous delete per id and
	 * counts the responses in the three fields below.
	 */
	private void deletePicture() {
		List<Integer> ids = getDeletePicturesId();
		int size = ids.size();
		if(size==0){
			FoxToast.showWarning(this, R.string.class_picture_selectno ,Toast.LENGTH_SHORT);
		}else{
			// Recorded before any request is sent, because each response compares its running
			// count against this total.
			deleteTotal = size;
			for (int i = 0; i < size; i++) {
				int picid = ids.get(i);
				DataProvider.deleteAlbumPic(context, "删除相册图片", picid, new TextHttpResponseHandler() {
					// Runs after every response, success or failure; only the last one, when
					// deleteExecuted equals deleteTotal, updates the view.
					private void handle(){
						deleteExecuted += 1;
						if(deleteTotal == deleteExecuted){
							//如果全部执行完成
							if(deleteSuccess>0){
								//更新视图
								List<PictureBean> temp = new ArrayList<PictureBean>();
								// Removes every selected picture locally, even if only some
								// deletes succeeded. For example, with 3 selected and 2 successes,
								// all 3 are removed and the album count drops by 2.
								for (int j = 0; j < picturesList.size(); j++) {
									if(deletePicturesItems.get(j).isSelected){
										temp.add(picturesList.get(j));
									}
								}
								picturesList.removeAll(temp);
								isEditState = false;
								editLinearLayout.setVisibility(View.GONE);
								adapter.notifyDataSetInvalidated();
								//更新数量
								loadAll = true;
								// loadAll was set just before this, so the refresh asks for page 1
								// with as many items as remain after the local removal. For
								// example, 40 shown minus 3 removed gives a request for 37.
								freshData();
								if(deleteSuccess>0){
									// The album count is stored as a string: "10" with 2 successes
									// becomes "8".
									int currentCount = Integer.valueOf(albumModel.getCount())- deleteSuccess;
									albumModel.setCount(String.valueOf(currentCount));
									Intent intent = new Intent();
									intent.putExtra(ALBUM, albumModel);
									intent.putExtra("broadCast", 2);
									// The package-limited broadcast goes to the album list and
									// also matches this activity's own filter, so fresh runs again
									// with the updated model.
									intent.setAction("cn.com.belterix.Album_create");
									intent.setPackage(getPackageName());
									sendBroadcast(intent);
								}
							}else{
								FoxToast.showWarning(context, R.string.class_picture_delete_fail,Toast.LENGTH_LONG);
							}
							// The counters are reset together so that the next delete batch starts
							// counting from zero.
							deleteSuccess = deleteExecuted = deleteTotal = 0;
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.info("删除相册图片", responseString+"");
						handle();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						LogUtil.info("删除相册图片", responseString+"");
						try{
							JSONObject jsonObject =new JSONObject(responseString);
							int code = jsonObject.getInt("code");
							boolean data = jsonObject.getBoolean("data");
							// Only a response with code 0 and data true counts as a success; a
							// failed HTTP call or unparsable body still advances deleteExecuted
							// through handle.
							if(code == 0 && data){
								deleteSuccess+=1;
							}
						}catch(JSONException e){
							LogUtil.info("删除相册图片", e.getMessage());
						}
						handle();
					}
				});
			}
		}
	}
	//删除总数
	private int deleteTotal=0;
	//已经操作删除的数量
	private int deleteExecuted=0;
	//删除成功的次数
	private int deleteSuccess= 0;
	/**
	 * Maps each selected index to the picture at the same index in picturesList, which relies on
	 * the two lists being aligned.
	 */
	private List<Integer> getDeletePicturesId(){
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < deletePicturesItems.size(); i++) {
			if(deletePicturesItems.get(i).isSelected){
				ids.add((int) picturesList.get(i).getPicId());
			}
		}
		return ids;
	}
	/**
	 * Rebuilds the selection list with one unselected item per loaded picture.
	 */
	private void initDeletePicturesItems() {
		deletePicturesItems.clear();
		for (int i = 0; i < picturesList.size(); i++) {
			DeletePicturesItem deletePicturesItem = new DeletePicturesItem();
			deletePicturesItems.add(deletePicturesItem);
		}
	}
	/**
	 * Binds picturesList to the grid. getItem and getItemId return placeholders, and clicks are
	 * handled per cell rather than through the GridView.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return picturesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycles cells through a ViewHolder stored in the view's tag, so child lookups
			// happen only when a cell is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(PictureAlbumView.this, R.layout.item_image_grid, null);
				viewHolder.iv = (ImageView)convertView.findViewById(R.id.image);
				viewHolder.selected = (ImageView)convertView.findViewById(R.id.isselected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final ViewHolder holder = viewHolder;
			// The listener is replaced on every bind so that it captures the current position. In
			// delete mode it flips the selection and shows or hides the mark directly, without
			// redrawing the grid.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isEditState){
						DeletePicturesItem curDeleteItem = deletePicturesItems.get(position);
						boolean curSelectState = curDeleteItem.isSelected;
						curDeleteItem.isSelected  = !curSelectState ;
						holder.selected.setVisibility(curDeleteItem.isSelected ? View.VISIBLE : View.GONE);
					}else{
						origeView(v,position);
					}
				}
			});
			PictureBean bean = picturesList.get(position);
			
			// A recycled cell may still have a pending image load for its previous position, so
			// that load is cancelled first.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv);
			
	        String thumbnail = bean.getThumbnail();
	        String url  = bean.getUrl();
			// Falls back to the full URL when the thumbnail is null or empty.
			bitmapManager.displayImage((thumbnail==null || "".equals(thumbnail))?url:thumbnail, viewHolder.iv);
			// The selection list is read only in delete mode, thanks to short-circuit evaluation,
			// so outside that mode it may be shorter than picturesList.
			viewHolder.selected.setVisibility(isEditState && deletePicturesItems.get(position).isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
		class ViewHolder {
		  private ImageView iv;
		  private ImageView selected;
		}
	}
	/**
	 * 广播
	 */
	private void registerBraodCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Album_create");
		// On Android 13 (TIRAMISU) and later, the receiver is registered as not exported, so only
		// broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}
	/**
	 * One-shot flag read and cleared by getPicList, making the next request fetch as many items as
	 * the list currently holds.
	 */
	private boolean loadAll = false;
	/**
	 * Refresh results replace the list, and load-more results are appended. result is null only on
	 * failure paths, where it is not read.
	 */
	private void handleData(boolean refresh,boolean success,AlbumPicListData result){
		if(refresh){
			// The list is cleared before success is checked, so a failed refresh also empties the
			// grid and shows the error view.
			page = 1;
			picturesList.clear();
			if(success){
				pullToRefreshGridView.onHeaderRefreshComplete();
				if(result.getData().size()>0){
					picturesList.addAll(result.getData());
				}else{
					// After the clear above the list is always empty here, so an empty first page
					// shows the no-data view.
					if(picturesList.size() ==0){
						nodataView.setVisibility(View.VISIBLE);
						gridViewContainer.setVisibility(View.GONE);
					}
				}
				// A short page means there is no more data. For example, with limit 20, 13 items
				// sets hasMore false and 20 items keeps it true.
				if(result.getData().size()<limit){
					hasMore = false;
				}else{
					hasMore = true;
					pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
				}
				if(isEditState){
					initDeletePicturesItems();
				}
				adapter.notifyDataSetChanged();
			}else{
				pullToRefreshGridView.onHeaderRefreshComplete();
				FoxToast.showWarning(context,context.getResources().getString(R.string.load_data_fail_try_again), Toast.LENGTH_SHORT);
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
				initDeletePicturesItems();
				adapter.notifyDataSetChanged();
			}
		}else{
			if(success){
				// Advances only on success, so a failed load-more retries the same page next time.
				page++;
				pullToRefreshGridView.stopLoadMore();
				if(!CollectionUtils.isEmpty(result.getData())){
					for(PictureBean bean:result.getData()){
						// Pictures already in the list are skipped. In delete mode each new
						// picture gets a selection item, keeping both lists aligned.
						if(picturesList.contains(bean)){
						}else{
							picturesList.add(bean);
							if(isEditState){
								deletePicturesItems.add(new DeletePicturesItem());
							}
						}
					}
				}
				// A short page also turns off pull-to-load on the view.
				if(result.getData().size()<limit){
					hasMore = false;
					pullToRefreshGridView.disPullLoad();
				}else{
					hasMore = true;
				}
				adapter.notifyDataSetChanged();
			}else{
				pullToRefreshGridView.onLoadMoreFailed();
				FoxToast.showWarning(context,context.getResources().getString(R.string.load_data_fail_try_again), Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Asks for page 1 on refresh, otherwise for the page after the last one loaded. For example,
	 * after a refresh page is 1, so load-more asks for page 2.
	 */
	private void getPicList(final boolean refresh){
		final int count;
		// The size is taken before loadAll is cleared, so only the request right after a delete
		// uses the larger count.
		if(loadAll){
			count = picturesList.size();
		}else{
			count = limit;
		}

		final int targetPage = refresh ? 1 : page+1;
		loadAll = false;
		DataProvider.queryAlbumPicList(context, "获取相册图片", id+"", targetPage, count, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.info("获取相册图片", "" +responseString);
				handleData(refresh, false, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtil.info("获取相册图片", "" + responseString);
				try{
					JSONObject jsonObject =new JSONObject(responseString);
					int code = jsonObject.getInt("code");
					if(code == 0){
						// The "data" member is serialized back to text and parsed by Gson into
						// AlbumPicListData.
						AlbumPicListData result = gson.fromJson(jsonObject.get("data").toString(),AlbumPicListData.class);
						// A null result, a null picture list, a non-zero code or bad JSON all
						// reach handleData as failures with a null result.
						if(result == null)
						{
							handleData(refresh, false, null);
						}else if(result.getData() == null){
							if(!refresh && result.getData() != null && result.getData().size()-2 == result.getTotal()){
								handleData(refresh, true, result);
							}else{
								handleData(refresh, false, null);
							}
						}else{
							handleData(refresh, true, result);
						}
					}else{
						handleData(refresh, false, null);
					}
				}catch(JSONException e){
					LogUtil.info("获取相册图片", e.getMessage());
					handleData(refresh, false, null);
				}
			}
		});
    
	}
	
	/**
	 * Takes the album from the broadcast, replaces the current model, id and title, and reloads
	 * page 1 with the grid visible.
	 */
	private void fresh(Intent intent){
		AlbumModel changeAlbumModel = (AlbumModel) intent.getSerializableExtra("album");
		albumModel  = changeAlbumModel;
		id = changeAlbumModel.getId();
		headerView.setTitle(changeAlbumModel.getName());
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		getPicList(true);
	}
	
	/**
	 * Builds one gallery entry per loaded picture, all sized like the tapped cell, and opens the
	 * gallery at the tapped position.
	 */
	private void origeView(View view ,int position){
		ImageView img = (ImageView) view.findViewById(R.id.image);
		int ivWidth = img.getWidth();
		int ivHeight = img.getHeight();
		List<GalleryParam> params = new ArrayList<GalleryParam>();
		for (int i = 0; i < picturesList.size(); i++) {
			PictureBean item = picturesList.get(i);
			GalleryParam param = new GalleryParam();
			param.setDescription(item.getDescription());
			// Shows a one-based position and the total; the third of 12 pictures reads "3/12".
			param.setSubTitle(i+1 + "/" + picturesList.size());
			param.setTitle(item.getCreateTime());
			param.setThumbUrl(item.getThumbnail());
			param.setUrl(item.getUrl());
			param.setWidth(ivWidth);
			param.setHeight(ivHeight);
			params.add(param);
		}
		GalleryFragment fragment = GalleryFragment.newInstance(null, params);
		fragment.setGotoPage(position);
		UIhelper.addFragmentToStack(this, fragment);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init so that the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}

}
