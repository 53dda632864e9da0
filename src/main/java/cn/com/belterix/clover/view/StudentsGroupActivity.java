/*
 * Shows the user's forum groups in a pull-to-refresh list and sends a tap either to that group's
 * chat or, when launched with viewFlag "forward_view", to a confirm dialog that forwards the
 * XmppMsg passed in the intent. requestDatas fills the list when the screen resumes and on
 * pull-to-refresh. It refreshes GroupInfoModel in a background task and copies the result into
 * datas, the list that GroupAdapter and the click handler both read. The header's plus button
 * opens a popup menu that depends on the user's role (create group, scan QR, teacher settings).
 * That menu is built once and cached in mListWindow and operList. Scan results return through
 * onActivityResult and lead either to the group-join screen or to a generic scan-result screen.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.JudeParentCreateCroupStatus;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class StudentsGroupActivity extends BaseActivity implements IXListViewRefreshListener ,AdapterView.OnItemClickListener{


	private BitmapManager bitmapManager;
	public HttpUtils httpUtils;
	private HeaderView headerView;
	private AppContext appContext;
	private LayoutInflater inflater;
	private RotateImageView rivPlus;
	/**
	 * Not private because the ViewBinder in this package assigns this field directly.
	 */
	@Bind(R.id.listView) IXListView mListView;
	private RTListWindow mListWindow;
	/**
	 * Popup rows, built together with mListWindow; the parent click handler uses its size to tell
	 * whether a create-group row is present.
	 */
	private List<OperItem> operList;
	/**
	 * Kept so that a load still running can be cancelled before the next one starts.
	 */
	private BaseTask<Void,List<ForumDTO>> requestDatasTask;
	
	/**
	 * Backing list for GroupAdapter and for onItemClick lookups; each successful load clears and
	 * refills it.
	 */
	private ArrayList<ForumDTO> datas = new ArrayList<ForumDTO>();
	private GroupAdapter adapter;
	/**
	 * Read from the launching intent's extras, so it stays null when there are none;
	 * "forward_view" switches the screen to forward mode.
	 */
	private String viewFlag;
	/**
	 * The message handed on to the chat screen when a group is confirmed in forward mode.
	 */
	private XmppMsg forwardContent;
	private FoxConfirmDialog forwardDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.students_group_layout);
		appContext = (AppContext)getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = appContext.getBitmapManager();
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			viewFlag = b.getString("viewFlag");
			forwardContent = (XmppMsg)b.getSerializable("forwardContent");
		}
		initHeaderView(savedInstanceState);
		adapter = new GroupAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// startRefresh shows the refreshing state at once; onSucess stops it again.
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
	}


	@Override
	protected void onResume() {
		super.onResume();
		JudeParentCreateCroupStatus.getParentCreateGroupStatus(appContext);
		// Reloading on every resume means the list is current each time the screen comes back to
		// the front.
		requestDatas();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void initHeaderView(Bundle bundle) {
		headerView = new HeaderView(this,ViewType.STUDENT_GROUP);
		headerView.onCreate(bundle);
		headerView.setTitle(getResources().getString(R.string.interaction_group));
		rivPlus = headerView.getRivPlus();
		// 转发时、或通知版且不是老师时隐藏加号按钮
		if((viewFlag != null && "forward_view".equals(viewFlag))
				|| (appContext.isNoticeVersion() && !appContext.getHost().isTeacher()) ){
			rivPlus.setVisibility(View.GONE);
		}else {
			rivPlus.setVisibility(View.VISIBLE);
			// If the user may create forums, the click opens the popup menu; otherwise it goes
			// straight to the QR scanner.
			rivPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (appContext.isCreateForum()) {
						showListPopup();
					} else {
						UIhelper.StartActionForScanQR(StudentsGroupActivity.this);
					}
				}
			});
		}
	}

	/**
	 * 点击页面右上方的更多按钮弹出的窗口
	 */
	private void showListPopup() {
		// The window and its rows are created only on the first tap; later taps reuse the same
		// window and rows.
		if(mListWindow == null){
			mListWindow = new RTListWindow(this);
			if(appContext.getHost().isParent()) {
				mListWindow.setList(initOperListParent());
			} else {
				mListWindow.setList(initOperList());
			}
			mListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					boolean isParent = appContext.getHost().isParent();
					// 家长：显示两个条目时第一个为创建群组，否则为扫码加入
					if(isParent) {
						// With create permission the parent list is [create, scan], so size 2 at
						// position 0 means create; with only [scan], position 0 falls through to
						// the scanner.
						if (position == 0 && appContext.isCreateForum() && operList.size() == 2) {
							// OperAuthorVerify gates creation: if it fails, the join-class dialog
							// is shown instead of the contacts picker.
							if (appContext.OperAuthorVerify()){
								Fragment fragment = new ContactsFragment();
								Bundle b = new Bundle();
								b.putString("ViewFlag", "group_view");
								fragment.setArguments(b);
								UIhelper.addFragmentToStack(StudentsGroupActivity.this, fragment);
							}else {
								UIhelper.showJoinClassDialog(StudentsGroupActivity.this, null);
							}
						} else {
							UIhelper.StartActionForScanQR(StudentsGroupActivity.this);
						}
					} else {
						// Non-parents always get create at 0 and scan at 1; only teachers' lists
						// have a row at position 2.
						if (position == 0 && appContext.isCreateForum()) {
							if (appContext.OperAuthorVerify()){
								Fragment fragment = new ContactsFragment();
								Bundle b = new Bundle();
								b.putString("ViewFlag", "group_view");
								fragment.setArguments(b);
								UIhelper.addFragmentToStack(StudentsGroupActivity.this, fragment);
							}else {
								UIhelper.showJoinClassDialog(StudentsGroupActivity.this, null);
							}
						} else if(position == 1){
							UIhelper.StartActionForScanQR(StudentsGroupActivity.this);
						} else if(position == 2) { // 老师设置家长可否创建群组
							gotoSetParentCreateGroupStatus();
						}
					}
					// Dismissed after every choice, including a position that matches no branch.
					mListWindow.dismiss();
				}
			});
		}
		mListWindow.show(rivPlus);
	}

	/**
	 * 家长的弹出菜单条目：老师允许时有创建群组，另有扫码加入群组
	 * @return List<OperItem>
	 */
	private List<OperItem> initOperListParent() {
		// Read on every call and false by default, so without a stored value the parent menu holds
		// only the scan row.
		boolean isParentAllodedToCreateGroup = AppContext.getSharedPreferenceUtils().getBoolean("IS_PARENT_CAN_CREATEGROUP_OR_NOT", false);
		if(operList == null){
			// The initial capacity matches the rows added below: 2 with create permission, 1
			// without.
			if (isParentAllodedToCreateGroup) {		// 创建群组 及 扫一扫
				operList = new ArrayList<OperItem>(2);
			} else {			// 只有扫一扫
				operList = new ArrayList<OperItem>(1);
			}
		}
		/**
		 * 老师允许家长创建群组，则添加条目
		 * 否则不添加此条目
		 */
		if(isParentAllodedToCreateGroup) {
			operList.add(new OperItem(R.string.pop_create_group, R.drawable.ic_popup_create_form));

		}
		operList.add(new OperItem(R.string.click_join_group, R.drawable.ic_popup_scan));
		return operList;
	}

	/**
	 * 老师给家长设置创建群组状态（可否）
	 */
	private void gotoSetParentCreateGroupStatus() {
		Intent intent = new Intent(this, TeacherSetParentCreateGroupStauActivity.class);
		startActivity(intent);
	}

	private List<OperItem> initOperList() {
		// Teachers get a third settings row; other non-parent users get only create and scan.
		boolean needAdded = appContext.getHost().isTeacher();
		
		if(operList == null){
			if(needAdded){
				operList = new ArrayList<OperItem>(3);
			}else {
				operList = new ArrayList<OperItem>(2);
			}
		}
		operList.add(new OperItem(R.string.pop_create_group, R.drawable.ic_popup_create_form));
		operList.add(new OperItem(R.string.click_join_group, R.drawable.ic_popup_scan));
		
		if (needAdded) {
			operList.add(new OperItem(R.string.group_setting, R.drawable.group_setting));
		}

		return operList;
	}

	private void requestDatas() {
		// Cancelling an earlier run that is still going keeps two loads from both trying to fill
		// datas.
		if(requestDatasTask != null && requestDatasTask.getStatus() == AsyncTask.Status.RUNNING){
			requestDatasTask.cancel(true);
		}
		
		requestDatasTask = new BaseTask<Void,List<ForumDTO>>(){
			@Override
			protected List<ForumDTO> doInBackground(Void... params) {
				List<ForumDTO> data = new ArrayList<ForumDTO>();
				try {
		            GroupInfoModel.sInstance.get().refresh(true);
		            data = GroupInfoModel.sInstance.get().getGroupInfos();
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		requestDatasTask.setTaskListener(new BaseTask.TaskListener<List<ForumDTO>>() {
			
			
			@Override
			public void onSucess(List<ForumDTO> result) {
				// datas is cleared first, so a null or empty result empties the list and shows a
				// no-data toast.
				datas.clear();
				if(result != null && result.size()>0){
					datas.addAll(result);
					adapter.notifyDataSetChanged();
					mListView.stopRefresh();
				}else {
					adapter.notifyDataSetChanged();
					FoxToast.showToast(appContext, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					mListView.stopRefresh();
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				// Only a toast is shown here; datas and the rows on screen stay as they were.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		requestDatasTask.execute();
	}
	
	@Override
	public void onRefresh() {
		requestDatas();
	}
	
	 /*--------------- 群组列表适配器 ---------------*/ 
	 class GroupAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas == null? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id because ForumDTO ids are not used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// A row is inflated only when there is no view to reuse; the ViewHolder kept in
				// the tag means findViewById runs once per row view.
				convertView = inflater.inflate(R.layout.item_student_group, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			ForumDTO item = datas.get(position);
			holder.tv_name.setText(item.getName());
			// fieldId chooses the avatar. 3 loads the group's own image from a URL built from the
			// HTTP host and group id; 1 and 2 use the fixed class-group and parent-group icons.
			if(item.getFieldId() == 3){
				String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(),String.valueOf(item.getId()));
				bitmapManager.displayForumAvatarImage(avatarUrl, holder.iv_avatar);
			}else if(item.getFieldId() == 1){
                bitmapManager.loadBitmapFromDrawable(R.drawable.ic_class_group, holder.iv_avatar);
            }else if(item.getFieldId() == 2){
                bitmapManager.loadBitmapFromDrawable(R.drawable.ic_parent_group, holder.iv_avatar);
            }
			return convertView;
		}

	 }

	static class ViewHolder {
		private TextView tv_name;
		private ImageView iv_avatar;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows count in the list position, so they are subtracted: with one header,
		// position 1 maps to datas[0].
		int mPosition = position - mListView.getHeaderViewsCount();
		ForumDTO dto = datas.get(mPosition);
		// Forward mode asks for confirmation first; otherwise the chat opens with the group id as
		// a string and the DTO itself.
		if(viewFlag != null && "forward_view".equals(viewFlag)){
			//转发状态
			 ForumDTO fm = datas.get(mPosition);
			 if (fm  != null) {
				 showForwardDialog(fm);
			 }
		}else {
			UIUtils.toChatView(this, String.valueOf(datas.get(mPosition).getId()),dto);
		}
	}

	private void showForwardDialog(final ForumDTO fm) {
		forwardDialog = new FoxConfirmDialog(this, getResources().getString(R.string.dialog_forward_title_info), null);
		forwardDialog.hideContentTextView();							// 隐藏中间布局的内容
		forwardDialog.setHasIconLayoutVisbile();					// 显示带图标的布局
		ImageView iconImageView 	= forwardDialog.getIconImageView();
		TextView iconDescription 	= forwardDialog.getIconDescription();
		// Unlike the list rows, every fieldId other than 1 and 2 loads the remote avatar here.
		if(fm.getFieldId() == 1){
			iconImageView.setImageResource(R.drawable.ic_class_group);
		}else if(fm.getFieldId() == 2){
			iconImageView.setImageResource(R.drawable.ic_parent_group);
		}else {
			//设置头像
			String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(),String.valueOf(fm.getId()));
			bitmapManager.displayForumAvatarImage(avatarUrl, iconImageView);
		}
		iconDescription.setText(fm.getName() + "");						// 设置说明文字
		// 设置正确、错误、取消监听器
		forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the forward flag and message to the chat screen along with the group's id,
				// name and DTO, then returns RESULT_OK to the caller and finishes this activity.
				Intent intent = new Intent(StudentsGroupActivity.this, FleafChatView.class);
				Bundle b = new Bundle();
				b.putString("ViewFlag", viewFlag);
				b.putSerializable("ForwardContent", forwardContent);
				intent.putExtras(b);
				intent.putExtra("key_contact_id",String.valueOf(fm.getId()));
				intent.putExtra("key_contact_name", fm.getName());
				intent.putExtra("key_forum_dto", fm);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only hides the dialog; the next tap on a group builds a new one.
				forwardDialog.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now)                      	// 设置正确button 上面的文字
				.setNegativeButtonText(R.string.sys_delete_cancel);               // 设置错误 button 上面的文字
		forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	//cancel 监听处理
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only the reference is dropped here; every forward tap creates a fresh dialog
				// anyway.
				if (forwardDialog != null) {
					forwardDialog = null;
				}
			}
		});
		forwardDialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// Only the scan result is handled. data is read without a null check once RESULT_OK
			// is seen.
			case UIhelper.REQUEST_SCAN_QR:
				Bundle extras = data.getExtras();
				String result = extras.getString("result");
				// Only JSON text that contains "groupCode" is handled; any other scan result is
				// ignored.
				if(StringUtils.isJson(result)&&result.contains("groupCode") ){
					Gson gson = new Gson();
					GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
					//扫二维码结果判断
					boolean isGroupQR = true;
					// A groupCode JSON with an empty id counts as a non-group code, and its raw
					// text goes to the generic scan screen.
					if(StringUtils.isEmpty(groupQRModel.getId())) {
						//不是群组二维码
						isGroupQR = false;
					}
					if(isGroupQR){
						// Joining uses the same OperAuthorVerify check as creating; if it passes,
						// the parsed model goes to QRGroupActivity under "groupCode".
						if (!appContext.OperAuthorVerify()){
							UIhelper.showJoinClassDialog(this, null);
						}else {
							Intent intent = new Intent();
							intent.setClass(this, QRGroupActivity.class);
							intent.putExtra("groupCode", groupQRModel);
							startActivity(intent);
						}
					} else {
						toQrScan(result);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Passes the raw scanned text to QRScanActivity under the "text" extra.
	 */
	private void  toQrScan(String text){
		Intent intent = new Intent();
		intent.setClass(this, QRScanActivity.class);
		intent.putExtra("text", text);
		this.startActivity(intent);
	}

}
