/*
 * Lists cloud-disk files in one of three modes picked from the intent: a remote folder tree
 * browsed through a breadcrumb bar, received files, or files already downloaded into the local
 * savePath folder. Loads run as BaseTask instances on the thread pool, are paged by pageNum and
 * limit, and fill the items list that the adapter shares; a refresh replaces that list and a
 * load-more appends to it. Download progress flows from a RemoteManager observer into MHandler,
 * which updates each item's status and progress by file id. A per-row popup starts download,
 * share, delete or detail actions, and each of these runs its own task.
 */
package com.iflytek.clouddisk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow.OnLoadingListener;
import cn.com.belterix.clover.dialog.ShareDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.iflytek.clouddisk.adapter.CloudDiskFileItemAdapter;
import com.iflytek.clouddisk.adapter.CloudDiskFileItemAdapter.ClickListener;
import com.iflytek.clouddisk.adapter.CloudDiskFileItemAdapter.ItemClickListener;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.iflytekonlinedisk.IflytekOnlineDiskDetailActivity;
import com.iflytek.iflytekonlinedisk.IflytekOnlineDiskReceiveDetailActivity;
import com.iflytek.iflytekonlinedisk.IflytekOnlineDiskShareActivity;
import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileBaseBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileListData;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskReceiveFileBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskReceiveFileListData;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CloudDiskFileListActivity extends InsideActivity implements Observer,View.OnClickListener{

	/**
	 * Intent extra read in onCreate to choose the page mode; a missing bundle or key leaves
	 * PAGE_TYPE_ALL.
	 */
	public static final String KEY_PAGE_TYPE = "key_page_type";
	
	public static final int PAGE_TYPE_ALL = 0; // 全部文件
	public static final int PAGE_TYPE_RECEIVE = 1; // 我的接收
	public static final int PAGE_TYPE_DOWNLOAD = 2; // 下载记录
	
	/**
	 * Result code from the detail screen when it deleted the opened file; onActivityResult then
	 * removes the row at CurrentPos.
	 */
	public static final int RESULT_HW_HAD_DELETE = 1001;
	
	/**
	 * Load kinds handed to GetDataTaskListener: a refresh replaces items, a load-more appends to
	 * them.
	 */
	private static final int LOAD_REFREASH = 273; // 刷新
	private static final int LOAD_MORE = 272; // 加载更多

	/**
	 * Delete kinds handed to deleteFile; DELETE_MY_FILE is also the request code used when a
	 * file's detail screen is opened.
	 */
	private static final int DELETE_MY_FILE = 0; // 删除我的文件
	private static final int DELETE_RECEIVE_FILE = 1; // 删除我的接收
	
	/**
	 * Handled by MHandler once a download has finished.
	 */
	private static final int DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE = 1001; // 下载文件成功，打开文件
	private static final int DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST = 1002;//下载成功，更新list
	
	/**
	 * Message codes for MHandler, posted by the remote-status observer.
	 */
	public static final int MSG_NOTIFY_PROGRESSBAR= 5;
	
	public static final int  MSG_NOTIFY_NET_ERROR = 8;
	
	@Bind(R.id.file_list) IXListView listview;
	@Bind(R.id.empty_view) View emptyView;
	
	@Bind(R.id.hs_file_nav) HorizontalScrollView hs_file_nav;
	@Bind(R.id.ll_file_nav) LinearLayout ll_file_nav;
	@Bind(R.id.ll_bottom) LinearLayout ll_bottom;
	@Bind(R.id.tv_delete) TextView tv_delete;
	
	/**
	 * One slot per kind of background task; starting a new task of a kind cancels the one still
	 * running in that slot.
	 */
	private BaseTask<Void, List<IflytekFileRecordWraper>> getDataTask;
	private BaseTask<Void, IflytekBaseResultBean> getDownloadUrlTask;
	private BaseTask<Void, IflytekBaseResultBean> deleteFileTask;
	private BaseTask<Void, IflytekBaseResultBean> shareFileTask;
    /**
     * File picked for sharing, held until the share target screen returns its chosen users to
     * onActivityResult.
     */
    private IflytekFileRecordWraper shareItem;
	
	private int pageType = PAGE_TYPE_ALL; // 文件默认加载的类型
	/**
	 * Page counter for remote lists: reset to 1 on refresh, raised on load-more, and lowered again
	 * if a load-more fails.
	 */
	private int pageNum = 1; // 分页加载页数
	/**
	 * A page shorter than this turns load-more off, marking the end of the list.
	 */
	private int limit = 15; // 每页条数
	
	private CloudDiskFileItemAdapter adapter;
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreLister;
	
	/**
	 * Backing list handed to the adapter through setList; handlers change it in place and then
	 * call notifyDataSetChanged.
	 */
	private List<IflytekFileRecordWraper> items = new ArrayList<IflytekFileRecordWraper>();
	
	/**
	 * Root folder id; only root listings are searched for the app-data system folder.
	 */
	private String defaultFolderId = "0"; // 默认文件夹id
	private String defaultFolderName = "";
	/**
	 * Folder whose contents the next load fetches; folder clicks, breadcrumb clicks and goBack
	 * change it before each refresh.
	 */
	private String parentId = defaultFolderId; // 需要读取文件列表的父文件夹id
	/**
	 * Id of the app-data folder, learned from a root listing; while it is empty, no child-folder
	 * filtering happens.
	 */
	private String myappdataFolderId = ""; 
	
	private String savePath = "";

	private Activity ctx;
	
	/**
	 * Index into items of the last clicked row, used when a detail screen reports a deletion and
	 * when message 546 resets a download state.
	 */
	private int CurrentPos;
	private boolean editMode = false;
	private IflytekOnlineDiskApiImpl api;
	/**
	 * Module id passed to OpusFileLoadingWindow and set on each download DTO.
	 */
	private int type = 12;
	private Resources res;
	private AppContext appContext;
	private TextView header_checkAll,header_title,header_operate;
	private ImageView header_back;
	private RelativeLayout top_left_layout;
	/** 处理下载进度、网络错误及下载完成的消息 **/  
	private Handler mHandler = new MHandler(this);
	/**
	 * Static handler that holds the activity only weakly, so queued messages do not keep a
	 * finished activity alive; once the activity has been collected, incoming messages are
	 * dropped.
	 */
	private static class MHandler extends Handler {
		WeakReference<CloudDiskFileListActivity> ref;
		public MHandler(CloudDiskFileListActivity a) {
			ref = new WeakReference<CloudDiskFileListActivity>(a);
		}
		@Override
		public void handleMessage(Message msg) {
			CloudDiskFileListActivity activity = ref.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_NOTIFY_PROGRESSBAR:
					// msg.obj holds small wrappers that carry only a file id and a progress value,
					// built by the observer; each one is matched to list rows by file id.
					ArrayList<IflytekFileRecordWraper> queuedCopy = (ArrayList<IflytekFileRecordWraper>) msg.obj;
			        for(IflytekFileRecordWraper job : queuedCopy){
			        	for(int i =0;i<activity.items.size();i++){
			        		IflytekFileRecordWraper item = activity.items.get(i);
			        		if(!TextUtils.isEmpty(item.getFileId())&&item.getFileId().equals(job.getFileId())){
			        			int progress = job.getProgress();
			        			// Progress of 100 sets the row to status 2; any lower value keeps
			        			// it in the downloading status 1.
			        			if (progress==100) {
			        				item.setStatus(2);
								}else {
									item.setStatus(1);
									LogUtil.debug("huangmin", "取消又走啦");
								}
			        			item.setProgress(progress);
			        			
			        		}
			        	}
			        }
			        activity.adapter.notifyDataSetChanged();
					break;
				case MSG_NOTIFY_NET_ERROR:
					// A failed queue resets every row, not only the affected ones, to
					// not-downloaded with zero progress.
					for(int i =0;i<activity.items.size();i++){
		        		IflytekFileRecordWraper item = activity.items.get(i);
		        			    			item.setStatus(0);
	        			    			item.setProgress(0);
		        	}
			        activity.adapter.notifyDataSetChanged();
					// The failure is also broadcast to other MsgObservable observers with message
					// code 1092.
					Message msgError = new Message();
					msgError.what = 1092;
					MsgObservable.getInstance().notifyMsgObservers(msgError);
					FoxToast.showWarning(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
					break;
				case DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE:
					String filePath = (String)msg.obj;
					activity.openFile(filePath);
					break;
				case DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST:
					// msg.obj is the list position boxed as an Integer; the bound check skips
					// positions that no longer exist after the list changed.
					int position =(Integer) msg.obj;
					if(position < activity.items.size()){
						IflytekFileRecordWraper item = activity.items.get(position);
						item.setDown(true);
						activity.adapter.notifyDataSetChanged();
					}
                break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Watches queue 121 of the remote manager and turns each status change into a handler message,
	 * so list updates run on the handler's thread.
	 */
	private RemotoObserver observer = new RemotoObserver() {
	    @Override
	    public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
	    	ArrayList<RemoteJob> queued = manager.getQueuedRemotes(121);
	        // An empty queue sends no message.
	        if (queued.size()!=0) {
	               Message message = mHandler.obtainMessage();
	               if(OperatingStatus.ERRED==type){
	            	   // On ERRED every queued job is removed; the removal loop runs over a copy
	            	   // because deleteRemote may change the queue being read.
	            	   List<RemoteJob> queuedCopy = new ArrayList<>();
                       for(RemoteJob job : queued){
                          queuedCopy.add(job);
                       }
                       for(RemoteJob job : queuedCopy){
                           manager.deleteRemote(job);
                       }
                       message.what = MSG_NOTIFY_NET_ERROR;
	               }else{
	            	   // Otherwise a snapshot of each job's file id and progress is sent, so the
	            	   // handler never reads the jobs themselves.
	            	   ArrayList<IflytekFileRecordWraper> queuedCopy =  new ArrayList<>();
                       for(RemoteJob job : queued){
                          IflytekFileRecordWraper tmp = new IflytekFileRecordWraper();
                          tmp.setProgress(job.getProgress());
                          tmp.setFileId(job.getClassFile().getId());
                          queuedCopy.add(tmp);
                       }     
                       message.obj = queuedCopy;
	            	   message.what = MSG_NOTIFY_PROGRESSBAR;
	               }
	            	mHandler.sendMessage(message);
	               
	           }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_disk_file_list);
		
		ctx = this;
		res = getResources();
		appContext = AppContext.getInstance();
		// Registered here and deregistered in onDestroy.
		appContext.getRemoteManager().registerRemoteObserver(observer);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			pageType = bundle.getInt(KEY_PAGE_TYPE, PAGE_TYPE_ALL);
		}
		// Local folder for downloaded files. It serves as the adapter's save path, the download
		// target and the source of the download-history listing.
		savePath =Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(),"3a388f0e");

		initHeader();
	
		// Only the all-files mode seeds the breadcrumb bar with a root entry; the bar itself stays
		// hidden in both branches.
		if(pageType == PAGE_TYPE_ALL){
			hs_file_nav.setVisibility(View.GONE);
			defaultFolderName = res.getString(R.string.online_disk_all_file);
			addNavView(defaultFolderName, defaultFolderId);
		}else{
			hs_file_nav.setVisibility(View.GONE);
		}
		
		api = new IflytekOnlineDiskApiImpl();
		adapter = new CloudDiskFileItemAdapter(ctx,pageType,savePath);
		adapter.setClickListener(new ClickListener() {
			
			@Override
			public void onFunctionBtnClick(IflytekFileRecordWraper item, int position, View view) {
				showFunctionWindow(item, position,view);
			}

			@Override
			public void onChooseBtnClick(boolean ischecked) {
				// Keeps the check-all label in step with the selection: fewer selected than listed
				// shows select-all, and all selected shows cancel.
				int count = adapter.getSelectedItem().size();
				if (count < items.size()) {
					header_checkAll.setText(R.string.hw_check_all);
				} else if (count == items.size()) {
					header_checkAll.setText(R.string.cancle_choose_all);
				}
			}
		});
		listview.setAdapter(adapter);
		refreshListener = new RefreshListener();
		listview.setPullRefreshEnable(refreshListener);
		loadMoreLister = new LoadMoreListener();
		listview.setPullLoadEnable(loadMoreLister);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position counts the list's header rows, so they are subtracted to index
				// items.
				int mPostion = position-listview.getHeaderViewsCount();
				IflytekFileRecordWraper item = items.get(mPostion);
				CurrentPos = mPostion;
				if(!item.isDir()){ // 文件
					// Download-history rows are local files and open directly; an empty path is
					// rebuilt from savePath and the file id.
					if(PAGE_TYPE_DOWNLOAD==pageType){ // 本地文件可能需要重新计算保存地址
						if(StringUtils.isEmpty(item.getFilepath())){
							item.setFilepath(savePath + item.getFileId());
						}
						try {
							FileUtils.openLocalFile(item.getFilepath(),ctx);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// Remote files open their detail screen with request code DELETE_MY_FILE,
						// and the row is reset to status 0 first.
						Intent intent =new Intent(ctx, IflytekOnlineDiskDetailActivity.class);
						intent.putExtra("item", item);
						intent.putExtra("pageType", pageType);
						adapter.setStop(false, item);
						item.setStatus(0);
						
						startActivityForResult(intent, DELETE_MY_FILE);
					}
					
				}else if(pageType==PAGE_TYPE_ALL){ // 文件夹
					addNavView(item.getFileName(), item.getFileId());
					header_title.setText(item.getFileName());
					parentId = item.getFileId();
					listview.startRefresh();
				}else if(PAGE_TYPE_RECEIVE==pageType){
					
				}else if(PAGE_TYPE_DOWNLOAD==pageType){
					
				}
			}
		});
		// Triggers the first load; setPullRefreshEnable has already wired onRefresh to
		// getListData.
		listview.startRefresh();
		adapter.setItemlistener(new ItemClickListener() {
			
			@Override
			public void onDownloadClick(View view, IflytekFileRecordWraper bean) {
			   // 状态 0 为未下载，1 为下载中
			   if(bean.getStatus() == 0){
				   
			   }else if (bean.getStatus() == 1) {
				  
				   // A tap on a downloading row (status 1) cancels it: the matching job in queue
				   // 121 is found by file id and deleted, then the row goes back to status 0 with
				   // zero progress and setStop(true) is called on it. A tap at status 0 does
				   // nothing here.
				   ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(121);
				   IflytekFileRecordWraper item = bean;
				   RemoteJob job = null;
				   if(queued.size() > 0) {// 表示之前有下载操作
					   String id = item.getFileId();
					   // A row without a file id cannot be matched to a job, so the tap is
					   // ignored.
					   if(TextUtils.isEmpty(id))return;
					   for(RemoteJob jobt : queued){
						   if(item.getFileId().equals(jobt.getClassFile().getId())){
							   job = jobt;
							   break;
						   }
					   }
					   if(job != null) appContext.getRemoteManager().deleteRemote(job);	   
					   if(item!=null){
						   item.setStatus(0);
						   item.setProgress(0);
					   }
				   }
				   
					bean.setStatus(0);
					
					bean.setProgress(0);
					LogUtil.debug("huangmin", "yes222");
					adapter.setStop(true, bean);
						
					adapter.notifyDataSetChanged();
			   }
			}
		});
	}
	private void initHeader() {
		header_operate = (TextView) findViewById(R.id.complete);
		header_title = (TextView) findViewById(R.id.title);
		header_checkAll = (TextView) findViewById(R.id.checkAll);
		header_back = (ImageView) findViewById(R.id.back);
		top_left_layout  = (RelativeLayout) findViewById(R.id.top_left_layout);
		
		String title = "";
		// The header title follows the page mode; only download history gets the edit, check-all
		// and delete controls.
		if (pageType == PAGE_TYPE_ALL) {
		
			title  = res.getString(R.string.online_disk_all_file);
		}else if(pageType == PAGE_TYPE_RECEIVE) {
			title = res.getString(R.string.online_disk_receive_file);

		}else if(pageType == PAGE_TYPE_DOWNLOAD){
             title = res.getString(R.string.online_disk_download_file);
             header_operate.setText(R.string.edit_hint);
             header_operate.setVisibility(View.VISIBLE);
             header_operate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Edit mode switches the adapter's selection view on and shows the bottom
					// delete bar and check-all while hiding the back area; leaving edit mode
					// reverses each of these.
					editMode = !editMode;
					adapter.setEditMode(editMode);
					if (editMode) {
						header_operate.setText(R.string.tv_ok);
						ll_bottom.setVisibility(View.VISIBLE);
						header_checkAll.setVisibility(View.VISIBLE);
						top_left_layout.setVisibility(View.GONE);
					} else {
						header_operate.setText(R.string.edit_hint);
						ll_bottom.setVisibility(View.GONE);
						header_checkAll.setVisibility(View.GONE);
						top_left_layout.setVisibility(View.VISIBLE);
					}
				}
			});
             header_checkAll.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					if (CollectionUtils.isEmpty(items)) {
 						return;
 					}
 					// Selects all rows when any row is unselected, otherwise clears all; for
 					// example, 3 of 5 selected selects all five, and 5 of 5 clears them.
 					int count = adapter.getSelectedItem().size();
 					if (count < items.size()) {
 						for (IflytekFileRecordWraper wraper : items) {
							wraper.setSelected(true);
						}
 						header_checkAll.setText(R.string.cancle_choose_all);
 					} else {
 						for (IflytekFileRecordWraper wraper : items) {
							wraper.setSelected(false);
						}
 						header_checkAll.setText(R.string.hw_check_all);
 					}
 					adapter.notifyDataSetChanged();
 				}
 			});
             tv_delete.setOnClickListener(new OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				/**
     				 * 删除操作
     				 */
     				if (CollectionUtils.isEmpty(items)) {
     					return;
     				}
     				// Selected rows are removed from items first, then their local files are
     				// deleted from disk; with nothing selected, only a warning is shown.
     				List<IflytekFileRecordWraper> needToDelete = new ArrayList<IflytekFileRecordWraper>();
     				for (IflytekFileRecordWraper item : items) {
						if (item.isSelected()) {
							needToDelete.add(item);
						}
					}
     				if (needToDelete.size() > 0) {
     					items.removeAll(needToDelete);
     					adapter.notifyDataSetChanged();
     					for (IflytekFileRecordWraper wraper : needToDelete) {
							File f  = new File(wraper.getFilepath());
							f.delete();
						}
					} else {
						FoxToast.showWarning(getApplicationContext(), R.string.online_disk_selectno, Toast.LENGTH_SHORT);
					}
     			
     			}
     		});
		}
		header_title.setText(title);
		top_left_layout.setOnClickListener(this);
		header_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.top_left_layout:
			goBack();
			break;

		default:
			break;
		}
	}
	/** 添加一个文件夹头布局**/ 
	private void addNavView(String folderName , String folderId){
		// Each breadcrumb is a TextView tagged with Object[]{folderId, folderName}; goBack and the
		// click handler read the tag by those two indexes.
		LayoutParams layoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(getResources().getColor(R.color.main_text));
		Object[] objects = new Object[2];
		objects[0] = folderId;
		objects[1] = folderName;
		tv.setTag(objects);
		tv.setText(folderName + " > ");
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object[] object = (Object[])v.getTag();
				String tmpId = (String)object[0];
				parentId = tmpId;
				// Clicking a crumb drops every crumb after it and reloads that folder; for
				// example, with four crumbs, clicking index 1 calls removeViews(2, 2).
				int index = ll_file_nav.indexOfChild(v);
				ll_file_nav.removeViews(index+1, (ll_file_nav.getChildCount()-index-1));
				listview.startRefresh();
			}
		});
		ll_file_nav.addView(tv);
	}
	
	/**
	 * Swaps the list for the empty view; the list returns only when false is passed.
	 */
	private void updateEmptyStatus(boolean isEmpty){
		if(isEmpty){
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
			
	}
	
	private class RefreshListener implements IXListViewRefreshListener{

		@Override
		public void onRefresh() {
			// A refresh always restarts from page 1.
			pageNum = 1;
			getListData(LOAD_REFREASH);
		}
		
	}
	
	private class LoadMoreListener implements IXListViewLoadMore{

		@Override
		public void onLoadMore() {
			// pageNum is raised before the request, and onFailed lowers it again so the next
			// attempt asks for the same page.
			pageNum ++;
			getListData(LOAD_MORE);
		}
		
	}
	
	private class GetDataTaskListener implements TaskListener<List<IflytekFileRecordWraper>>{
		
		/**
		 * Load kind captured when the task started, so each reply is applied as a refresh or an
		 * append.
		 */
		int type = LOAD_REFREASH;
		
		public GetDataTaskListener(int param){
			type = param;
		}

		@Override
		public void onSucess(List<IflytekFileRecordWraper> results) {
			listview.stopRefresh();
			listview.stopLoadMore();
			
			// Download history is one local listing: items is replaced whatever the load kind, and
			// load-more stays off.
			if(PAGE_TYPE_DOWNLOAD == pageType){
				if(CollectionUtils.isEmpty(results) && type==LOAD_REFREASH){
					updateEmptyStatus(true);
				}
				items.clear();
				items.addAll(results);
				adapter.setList(items);
				listview.disablePullLoad();
			}else{
				if(CollectionUtils.isEmpty(results) && type==LOAD_REFREASH){
					updateEmptyStatus(true);
				}else{
					updateEmptyStatus(false);
				}
				// With limit 15, a page of 9 results turns load-more off, while a full page of 15
				// turns it back on.
				if(results.size() < limit){
					listview.disablePullLoad();
				}else{
					listview.setPullLoadEnable(loadMoreLister);
				}
				// Only a refresh clears items; a load-more appends the new page.
				if(type==LOAD_REFREASH){
					items.clear();
				}
				
				List<IflytekFileRecordWraper> removeItems = new ArrayList<IflytekFileRecordWraper>();
				
				// Marks system folders. In a root listing, the folder named by the first literal
				// is remembered as the app-data folder and marked system. Inside that folder, the
				// child named by the next literal is dropped and the three named after it are
				// marked system.
				for(IflytekFileRecordWraper t : results){
					if(parentId.equals(defaultFolderId) && "我的应用数据".equals(t.getFileName())){ // 找到根目录下的我的应用数据
						myappdataFolderId = t.getFileId();
						t.setSys(true);
					}
					if(!StringUtils.isEmpty(myappdataFolderId)){ // 我的应用数据的子文件中移除云作业，其余系统文件夹标记为系统文件
						if(parentId.equals(myappdataFolderId)){
							String fileName = t.getFileName();
							if("云作业".equals(fileName)){
								removeItems.add(t);
							}else if("云备课".equals(fileName) || "云微课".equals(fileName) || "课堂实录".equals(fileName)){
								t.setSys(true);
							}
						}
					}
				}
				// Rows are removed from results after the loop, because removing inside the
				// for-each would break the iteration.
				results.removeAll(removeItems);
				items.addAll(results);
				adapter.setList(items);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			// Undoes the page step taken in onLoadMore without going below page 1.
			if(type==LOAD_MORE && pageNum > 1){
				pageNum--;
			}
			listview.setLoadFailed();
			listview.stopRefresh();
			listview.stopLoadMore();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// java.util.Observable ignores an observer that is already added, so repeated resumes
		// register it only once.
		MsgObservable.getInstance().addObserver(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both observer registrations end here.
		appContext.getRemoteManager().deregisterRemoteObserver(observer);
		MsgObservable.getInstance().deleteObserver(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void goBack(){
		// With two or more crumbs, moves up to the folder of the second-to-last crumb and removes
		// the last one; for example, root > A > B reloads A. With fewer crumbs, the activity
		// finishes.
		if(ll_file_nav.getChildCount() >= 2){
			Object[] object = (Object[])ll_file_nav.getChildAt(ll_file_nav.getChildCount()-1-1).getTag();
			String tmpId = (String)object[0];
			String curTitle = (String)object[1];
			header_title.setText(curTitle);
			parentId = tmpId;
			ll_file_nav.removeViewAt(ll_file_nav.getChildCount()-1);
			listview.startRefresh();
		}else{
			finish();
		}
	}
	/**
	 * Files not yet downloaded go through the download confirmation; downloaded ones open from
	 * their saved path, rebuilt from savePath and file id when empty.
	 */
	private void showOrDownload(IflytekFileRecordWraper item,int position){
		if(!item.isDown()){
			showDownloadDialog(item,position);
		}else{
			if(StringUtils.isEmpty(item.getFilepath())){
				item.setFilepath(savePath + item.getFileId());
			}
			try {
				openFile(item.getFilepath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void openFile(String filePath){
		try{
			// Image extensions (jpg, gif, png, jpeg, bmp, in any case) open in the in-app gallery;
			// other files go to FileUtils.openFile.
			String end = FileUtils.getExt(filePath);
			if(!end.equalsIgnoreCase("jpg") && !end.equalsIgnoreCase("gif") && !end.equalsIgnoreCase("png") 
					&& !end.equalsIgnoreCase("jpeg") && !end.equalsIgnoreCase("bmp")){
				FileUtils.openFile(filePath,AppContext.getInstance());
			}else{
				GalleryParam params = new GalleryParam();
				params.setFilePath(filePath);
				UIhelper.showPicInGallery(ctx, GalleryType.chatImages.getType(), 0, params);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds the per-row action popup anchored under the row's function icon; which rows show
	 * depends on the page mode and on whether the item is a folder or already downloaded.
	 */
	private void showFunctionWindow(final IflytekFileRecordWraper item, final int position, View v){
		View opView = v.findViewById(R.id.iv_function);
		View view = View.inflate(ctx,R.layout.popup_onlinedisk_function_layout, null);
		final PopupWindow window = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
			
		});
		TextView saveTv = (TextView)view.findViewById(R.id.receive_pop_save_tv);
		TextView downTv = (TextView)view.findViewById(R.id.receive_pop_down_tv);
		TextView trasmitTv = (TextView)view.findViewById(R.id.receive_pop_transmit_tv);
		LinearLayout saveLin = (LinearLayout)view.findViewById(R.id.receive_pop_save_lin);
		LinearLayout downLin = (LinearLayout)view.findViewById(R.id.receive_pop_down_lin);
		LinearLayout detailLin = (LinearLayout)view.findViewById(R.id.receive_pop_detail_lin);
		LinearLayout transmitLin = (LinearLayout)view.findViewById(R.id.receive_pop_transmit_lin);
		LinearLayout deleteLin = (LinearLayout)view.findViewById(R.id.receive_pop_delete_lin);
		
		if(item.isDir()){ // 文件夹
			downLin.setVisibility(View.GONE);
		}else{ // 文件
			downLin.setVisibility(View.VISIBLE);
			// A downloaded file shows the downloaded label with no click handler, so that row does
			// nothing.
			if(item.isDown()){
				downTv.setText(res.getString(R.string.online_disk_operate_downloaded));
			}else{
				downTv.setText(res.getString(R.string.online_disk_operate_download));
				downLin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showOrDownload(item, position);
						window.dismiss();
					}
				});
			}
		}
		
		// All-files mode: no detail row, sharing only for files, and deletion through deleteFile
		// with DELETE_MY_FILE.
		if(pageType == PAGE_TYPE_ALL){
			detailLin.setVisibility(View.GONE);
			if(!item.isDir()){
				transmitLin.setVisibility(View.VISIBLE);
				trasmitTv.setText(res.getString(R.string.share_tv_texts));
				transmitLin.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareItem = item;
						Intent intent = new Intent();
						intent.setClass(ctx, IflytekOnlineDiskShareActivity.class);
						// Request code 1 goes to the share target screen; its RESULT_OK reply
						// carries the chosen users.
						ctx.startActivityForResult(intent, 1);
						window.dismiss();
					}
				});
			}else{
				transmitLin.setVisibility(View.GONE);
			}
			saveLin.setVisibility(View.GONE);
				deleteLin.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteDialog(DELETE_MY_FILE, item, position);
						window.dismiss();
					}
				});
		}else if(pageType == PAGE_TYPE_RECEIVE){
			// Received-files mode: a detail screen and deletion with DELETE_RECEIVE_FILE, with no
			// share row.
			detailLin.setVisibility(View.VISIBLE);
			detailLin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx,IflytekOnlineDiskReceiveDetailActivity.class);
					intent.putExtra("file", item);
					ctx.startActivity(intent);
					window.dismiss();
				}
			});
			saveLin.setVisibility(View.GONE);
			deleteLin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteDialog(DELETE_RECEIVE_FILE, item, position);
					window.dismiss();
				}
			});
			transmitLin.setVisibility(View.GONE);
			
		}
		
		// The background drawable, focus and outside-touch settings together let a tap outside
		// close the popup.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.showAsDropDown(opView);
	}
	
	private void showShareDialog(final IflytekFileRecordWraper item, List<IflytekContactNodeBean> users){
		StringBuilder titleSb = new StringBuilder();
		StringBuilder idSb = new StringBuilder();
		int count = 0;
		// Only users with a non-empty openId count, and their names and ids are joined with
		// commas; for example, A(o1), B(no id), C(o3) give the title A,C and the ids o1,o3.
		for(IflytekContactNodeBean user : users){
			// 有效分享用户
			if(! StringUtils.isEmpty(user.getAttributes().getOpenId())){
				count++;
				idSb.append(user.getAttributes().getOpenId()).append(",");
				titleSb.append(user.getText()).append(",");
			}
		}
		// With no valid user, a warning is shown instead of the dialog.
		if(count > 0){
			// Removes the trailing comma left by the loop.
			if(titleSb.length() > 0){
				titleSb.deleteCharAt(titleSb.length()-1);
			}
			if(idSb.length() > 0){
				idSb.deleteCharAt(idSb.length()-1);
			}
			final String openIds = idSb.toString();
			String fileName = item.getFileName();
			String tmpTxt = "";
			if(pageType == PAGE_TYPE_ALL){
				tmpTxt = res.getString(R.string.share_tv_texts);
			}else{
				tmpTxt = res.getString(R.string.online_disk_operate_transmit);
			}
			final ShareDialog dialog = new ShareDialog(ctx);
			dialog.setTitle(titleSb.toString());
			dialog.setContent(fileName);
			dialog.setPositiveButtonText(tmpTxt);
			dialog.setOnPositiveButtonClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String remark = dialog.getEditTextValue();
					// A remark over 40 characters is rejected with a warning and the dialog stays
					// open; an empty remark is accepted.
					if(!StringUtils.isEmpty(remark) && remark.length()>40){
						FoxToast.showWarning(getApplicationContext(), R.string.online_disk_remark_length_too_long, Toast.LENGTH_SHORT);
					}else{
						shareFile(item,remark,openIds);
						dialog.dismiss();
					}
				}
			});
			dialog.setOnNegativeButtonClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setETHint(res.getString(R.string.online_disk_remark));
			dialog.setETTextWatcher(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The counter shows the current length out of 40 and turns red past the limit.
					dialog.setTipText(s.toString().length()+"/40");
					if(s.toString().length()>40){
						dialog.setTipColor(Color.RED);
					}else{
						dialog.setTipColor(res.getColor(R.color.main_text));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
			dialog.show();
		}else{
			FoxToast.showWarning(getApplicationContext(), R.string.online_disk_share_user_not_exist, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Deletion runs only after the user confirms; the type decides which server delete call
	 * deleteFile makes.
	 */
	private void showDeleteDialog(final int deleteFileType,final IflytekFileRecordWraper item, final int position){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.online_disk_confirm_delete_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				deleteFile(deleteFileType,item,position);
			}

		});

		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	
	private void showDownloadDialog(final IflytekFileRecordWraper item, final int position){
		final FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.online_disk_confirm_download_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Without a URL, getDownloadUrl fetches one and then starts the download itself.
				if(StringUtils.isEmpty(item.getDownLoadUrl())){ // 获取不到下载地址，先去获取
					getDownloadUrl(item, position);
				}else{ // 获取到下载地址了，直接开始下载
					ClassFileDTO bean = buildDownloadDTO(item);
					downloadFile(bean,position);
				}
				foxDialog.dismiss();
			}

		});

		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	/**
	 * Shows the loading window, starts the download, and reports back through the listener;
	 * position is the row to mark as downloaded.
	 */
	private void downloadFile(final ClassFileDTO bean, final int position){
		OpusFileLoadingWindow window = new OpusFileLoadingWindow(this,type) {
			@Override
			public String getFilePath() {
				return bean.getFilePath();
			}
		};
		window.setOnDownloadListener(new OnLoadingListener() {
			
			@Override
			public void onFinished(OpusFileLoadingWindow dw) {
				try {
					bean.setNotityStatus(1);
					bean.setSavePath(bean.getFilePath());
					// The row is marked downloaded at once, and the file opens 500 ms later
					// through a second handler message, so the list update comes first.
					Message msg = new Message();
					msg.what = DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST;
					msg.obj = position;
					mHandler.sendMessage(msg);
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE;
							msg.obj = bean.getFilePath();
							mHandler.sendMessage(msg);
						}
					}, 500);
				} catch (Exception e) {
					FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onCancled() {
				bean.setNotityStatus(0);
			}

			@Override
			public void onError() {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			}
		});
		window.download(bean);
		window.show(getWindow().getDecorView());
	}
	// 加载本地文件
	private List<IflytekFileRecordWraper> getLocalFileList(){
		// Runs on the task's background thread: each file in savePath without the tmp extension
		// becomes a downloaded item with its length, name, path, extension and modified time in
		// seconds.
		List<IflytekFileRecordWraper> mList = new ArrayList<IflytekFileRecordWraper>();
		File root = new File(savePath);
		File[] files = root.listFiles();
		// listFiles returns null when savePath is missing or is not a directory, which yields an
		// empty list.
		if(files != null){
			for(File file : files){
				if(!FileUtils.getExt(file.getName()).equals("tmp")){
					IflytekFileRecordWraper item = new IflytekFileRecordWraper();
					item.setFileLength(file.length());
					item.setDown(true);
					item.setFileName(FileUtils.getFileName(file));
					item.setFilepath(file.getAbsolutePath());
					item.setUpdateTime(file.lastModified()/1000);
					item.setExtension(FileUtils.getExt(file.getName()));
					mList.add(item);
				}
			}
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from the share screen with the chosen users; RESULT_HW_HAD_DELETE comes
        // from the detail screen and removes the row clicked to open it.
        if(resultCode == RESULT_OK){
            List<IflytekContactNodeBean> users = (ArrayList<IflytekContactNodeBean>)data.getExtras().get("users");
            if(!CollectionUtils.isEmpty(users)){
            	showShareDialog(shareItem, users);
            }
        }else if(resultCode == RESULT_HW_HAD_DELETE){
        	LogUtil.debug("huangmin", "ddddd");
        	items.remove(CurrentPos);
			adapter.notifyDataSetChanged();
        }
	}
	private void getListData(final int type){
		// A load that is still running is cancelled, so only the newest request fills the list.
		if(null!=getDataTask && getDataTask.getStatus()==AsyncTask.Status.RUNNING){
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, List<IflytekFileRecordWraper>>() {
			@Override
			protected List<IflytekFileRecordWraper> doInBackground(Void... params) {
				List<IflytekFileRecordWraper> result  = new ArrayList<IflytekFileRecordWraper>();
				try {
					if(pageType==PAGE_TYPE_ALL){ // 全部文件
						// Code 0 means success; any other code is passed on as a network error
						// through publishProgress.
						IflytekBaseResultBean<IflytekOnlineDiskFileListData> orinResult = api.getAllFileList(parentId,pageNum,limit);
						if(orinResult.getCode()==0){
							IflytekOnlineDiskFileListData data = orinResult.getData();
							List<IflytekOnlineDiskFileBaseBean> list = data.getFileList();
							for(IflytekOnlineDiskFileBaseBean bean : list){
								result.add(bean.toFileRecordWraper());
							}
						}else{
							publishProgress(new AlbumConnectException(getString(R.string.ex_network_error)));
						}
					}else if(pageType==PAGE_TYPE_RECEIVE){ // 我的接收
						IflytekBaseResultBean<IflytekOnlineDiskReceiveFileListData> orinResult = api.getReceiveFileList(pageNum,limit);
						if(orinResult.getCode()==0){
							IflytekOnlineDiskReceiveFileListData data = orinResult.getData();
							List<IflytekOnlineDiskReceiveFileBean> list = data.getReceiveList();
							for(IflytekOnlineDiskReceiveFileBean bean : list){
								result.add(bean.toFileRecordWraper());
							}
						}else{
							publishProgress(new AlbumConnectException(getString(R.string.ex_network_error)));
						}
					}else if(pageType==PAGE_TYPE_DOWNLOAD){ // 下载记录
						// Download history lists savePath locally instead of calling the server,
						// then hands the result to CloudFileHelper.updateFileIdNameLink.
						result = getLocalFileList();
						CloudFileHelper.updateFileIdNameLink(result);
					}
				} catch (Exception e) {
					// An exception is passed on through publishProgress, and whatever was gathered
					// so far is still returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		// The listener carries this call's load kind.
		getDataTask.setTaskListener(new GetDataTaskListener(type));
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void getDownloadUrl(final IflytekFileRecordWraper item, final int position){
		if(null!=getDownloadUrlTask && getDownloadUrlTask.getStatus()==AsyncTask.Status.RUNNING){
			getDownloadUrlTask.cancel(true);
		}
		getDownloadUrlTask = new BaseTask<Void, IflytekBaseResultBean>() {
			@Override
			protected IflytekBaseResultBean doInBackground(Void... params) {
				IflytekBaseResultBean result  = null;
				try {
					result = api.getDownloadURL(item.getFileId());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDownloadUrlTask.setTaskListener(new TaskListener<IflytekBaseResultBean>() {
			@Override
			public void onSucess(IflytekBaseResultBean result) {
				// On code 0 the data is the URL string; it is stored on the item so a later
				// download of that item skips this request.
				if(result.getCode() == 0){
					item.setDownLoadUrl((String)result.getData());
					ClassFileDTO bean = buildDownloadDTO(item);
					downloadFile(bean,position);
				}else{
					FoxToast.showException(getApplicationContext(), result.getMessage(),Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
		});
		getDownloadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private ClassFileDTO buildDownloadDTO(IflytekFileRecordWraper item){
		ClassFileDTO bean = new ClassFileDTO();
		bean.setId(item.getFileId());
		bean.setName(item.getFileName());
		bean.setUrl(item.getDownLoadUrl());
		// Files are saved as savePath + fileId + "." + extension; for example, id 42 with
		// extension pdf gives savePath followed by 42.pdf.
		String filePath = savePath + item.getFileId() +"."+ item.getExtension();
		bean.setSavePath(savePath);
		bean.setSaveName(item.getFileId()+"."+item.getExtension());
		bean.setFilePath(filePath);
		bean.setAction("download");
		bean.setModelId(type);
		bean.setSuffix(item.getExtension());
		return bean;
	}
    private void deleteFile(final int deleteFileType,final IflytekFileRecordWraper item, final int position){
		if(null!=deleteFileTask && deleteFileTask.getStatus()==AsyncTask.Status.RUNNING){
			deleteFileTask.cancel(true);
		}
		deleteFileTask = new BaseTask<Void, IflytekBaseResultBean>() {
			@Override
			protected IflytekBaseResultBean doInBackground(Void... params) {
				IflytekBaseResultBean result  = null;
				try {
					// Received files are deleted by receive id; own files are deleted by file id
					// together with whether the item is a folder.
					if(DELETE_RECEIVE_FILE == deleteFileType){ // 从我的接收删除
						result = api.deleteFileFromMyReceive(item.getReceiveId());
					}else if(deleteFileType == DELETE_MY_FILE){ // 从全部文件中删除
						result = api.deleteMyFile(item.isDir(),item.getFileId());
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		deleteFileTask.setTaskListener(new TaskListener<IflytekBaseResultBean>() {
			@Override
			public void onSucess(IflytekBaseResultBean result) {
				// Success needs code 0 and a true data flag; the row is then removed at the
				// position captured when the popup opened, if that position is still in range.
				if(result.getCode() == 0 && (Boolean)result.getData()){
					if(position < items.size()){
						items.remove(position);
					}
					adapter.notifyDataSetChanged();
				}else{
					FoxToast.showException(getApplicationContext(), result.getMessage(),Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
		});
		deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void shareFile(final IflytekFileRecordWraper item,final String remark,final String openIds){
		if(null!=shareFileTask && shareFileTask.getStatus()==AsyncTask.Status.RUNNING){
			shareFileTask.cancel(true);
		}
		shareFileTask = new BaseTask<Void, IflytekBaseResultBean>() {
			@Override
			protected IflytekBaseResultBean doInBackground(Void... params) {
				IflytekBaseResultBean result  = null;
				try {
					// openIds is the comma-joined list built in showShareDialog.
					result = api.shareFile(item.getFileId(),remark,openIds);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		shareFileTask.setTaskListener(new TaskListener<IflytekBaseResultBean>() {
			@Override
			public void onSucess(IflytekBaseResultBean result) {
				if(result.getCode() == 0){
					FoxToast.showToast(getApplicationContext(),R.string.share_err_ok, Toast.LENGTH_SHORT);
				}else{
					FoxToast.showToast(getApplicationContext(),result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
		});
		shareFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * MsgObservable callback: message 546 resets the row at CurrentPos to status 0 and calls
	 * setStop(true) on it.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message){
			Message msg = (Message) data;
			switch(msg.what){
			case 546: // 重置当前条目的下载状态
				items.get(CurrentPos).setStatus(0);
				adapter.setStop(true, items.get(CurrentPos));
				adapter.notifyDataSetChanged();
				LogUtil.debug("huangmin", "yesaaaa");
				break;
			default:
				break;
		}
		}
	}
}
