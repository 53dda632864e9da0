/*
 * Shows the signed-in user's "me" page: avatar, display name, school name, role badge, and entries
 * that open archives, contacts, favourites, personal and class feeds, settings and a relative
 * page. onCreateView reads the @Bind fields straight after inflating, so they must already be set
 * by then. It hides entries by role, attaches the unread-message controller and installs the click
 * handlers. The school name is fetched on a background task whenever its label is still empty,
 * both at view creation and on every resume, and onResume also refreshes the display name.
 * onActivityResult updates the name and avatar when the profile editor returns, and the bean count
 * for request code requstPay.
 */
package com.iflytek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.JudeParentCreateCroupStatus;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.fragments.ArchiveFragment;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.ClassCenterView;
import com.iflytek.eclass.views.FeedCollectedView;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.eclass.views.RelativeActivity;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.util.LogUtils;
import com.media.FoxBitmap;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

/**
 * "我的"视图面板.
 */
public class JXTMeView extends BaseFragment {


    /**
     * Bound by JXTMeView$$ViewBinder from these ids; each must exist in the inflated layout, and
     * all are reset to null on unbind.
     */
    @Bind(R.id.me_archives)
    LinearLayout meArchives;
    @Bind(R.id.me_contact)
    LinearLayout meContact;
    @Bind(R.id.me_collect)
    LinearLayout meCollect;
    @Bind(R.id.me_person_space)
    LinearLayout mePersonSpace;
    @Bind(R.id.me_class_space)
    LinearLayout meClassSpace;
    @Bind(R.id.me_settiing)
    LinearLayout meSettiing;
    @Bind(R.id.view_settings_user)
    View llUser;
    @Bind(R.id.view_settings_photo)
    ImageView ivPhoto;
    @Bind(R.id.view_settings_username)
    TextView tvUserName;
    @Bind(R.id.schoolName)
    TextView schoolName;
    @Bind(R.id.iv_role)
    ImageView iv_role;

    @Bind(R.id.relatede_me_new_msg_count)
    TextView relatedCountView;

    @Bind(R.id.learningView)
    View learningView;
    @Bind(R.id.beansCount)
    TextView beansCount;
    @Bind(R.id.beanView)
    View beanView;
    @Bind(R.id.metalView)
    View metalView;
    @Bind(R.id.metalText)
    TextView metalCount;
    /**
     * Entry that opens RelativeActivity and resets the class message controller's comment and
     * praise counts.
     */
    @Bind(R.id.reletve_me)
    View relative;
    public static final String TAG = "Clover-SettingsView";
    private AppContext appContext;
    private BitmapManager bitmapManager;
    private XmppMsgController msgController;
    /**
     * Signed-in user taken from AppContext in onCreateView. onResume and the personal-space click
     * read its name and photo, so they assume onCreateView has already run.
     */
    private ContactItem host;
    private UploadManager<Tweet> mManager;
    /**
     * Request code matched in onActivityResult to update the bean count from the returned "amount"
     * extra.
     */
    private static final int requstPay = 1;
    /**
     * Host activity, cast to BaseActivity once in onCreate; the click handlers pass it to UIhelper
     * and to the Intent builders.
     */
    private BaseActivity activity;
    private String lbCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jxt_view_me, null);

        view.setFadingEdgeLength(0);

        appContext = (AppContext) getActivity().getApplication();
        bitmapManager = appContext.getBitmapManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.belterix.Settings.ACCOUNT_CHANGED");
        filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
        filter.addAction("cn.com.belterix.Message.AT_HAS_NO");
        mManager = appContext.getUploadManager();
        mManager.getUploadJobProvider();

        // Archives and contacts entries are shown only to parents and students; any other role
        // gets neither.
        meArchives.setVisibility(appContext.getHost().isParent() || appContext.getHost().isStudent() ? View.VISIBLE : View.GONE);
        meContact.setVisibility(appContext.getHost().isParent() || appContext.getHost().isStudent() ? View.VISIBLE : View.GONE);

        setListeners();

        // 未读通知
        msgController = XmppMsgController.Factory.create(3);
        // attachView hands the root view to the message controller; onResume later calls refresh
        // on it only while the current view type is ME.
        msgController.attachView(view);

        host = appContext.getHost();

        String uid = AppContext.getInstance().getHost().getPhoto().getId();
        // A host whose photo id is the string "10" does not see the favourites, personal space or
        // class space entries.
        if ("10".equals(uid)) {
            meCollect.setVisibility(View.GONE);
            mePersonSpace.setVisibility(View.GONE);
            meClassSpace.setVisibility(View.GONE);
        }

        // Teacher hosts get the teacher school-name colour; every other role, including an unset
        // role, gets the student colour.
        schoolName.setTextColor(getResources().getColor("teacher".equals(appContext.getHostRole()) ? R.color.schoolNameColor_tea : R.color.schoolNameColor_stu));

        loadSchoolName();

        FoxBitmap myphoto = host.getPhoto();
        // 显示用户头像
        if (myphoto != null && myphoto.getUrl() != null) {
            bitmapManager.displayCircleAvatarImage(myphoto.getUrl(), ivPhoto, R.drawable.default_avatar);
        } else {
            ivPhoto.setImageResource(R.drawable.default_avatar);
        }
        // The name is left blank here and filled in onResume, which runs after the view exists and
        // also picks up later name changes.
        tvUserName.setText("");

        // Roles other than teacher, student or parent leave the badge image as the layout set it.
        if ("teacher".equals(appContext.getHostRole())) {
            iv_role.setImageResource(R.drawable.icon_role_teacher);
        } else if ("student".equals(appContext.getHostRole())) {
            iv_role.setImageResource(R.drawable.icon_role_student);
        } else if ("parent".equals(appContext.getHostRole())) {
            iv_role.setImageResource(R.drawable.icon_role_parent);
        }
        // The background follows isTeacher, while the school-name colour and badge follow the role
        // string; these are separate checks on the same host.
        llUser.setBackgroundResource(host.isTeacher() ? R.drawable.mine_bg_teacher :R.drawable.mine_bg_student);

        return view;
    }

    /**
     * Fetches personal info only while the label is empty, so once a school name is shown, later
     * calls do nothing. If the fetch fails or returns no name, the label stays empty and the next
     * onResume tries again.
     */
    private void loadSchoolName() {
        if (schoolName.getText() == null || schoolName.getText().toString().length() <= 0) {
            schoolName.setText("");
            // 获取个人信息
            BaseTask<Void, PerfectInfoFragment.PersonalInfo> loadMsgTask = new BaseTask<Void, PerfectInfoFragment.PersonalInfo>() {
                @Override
                protected PerfectInfoFragment.PersonalInfo doInBackground(Void... params) {
                    // Runs off the UI thread. A null reply yields null, and any exception is
                    // passed on through publishProgress as an AlbumConnectException instead of
                    // being thrown.
                    ClassRoomApiImpl service = new ClassRoomApiImpl();
                    try {
                        String json = service.loadPersonalInfo(mContext);
                        if (json != null) {
                            Gson gson = new Gson();
                            return gson.fromJson(json, PerfectInfoFragment.PersonalInfo.class);
                        }
                    } catch (Exception e) {
                        publishProgress(new AlbumConnectException(e.getMessage()));
                    }
                    return null;
                }
            };
            loadMsgTask.setTaskListener(new BaseTask.TaskListener<PerfectInfoFragment.PersonalInfo>() {
                @Override
                public void onSucess(PerfectInfoFragment.PersonalInfo result) {
                    // The task can finish after the fragment is detached; returning early then
                    // keeps it from touching views of a page that is gone.
                    if (JXTMeView.this.getActivity() == null) return;
                    if (result.isSuccess() && result.schoolName != null) {
                        schoolName.setText(result.schoolName);
                    }
                }

                @Override
                public void onFailed(AlbumConnectException exception) {

                }
            });
            // DefaultFeedListener gets the activity's decor view, so getActivity must not be null
            // when this runs.
            loadMsgTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
            loadMsgTask.execute();
        }
    }

    private void setListeners() {
        meArchives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Archives and class space both need at least one class in the application's class
                // list; when the list is empty, a class-list error is shown instead.
                if (CollectionUtils.isEmpty(EClassApplication.getApplication()
                        .getClassList())) {
                    UIhelper.showClassListException(activity);
                } else {
                    ArchiveFragment archivefragment = new ArchiveFragment();
                    UIhelper.addFragmentToStack(
                            activity,
                            archivefragment);
                }
            }
        });
        meContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsFragment contact = new ContactsFragment();
                Bundle args = new Bundle();
                args.putBoolean("hasTitle", true);
                contact.setArguments(args);
                UIhelper.addFragmentToStack(activity, contact);
            }
        });
        meCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, FeedCollectedView.class);
                startActivity(intent);
            }
        });
        mePersonSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, FeedPublishedView.class);
                // The feed is opened for the current EClass user id, labelled with the host's
                // display name, or with the login user name when that is empty.
                intent.putExtra("user_id",
                        EClassApplication.getApplication().getCurrentUser()
                                .getUserId());
                intent.putExtra(
                        "user_name",
                        TextUtils.isEmpty(host.getName()) ? host.getUserName() : host.getName());
                FoxBitmap photo = host.getPhoto();
                // No key_url is sent when the host has no photo. For a parent with a current
                // child, the URL sent is that child's avatar, built from the child's id.
                if (photo != null) {
                    String url = photo.getUrl();
                    if (AppContext.getInstance().getHost().isParent() && AppContext.getInstance().getCurrentChild() != null) {
                        String fuid = AppContext.getInstance().getCurrentChild().getId();
                        url = Constants.buildAvatarUrl(UrlConfig.FLEAF_BASE_URL, fuid);
                    }
                    intent.putExtra("key_url", url);
                }
                startActivity(intent);
            }
        });
        meClassSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(EClassApplication.getApplication()
                        .getClassList())) {
                    UIhelper.showClassListException(activity);
                } else {
                    Intent intent = new Intent(getActivity(), ClassCenterView.class);
                    startActivity(intent);
                }
            }
        });
        meSettiing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, JXTSettingsView.class);
                startActivity(intent);
            }
        });
        llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile editor gets the mobile number and user name, and is registered
                // against this fragment with request code -1. onActivityResult case -1 then
                // refreshes the name and avatar.
                String tel = appContext.getUserMobile();
                PerfectInfoFragment fragment = PerfectInfoFragment.newInstance(
                        tel, appContext.getHost().getUserName());
                fragment.setTargetFragment(JXTMeView.this, -1);
                UIhelper.toAddFragmentToStack(activity, fragment);
            }
        });
        // Only students keep the learning area with its bean and metal entries; for every other
        // role the whole area is hidden.
        if (appContext.getHost().isStudent()) {
            beanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            metalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            learningView.setVisibility(View.GONE);
        }
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("relative go");
                // Opening the relative page also resets the comment and praise counts in
                // JXClassMsgController and then refreshes it, so it picks up the reset counts.
                startActivity(new Intent(getActivity(), RelativeActivity.class));
                JXClassMsgController.instance.resertACommentAndPraise();
                JXClassMsgController.instance.refresh();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onResume() {
        // Re-checks the parent group-creation status on each resume. The message controller is
        // refreshed only while the current view type is ME.
        JudeParentCreateCroupStatus.getParentCreateGroupStatus(appContext);
        if (appContext.currViewType == ViewType.ME)
            msgController.refresh();
        // The display name falls back to the user name when the name is empty, matching the
        // personal-space label.
        String s = TextUtils.isEmpty(host.getName()) ? host.getUserName() : host.getName();
        tvUserName.setText(s);
        loadSchoolName();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results act on the page; -1 is the request code set with
        // setTargetFragment for the profile editor.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case -1:// 重新刷新界面
                    // The shown name is kept when the new name is null; the avatar is redisplayed
                    // from the host's photo URL, with the default image as placeholder.
                    if (appContext.getHost().getName() != null)
                        tvUserName.setText(appContext.getHost().getName());
                    bitmapManager.displayCircleAvatarImage(appContext.getHost()
                                    .getPhoto().getUrl(), ivPhoto,
                            R.drawable.default_avatar);
                    break;
                case requstPay:
                    // The amount extra is written as given; a missing extra shows as empty text.
                    String amount = data.getStringExtra("amount");
                    beansCount.setText(amount);
                    break;
            }
        }
    }

}
