/*
 * Lists friend requests stored as XMPP messages and lets the user accept or ignore each one. On
 * create it loads them from the local message database in a background task and marks them read.
 * For requests whose JSON extras lack a result, the load asks the contact service for a status and
 * writes it into those extras. Rows are rendered from the extras; a broadcast receiver prepends
 * newly arrived requests, and paging appends older ones. Accepting or ignoring calls the contact
 * service, then saves the result in the database row and the in-memory message so the row redraws
 * with its outcome.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.NewApply;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.lechat.core.service.ContactService;

import com.iflytek.utilities.CommonUtil;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @Description 新的朋友
 * 
 */
public class FriendsApplyView extends BaseActivity implements
		RefreshListView.OnTaskDoingListener {

	/**
	 * Outcome codes compared against a request's applyResult in getView and written by
	 * postFriendApply; any other value, including the 0 written for a status of false, shows the
	 * accept and ignore buttons.
	 */
	static final int APPLY_SUCCESSED = 1;
	static final int APPLY_FAILED = 2;
	static final int APPLY_HAS_REPONSE = 3;

	private HeaderView header;
	/**
	 * Rows backing the adapter, newest first: broadcast arrivals go to index 0, older pages are
	 * appended, and the last element's transtime bounds the next page query.
	 */
	private ArrayList<XmppMsg> datas = new ArrayList<XmppMsg>();
	@Bind(value = R.id.listView)
	RefreshListView mListView;
	private LayoutInflater inflater;
	/**
	 * Data index of the row chosen by a long click, already corrected for list header views;
	 * deleteItemMessage removes this index.
	 */
	private int mDelPosition;
	private FoxListViewDialog dialogOperater;
	private AppContext mAppContext;
	private FriendsApplyAdapter adapter;
	private Handler mHandler = new Handler();
	private ServiceBuilder builder;
	private NewApplyBuilder jsonBuilder;
	private XmppDbTool db;
	private LoadingWindow mLoading;
	private ContactService contactService;
	private DbUtils dbUtils;
	private HttpUtils httpUtils;
	/**
	 * 获取历史消息
	 */
	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	private String uId;

	/**
	 * 新消息广播
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if ("cn.com.belterix.clover.xm.newMessage".equals(action)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						XmppMsg xmppMsg = (XmppMsg) intent
								.getSerializableExtra("message");
						// Only friend-request messages not already present are inserted; contains
						// relies on XmppMsg.equals, so a repeated broadcast of an equal message is
						// ignored.
						if (SysType.NEW_APPLY.getSysTypeValue().equals(
								xmppMsg.getSysType())
								&& !datas.contains(xmppMsg)) {
							// New requests go to the top, and translationListView redraws and
							// scrolls to position 0 so the arrival is visible.
							datas.add(0, xmppMsg);
							translationListView();
						}
					}
				});
			}
		}
	};

	/**
	 * 注册消息广播
	 */
	private void registMsgReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_messages_layout);
		mAppContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		contactService = (ContactService) BeanFactoryProxy
				.getBean("contactService");
		builder = NativeUtils.getInstance(mAppContext).getServiceBuilder();
		jsonBuilder = new NewApplyBuilder();
		uId = builder.getAccountName();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDeleteDialog();
		NotificationUtils.cancel(new int[] { 16 });
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.view_title_friends_apply);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

			@Override
			public boolean onClick(View view) {
				updateAllHistoryReadState();
				return false;
			}
		});
		dbUtils = DbManager.getCloverDbUtils(this);
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.noMoreDataToBeLoaded();
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemLongClickListener(new mOnItemLongClickListener());
		adapter = new FriendsApplyAdapter();
		mListView.setAdapter(adapter);
		registMsgReceiver();
		// First page, with no date bound; loadMsgListener replaces datas with the result.
		loadRecentMsg(null, loadMsgListener);
		// Also creates db on the main thread, so db is set before a delete from the long-click
		// dialog can run.
		updateAllHistoryReadState();
	}

	/**
	 * 加载等多消息(第一次获取消息)
	 * 
	 * @param date
	 * @param listener
	 */
	private void loadRecentMsg(final Date date,
			BaseTask.TaskListener<List<XmppMsg>> listener) {

		// Only one load runs at a time: a running task is cancelled before a new one replaces it,
		// and the listener passed in decides whether results replace or extend datas.
		if (loadMsgTask != null
				&& loadMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadMsgTask.cancel(true);
		}
		loadMsgTask = new BaseTask<Void, List<XmppMsg>>() {
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {
				// db is created lazily here or in updateAllHistoryReadState, whichever runs first.
				if (db == null) {
					db = XmppDbTool.getInstance(FriendsApplyView.this);
				}
				try {
					List<XmppMsg> xMsgs = db
							.selectApplyMsgs(uId, date);
					Map<String, XmppMsg> cache = new HashMap<String, XmppMsg>();
					String ids = "";
					for (XmppMsg msg : xMsgs) {
						String extra=msg.getExtras();
							JSONObject jObj = new JSONObject(extra);
							// Messages whose extras already carry applyResult keep it and are not
							// sent to the service; the rest are cached by their id with any suffix
							// after a dot removed.
							boolean applys = jObj.has("applyResult");
							if (!applys) {
								String id = transId(jObj
										.getString("id"));
								cache.put(id, msg);
								// ids becomes a comma-separated list with a trailing comma, for
								// example "a,b,", which is trimmed below to "a,b".
								ids += id + ",";
							}
					}
					// With no unresolved requests ids is empty and the contact service is not
					// called.
					if (ids.length() > 1) {
						ids = ids.substring(0, ids.length() - 1);
						List<NewFriend> status = contactService
								.getNewFriends(false,ids);
						if (status != null) {
							for (NewFriend friendStatus : status) {
								XmppMsg msg = cache.get(friendStatus
										.getFriend_id());
								// A status whose friend_id matches no cached message ends the loop
								// and returns the list as it stands, so statuses after it are not
								// applied.
								if (msg == null) {
									return xMsgs;
								}
								JSONObject jObj = new JSONObject(
										msg.getExtras());
								// Maps friend_status: "true" to 1 (APPLY_SUCCESSED), "false" to 0
								// and anything else to 2 (APPLY_FAILED); the value goes into the
								// extras JSON that getView parses.
								String fStatus = "";
								if ("true".equals(friendStatus
										.getFriend_status())) {
									fStatus = "1";
								} else if ("false".equals(friendStatus
										.getFriend_status())) {
									fStatus = "0";
								} else {
									fStatus = "2";
								}
								jObj.put("applyResult", fStatus);
								// Only the in-memory message changes here; the database row keeps
								// its old extras, so this status is fetched again on the next
								// load.
								msg.setExtras(jObj.toString());
							}
						}
					}
					return xMsgs;
				} catch (Exception e) {
					// Reports the exception through publishProgress and returns null; if
					// publishing itself throws, the loop retries with that new exception.
					while (true)
						try {
							this.publishProgress(new AlbumConnectException(e
									.getMessage()));
							return null;
						} catch (Exception e1) {
							e = e1;
						}
				}
			}
		};
		loadMsgTask.setTaskListener(listener);
		loadMsgTask.execute();
	}

	/**
	 * 如果id包含了.则转换为非端点的id
	 * 
	 * @param id
	 * @return
	 */
	private String transId(String id) {
		// Keeps the part before the first dot, so "abc.x" gives "abc"; ids without a dot, or empty
		// per StringUtils, come back unchanged.
		return StringUtils.isEmpty(id) ? id : id.contains(".") ? id.substring(0,
				id.indexOf(".")) : id;
	}

	/**
	 * 获取早期聊天记录成功
	 */
	private BaseTask.TaskListener<List<XmppMsg>> loadEarlyMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {
		@Override
		public void onSucess(List<XmppMsg> result) {
			if (result.size() == 0) {
				mListView.refreshingDataComplete();
			} else {
				datas.addAll(result);
				onEarlyChatMessageLoadSuccess(result.size());
			}

		}

		@Override
		public void onFailed(AlbumConnectException exception) {
		}
	};

	private void onEarlyChatMessageLoadSuccess(int size) {
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
		// Selects the row whose index equals the count just loaded, offset by prefItemOffet; with
		// 10 new rows, row 10 is placed with its top 30 pixels above the list's top edge.
		mListView.setSelectionFromTop(size, prefItemOffet);
	}

	private int prefItemOffet = -30;
	/**
	 * 获取消息成功
	 */
	private BaseTask.TaskListener<List<XmppMsg>> loadMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {
		@Override
		public void onSucess(List<XmppMsg> result) {
			mListView.refreshingDataComplete();
			// A first-page result replaces everything shown, including rows the receiver added
			// before the load finished.
			datas.clear();
			datas.addAll(result);
			if (datas.size() > 0) {
				refreshListView();
			} else {
				translationListView();
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			mListView.refreshingDataComplete();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with rows shown marks them read and closes; with no rows the default back handling
		// runs instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && !CollectionUtils.isEmpty(datas)) {
			updateAllHistoryReadState();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void translationListView() {
		refreshListView();
		mListView.setSelection(0);
	}

	public void refreshListView() {
		// index is -1 for an empty list, so no change is notified then; adapter is null only
		// before onCreate sets it.
		int index = datas.size() - 1;
		if (index >= 0 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initDeleteDialog() {
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.view_conversation_delete)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
		dialogOperater = new FoxListViewDialog(this, R.string.view_conversation_operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}

			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteItemMessage();
				dialogOperater.hide();
			}
		});
	}

	private void deleteItemMessage() {
		// Removes by the index saved at long-click time, then deletes the stored message by uuid
		// so it does not come back on the next load.
		final XmppMsg xMsg = datas.remove(mDelPosition);
		if (xMsg != null) {
			db.deleteOneMessage(xMsg.getUuid());
		}
		adapter.notifyDataSetChanged();
	}

	class mOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Header views shown by the list occupy the first positions, so their count is
			// subtracted to get an index into datas.
			mDelPosition = position - mListView.getHeaderViewsCount();
			dialogOperater.show();
			return false;
		}
	}

	@Override
	public void refreshingData(RefreshListView view) {
		// Pull-to-refresh only stops the indicator; new requests arrive through the broadcast
		// receiver instead.
		mListView.refreshingDataComplete();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		// Paging passes the oldest shown message's transtime as the bound and appends through
		// loadEarlyMsgListener; with no rows nothing is loaded.
		if (datas.size() != 0) {
			loadRecentMsg(datas.get(datas.size() - 1).getTranstime(),
					loadEarlyMsgListener);
		}
	}

	class FriendsApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view caches its children in a ViewHolder tag, and a reused
			// view reads them back.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.item_friend_apply, null);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.view_contact_new_friend_iv);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.view_contact_new_friend_name_tv);
				holder.tvScript = (TextView) convertView
						.findViewById(R.id.view_contact_new_friend_script_tv);
				holder.btnAgreen = (Button) convertView
						.findViewById(R.id.view_contact_new_friend_agreen_btn);
				holder.btnCancel = (Button) convertView
						.findViewById(R.id.view_contact_new_friend_ignore_btn);
				holder.tvApply = (TextView) convertView
						.findViewById(R.id.new_apply_result);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final XmppMsg msg = datas.get(position);
			// Each row is rebuilt from the message's JSON extras, so the applyResult written at
			// load or after accept or ignore drives the row state.
			final NewApply na = jsonBuilder.build(msg.getExtras());
			if (na != null) {
				switch (na.getApplyResult()) {
				case APPLY_SUCCESSED:
					holder.tvApply.setVisibility(View.VISIBLE);
					holder.tvApply.setText(R.string.agreened);
					holder.btnAgreen.setVisibility(View.GONE);
					holder.btnCancel.setVisibility(View.GONE);
					break;
				case APPLY_FAILED:
					holder.tvApply.setVisibility(View.VISIBLE);
					holder.tvApply.setText(R.string.ignored);
					holder.btnAgreen.setVisibility(View.GONE);
					holder.btnCancel.setVisibility(View.GONE);
					break;
				// Unresolved requests show both buttons; the click listeners are set again on each
				// bind so a recycled view acts on its current message.
				default:
					holder.tvApply.setVisibility(View.GONE);
					holder.btnAgreen.setVisibility(View.VISIBLE);
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnAgreen.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							postFriendApply(msg, true);
						}
					});
					holder.btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							postFriendApply(msg, false);
						}
					});
					break;
				}
				holder.tvDate.setText(DateUtils.getDateToStr(datas.get(position).getTranstime().getTime()));
				holder.tvName.setText(na.getuName());
				if (StringUtils.isEmpty(na.getPost_script())) {
					holder.tvScript.setText(R.string.add_friend);
				} else {
					holder.tvScript.setText(na.getPost_script());
				}
				// The avatar URL is built from the HTTP host and the applicant's uid; tapping the
				// avatar opens that user's profile.
				mAppContext.getBitmapManager().displayAvatarImage(
						Constants.buildAvatarUrl(httpUtils.getHost(), na.getUid()), holder.ivIcon);
				holder.ivIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						seeProfile(na.getUid(), na.getuName());
					}
				});
			}
			return convertView;
		}

	}

	static class ViewHolder {
		public Button btnAgreen;
		public Button btnCancel;
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvScript;
		TextView tvApply;
		public TextView tvDate;
	}

	private void seeProfile(String uid, String name) {
		Intent intent = new Intent();
		CommonUtil.goPersonalProfilePage(this, intent, uid, name, null,
				true, SignatureActivity.AGREE_FRIEND_FORRESULT);
	}

	/**
	 * Shows a loading window, sends the accept or ignore decision in a background task, and on
	 * success stores the outcome so the row redraws without buttons.
	 */
	private void postFriendApply(final XmppMsg apply, final boolean isAgreen) {
		mLoading = new LoadingWindow(this, mListView);
		mLoading.show();
		BaseTask<Void, Boolean> mTask = new BaseTask<Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean data = false;
				try {
					NewApply newApply = jsonBuilder.build(apply.getExtras());
					// The request id from the extras goes to the service; only the exact reply
					// "true" counts as success, and any other reply leaves data false.
					String isuccess = contactService.dealFriendApply(
							newApply.getId(), isAgreen);

					if (!TextUtils.isEmpty(isuccess)&&"true".equals(isuccess)) {
						if (isAgreen) {
							newApply.setApplyResult(APPLY_SUCCESSED);
							User user = new User();
							user.setName(newApply.getuName());
							// Long.valueOf throws on a non-numeric uid, which the catch below
							// turns into a failure report before anything is saved.
							user.setUserId(Long.valueOf(newApply.getUid()));
							user.setUid(AppContext.getInstance().getHost().getId()); // 当前登陆用户id
							user.setGroupId(5L);
							/*
							 * 更新保存同意的用户
							 */
							DBContactsHelper.getInstance().save(dbUtils, user);
							/*
							 * 更新联系人列表
							 */
							List<ContactItem> contacts = AppContext.getInstance().getContactItemlist();
							// Accepted users are added to the app-wide contact list and to each
							// cached group whose id matches the one set on the user, whose
							// resetCount is then called.
							if (contacts != null) {
								contacts.add(new ContactItem(user, SettingManager.getBaseUrl(),
										AppContext.getInstance().getString(R.string.friends_friends)));
							}

							List<ContactGroup> list = AppContext.getInstance().getGroupList();
							if (!CollectionUtils.isEmpty(list)) {
								for (int i = 0; i < list.size(); i++) {
									ContactGroup group = list.get(i);
									if (5L == group.getId()) {
										group.getList().add(user);
										group.resetCount();
									}
								}
							}
						} else {
							newApply.setApplyResult(APPLY_FAILED);
						}
						// The new applyResult goes to both the database row and the in-memory
						// message, so later loads skip the service query and getView shows the
						// outcome after notifyDataSetChanged.
						db.updateXmppExtras(apply.getUuid(),
								jsonBuilder.toJson(newApply));
						apply.setExtras(jsonBuilder.toJson(newApply));
						data = true;

					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}

				return data;

			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSucess(Boolean result) {
				mLoading.dismiss();
				// false means the service did not reply "true" or an exception was caught; both
				// show the network error toast.
				if (result) {
					if(isAgreen) {
						FoxToast.showToast(getApplicationContext(),
								R.string.view_contacts_add_success, Toast.LENGTH_SHORT);
					}else {
						FoxToast.showToast(getApplicationContext(),
								R.string.view_contacts_ignore_success, Toast.LENGTH_SHORT);
					}
					adapter.notifyDataSetChanged();
				} else {
					FoxToast.showException(getApplicationContext(),
							R.string.ex_network_error,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				mLoading.dismiss();
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}

	private class NewApplyBuilder extends JsonBuilder<NewApply> {

		@Override
		public NewApply build(String jsonString) {
			return gson.fromJson(jsonString, NewApply.class);
		}

		public String toJson(NewApply apply) {
			return gson.toJson(apply);
		}
	}

	/**
	 * Marks every friend-request message read in the database and lowers the shared unread
	 * counters by the number of rows changed.
	 */
	private void updateAllHistoryReadState() {
		if (db == null) {
			db = XmppDbTool.getInstance(this);
		}
		int count = db.updateAllHistoryReadState(null, null,
				SysType.NEW_APPLY.getSysTypeValue(), 1);
		if (count > 0) {
			// msgCounter never goes below zero here: with counter 3 and count 5 it becomes 0, and
			// with counter 5 and count 2 it becomes 3.
			if (count > XmppMsgController.msgCounter.get()) {
				XmppMsgController.msgCounter.set(0);
			} else {
				XmppMsgController.msgCounter.getAndAdd(-count);
			}
			// newFriendCounter is lowered by the full count with no floor, and the refresh runs
			// only when some row changed.
			XmppMsgController.newFriendCounter.getAndAdd(-count);
			XmppMsgController.Factory.create(2).refresh();
		}
	}
}
