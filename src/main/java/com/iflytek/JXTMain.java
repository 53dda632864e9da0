package com.iflytek;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.change.AppStoreListBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ChatApiImpl;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.LoadConfigsTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.BoundRelationDialog;
import cn.com.belterix.clover.dialog.GuideWindow;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.service.DaemonService;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.MapUtils;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.PersonalInfoActivity;
import cn.com.belterix.clover.view.QRClassActivity;
import cn.com.belterix.clover.view.QRGroupActivity;
import cn.com.belterix.clover.view.QRScanActivity;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.LetterListFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.cache.ClazzsInfoManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.HomeworkTeacherArrangeView;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.ScoreManagerInfoView;
import com.iflytek.eclass.views.StuHomeworkListView;
import com.iflytek.eclass.views.dialogs.BottomListDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.CommonUtil;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.tools.SdCardUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import http.WebCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

public class JXTMain extends InsideActivity {
	private static final int SHOW_RECENT_MSG = 3;
	@SuppressWarnings("unused")
	private static final int SHOW_SCORE = 2;
	private static final int SHOW_TAB_PAGE = 4;
	private static final int SHOW_LETTER_PAGE = 5; 
	protected static final int ACTIVENESS_RANK = 6;
	protected static final int SYN_CHAT_RECORD = 8;
	protected static final int CHECK_LOGIN_STATUS = 9;
	
	private static final int DELAY_TIME = 2000;

	/**
	 * Same value as Context.RECEIVER_NOT_EXPORTED, a constant that exists from API 33
	 * (SDK_TIRAMISU). Older versions use the two-argument registerReceiver.
	 */
	private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;
	private static final int SDK_TIRAMISU = 33;

	public List<Fragment> fragments;
	private AppContext appContext;
	private RecentMessageFragment recentMsgFragment;
	GroupFragment classTweetFragment;
	private JXTMeView meView;
	private ViewType currViewType = ViewType.TWEET;
	private SettingManager setting;
	private HttpUtils httpUtils;
	private XmppDbTool xmppDbTool;
	private MyHandler handler = new MyHandler(this);
	private final int NORM_PIC_SIZE = 1;
	private ServiceBuilder sb = new ServiceBuilder();

	@Bind(R.id.widget_footer)
	View vFooter;
	@Bind(R.id.widget_footer_tabs)
	LinearLayout llMenus;

	@Bind(R.id.tweet_new_msg_count)
	TextView tvTweetNewCount;

	@Bind(R.id.widget_download)
	View vDownload;
	@Bind(R.id.widget_download_value)
	TextView tvDownloadValue;
	@Bind(R.id.widget_download_pb)
	ProgressBar pbDownload;

	@Bind(R.id.big_ad_pages)
	View adPages;
	@Bind(R.id.ad_page_image)
	ImageView adImage;
	@Bind(R.id.ad_page_close)
	View adClose;

	private JXTFragmentTabAdapter fragmentTabAdapter;

	@Bind(R.id.homepage_button_tab)
	LinearLayout homepage_button_tab;

	private VersionManager vm;
	private MessageBroadcast messageBroadcast;

	@Override
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event); 
	} 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Dropping the saved fragment state keeps the support library from restoring old fragments
		// on recreation; initTabs always builds a fresh set.
		outState.remove("android:support:fragments");
	}

	private BaseTask<Void, SignatureModel> freshSignatureTask;

	@Override
	protected void onStop(){
		super.onStop();
		// isActive stays true only when this app's own task is still on top (for example, another
		// of its screens covers this one). When it is true, onResume skips the login re-check.
		isActive = isForeground();
	}

	private SharedPreferenceUtils sharedPreferenceUtils;
	private LoadingWindow mLoading;
	
	@Override  
	protected void onResume() {
		super.onResume();

		// On the first resume isActive is still false, so this check also runs alongside the one
		// posted from onCreate.
		if(!isActive){//回到登录前Activity，确保XMPP成功登陆后再读取
			handler.sendEmptyMessageDelayed(CHECK_LOGIN_STATUS, DELAY_TIME);
		}
		isActive = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		// Reset to PENDING before anything else, so the CHECK_LOGIN_STATUS polling waits for a new
		// SUCCESS rather than a stale one.
		LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.PENDING);

		View root = getLayoutInflater().inflate(R.layout.jxt_view_main, null);
		setContentView(root);

		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

		initXmppMsgController(root);

		appContext = (AppContext) getApplication();
		appContext.currViewType = ViewType.TWEET;
		appContext.setBaseActivity(this);
		setting = appContext.getSettingManager();

		// 初始化xmpp消息表
		if (xmppDbTool == null) {
			xmppDbTool = XmppDbTool.getInstance(appContext);
		}
		if (StringUtils.isEmpty(appContext.getHost().getSchoolId())) {
			UIhelper.toJoinClassOrSchool(this);
			finish();
		}
		// Any analytics failure is swallowed so it cannot abort startup.
		try {
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("schoolName", setting.getString("key_school_name"));
			FlowerCollector.onEvent(this, "event_school_mta", properties);
			FlowerCollector.setUserID(this,EClassApplication.getApplication().getCurrentUser().getUserId());
		} catch (Exception e) {
		}

		sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
		isTeacher = appContext.getHost().isTeacher();
		if (!SdCardUtils.isSdCardExist()) {
			FoxToast.showWarning(JXTMain.this, R.string.ex_sdcard_not_found, Toast.LENGTH_SHORT);
		}

		initTabs(savedInstanceState);

		messageBroadcast = new MessageBroadcast();
		registReceiver();
		if (AppContext.isUpdateExist) {
			if (vm == null) {
				vm = VersionManager.getInstance(JXTMain.this);
			}
			vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
			vm.initDownloadData(JXTMain.this);
			vm.setShowVersionToast(false);
			vm.checkUpdate();
		}

		preloadConfigs();

		// 更新未读消息数
		countUnreadMsg();// 主页右最近消息数量，以及各个tab索引值右上角数量

		// 启动DaemonService
		Intent serviceIntent = new Intent(this, DaemonService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(serviceIntent);

		if (!setting.validateRelation()) {
			boundRelation();
		}

        poscessExtraData();
        initSubject();
        loadAppSource();
		loadApps();

		if(!Constants.isMatching){
			UIhelper.showReloginTips(this, appContext.getHost().getType());
		}

		//校验登录
		handler.sendEmptyMessageDelayed(CHECK_LOGIN_STATUS,DELAY_TIME);
	}

	private void boundRelation() {
		BoundRelationDialog dialog = new BoundRelationDialog(JXTMain.this) {
			protected void boundRelation(String relation) {
				super.boundRelation(relation);
				setting.putConfig("key_relation", relation);
			};
		};
		dialog.show();
	}

	public void showTapPage(int which) {
		clearFragment();
		fragmentTabAdapter.toPage(which);
	}

	/**
	 * Empties the back stack. With 2 or more entries it pops synchronously through the first entry
	 * inclusively, then issues one more asynchronous pop.
	 */
	public void clearFragment() {
		FragmentManager fm = getSupportFragmentManager();
		int number = fm.getBackStackEntryCount();

		if (number > 1) {
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
			int id = entry.getId();

			fm.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);//立即同步出栈到第一个条目
			fm.popBackStack();
		} else if (number == 1) {
			fm.popBackStack();
		}
	}

	private void initXmppMsgController(View root) {
		root.setTag("tag1");
		JXClassMsgController.instance.attachView(root);
		XmppMsgController.Factory.create(0).attachView(root);
		XmppMsgController.Factory.create(1).attachView(root);
		XmppMsgController.Factory.create(3).attachView(root);
	}

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		intentFilter.addAction("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
		intentFilter.addAction("cn.com.belterix.Message.TWEET_REFRESHED");
		intentFilter.addAction("cn.com.belterix.Message.CONVERSATION_REFRESHED");
		intentFilter.addAction("cn.com.belterix.clover.xm.newMessage");
		intentFilter.addAction("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
		intentFilter.addAction("action.main.logout");
		intentFilter.addAction("action.main.relogin");
		intentFilter.addAction("action_mail_change");
		intentFilter.addAction("cn.com.belterix.Settings.USER_REMOVED");
		intentFilter.addAction("cn.com.belterix.ACCOUNT_TRANS");
		if (Build.VERSION.SDK_INT >= SDK_TIRAMISU) {
			registerReceiver(messageBroadcast, intentFilter, RECEIVER_FLAG_NOT_EXPORTED);
		} else {
			registerReceiver(messageBroadcast, intentFilter);
		}
	}

	private void preloadConfigs() {
		LoadConfigsTask mTask = new LoadConfigsTask();
		mTask.setTaskListener(configListener);
		TaskManager.getInstance().addObserver(mTask);
		mTask.asynExecute();
	}

	private BaseTask.TaskListener<List<Advertisement>> configListener = new BaseTask.TaskListener<List<Advertisement>>() {
		@Override
		public void onSucess(List<Advertisement> result) {
			// The key is per host id, so each account has its own weekly mark for the activeness
			// rank.
			String key_mark_time = "key_last_show_rank_time:" + appContext.getHost().getId();
			long lastShowRankTime = sharedPreferenceUtils.getLong(key_mark_time);
			Date curDate = new Date();
            // 判断是否是一个星期前是否已经显示
			boolean isSameWeek = DateUtils.isSameWeekDates(new Date(lastShowRankTime), curDate);
			boolean isShowActivenessRank = !isSameWeek;//相同一周，不显示
			if (result.size() != 0) {
				List<Advertisement> temp = new ArrayList<Advertisement>();
				for (Advertisement advertisement : result) {
					// This runs before the role filter, so a big mobile-client ad suppresses the
					// rank even when this role never sees it.
					if(advertisement.getIsMobileClient() == 1 && advertisement.getPicSize() != 1){
						isShowActivenessRank = false;
					}
					if (!validateRole(advertisement.getRole())) {
						continue;
					}
					// Ads with picSize 1 go to observers as a list with what = 1. Each other ad
					// becomes the full-screen ad, and when there are several, the last one
					// processed wins the image and click handlers.
					if (advertisement.getPicSize() == 1) {
						temp.add(advertisement);
					} else {
						createBigAdPages(advertisement);
					}
				}
				if (!CollectionUtils.isEmpty(temp)) {
					Message msg = new Message();
					msg.obj = temp;
					msg.what = 1;
					MsgObservable.getInstance().notifyMsgObservers(msg);
				}
			}
			if (isShowActivenessRank) {
				// 更新家校互动排名
				if (Constants.SCHOOL_TYPE != CustomVersion.JXT) {
					handler.sendEmptyMessage(ACTIVENESS_RANK);
					sharedPreferenceUtils.put(key_mark_time, curDate.getTime());
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {

		}
	};

	private void createBigAdPages(Advertisement advertisement) {
		BitmapManager bitManager = appContext.getBitmapManager();
		String url = Constants.buildFileUrl(httpUtils.getHost(), "" + advertisement.getResourceModuleId());
		bitManager.displayAdPic(adImage, url, new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				float desniy = getResources().getDisplayMetrics().density;
				int screenWidth = UIhelper.getScreenWidth();
				int screenHeight = UIhelper.getScreenHeight();

				// Worked example: at density 2 on a 1080x1920 screen the limit is 1040x1880. A
				// 400x600 bitmap scales to width 800 and height 600*800/400 = 1200, which is under
				// 1880. The margin is 28 and left is 28*2/3 = 18.
				int width = (int) (screenWidth - 20 * desniy);
				int height = (int) (screenHeight - 20 * desniy);
				if (bitmap.getWidth() * desniy < width) {
					width = (int) (bitmap.getWidth() * desniy);
				}
				height = Math.min(bitmap.getHeight() * width / bitmap.getWidth(), height);
				// Layout params must be set first, because the margins below are applied to the
				// params read back from the view.
				imageAware.getWrappedView().setLayoutParams(new FrameLayout.LayoutParams(width, height));

				int margin = (int) (14 * desniy);
				int left = margin * 2 / 3;
				((ViewGroup.MarginLayoutParams) imageAware.getWrappedView().getLayoutParams()).setMargins(left, margin, margin, margin);
				imageAware.setImageBitmap(bitmap);
				adPages.setVisibility(View.VISIBLE);
			}
		});
		registAdListener(advertisement);
	}

	private void registAdListener(final Advertisement ad) {
		adClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
			}
		});
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
				if (!setting.isActivenessRank(ad.getIsMobileClient(), ad.getUrl()) && !StringUtils.isEmpty(ad.getUrl())) {
					UIhelper.loadDateWithUrl(JXTMain.this, ad.getUrl(), ad.getTitle());
				}
			}
		});
	}

	/**
	 * Ad role codes: 0 means everyone, 1 teachers, 2 parents, 3 non-students, 4 students, 5
	 * non-parents and 6 non-teachers. Any other code hides the ad.
	 */
	private boolean validateRole(int role) {
		boolean isDifferentRole = false;
		ContactItem host = appContext.getHost();
		switch (role) {
		case 0:
			isDifferentRole = true;
			break;
		case 1:
			isDifferentRole = host.isTeacher();
			break;
		case 2:
			isDifferentRole = host.isParent();
			break;
		case 3:
			isDifferentRole = !host.isStudent();
			break;
		case 4:
			isDifferentRole = host.isStudent();
			break;
		case 5:
			isDifferentRole = !host.isParent();
			break;
		case 6:
			isDifferentRole = !host.isTeacher();
			break;
		default:
			isDifferentRole = false;
		}
		return isDifferentRole;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest intent rather than the one that first
		// created the activity.
		setIntent(intent);
		doNotificationCallback();
	}

	/**
	 * An empty stored user id means the session is gone, so the full relogin flow starts.
	 */
	private void doNotificationCallback() {
		String userId = sharedPreferenceUtils.getString("key_user_id","");
		if(StringUtils.isEmpty(userId)){
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		}
	}


    private void poscessExtraData() {
        if (TextUtils.isEmpty(appContext.getHost().getId())) {
            doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
        } else {
            if (recentMsgFragment != null) {
                recentMsgFragment.hideWindowIfNecessary();
            }
        }
    }

	private boolean isTeacher;

	private boolean isActive;

	private void showRecentMsgFragment() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// An existing recent-message fragment is reloaded in place instead of having another copy
		// stacked on top.
		if (f == null || !(f instanceof RecentMessageFragment)) {
			addFragmentToStack(new RecentMessageFragment());
		} else {
			if (f instanceof RecentMessageFragment) {
				((RecentMessageFragment) f).loadRecentMsg();
			}
		}
	}

	/**
	 * Tab order depends on role. Teachers get [recent, tweet, apps, contacts, me]. Others get
	 * [tweet, recent, optional homework, apps, me]. The homework tab sits at index 2, which
	 * onChangeHWFragment and goHWFragment rely on.
	 */
	public void initTabs(Bundle savedInstanceState) {
		fragments = new ArrayList<Fragment>();
		recentMsgFragment = new RecentMessageFragment();
		meView = new JXTMeView();

		classTweetFragment = new GroupFragment();
		JXTH5AppsFragment jxtH5AppsFragment = new JXTH5AppsFragment();
		if (isTeacher) {
			fragments.add(recentMsgFragment);
			fragments.add(classTweetFragment);
			fragments.add(jxtH5AppsFragment);
			ContactsFragment contact = new ContactsFragment();
			Bundle args = new Bundle();
			args.putBoolean("hasTitle", false);
			contact.setArguments(args);
			fragments.add(contact);
		} else {
			fragments.add(classTweetFragment);
			fragments.add(recentMsgFragment);
			// This sets tabAddDone, and only this branch does so. For teachers, network results
			// about the homework app are only cached.
			handleHWTabWhenInitializing(fragments);
			fragments.add(jxtH5AppsFragment);
		}
		fragments.add(meView);

		initFragmentTabAdapter();
	}

	public void initFragmentTabAdapter() {
		fragmentTabAdapter = new JXTFragmentTabAdapter(this, fragments, R.id.view_main_real_tab_content, llMenus);
		fragmentTabAdapter.setDoubleClickListener(new JXTFragmentTabAdapter.OnDoubleClickLister() {
			@Override
			public void onDoubleClick(View tabView, int index) {
				// The indexes mirror the role-dependent order set up in initTabs.
				if (appContext.getHost().isTeacher()) {
					if (index == 0) {
						recentMsgFragment.doubleClick(tabView);
					} else if (index == 1) {
						classTweetFragment.doubleClick();
					}
				} else {
					if (index == 1) {
						recentMsgFragment.doubleClick(tabView);
					} else if (index == 0) {
						classTweetFragment.doubleClick();
					}
				}
			}
		});

		fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new JXTFragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			// 被选中的group变化时调用该方法
			@Override
			public void OnRgsExtraCheckedChanged(LinearLayout group, int checkedId, int index) {
				if (appContext.getHost().isTeacher()) {
					if (index == 1) {
						if (XmppMsgController.jxTweetCounter.get() > 0) {
							classTweetFragment.startRefresh();
						}
					}
				} else {
					if (index == 0) {
						if (XmppMsgController.jxTweetCounter.get() > 0) {
							classTweetFragment.startRefresh();
						}
					}
				}
			}

			// group变化前调用该方法
			@Override
			public void onPreChecked(int checkedId) {
				switch (checkedId) {
				case R.id.widget_footer_conversation:
					appContext.currViewType = ViewType.TWEET;
					break;
				case R.id.widget_footer_classroom:
					appContext.currViewType = ViewType.CLASS_APP;
					break;
				// Applications and discover both map to ViewType.APP.
				case R.id.widget_footer_applications:
					appContext.currViewType = ViewType.APP;
					break;
				case R.id.widget_footer_discover:
					appContext.currViewType = ViewType.APP;
					break;
				case R.id.widget_footer_me:
					appContext.currViewType = ViewType.ME;
					break;
				}
			}
		});
	}

	private void showScore(String json) {
		XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
		getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		appContext.getHost().getClassId();
	}

	/**
	 * The receiver can be unregistered here and again in onDestroy, so unregistReceiver tolerates
	 * the second call failing.
	 */
	public void onFinish() {
		AppContext.getInstance().getCacheUtils().deleteCache("KEY_HWAPP_INSTALL_STATE");
		finish();
		unregistReceiver();
	}

	private void unregistReceiver() {
		try {
			unregisterReceiver(messageBroadcast);
		} catch (Exception e) {
			LogUtils.e("tweetView: unregisterReceiver" + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Stops the CHECK_LOGIN_STATUS polling chain and any pending sync so that nothing runs
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		recentMsgFragment.doFinalDestory();
		classTweetFragment.doRealStop();
		MsgObservable.getInstance().destory();
		setting.removeConfig("key_ad_is_show");

		if (vm != null) {
			vm.OnDestory();
		}
		TaskManager.getInstance().cancelAll();
		unregistReceiver();
		super.onDestroy();
	}

	public void initMainTabs() {
		JXClassMsgController.instance.refresh();
		XmppMsgController.Factory.create(0).refresh();
		XmppMsgController.Factory.create(2).refresh();
		XmppMsgController.Factory.create(3).refresh();
	}

	private void countUnreadMsg() {
		// Runs off the main thread. A true result means unread messages exist, and the tab badges
		// are refreshed on the main thread.
		BaseTask<Void, Boolean> countTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				XmppDbTool.getInstance(JXTMain.this).setInterruptStatus();
				return xmppDbTool.selectNotReadMessageCount(NativeUtils.getInstance(appContext).getXmppAccountId());
			}
		};
		countTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					initMainTabs();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
			}
		});
		countTask.asynExecute();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back never finishes the activity here. The first eclass
		// fragment returning 0 consumes the key.
		List<Fragment> fl = getSupportFragmentManager().getFragments();
		if(fl!=null&&fl.size()>0){
			for(Fragment f : fl){
				if(f instanceof com.iflytek.eclass.fragments.BaseFragment){
					com.iflytek.eclass.fragments.BaseFragment fragment = (com.iflytek.eclass.fragments.BaseFragment) f;
					int ret = fragment.onBackKeyPressed();
					if(ret == 0){
						return;
					}
				}
			}
		}
	}

	private boolean isBackConsumedByFragment() {
		List<Fragment> fl = getSupportFragmentManager().getFragments();
		if (fl != null) {
			for (Fragment f : fl) {
				if (f instanceof com.iflytek.eclass.fragments.BaseFragment
						&& ((com.iflytek.eclass.fragments.BaseFragment) f).onBackKeyPressed() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While an update download is visible, back asks whether to cancel it instead of
			// navigating.
			if (vm != null && vDownload.isShown()) {
				vm.showCancelDialog();
			} else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if (f != null) {
					if (f instanceof BaseFragment) {
						BaseFragment fragment = (BaseFragment) f;
						if(f instanceof com.iflytek.eclass.fragments.BaseFragment){
							com.iflytek.eclass.fragments.BaseFragment eclassFragment = (com.iflytek.eclass.fragments.BaseFragment) f;
							int ret = eclassFragment.onBackKeyPressed();
							if(ret == 0){
								return handled;
							}
						}
						// A fragment that does not consume back is popped from the stack.
						boolean consumed = fragment.onKeyDown(keyCode, event);
						if (!consumed) {
							getSupportFragmentManager().popBackStack();
						}
						return handled;
					}
				} else {
					if (isBackConsumedByFragment()) {
						return handled;
					}
				}
				// With no fragment to pop, the home screen is launched, which sends the app to the
				// background instead of finishing this activity.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Registered in registReceiver for the actions listed there and dispatched by action string.
	 */
	class MessageBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if ("cn.com.belterix.Message.MESSAGE_RECEIVED".equals(intent.getAction())
					|| "cn.com.belterix.clover.xm.newMessage".equals(intent.getAction())) {
				initMainTabs();// 显示最近消息标题右侧数量
			} else if ("cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(intent.getAction()) || "cn.com.belterix.ACCOUNT_TRANS".equals(intent.getAction())) {
				Intent myIntent = new Intent(JXTMain.this, AppStart.class);
				myIntent.setAction(intent.getAction());
				startActivity(myIntent);
				onFinish();
			} else if ("cn.com.belterix.ACTION_ACCOUNT_CONFLICT".equals(intent.getAction())) {
				doAccountConfict();
			} else if ("action.main.logout".equals(intent.getAction())){
				if(!TextUtils.isEmpty(intent.getStringExtra("msg"))){
					doUserRemovedRelogin(getString(R.string.dialog_passcode_reset_success));
				}
				onFinish();
			}else if ("action.main.relogin".equals(intent.getAction())){
				String msg;
				if(appContext.getHost().isParent()){
					msg = getString(R.string.warm_remove_child_account);
				}else if(appContext.getHost().isTeacher()){
					msg = getString(R.string.warm_teacher_class_remove);
				}else{
					msg = getString(R.string.warm_been_removed);
				}
				doUserRemovedRelogin(msg);
			} else if ("action_mail_change".equals(intent.getAction())){
				String userName = sharedPreferenceUtils.getString("key_username","");
				// Accounts that log in by email must log in again. Otherwise the pending
				// confirmEmail value becomes key_email and the pending value is cleared.
				if(StringUtils.isEmail(userName)){//用邮箱登陆先重新登录
					doMailChangeRelogin();
				}else{
					SharedPreferenceUtils sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
					String needConfirmMail = sharedPreferenceUtils.getString("confirmEmail");
					sharedPreferenceUtils.put("key_email",needConfirmMail);
					sharedPreferenceUtils.put("confirmEmail","");
				}
			} else if ("cn.com.belterix.Settings.USER_REMOVED".equals(intent.getAction())){
				doUserRemovedRelogin(intent.getExtras().getString("msg"));
			}

		}
	}

	public void doAccountConfict() {
		Intent myIntent = new Intent(this, LoginView.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		myIntent.putExtra("xmpp-conflict", true);
		startActivity(myIntent);
		onFinish();
	}

	/**
	 * The service is stopped on the caller thread. Closing the connection and clearing records run
	 * on the executor. A database failure is logged and logout still continues.
	 */
	private void doMailChangeRelogin() {
		Intent xmpp = new Intent(JXTMain.this, XmppChatService.class);
		appContext.stopService(xmpp);
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				try {
					DbManager.clearCurUserRecord(appContext, appContext.getHost().getId());
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				appContext.clearAllContextData();
				Intent myIntent = new Intent(JXTMain.this, LoginView.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				myIntent.putExtra("xmpp-mail-change", true);
				startActivity(myIntent);
				onFinish();
			}
		});
	}

	/**
	 * Same teardown as doMailChangeRelogin, but it passes the removal flag and the message to
	 * LoginView.
	 */
	private void doUserRemovedRelogin(final String msg) {
		Intent xmpp = new Intent(JXTMain.this, XmppChatService.class);
		appContext.stopService(xmpp);
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				try {
					DbManager.clearCurUserRecord(appContext, appContext.getHost().getId());
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				appContext.clearAllContextData();
				Intent myIntent = new Intent(JXTMain.this, LoginView.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				myIntent.putExtra("xmpp-user-removed", true);
				myIntent.putExtra("msg", msg);
				startActivity(myIntent);
				onFinish();
			}
		});
	}

	public ViewType getCurrentType() {
		return currViewType;
	}

	public void judgeIsShowGuide() {
		String userId = appContext.getHost().getId();
		// The "<userId>_g" flag makes the guide show once per user; it is removed right after
		// showing.
		boolean hasShowned = setting.getBoolean(userId + "_g");
		if (hasShowned) {
			GuideWindow guide = new GuideWindow(JXTMain.this, getWindow().getDecorView());
			guide.show();
			setting.removeConfig(userId + "_g");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner's result carries the scanned text in the "result" extra.
		if (resultCode == Activity.RESULT_OK && requestCode == UIhelper.REQUEST_SCAN_QR) {
			String result = data.getExtras().getString("result");
			// The "param=" form is checked first; the +6 skips "param=", so "a?param=XYZ" yields
			// "XYZ".
			if (result.contains("param=")) {
				result = result.substring(result.indexOf("param=") + 6);
				Intent intent = new Intent();
				intent.setClass(JXTMain.this, QRClassActivity.class);
				intent.putExtra("classCode", result);
				startActivity(intent);
			} else if (StringUtils.isJson(result) && result.contains("classCode")) {
				Gson gson = new Gson();
				GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
				if (!StringUtils.isEmpty(groupQRModel.getId())) {
					if (appContext.OperAuthorVerify() && "student".equals(appContext.getHostRole())) {
						FoxToast.showToast(appContext, R.string.re_join_hint, 0);
					} else if ("parent".equals(appContext.getHostRole())) {
						FoxToast.showToast(this, R.string.parent_add, 100);
					} else {
						Intent intent = new Intent();
						intent.setClass(JXTMain.this, QRClassActivity.class);
						intent.putExtra("classCode", groupQRModel.getId());
						startActivity(intent);
					}
				}else toQrScan(result);
			} else if (StringUtils.isJson(result) && result.contains("groupCode")) {
				Gson gson = new Gson();
				GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
				if (!StringUtils.isEmpty(groupQRModel.getId())) {
					if (!appContext.OperAuthorVerify()) {
						UIhelper.showJoinClassDialog(this, null);
					} else {
						Intent intent = new Intent();
						intent.setClass(JXTMain.this, QRGroupActivity.class);
						intent.putExtra("groupCode", groupQRModel);
						startActivity(intent);
					}
				} else{
					toQrScan(result);
				}
			} else if (StringUtils.isJson(result) && result.contains("career_qiandao")) {
				// 签到二维码在此不处理
			} else {
				toQrScan(result);
			}
		}
	}

	private void showLoadingWindow() {
		if (mLoading == null) {
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}

	private void hideLoadingWindow() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
	
	/**
	 * URLs open in the web view with sharing turned off; any other text is shown in
	 * QRScanActivity.
	 */
	private void toQrScan(String text) {
		if (StringUtils.isUrl(text)) {
			UIhelper.goToWebView(this, MapUtils.toMap("key_url", text, "key_share_able", false, "key_web_from", ViewType.SCAN.toString()));
		} else {
			Intent intent = new Intent();
			intent.setClass(JXTMain.this, QRScanActivity.class);
			intent.putExtra("text", text);
			startActivity(intent);
		}
	}

	public void addFragmentToStack(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		// Allows a commit after onSaveInstanceState, for example from a delayed handler message,
		// without throwing. The change may be lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The weak reference keeps delayed messages from holding a destroyed activity. Messages that
	 * arrive after collection are dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<JXTMain> reference;

		public MyHandler(JXTMain activity) {
			reference = new WeakReference<JXTMain>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			JXTMain main = reference.get();
			if (main != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_TAB_PAGE:
					main.showTapPage(msg.arg1);
					break;
				case SHOW_RECENT_MSG:
					main.showRecentMsgFragment();
					break;
				case SYN_CHAT_RECORD:
					main.synChatRecord();
					break;
				case CHECK_LOGIN_STATUS:
					// Polls every DELAY_TIME ms until login reaches SUCCESS, then posts a single
					// SYN_CHAT_RECORD DELAY_TIME ms later.
					if (LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance()
							.getCurStatus()) {
						sendEmptyMessageDelayed(SYN_CHAT_RECORD,DELAY_TIME); // 登录成功后同步聊天记录
					} else {
						sendEmptyMessageDelayed(CHECK_LOGIN_STATUS,DELAY_TIME); // 尚未登录成功，稍后再检查
					}
					break;
				case SHOW_SCORE:
					main.showScore(msg.obj.toString());
					break;
				case SHOW_LETTER_PAGE:
					LetterListFragment fragmnet = new LetterListFragment();
					fragmnet.setNeedUpdateStatus(true);
					main.addFragmentToStack(fragmnet);
					break;
				default:
					break;
				}
			}
		}
	}

	private WebCallback<Boolean> callback;

	/**
	 * Created once and reused by every later sync. It merges server chat history into the local
	 * t_message table for the current account.
	 */
	private void initCallback() {
		if (callback == null) {
			callback = new WebCallback.SimpleCallback<Boolean>() {

				@Override
				public Boolean parseNetworkResponse(Response response) throws Exception {
					String json = response.body().source().readUtf8();
					PersonalInfoActivity.ChatListFragment.ChatListResult result = new Gson().fromJson(json, PersonalInfoActivity.ChatListFragment.ChatListResult.class);
					if (!CollectionUtils.isEmpty(result.list)) {
						List<String> uuids = new ArrayList<String>();
						try {
							String accountName = sb.getAccountName();
							// 转义单引号，避免拼接SQL被破坏
							String safeAccountName = accountName == null ? null : accountName.replace("'", "''");
							String sql_queryUuid = "select uuid from t_message where userid = '" + safeAccountName + "' and sys = '0';";
							Cursor cursor = DbManager.getChatDbUtils(appContext).execQuery(sql_queryUuid);
							if(cursor != null && cursor.moveToFirst()){
								do {
									String uuid = cursor.getString(0);
									uuids.add(uuid);
								} while(cursor.moveToNext());
							}
							if (cursor != null) {
								cursor.close();
							}
						} catch (DbException e) {}

						List<XmppMsg> msgs = new ArrayList<XmppMsg>();
						XmppBeanBuilder builder = new XmppBeanBuilder();
						for (PersonalInfoActivity.ChatListFragment.ChatBean bean : result.list) {
							// Messages already stored locally are skipped, so re-syncing the same
							// window never inserts duplicates.
							if (!uuids.contains(bean.msg_id)) {
								XmppMsg msg = new XmppMsg();
								XmppBean xb = null;
								if (!TextUtils.isEmpty(bean.msg)) {
									// Messages carrying the remote-control marker are never
									// stored.
									if (bean.msg.contains("*r*e*m*o*t*e*c*o*n*t*r*o*l*")) {
										continue;
									}
									String newMsg;
									// Group messages end as
									// "<body>[$#<groupId>[#$#]<groupName>#$]true". For
									// "{..}[$#g7[#$#]Math#$]true" the +3 skips "[$#" to give "g7",
									// the +5 skips "[#$#]" to give "Math", and the body is
									// everything before "[$#".
									if (bean.msg.contains("#$]true")) {
										int start = bean.msg.indexOf("[$#");
										int end = bean.msg.indexOf("[#$#]");
										msg.setGroupId(bean.msg.substring(start + 3, end));
										int nameEnd = bean.msg.indexOf("#$]");
										msg.setGroupName(bean.msg.substring(end + 5, nameEnd));
										newMsg = bean.msg.substring(0, start);
									} else {
										newMsg = bean.msg;
									}
									// A body that is not valid JSON drops only that message, not
									// the whole batch.
									try {
										xb = builder.build(newMsg);
									} catch (JsonSyntaxException e) {
										continue;
									}
								}
								if (xb == null) {
									continue;
								}
								// scrq is in seconds, so it is multiplied by 1000 for Date;
								// 1700000000 becomes 1700000000000 ms.
								msg.setTranstime(new Date(bean.scrq * 1000l));
								msg.setMessage(xb.getMsg());
								msg.setUserid(sb.getAccountName());
								msg.setUuid(bean.msg_id);
								msg.setMessageType(xb.getT());
								msg.setXmppBean(xb);
								if (3 == xb.getT()) {
									msg.setLength(xb.getSize());
								}
								msg.setUserName(bean.name);
								// Type 1 means the host sent the message and type 0 means it was
								// received. A sent group message is keyed to the group friend id;
								// a sent private message is keyed to the receiver tid.
								if (msg.getGroupId() != null) {
									if (bean.fid == Long.valueOf(appContext.getHost().getId())) {
										msg.setType(1);
										msg.setFriendid(sb.getGroupFriendId());
									} else {
										msg.setType(0);
										msg.setFriendid(sb.buildFriendAccount(bean.fid + ""));
									}
								} else {
									if (bean.fid == Long.valueOf(appContext.getHost().getId())) {
										msg.setType(1);
										msg.setFriendid(sb.buildFriendAccount(bean.tid));
									} else {
										msg.setType(0);
										msg.setFriendid(sb.buildFriendAccount(bean.fid + ""));
									}
								}
								// Messages without a sender name are dropped and never saved.
								if (msg.getUserName() != null) {
									msgs.add(msg);
								}
							}
						}
						// Returns true only when at least one new message was saved, which is what
						// makes onSuccess reload the recent list.
						if (msgs.size() > 0) {
							DbManager.getChatDbUtils(appContext).saveAll(msgs);
							return true;
						} else {
							return false;
						}
					}
					return false;
				}

				@Override
				public void onSuccess(Boolean result) {
					if (result) {
						recentMsgFragment.loadRecentMsg();
					}
				}

				@Override
				public void onFailure(Exception e) {
				}
			};
		}
	}

	private void synChatRecord() {
		ChatApiImpl service = new ChatApiImpl();
		DbUtils chatDb = DbManager.getChatDbUtils(this);
		// The boolean on orderBy requests descending order, so index 0 holds the newest of up to
		// 10 non-system messages and the last index holds the oldest.
		Selector selector = Selector.from(XmppMsg.class)
				.where(WhereBuilder.b())
				.and("userid", "=", sb.getAccountName())
				.and("sys", "=", 0)
				.orderBy("transtime", true)
				.limit(10);
		List<XmppMsg> msgList;
		try {
			msgList = chatDb.findAll(selector);
			if(msgList == null){
				return;
			}
			List<XmppMsg> tmp = new ArrayList<XmppMsg>();
			for(XmppMsg msgItem : msgList) {
				if(Constants.filters.contains(msgItem.getSysType())) {
					tmp.add(msgItem);
				}
			}
			// Filtered system types are removed after the query, so fewer than 10 may remain even
			// when the table holds more.
			msgList.removeAll(tmp);
		} catch (DbException e) {
			return;
		}

		if(!CollectionUtils.isEmpty(msgList)){
			initCallback();
			// The request spans the oldest uuid to the newest uuid of the local window, together
			// with its size.
			service.synChatRecord(msgList.get(msgList.size()-1).getUuid(),
					msgList.get(0).getUuid(), msgList.size(),
					callback);
			// Local pruning runs only for a full window of 10. It deletes messages with
			// shieldStatus 5 that are older than the oldest message in the window.
			if(msgList.size()==10&&setting.needClearMsg()){
				try {
					DbManager.getChatDbUtils(this).delete(XmppMsg.class,
							WhereBuilder
							.b("transtime", "<", msgList.get(msgList.size()-1).getTranstime())
							.and("shieldStatus", "=", 5)
							.and("userid", "=", sb.getAccountName()));
				} catch (DbException e) {}
			}
		}
	}

	public void showBottomTab() {
		homepage_button_tab.setVisibility(View.VISIBLE);
	}

	public void hideBottomTab() {
		homepage_button_tab.setVisibility(View.GONE);
	}

	/**
	 * 选择作业布置类型
	 */
	private BottomListDialog homeworkArrangeDialog;

	private void showHomeworkArrangeDialog() {
		DialogUtil.cancelDialog(homeworkArrangeDialog);
		homeworkArrangeDialog = new BottomListDialog(this);
		List<String> operList = new ArrayList<>();
		operList.add(getString(R.string.homework_type_normal));
		operList.add(getString(R.string.homework_type_oral));
		homeworkArrangeDialog.setAdapter(new QuickAdapter<String>(getApplicationContext(), R.layout.subject_list_item, operList) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				helper.setText(R.id.subjectName, item);
			}
		});

		homeworkArrangeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				DialogUtil.cancelDialog(homeworkArrangeDialog);
				Intent intent = new Intent(JXTMain.this, HomeworkTeacherArrangeView.class);
				if (position == 0) {
					intent.putExtra("homework_type", "key_type_normal");
				} else if (position == 1) {
					intent.putExtra("homework_type", "key_type_oral");
				}
				startActivity(intent);
			}
		});
		homeworkArrangeDialog.show();
	}

	public void toHomeworkArrangeViewPre() {
		if (AppContext.getInstance().getSettingManager().isHaveClass()) {
			Set<String> subjectSet = new HashSet<>();
			List<UserClazzModel> list = EClassApplication.getApplication().getUserSubjectList();
			List<SubjectModel> subjectModels = new ArrayList<>();
			// Subjects are deduplicated by id. When none remain, subject "01" is used, which
			// always leads to the type menu.
			for (UserClazzModel clazz : list) {
				if (com.iflytek.eclass.utilities.StringUtils.isEmpty(clazz.getSubject()) || subjectSet.contains(clazz.getSubject())) {
					continue;
				}
				subjectSet.add(clazz.getSubject());
				SubjectModel subjectModel = new SubjectModel();
				subjectModel.setSubjectId(clazz.getSubject());
				subjectModel.setSubjectName(clazz.getSubjectName());
				subjectModels.add(subjectModel);
			}
			if (CollectionUtils.isEmpty(subjectModels)) {
				SubjectModel subjectModel = new SubjectModel();
				subjectModel.setSubjectId("01");
				subjectModel.setSubjectName("语文");
				subjectModels.add(subjectModel);
			}
			boolean needToShowMenu = false;
			for (SubjectModel subjectModel : subjectModels) {
				// The normal/oral type menu appears only when English ("03") or Chinese ("01") is
				// taught; otherwise normal homework opens directly.
				if (SUBJECT_ID_ENGLISH.equals(subjectModel.getSubjectId()) || SUBJECT_ID_CHINESE.equals(subjectModel.getSubjectId())) {
					needToShowMenu = true;
					break;
				}
			}
			if (needToShowMenu) {
				showHomeworkArrangeDialog();
			} else {
				Intent intent = new Intent(this, HomeworkTeacherArrangeView.class);
				intent.putExtra("homework_type", "key_type_normal");
				startActivity(intent);
			}

		} else {
			UIhelper.showClassListException(this);
		}
	}

	public void toScoreManagerView() {

		if (UIhelper.isAvilible(this, "com.iflytek.scoremanager")) {
			String localverionName = "";
			String remoteVersionName = "";
			try {
				localverionName = this.getPackageManager().getPackageInfo("com.iflytek.scoremanager", 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
			// 判断是否要更新
			ArrayList<ClassApp> applist = EClassApplication.getApplication().getApplist();
			if (!CollectionUtils.isEmpty(applist)) {
				for (ClassApp model : applist) {
					if ("com.iflytek.scoremanager".equals(model.getCompPKG())) {
						remoteVersionName = model.getAppVersion();
						break;
					}
				}
			}
			// An update is offered only when the local version is below the remote one. If no
			// remote entry is found, the remote version stays "" and no update is offered.
			if (JXTH5AppsFragment.compareVersion(localverionName, remoteVersionName) < 0) // 首先判断版本是否一致，若不一致跳转安装界面。
			{
				Intent intent = new Intent();
				intent.setClass(this, ScoreManagerInfoView.class);
				intent.putExtra("updatestate", 1);
				startActivity(intent);
				return;
			}

			try {
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.iflytek.scoremanager", "com.iflytek.scoremanager.views.LoadingView"));
				// 获取应用所需参数
				// 获取班级相关的信息
				ArrayList<String> classIds = new ArrayList<String>();
				ArrayList<String> classNames = new ArrayList<String>();
				ArrayList<String> classPhases = new ArrayList<String>();
				if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
					UIhelper.showClassListException(this);
					return;
				}
				List<? extends ClazzModel> classList = EClassApplication.getApplication().getClassList();
				for (ClazzModel clazz : classList) {
					classIds.add(clazz.getClassId());
					classNames.add(clazz.getClassName());
					classPhases.add(clazz.getPhase());
				}
				Bundle b = new Bundle();
				b.putString("uid", EClassApplication.getApplication().getCurrentUser().getUserId());
				b.putString("role", EClassApplication.getApplication().getCurrentUser().getRoleName());
				b.putStringArrayList("classIds", classIds);
				b.putStringArrayList("classNames", classNames);
				String baseUrl=UrlConfig.getUrlWithAppkey(UrlConfig.AppBaseConfig);
				i.putExtra("baseurl", baseUrl);
				i.putExtra("token", AppContext.getInstance().getAccess_Token(baseUrl));
				i.putExtras(b);
				i.putExtra("action", "addTest");
				startActivity(i);
			} catch (Exception e) {
				ToastUtil.showNoticeToast(this, "启动应用失败\n请尝试重新安装");
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ScoreManagerInfoView.class);
			intent.putExtra("updatestate", 0);
			startActivity(intent);
		}

	}

	/**
	 * Once laid out, this uses the measured height plus 1. Before layout (height 0) it falls back
	 * to the footer dimension plus 3 plus the top padding.
	 */
	public int getMainTabBarHeight() {
		int h = vFooter == null ? 0 : vFooter.getHeight();
		if (h > 0) {
			h += 1;
		} else {
			h = (int) (getResources().getDimension(R.dimen.widget_footer_height) + 3 + getResources().getDimension(R.dimen.widget_footer_card_padding_top));
		}
		return h;
	}

	private String SUBJECT_ID_ENGLISH = "03";

	private String SUBJECT_ID_CHINESE = "01";

	public void initSubject(){
        final RequestParams params = new RequestParams();
        params.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
        params.put("roleName",EClassApplication.getApplication().getCurrentUser().getRoleName());
		EClassApplication.getApplication().getClient().post(this, UrlConfig.GET_ROLE_SUBJECT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                   Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Gson gson = new Gson();
					ArrayList<UserClazzModel> list=(ArrayList<UserClazzModel>) gson.fromJson(responseString, new TypeToken<ArrayList<UserClazzModel>>(){}.getType());
                    if(!CollectionUtils.isEmpty(list)){
                        // The same response feeds both the class list and the subject list and is
                        // cached per user under both types. Failures and bad JSON leave the
                        // earlier lists in place.
                        EClassApplication.getApplication().setClassList(list);
						EClassApplication.getApplication().setUserSubjectList(list);
                        String userId=EClassApplication.getApplication().getCurrentUser().getUserId();
                        if(StringUtils.isNotBlank(userId)){
							ClazzsInfoManager.saveData("type_clazzs",userId,responseString);
							ClazzsInfoManager.saveData("type_subject",userId,responseString);
                        }
                    }
                } catch (JsonSyntaxException e) {

                }

            }
        });
	}

	public void loadAppSource(){
		EClassApplication.getApplication().getClient().get(this, UrlConfig.GET_APP_SOURCE, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								   Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					Gson gson = new Gson();
					ArrayList<AppSourceModel> list=(ArrayList<AppSourceModel>) gson.fromJson(responseString, new TypeToken<ArrayList<AppSourceModel>>(){}.getType());
					if(!CollectionUtils.isEmpty(list)){
						EClassApplication.getApplication().setAppSourceMap(list);
					}
				} catch (JsonSyntaxException e) {

				}

			}
		});
	}

	private BaseTask<Void, H5AppResult> mAppTask;

	public void loadApps(){
		// A still-running earlier load is cancelled, so only the latest result updates the hosts
		// and the app list.
		if(mAppTask != null && mAppTask.getStatus() == AsyncTask.Status.RUNNING){
			mAppTask.cancel(true);
		}
		mAppTask = new BaseTask<Void, H5AppResult>() {
			@Override
			protected H5AppResult doInBackground(Void... params) {
				CourseApi service =  new CourseApiImpl();
				H5AppResult result = null;
				try {
					String json = service.getApps(); 
					result = new Gson().fromJson(json, new TypeToken<H5AppResult>(){}.getType());
				} catch (Exception e) {
				}
				return result;
			}
		};
		mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
			@Override
			public void onSucess(H5AppResult data) {
				Constants.leXueToken = "Bearer " + data.getToken();
				JXTH5AppsFragment.schoolhost = "http://" + data.getSchoolhost() + "/lexueserver";
				JXTH5AppsFragment.districthost = "http://" + data.getDistricthost() + "/cloudlexueserver";
				String schoolXkHost = "http://" + data.getSchoolhost() + "/xk";
				Constants.xkHost = schoolXkHost;
				String APP_CACHE_NAME = "app_cache" + AppContext.getInstance().getHost().getId();
				CacheUtils cacheUtils = AppContext.getInstance().getCacheUtils();
				ArrayList<ClassApp> result=data.getList();
				if(!CollectionUtils.isEmpty(result)){
					cacheUtils.saveObject(result,APP_CACHE_NAME);
					EClassApplication.getApplication().setApplist(result);
				} else {
					cacheUtils.deleteCache(APP_CACHE_NAME);
				}
				// loadAppsNew runs on both success and failure, so the homework tab decision is
				// always made.
				loadAppsNew();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadAppsNew();
			}
		});
		// The thread pool executor lets this run in parallel instead of queuing behind other
		// AsyncTasks.
		mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadAppsNew(){
		CourseApi service =  new CourseApiImpl();
		service.getAppsNew(this,new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				handleHWTabWhenNetRequestEnd(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				try {
					AppStoreListBean appStoreListBean = gson.fromJson(responseString, AppStoreListBean.class);
					List<AppStoreListBean.DataBean.ResultEntityBean> entityBeans=appStoreListBean.getData().getResultEntity();
					for (AppStoreListBean.DataBean.ResultEntityBean bean : entityBeans){
						// The homework tab is shown only when the store list contains the homework
						// app's short name. Any parse failure counts as absent.
						if ("畅言作业".equals(bean.getShortName())){
							handleHWTabWhenNetRequestEnd(true);
							return;
						}
					}

				} catch (Exception e) {
					LogUtil.debug("loadAppsNew",e.getMessage());
				}
				handleHWTabWhenNetRequestEnd(false);
			}
		});
	}

	/**
	 * True when this app's process is in the foreground.
	 */
	private boolean isForeground()   {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.pid == android.os.Process.myPid()) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * EventBus calls methods with this name on the main thread. ADD_HW_FRAGMENT adds the homework
	 * tab and REMOVE_HW_FRAGMENT removes it.
	 */
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
			case EventsConfig.ADD_HW_FRAGMENT:
				onChangeHWFragment(true, false);
				break;
			case EventsConfig.REMOVE_HW_FRAGMENT:
				onChangeHWFragment(false, false);
				break;
		}
	}

	/**
	 * The new state is cached first. Only the student/parent layout changes, and there the
	 * homework tab is always index 2.
	 */
	private void onChangeHWFragment(boolean add, boolean initTab) {
		CacheUtils cacheUtils = AppContext.getInstance().getCacheUtils();
		cacheUtils.saveObject(add, "KEY_HWAPP_INSTALL_STATE");

		if (CommonUtil.isStudentOrParent()){
			if (CommonUtil.showHWTab()){
				fragments.add(2, new StuHomeworkListView());
			}else {
				fragments.remove(2);
			}
			fragmentTabAdapter.onChangeHWFragment(initTab);
		}
	}
	private boolean tabAddDone = false;
	/**
	 * Before tabs are built, the result is only cached. Afterwards the tab is added or removed
	 * only when the cached and network states differ, so it is never inserted twice.
	 */
	public void handleHWTabWhenNetRequestEnd(boolean hasHWApp) {
		if (!tabAddDone){
			CacheUtils cacheUtils = AppContext.getInstance().getCacheUtils();
			cacheUtils.saveObject(hasHWApp, "KEY_HWAPP_INSTALL_STATE");
		}else {
			boolean localState = CommonUtil.showHWTab();
			boolean netState = hasHWApp;
			if (localState && !netState){
				onChangeHWFragment(false, true);
			}else if (!localState && netState){
				onChangeHWFragment(true,true);
			}
		}
	}

	/**
	 * Same as the single-argument form, but the caller chooses initTab.
	 */
	public void handleHWTabWhenNetRequestEnd(boolean hasHWApp, boolean initTab) {
		if (!tabAddDone){
			CacheUtils cacheUtils = AppContext.getInstance().getCacheUtils();
			cacheUtils.saveObject(hasHWApp, "KEY_HWAPP_INSTALL_STATE");
		}else {
			boolean localState = CommonUtil.showHWTab();
			boolean netState = hasHWApp;
			if (localState && !netState){
				onChangeHWFragment(false, initTab);
			}else if (!localState && netState){
				onChangeHWFragment(true,initTab);
			}
		}
	}

	private void handleHWTabWhenInitializing(List<Fragment> fragments) {
		tabAddDone = true;
		if (CommonUtil.showHWTab()){
			fragments.add(new StuHomeworkListView());
		}
	}

	public void goHWFragment(){
		fragmentTabAdapter.toPage(2);
	}
}
