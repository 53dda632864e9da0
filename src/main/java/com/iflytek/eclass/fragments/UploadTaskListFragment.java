/*
 * Lists the current user's failed uploads, loaded from a local database, and lets the user delete
 * one with a long-press. refreshListView reloads mUploadFailInfoList from EclassDbManager through
 * initData, then creates the adapter or notifies it. The upload receiver calls refreshListView on
 * each error, completion and single-item result, but only between onResume and onPause. A deletion
 * goes from the dialog through a Handler message to deleteItemData, which removes a homework or
 * tweet row by upload source and reloads the list.
 */
package com.iflytek.eclass.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.UploadTaskListAdapter;
import com.iflytek.eclass.api.asyncupload.AbstractUploadServiceReceiver;
import com.iflytek.eclass.db.upload.EclassDbManager;
import com.iflytek.eclass.db.upload.HomeworkInfo;
import com.iflytek.eclass.db.upload.TweetInfo;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.upload.UploadFailInfoBO;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.TopBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadTaskListFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "UploadTaskListFragment";

	private TopBar mTopBar;

	/**
	 * The adapter is given this same instance. initData clears and refills it instead of replacing
	 * it, so the adapter sees the new rows.
	 */
	private List<UploadFailInfoBO> mUploadFailInfoList = new ArrayList<UploadFailInfoBO>();
	private EClassApplication mApplication;
	private EclassDbManager mDBManager;
	private UploadTaskListAdapter mAdapter;
	private ListView mListView;
	private View mBackgroundView;
	/**
	 * Read once in onCreate; the current user must already be set.
	 */
	private String uid;

	private final static int MSG_DELETE_FAILEDTASK = 1;

	// 长按删除任务，弹出dialog
	Dialog mDeleteTaskDialog;
	
	/**
	 * onProgress only logs. Every other callback reloads the list from the database, so the list
	 * shows the stored state rather than tracking each event.
	 */
	private final AbstractUploadServiceReceiver receiver = new AbstractUploadServiceReceiver() {
		@Override
		public void onProgress(String uploadId, int progress) {
			LogUtil.debug(TAG, "onProgress uploadid is " + uploadId + ";progress is " + progress);
	    }

	    @Override
	    public void onError(String uploadId, Exception exception) {
	    	LogUtil.debug(TAG, "onError uploadid is " + uploadId );
	    	refreshListView();
	    }

	    @Override
	    public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
	        LogUtil.debug(TAG, "onCompleted uploadid is " + uploadId );
	        refreshListView();
	    }

		@Override
		public void onSingleSucess(String uploadId, int index) {
			LogUtil.debug(TAG, "onSingleSucess uploadid is " + uploadId+ "; index is "+index );
			refreshListView();
		}

		@Override
		public void onSingleFail(String uploadId, int index) {
			LogUtil.debug(TAG, "onSingleFail uploadid is " + uploadId+ "; index is "+index );
			refreshListView();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBManager = EclassDbManager.getDbManager(getActivity());
		mApplication = EClassApplication.getApplication();
		uid = mApplication.getCurrentUser().getUserId();
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_upload_task_list, container, false);
		initTopBar(root);
		mListView = (ListView)root.findViewById(R.id.listview);
		mBackgroundView = root.findViewById(R.id.null_background);
		// On the first call mAdapter is null, so the adapter is created and bound; later calls
		// only notify it.
		refreshListView();
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Any earlier dialog is cancelled first. failInfo is taken at long-press time, so
				// confirming deletes that item even if the list reloads in between.
				DialogUtil.cancelDialog(mDeleteTaskDialog);
				final UploadFailInfoBO failInfo = mUploadFailInfoList.get(position);
				mDeleteTaskDialog = DialogUtil.createMenuDialog(getActivity(), AppUtils.getString(R.string.delete), AppUtils.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 删除列表数据
								deleteData(failInfo);
								mDeleteTaskDialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDeleteTaskDialog.dismiss();
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
				mDeleteTaskDialog.show();
				// Returning true consumes the long-press, so no ordinary item click follows it.
				return true;
			}
		});
		initData();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initData() {
		mUploadFailInfoList.clear();
		// Only rows for uid are loaded. Zero rows shows the empty background; any rows hide it.
		for (UploadFailInfoBO info : mDBManager.loadUploadFailData(uid)) {
			mUploadFailInfoList.add(info);
		}
		//如果列表为空，显示背景
		if(mUploadFailInfoList.size() == 0) {
			mBackgroundView.setVisibility(View.VISIBLE);
		}
		else {
			mBackgroundView.setVisibility(View.GONE);
		}
	}

	private void initTopBar(View root) {
		mTopBar = (TopBar) root.findViewById(R.id.top_bar);
		mTopBar.init(true, R.string.task_list_title, this);
		mTopBar.setLeftText(R.string.label_return);
	}
	
	private void refreshListView()
	{
		initData();
		LogUtil.debug(TAG, "list size is " +mUploadFailInfoList.size());
		if(mAdapter == null)
		{	
			mAdapter = new UploadTaskListAdapter(getActivity(),mUploadFailInfoList,this);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The deletion is not run here. It is posted to mHandler, so it runs on a later turn of the
	 * message loop, after the dialog's click callback has dismissed the dialog.
	 */
	public void deleteData(UploadFailInfoBO uploadFailInfoBO) {
		Message msg = new Message();
		msg.what = MSG_DELETE_FAILEDTASK;
		msg.obj = uploadFailInfoBO;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_area:
			// Back finishes the whole host activity rather than popping this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Upload broadcasts are received only while the fragment is resumed; onPause unregisters
		// the receiver again.
		receiver.register(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		receiver.unregister(getActivity());
	}

	private void deleteItemData(UploadFailInfoBO uploadFailBO) {
		// Upload source 2 is treated as homework; any other value is treated as a tweet. The list
		// is then reloaded from the database.
		switch (uploadFailBO.getUploadFrom()) {
		case 2:
			deleteHomeworkInfo(uploadFailBO.getHomeworkInfo());
			break;
		default:
			deleteTweetInfo(uploadFailBO.getTweetInfo());
			break;
		}
		refreshListView();
	}

	// 删除动态上传
	private void deleteTweetInfo(TweetInfo info) {
		mDBManager.deleteTweetInfoByid(info.getTaskid());
		// Posts TASK_DELETE_UPLOADFAILTASK with the task id as an Integer after deleting the row.
		EventBus.getDefault().post(
				new BaseEvents(EventsConfig.TASK_DELETE_UPLOADFAILTASK, Integer.valueOf(info.getTaskid())));
	}

	// 删除作业上传
	private void deleteHomeworkInfo(HomeworkInfo info) {
		// Unlike a tweet deletion, removing a homework row posts no event.
		mDBManager.deleteHomeworkInfoByid(info.getHomeworkid());
	}
	
	/**
	 * Runs deleteItemData for each MSG_DELETE_FAILEDTASK message sent by deleteData; the message
	 * carries the UploadFailInfoBO to remove.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETE_FAILEDTASK:
				UploadFailInfoBO uploadFailBo= (UploadFailInfoBO) msg.obj;
				deleteItemData(uploadFailBo);
				break;
			default:
				break;
			}
		}
	};
}
