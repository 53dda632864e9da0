/*
 * Shows a class's shared files in a paged pull-to-refresh list, with an optional search bar and a
 * strip that reports the first queued download. Refresh and load-more both go through
 * loadFileList, which runs tweetService.loadClassFiles in a BaseTask. The results are merged into
 * temps, the sorted list the adapter displays. Download taps, a broadcast and queued remote jobs
 * all change each item's notify status, which drives its button. A RemoteManager observer, the
 * MsgObservable observer and delayed steps all post to MyHanlder, which updates the views.
 * onCreate must run before onCreateView, since it sets classId, searchAble and the services that
 * later steps use.
 */
package com.iflytek.eclass.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ClassFileAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.ClassFileFiles;
import cn.com.belterix.clover.view.ClassFilePictures;
import cn.com.belterix.clover.view.ClassFileVideo;
import cn.com.belterix.clover.widget.ClassFilePopupWindow;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.tweet.service.TweetService;

import com.iflytek.eclass.mvc.EClassApplication;
import com.lidroid.xutils.util.LogUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @Description: 班级文件
 */
public class ClassFileFragment extends BaseFragment implements View.OnClickListener,IXListViewLoadMore,IXListViewRefreshListener,Observer {
	
	@Bind(R.id.listView)
	IXListView mListView;
	
	@Bind(R.id.layout_loadlist)
	View layoutLoadlist;
	
	@Bind(R.id.progressbar)
	ProgressBar progressBar;
	
	@Bind(R.id.name)
	TextView nameTextView;
	
	@Bind(R.id.tv_percent)
	TextView percentTextView;
	
	@Bind(R.id.searchView)
	FleafSearchView searchView;
	
	@Bind(R.id.view_load_fail)
	View nodataView;
	
	@Bind(R.id.view_http_err)
	View erroView;
	
	@Bind(R.id.refresh_page)
	View errFreshView;
	
	/**
	 * Backing list of every file shown. A refresh clears it and a load-more appends to it. It is
	 * kept sorted newest first, so its last element sets the bound for the next page.
	 */
	List<ClassFileDTO> temps = new ArrayList<ClassFileDTO>();
	
	private ClassFilePopupWindow window;
	
	private ClassFileAdapter adapter;
	
    private AppContext appContext;
    
    private HttpUtils httpUtils;
    
    private TweetService tweetService;
    
    /**
     * Holds the current list request so that loadFileList can cancel one that is still running
     * before it starts the next.
     */
    private BaseTask<Void,List<ClassFileDTO>> loadFilesTask;

    InputMethodManager imm;

    private ViewGroup root;

    /**
     * Created with the fragment, so its messages are handled on the thread that built the
     * fragment. It keeps only a weak reference back to the fragment.
     */
    private MyHanlder mHanlder = new MyHanlder(this);
    
    private String searchName = null;
    /**
     * Reset to true on each refresh, and set false once a later page comes back short or empty. A
     * refresh re-enables load-more only while this is true.
     */
    public boolean hasMore = true;

    /**
     * @Fields searchAble : 是否显示搜索栏
     */
    private boolean searchAble;
    
    /**
     * @Fields limitCount : 每次加载15条
     */
    private int limitCount = 15;
    
    /**
     * @Fields classId : 班级ID
     */
    private String classId = null;

    private EClassApplication application = EClassApplication.getApplication();
    
    @Override
	public View onCreateView(com.torrevio.view.BaseFragment.BaseLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and its first child is always removed. When
		// search is off, the next first child is removed as well, and the search view is not set
		// up.
		root = (ViewGroup) inflater.inflate(R.layout.class_file_layout, null);
		root.removeViewAt(0);
		
    	if (!searchAble){
    		root.removeViewAt(0);
    	} else {
			initSearcher();
    	}
    	
		initEvent(savedInstanceState);
		
		mListView.startRefresh();
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		mRegistBoradCast();
		
		return root;
	}
    
    /**
     * 搜索栏
     */
    private void initSearcher(){
    	searchView.setHintText(R.string.classfile_et_search_hint);
    	searchView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submitted query replaces searchName and reloads from the first page. Returning
				// false leaves default handling to the search view.
				searchName = query;
				mListView.startRefresh();
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the box drops the filter and reloads the unfiltered list. Other edits
				// do nothing until the query is submitted.
				if ("".equals(newText)) {
					searchName = null;
					mListView.startRefresh();
				}
				return false;
			}
		});
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		appContext = AppContext.getInstance();   
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");    
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		
		// getArguments must be non-null. classId may stay null, in which case getDataFromNet sends
		// no request.
		classId = getArguments().getString("key_class_id");
		searchAble = getArguments().getBoolean("searchAble");

		// Removed again in onDestroyView. update forwards selected messages from this observable
		// to the handler.
		MsgObservable.getInstance().addObserver(this);
	}
	
	private void initEvent(Bundle savedInstanceState) {
		adapter = new ClassFileAdapter(this.getActivity());
		// The adapter reports download-button taps back through buttonImtemClickListener, which
		// acts on the tapped item's status.
		adapter.setButtonImtemClickListener(buttonImtemClickListener);
		mListView.setAdapter(adapter);
		
		mListView.setPullLoadEnable(this);
		mListView.setPullRefreshEnable(this);
		errFreshView.setOnClickListener(this);
		layoutLoadlist.setOnClickListener(this);
	}
	
	public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";
	public static final String ID = "file_id";
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, final Intent intent) {
			// A broadcast carrying a file id sets every matching entry in temps back to status 0,
			// so its button starts a download again. The list is then handed to the adapter again.
			// A missing or empty id is ignored.
			String id = intent.getStringExtra(ID);
			if (!StringUtils.isEmpty(id)) {
				for (int i = 0; i < temps.size(); i++) {
					if (id.equals(temps.get(i).getId())) {
						temps.get(i).setNotityStatus(0);
						LogUtils.e(id);
						LogUtils.e(temps.get(i).getId()); 
					}
					LogUtils.e(temps.get(i).getStatus()+"");  
					LogUtils.e(temps.get(i).getId());  
				}
				adapter.setAdapterData(temps);
			}
		}
	};
	
	/**
	 * 下载按钮点击事件
	 */
	private ClassFileAdapter.ButtonImtemClickListener buttonImtemClickListener = new ClassFileAdapter.ButtonImtemClickListener() {
		@Override
		public void onclick(View v,final ClassFileDTO classFileDTO) {
			// Status 0 starts a download, 1 opens the saved file, and 2 only shows a waiting
			// toast. Any other value is ignored.
			switch (classFileDTO.getNotityStatus()) {
			case 0:
				((Button)v).setText(R.string.classfile_downloading);
				// Switching to status 2 before queuing means a second tap on the same item shows
				// the waiting toast instead of queuing the file twice.
				classFileDTO.setNotityStatus(2);
				LogUtils.v(classFileDTO.getId());
				classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(),classFileDTO.getId()));             	
				classFileDTO.setSavePath(Constants.buildFilePath());
				// The file is saved under its id plus its suffix; for example, id 42 with suffix
				// pdf becomes 42.pdf.
				classFileDTO.setSaveName(classFileDTO.getId()+"."+classFileDTO.getSuffix());
             	classFileDTO.setAction("download");
                appContext.getRemoteManager().remoteLoad(classFileDTO);
				break;
			case 1:
				FileUtils.openLocalFile(classFileDTO.getSavePath(),getActivity());
				break;
			case 2:
				FoxToast.showToast(appContext, R.string.classfile_down_waiting,Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_load:
			// The row position travels in the button's tag as text and is parsed back here. A
			// non-numeric tag throws NumberFormatException.
			int position=Integer.valueOf(v.getTag().toString());
			ClassFileDTO classFile = (ClassFileDTO)adapter.getItem(position);
			String resName = classFile.getResName()+"."+classFile.getSuffix();
			Intent downloadIntent = new Intent(getActivity(), ClassFileTaskService.class);
			downloadIntent.putExtra("resName", resName);
			getActivity().startService(downloadIntent);
			FoxToast.showToast(appContext, ((ClassFileDTO) adapter.getItem(position)).getResName() + getString(R.string.classfile_download), Toast.LENGTH_SHORT);
			break;
		case R.id.layout_loadlist:
			UIhelper.gotoClassFilesDown(this.getActivity(), 0);
			break;
		case R.id.respondFile:
			// The popup is dismissed only when one exists, and then the matching media screen is
			// opened with the class id.
			if (window!=null) {
				window.dismiss();
			}
			gotoMediaFile();
			break;
		case R.id.respondPic:
			if (window!=null) {
				window.dismiss();
			}
			gotoMediaImage();
			break;
		case R.id.respondVideo:
			if (window!=null) {
				window.dismiss();
			}
			gotoMediaVideo();
			break;
		case R.id.refresh_page:
			mListView.startRefresh();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Title: gotoMediaImage
	 * @Description: 图片
	 */
	private void gotoMediaImage() {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), ClassFilePictures.class);
		intent.putExtra("key_class_id", classId);
		startActivity(intent);
	}

	/**
	 * @Title: gotoMediaVideo
	 * @Description: 视频
	 */
	private void gotoMediaVideo() {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), ClassFileVideo.class);
		intent.putExtra("key_class_id", classId);
		startActivity(intent);
		
	}
	
	/**
	 * @Title: gotoMediaFile
	 * @Description: 文档
	 */
	private void gotoMediaFile() {
		Intent intent = new Intent();       
		intent.setClass(this.getActivity(), ClassFileFiles.class);
		intent.putExtra("key_class_id", classId);
		startActivity(intent);
	}
	
	/**
	 * 网络请求
	 * @param serach : 搜索内容
	 * @param minIdNotIncludeSelf
	 * @param maxIdNotIncludeSelf
	 */
	private void getDataFromNet(String serach,String minIdNotIncludeSelf,String maxIdNotIncludeSelf){
		// Without a class id nothing is requested, so the list's refresh or load-more state is
		// left as it is.
		if (classId!=null) {
			loadFileList(classId, serach, minIdNotIncludeSelf, maxIdNotIncludeSelf);
		}
	}
	/**
	 * @Title: freshData
	 * @Description: 刷新数据
	 * @param serach : 搜索内容
	 * @param minIdNotIncludeSelf : 获取比id大的数据
	 */
	private void freshData(String serach, String minIdNotIncludeSelf) {
		// A refresh brings the list back over the error and no-data placeholders and resets
		// hasMore before it requests.
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		hasMore = true;
		// Passing a null max id marks this request as a refresh inside loadFileList.
		getDataFromNet(serach, minIdNotIncludeSelf, null);
	}
	
	/**
	 * @Title: loadMoreDatas
	 * @Description: 加载更多数据
	 */
	private void loadMoreDatas(String serach, String MaxIdNotIncludeSelf) {
		// A non-null max id marks this request as a load-more. When temps is empty the id is null,
		// so the call behaves like a refresh.
		getDataFromNet(serach,null,MaxIdNotIncludeSelf);
	}
	
	private String getMinIdNotIncludeSelf() {
		String minIdNotIncludeSelf = null;
		return minIdNotIncludeSelf;
	}
	
	private String getMaxIdNotIncludeSelf() {
		String maxIdNotIncludeSelf = null;
		if(!CollectionUtils.isEmpty(temps)){
			for (int i = 0; i < temps.size(); i++) {
				LogUtils.d("getMaxIdNotIncludeSelf"+temps.get(i).getDateline());
			}
			// temps is sorted newest first, so the last id belongs to the oldest loaded file and
			// serves as the exclusive bound for the next page.
			maxIdNotIncludeSelf = temps.get(temps.size()-1).getId();   
		}  
		return maxIdNotIncludeSelf;
	}
	

	/**
	 * Ignored until the list view exists. Otherwise it switches to the new class, drops any search
	 * and refreshes. It also sets needRefresh so that the next onResume resets the header.
	 */
	public void startRefresh(String classId) { 
		if (mListView!=null) {
			this.classId = classId;
			searchName = null;
			mListView.startRefresh();
			needRefresh = true;
		}
	}
	
	@Override
	public void onRefresh() {
		// Scrolls the list to the top through the handler, then requests the first page.
		mHanlder.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
		freshData(searchName,getMinIdNotIncludeSelf());
	}

	@Override
	public void onLoadMore() {
		loadMoreDatas(searchName,getMaxIdNotIncludeSelf());
	}
	
	private void setData(List<ClassFileDTO> tempClassFiles) {
		if (!CollectionUtils.isEmpty(tempClassFiles)) {
			for (ClassFileDTO classFileDTO : tempClassFiles) {
				// Duplicates are skipped using ClassFileDTO.equals, so a page that overlaps
				// existing entries adds no repeated rows.
				if (!temps.contains(classFileDTO)) {
					temps.add( classFileDTO);
				}
			}
			LogUtils.d("setData"+temps.size());
		}  
		sortList();
	}
	
	private void sortList(){
		// Sorting after every merge keeps temps in comparator order whatever order the pages
		// arrive in.
		Collections.sort(temps,comparator);
	}
	
	private Comparator<ClassFileDTO> comparator  = new Comparator<ClassFileDTO>() {
	    
		@Override
		public int compare(ClassFileDTO lhs, ClassFileDTO rhs) {
			// Orders newest first: the larger dateline comes first, ties go to the larger id, and
			// only equal dateline and id return 0. For example, datelines 200 and 100 give -1, so
			// 200 sorts ahead. Equal datelines with ids 7 and 9 give 1, so 9 sorts ahead. Both
			// fields are parsed with Long.valueOf, so non-numeric values throw.
			int flag = 1;
			if(Long.valueOf(lhs.getDateline())>=Long.valueOf(rhs.getDateline())){
				if(Long.valueOf(lhs.getDateline())>Long.valueOf(rhs.getDateline())){
					flag = -1;
				}else if(Long.valueOf(lhs.getId())>=Long.valueOf(rhs.getId())){
					if(Long.valueOf(lhs.getId())>Long.valueOf(rhs.getId())){
						flag = -1;
					}else{
						flag = 0;
					}
				}
			}
			return flag;
		}
	};
	
	private RemotoObserver observer = new RemotoObserver(){

		@Override
		public void onRemoteStatusChanged(RemoteManager manager,OperatingStatus type) {
			// Only the manager is posted to mHanlder, and the handler reads the queue and updates
			// the progress strip.
			Message message = mHanlder.obtainMessage();
			message.obj = manager;
			message.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
			mHanlder.sendMessage(message);
		}
    	
    };
    
	private boolean needRefresh;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with deregistration in onPause, so progress updates arrive only while the
		// fragment is resumed.
		appContext.getRemoteManager().registerRemoteObserver(observer);
		List<RemoteJob> remoteJobs = appContext.getRemoteManager().getQueuedRemotes(0);
		if (!CollectionUtils.isEmpty(remoteJobs)) {
			progressBar.setVisibility(View.VISIBLE);
			percentTextView.setVisibility(View.VISIBLE);
			// With a maximum of 100, the job's progress value is shown directly as a percentage;
			// for example, 40 fills 40 percent of the bar and shows 40%.
			progressBar.setMax(100);
			progressBar.setProgress(remoteJobs.get(0).getProgress());
			nameTextView.setText(remoteJobs.get(0).getClassFile().getResName()+"."+remoteJobs.get(0).getClassFile().getSuffix());
			percentTextView.setText(remoteJobs.get(0).getProgress() + "%");
		} else {
			progressBar.setVisibility(View.GONE);
			percentTextView.setVisibility(View.GONE);
			nameTextView.setText(getResources().getString(R.string.classfile_tv_loadlist));
		}
		
		// needRefresh is set by startRefresh. The header reset is delayed by 300 ms, and the flag
		// is cleared so the reset happens once per switch.
		if(needRefresh){
			mHanlder.sendEmptyMessageDelayed(DELAY_RESET_LIST, 300);
			needRefresh = false;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(broadcastReceiver);
		MsgObservable.getInstance().deleteObserver(this);
	}
	
	private void mRegistBoradCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private static final int DELAY_RESET_LIST = 1;
	public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 5;
	@Override
	public void update(Observable observable, Object data) {
		// Only Message payloads whose what is 131072 are acted on. They are re-sent to mHanlder,
		// which runs freshData with no search and no bound.
		if (data instanceof Message) {
			Message msg = (Message) data;
			switch (msg.what) {
			case 131072:
				mHanlder.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}
	
	private static class MyHanlder extends Handler {

        /**
         * A weak reference, so pending messages do not keep the fragment reachable. Messages that
         * arrive after it is collected are dropped.
         */
        WeakReference<ClassFileFragment> reference;

        public MyHanlder(ClassFileFragment activity) {
            reference = new WeakReference<ClassFileFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	 final ClassFileFragment activity = reference.get();
             if (activity != null) {
             switch (msg.what) {
             	case 131072:
             		activity.freshData(null,null);
             		break;
     		case R.id.VIEW_TWEETS_REFRESH_TOP:
     			activity.mListView.setSelection(0);
     			break;
     		case DELAY_RESET_LIST:
     			activity.mListView.resetHeaderHeight();
     			break;
     		case VIEW_STATE_NOTIFY_PROGRESSBAR:
     			RemoteManager manager = (RemoteManager) msg.obj;
     			// Shows the first job of queue 0 with its file name and percentage. When the queue
     			// is empty, it hides the strip and restores the default label.
     			if (!CollectionUtils.isEmpty(manager.getQueuedRemotes(0))) {
     				RemoteJob job = manager.getQueuedRemotes(0).get(0);
     				 if(activity.progressBar.getVisibility()==View.GONE){
    					activity.progressBar.setVisibility(View.GONE);
                        activity.percentTextView.setVisibility(View.GONE);
                    }
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.percentTextView.setVisibility(View.VISIBLE);
                    activity.progressBar.setMax(100);
                    activity.progressBar.setProgress(job.getProgress());
                    activity.nameTextView.setText(job.getClassFile().getResName()+"."+job.getClassFile().getSuffix());
                    activity.percentTextView.setText(job.getProgress() + "%");
 				} else {
 					activity.progressBar.setVisibility(View.GONE);
 					activity.percentTextView.setVisibility(View.GONE);
 					activity.nameTextView.setText(AppContext.getInstance().getResources().getString(R.string.classfile_tv_loadlist));
				}
     			break;
			default:
				break;
     		}
         	super.handleMessage(msg);
             }
        }
    }
	
	private void loadFileList(final String classId, final String searchName, final String minIdNotIncludeSelf, final String maxIdNotIncludeSelf) {
		// Only a task that is still running is cancelled. A finished one is simply replaced.
		if(loadFilesTask != null && loadFilesTask.getStatus() == AsyncTask.Status.RUNNING){
			loadFilesTask.cancel(true);
		}
		loadFilesTask = new BaseTask<Void,List<ClassFileDTO>>() {

			@Override
			protected List<ClassFileDTO> doInBackground(Void... params) {
				List<ClassFileDTO> data = new ArrayList<ClassFileDTO>();
				try {
					// On any exception, data stays an empty list, and the error is passed to
					// publishProgress wrapped as AlbumConnectException.
					data = tweetService.loadClassFiles(classId, appContext.getHost().getId(),searchName, limitCount, minIdNotIncludeSelf, maxIdNotIncludeSelf,getActivity());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			} 
			
		};
		loadFilesTask.setTaskListener(new BaseTask.TaskListener<List<ClassFileDTO>>() {

			@Override
			public void onSucess(List<ClassFileDTO> result) {
				if (!CollectionUtils.isEmpty(result)) {
					// A null max id means this result is a new first page, so it replaces temps
					// rather than adding to it.
					if (maxIdNotIncludeSelf == null) {
						temps.clear();
						// Load-more stays on only for a full page. With limitCount 15, 15 results
						// enable it and 9 disable it.
						if(hasMore&&result.size()==limitCount){
							mListView.setPullLoadEnable(ClassFileFragment.this);
						}else{
							mListView.disablePullLoad();
						}
						// Files already queued for download are marked status 2, so their buttons
						// show the waiting state after the list is rebuilt.
						List<RemoteJob> jobs = AppContext.getInstance().getRemoteManager().getRemoteProvider().getQueuedRemotes();
						for (RemoteJob job : jobs) {
							ClassFileDTO file = job.getClassFile();
							if(file.getAction().equals("download")){
								for (ClassFileDTO dto : result) {
									if (dto.getId().equals(file.getId())) {
										dto.setNotityStatus(2);
									}
								}
							}
						}
						setData(result);
						mListView.stopRefresh();
						adapter.setAdapterData(temps);
					} else {
						mListView.stopLoadMore();
						List<RemoteJob> jobsLoad = AppContext.getInstance().getRemoteManager().getRemoteProvider().getQueuedRemotes();
						for (RemoteJob job : jobsLoad) {
							ClassFileDTO file = job.getClassFile();
							if(file.getAction().equals("download")){
								for (ClassFileDTO dto : result) {
									if (dto.getId().equals(file.getId())) {
										dto.setNotityStatus(2);
									}
								}
							}
						}
						setData(result);
						adapter.setAdapterData(temps);
						// A short page means the end was reached. For example, 6 results out of 15
						// turn off load-more and set hasMore to false.
						if (result.size() < limitCount) {
							mListView.disablePullLoad();
							hasMore = false;
						}
					}
				} else {
					// An empty first page shows the no-data view in place of the list. An empty
					// later page just ends paging.
					if (maxIdNotIncludeSelf == null) {
						temps.clear();
						nodataView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						adapter.clearAdapter();
						mListView.stopRefresh();
						mListView.disablePullLoad();
					} else {
						mListView.disablePullLoad();
						mListView.stopLoadMore(); 
						hasMore = false;
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(appContext,R.string.ex_network_error, Toast.LENGTH_SHORT);
				// A failed refresh shows the error view only when nothing is loaded yet, so
				// existing rows stay visible. A failed load-more marks the footer as failed
				// instead.
				if (maxIdNotIncludeSelf == null) {
					mListView.stopRefresh();
					mListView.disablePullLoad();
					if (temps.size()==0) {
						erroView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				} else {
					mListView.setLoadFailed();
				}
			}
		});
		loadFilesTask.execute();
	}
}
