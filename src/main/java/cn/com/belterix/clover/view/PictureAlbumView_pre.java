/*
 * Shows the pictures of one album, taken from the launching intent, in a grid that
 * FindPicturesTask fills 24 at a time. A pull or a tap on the error page reloads page 1 through
 * taskFreshListener, and the footer loads the next page through taskListener. Both append only
 * pictures not yet in picturesList and set hasMore from whether a full page came back. The header
 * button opens menus for publishing, editing or selecting; a delete sends the chosen ids and
 * broadcasts the album's new count. The activity listens for that same action, so album changes
 * reload the grid, its own deletes included.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.DeletePicturesItem;
import cn.com.belterix.clover.album.model.DeletePicturesModle;
import cn.com.belterix.clover.album.model.PicturesModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindDeletePicturesTask;
import cn.com.belterix.clover.album.task.FindPicturesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

import com.iflytek.utilities.CommonUtil;
import com.torrevio.view.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureAlbumView_pre extends BaseActivity{
	private static final int UPLOAD_POWER=0;
	private static final int SUPER_POWER=1;

	/***************************************************
	 * 						视图
	 ***************************************************/
	@Bind(R.id.widget_class_pics_album_gridview)
    GridView gridView;
	@Bind(R.id.class_picture_pulltofresh)
	PullToRefreshGridView pullToRefreshGridView;
	@Bind(R.id.widget_album_bottom_cancle)
	Button cancleButton;
	@Bind(R.id.widget_album_bottom_delete)
	Button deleteButton;
	@Bind(R.id.widget_album_bottom)
	View editLinearLayout;
	@Bind(R.id.gridview_container)
	View gridViewContainer;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
    View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	/***************************************************
	 * 						list/model/task/adapter
	 ***************************************************/
	private List<PicturesModle> picturesList=new ArrayList<PicturesModle>();
	/**
	 * One selection flag per picture at the same index in picturesList; it is rebuilt on entering
	 * selection and grown by loads while selecting.
	 */
	private List<DeletePicturesItem> deletePicturesItems=new ArrayList<DeletePicturesItem>();
	private MyAdapter adapter;
	private FindPicturesTask findPicturesTask;
	/***************************************************
	 * 						number
	 ***************************************************/
	private int page = 1;
	/**
	 * Page size sent with every request; a result shorter than this marks the last page.
	 */
	private int limit = 24;
	/**
	 * Set from the length of the latest result; the scroll listener shows the footer only while it
	 * is true.
	 */
	private boolean hasMore =true;
	/**
	 * True while pictures are being picked for deletion; while it holds, loads add a flag for each
	 * new picture.
	 */
	private boolean isEditState=false;
	/**
	 * Album id copied from albumModel in init and fresh; every list and delete request sends it as
	 * its first argument.
	 */
	public long id=0;
	/***************************************************
	 * 						string
	 ***************************************************/

	private final String ALBUM="album";//相册model关键词
	/***************************************************
	 * 						object
	 ***************************************************/
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private HeaderView headerView;
	AppContext appContext;
	BottomPopuWindow bottomPopuWindow;
	AlbumModel albumModel;


	/**
	 * Sets the content view and keeps the AppContext before init, which takes the bitmap manager
	 * from it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_class_picture_album);
		appContext = (AppContext) getApplication();
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState){
		registerBraodCast();
		// The launching intent must carry an AlbumModel under the ALBUM key; its id and name drive
		// every request and the title.
		albumModel=(AlbumModel) getIntent().getSerializableExtra(ALBUM);
		id=albumModel.getId();
		bitmapManager = appContext.getBitmapManager();
		httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		headerView=new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(onbackClickListener);
		headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.setTitle(albumModel.getName());
		deleteButton.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		adapter=new MyAdapter();
		gridView.setAdapter(adapter);
		// Manager flag 0 gives the plus label to the album's creator and the upload label to
		// everyone else; flag 1 always gives plus, and any other value keeps the layout's text.
		if(albumModel.getIsmanager() == 0){
			if(CommonUtil.isCurrentUserCreatedThisAlbum(albumModel)){
				headerView.getOperateTextView().setText(R.string.album_plus);
			}else {
				headerView.getOperateTextView().setText(R.string.album_upload);
			}

		}else if(albumModel.getIsmanager() == 1){
			headerView.getOperateTextView().setText(R.string.album_plus);
		}
		errFreshView.setOnClickListener(freshClickListener);
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		gridView.setOnScrollListener(onScrollListener);
        // Placed after the adapter and every listener are set, to start the first load.
        pullToRefreshGridView.headerRefreshing();
	}
	/**
	 * Hides the empty and error pages and asks for page 1 at the current limit, e.g. id 42 sends
	 * {"42","1","24"}. The page field is not reset, and taskFreshListener merges the result
	 * instead of replacing the list.
	 */
	private void freshData(){
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskFreshListener);
		findPicturesTask.execute(new String[]{ String.valueOf(id),"1",""+limit });
	}
	/**
	 * Advances page before the request; taskListener steps it back on failure so that a retry asks
	 * for the same page.
	 */
	private void loadMoreData(){
		page++;
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskListener);
		findPicturesTask.execute(new String[]{ String.valueOf(id),""+page,""+limit });
	}
	private HeaderView.OnButtonClickListener onbackClickListener=new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			finish();
			return true;
		}
	};
	/**
	 * For manager flag 0, the owner (uid equal to the host id) gets the edit menu and anyone else
	 * goes straight to PublishPicture. For flag 1, a uid of "-1" picks the system menu instead of
	 * the edit menu.
	 */
	private View.OnClickListener onPlusClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(albumModel.getIsmanager() == 0){
				if(albumModel.getUid().equals(appContext.getHost().getId())){
					// When already selecting, the same button cancels: it hides the bar, drops all
					// flags and redraws so the marks vanish, the same steps as the cancel button.
					if(isEditState){
						editLinearLayout.setVisibility(View.GONE);
						deletePicturesItems.clear();
						isEditState=false;
						adapter.notifyDataSetInvalidated();
						return;
					}
					bottomPopuWindow=new BottomPopuWindow(PictureAlbumView_pre.this,headerView.getTitleTv());
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					bottomPopuWindow.show();
				}else{

					Intent intent=new Intent();
					intent.putExtra(ALBUM, albumModel);
					intent.setClass(PictureAlbumView_pre.this, PublishPicture.class);
					startActivity(intent);

				}
			}else if(albumModel.getIsmanager() == 1){
				if(isEditState){
					editLinearLayout.setVisibility(View.GONE);
					deletePicturesItems.clear();
					isEditState=false;
					adapter.notifyDataSetInvalidated();
					return;
				}
				bottomPopuWindow=new BottomPopuWindow(PictureAlbumView_pre.this,headerView.getTitleTv());
				// The system and edit menus have different rows, so each gets the listener whose
				// positions match its array.
				if("-1".equals(albumModel.getUid())){
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_system)));
					bottomPopuWindow.setListViewItemListener(popuItemSystemListener);
				}else {
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
				}
				bottomPopuWindow.show();
			}
		}
	};
	/**
	 * onScroll only stores the latest counts and onScrollStateChanged tests them. For example,
	 * first 12, visible 12 and total 24 give 12+12 = 24, so the footer appears when the scroll
	 * state changes, provided hasMore is true.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private int firstVisibleItem,visibleItemCount,totalItemCount;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(firstVisibleItem+visibleItemCount==totalItemCount && hasMore){
				pullToRefreshGridView.showFootView();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem=firstVisibleItem;
			this.visibleItemCount=visibleItemCount;
			this.totalItemCount=totalItemCount;
		}
	};
	/**
	 * Chosen by view id; cancel leaves selection without touching picturesList, and delete hands
	 * off to initDeletePicturesTask.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.widget_class_pics_footerviewer:
				loadMoreData();
				break;
			case R.id.widget_album_bottom_cancle:
				editLinearLayout.setVisibility(View.GONE);
				deletePicturesItems.clear();
				isEditState=false;
				adapter.notifyDataSetInvalidated();
				break;
			case R.id.widget_album_bottom_delete:
				initDeletePicturesTask();
				break;

			default:
				break;
			}

		}
	};
	/**
	 * 系统封面popupwindow list
	 */
	private AdapterView.OnItemClickListener popuItemSystemListener = new AdapterView.OnItemClickListener() {
		// Positions index the rows of R.array.album_pictures_system: 0 publishes, 1 starts
		// selection and 2 only closes the menu.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent=new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.setClass(PictureAlbumView_pre.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				bottomPopuWindow.dismiss();
				// Selection is refused on an empty album, so the bar never shows with nothing to
				// pick; otherwise every loaded picture gets an unselected flag.
				if(picturesList.size()==0) return;
				editLinearLayout.setVisibility(View.VISIBLE);
				initDeletePicturesItems();
				isEditState=true;
				break;
			case 2:
				bottomPopuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener popuItemClickListener = new AdapterView.OnItemClickListener() {
		// Positions follow R.array.album_pictures_edit: 0 publishes, 1 opens ClassPictureCreate
		// with this album, 2 starts selection and 3 closes. Reordering that array changes what
		// each row does.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent=new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.setClass(PictureAlbumView_pre.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				Intent intent1=new Intent();
				intent1.setClass(PictureAlbumView_pre.this, ClassPictureCreate.class);
				intent1.putExtra(ALBUM, albumModel);
				startActivity(intent1);
				bottomPopuWindow.dismiss();
				break;
			case 2:
				bottomPopuWindow.dismiss();
				if(picturesList.size()==0) return;
				editLinearLayout.setVisibility(View.VISIBLE);
				initDeletePicturesItems();
				isEditState=true;
				break;
			case 3:
				bottomPopuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener upPopuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent=new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.setClass(PictureAlbumView_pre.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				bottomPopuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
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
	/**
	 * Draws picturesList by position; getItem and getItemId return fixed values, so code that
	 * needs a picture reads picturesList directly, as getView does.
	 */
	class MyAdapter extends BaseAdapter {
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
			final ViewHolder holder;
			// Inflates the row and caches its two image views on first use; a recycled row gets
			// its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(PictureAlbumView_pre.this, R.layout.item_image_grid, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every getView call because a recycled row changes position and holder. In
			// selection mode it flips the flag at that position and updates the mark at once;
			// otherwise it opens the gallery at that picture.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEditState) {
						if (deletePicturesItems.get(position).isSelected) {
							deletePicturesItems.get(position).isSelected = false;
							holder.selected.setImageResource(-1);
							holder.selected.setBackgroundColor(Color.TRANSPARENT);
						} else {
							deletePicturesItems.get(position).isSelected = true;
							holder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
							holder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
						}
					} else {
						origeView(v, position);
					}
				}
			});
			// Cancels any pending ImageLoader task on a recycled ImageView before the new load
			// starts, so an older picture does not land in this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv);
			bitmapManager.displayImage(getPictureUrl(picturesList.get(position).getResourceId()), holder.iv);
			// The mark is redrawn from the flag on every call because a recycled row may still
			// show the state of its previous position; outside selection it is always cleared.
			if (isEditState) {
				if (deletePicturesItems.get(position).isSelected) {
					holder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
					holder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
				} else if(!deletePicturesItems.get(position).isSelected){
					holder.selected.setImageResource(-1);
					holder.selected.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.selected.setImageResource(-1);
				holder.selected.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		class ViewHolder {
			private ImageView iv;
			private ImageView selected;
		}

	}
	/**
	 * 根据uri，返回图片的地址
	 */
	private String getPictureUrl(String relativeUri){
		return Constants.buildThumbPictureUrl(httpUtils.getHost(), relativeUri);
	}
	//处理查询数据
	private BaseTask.TaskListener<List<PicturesModle>> taskFreshListener = new BaseTask.TaskListener<List<PicturesModle>>() {
		@Override
		public void onSucess(List<PicturesModle> result) {
			pullToRefreshGridView.onHeaderRefreshComplete();
			// The empty page replaces the grid only when nothing was shown before, so a refresh
			// that returns nothing keeps an existing grid.
			if(CollectionUtils.isEmpty(result)){
				if(picturesList.size()==0){
					nodataView.setVisibility(View.VISIBLE);
					gridViewContainer.setVisibility(View.GONE);
				}
			}else{
				// Refresh does not clear picturesList: pictures that contains does not find are
				// appended, and while selecting each one gets an unselected flag so both lists
				// keep the same length.
				for(PicturesModle p:result){
					if(!picturesList.contains(p)){
						picturesList.add(p);
						if(isEditState) deletePicturesItems.add(new DeletePicturesItem());
					}
				}
			}
			// A short page ends paging, e.g. 10 results with limit 24 sets hasMore false. A full
			// page sets it true and attaches the footer listener again.
			if (result.size() < limit) {
				hasMore =false;
			}else{
				hasMore =true;
				pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
			}
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showWarning(PictureAlbumView_pre.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			// The error page replaces the grid only when nothing is loaded; with pictures on
			// screen, the toast alone reports the failure.
			if(picturesList.size()==0){
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}
	};
	//处理查询数据
	private BaseTask.TaskListener<List<PicturesModle>> taskListener = new BaseTask.TaskListener<List<PicturesModle>>() {
		@Override
		public void onFailed(AlbumConnectException exception) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(PictureAlbumView_pre.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			// Undoes the increment from loadMoreData, e.g. a failed page 3 leaves page at 2 so the
			// next load asks for 3 again.
			page--;
		}
		@Override
		public void onSucess(List<PicturesModle> result) {
			// Same merge as a refresh; a short page also sets hasMore false and calls disPullLoad.
			pullToRefreshGridView.stopLoadMore();
			if(!CollectionUtils.isEmpty(result))
				for(PicturesModle p:result){
					if(!picturesList.contains(p)){
						picturesList.add(p);
						if(isEditState) deletePicturesItems.add(new DeletePicturesItem());
					}
				}
			if (result.size() < limit) {
				hasMore =false;
				pullToRefreshGridView.disPullLoad();
			}else{
				hasMore =true;
			}
			adapter.notifyDataSetChanged();

		}
	};
	private View.OnClickListener freshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			freshData();
		}
	};
	/**************************删除处理******************************/
	private BaseTask.TaskListener<DeletePicturesModle> deletTaskListener = new BaseTask.TaskListener<DeletePicturesModle>(){
		@Override
        public void onSucess(DeletePicturesModle result) {
            // Collects the flagged pictures by index before removing any, because removal shifts
            // the indexes. deletePicturesItems must be at least as long as picturesList here,
            // which the merges keep true while selecting.
            if(result.getSuccess()){
                FoxToast.showToast(PictureAlbumView_pre.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
                List<PicturesModle> temp=new ArrayList<>();
                for(int i=0;i<PictureAlbumView_pre.this.picturesList.size();i++){
                    if(PictureAlbumView_pre.this.deletePicturesItems.get(i).isSelected){
                        temp.add(picturesList.get(i));
                    }
                }
                // removeAll drops the collected pictures by equality. Selection then ends, and an
                // album left empty is reloaded from page 1 so the empty page can show.
                picturesList.removeAll(temp);
                isEditState=false;
                editLinearLayout.setVisibility(View.GONE);
                adapter.notifyDataSetInvalidated();
                // Page is recomputed from what is left, e.g. 50 pictures with limit 24 gives
                // 50/24 = 2, so the next loadMoreData asks for page 3.
                page=picturesList.size()/limit;
                if(picturesList.size()==0){
                    freshData();
                }

                // delete count
                if(deletCount>0){
                    // The count is kept as a string, e.g. "30" with deletCount 2 becomes "28". The
                    // updated album goes out on the album action, limited to this package, which
                    // this activity's own receiver also matches, so fresh reloads page 1.
                    int currentCount=Integer.valueOf(albumModel.getCount())-deletCount;
                    albumModel.setCount(String.valueOf(currentCount));
                    Intent intent=new Intent();
                    intent.putExtra(ALBUM, albumModel);
                    intent.putExtra("broadCast", 2);
                    intent.setAction("cn.com.belterix.Album_create");
                    intent.setPackage(getPackageName());
                    PictureAlbumView_pre.this.sendBroadcast(intent);
                }
            }else{
                FoxToast.showWarning(PictureAlbumView_pre.this, R.string.class_picture_delete_fail, Toast.LENGTH_LONG);
            }
        }

		@Override
		public void onFailed(AlbumConnectException exception) {
			// Failure leaves selection and flags as they are, so the same pictures can be sent
			// again.
			FoxToast.showException(PictureAlbumView_pre.this, exception.getMessage(), Toast.LENGTH_LONG);
		}
	};

	/**
	 * Number of ids in the last string built by getDeletePicturesId; the delete success handler
	 * subtracts it from the album count.
	 */
	private int deletCount=0;


	/**
	 * Builds the id list before anything is sent; with nothing selected it shows a warning and
	 * sends no request.
	 */
	private void initDeletePicturesTask(){
		FindDeletePicturesTask deletePicturesTask=new FindDeletePicturesTask(this);
		deletePicturesTask.setTaskListener(deletTaskListener);
		String str=getDeletePicturesId();
		if(str.length()==0){
			FoxToast.showWarning(this, R.string.class_picture_selectno, Toast.LENGTH_SHORT);
		}else{
			deletePicturesTask.execute(new String[]{ String.valueOf(id),str });
		}
	}
	/**
	 * Joins the resource module ids of flagged pictures with commas and counts them, e.g. flags at
	 * 0 and 2 with ids 7 and 9 give "7,9" and deletCount 2. The trailing comma is cut, and with no
	 * selection the result is "", which the caller checks.
	 */
	private String getDeletePicturesId(){
		deletCount=0;
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<deletePicturesItems.size();i++){
			if(deletePicturesItems.get(i).isSelected){
				deletCount++;
				buffer.append(picturesList.get(i).getResourceModuleId()).append(",");
			}
		}
		if(buffer.toString().endsWith(",")){
			return buffer.toString().substring(0, buffer.toString().length()-1);
		}
		return "";
	}
	/**
	 * Rebuilds the flags from scratch, one unselected item per loaded picture, so each index
	 * matches picturesList.
	 */
	private void initDeletePicturesItems(){
		deletePicturesItems.clear();
		for(int i=0;i<picturesList.size();i++){
			DeletePicturesItem deletePicturesItem=new DeletePicturesItem();
			deletePicturesItems.add(deletePicturesItem);
		}
	}
	/**************************注册广播******************************/
	/**
	 * 接收广播
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fresh(intent);
		}
	};
	private void registerBraodCast(){
		// 1.创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 2.给IntentFilter添加要截取的广播的action
		filter.addAction("cn.com.belterix.Album_create");
		// Registered from init and unregistered in onDestroy, so the receiver lives only as long
		// as this activity.
		registerReceiver(broadcastReceiver,filter);
	}
	/**
	 * Replaces the album with the one carried by the broadcast, then reloads page 1 with
	 * taskFreshListener.
	 */
	private void fresh(Intent intent){
		// The broadcast album replaces the current one, so the new id points later loads and
		// deletes at it.
		AlbumModel changeAlbumModel=(AlbumModel) intent.getSerializableExtra(ALBUM);
		albumModel=changeAlbumModel;
		id=albumModel.getId();
		headerView.setTitle(albumModel.getName());
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskFreshListener);
		findPicturesTask.execute(new String[]{ String.valueOf(id),"1",""+limit });
	}

	/**
	 * Opens a GalleryFragment over every loaded picture, starting at the tapped one.
	 */
	private void origeView(View v, int position){
		ImageView img=(ImageView) v.findViewById(R.id.image);
		int ivWidth=	img.getWidth();
		int ivHeight=	img.getHeight();
		GalleryParam galleryParam;
		List<GalleryParam> galleryParams=new ArrayList<GalleryParam>();
		for(int i=0;i<picturesList.size();i++){
			PicturesModle item=picturesList.get(i);
			galleryParam=new GalleryParam();

			galleryParam.setDescription(item.getDescription());

			// Gives each picture's place, e.g. the third of 10 reads "3/10".
			galleryParam.setSubTitle((i+1)+"/"+picturesList.size());

			// dateline is multiplied by 1000 as a long, which treats it as seconds and turns it
			// into milliseconds.
			String date= DateUtils.getDateToStr(item.getDateline() * 1000L);
			galleryParam.setTitle(date);

			galleryParam.setThumbUrl(getPictureUrl(item.getResourceId()));

			// Each item pairs the thumbnail URL, built from the resource id, with a full file URL
			// built from the resource module id. Every item gets the size of the tapped image.
			String url = Constants.buildFileUrl(httpUtils.getHost(),
					String.valueOf(item.getResourceModuleId()));
			galleryParam.setUrl(url);
			galleryParam.setWidth(ivWidth);
			galleryParam.setHeight(ivHeight);
			galleryParams.add(galleryParam);
		}
		GalleryFragment fragment=GalleryFragment.newInstance(null , galleryParams);
		fragment.setGotoPage(position);
		UIhelper.addFragmentToStack(this, fragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the registration made in init, so no broadcast reaches this activity after it is
		// destroyed.
		unregisterReceiver(broadcastReceiver);
	}
}
