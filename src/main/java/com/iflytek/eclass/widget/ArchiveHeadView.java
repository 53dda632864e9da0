/*
 * Shows the header of a student's archive: name, class, avatar, view count and last view date. One
 * layout variant adds previous/next navigation and a button to call or text the mobile number held
 * in the user model. A custom attribute read at construction picks which layout is inflated, and
 * only the ARCHIVE_VIEW variant wires the navigation and contact buttons. initData or
 * setDefaultData must supply userModel before updateHeadImg runs. getPhoneContact copies the
 * mobile number from that model into phoneNum, which the dialog callbacks then use to start a call
 * or an SMS.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ArchiveUserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.ArchiveView;
import com.iflytek.eclass.views.dialogs.ChooseContactDialog;
import com.iflytek.utilities.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArchiveHeadView extends RelativeLayout implements View.OnClickListener {

    /**
     * Values of the ArchiveHeadView styleable attribute: 0 inflates the fragment header, 1
     * inflates the full header with navigation buttons.
     */
    private static final int ARCHIVE_FRAGMENT = 0;
    private static final int ARCHIVE_VIEW = 1;

    private int viewType = ARCHIVE_FRAGMENT;
    private Context _context;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private TextView archive_head_name;
    private TextView archive_head_class;
    private ImageView archive_head_image;
    private TextView archive_head_num;
    private TextView archive_head_date;
    private LinearLayout last_watch_lay;
    private Button archive_head_left;
    private Button archive_head_right;
    /**
     * Set by getPhoneContact and read later by the dialog callbacks, so it holds the number that
     * was checked when the dialog opened.
     */
    private String phoneNum;
    /**
     * Null until initData or setDefaultData runs; getPhoneContact treats null as data still
     * loading.
     */
    ArchiveUserModel userModel;

    private ChooseContactDialog mChooseContactDialog;

    public ArchiveHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initViews(_context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArchiveHeadView);
        // Reads the first attribute of the styleable, defaulting to ARCHIVE_FRAGMENT; a value
        // matching neither case inflates nothing and leaves every view field null.
        viewType = typedArray.getInt(0, ARCHIVE_FRAGMENT);
        typedArray.recycle();
        switch (viewType) {
            case ARCHIVE_FRAGMENT:
                initCommonView(R.layout.archive_head_fragment_layout);
                break;
            case ARCHIVE_VIEW:
                initCommonView(R.layout.archive_head_layout);
                initArchiveView();
                break;
        }

    }

    private void initCommonView(@LayoutRes int layoutId){
        inflate(_context, layoutId, this);
        archive_head_name = (TextView) findViewById(R.id.archive_head_name);
        archive_head_class = (TextView) findViewById(R.id.archive_head_class);
        archive_head_image = (ImageView) findViewById(R.id.archive_head_image);
        // setOnClickListener makes the image clickable, so the setClickable(false) call below has
        // to come after it to leave the avatar not clickable.
        archive_head_image.setOnClickListener(this);
        archive_head_num = (TextView) findViewById(R.id.archive_head_num);
        archive_head_date = (TextView) findViewById(R.id.archive_head_date);
        last_watch_lay = (LinearLayout) findViewById(R.id.last_watch_lay);

        archive_head_image.setClickable(false);

    }

    private void initArchiveView(){
        archive_head_left = (Button) findViewById(R.id.archive_head_left);
        archive_head_right = (Button) findViewById(R.id.archive_head_right);
        archive_head_left.setOnClickListener(this);
        archive_head_right.setOnClickListener(this);
        findViewById(R.id.connect_to_parent).setOnClickListener(this);
        // Both buttons start disabled; setTabEnableStatus(true) must be called before the user can
        // navigate.
        archive_head_left.setEnabled(false);
        archive_head_right.setEnabled(false);

    }

    public void initData(EClassApplication app, ArchiveUserModel userModel) {
        this.userModel = userModel;
        if (userModel != null) {
            archive_head_num.setText(String.valueOf(userModel.getViewCount()));
            // Date takes getLastViewTime as milliseconds since the epoch, and the value is shown
            // as yyyy-MM-dd in the default time zone.
            archive_head_date.setText(format.format(new Date(userModel.getLastViewTime())));
            if (userModel.getViewCount() > 0) {
                last_watch_lay.setVisibility(View.VISIBLE);
            } else {
                last_watch_lay.setVisibility(View.GONE);
            }
            updateHeadImg(app, userModel.isActive());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_to_parent:
                getPhoneContact();
                break;
            case R.id.archive_head_image:
                // Passes from=4 and maxnum=1 to AlbumView.
                Intent intent = new Intent(_context, AlbumView.class);
                intent.putExtra("from", 4);
                intent.putExtra("maxnum", 1);
                _context.startActivity(intent);
                break;
            case R.id.archive_head_left:
                if (Util.isNetOn()) {
                    // Both buttons are disabled before switching so that further taps cannot start
                    // another switch until they are re-enabled. The cast requires the hosting
                    // context to be an ArchiveView; any other context throws ClassCastException.
                    setTabEnableStatus(false);
                    ((ArchiveView)_context).switchToPrevious();
                } else {
                    NetAlertEnum.NO_NET.showToast();
                }
                break;
            case R.id.archive_head_right:
                if (Util.isNetOn()) {
                    setTabEnableStatus(false);
                    ((ArchiveView)_context).switchToNext();
                } else {
                    NetAlertEnum.NO_NET.showToast();
                }
                break;
        }
    }
    
    /**
     * Works only in the ARCHIVE_VIEW layout; in the fragment layout both button fields are null
     * and this throws NullPointerException.
     */
    public void setTabEnableStatus(boolean status){
    	archive_head_left.setEnabled(status);
    	archive_head_right.setEnabled(status);
    }

    /**
     * 刷新头像
     */
    public void updateHeadImg(EClassApplication app, boolean isActive) {
        // Reads the userModel field, so initData or setDefaultData must run first. Inactive users
        // always get the inactive photo. Active users get their avatar's getMiddle URL loaded with
        // the app's circle options, or the default picture when that avatar or URL is missing or
        // empty.
        if (isActive) {
            if (userModel.getAvatar() != null && !TextUtils.isEmpty(userModel.getAvatar().getMiddle())) {
                ImageLoader.getInstance().displayImage(userModel.getAvatar().getMiddle(), archive_head_image, app.getCircleImageOptions());
            } else {
                archive_head_image.setImageResource(R.drawable.user_default_archive_s);
            }
        } else {
            archive_head_image.setImageResource(R.drawable.contact_inactive_photo);
        }
    }

    /**
     * 设置班级信息
     */
    public void setClassInfo(String className) {
        archive_head_class.setText(className);
    }

    /**
     * 设置默认值
     */
    public void setDefaultData() {
        // With an empty model in place of null, getPhoneContact afterwards no longer reports
        // loading and instead checks that model's mobile number.
        userModel = new ArchiveUserModel();
        archive_head_num.setText("");
        archive_head_date.setText("");
        archive_head_image.setImageResource(R.drawable.user_default_archive_s);
    }

    /**
     * 设置成长记录名称
     */
    public void setHeadName(String name) {
        archive_head_name.setText(name);
    }

    /**
     * 获取联系人信息
     */
    private void getPhoneContact() {
        // A null model means the data has not arrived: with the network on, the user is told it is
        // loading, otherwise the no-network toast appears. A present model needs a non-empty
        // number that passes Util.isValidPhoneNum before the dialog opens.
        if (userModel != null) {
            phoneNum = userModel.getMobile();
            if (!TextUtils.isEmpty(phoneNum)) {
                if (!Util.isValidPhoneNum(phoneNum)) {
                    ToastUtil.showNoticeToast(_context, _context.getResources().getString(R.string.archive_phone_invalid));
                } else {
                    showContactDialog();
                }
            } else {
                ToastUtil.showNoticeToast(_context, _context.getResources().getString(R.string.archive_phone_none));
            }
        } else {
            if (Util.isNetOn()) {
                ToastUtil.showNoticeToast(_context, _context.getResources().getString(R.string.phone_data_loading));
            } else {
                NetAlertEnum.NO_NET.showToast();
            }
        }
    }

    /**
     * 展示联系人Dialog
     */
    private void showContactDialog() {
        // The first option calls the number and the second sends an SMS; each then cancels the
        // dialog.
        showChooseContactDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhone(phoneNum);
                DialogUtil.cancelDialog(mChooseContactDialog);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSMS(phoneNum);
                DialogUtil.cancelDialog(mChooseContactDialog);
            }
        });
    }

    /**
     * phone call Dialog
     *
     * @param item1OnClickListener 第一个选项单击事件
     * @param item2OnClickListener 第二个选项单击事件
     */
    private void showChooseContactDialog(DialogInterface.OnClickListener item1OnClickListener,
                                         DialogInterface.OnClickListener item2OnClickListener) {
        // Any earlier dialog is passed to DialogUtil.cancelDialog before the reference is
        // replaced, so the view holds only the latest one.
        DialogUtil.cancelDialog(mChooseContactDialog);
        mChooseContactDialog = DialogUtil
                .createChooseContactDialog(_context, item1OnClickListener, item2OnClickListener,
                        phoneNum);
        mChooseContactDialog.show();
    }

    /**
     * call phone
     */
    private void callPhone(String number) {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, which on Android
        // requires the CALL_PHONE permission.
        intent.setAction(Intent.ACTION_CALL);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("tel:" + number));
        _context.startActivity(intent);
    }

    /**
     * send message
     */
    private void sendSMS(String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
        intent.setData(Uri.parse("smsto:" + number));
        _context.startActivity(intent);
    }
}
