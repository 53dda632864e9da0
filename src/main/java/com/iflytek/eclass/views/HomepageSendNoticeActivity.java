/*
 * Lets the user compose a class notice with text, pictures or one voice recording, pick recipients
 * and an optional send time, then hand everything to PostUtil. Picture and recording results
 * arrive through onCreate intent extras, onNewIntent and onActivityResult, and all of them feed
 * the shared mPiclist, the from marker and the two audio views. The picture list keeps a trailing
 * placeholder entry (from 0) that the grid shows as the add tile. The last single-class recipient
 * is cached per user in default SharedPreferences and restored on the next launch.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.models.RecipentListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.PostUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.ChooseMessageDialog;
import com.iflytek.eclass.views.dialogs.ChooseTimeDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.eclass.widget.BottomCommentView;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.scansdcard.LocalFileModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * 发通知页面
 */
public class HomepageSendNoticeActivity extends BaseActivity {

    private InputMethodRelativeLayout mSoftImmRelativeLayout;
    private EmojiEditTextView mContentEdit;
    private ImageView mOnlyRecordDeleteImg;
    private ImageView mRecordDeleteImg;
    private LinearLayout mOnlyRecordLayout;
    private LinearLayout mRecordLayout;
    //图片九宫格控件
    private MyGridView mPicgrid;
    //图集声音
    private AudioPlayView recordWithPic;
    //单声音
    private AudioPlayView singleAudioView;
    //保存接收者
    SharedPreferences preference;
    
    private TextView backBtn;//返回按钮
    
    private TextView sureBtn;//OK按钮

    //选择接收者区域
    private RelativeLayout receiversChooseLayout;
    //接收者tv
    private TextView selectedTextView;

    /**
     * Intent extra keys and the values of the FROM_TYPE extra, read by getIntentData,
     * getPicsProcess and getRecordProcess.
     */
    public static final String FROM_TYPE = "from_type";
    public static final String URLS = "urls";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_CAMERA = "from_camera";
    public static final String FROM_RECORD = "from_record";

    /**
     * Attachment source of the current draft; empty means no picture or recording is attached,
     * which quitView uses to allow leaving without confirmation.
     */
    public String from = "";

    /**
     * Shared with the bottom comment view and the grid adapter; after refreshPicAdapter runs, its
     * last element is the placeholder with from 0, so the real picture count is size minus one.
     */
    public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>();

    private PicGridWithDeleteAdapter mPicadapter;

    private BottomCommentView mBottomComment;

    private EClassApplication app;
    private LinearLayout post_scroll;
    private ScrollView post_scroll_view;

    /**
     * Updated by the root layout's size-change callback to record whether the soft keyboard is
     * showing.
     */
    private boolean mIsSoftShow = false;

    //接收者列表缓存
    private List<String> selectedUserList = new ArrayList<String>();
    /**
     * Class ids sent with the notice; seeded from the preference cache or the first class in
     * initViews, and replaced wholesale by the recipient screen result.
     */
    private List<String> selectedClassList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (EClassApplication) getApplication();
        // The layout must be set before initViews looks up views, and initViews must run before
        // getIntentData because that step uses mBottomComment and the grid.
        setContentView(R.layout.homepage_send_notice);
        initViews();
        getIntentData();
    }

    private void initViews() {
        mBottomComment = (BottomCommentView) findViewById(R.id.bottom_commet);
        mBottomComment.initData(this, 10);
        mBottomComment.setmPiclist(mPiclist);
        mBottomComment.hideVideo(app.isAuthInfoSms());
        
        // selectedDate starts from DateUtil.getEightTime(), so a post sends that value unless the
        // time dialogs replace or clear it.
        selectedDate = DateUtil.getEightTime();
        
        mSoftImmRelativeLayout = (InputMethodRelativeLayout) findViewById(R.id.softImm_relayout);
        mContentEdit = (EmojiEditTextView) findViewById(R.id.post_description);
        mOnlyRecordLayout = (LinearLayout) findViewById(R.id.attchments_only_record_layout);
        mRecordLayout = (LinearLayout) findViewById(R.id.attchments_record_layout);

        mPicgrid = (MyGridView) findViewById(R.id.picgrid);
        recordWithPic = (AudioPlayView) findViewById(R.id.record_with_pic);
        singleAudioView = (AudioPlayView) findViewById(R.id.single_audio_view);
        mOnlyRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record);
        mRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record_img);
        mOnlyRecordDeleteImg.setOnClickListener(onDeleteListener);
        mRecordDeleteImg.setOnClickListener(onDeleteListener);

        backBtn = (TextView) findViewById(R.id.back);
        backBtn.setOnClickListener(buttonClick);
        sureBtn = (TextView) findViewById(R.id.sure);
        sureBtn.setOnClickListener(buttonClick);

        post_scroll = (LinearLayout) findViewById(R.id.post_scroll);
        post_scroll_view = (ScrollView) findViewById(R.id.feed_post_scroll);

        recordWithPic.setFocusView(post_scroll, mContentEdit);
        singleAudioView.setFocusView(post_scroll, mContentEdit);

        post_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focusing the editor only when the scroll view is at its top; returning false
                // leaves the touch for normal scrolling.
                if (view.getScrollY() == 0) {
                    mContentEdit.requestFocus();
                }
                return false;
            }
        });

        //接收者tv
        selectedTextView = (TextView) findViewById(R.id.post_selected);
        //保存偏好设置
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        //获取偏好设置中保存的该用户最后一次发通知的对象班级id,班级名称
        final String recipCacheId = preference.getString(
                app.getCurrentUser().getUserId() + "_recipent_class_id", "**NO CONTENT**");
        // The sentinel default marks a user with no cached recipient; with no cache and an empty
        // class list, neither branch below runs and selectedClassList stays empty.
        final String recipCacheName = preference.getString(
                app.getCurrentUser().getUserId() + "_recipent_class_name", "**NO CONTENT**");
        //如果缓存中没有之前的接收者且班级列表大于0  ,则默认选择班级中的第一个设置为接收者

        if (recipCacheId.equals("**NO CONTENT**") && app.getClassList().size() > 0) {
            selectedTextView.setText(app.getClassList().get(0).getClassName());
            selectedClassList.add(app.getClassList().get(0).getClassId());
        } else if (!recipCacheId.equals("**NO CONTENT**")) {
            selectedTextView.setText(recipCacheName);
            selectedClassList.add(recipCacheId);
        }
        receiversChooseLayout = (RelativeLayout) findViewById(R.id.receiver_choose);
        receiversChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HomepageSendNoticeActivity.this, RecipentActivity.class);
                // recipCacheId is captured once when the screen is built, so a class saved by
                // setRecipients later is not passed here until the activity is created again.
                if (recipCacheId.equals("**NO CONTENT**") && app.getClassList().size() > 0) {
                    intent.putExtra("class_id", app.getClassList().get(0).getClassId());
                } else {
                    intent.putExtra("class_id", recipCacheId);
                }
                startActivityForResult(intent, 1);
            }
        });

        mSoftImmRelativeLayout.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListenner() {
            @Override
            public void onSizeChange(boolean isShow, int w, int h) {
                mIsSoftShow = isShow;
            }
        });

        // The adapter calls deleteAllAttaches when its last picture is removed, which resets the
        // draft back to having no attachment.
        callBack = new PicGridWithDeleteAdapter.DeleteCallBack() {
            @Override
            public void deleteAllAttaches() {
                hasDeleteAllPic();
            }

            @Override
            public void deleteAttaches() {
                mContentEdit.requestFocus();
            }
        };
    }

    /**
     * Pictures passed at launch are tagged 2 for album and 1 for camera; refreshPicAdapter then
     * appends the placeholder and creates the adapter on first use.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        from = intent.getStringExtra(FROM_TYPE);
        if (!TextUtils.isEmpty(from)) {
            if (FROM_ALBUM.equals(from)) {
                ProcessPics(intent, 2);
                mBottomComment.btnDimmed();
                refreshPicAdapter();
            } else if (FROM_CAMERA.equals(from)) {
                ProcessPics(intent, 1);
                mBottomComment.btnDimmed();
                refreshPicAdapter();
            }
        }
    }

    /**
     * Shared by both recording delete buttons: hides both recording layouts, clears from and
     * releases both audio views so the bottom buttons become usable again.
     */
    View.OnClickListener onDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mOnlyRecordLayout.setVisibility(View.GONE);
            mRecordLayout.setVisibility(View.GONE);
            from = "";
            resetAudio();
            mBottomComment.resetAllBtn();
        }
    };

    private void resetAudio() {
        singleAudioView.release();
        recordWithPic.release();
        mContentEdit.requestFocus();
    }

    private PicGridWithDeleteAdapter.DeleteCallBack callBack;

    public void hasDeleteAllPic() {
        from = "";
        mBottomComment.resetAllBtn();
        mContentEdit.requestFocus();
    }

    /**
     * When the activity is reused with new pictures, they are merged through the same path as a
     * result code of 30.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        getPicsProcess(intent);
        super.onNewIntent(intent);
    }

    /**
     * The URLS extra must be present, since the loop iterates it directly; each url becomes a
     * PicModel tagged with the given source and is appended after any existing entries.
     */
    private void ProcessPics(Intent data, int from) {

        ArrayList<String> urls = data.getStringArrayListExtra(URLS);
        PicModel picModel;
        for (String str : urls) {

            picModel = new PicModel();
            picModel.setFrom(from);
            picModel.setUrl(str);
            mPiclist.add(picModel);
        }
    }

    /**
     * Reads the recording extras, passes the intent to PostUtil.setRecordParam, and chooses the
     * layout: a non-blank record_image shows the combined picture-and-audio view, otherwise the
     * audio-only view.
     */
    private void getRecordProcess(Intent data) {
        mBottomComment.btnDimmed();

        recordImageUrl = data.getStringExtra("record_image");
        from = data.getStringExtra(FROM_TYPE);
        recordName = data.getStringExtra("record_name");
        recordUrl = data.getStringExtra("record_url");
        recordLength = data.getLongExtra("record_length", 0);

        PostUtil.setRecordParam(data);

        if (!StringUtil.isBlank(recordImageUrl)) {
            mOnlyRecordLayout.setVisibility(View.GONE);
            mRecordLayout.setVisibility(View.VISIBLE);
            recordWithPic.setAudioBackground(recordImageUrl, recordImageUrl);
            recordWithPic.initData(recordLength, recordName, recordUrl, true);
        } else {
            mOnlyRecordLayout.setVisibility(View.VISIBLE);
            mRecordLayout.setVisibility(View.GONE);
            singleAudioView.initData(recordLength, recordName, recordUrl, true);
        }
    }

    private String recordImageUrl;
    private String recordName;
    private String recordUrl;
    private long recordLength;

    /**
     * The trailing placeholder is removed first so the new pictures go before it;
     * refreshPicAdapter adds it back. For example three pictures plus placeholder and two new ones
     * give five pictures plus one placeholder.
     */
    private void getPicsProcess(Intent data) {
        mBottomComment.btnDimmed();
        from = data.getStringExtra(FROM_TYPE);

        if (mPiclist.size() > 0) {
            mPiclist.remove(mPiclist.size() - 1);
        }

        if (FROM_ALBUM.equals(from)) {
            ProcessPics(data, 2);
        } else if (FROM_CAMERA.equals(from)) {
            ProcessPics(data, 1);
        }
        refreshPicAdapter();

    }

    /**
     * Appends the add-tile placeholder, then either creates the adapter and click listener the
     * first time or just notifies the existing one.
     */
    private void refreshPicAdapter() {
        PicModel picModel = new PicModel();
        picModel.setFrom(0);
        mPiclist.add(picModel);
        if (mPicadapter == null) {
            mPicadapter = new PicGridWithDeleteAdapter(this, mPiclist, 3,callBack);
            mPicgrid.setAdapter(mPicadapter);
            mPicgrid.setOnItemClickListener(picgridItemclicklistener);
        } else {
            mPicadapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the pager result, tagging every picture as 2; this needs mPicadapter
     * to exist, which holds because request 110 is only started from a grid click. If only the
     * placeholder remains (count 1), the list is emptied and the draft returns to having no
     * attachment.
     */
    private void PicsShowProcess(Intent data) {

        mPiclist.clear();
        ProcessPics(data, 2);
        PicModel picModel = new PicModel();
        picModel.setFrom(0);
        mPiclist.add(picModel);
        mPicadapter.notifyDataSetInvalidated();

        if (mPicadapter.getCount() == 1) {
            mPiclist.clear();
            mPicadapter.notifyDataSetInvalidated();
            from = "";
            mBottomComment.resetAllBtn();
        }

        Util.getFocusable(mContentEdit);

    }

    //消息时间dialog对象
    private ChooseMessageDialog mChooseMsgDialog;
    
    /**
     * When the bottom view shows something other than the default time text, a time was already
     * chosen, so a choice dialog is shown first; otherwise the time picker opens directly.
     */
    public void setMessageTime() {
        HideKeyboard(mContentEdit);
        if (!mBottomComment.getTime().equals(getResources().getString(R.string.homepage_send_message_time))) {
            showMsgDialog();// 假如已经进行过时间选择 则点击后需要确定是否选择其他时间，否则直接弹出修改dialog
        } else {
            updateMessageTime();
        }
    }
    
    /**
     * Three options: pick a new time, just close, or clear the time, which empties selectedDate
     * and shows the empty value in the bottom view.
     */
    private void showMsgDialog() {
        showChooseMsgDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {//需要重新选择
                updateMessageTime();
                DialogUtil.cancelDialog(mChooseMsgDialog);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtil.cancelDialog(mChooseMsgDialog);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedDate = "";
                mBottomComment.setMsgTime(selectedDate);
                DialogUtil.cancelDialog(mChooseMsgDialog);
            }
        });
    }
    
    private void showChooseMsgDialog(DialogInterface.OnClickListener item1ClickListener,
            DialogInterface.OnClickListener item2ClickListener , DialogInterface.OnClickListener item3ClickListener ) {
        DialogUtil.cancelDialog(mChooseMsgDialog);
        mChooseMsgDialog = DialogUtil.createChooseMsgDialog(this, item1ClickListener, item2ClickListener, item3ClickListener);
        mChooseMsgDialog.show();
    }
    
    /**
     * The confirm handler joins the dialog's date and time with a space, rejects a moment not
     * after the current time by toasting and resetting the picker to the current hour and minute,
     * and otherwise shows the time and appends ":00" to selectedDate. On a ParseException the
     * dialog closes and selectedDate keeps the joined string without the suffix.
     */
    private void updateMessageTime() {// 显示通用消息时间选择器
        showChooseTimeDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {//点击确定按钮
                // Builds the chosen time as the dialog date, a space, then the dialog time.
                selectedDate = mChooseTimeDialog.getDate() + " "
                        + mChooseTimeDialog.getTime();
                try {
                    if (!(DateUtil.beyondCurrTime(selectedDate))) {
                        ToastUtil.showNoticeToast(HomepageSendNoticeActivity.this,
                                getResources().getString(R.string.before_curr_time));
                        mChooseTimeDialog.setChooseTime(true, DateUtil.getHour(), DateUtil.getMinute());
                    } else {
                        mBottomComment.setMsgTime(DateUtil.getDateTime(selectedDate));
                        selectedDate = selectedDate + ":00";
                        dialogInterface.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    dialogInterface.dismiss();
                }
            }
        }, true, getResources().getString(R.string.send_notice_title));
    }
    
    /**
     * Any previous time dialog is cancelled before a new one is built, so at most one is held in
     * mChooseTimeDialog; isToday comes from the bottom view's current selection.
     */
    private void showChooseTimeDialog(DialogInterface.OnClickListener leftClickListener,
            DialogInterface.OnClickListener rightClickListener, boolean flag, String title) {
        DialogUtil.cancelDialog(mChooseTimeDialog);
        boolean isToday = mBottomComment.isTodayTime();
        if (mBottomComment.getTime().equals(getResources().getString(R.string.homepage_send_message_time))) {
            mChooseTimeDialog = DialogUtil.createChooseTimeDialog(this, leftClickListener, rightClickListener, flag,
                    title, 20, 0, isToday);// 第一次弹出
        } else {
            mChooseTimeDialog = DialogUtil.createChooseTimeDialog(this, leftClickListener, rightClickListener, flag,
                    title, 20, 0, isToday);// 第二次及第二次以上弹出
        }
        mChooseTimeDialog.show();
    }

    private ChooseTimeDialog mChooseTimeDialog;

    private int mDay;
    private int mHour;
    private int mMinute;

    private void setTime(int day, int hour, int minute) {
        mDay = day;
        mHour = hour;
        mMinute = minute;
    }

    /**
     * Hides the soft keyboard only when the input method manager reports itself active, using the
     * view's application window token.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    private ChooseDialog mChooseDialog;

    /**
     * Cancels any earlier choose dialog before creating and showing the new one, so mChooseDialog
     * refers to the visible dialog.
     */
    private void showChooseDialog(String title, String leftBtn, String rightBtn,
            DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
        DialogUtil.cancelDialog(mChooseDialog);
        mChooseDialog = DialogUtil.createChooseDialog(this, title, leftBtn, rightBtn, leftClickListener,
                rightClickListener);
        mChooseDialog.show();
    }
    /**
     * Leaves immediately only when the trimmed text is empty and no attachment is marked in from;
     * otherwise a confirm dialog offers to keep editing or to finish.
     */
    private void quitView() {
        HideKeyboard(mContentEdit);
        if (mContentEdit.getText().toString().trim().equals("") && TextUtils.isEmpty(from)) {
            finish();
        } else {
            showChooseDialog(getResources().getString(R.string.homepage_send_sure_tips),
                    getResources().getString(R.string.send_cancel), getResources().getString(R.string.send_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //继续编写
                            DialogUtil.cancelDialog(mChooseDialog);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //放弃编写
                            DialogUtil.cancelDialog(mChooseDialog);
                            finish();
                        }
                    });
        }
    }

    /**
     * Always returns a single label with id 1, type 0 and tag 1, sent with every notice.
     */
    public ArrayList<FeedLabelModel> getLabels() {
        ArrayList<FeedLabelModel> flmodels = new ArrayList<FeedLabelModel>();
        FeedLabelModel flmodel = new FeedLabelModel();
        flmodel.setLabelId(1);
        flmodel.setLabelName("通知");
        flmodel.setLabelType(0);
        flmodel.setTag(1);
        flmodels.add(flmodel);
        return flmodels;
    }
    
    //上次选择的消息时间
    private String selectedDate;
    
    /**
     * 填充post内容
     */
    private void noticePost() {
        // Recipients, the SMS flag from the application and the chosen time are set on a fresh
        // PostUtil before sureProcess receives the labels, attachment source, picture list
        // including its placeholder, and the editor.
        PostUtil pu = new PostUtil();
        pu.setSelectedClassList(selectedClassList);
        pu.setSelectedUserList(selectedUserList);
        pu.setNotice(app.isAuthInfoSms());
        //设置上次选择的消息时间
        pu.setSelectedDate(selectedDate);
        pu.sureProcess(this, app, getLabels(), from, mPiclist, mContentEdit, "jx.upload.beforeinfo", true);
    }

    /**
     * 返回及确定按钮
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    quitView();
                    break;
                // setRecipients runs before noticePost, so the recipient cache is written on each
                // OK press regardless of what the post step does.
                case R.id.sure:
                    Util.hideKeyboardLayout(view);
                    setRecipients();//点击OK按钮设置或更新接收者
                    noticePost();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 图片区域点击响应事件
     */
    private AdapterView.OnItemClickListener picgridItemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any tile except the last opens the pager; the list passed to it skips entries with
            // from 0, so the placeholder is left out and picture indices match the grid positions.
            if (position != mPicadapter.getCount() - 1) {

                Util.setParentFocusable(post_scroll, mContentEdit);

                Intent intent = new Intent(HomepageSendNoticeActivity.this, AlbumPagerView.class);
                ArrayList<LocalFileModel> templist = new ArrayList<LocalFileModel>();
                for (PicModel model : mPiclist) {
                    LocalFileModel tempmodel = new LocalFileModel();
                    tempmodel.setFilePath(model.getUrl());
                    tempmodel.setSelect(true);
                    if (model.getFrom() != 0)
                        templist.add(tempmodel);
                }
                AlbumListModel.setList(templist);
                intent.putExtra("from", 2);
                intent.putExtra("image_index", position);
                startActivityForResult(intent, 110);
            } else {
                // The count includes the placeholder, so nine real pictures give a count of 10 and
                // trigger the limit toast.
                if (mPicadapter.getCount() > (9)) {
                    Toast.makeText(HomepageSendNoticeActivity.this, "您不能上传超过9张图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(HomepageSendNoticeActivity.this, AlbumView.class);
                    // The album may return up to the remaining slots: size minus one is the real
                    // count, so four pictures plus placeholder (size 5) allow 9 - 5 + 1 = 5 more.
                    intent.putExtra("maxnum", (9) - mPiclist.size() + 1);
                    intent.putExtra("from", AlbumView.FROM_SEND_NOTICE);
                    startActivityForResult(intent, 0);
                }
            }

        }
    };

    /**
     * 处理录音、图片及接收者选择的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 20 and 30 are handled whatever the request code was; the pager result needs
        // RESULT_OK with request 110, and the recipient result needs code 200 with request 1.
        mContentEdit.setCursorVisible(true);

        if (resultCode == 20) {
            getRecordProcess(data);
        } else if (resultCode == 30) {
            getPicsProcess(data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            PicsShowProcess(data);
        } else if (200 == resultCode && 1 == requestCode) {
            Bundle bundle = data.getExtras();
            String selectedNameString = bundle.getString("recipent");
            // Both lists are replaced by the ones from the result bundle rather than merged with
            // the earlier selection.
            selectedClassList = bundle.getStringArrayList("selectClassesId");
            selectedUserList = bundle.getStringArrayList("selectUsesId");
            selectedTextView.setText(selectedNameString);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存本次接收者为默认接收者
     */
    private void setRecipients() {
        // Caches only when exactly one class is selected and the recipient text has no 人
        // character; the id and name are written in two separate committed edits under keys
        // prefixed with the current user id.
        if (selectedClassList.size() == 1 && !selectedTextView.getText().toString().contains("人")) {
            // 只选择了一个班级 && 没有选人
            preference.edit().putString(app.getCurrentUser().getUserId() + "_recipent_class_id",
                    selectedClassList.get(0)).commit();
            preference.edit().putString(app.getCurrentUser().getUserId() + "_recipent_class_name",
                    this.selectedTextView.getText().toString()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the static recipient list held by RecipentListModel when this screen is
        // destroyed.
        if (RecipentListModel.getList() != null && RecipentListModel.getList().size() > 0) {
            RecipentListModel.getList().clear();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same leave-or-confirm logic as the back button, and the
        // method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            quitView();
        }
        
        return false;

    }
}
