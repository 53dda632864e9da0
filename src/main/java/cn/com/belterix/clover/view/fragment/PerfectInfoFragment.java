/*
 * Shows and submits the current user's profile: name, student code, phone, email, signature,
 * avatar, and rows that depend on the role (school, class, parent, child). onCreateView inflates
 * the layout once and caches it, then inflates a parent, student or teacher stub chosen from the
 * host ContactItem. onResume fetches personal info on a background task, and initInfo writes the
 * reply both into the views and into SettingManager keys. Taps go through onClick to other
 * activities or fragments, whose results return in onActivityResult; the avatar flow runs pick or
 * capture, crop, decode, save and upload in that order. Whether the host activity is JXTMain
 * decides the title, the back behaviour and where a successful submit leads.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.SettingApi;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.AutoHideSoft;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.tweet.SettingService;
import cn.com.belterix.clover.manager.tweet.SettingServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.ClassesCodeActivity;
import cn.com.belterix.clover.view.CropperActivity;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.ModifyMail;
import cn.com.belterix.clover.view.PublishSignActivity;
import cn.com.belterix.clover.view.SettingPasscodeActivity;
import cn.com.belterix.clover.view.SmsPatternActivity;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.iflytek.JXTMain;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerfectInfoFragment extends BaseFragment implements
		OnClickListener {
	private AppContext appContext;
	/**
	 * Root view cached across onCreateView calls, so the layout and its filled-in state survive
	 * the fragment being detached and re-attached.
	 */
	private View view;
	@Bind(R.id.code_layout)
	View codeView;
	@Bind(R.id.user_name_view)
	View uNameView;
	@Bind(R.id.line2)
	View line2;
	@Bind(R.id.line3)
	View line3;
	@Bind(R.id.name)
	EditText nameEdit;
	@Bind(R.id.nameView)
	View nameView;
	@Bind(R.id.code)
	EditText codeEdit;
	@Bind(R.id.tel)
	TextView telText;
	@Bind(R.id.email)
	TextView emailText;
	@Bind(R.id.userName)
	TextView accountText;
	@Bind(R.id.tel_ll)
	View telView;
	@Bind(R.id.email_ll)
	View emailView;
	@Bind(R.id.view_settings_signature_ll)
	View view_settings_signature_ll;
	@Bind(R.id.setttings_profiles_sign_tv)
	TextView signTextView;
	@Bind(R.id.avatar_image)
	ImageView avatarImage;

	@Bind(R.id.paStup)
	ViewStub paStup;
	@Bind(R.id.stdStup)
	ViewStub stdStup;
	@Bind(R.id.taStup)
	ViewStub taStup;
	/**
	 * Rows found after a stub is inflated. Each role's init method assigns only its own subset, so
	 * the others stay null for that role.
	 */
	private TextView roleTv, parentNameTv, schoolNameTv, classNameTv, childNameTv;
	private View schoolView, roleView, parentView, classView, childView;
	private ContactItem host;
	private SettingService settingService;
	private String userName;
	/**
	 * Request codes used with startActivityForResult and setTargetFragment. onActivityResult also
	 * matches the literal codes 0 (album), 1 (camera) and 6 (cropper).
	 */
	static final int REQUEST_SELECT_SCHOOL = 2;
	static final int REQUEST_ATTACH_PARENT = 3;
	static final int REQUEST_ASSOCIA_PARENT = 4;
	static final int REQUEST_ALTER_TEL = 5;
	static final int REQUEST_ALTER_EMAIL = 7;
	static final int REQUEST_BOUND_RELATION = 8;
	/**
	 * Phone number from the arguments. When it is null, initMobileInfo replaces it with the stored
	 * key_mobile value.
	 */
	private String tel;
	TextView title;
	private BitmapManager bmManager;
	private SettingManager setting;
	/**
	 * Image to crop. getCameraTempFile sets it to the camera output file, or onActivityResult sets
	 * it to the album item the user picked.
	 */
	private Uri origUri;
	/**
	 * Last decoded avatar. setHeadPicture only tests it for null to choose between the default
	 * image and reloading from the server.
	 */
	private Bitmap originPic;
	/**
	 * One path per fragment instance, built from a random UUID. It serves as the camera output and
	 * as the cropper output, so request 6 uploads whatever was written here.
	 */
	private String photoName = Constants.buildOriginPictureName(StringUtils.getUUID()+".png");
	private FoxListViewDialog dialogOperater;
	/**
	 * Kept so that a load still running can be cancelled before onResume starts the next one.
	 */
	BaseTask<Void, PersonalInfo> loadMsgTask;
	/**
	 * Set when the server returned a student number. perferInfo then refuses to submit an emptied
	 * code field.
	 */
	private boolean hasSetCode;
	FoxConfirmDialog logoutDialog;
	/**
	 * Only non-null values are put into the arguments. getString then returns null for an omitted
	 * value, which lets initMobileInfo tell a missing tel apart.
	 */
	public static PerfectInfoFragment newInstance(String tel, String userName) {
		PerfectInfoFragment fragment = new PerfectInfoFragment();
		Bundle args = new Bundle();
        if (tel != null) {
            args.putString("tel", tel);
        }
        if (userName != null) {
            args.putString("userName", userName);
        }
        fragment.setArguments(args);
        return fragment;
	}
	

	/**
	 * Gets the shared app services and reads the arguments once. onCreateView relies on tel and
	 * userName having been set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		settingService = new SettingServiceImpl();
		bmManager = appContext.getBitmapManager();
		setting = appContext.getSettingManager();
		Bundle args = getArguments();
        if (args != null) {
        	tel = args.getString("tel");
        	userName = args.getString("userName");
        }
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Builds the view only on the first call. Later calls detach the cached view from its old
		// parent, because a view can have one parent only and adding an attached view again
		// throws.
		if (view == null) {
			view = inflater.inflate(R.layout.perfect_information, null);
			initHeader(view);
			host = appContext.getHost();
			// The stub is chosen by role, and anyone who is neither parent nor student gets the
			// teacher layout. The role fields set here must exist before initInfo uses them.
			if(host.isParent()){
				initParentView(view);
			}else if(host.isStudent()){
				initStudentView(view);
			}else{
				initTeacherView(view);
			}
			telView.setOnClickListener(this);
			emailView.setOnClickListener(this);
			view_settings_signature_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Users without authorisation get the join-class dialog instead of the
					// signature editor. The current status is passed as the default text.
					if (isAuth()) {
						Intent intent = new Intent(getContext(),
								PublishSignActivity.class);
						intent.putExtra("def_sign", appContext.getHost().getStatus());
						startActivity(intent);
					} else {
						UIhelper.showJoinClassDialog(getActivity(), null);
					}

				}
			});
			avatarImage.setOnClickListener(this);
			// On the account page the disk-cache entry for the photo URL is dropped before
			// display, so a changed avatar at the same URL is fetched fresh. Elsewhere the URL is
			// rebuilt from the photo id and loaded without caching.
			if(host.getPhoto() != null){
				if(isAccountInfoPage()){
					String url = host.getPhoto().getUrl();
					if(!TextUtils.isEmpty(url)){
						bmManager.removeDiskCache(url);
						bmManager.displayAvatarImage(url,avatarImage);
					}
				}else{
					bmManager.loadNoCacheBitmap(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()),avatarImage); 
				}
			}
			initEmailInfo();
			initMobileInfo();
			initNameInfo();
			// The password row is shown and made clickable only on the account page, and only when
			// the stored flag is true. Otherwise it keeps the visibility set in the layout.
			if(isAccountInfoPage()){
				View myPw = (View)view.findViewById(R.id.my_pw);
				if(setting.getBoolean("canModifyPwd ")){ 
					myPw.setVisibility(View.VISIBLE);
					myPw.setOnClickListener(this);
				}
			}
		}else{
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup)view.getParent()).removeAllViews();
			}
		}
		return view;
	}
	/**
	 * True when either AppContext check passes. It gates opening the signature editor.
	 */
	private boolean isAuth() {
		return appContext.OperAuthorVerify()
				|| appContext.isAuthTeacherAccount();
	}

	/**
	 * For a non-parent with a valid stored name, the name is filled in and locked for students.
	 * Every other non-parent case caps input at 8 characters. For parents the row is hidden
	 * outside the account page and read-only on it.
	 */
	private void initNameInfo() {
		if(!host.isParent()){
			if(setting.isValidName()){
				nameEdit.setText(host.getName());
				if(host.isStudent()){
					nameEdit.setEnabled(false);
				}else{
					InputFilter[] filters = { new InputFilter.LengthFilter(8) };  
					this.nameEdit.setFilters(filters);
				}
			}else{
				InputFilter[] filters = { new InputFilter.LengthFilter(8) };  
				this.nameEdit.setFilters(filters);
			}
		}else{
			if (!isAccountInfoPage()) {
				nameView.setVisibility(View.GONE);
			} else {
				nameEdit.setEnabled(false);
			}
		}
	}

	/**
	 * A tel passed as an argument takes priority. Otherwise the stored mobile number is shown and
	 * kept in tel, or the "not set" string when it is empty.
	 */
	private void initMobileInfo() {
		if(tel == null){
			tel = setting.getString("key_mobile");
			if(!TextUtils.isEmpty(tel)){
				telText.setText(tel);
			}else{
				telText.setText(R.string.passcode_no_setting);
			}
		}else{
			telText.setText(tel);
		}
	}

	/**
	 * A confirmed email is shown as it is. Failing that, an address awaiting confirmation is shown
	 * through the format_confim_email template. With neither, the "not set" string is shown.
	 */
	private void initEmailInfo() {
		String email = setting.getString("key_email");
		if(!StringUtils.isEmpty(email)){
			emailText.setText(email);
		}else{
			email = setting.getString("confirmEmail");
			if(!StringUtils.isEmpty(email)){
				emailText.setText(getString(R.string.format_confim_email, email));
			}else{
				emailText.setText(R.string.passcode_no_setting);
			}
		}
	}
	/**
	 * Gson target for the password-change reply; data holds the URL that is opened in a web view.
	 */
	class UriBean extends MsgResult{
		String data;
	}
	/**
	 * Reloads on every resume, so values changed by activities started from here are refreshed
	 * from the server on return. The signature comes from the in-memory host status.
	 */
	@Override
	public void onResume(){
		super.onResume();
		loadPersonalInfo();	
		if (!StringUtils.isEmpty(appContext.getHost().getStatus())) {
			signTextView.setText(appContext.getHost().getStatus());
		} else {
			signTextView.setText(R.string.un_edit);
		}
	}
	private void loadPersonalInfo() {
		// Only a RUNNING task is cancelled, and cancel(true) also interrupts its thread. A pending
		// or finished task is simply replaced.
		if(loadMsgTask != null && loadMsgTask.getStatus() == AsyncTask.Status.RUNNING){
			loadMsgTask.cancel(true);
		}
		loadMsgTask = new BaseTask<Void, PersonalInfo>(){

			@Override
			protected PersonalInfo doInBackground(Void... params) {
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				try {
					String json = service.loadPersonalInfo(mContext);
					if(json != null){
						Gson gson = new Gson();
						return gson.fromJson(json, PersonalInfo.class);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
			
		};
		loadMsgTask.setTaskListener(new TaskListener<PersonalInfo>() {
			@Override
			public void onSucess(PersonalInfo result) {
				// Skips updates once the fragment is detached. On a server-side failure the
				// warning goes only to parents, and never for the first failure, because firstFlag
				// starts true and is cleared after that failure.
				if(getActivity() != null){
					if(result.isSuccess()){
						initInfo(result);
					}else{
						if(host.isParent() && !firstFlag){
							FoxToast.showWarning(appContext,result.getMsg(),Toast.LENGTH_SHORT);
						}
						firstFlag = false;
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		// The feed listener is given the activity's decor view, which needs getActivity() to be
		// non-null; it is while onResume runs.
		loadMsgTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		loadMsgTask.execute();
	}
	private boolean firstFlag = true;
	/**
	 * Copies the server profile into the views and into SettingManager keys, so the init*Info
	 * methods and other screens later read the same values. A schoolId of "-1" is not stored,
	 * which leaves the earlier key_user_school_id in place; execGet later compares that key with
	 * "-1".
	 */
	private void initInfo(PersonalInfo info) {
		if(info.schoolId != null && !"-1".equals(info.schoolId)){
			setting.putConfig("key_user_school_id", info.schoolId);
		}
		// A null mobile clears the stored key as well as showing "not set", so the next fallback
		// in initMobileInfo agrees with the server.
		if(info.mobile != null){
			telText.setText(info.mobile);
			setting.putConfig("key_mobile", info.mobile);
		}else{
			telText.setText(R.string.passcode_no_setting);
			setting.removeConfig("key_mobile");
		}
		// Four cases. Email and pending address both set: show the email and store both. Email
		// only: show it and drop the pending key. Pending only: show it through the template.
		// Neither: clear both keys and show "not set".
		if(info.email != null){
			setting.putConfig("key_email", info.email);
			emailText.setText(info.email);
			if(info.needConfirmEmail == null){
				setting.removeConfig("confirmEmail");
			}else{
				setting.putConfig("confirmEmail", info.needConfirmEmail);
			}
		}else{
			setting.removeConfig("key_email");
			if(info.needConfirmEmail != null){
				setting.putConfig("confirmEmail", info.needConfirmEmail);
				emailText.setText(appContext.getString(R.string.format_confim_email, info.needConfirmEmail));
			}else{
				setting.removeConfig("confirmEmail");
				emailText.setText(R.string.passcode_no_setting);
			}
		}
		// A name is applied only when it differs from the host's. It goes to the host, to the
		// current UserModel when SCHOOL_TYPE is JXT, to key_name and to the edit field. An
		// unchanged name leaves the user's edits in nameEdit alone.
		if(info.name != null && !info.name.equals(appContext.getHost().getName())){
			appContext.getHost().setName(info.name);
			if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
				UserModel userModel = EClassApplication.getApplication().getCurrentUser();
				userModel.setUserName(info.name);
			}
			setting.putConfig("key_name", info.name);
			nameEdit.setText(info.name);
		}
		// Each case touches role-specific fields. The parent case uses childNameTv, which only
		// initParentView assigns. The student case uses parentNameTv, which only initStudentView assigns.
		// The type must agree with the isParent/isStudent choice made in onCreateView.
		switch (host.getType()) {
		// A teacher who already has a school gets a locked school row: setClickDisable is applied
		// and the listener set in initTeacherView is removed. When verify is true, names are
		// wrapped in the to_examine HTML template.
		case ContactItem.TYPE_TEACHER:
			if(info.schoolName != null){
				if(info.verify){
					schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine,info.schoolName)));
				}else{
					schoolNameTv.setText(info.schoolName);
				}
				setClickDisable(schoolNameTv,schoolView);
				schoolView.setOnClickListener(null);
			}
			if(info.className != null){
				if(info.verify){
					classNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine,info.className)));
				}else{
					classNameTv.setText(info.className);
				}
			}
			break;
		case ContactItem.TYPE_PARENT:
			// A bound child makes the school and class rows visible again, since initParentView
			// may have hidden them. On the account page the name field shows the rebound_relation
			// text, built from the child's name and the stored key_relation.
			if(info.childName != null){
				childNameTv.setText(info.childName);
				schoolView.setVisibility(View.VISIBLE);
				classView.setVisibility(View.VISIBLE);
				classNameTv.setText(info.className);
				if(isAccountInfoPage()){
					String name = appContext.getString(R.string.rebound_relation, info.childName,setting.getString("key_relation"));
					nameEdit.setText(name);
				}
			}else{
				childNameTv.setText(R.string.no_code);
			}
			if(info.schoolName != null){
				if(info.verify){
					schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine,info.schoolName)));
				}else{
					schoolNameTv.setText(info.schoolName);
				}
			}
			break;
		case ContactItem.TYPE_STUDENT:
			// A returned student number fills the code field and arms the submit check.
			// parentNameTv receives parentName even when it is null, which empties the row, so
			// attachParent then opens registration instead of the parent list.
			if(info.stdno != null){
				codeEdit.setText(info.stdno);
				hasSetCode = true;
			}
			parentNameTv.setText(info.parentName);
			if(info.schoolName != null){
				schoolView.setVisibility(View.VISIBLE);
				if(info.verify){
					schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine,info.schoolName)));
				}else{
					schoolNameTv.setText(info.schoolName);
				}
			}
			if(info.className != null){
				if(info.verify){
					classNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine,info.className)));
				}else{
					classNameTv.setText(info.className);
				}
			}
			break;
		}
	}


	/**
	 * Makes a row look and behave as static: white background, disabled, compound drawables
	 * removed, and a right margin of perfect_info_right instead. The TextView must sit in a
	 * LinearLayout, or the LayoutParams cast throws ClassCastException.
	 */
	private void setClickDisable(TextView v, View parent) {
		parent.setBackgroundColor(Color.WHITE);
		parent.setEnabled(false);
		v.setCompoundDrawables(null, null, null, null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.setMargins(0, 0, appContext.getResources().getDimensionPixelSize(R.dimen.perfect_info_right), 0);
		v.setLayoutParams(params);
		v.getLayoutParams();
	}
	/**
	 * Hides the rows used only by students, then inflates the teacher stub; its rows can be found
	 * only after inflate. The role row is clickable on the account page outside JXT, locked under
	 * JXT, and hidden otherwise. An approved school from the settings is shown as under review and
	 * locked. With none, the row opens school selection.
	 */
	private void initTeacherView(View v) {
		telText.setText(tel);
		codeView.setVisibility(View.GONE);
		uNameView.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		taStup.inflate();
		roleView = v.findViewById(R.id.rolelinear);
		roleTv = (TextView) v.findViewById(R.id.roleTv);
		if(isAccountInfoPage() && Constants.SCHOOL_TYPE != CustomVersion.JXT){
			roleView.setOnClickListener(this);
		}else if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			setClickDisable(roleTv,roleView);
		}else{
			roleView.setVisibility(View.GONE);
		}
		schoolView = v.findViewById(R.id.schoollinear);
		classView = v.findViewById(R.id.classlinear);
		classNameTv = (TextView) v.findViewById(R.id.classTv);
		if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			setClickDisable(classNameTv,classView);
		}else{
			classView.setOnClickListener(this);
		}
		schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
		String school = setting.getApprovedSchool();
		if(!TextUtils.isEmpty(school)){
			schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine,school)));
			setClickDisable(schoolNameTv,schoolView);
		}else{
			schoolView.setOnClickListener(this);
		}
	}
	/**
	 * Students always see their account name from key_account_name, which replaces any userName
	 * argument, and the code field is read-only. The school row gets no listener here, so tapping
	 * it does nothing for students.
	 */
	private void initStudentView(View v) {
		userName = setting.getString("key_account_name");
		codeEdit.setEnabled(false);
		accountText.setText(userName);
		stdStup.inflate();
		parentView = v.findViewById(R.id.parentlinear);
		parentNameTv = (TextView) v.findViewById(R.id.parentTv);
		parentView.setOnClickListener(this);
		classView = v.findViewById(R.id.classlinear);
		classNameTv = (TextView) v.findViewById(R.id.classTv);
		if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			setClickDisable(classNameTv,classView);
		}else{
			classView.setOnClickListener(this);
		}
		schoolView = v.findViewById(R.id.schoollinear);
		schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
	}
	/**
	 * The account page is recognised only by the type of the host activity. Other hosts, such as
	 * AppStart or LoginView, get the logout dialog and the main-screen navigation instead.
	 */
	private boolean isAccountInfoPage(){
		return getActivity() instanceof JXTMain;
	}

	/**
	 * Hides the same rows as for teachers, then inflates the parent stub. Outside the account page
	 * and outside JXT, the role, school and class rows stay hidden until initInfo finds a bound
	 * child. The child row is always locked.
	 */
	private void initParentView(View v) {
		telText.setText(tel);
		codeView.setVisibility(View.GONE);
		uNameView.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		paStup.inflate();
		roleView = v.findViewById(R.id.rolelinear);
		roleTv = (TextView) v.findViewById(R.id.roleTv);
		schoolView = v.findViewById(R.id.schoollinear);
		classView = v.findViewById(R.id.classlinear);
		childView = v.findViewById(R.id.childLinear);
		schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
		classNameTv = (TextView) v.findViewById(R.id.classTv);
		childNameTv = (TextView) v.findViewById(R.id.childTv);
		if(isAccountInfoPage() && Constants.SCHOOL_TYPE != CustomVersion.JXT){
			roleView.setOnClickListener(this);
		} else if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
			setClickDisable(roleTv,roleView);
		}else{
			roleView.setVisibility(View.GONE);
			schoolView.setVisibility(View.GONE);
			classView.setVisibility(View.GONE);
		}
		if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			setClickDisable(classNameTv,classView);
		}else{
			classView.setOnClickListener(this);
		}
		setClickDisable(childNameTv,childView);
	}
	/**
	 * Built on first use and then reused. Item 0 picks from the gallery with request 0. Item 1
	 * captures with the camera into photoName with request 1. A missing gallery app is ignored
	 * without feedback.
	 */
	private void initDialog() {
		if (dialogOperater == null) {
			List<TagItem> operationsList = new ArrayList<TagItem>();
			operationsList.add(new TagItem(getString(R.string.from_album)));
			operationsList.add(new TagItem(getString(R.string.from_camara)));
			ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList,
					false, getActivity(), false);
			dialogOperater = new FoxListViewDialog(getActivity(),
					R.string.view_settings_head_change, adtReceiver);
			dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						Intent intentAlbum = new Intent(Intent.ACTION_PICK,
								null);
						intentAlbum.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						try {
							startActivityForResult(intentAlbum, 0);
						} catch (ActivityNotFoundException anf) {
						}
						break;
					case 1:
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", false);
						// getCameraTempFile also records the URI in origUri, which request 1 later
						// crops. The camera writes the picture to that file instead of returning
						// it in the result data.
						intent.putExtra("output", getCameraTempFile());
						startActivityForResult(intent, 1);
						break;
					}

					hideOperateDialog();
				}
			});
		}
	}
	private Uri getCameraTempFile() {
		File tempPhoto = new File(photoName);
		Uri uri = Uri.fromFile(tempPhoto);
		origUri = uri;
		return uri;
	}
	/**
	 * On JXTMain, back notifies the target fragment and pops the stack, and the title reads
	 * user_info. Elsewhere, back asks whether to log out. The confirm button goes through onClick
	 * to perferInfo.
	 */
	private void initHeader(View v) {
		v.findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AutoHideSoft(getActivity()).hideSoftInput();
				if(getActivity() instanceof JXTMain){
					invokeTarget();
					getActivity().getSupportFragmentManager().popBackStack();
				}else{
					showLogoutDialog();
				}
			}
		});
		title = (TextView) v.findViewById(R.id.header_title);
		if(getActivity() instanceof JXTMain){
			title.setText(R.string.user_info);
		}else{
			title.setText(R.string.perfect_info);
		}
		TextView oper = (TextView) v.findViewById(R.id.header_operate);
		oper.setVisibility(View.VISIBLE);
		oper.setText(R.string.tv_ok);
		oper.setOnClickListener(this);
	}
	/**
	 * Created once and reused. Confirming opens the login screen when the host is AppStart, clears
	 * the fragment stack and the inputs when it is LoginView, and finishes any other activity.
	 */
	public void showLogoutDialog(){
		if(logoutDialog == null){
			logoutDialog = new FoxConfirmDialog(getActivity(),R.string.view_settings_offline,R.string.exit_dialog_content);
			logoutDialog.setCanceledOnTouchOutside(true);
			logoutDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(getActivity() instanceof AppStart){
						toLoginView();
					}else if(getActivity() instanceof LoginView){
						clearFragment();
						LoginView login = (LoginView)getActivity();
						login.clearInput();
					}else{
						getActivity().finish();
					}
				}
			});
			logoutDialog.setOnNegativeButtonClickListener(null);
		}
		logoutDialog.show();
	}
	/**
	 * Back mirrors the header back button and is always consumed. Other keys go to BaseFragment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(getActivity() instanceof JXTMain){
				invokeTarget();
				getActivity().getSupportFragmentManager().popBackStack();
			}else{
				showLogoutDialog();
			}
			handled =  true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	private void toLoginView() {
		Intent intent = new Intent(getActivity(),LoginView.class);
		startActivity(intent);
		getActivity().finish();
	}
	/**
	 * With more than one entry, it pops everything from the first entry inclusive at once, then
	 * queues one more pop. With one entry it queues a single pop, and with none it does nothing.
	 */
	public void clearFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count > 1){
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.popBackStack();
		}else if(count == 1){
			fm.popBackStack();
		}
	}
	/**
	 * Single dispatcher for every view registered with setOnClickListener(this). Ids not
	 * registered for the current role never arrive here. Switching role requires
	 * isCanBoundAccount, and the parent row requires isOpenReg.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rolelinear:
			if(!setting.isCanBoundAccount()){
				FoxToast.showToast(appContext,R.string.not_bound_account,Toast.LENGTH_SHORT);
			}else{
				switchRole();
			}
			break;
		case R.id.schoollinear:
			joinSchool();
			break;
		case R.id.parentlinear:
			if(!setting.isOpenReg()){
				FoxToast.showToast(appContext,R.string.not_open_regist,Toast.LENGTH_SHORT);
			}else{
				attachParent();
			}
			break;
		case R.id.childLinear:
			// An empty child name starts parent association; otherwise the relation to the shown
			// child is edited.
			if(TextUtils.isEmpty(childNameTv.getText())){
				associaParent();
			}else{
				reboundRelation();
			}
			break;
		case R.id.classlinear:
			joinClass();
			break;
		case R.id.avatar_image:
			initDialog();
			dialogOperater.show(false);
			break;
		case R.id.tel_ll:
			alterTel();
			break;
		case R.id.email_ll:
			alterEmail();
			break;
		case R.id.my_pw:
			Intent intent = new Intent(getActivity(),SettingPasscodeActivity.class);
			startActivity(intent);
			break;
		case R.id.header_operate:
			perferInfo();
			break;
		}
	}
	/**
	 * Fetches a URL from the settings API and opens it in a web view titled alter_password. A
	 * server-side failure shows its message; an exception routed to onFailed shows nothing.
	 */
	private void getDxingPwChangeUri() {
		BaseTask<Void, UriBean> mTask = new BaseTask<Void, UriBean> () {

			@Override
			protected UriBean doInBackground(Void... params) {
				SettingApi service = new SettingApiImpl();
				try {
					String json = service.getDxingPwChangeUri();
					if(json != null){
						return new Gson().fromJson(json, UriBean.class);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
			
		};
		mTask.setFeedListener(new DefaultFeedListener(line2));
		mTask.setTaskListener(new TaskListener<UriBean>() {
			
			@Override
			public void onSucess(UriBean result) {
				if(result.isSuccess()){
					UIhelper.goToWebView(getActivity(), result.data, getString(R.string.alter_password), false);
				}else{
					FoxToast.showWarning(appContext, result.getMsg(),
							Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		mTask.execute();
	}
	/**
	 * Hands the stored relation and the shown child name straight to BoundRelationFragment's
	 * fields, with this fragment as target under REQUEST_BOUND_RELATION. commitAllowingStateLoss
	 * lets the commit run even after state is saved, but the change can then be lost on restore.
	 */
	private void reboundRelation() {
    	String relation = setting.getString("key_relation");
		BoundRelationFragment fragment = new BoundRelationFragment();
		fragment.relations = relation;
		fragment.childName = childNameTv.getText().toString();
		fragment.setTargetFragment(this, REQUEST_BOUND_RELATION);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private void switchRole() {
		UIhelper.addFragmentToStack(getActivity(), new RoleListFragent());
	}

	/**
	 * Checks in order and stops at the first rule that fails. Non-parents need a name, parents
	 * need a child shown, and a code that came from the server cannot be blanked. Only then does
	 * execGet submit.
	 */
	private void perferInfo() {
		String name;
		if(TextUtils.isEmpty(nameEdit.getText().toString())){
			name = "";
		}else{
			name = nameEdit.getText().toString();
		}
		if(!host.isParent() && TextUtils.isEmpty(name)){
			FoxToast.showWarning(getActivity(),R.string.warn_name_empty_input,Toast.LENGTH_SHORT);
		}
		else if(host.isParent() && TextUtils.isEmpty(childNameTv.getText().toString())){
			FoxToast.showWarning(getActivity(),R.string.not_no_bound_child,Toast.LENGTH_SHORT);
		}else if(hasSetCode && TextUtils.isEmpty(codeEdit.getText())){
			FoxToast.showWarning(getActivity(),R.string.warn_clear_code,Toast.LENGTH_SHORT);
		}else{
			execGet();
		}
	}
	/**
	 * Tells the fragment that opened this one about the result, with RESULT_OK, null data and that
	 * fragment's own request code, just before this fragment is popped.
	 */
	private void invokeTarget(){
		Fragment target = getTargetFragment();
		if(target != null){
			target.onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,null);
		}
	}
	/**
	 * A true "success" in the JSON reply yields true. A failure message or an exception is
	 * published and false returned, so onSucess acts only on true.
	 */
	private void execGet() {
		BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean> () {

			@Override
			protected Boolean doInBackground(String... params) {
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				try {
					String json = service.perfectPerInfo(PerfectInfoFragment.this.getActivity(),params);
					if(json != null){
						JSONObject result = new JSONObject(json);
						if(result.optBoolean("success")){
							return true;
						}else{
							publishProgress(new AlbumConnectException(result.getString("msg")));
						}
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return false;
			}
			
		};
		mTask.setFeedListener(new DefaultFeedListener(line2));
		mTask.setTaskListener(new TaskListener<Boolean>() {
			
			@Override
			public void onSucess(Boolean result) {
				if(result){
					if(!host.isParent()){
						String name = nameEdit.getText().toString(); 
						updateName(name);
						host.setName(name);
						setting.putConfig("key_name", name);
					}
					if(host.isStudent()){
						nameEdit.setEnabled(false);
					}
					// A school is still required. A school id of "-1" with a school shown means it
					// awaits review; an empty school row means none was joined; both stop here
					// with a warning. Only with a school does the page close on JXTMain, or
					// otherwise open the main activity and finish.
					String schoolId = AppContext.getSharedPreferenceUtils().getString("key_user_school_id");
					if("-1".equals(schoolId) && !TextUtils.isEmpty(schoolNameTv.getText())){
						FoxToast.showWarning(getActivity(),R.string.warn_school_need_review,Toast.LENGTH_SHORT);
					}else if(TextUtils.isEmpty(schoolNameTv.getText())){
						FoxToast.showWarning(getActivity(),R.string.warn_must_join_school,Toast.LENGTH_SHORT);
					}else{
						if(getActivity() instanceof JXTMain){
							invokeTarget();
							getActivity().getSupportFragmentManager().popBackStack();
						}else{
							Intent intent = new Intent(getActivity(),Constants.getMainClazz());
							startActivity(intent);
							getActivity().finish();
						}
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				 FoxToast.showWarning(getActivity(), exception.getMessage(),Toast.LENGTH_SHORT);
			}
		});
		// params[0] is the name and params[1] the code, and both are passed on to perfectPerInfo.
		mTask.execute(nameEdit.getText().toString(),codeEdit.getText().toString());
	}

	/**
	 * Writes the new name into the local tb_account row for the host's userId, using bound
	 * arguments rather than string concatenation.
	 */
	private void updateName(String name) {
		DbUtils db = DbManager.getCloverDbUtils(getActivity());
		db.getDatabase().execSQL("UPDATE tb_account SET name = ? WHERE userId = ?;", new Object[]{name, host.getId()});
	}

	/**
	 * With no parent shown, opens RegistFragment to register one. With a parent shown, opens
	 * ParentListFragment under REQUEST_ASSOCIA_PARENT. Either one replaces fragment_container and
	 * is added to the back stack.
	 */
	private void attachParent() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		if(TextUtils.isEmpty(parentNameTv.getText())){
			RegistFragment fragment = RegistFragment.newInstance(null, null, null, 6);
			fragment.setTarget(this);
			ft.replace(R.id.fragment_container, fragment);
		}else{
			ParentListFragment fragment = new ParentListFragment();
			fragment.setTargetFragment(this, REQUEST_ASSOCIA_PARENT);
			ft.replace(R.id.fragment_container, fragment);
		}
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	private void associaParent() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		AssociaParentFragment fragment = AssociaParentFragment.newInstance(1);
		fragment.setTargetFragment(this);
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	/**
	 * Uses request code 11 with the join_class action.
	 */
	private void joinClass() {
		Intent intent = new Intent(getActivity(),ClassesCodeActivity.class);
		intent.setAction("join_class");
		startActivityForResult(intent, 11);
	}
	private void joinSchool() {
		Intent intent = new Intent(getActivity(),JoinSchoolView.class);
		intent.setAction("select_school");
		startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
	}
	private void alterEmail() {
		Intent intent = new Intent(getActivity(),ModifyMail.class);
		startActivityForResult(intent, REQUEST_ALTER_EMAIL);
	}
	private void alterTel() {
		Intent intent = new Intent(getActivity(),SmsPatternActivity.class);
		intent.putExtra("ViewFlag", "myaccount_view_flag");
		startActivityForResult(intent, REQUEST_ALTER_TEL);
	}
	/**
	 * Only RESULT_OK is handled. The avatar flow chains here: 0 (album, data holds the picked URI)
	 * or 1 (camera, file already at origUri) leads to cropping with request 6. Request 6 then
	 * decodes, saves and uploads photoName.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case REQUEST_BOUND_RELATION:
				// Expects data carrying a "relation" extra. The display name is rebuilt from the
				// child and the relation, then stored under key_name and key_relation and set on
				// the host.
				String childName = childNameTv.getText().toString();
				String relation = data.getStringExtra("relation");
				String name = appContext.getString(R.string.rebound_relation, childName,relation);
				setting.putConfig("key_name", name);
				setting.putConfig("key_relation", relation);
				appContext.getHost().setName(name);
				nameEdit.setText(name);
				break;
			case REQUEST_ALTER_TEL:
				// The new number is read from key_mobile, not from the result data.
				telText.setText(setting.getString("key_mobile"));
				break;
			case REQUEST_ALTER_EMAIL:
				// Unlike initEmailInfo there is no "not set" branch: without a confirmed email,
				// the pending-address template is always shown.
				String email = setting.getString("key_email");
				if(!StringUtils.isEmpty(email)){
					emailText.setText(email);
				}else{
					email = setting.getString("confirmEmail");
					emailText.setText(getString(R.string.format_confim_email, email));
				}
				break;
			case 0:
				if (data != null) {
					origUri = data.getData();
					startActionCrop(origUri);
				}
				break;
			case 1:
				// Cropping of the camera picture is posted to the fragment's Handler with a 10 ms
				// delay instead of being started inside this callback.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActionCrop(origUri);
					}
				}, 10);
				break;
			case 6:
				updateHeadToServer(photoName);
				break;
			}
		}
	}
	private Handler mHandler = new Handler();
	/**
	 * Asks CropperActivity for a 150x150 result at quality 100, written to photoName, with result
	 * code 6.
	 */
	private void startActionCrop(Uri uri) {
		Intent intent = null;
		intent = new Intent(getActivity(),
				CropperActivity.class);
		intent.putExtra("output", photoName);
		intent.putExtra("uri", uri);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("quality", 100);
		startActivityForResult(intent, 6);
	}
	/**
	 * Clears the old avatar from both caches. The memory key is built from the URL and the view's
	 * current pixel size, so it matches only an entry cached at that size. Nothing is cleared when
	 * the photo has no URL.
	 */
	private void clearCache() {
		if(!TextUtils.isEmpty(host.getPhoto().getUrl())){
			ImageSize targetSize = new ImageSize(avatarImage.getWidth(), avatarImage.getHeight()); // result
																// Bitmap
																// will be fit
																// to
																// this size
			
			String memoryCacheKey = MemoryCacheUtils.generateKey(host.getPhoto().getUrl(), targetSize);
			bmManager.clearMemoryCache(memoryCacheKey);
			bmManager.removeDiskCache(host.getPhoto().getUrl());
		}
	}
	/**
	 * Uploads the saved file in the background for the host's id. A call that throws nothing
	 * returns true, and setHeadPicture then reloads the avatar.
	 */
	private void UpdateHeadToServer(final String filePath) {
		BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					settingService.changeHeadPicture(host.getId(), params[0]);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return false;
				}
				return true;
			}

		};
		mTask.setFeedListener(new DefaultFeedListener(line2));
		mTask.setTaskListener(new TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if(result){
					setHeadPicture();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(),exception.getMessage(),Toast.LENGTH_SHORT);
			}
		});
		mTask.execute(filePath);
	}
	private void hideOperateDialog() {
		if (dialogOperater != null) {
			dialogOperater.hide();
		}
	}
	/**
	 * Null means nothing was decoded, so the default avatar is shown. Otherwise the caches are
	 * cleared and the URL is rebuilt from the photo id and reloaded. Only on the account page is
	 * the rebuilt URL also stored on the host.
	 */
	private void setHeadPicture() {
		if (originPic == null) {
			avatarImage.setImageResource(R.drawable.default_avatar);
		} else {
			if (isAccountInfoPage()) {
				clearCache();
				String url = Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId());
				host.getPhoto().setUrl(url);
				bmManager.displayAvatarImage(url, avatarImage);
			} else {
				clearCache();
				bmManager.loadNoCacheBitmap(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()),avatarImage); 
			}
		}
	}
	/**
	 * Decodes the cropped file with inSampleSize 4, a quarter in each dimension (600x600 becomes
	 * 150x150), and rotates it when PhoneUtils reports a non-zero degree. It then saves the result
	 * under the contact photo path named by the photo id, recycles the bitmap and uploads the
	 * saved copy, not photoName.
	 */
	private void updateHeadToServer(String picturePath) {
			BitmapFactory.Options opts = BitmapUtils.unOomOpts();
			opts.inSampleSize = 4;
			originPic = BitmapFactory.decodeFile(picturePath, opts);
			int degree = PhoneUtils.readPictureDegree(picturePath);
			if (degree != 0) {
				originPic = BitmapUtils.rotateBitmap(originPic, degree);
			}
			FoxBitmap foxBitmap = host.getPhoto();
			String filePath = Constants.buildContactPhotoPath() + foxBitmap.getId();
			BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), foxBitmap.getId(),
					originPic);
			if(originPic != null){
				originPic.recycle();
			}
			UpdateHeadToServer(filePath);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(originPic != null){
			originPic.recycle();
		}
	}
	/**
	 * Gson target for the personal-info reply, so field names must match the JSON keys. initInfo
	 * treats null fields as absent and does not store a schoolId of "-1".
	 */
	public class PersonalInfo extends MsgResult{
		boolean verify;
		public String schoolName;
		String schoolId,className,stdno,childName,childUid,parentName,mobile,email,needConfirmEmail,name;
	}
}
