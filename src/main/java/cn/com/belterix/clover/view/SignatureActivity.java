/*
 * Shows a user's profile card: avatar, name with role icon, class and school, signature, level or
 * score, up to five honour icons, phone actions and add or delete friend actions in the header.
 * onCreate reads the profile id from the intent and finishes at once for a missing or excluded id;
 * initView then builds the header and calls initTask. For student or parent hosts, initTask first
 * asks the server whether classmates' dynamics may be seen, and only then runs FindProfileTask,
 * whose listener fills every view from the returned ProfileModle. Friend add and delete run as
 * background BaseTasks that record returnResult, resultCode and extras, which doFinish hands back
 * through setResult when the screen is left.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ProfileHonourModle;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.SimUtils;
import cn.com.belterix.clover.widget.BottomDeletePopupWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TextProgressBar;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.iflytek.eclass.models.CircleDynamicPrivilegeResp;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.network.DataProvider;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the header back button and for the popup window rows
 * ll_delete_friend and ll_cancel, all dispatched by view id in onClick.
 */
public class SignatureActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created anew for each add-friend request just before postAddfriend runs, then dismissed by
	 * that task's listener or by MHandler.
	 */
	LoadingWindow loadingWindow;
	/**
	 * Passed to FindProfileTask as the string "true" or "false" together with suid.
	 */
	boolean isFromThird = false;
	/**
	 * Id of the profile being shown; in JXT mode it can be replaced by the id returned with the
	 * profile.
	 */
	String suid;
	private boolean isContact = false;

	private BaseTask<Void, Result> addFriendTask;
	private BaseTask<Void, Result> deleteFriendTask;

	/**
	 * Message codes that MHandler.handleMessage switches on, each showing a different toast.
	 */
	private static final int VIEW_APPLE_AGREEN_SUCCESS = 3;
	private static final int VIEW_APPLE_AGREEN_FAIL = 4;
	private static final int VIEW_APPLE_AGREEN_EXPCETION = 5;

	/**
	 * Besides its message codes, this handler runs the delayed scroll posted by scrollChild.
	 */
	private MHandler handler = new MHandler(this);

	/**
	 * NAME and CONTACT are the intent extra keys read in initView.
	 */
	public static String ROLE = "role";
	public static String NAME = "name";
	public static String CONTACT = "contact";

	/** 加好友返回resultCode */
	public static int ADD_FRIEND_FORRESULT = 0;
	public static int AGREE_FRIEND_FORRESULT = 1;

	@Bind(R.id.user_avatar) ImageView userAvatar;
	@Bind(R.id.background_img) ImageView backgroundImage;
	// 个人空间
	@Bind(R.id.view_settings_profiles_room_tv) TextView personalRoomtTextView;
	@Bind(R.id.view_settings_profiles_room_ll)
	LinearLayout personalRoomLayout;
	// 荣誉墙
	@Bind(R.id.profile_power_lin) LinearLayout powerLinearLayout;
	@Bind(R.id.profile_nopower_tv) TextView noPowerTextView;
	@Bind(R.id.honor_new_linearlayout) LinearLayout honorLinearLayout;

	// 签名
	@Bind(R.id.setttings_profiles_sign_tv) TextView signTextView;
	@Bind(R.id.view_settings_signature_ll) LinearLayout llSettingSignature;
	@Bind(R.id.iv_signature_arrow) ImageView ivSignature;
	// 电话
	@Bind(R.id.setttings_profiles_telephone_tv) TextView telephoneTextView;
	@Bind(R.id.view_settings_telephone_ll)
	LinearLayout telephoneLinearLayout;
	@Bind(R.id.call_telephone_iv) ImageView ivCallTelephone; // 拨打手机
	@Bind(R.id.send_sms_iv) ImageView ivSendSMS; // 发送短信

	@Bind(R.id.settings_profiles_user_name) TextView userNameTextView;
	@Bind(R.id.settings_profiles_send_bt) Button sendMesbButton;
	@Bind(R.id.settings_profiles_class_tv) TextView classNameTextView; // 班级名称
	@Bind(R.id.school_tv) TextView schoolNameTv; // 学校名称
	
	// 荣誉图标
	@Bind(R.id.profile_im1) ImageView imageView1;
	@Bind(R.id.profile_im2) ImageView imageView2;
	@Bind(R.id.profile_im3) ImageView imageView3;
	@Bind(R.id.profile_im4) ImageView imageView4;
	@Bind(R.id.profile_im5) ImageView imageView5;
	@Bind(R.id.loading) ImageView loading;
	@Bind(R.id.default_honour_text) TextView defaultHonourText;

	// 等级
	@Bind(R.id.level_linearlayout) LinearLayout level_ll;
	@Bind(R.id.level_level) TextView levelTextView;
	@Bind(R.id.level_score) TextView scoreTextView;
	/**
	 * Max and progress are set from the profile's credit values, and only for student profiles
	 * outside JXT mode.
	 */
	@Bind(R.id.level_bar) TextProgressBar levelBar; // 进度条
	@Bind(R.id.iv_level) ImageView ivLevel; // 级别图标
	
	@Bind(R.id.scrollContainer) ScrollView scroller;
	@Bind(R.id.own_room) TextView ownRoom;

	/**
	 * Only created when the app is not the notice version, so every use first checks it for null.
	 */
	private BottomDeletePopupWindow window;

	HeaderView headerView;
	String name;
	String role;
	private Context context;
	/**
	 * resultCode, returnResult and extras are written by the add and delete friend listeners and
	 * read only by doFinish.
	 */
	private int resultCode;
	/** 是否需要返回结果 */
	private boolean returnResult;
	private Bundle extras;
	/**
	 * Text from the "MyTweet" extra, shown in ownRoom when the extra is present.
	 */
	private String myTweet;
	
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	/**
	 * Both flags start true and are cleared when the profile fails to load or reports an error;
	 * hasRoomPower gates the personal room click.
	 */
	private Boolean hasRoomPower = true;
	private Boolean hasHonourPower = true;
	private AppContext appContext;
	private Animation animLoading;
	private ContactService contactService;
	private DbUtils db;
	/**
	 * Honour icon slots in order; decoration entry i of the profile goes into slot i.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	
	/**
	 * Cleared after the first profile result; in JXT mode onResume waits for it because that
	 * result can replace suid.
	 */
	private boolean isFirst = true;
	private boolean isJxt = false;
	/**
	 * Picks which current id isMySelf compares against and how executeInitTask creates
	 * FindProfileTask.
	 */
	private boolean isLongId = false;
	private boolean isShortIdGet = false;
	
	/** 主人是否禁止学生查看了其他同学的动态 */
	private boolean isHostBanToSeeDynamics = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.view_setting_signature);
		appContext = AppContext.getInstance();
		contactService = (ContactService) BeanFactoryProxy.getBean("contactService");
		animLoading = AnimationUtils.loadAnimation(appContext,R.anim.circle);
		// Read once here; other checks in the class compare Constants.SCHOOL_TYPE with
		// CustomVersion.JXT directly.
		isJxt = CustomVersion.JXT==Constants.SCHOOL_TYPE;
		isLongId = getIntent().getBooleanExtra("isLongId", false);
		context = this;
		suid = getIntent().getStringExtra("key_user_center_id");
		myTweet = getIntent().getStringExtra("MyTweet");
		if (myTweet != null) {
			ownRoom.setText(myTweet);
		}
		
		// Finishing and returning here keeps the rest of setup from running with an unusable id;
		// isMySelf and the equals calls later assume suid is not null.
		if(suid==null || suid.equals("10") || suid.equals("0")){
			finish();
			return;
		}
		if ("system".equals(role)) {
			sendMes();
		}
		initView(arg0);
		// Tapping the avatar opens the gallery on the large avatar URL, with the small avatar as
		// thumbnail.
		userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = Constants.buildBigAvatarUrl(httpUtils.getHost(), suid);
				GalleryParam param = new GalleryParam();
				String thumbUrl = Constants.buildAvatarUrl(httpUtils.getHost(), suid);
				param.setThumbUrl(thumbUrl);
				// The same dimension is used for width and height, giving a square placeholder.
				int size = getResources().getDimensionPixelSize(R.dimen.user_face_size);
				param.setWidth(size);
				param.setHeight(size);
				param.setUrl(url);
				// Caching is turned off so a newly changed avatar is fetched instead of an old
				// copy.
				param.setCacheAble(false);
				UIhelper.showPicInGallery(SignatureActivity.this, GalleryType.tweetImages.getType(), 0, param);
			}
		});
		
		llSettingSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the viewer's own profile (matched by user id) opens the signature
				// editor. Unauthorised users get the join-class dialog. An authorised user looking
				// at someone else gets no reaction.
				if(isAuth() && isMySelf()){
					Intent intent = new Intent(SignatureActivity.this, PublishSignActivity.class);
					// The current host status is passed along as the editor's starting text.
					intent.putExtra("def_sign", appContext.getHost().getStatus());
					startActivity(intent);
				}
				else if(!isAuth()){
					UIhelper.showJoinClassDialog(SignatureActivity.this, null);
				}
			}
		});
	}

	/**
	 * 是否服务授权
	 */
	private boolean isAuth() {
		// True when the operation check passes or the account is an authorised teacher account;
		// the signature click uses it to choose between editor and join-class dialog.
		return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
	}

	private void doFinish() {
		// A result is only set when an add or delete succeeded; when extras exist they are merged
		// into the launching intent and returned with it.
		if (returnResult) {
			if (extras != null) {
				Intent data = getIntent();
				setResult(resultCode, data.putExtras(extras));
			} else {
				setResult(resultCode);
			}
		}
		// After a successful delete, observers receive a message carrying suid in obj so other
		// screens can drop the contact.
		if(contacts_change){
			Message newMsg = Message.obtain();
			newMsg.obj = suid;
			newMsg.what = 32768;
			MsgObservable.getInstance().notifyMsgObservers(newMsg);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through doFinish so the stored result and the contacts notification are
		// delivered; returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back from PublishSignActivity shows the status the host
		// now holds; an empty status shows the "not edited" text.
		if(isMySelf()){
			ivSignature.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(appContext.getHost().getStatus())) {
				signTextView.setText(appContext.getHost().getStatus());
			} else {
				signTextView.setText(R.string.un_edit);
			}
		}
		else{
			ivSignature.setVisibility(View.GONE);
		}
		
		// Together these load the avatar in all cases except JXT mode before the first profile
		// result, when suid may still change.
		if(isJxt && !isFirst){
			showAvatar(suid);
		}else if(!isJxt){
			showAvatar(suid);
		}
	}
	
	/**
	 * Removes the memory cache entry and the disk cache entry for the avatar URL before displaying
	 * it, so a changed avatar is downloaded again. The memory key is built from the URL and the
	 * view's current width and height, the same form the image loader uses.
	 */
	private void showAvatar(String suid){
		String url = Constants.buildAvatarUrl(httpUtils.getHost(), suid);
		ImageSize targetSize = new ImageSize(userAvatar.getWidth(), userAvatar.getHeight());
		String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
		bitmapManager.clearMemoryCache(memoryCacheKey);
		bitmapManager.removeDiskCache(url);
		bitmapManager.displayAvatarImage(url, userAvatar);
	}

	/**
	 * A missing name becomes "", so later uses of it get a non-null value.
	 * isContact is only set when the CONTACT extra is true and the profile is not the host's own.
	 */
	private void initView(Bundle arg0) {
		name = getIntent().getStringExtra(NAME);
		isFromThird = getIntent().getBooleanExtra("fromThird", false);
		if (name == null) {
			name = "";
		} else {
			userNameTextView.setText(name);
		}
		if (getIntent().getBooleanExtra(CONTACT, false)) {
			// The host's own id never counts as a contact, even with the CONTACT extra set.
			if (!appContext.getHost().getId().equals(suid)) {
				isContact = true;
			}
		}

		headerView = new HeaderView(this);
		headerView.onCreate(arg0);
		headerView.setTitle(R.string.settings_profiles_title);
		headerView.getRivBack().setOnClickListener(this);
		// Added in the same order as the layout icons, so decoration index 0 fills imageView1.
		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);
		imageViews.add(imageView5);
		initTask();
		bitmapManager = new BitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		honorLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Hosts that are neither student nor parent see the personal room and the phone row; for
		// others both start hidden, though the profile result calls showPersonalRoom again.
		if (!AppContext.getInstance().getHost().isStudent() && !AppContext.getInstance().getHost().isParent()) {
			showPersonalRoom(true);
			telephoneLinearLayout.setVisibility(View.VISIBLE);
		} else {
			showPersonalRoom(false);
			telephoneLinearLayout.setVisibility(View.GONE);
		}

		personalRoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays inert once the profile reported no permission or failed to load.
				if (hasRoomPower) {
					UIhelper.toUserCenter(SignatureActivity.this, suid, role, name);
				}
			}
		});
		// Both popup rows call back into this activity's onClick, which hides the window by id.
		FrameLayout layout_parent = (FrameLayout) findViewById(R.id.layout_parent);
		if(!appContext.isNoticeVersion()){
			window = new BottomDeletePopupWindow(this, layout_parent);
		} // end if
		
		// Used by deleteFriend to remove the local contact row.
		db = DbManager.getCloverDbUtils(this);
	}

	/**
	 * 发送消息
	 */
	private void sendMes() {
		try {
			Intent intent = new Intent(this, FleafChatView.class);
			intent.putExtra("key_contact_id", suid);
			// A fixed display name is used for this one id; otherwise the chat gets whatever the
			// name view currently shows.
			if ("10".equals(suid)) {
				intent.putExtra("key_contact_name", "系统管理员");
			} else {
				intent.putExtra("key_contact_name", userNameTextView.getText().toString());
			}
			startActivity(intent);
			// The profile closes once the chat has started, so going back from the chat skips this
			// screen.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isMySelf() {
		// Long-id mode compares with the current user's user id, otherwise with the host id; suid
		// must be non-null, which the check in onCreate ensures.
		return isLongId ? suid.equals(AppContext.getInstance().getCurrentUser()
		.getUserId()) : suid.equals(AppContext.getInstance().getHost().getId());
	}

	/**
	 * 显示发送消息
	 */
	private void showSendMsg(boolean show) {
		sendMesbButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示个人空间
	 */
	private void showPersonalRoom(boolean show) {
		personalRoomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// The viewer's own profile always shows the personal room, whatever show says.
		if(isMySelf()){
			personalRoomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param viewUserId 个人空间动态用户表的用户id【User 表的id】（非长id）
	 * @param fuid 头像fuid
	 * @param name 头像显示名称
	 */
	private void initJXTview(final String viewUserId,final String fuid,final String name){
		// Only acts in JXT mode, where it hides the honour wall and the room text and changes what
		// a personal room tap does.
		if(CustomVersion.JXT==Constants.SCHOOL_TYPE){
			honorLinearLayout.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the row's layout space.
			personalRoomtTextView.setVisibility(View.INVISIBLE);
			// This replaces the listener set in initView, so the hasRoomPower check no longer
			// applies; a tap opens the published feed of viewUserId with the avatar of fuid.
			personalRoomLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String avatarUrl=Constants.buildAvatarUrl(httpUtils.getHost(), fuid);
					EClassApplication.getApplication().toFeedPublishedView(viewUserId,name,avatarUrl );
				} 
			});
		}
	}
	
	/**
	 * 通知版不用审核
	 * 
	 * @param role
	 */
	private boolean isNoticeVersion(String role) {
		// True only when the viewed role is not teacher, the host is a teacher and the stored
		// version is "notice"; in that case adding a friend skips the confirm dialog and the
		// success toast uses a fixed text.
		return (!"teacher".equals(role) && appContext.getHost().isTeacher() && "notice"
				.equals(AppContext.getSharedPreferenceUtils().getString("fleaf_version")));
	}

	/**
	 * Keeps the friend status it was built with, but a click only opens the chat through sendMes.
	 */
	private class SendClickListener implements View.OnClickListener {

		// 是否已经申请了
		private String friendStatus;
		private boolean relativeStatus;

		public SendClickListener(String friendStatus, boolean relativeStatus) {
			this.friendStatus = friendStatus;
			this.relativeStatus = relativeStatus;
		}

		@Override
		public void onClick(View v) {
			sendMes();
		}
	}

	private void initTask() {
		// Non-student, non-parent hosts load the profile directly. Otherwise the privilege query
		// decides isHostBanToSeeDynamics first, and each outcome of that query ends in exactly one
		// executeInitTask call.
		if (!AppContext.getInstance().getHost().isStudent() && !AppContext.getInstance().getHost().isParent()) {
			executeInitTask();
			return;
		}

		DataProvider.queryClassCircleDynamicPrivilegeData(context,"学生查看其他同学权限数据", new TextHttpResponseHandler(){

			// Stores the ban flag before loading, because taskListener reads it to decide the
			// personal room visibility.
			private void handleResult(boolean canSee){
				if(!canSee){
					isHostBanToSeeDynamics = true;
				}
				else{
					isHostBanToSeeDynamics = false;
				}
				executeInitTask();
			}
			
			// A failed request counts as banned, so the personal room is hidden for student and
			// parent profiles.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				com.iflytek.eclass.utilities.LogUtil.debug("学生查看其他同学权限数据", ""+responseString);
				handleResult(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				com.iflytek.eclass.utilities.LogUtil.debug("学生查看其他同学权限数据", ""+responseString);
				if(responseString == null){
					handleResult(false);
				}
				else{
					try{
						Gson gson = new Gson();
						CircleDynamicPrivilegeResp result = gson.fromJson(responseString, CircleDynamicPrivilegeResp.class);
						// Only a response with code 0 whose first data item has status 1 allows
						// viewing; a null body, any other code, an empty list or a parse exception
						// all reach handleResult(false).
						if(result != null && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0){
							CircleDynamicPrivilegeResp.Bean bean = result.getData().get(0);
							if(bean.getStatus() == 1){
								handleResult(true);
								return;
							}
						}
					}
					catch (Exception e) {
						com.iflytek.eclass.utilities.LogUtil.debug("学生查看其他同学权限数据", ""+e.getMessage());
					}
					handleResult(false);
				}
			}
		});
	}
	
	/**
	 * Shows the rotating loader, which taskListener stops on success or failure.
	 */
	private void executeInitTask() {
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(animLoading);
		// Long-id mode builds the task directly with a true flag; otherwise the task comes from
		// TaskFactory. Both get the same listener and arguments.
		if(isLongId){
			FindProfileTask task = new FindProfileTask(context, true);
			task.setTaskListener(taskListener);
			task.execute(suid,isFromThird+"");
		}
		else{
			FindProfileTask task = (FindProfileTask) TaskFactory.getTaskInstance(this, 4);
			task.setTaskListener(taskListener);
			task.execute(suid,isFromThird+"");
		}
	}

	private BaseTask.TaskListener<ProfileModle> taskListener = new BaseTask.TaskListener<ProfileModle>() {

		@Override
		public void onSucess(ProfileModle result) {

			// The loader is stopped first so it never stays running, whatever the result.
			stopAnimotion();
			if (result != null) {
				// On a failed result a toast shows the server message, both permission flags are
				// cleared and no other view is filled.
				if (!result.isSuccess()) {
					FoxToast.showToast(SignatureActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
					hasRoomPower = false;
					hasHonourPower = false;
					return;
				}

				// 个人空间权限
				boolean visi = true;
				// The ban only hides the room for student or parent profiles; teacher profiles
				// stay visible.
				if(isHostBanToSeeDynamics && (result.getRole().equals("student") || result.getRole().equals("parent"))){
					visi = false;
				}
				showPersonalRoom(visi);
				
				if(result.getName()!=null){
					name = result.getName();
				}
				// In JXT mode the returned id replaces suid and the avatar is reloaded with it.
				if(!StringUtils.isEmpty(result.getId()) && CustomVersion.JXT == Constants.SCHOOL_TYPE){
					suid = result.getId();
					showAvatar(suid);
				}
				// From now on onResume also reloads the avatar in JXT mode.
				isFirst = false;
				
				role = result.getRole();
				// Parent profiles keep the honour wall at its layout visibility; all other roles
				// show it.
				if (!"parent".equals(role)) {
					honorLinearLayout.setVisibility(View.VISIBLE);
				}
				// 非好友、通知版无回复权限或本人时不显示可用的发消息按钮
				if ((!result.isRelativeStatus() && !isContact)
						|| (appContext.isNoticeVersion() && !appContext.hasPersonReply())
						|| result.getId().equals(appContext.getHost().getId())) {
					// Inside the hidden case, only a non-relative profile outside the notice
					// version changes the button: friend status "0" shows it disabled with the
					// waiting text, any other status hides it. The other cases leave the button as
					// the layout set it.
					if (!result.isRelativeStatus() && !appContext.isNoticeVersion()) {
						if ("0".equals(result.getFriendStatus())) {
							showSendMsg(true);
							sendMesbButton.setText(R.string.waitingconfirm);
							sendMesbButton.setEnabled(false);
						} else {
							showSendMsg(false);
						}
					}
				} else {
					// Friends or contacts with reply rights get an enabled button that opens the
					// chat.
					showSendMsg(true);
					sendMesbButton.setOnClickListener(new SendClickListener(result.getFriendStatus(), result.isRelativeStatus()));
				}

				/* 添加或删除好友按钮显示 */
				if ("1".equals(result.getFriendStatus()) && !result.getId().equals(appContext.getHost().getId())
						&& !"parent".equals(appContext.getHostRole()) && !appContext.isNoticeVersion()) {
					// Friend status "1" for another user, with a non-parent host and not the
					// notice version, shows "more", which opens the delete popup. A null status
					// for non-parent host and profile instead shows the add-friend action below.
					headerView.getOperateTextView().setVisibility(View.VISIBLE);
					headerView.getOperateTextView().setText(R.string.opmore);
					headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (window != null) {
								window.show();
							}
						}
					});
				} else if (!"parent".equals(appContext.getHostRole()) && !"parent".equals(role) && result.getFriendStatus() == null
						&& !appContext.isNoticeVersion()) {
					headerView.getOperateTextView().setVisibility(View.VISIBLE);
					headerView.getOperateTextView().setText(R.string.addnewfriends);
					headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Outside the notice case a dialog asks for a short message first; the
							// notice case sends the request at once with an empty message.
							if (!isNoticeVersion(role)) {
								createConfirmDialog(v, suid);
							} else {
								loadingWindow = new LoadingWindow(SignatureActivity.this, v);
								loadingWindow.show();
								postAddfriend(suid, "");
							} // end if
						}
					});
				} // end if

				// Teachers get their role icon and, outside JXT mode, the score row; students get
				// level and progress bar; parents get only their icon.
				if ("teacher".equals(result.getRole())) {

					Drawable d = getResources().getDrawable(R.drawable.icon_role_teacher);
					userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					if(Constants.SCHOOL_TYPE != CustomVersion.JXT) {
						level_ll.setVisibility(View.VISIBLE);
						scoreTextView.setVisibility(View.VISIBLE);
						ivLevel.setVisibility(View.VISIBLE);
						scoreTextView.setText(getString(R.string.level_score) + result.getCreditGet());						
					}
				} else if ("student".equals(result.getRole())) {
					Drawable d = getResources().getDrawable(R.drawable.icon_role_student);
					userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					if(Constants.SCHOOL_TYPE != CustomVersion.JXT) {
						level_ll.setVisibility(View.VISIBLE);
						// 等级
						levelTextView.setVisibility(View.VISIBLE);
						levelTextView.setText("LV." + result.getCreditLevel());
						// 进度条
						levelBar.setVisibility(View.VISIBLE);
						// Both credit strings must be integers, as parseInt throws otherwise.
						// Example: get "30" and last "70" give max 100, progress 30 and the label
						// "30/100".
						int get = Integer.parseInt(result.getCreditGet());
						int last = Integer.parseInt(result.getCreditLast());
						int total = get + last;
						levelBar.setMax(total);
						levelBar.setProgress(get);
						levelBar.setText(get + "/" + total, 17);
					}
				} else if ("parent".equals(result.getRole())) {
					Drawable d = getResources().getDrawable(R.drawable.icon_role_parent);
					userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
				} // end if
				// An empty class name falls back to a default text; an empty school name leaves
				// the view unchanged.
				if (!StringUtils.isEmpty(result.getClassNames())) {
					classNameTextView.setText(result.getClassNames());
				} else {
					classNameTextView.setText(getString(R.string.default_class_name_text));
				}
				if (!StringUtils.isEmpty(result.getSchoolName())) {
					schoolNameTv.setText(result.getSchoolName());
				}
				userNameTextView.setText(result.getName());
				personalRoomtTextView.setText(result.getFeed());

				// When the profile is the host's own, its status is copied into the host so
				// onResume and the signature editor see the same value.
				if (!StringUtils.isEmpty(result.getStatus())) {
					signTextView.setText(result.getStatus());

					if (appContext.getHost().getId().equals(result.getId())) {
						appContext.getHost().setStatus(result.getStatus());
					}
				} else {
					if (appContext.getHost().getId().equals(result.getId())) {
						signTextView.setText(R.string.un_edit);
					} else {
						signTextView.setText(R.string.view_settings_signature_nodata);
					}
				}
				// 权限设置
				if (result.getFeedError()) {
					// A feed error replaces the room text with the no-permission text and disables
					// the room click through hasRoomPower.
					personalRoomtTextView.setText(R.string.settings_profiles_nopower);
					hasRoomPower = false;
				}

				// A decoration error swaps the icon row for the no-permission text; otherwise
				// icons are filled, or the default text is shown when the list is empty.
				if (result.getDecorationError()) {
					hasHonourPower = false;
					noPowerTextView.setVisibility(View.VISIBLE);
					powerLinearLayout.setVisibility(View.GONE);
				} else {
					List<ProfileHonourModle> list = result.getDecoration();
					if (!CollectionUtils.isEmpty(list)) {
						// Bounded by both the list size and 5, so imageViews.get(i) never goes
						// past the five slots.
						for (int i = 0; i < list.size() && i < 5; i++) {
							ProfileHonourModle honourModle = list.get(i);
							setIcon(honourModle.getImg(), honourModle.getImg(), imageViews.get(i));
						}
					}else{
						defaultHonourText.setVisibility(View.VISIBLE);
					}
				}

				// Phone actions are wired only when the profile is a relative and the host is a
				// teacher; the number is captured when wired, and taps without a number show a
				// warning.
				if (result.isRelativeStatus() && appContext.getHost().isTeacher()) {
					final String telephone = result.getMobile();
					final boolean hasTelephone = !StringUtils.isEmpty(telephone);
					if (hasTelephone) {
						telephoneTextView.setText(telephone);
					}
					ivCallTelephone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (hasTelephone) {
								boolean simCard = SimUtils.isCanUseSim(SignatureActivity.this);
								if (simCard) {
									// ACTION_DIAL opens the dialer with the number filled in; the
									// user still places the call.
									startActivity(new Intent(
											Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
								} else {
									FoxToast.showWarning(SignatureActivity.this,
											getString(R.string.warn_simcard_not_available),
											Toast.LENGTH_SHORT);
								}
							} else {
								FoxToast.showWarning(SignatureActivity.this,
										getString(R.string.warn_telephone_number_not_found),
										Toast.LENGTH_SHORT);
							}
						}

					});
					ivSendSMS.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (hasTelephone) {
								boolean simCard = SimUtils.isCanUseSim(SignatureActivity.this);
								if (simCard) {
									// The smsto URI and the address extra both carry the number,
									// and the mms-sms type targets the messaging app with an empty
									// body.
									Intent it = new Intent(Intent.ACTION_VIEW,
											Uri.parse("smsto:" + telephone));
									it.putExtra("address", telephone);
									it.putExtra("sms_body", "");
									it.setType("vnd.android-dir/mms-sms");
									startActivity(it);
								} else {
									FoxToast.showWarning(SignatureActivity.this,
											getString(R.string.warn_simcard_not_available),
											Toast.LENGTH_SHORT);
								}
							} else {
								FoxToast.showWarning(SignatureActivity.this,
										getString(R.string.warn_telephone_number_not_found),
										Toast.LENGTH_SHORT);
							}
						}

					});
				}

				// Runs after the send button's visibility is settled, because scrollChild only
				// scrolls when the button shows.
				scrollChild();
				
				String schoolUserId = result.getSchoolUserId();
				String fuid = suid;
				// When a parent views their own profile and has a current child, the child's
				// school user id and id are used for the JXT feed instead.
				if(appContext.getHost().isParent() && appContext.getHost().getId().equals(suid)&& appContext.getCurrentChild()!=null){
					schoolUserId = appContext.getCurrentChild().getSchoolUserId();
					fuid = appContext.getCurrentChild().getId();
				}
				
				
				// Has no effect outside JXT mode.
				initJXTview(schoolUserId, fuid, result.getName());
			}

		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// The warning shows the message of the exception's cause.
			stopAnimotion();
			FoxToast.showWarning(SignatureActivity.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
		}
	};

	/**
	 * 添加好友
	 */
	private void postAddfriend(final String friendUid, final String script) {

		// A request still running is cancelled before a new one starts.
		if (addFriendTask != null && addFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
			addFriendTask.cancel(true);
		}

		addFriendTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = contactService.postFriendApply(friendUid, script);
				} catch (Exception e) {
					// On exception the service call yields nothing, so null is returned and the
					// exception is published as progress.
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}

		};

		addFriendTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				// Dismisses the window that both callers created just before calling
				// postAddfriend.
				loadingWindow.dismiss();
				if (result != null && result.isSuccess()) {
					// Records RESULT_OK with the user id, so doFinish returns them when the screen
					// is left.
					returnResult = true;
					resultCode = Activity.RESULT_OK;
					extras = new Bundle();
					extras.putString("key_user_center_id", suid);
					headerView.getOperateTextView().setVisibility(View.INVISIBLE);
					// A hidden send button reappears with the waiting-for-confirmation text.
					if (sendMesbButton.getVisibility() == View.GONE) {
						sendMesbButton.setText(getString(R.string.waitingconfirm));
						showSendMsg(true);
						
					}
					if (isNoticeVersion(role)) {
						FoxToast.showToast(getApplicationContext(), R.string.view_contacts_add_success, Toast.LENGTH_SHORT);
					} else {
						FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					} // end if
				} else {
					// A non-empty server message is preferred; otherwise a generic failure text is
					// shown.
					if (result != null && !StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showException(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(getApplicationContext(), R.string.fail_msg, Toast.LENGTH_SHORT);
					}
				} // end if
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingWindow.dismiss();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the thread pool so it does not wait behind other AsyncTasks on the default
		// serial executor.
		addFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Set after a successful delete; doFinish then notifies observers.
	 */
	private boolean contacts_change = false;
	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		// Cancels a running delete before starting a new one.
		if (deleteFriendTask != null && deleteFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteFriendTask.cancel(true);
		} // end if

		deleteFriendTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					// On server success the local contact row is deleted and the in-memory contact
					// list cleared, on the background thread.
					data = contactService.removeFriend(suid);
					if(data.isSuccess()){
						DBContactsHelper.getInstance().delete(db, suid);
						List<ContactItem> contacts = AppContext.getInstance().getContactItemlist();
						if(contacts!=null){
							contacts.clear();
						}
					}
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				} // end try catch
				return data;
			}
		}; // end new

		deleteFriendTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				// Success marks the contacts as changed and reloads the profile through initTask,
				// so the header and buttons show the non-friend state.
				if (result != null && result.isSuccess()) {
					contacts_change = true;
					// if user in contact and requst_result,return delete result;
					if ("requst_result".equals(getIntent().getAction())) {
						// Only callers that started this screen with the "requst_result" action
						// get the user id back with deleteAction true.
						returnResult = true;
						resultCode = Activity.RESULT_OK;
						Bundle extra = new Bundle();
						extra.putString("key_user_center_id", suid);
						extra.putBoolean("deleteAction",true);
						extras = extra;
					}
					initTask();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Shows a dialog with a text field for the friend request message, and sends the request with
	 * the trimmed text on confirm.
	 */
	private void createConfirmDialog(final View v, final String friendUid) {
		final FoxConfirmDialog dialogConfirm = new FoxConfirmDialog(this, R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		final EditText et = dialogConfirm.setEditTextVisbile();
		dialogConfirm.setTextViewContentMinLines(2);
		dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The trimmed message may have at most 20 characters: 21 shows a warning and keeps
				// the dialog open, 20 goes through.
				if (et.getText().toString().trim().length() > 20) {

					FoxToast.showWarning(SignatureActivity.this, getString(R.string.confirmapplyWarning), 1000);
					dialogConfirm.show();
					return;
				}

				dialogConfirm.hide();

				loadingWindow = new LoadingWindow(SignatureActivity.this, v);
				loadingWindow.show();
				postAddfriend(friendUid, et.getText().toString().trim());
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogConfirm.hide();
			}
		});
		dialogConfirm.setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		dialogConfirm.show();
	}
	
	/**
	 * Static and holding only a weak reference, so pending messages do not keep the activity
	 * alive.
	 */
	private static class MHandler extends Handler {
		WeakReference<SignatureActivity> reference;
		public MHandler(SignatureActivity activity) {
			reference = new WeakReference<SignatureActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Any loading window is dismissed before the message-specific toast.
			SignatureActivity activity = reference.get();
			if (activity.loadingWindow != null) {
				activity.loadingWindow.dismiss();
			}
			switch (msg.what) {
			case VIEW_APPLE_AGREEN_SUCCESS:
				activity.sendMesbButton.setText(activity.getString(R.string.settings_profiles_send));
				FoxToast.showToast(activity, activity.getResources().getString(R.string.view_contacts_add_success), Toast.LENGTH_SHORT);
				break;
			case VIEW_APPLE_AGREEN_FAIL:
				FoxToast.showToast(activity, activity.getResources().getString(R.string.fail_msg), Toast.LENGTH_SHORT);
				break;
			case VIEW_APPLE_AGREEN_EXPCETION:
				FoxToast.showWarning(activity, activity.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Stops the loader only if it is showing, then hides it.
	 */
	private void stopAnimotion() {
		if (loading.getVisibility() == View.VISIBLE) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Back runs doFinish; the popup's delete row asks for confirmation before deleteFriend;
		// its cancel row only hides the popup.
		switch (v.getId()) {
		case R.id.widget_header_back:
			doFinish();
			break;
		case R.id.ll_delete_friend:
			if(window!=null){
				window.hide();
			}
			final FoxConfirmDialog foxDialog = new FoxConfirmDialog(this,
					getString(R.string.notice_msg), getString(R.string.delete_friend_confirm));
			foxDialog.setCanceledOnTouchOutside(true);
			foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteFriend();
				}
			});
			foxDialog.setPositiveButtonText(R.string.confirm);
			foxDialog.setNegativeButtonText(R.string.cancel);
			foxDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					foxDialog.dismiss();
				}
			});
			foxDialog.show();
			break;
		case R.id.ll_cancel:
			if(window!=null){
				window.hide();
			}
			break;
		default:
			break;
		}

	}


	/**
	 * Tries a bundled asset named picId first; a missing asset or an IOException falls back to
	 * loading from the server's honour image path.
	 */
	private void setIcon(String picId, String picName, ImageView im) {
		try {
			Bitmap assetBmp = BitmapUtils.loadBitmapFromAssets(appContext, picId);
			if (assetBmp == null) {
				bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + picId, im);
			} else {
				im.setImageBitmap(assetBmp);
			}
		} catch (IOException e) {
			bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + picId, im);
		}
	}

	/**
	 * 个人名片滚动
	 */
	private void scrollChild() {
		// Only scrolls when the send button shows, so it can be seen at the bottom of the card.
		if(sendMesbButton.getVisibility() == View.VISIBLE){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					View child = scroller.getChildAt(0);
					int childH = child.getHeight();
					int my = scroller.getHeight();
					// Scrolls to the bottom after 100 ms, once the views have had time to lay out.
					// Example: content 1500 px in a 1200 px scroller scrolls to y 300; content
					// that fits gives diff ≤ 0 and no scroll.
					int diff = childH - my;
					if(diff > 0){
						scroller.scrollTo(0, diff);
					}
				}
			}, 100);
		}
	}
	
}
