/*
 * Collects a homework submission made of text with emoji and at most one kind of attachment
 * (pictures, a recording or a video), then hands everything to HomeworkCommitStepTwoView. The
 * shared field `from` records which attachment kind is present, and an empty value means none.
 * While an attachment exists, the three bottom buttons are greyed out, so the kinds cannot be
 * mixed. Picker and recorder screens report back through onActivityResult, where each result code
 * is handled in its own branch. An unfinished draft can be saved to and restored from CacheUtils
 * under a key built from the user and homework id. EventBus events delay the emoji panel until the
 * keyboard has closed, and close the screen once the later step reports success.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputHelper;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.adapters.PicGridWithDeleteAdapter;
import com.iflytek.eclass.emoji.EmojiData;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.emoji.Emojicon;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.MediaManager;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.models.HomeworkCommitCache;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.widget.AudioPlayView;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.InputMethodRelativeLayout;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.iflytek.utilities.shooting.MediaCheckUtil;
import com.iflytek.utilities.superEdit.ExpressionAdapter;
import com.iflytek.utilities.superEdit.ScrollLayout;
import com.tools.CacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.helper.StringUtil;

/*****
 * @description:提交作业
 */
public class HomeworkCommitView extends InsideActivity {
    private static final String TAG = HomeworkCommitView.class.getSimpleName();
    /**
     * Created at the end of initUI and handed to every PicGridWithDeleteAdapter; it must exist
     * before any adapter is built, including the one readInfoFromCache builds.
     */
    private PicGridWithDeleteAdapter.DeleteCallBack callBack;
    private ScrollView post_scroll_view;
    private LinearLayout post_scroll;
    
    /**
     * Result code set by onEventMainThread when FINISH_HOMEWORK_COMMIT arrives, just before the
     * activity finishes.
     */
    public static final int HOMEWORK_COMMIT_SUCCESS = 10;
    
    private TextView mHomeworkTitle;
    private EmojiEditTextView mContentEdit;
    
    private MyGridView mPicgrid;
    private PicGridWithDeleteAdapter mPicadapter;
    private ScrollLayout mScrollLayout;
    private LinearLayout mExplinear;
    
    private ImageView mVideoImg;
    private ImageView mEmotionImg;
    private ImageView mPicImg;
    private ImageView mRecorderImg;
    
    private TextView mCommitText;
    
    private InputMethodManager imm;
    // 判断页面是否被软键盘顶起的标记
    private boolean mIsSoftShow = false;
    /**
     * Its size-change listener is the only writer of mIsSoftShow, which the emoji button reads.
     */
    private InputMethodRelativeLayout mSoftImmRelativeLayout;
    
    // 图片相关定义
    public ArrayList<PicModel> mPiclist = new ArrayList<>();
    /**
     * The FROM_* values are stored in `from`; checkContent and the commit button treat any
     * non-empty value as "content present".
     */
    public static final String FROM_TYPE = "from_type";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_CAMERA = "from_camera";
    public static final String FROM_RECORD = "from_record";
    public static final String FROM_VIDEO = "from_video";
    /**
     * Reset to "" by the delete button, by hasDeleteAllPic and when the picture viewer returns no
     * pictures, and this re-enables the bottom buttons.
     */
    public String from = "";
    /**
     * Extra key for the list of picture paths returned by the album, camera and picture viewer
     * screens.
     */
    public static final String URLS = "urls";
    
    // 录音相关定义
    private LinearLayout mOnlyRecordLayout;
    private LinearLayout mRecordLayout;
    private RelativeLayout mVideoLayout;
    private ImageView mVideoPlayImage;
    private AudioPlayView singleAudioView;
    private AudioPlayView recordWithPic;
    private String recordName;
    private String recordImageUrl;
    private String recordUrl;
    private long recordLength;
    /**
     * Set only for homework type 5 when the recorder is opened; path plus name is the file checked
     * on return and later sent as recordOralUrl.
     */
    private String recordSpxPath;
    private String recordSpxName;
    
    /**
     * Derived from videoUrl by replacing its last four characters with ".png", e.g. "/v/clip.mp4"
     * becomes "/v/clip.png".
     */
    private String videoPreviewUrl;
    private int videoLength;
    private String videoUrl;
    private ImageView mVideoPreviewImage;
    private TextView mVideoLengthText;
    private LinearLayout mVideoDeleteImg;
    private ImageView mOnlyRecordDeleteImg;
    private ImageView mRecordDeleteImg;
    
    private ChooseDialog mChooseDialog;
    private EClassApplication app;
    private CacheUtils cacheUtils;
    /**
     * Draft cache key, built in onCreate once the user and homework id are known.
     */
    private String cache_name;
    
    private final int MAXCONTENT = 500;// 编辑内容的最大数量
    
    /**
     * Intent extra keys read in onCreate and forwarded unchanged to the next step.
     */
    public static final String NAME_HOMEWORK_ID = "homeworkId";
    public static final String NAME_HOMEWORK_TYPE = "homeworkType";
    
    private int mHomeworkType;
    private int mMediaHomeworkId;
    
    /**
     * Emojis per page; it is a float so the division in initXrxEditUtil keeps its fraction for
     * Math.ceil.
     */
    private static final float APP_PAGE_SIZE = 24.0f;
    
    /**
     * Set true only when a cached draft was restored; leaving then always asks whether to save,
     * even if nothing remains.
     */
    private boolean isInEditMode = false;// 判断是否处于编辑模式
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_commit);
        // From KitKat on, InputHelper is attached with the content editor as its focus target.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            InputHelper bugWork = InputHelper.assistActivity(HomeworkCommitView.this);
            bugWork.setTarget(new InputHelper.FocusTarget() {
                @Override
                public View getFocusView() {
                    return mContentEdit;
                }
            });
        }
        // Registered before any event can be posted; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (EClassApplication) getApplication();
        cacheUtils = AppContext.getInstance().getCacheUtils();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        // Missing extras give type 0 and id -1, so the cache key then ends in "_-1".
        mHomeworkType = getIntent().getIntExtra(NAME_HOMEWORK_TYPE, 0);
        mMediaHomeworkId = getIntent().getIntExtra(NAME_HOMEWORK_ID, -1);
        // Example: user id "u7" and homework id 42 give the key "stu_homework_u7_42".
        cache_name = "stu_homework_" + app.getCurrentUser().getUserId() + "_" + mMediaHomeworkId;
        // Order matters: initUI must find the views and create callBack before initXrxEditUtil
        // fills mScrollLayout and readInfoFromCache restores attachments into them.
        initUI();
        
        initXrxEditUtil(this);
        readInfoFromCache();
    }
    
    public void initUI() {
        mSoftImmRelativeLayout = (InputMethodRelativeLayout) findViewById(R.id.softImm_relayout);
        mCommitText = (TextView) findViewById(R.id.next_step);
        
        // 表情，图片，录音
        mEmotionImg = (ImageView) findViewById(R.id.img_emotion);
        mPicImg = (ImageView) findViewById(R.id.img_pic);
        mRecorderImg = (ImageView) findViewById(R.id.img_recorder);
        mPicgrid = (MyGridView) findViewById(R.id.picgrid);
        mExplinear = (LinearLayout) findViewById(R.id.explinear);
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
        mContentEdit = (EmojiEditTextView) findViewById(R.id.post_description);
        mHomeworkTitle = (TextView) findViewById(R.id.title);
        
        // 录音相关
        singleAudioView = (AudioPlayView) findViewById(R.id.single_audio_view);
        mOnlyRecordLayout = (LinearLayout) findViewById(R.id.attchments_only_record_layout);
        mRecordLayout = (LinearLayout) findViewById(R.id.attchments_record_layout);
        recordWithPic = (AudioPlayView) findViewById(R.id.record_with_pic);
        
        // 视频相关
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoPreviewImage = (ImageView) findViewById(R.id.video_preview_img);
        mVideoPlayImage = (ImageView) findViewById(R.id.video_play_btn);
        mVideoImg = (ImageView) findViewById(R.id.img_video);
        mVideoLengthText = (TextView) findViewById(R.id.video_length);
        
        // 删除
        mOnlyRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record);
        mRecordDeleteImg = (ImageView) findViewById(R.id.btn_delete_record_img);
        mVideoDeleteImg = (LinearLayout) findViewById(R.id.btn_delete_video_img);
        mOnlyRecordDeleteImg.setOnClickListener(onDeleteListener);
        mRecordDeleteImg.setOnClickListener(onDeleteListener);
        mVideoDeleteImg.setOnClickListener(onDeleteListener);
        
        post_scroll = (LinearLayout) findViewById(R.id.post_scroll);
        post_scroll_view = (ScrollView) findViewById(R.id.feed_post_scroll);
        
        recordWithPic.setFocusView(post_scroll, mContentEdit);
        singleAudioView.setFocusView(post_scroll, mContentEdit);
        
        // Touching the scroll view while it is scrolled to the top gives the editor focus;
        // returning false lets the scroll view still handle the touch.
        post_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getScrollY() == 0) {
                    mContentEdit.requestFocus();
                }
                return false;
            }
        });
        // Titles longer than six characters are cut, e.g. an eight-character title shows its first
        // six followed by "..".
        String title = Util.Str2Unicode(getIntent().getStringExtra("homeworkTitle"));
        if (title.length() > 6) {
            title = title.substring(0, 6) + "..";
        }
        mHomeworkTitle.setText(title);
        mCommitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every type except 1 is blocked until a recording has set recordUrl; after that,
                // trimmed text or any attachment in `from` is enough to continue.
                if (mHomeworkType != 1 && recordUrl == null) {
                    ToastUtil.showNoticeToast(HomeworkCommitView.this, getResources().getString(R.string.homework_oral_tips));
                } else if (!mContentEdit.getText().toString().trim().equals("") || !from.equals("")) {
                    startCommitStepTwoActivity();
                } else {
                    ToastUtil.showNoticeToast(HomeworkCommitView.this, getResources().getString(R.string.enter_homework_content));
                }
                
            }
        });
        mEmotionImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the emoji panel. If the keyboard is up, it is hidden and SMILE_SHOW is
                // posted, so onEventAsync shows the panel after a short delay instead of
                // immediately.
                if (mExplinear.getVisibility() == View.VISIBLE) {
                    mExplinear.setVisibility(View.GONE);
                } else if (mExplinear.getVisibility() == View.GONE) {
                    if (mIsSoftShow) {
                        imm.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.SMILE_SHOW));
                    } else {
                        mExplinear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mPicImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 从相册/新建图片
                Intent intent = new Intent(HomeworkCommitView.this, AlbumView.class);
                intent.putExtra("from", 8);
                if (mPiclist.size() > 0) {
                    // The list size includes the trailing add tile, e.g. three pictures plus the
                    // tile give 4 and allow 6 more; an empty list sends no limit.
                    intent.putExtra("maxnum", 10 - mPiclist.size());// 限制数量
                }
                startActivityForResult(intent, 0);
            }
        });
        mRecorderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeworkCommitView.this, MediaRecordView.class);
                intent.putExtra("from", 7);
                // For type 5 a fresh timestamped .spx name is made on every recorder launch, and
                // its full path goes to the recorder as evaluate_path.
                if (mHomeworkType == 5) {
                    FileUtil.checkFileDirOrMk(AppConstants.RECORD_PATH);
                    recordSpxPath = AppConstants.RECORD_PATH;
                    recordSpxName = "record_" + System.currentTimeMillis() + ".spx";
                    Bundle bundle = new Bundle();
                    bundle.putString("evaluate_path", recordSpxPath + recordSpxName);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, 0);
            }
        });
        mVideoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.setParentFocusable(post_scroll, mContentEdit);
                // The shooting screen opens only if MediaCheckUtil reports the camera usable;
                // otherwise an error toast is shown.
                if (MediaCheckUtil.isCameraCanUse()) {
                    Intent intent = new Intent(HomeworkCommitView.this, ShootingView.class);
                    intent.putExtra("from", 7);
                    startActivityForResult(intent, 0);
                } else {
                    ToastUtil.showErrorToast(HomeworkCommitView.this, getResources().getString(R.string.record_movie_no_permission));
                }
                
            }
        });
        mSoftImmRelativeLayout.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListenner() {
            @Override
            public void onSizeChange(boolean isShow, int w, int h) {
                mIsSoftShow = isShow;
            }
        });
        mVideoPlayImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Any exception from starting playback is reported as the no_file toast.
                try {
                    MediaManager.getManager(HomeworkCommitView.this)
                            .startVideoPlayer(videoUrl);
                } catch (Exception e) {
                    ToastUtil.showErrorToast(HomeworkCommitView.this, getResources()
                            .getString(R.string.no_file));
                }
            }
        });
        mContentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContentEdit.setCursorVisible(true);
            }
        });
        
        // Type 5 greys out the video and picture buttons and leaves only the recorder usable.
        if (mHomeworkType == 5) {
            mContentEdit.setHint(getResources().getString(R.string.homework_oral_hint));
            onlyShowRecordBtn();
        }
        // deleteAllAttaches runs once the grid's last picture is removed and clears `from`;
        // deleteAttaches only returns focus to the editor.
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
     * Leaves the recorder button as it is; only the picture and video buttons are disabled.
     */
    private void onlyShowRecordBtn() {
        mVideoImg.setClickable(false);
        mVideoImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_vedio_dis));
        mPicImg.setClickable(false);
        mPicImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_dis));
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Rebuilds the picture list from an incoming intent. The last element of mPiclist is the
        // add tile (from 0), so it is removed, album paths are appended as from 2, and a new tile
        // is added, e.g. [p1, tile] plus [p2] becomes [p1, p2, tile].
        setBottomButtonClickable(false);
        from = intent.getStringExtra(FROM_TYPE);
        if (mPiclist.size() > 0) {
            mPiclist.remove(mPiclist.size() - 1);
        }
        if (FROM_ALBUM.equals(from)) {
            ArrayList<String> urls = intent.getStringArrayListExtra(URLS);
            for (String str : urls) {
                PicModel model = new PicModel();
                model.setFrom(2);
                model.setUrl(str);
                mPiclist.add(model);
            }
        }
        
        PicModel add = new PicModel();
        add.setFrom(0);
        mPiclist.add(add);
        // A new adapter is created and the item listener set again each time rather than notifying
        // the old adapter.
        mPicadapter = new PicGridWithDeleteAdapter(HomeworkCommitView.this, mPiclist, 2, callBack);
        mPicgrid.setAdapter(mPicadapter);
        mPicgrid.setOnItemClickListener(picgridItemclicklistener);
        
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mContentEdit.setCursorVisible(true);
        // Dispatch is by result code: 20 is a returned recording, 30 album or camera pictures, 110
        // with RESULT_OK the picture viewer, 40 a video.
        if (20 == resultCode) {
            // 录音完成跳转回来
            if (mHomeworkType == 5 || mHomeworkType == 5) {
                File spxFile = new File(recordSpxPath + recordSpxName);
                if (!spxFile.exists()) {
                    ToastUtil.showNoticeToast(HomeworkCommitView.this, "音频转化失败，请重新录音！");
                    return;
                }
            }
            
            setBottomButtonClickable(false);
            recordImageUrl = data.getStringExtra("record_image");
            from = data.getStringExtra("from_type");
            recordName = data.getStringExtra("record_name");
            recordUrl = data.getStringExtra("record_url");
            recordLength = data.getLongExtra("record_length", 0);
            
            // With a cover image the recording is shown in the picture-backed player; otherwise
            // the plain audio view is shown and the other layout hidden.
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
        } else if (30 == resultCode) {
            // 相册/拍照完成跳转回来
            setBottomButtonClickable(false);
            
            from = data.getStringExtra(FROM_TYPE);
            
            if (mPiclist.size() > 0) {
                mPiclist.remove(mPiclist.size() - 1);
            }
            
            // Album pictures are tagged from 2 and camera pictures from 1; the grid click handler
            // relies on the tile being the only from 0 entry.
            if (FROM_ALBUM.equals(from)) {
                ArrayList<String> urls = data.getStringArrayListExtra(URLS);
                for (String str : urls) {
                    PicModel model = new PicModel();
                    model.setFrom(2);
                    model.setUrl(str);
                    mPiclist.add(model);
                }
            } else if (FROM_CAMERA.equals(from)) {
                ArrayList<String> urls = data.getStringArrayListExtra(URLS);
                for (String str : urls) {
                    PicModel model = new PicModel();
                    model.setFrom(1);
                    model.setUrl(str);
                    mPiclist.add(model);
                }
            }
            PicModel add = new PicModel();
            add.setFrom(0);
            mPiclist.add(add);
            mPicadapter = new PicGridWithDeleteAdapter(HomeworkCommitView.this, mPiclist, 2,
                    callBack);
            mPicgrid.setAdapter(mPicadapter);
            mPicgrid.setOnItemClickListener(picgridItemclicklistener);
        } else if (resultCode == RESULT_OK && requestCode == 110) {
            // 在查看图片中删除图片后回到此页面
            mPiclist.clear();
            // The viewer returns the surviving paths; all are rebuilt as from 2, and the list is
            // changed in place so the existing adapter sees it on notify.
            ArrayList<String> urls = data.getStringArrayListExtra(URLS);
            for (String str : urls) {
                PicModel model = new PicModel();
                model.setFrom(2);
                model.setUrl(str);
                mPiclist.add(model);
            }
            PicModel add = new PicModel();
            add.setFrom(0);
            mPiclist.add(add);
            mPicadapter.notifyDataSetInvalidated();
            // A count of 1 means only the add tile is left, so the list is emptied, `from` cleared
            // and the bottom buttons enabled again.
            if (mPicadapter.getCount() == 1) {
                mPiclist.clear();
                mPicadapter.notifyDataSetInvalidated();
                // 没有图片时需要打开底部按钮
                from = "";
                setBottomButtonClickable(true);
            }
            
            // With five or fewer grid items, focus is handed back to the editor through
            // Util.getFocusable.
            if (mPicadapter.getCount() <= 5) {
                Util.getFocusable(mContentEdit);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 40) {
            mVideoLayout.setVisibility(View.VISIBLE);
            setBottomButtonClickable(false);
            from = data.getStringExtra(FROM_TYPE);
            videoUrl = data.getStringExtra("videoUrl");
            // Example: "/v/a.mp4" gives the preview "/v/a.png", which is decoded straight from
            // disk.
            videoPreviewUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".png";
            videoLength = data.getIntExtra("time", 0);
            mVideoPreviewImage.setImageBitmap(BitmapFactory.decodeFile(videoPreviewUrl));
            // Milliseconds are rounded to whole seconds, e.g. 4600 shows as 5.
            mVideoLengthText.setText("时长" + Math.round(videoLength / 1000.0) + "''");
            mContentEdit.requestFocus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * @param b 底部按钮是否可点击
     */
    private void setBottomButtonClickable(boolean b) {
        // true enables all three buttons with their selector icons; false disables them all with
        // the greyed icons.
        if (b) {
            mRecorderImg.setClickable(true);
            mRecorderImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_selector));
            mPicImg.setClickable(true);
            mPicImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_selector));
            mVideoImg.setClickable(true);
            mVideoImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_video_selector));
        } else {
            mRecorderImg.setClickable(false);
            mRecorderImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_dis));
            mVideoImg.setClickable(false);
            mVideoImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_vedio_dis));
            mPicImg.setClickable(false);
            mPicImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_dis));
        }
    }
    
    /**
     * Called through callBack after the last picture is deleted, so any attachment kind can be
     * chosen again.
     */
    public void hasDeleteAllPic() {
        from = "";
        setBottomButtonClickable(true);
        mContentEdit.requestFocus();
    }
    
    /**
     * Splits the emoji set into pages of APP_PAGE_SIZE, e.g. 50 emojis give ceil(50 / 24.0) = 3
     * pages. Each page is a six-column grid whose adapter gets its page index, and all pages share
     * itemclicklistener.
     */
    public void initXrxEditUtil(Context context) {
        List<Emojicon> emojiList = Arrays.asList(EmojiData.DATA);
        int PageCount = (int) Math.ceil(emojiList.size() / APP_PAGE_SIZE);
        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(context);
            appPage.setAdapter(new ExpressionAdapter(context, emojiList, i));
            appPage.setNumColumns(6);
            appPage.setVerticalSpacing(5);
            appPage.setOnItemClickListener(itemclicklistener);
            mScrollLayout.addView(appPage);
        }
        mScrollLayout.setTagImage((ImageView) findViewById(R.id.page));
    }
    
    /*****
     * @description:因有软键盘，所有进行一个小小的延迟
     */
    public void onEventAsync(BaseEvents event) throws InterruptedException, IOException {
        // Under EventBus's onEventAsync convention this runs off the main thread, so the 100 ms
        // sleep does not block the UI; the view change is posted back with runOnUiThread.
        switch (event.getType()) {
            case EventsConfig.SMILE_SHOW:
                Thread.sleep(100); // 延迟0.1秒 以免软键盘未收起 图标就显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mExplinear.setVisibility(View.VISIBLE);
                    }
                });
                break;
            default:
                break;
        }
    }
    
    /**
     * Receives every BaseEvents on the main thread; only FINISH_HOMEWORK_COMMIT is acted on, and
     * other types are ignored here as in onEventAsync.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            case EventsConfig.FINISH_HOMEWORK_COMMIT:
                // 返回给作业发布页面,提醒作业发表成功
                setResult(HOMEWORK_COMMIT_SUCCESS);
                this.finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * A restored draft always triggers the save prompt; otherwise the screen closes silently when
     * checkContent reports nothing entered, and prompts when something was entered.
     */
    private void quitView() {
        if (isInEditMode) {
            showSaveDialog();
        } else {
            if (checkContent()) {
                finish();
            } else {
                showSaveDialog();
            }
        }
    }
    
    /**
     * Left button discards the cached draft and right button saves the current state; both dismiss
     * the dialog and finish.
     */
    private void showSaveDialog() {
        showChooseDialog(getString(R.string.save_cur_content_tip), getString(R.string.not_save),
                getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteInfoCache();
                        DialogUtil.cancelDialog(mChooseDialog);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveInfoToCache();
                        DialogUtil.cancelDialog(mChooseDialog);
                        finish();
                    }
                });
    }
    
    /**
     * Only the back id is handled: the keyboard is hidden, then the same quit logic as the
     * hardware back key runs.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case (R.id.back):
                // 回退
                imm.hideSoftInputFromWindow(HomeworkCommitView.this.getCurrentFocus()
                        .getWindowToken(), 0);
                
                quitView();
                break;
        
        }
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to quitView; any other key returns false without
        // reaching the superclass handler.
        boolean ishandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitView();
            ishandled = true;
        }
        return ishandled;
    }
    
    /**
     * @return 检查添加的内容是否为空
     */
    public boolean checkContent() {
        // Returns true when nothing is entered: trimmed text empty and no attachment recorded in
        // `from`.
        boolean isEmpty = false;
        if (mContentEdit.getText().toString().trim().equals("") && from.equals("")) {
            isEmpty = true;
        }
        return isEmpty;
    }
    
    private void showChooseDialog(String title, String lefttext, String righttext,
            DialogInterface.OnClickListener leftClickListener,
            DialogInterface.OnClickListener rightClickListener) {
        // Any earlier dialog is cancelled first, so mChooseDialog refers to the only dialog on
        // screen.
        DialogUtil.cancelDialog(mChooseDialog);
        mChooseDialog = DialogUtil.createChooseDialog(this, title, lefttext, righttext,
                leftClickListener, rightClickListener);
        mChooseDialog.show();
    }
    
    private void startCommitStepTwoActivity() {
        Intent intent = new Intent(HomeworkCommitView.this, HomeworkCommitStepTwoView.class);
        // 添加内容
        intent.putExtra("content", mContentEdit.getText().toString().trim());
        // 给出标记写明从哪儿传来值的
        intent.putExtra("from", from);
        // 录音-特殊处理 如果为ORAL 则传入录音地址,
        intent.putExtra("recordImageUrl", recordImageUrl);
        // Types 5 and 6 also send the .spx path as recordOralUrl; all types send recordUrl.
        if (mHomeworkType == 5 || mHomeworkType == 6) {
            intent.putExtra("recordOralUrl", recordSpxPath + recordSpxName);
            intent.putExtra("recordUrl", recordUrl);
        } else {
            intent.putExtra("recordUrl", recordUrl);
        }
        intent.putExtra("recordLength", recordLength);
        // 添加视频相关
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoPreviewUrl", videoPreviewUrl);
        intent.putExtra("videoLength", videoLength);
        
        // These values come from this screen's own launch intent and are passed through unchanged.
        intent.putExtra("homeworkIds", getIntent().getStringExtra("homeworkIds"));
        intent.putExtra("homeworktitle", getIntent().getStringExtra("homeworkTitle"));
        intent.putExtra("pubLevel", getIntent().getIntExtra("pubLevel", 0));
        intent.putExtra("userId", getIntent().getStringExtra("userId"));
        // 传入作业类型
        intent.putExtra(NAME_HOMEWORK_TYPE, mHomeworkType);
        // 传入媒体作业ID
        intent.putExtra(NAME_HOMEWORK_ID, mMediaHomeworkId);
        Bundle bundle = new Bundle();
        // The picture list is sent as is, so it still ends with the add tile when pictures exist.
        bundle.putSerializable("picList", mPiclist);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Snapshots every field readInfoFromCache restores; the picture list is stored with its add
     * tile, so restoring needs no tile re-added.
     */
    private void saveInfoToCache() {
        HomeworkCommitCache model = new HomeworkCommitCache();
        model.setContent(mContentEdit.getText().toString().trim());
        model.setFrom(from);
        model.setPicList(mPiclist);
        model.setRecordImageUrl(recordImageUrl);
        model.setRecordUrl(recordUrl);
        model.setRecordLength(recordLength);
        // The .spx name and path are cached only for type 5.
        if (mHomeworkType == 5 || mHomeworkType == 5) {
            model.setRecordSpxName(recordSpxName);
            model.setRecordSpxPath(recordSpxPath);
        }
        
        model.setVideoUrl(videoUrl);
        model.setVideoPreviewUrl(videoPreviewUrl);
        model.setVideoLength(videoLength);
        cacheUtils.saveObject(model, cache_name);
    }
    
    private void deleteInfoCache() {
        cacheUtils.deleteCache(cache_name);
    }
    
    private void readInfoFromCache() {
        // A null result means no draft exists, and the screen stays in its fresh state.
        HomeworkCommitCache model = (HomeworkCommitCache) cacheUtils.readObject(cache_name);
        if (model != null) {
            isInEditMode = true;
            String content = model.getContent() == null ? "" : model.getContent();
            mContentEdit.setText(content);
            mContentEdit.setSelection(content.length());
            from = model.getFrom();
            // The restored list replaces mPiclist; an adapter is built from it only when `from` is
            // album or camera.
            mPiclist = model.getPicList();
            recordImageUrl = model.getRecordImageUrl();
            recordUrl = model.getRecordUrl();
            recordLength = model.getRecordLength();
            videoUrl = model.getVideoUrl();
            videoPreviewUrl = model.getVideoPreviewUrl();
            videoLength = model.getVideoLength();
            recordSpxName = model.getRecordSpxName();
            recordSpxPath = model.getRecordSpxPath();
            
            // Only the attachment named by `from` is redrawn, and the bottom buttons are greyed
            // out so no second kind can be added.
            if (FROM_RECORD.equals(from)) {
                // 恢复录音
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
                setBottomButtonClickable(false);
            } else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) {
                mPicadapter = new PicGridWithDeleteAdapter(HomeworkCommitView.this, mPiclist, 2,
                        callBack);
                mPicgrid.setAdapter(mPicadapter);
                mPicgrid.setOnItemClickListener(picgridItemclicklistener);
                setBottomButtonClickable(false);
            } else if (FROM_VIDEO.equals(from)) {
                mVideoLayout.setVisibility(View.VISIBLE);
                mVideoPreviewImage.setImageBitmap(BitmapFactory
                        .decodeFile(videoPreviewUrl));
                mVideoLengthText
                        .setText("时长" + Math.round(videoLength / 1000.0)
                                + "''");
                setBottomButtonClickable(false);
            }
        }
    }
    
    /**
     * Shared by the three delete buttons: it hides the recording and video layouts regardless of
     * which was tapped, stops both players and clears `from`.
     */
    OnClickListener onDeleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mOnlyRecordLayout.setVisibility(View.GONE);
            mRecordLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            from = "";
            // 停掉播放器，如果还在播放
            singleAudioView.release();
            recordWithPic.release();
            
            mContentEdit.requestFocus();
            // Type 5 re-enables only the recorder and clears recordUrl, so the commit check asks
            // for a new recording.
            if (mHomeworkType != 5) {
                setBottomButtonClickable(true);
            } else {
                mRecorderImg.setClickable(true);
                mRecorderImg.setImageDrawable(getResources().getDrawable(
                        R.drawable.ico_recorder_selector));
                recordUrl = null;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DialogUtil.cancelDialog(mChooseDialog);
    }
    
    /**
     * Makes the scroll container non-focusable so the editor can take focus.
     */
    public void setChildFocusable() {
        post_scroll.setFocusable(false);
        post_scroll.setFocusableInTouchMode(false);
        mContentEdit.setFocusable(true);
    }
    
    private AdapterView.OnItemClickListener picgridItemclicklistener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any position but the last opens the viewer. The tile is left out by skipping from 0
            // entries, the list goes through AlbumListModel, and the result comes back as request
            // 110.
            if (position != mPicadapter.getCount() - 1) {
                Intent intent = new Intent(HomeworkCommitView.this, AlbumPagerView.class);
                ArrayList<LocalFileModel> templist = new ArrayList<>();
                for (PicModel model : mPiclist) {
                    LocalFileModel tempmodel = new LocalFileModel();
                    tempmodel.setFilePath(model.getUrl());
                    tempmodel.setSelect(true);
                    if (model.getFrom() != 0) {
                        templist.add(tempmodel);
                    }
                    
                }
                AlbumListModel.setList(templist);
                intent.putExtra("from", 2);
                intent.putExtra("image_index", position);
                startActivityForResult(intent, 110);
            } else {
                // The count includes the add tile, so above 9 means nine pictures already;
                // otherwise, e.g., four pictures plus the tile give 5 and allow 5 more.
                if (mPicadapter.getCount() > 9) {
                    ToastUtil.showErrorToast(HomeworkCommitView.this, "您不能上传超过9张图片");
                } else {
                    Intent intent = new Intent(HomeworkCommitView.this, AlbumView.class);
                    intent.putExtra("maxnum", 9 - mPiclist.size() + 1);// 为个数+一张新增的
                    intent.putExtra("from", 8);
                    startActivityForResult(intent, 0);
                }
            }
        }
    };
    
    /*****
     * @description:表情
     */
    public AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tagless cell is the delete key: a synthetic key-down KEYCODE_DEL is dispatched so
            // the editor removes text as a hardware key would.
            if (view.getTag() == null) {
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                mContentEdit.dispatchKeyEvent(event);
            } else {
                // The emoji is inserted at the cursor and the cursor moved past it, e.g. start 3
                // with a two-character emoji gives 5; if setSelection throws, it falls back to
                // 140.
                Editable et = mContentEdit.getText();
                int start = mContentEdit.getSelectionStart();
                Emojicon emojObj = (Emojicon) view.getTag();
                et.insert(start, emojObj.getEmoji());
                mContentEdit.setText(et);
                try {
                    mContentEdit.setSelection(start
                            + ((Emojicon) view.getTag()).getEmoji().length());
                } catch (Exception e) {
                    mContentEdit.setSelection(140);
                }
            }
        }
    };
}
