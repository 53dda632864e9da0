/*
 * Runs a screen where a student records a spoken answer to an oral homework item, plays it back,
 * records again, and moves on to a commit step. Taps go through audioImple, and opType decides
 * what a tap does: 0 records, 1 is recording, 2 is ready to play, 3 is playing. Recording is
 * started and stopped through RecordHandler. RecorderManager then calls the IRecorderListener
 * methods (onStart, onRecordData, onFinished, onError), which write the same PCM data to an AAC
 * file and a Speex file and post messages back for UI updates. Leaving with a usable recording
 * offers to save its paths to a per-user, per-homework cache, which onCreate restores.
 */
package com.iflytek.eclass.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.record.AudioPlayManager;
import com.iflytek.eclass.media.record.IflyAudioPlay;
import com.iflytek.eclass.media.record.RecordSettingAdapter;
import com.iflytek.eclass.models.HomeworkCommitCache;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.recinbox.bl.dal.AacFileWriter;
import com.iflytek.recinbox.bl.dal.SpeexFileWriter;
import com.iflytek.recinbox.bl.record.IRecorderListener;
import com.iflytek.recinbox.bl.record.RecordParams;
import com.iflytek.recinbox.bl.record.RecorderManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.RoundProgressBar;
import com.tools.CacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeworkOralSubmitView extends InsideActivity implements IRecorderListener {
    private EClassApplication app;
    public static final String FROM_RECORD = "from_record";
    private HomeworkOralSubmitView ctx;
    private TextView headerTitle;
    private ImageView recordOPBtn;//开始录音按钮
    private ImageView recordImgBg;//录音时圆形按钮变化背景动画
    private ImageView recordImgBgCopy;
    private ImageView recordStopBtn;//播放按钮
    private TextView recordOPName;//操作按钮
    private TextView tvOralContent;//内容
    private FrameLayout recordIngFrameLayout;//录音时中间大的小喇叭按钮
    private FrameLayout stopFrameLayout;//播放时按钮
    private FrameLayout recordRedoLayout;//重做按钮
    private TextView recordLengthView;//录音长度

    private TextView okBtn;
    private IflyAudioPlay audio;
    private String fileName;//录音名称
    private int opType = 0;// 按钮类型，0：录音，1：录音中，2:播放，3:播放中
    /**
     * Divisor for volume samples in onVolumeUi; a sample of 10000 gives rate 0.5, and anything
     * above 20000 is clamped to 1.
     */
    private double MAX_VOL = 20000;// 最大音量
    private RoundProgressBar playProgress;//播放进度
    private Resources res;
    public final static String TAG = "HomeworkOralSubmitView";
    private Dialog mChooseDialog;
    private String mEvaluateFilePath;// 评测人机对话的录制文件
    private RecorderManager mRecorder; // 录音管理
    private Handler mRecordHandler; // 录音handler
    /**
     * Milliseconds between handling MSG_START_OK and MSG_FINISH, set in onMsgFinish; it also sets
     * the playback speed of progressRunnable.
     */
    private long recordLength = 0;//录音长度
    /**
     * Full path of the AAC file, set by getAudioFile when recording starts, cleared on re-record,
     * and passed on to the commit step and the cache.
     */
    private String recordUrl = "";//录音url
    private int MIN_RECORD_LENGTH = 2000;// 最少录制时间，单位为毫秒
    private int MAX_RECORD_LENGTH = 120000;// 最长录制时间，单位为毫秒

    private AacFileWriter mAacFile;
    private SpeexFileWriter mSpeexFile;
    /**
     * Stays 0 until MSG_START_OK is handled, so onMsgFinish can tell that a recording never really
     * began.
     */
    private long mBeginTime; // 录音开始时间
    private String recordSpxName;
    private String recordSpxPath;

    /**
     * Main-thread handler that schedules progressRunnable every 100 ms during playback.
     */
    Handler handle = new Handler();
    private int homeworkId = -1;
    private String evaluateContent = "";
    private String homeworkTitle = "";
    private static final int MSG_START_RECORD = 10;
    private static final int MSG_STOP_RECORD = 11;
    private static final int MSG_VOLUME = 12;
    private static final int MSG_START_OK = 13;
    private static final int MSG_START_ERROR = 14;
    private static final int MSG_FINISH = 15;
    private boolean isInEditMode = false;
    /**
     * Cache key built in onCreate, for example "stu_homework_42_7" for user 42 and homework 7.
     */
    private String cache_name;
    private CacheUtils cacheUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EClassApplication) getApplicationContext();
        ctx = this;
        // res must be set before initView, because setNextBtnEnabled reads colours from it.
        res = getResources();
        cacheUtils = AppContext.getInstance().getCacheUtils();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.homework_oral_submit_view);
        if (getIntent() != null) {
            // A missing extra leaves homeworkId at -1, so the cache key then ends in "_-1".
            homeworkId = getIntent().getIntExtra(KEY_HOMEWORK_ID, -1);
            evaluateContent = getIntent().getStringExtra(KEY_EVALUATE_CONTENT);
            homeworkTitle = getIntent().getStringExtra(KEY_HOMEWORK_TITLE);
        } else {
            finish();
        }
        cache_name = "stu_homework_" + app.getCurrentUser().getUserId() + "_" + homeworkId;
        // Must come before readInfoFromCache, which changes these views and calls
        // setNextBtnEnabled on okBtn.
        initView();
        // Stops any audio that is still playing from either player before this screen starts
        // recording.
        IflyAudioPlay.getInstansce(this).stopPlay();
        AudioPlayManager.getManager().stop();
        mRecorder = RecorderManager.getInstance();
        // Built on the main thread, so every recorder message is handled there and may touch
        // views.
        mRecordHandler = new RecordHandler(this);
        // Lets onEventMainThread receive the finish event; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // 从缓存里面读取录音信息
        readInfoFromCache();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        findViewById(R.id.ll_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitView();
                    }
                });
        okBtn = (TextView) this.findViewById(R.id.tv_operate);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        // The next step stays disabled until onMsgFinish or a cache restore yields a recording
        // long enough to submit.
        setNextBtnEnabled(false);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(homeworkTitle);

        recordOPBtn = (ImageView) findViewById(R.id.record_op_btn);
        recordOPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioImple();
            }
        });

        stopFrameLayout = (FrameLayout) findViewById(R.id.record_stop_layout);
        recordStopBtn = (ImageView) findViewById(R.id.record_stop_btn);

        recordStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 2 this starts playback; in any other state stopPlay is called, and it
                // acts only while playing (state 3).
                if (opType == 2) {
                    audioImple();
                } else {
                    stopPlay();
                }
            }
        });
        tvOralContent = (TextView) findViewById(R.id.tv_oral_content);
        tvOralContent.setText(evaluateContent);
        tvOralContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        recordOPName = (TextView) findViewById(R.id.record_op_name);
        recordLengthView = (TextView) findViewById(R.id.record_time_length);
        recordRedoLayout = (FrameLayout) findViewById(R.id.record_redo);
        recordRedoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRecord();
            }
        });
        recordImgBg = (ImageView) findViewById(R.id.record_ing_bg);
        recordImgBgCopy = (ImageView) findViewById(R.id.record_ing_bg_copy);
        recordIngFrameLayout = (FrameLayout) findViewById(R.id.record_ing_layout);
        recordIngFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioImple();
            }
        });

        playProgress = (RoundProgressBar) findViewById(R.id.play_progress);
        playProgress.setProgress(0);
        // The tag holds fractional progress as a Double, and progressRunnable casts it, so it must
        // always be reset with 0d and never with an int.
        playProgress.setTag(0d);
    }

    /**
     * Stops playback and any running recording, then checks the AAC file before handing off to the
     * commit screen.
     */
    private void complete() {
        if (audio != null)
            audio.stopPlay();

        if (mRecorder.isRecording()) {
            mRecorder.stopRecord(this);
        }
        File f = new File(AppConstants.RECORD_PATH + fileName);
        long fileSize = 0;
        if (f.exists() && f.isFile()) {
            fileSize = f.length();
        }
        // A file under 2000 bytes with a nonzero length is treated as a recording that captured
        // nothing; for example, 1500 bytes with recordLength 3000 shows the permission toast and
        // resets the screen to state 0.
        if (fileSize < 2000 && recordLength >= 2) {
            ToastUtil.showErrorToast(ctx, res.getString(R.string.record_permission_denied));
            playProgress.setProgress(0);
            playProgress.setTag(0d);
            // progressRunnable记得销毁
            handle.removeCallbacks(progressRunnable);
            recordOPBtn.setVisibility(View.VISIBLE);
            stopFrameLayout.setVisibility(View.GONE);
            recordIngFrameLayout.setVisibility(View.GONE);
            recordOPName.setText(res.getString(R.string.record_start));
            recordLengthView.setVisibility(View.GONE);
            recordRedoLayout.setVisibility(View.GONE);
            opType = 0;
            recordUrl = "";
            recordLength = 0;
        } else if (recordLength > MAX_RECORD_LENGTH) { // 语音时长大于两分钟
            ToastUtil.showErrorToast(ctx, res.getString(R.string.record_oral_too_long));
        } else {
            startCommitStepTwoActivity();
        }
    }

    private void audioImple() {
        // State 0 goes to 1 right away, before the recorder confirms; only onMsgFinish later moves
        // it to 2 or back to 0.
        if (opType == 0) {// 开始录音
            recordOPBtn.setVisibility(View.GONE);
            stopFrameLayout.setVisibility(View.GONE);
            recordIngFrameLayout.setVisibility(View.VISIBLE);
            recordOPName.setText(R.string.record_finish);
            opType = 1;
            mRecordHandler.sendEmptyMessage(MSG_START_RECORD);
        } else if (opType == 1) {
            // The UI stays in state 1 here; onMsgFinish updates it once the recorder reports it
            // has finished.
            mRecordHandler.sendEmptyMessage(MSG_STOP_RECORD);
        } else if (opType == 2) {// 播放
            recordOPBtn.setVisibility(View.GONE);
            stopFrameLayout.setVisibility(View.VISIBLE);
            recordStopBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.record_ico_stop_default));
            recordIngFrameLayout.setVisibility(View.GONE);
            recordOPName.setText(R.string.record_click_stop);

            // Playback uses the shared IflyAudioPlay instance and the fileName set by getAudioFile
            // or the cache.
            audio = IflyAudioPlay.getInstansce(ctx);
            try {
                audio.startPlay(AppConstants.RECORD_PATH, fileName);
            } catch (Exception e) {
                LogUtil.debug(TAG, "startPlay", e.toString());
                if (audio != null)
                    audio.stopPlay();
                recordStopBtn.setImageDrawable(getResources().getDrawable(
                        R.drawable.oral_record_play_selector));
                recordOPName.setText(R.string.record_click_play);
                return;
            }
            // Moves to the playing state only after startPlay returns without an exception.
            opType = 3;
            handle.post(progressRunnable);

            // When playback ends the screen returns to state 2, the progress ring resets, and the
            // released player is replaced with a new MediaPlayer so audio.player never points at a
            // released instance.
            audio.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    recordOPBtn.setVisibility(View.GONE);
                    stopFrameLayout.setVisibility(View.VISIBLE);
                    recordStopBtn.setImageDrawable(getResources().getDrawable(
                            R.drawable.oral_record_play_selector));
                    recordIngFrameLayout.setVisibility(View.GONE);
                    recordOPName.setText(R.string.record_click_play);
                    opType = 2;
                    handle.removeCallbacks(progressRunnable);
                    playProgress.setProgress(0);
                    playProgress.setTag(0d);
                    audio.player.stop();
                    audio.player.release();
                    audio.player = new MediaPlayer();
                }
            });

        }

    }

    private void stopPlay() {
        // Does nothing unless playback is running, so extra taps in other states are ignored.
        if (opType == 3) {
            recordIngFrameLayout.setVisibility(View.GONE);
            recordOPBtn.setVisibility(View.GONE);
            recordStopBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.oral_record_play_selector));
            stopFrameLayout.setVisibility(View.VISIBLE);
            recordOPName.setText(R.string.record_click_play);

            if (audio != null)
                audio.stopPlay();
            opType = 2;
            handle.removeCallbacks(progressRunnable);
            playProgress.setProgress(0);
            playProgress.setTag(0d);

        }
    }

    /**
     * Returns the screen to state 0 and clears recordUrl and recordLength; files already on disk,
     * mEvaluateFilePath and any cache entry are left as they are.
     */
    private void reRecord() {
        setNextBtnEnabled(false);
        if (audio != null)
            audio.stopPlay();
        // 重置进度条、播放动画效果
        playProgress.setProgress(0);
        playProgress.setTag(0d);
        handle.removeCallbacks(progressRunnable);
        recordIngFrameLayout.setVisibility(View.GONE);
        stopFrameLayout.setVisibility(View.GONE);
        recordStopBtn.setImageDrawable(getResources().getDrawable(
                R.drawable.oral_record_play_selector));
        recordOPBtn.setVisibility(View.VISIBLE);
        recordOPName.setText(R.string.record_start);
        recordLengthView.setVisibility(View.GONE);
        recordRedoLayout.setVisibility(View.GONE);
        opType = 0;
        recordUrl = "";
        recordLength = 0;
    }

    // 进度条
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 10000/recordLength percent; with recordLength 5000 that is 2 per
            // tick, so about 50 ticks of 100 ms, or 5 s, pass before progress goes over 100. A
            // zero length gives Infinity, whose intValue exceeds 100 and stops the loop.
            playProgress.setTag((Double) playProgress.getTag() + 10000d / recordLength);
            int progress = ((Double) playProgress.getTag()).intValue();
            playProgress.setProgress(progress);
            // The loop re-posts itself until progress passes 100, and every stop or reset path
            // removes it.
            if (progress > 100) {
                handle.removeCallbacks(progressRunnable);
            } else
                handle.postDelayed(progressRunnable, 100);
        }
    };

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to quitView and consumed; other keys return false without calling super.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /* 退出当前页面 */
                quitView();
                break;

            default:
                flag = false;
                break;
        }
        return flag;
    }

    private void quitView() {
        // The quit prompt appears only when a recording of at least 2000 ms exists or recording is
        // still running; otherwise the screen closes at once.
        if (recordLength >= MIN_RECORD_LENGTH
                || (mRecorder != null && mRecorder.isRecording())) {
            // audio is non-null once playback has been started, so its player is stopped, released
            // and replaced even if it is idle now.
            if (audio != null) {
                recordIngFrameLayout.setVisibility(View.GONE);
                stopFrameLayout.setVisibility(View.VISIBLE);
                recordOPBtn.setVisibility(View.GONE);
                recordOPName.setText(R.string.record_click_play);
                opType = 2;
                handle.removeCallbacks(progressRunnable);
                playProgress.setProgress(0);
                playProgress.setTag(0d);
                audio.player.stop();
                audio.player.release();
                audio.player = new MediaPlayer();
            }
            if (mRecorder != null && mRecorder.isRecording()) {
                // While recording, the user confirms first; confirming finishes the screen and
                // then stops the recorder with this screen as listener.
                showChooseDialog(res.getString(R.string.recording_sure_to_quit),
                        res.getString(R.string.send_cancel), res.getString(R.string.send_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogUtil.cancelDialog(mChooseDialog);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                if (mRecorder != null) {
                                    mRecorder.stopRecord(ctx);
                                }
                            }
                        });
            } else {
                // A finished recording leads to the save-or-discard choice, which decides whether
                // the cache entry is kept.
                showSaveDialog();
            }

        } else {
            finish();
            if (mRecorder != null) {
                mRecorder.stopRecord(ctx);
            }
        }
    }

    public void buttonClick(View v) {
        quitView();
    }

    /**
     * Cancels any earlier dialog first, so mChooseDialog refers to at most one shown dialog.
     */
    private void showChooseDialog(String title, String lefttext, String righttext,
            DialogInterface.OnClickListener leftClickListener,
            DialogInterface.OnClickListener rightClickListener) {
        DialogUtil.cancelDialog(mChooseDialog);
        mChooseDialog = DialogUtil.createChooseDialog(this, title, lefttext, righttext,
                leftClickListener, rightClickListener);
        mChooseDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecorder != null && mRecorder.isRecording()) {
            // Stops a running recording with a null listener when the screen is destroyed.
            mRecorder.stopRecord(null);
        }
        // Cancels any open dialog so it does not outlive the screen, and undoes the EventBus
        // registration from onCreate.
        DialogUtil.cancelDialog(mChooseDialog);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes recorder messages to the screen's methods on the handler's looper thread. Because
     * dispatchMessage is overridden, it only reads msg.what, so a Runnable posted to it would
     * never run.
     */
    public static class RecordHandler extends Handler {

        private HomeworkOralSubmitView mForm;

        public RecordHandler(HomeworkOralSubmitView activity) {
            mForm = activity;
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORD:
                    mForm.onStartRecord();
                    break;
                case MSG_STOP_RECORD:
                    // Only this path, from a user tap, passes the screen itself as listener to
                    // stopRecord.
                    mForm.onStopRecord("录音停止", true);
                    break;
                case MSG_VOLUME:
                    mForm.onVolumeUi(msg.arg1);
                    break;
                case MSG_START_OK:
                    mForm.onMsgStart((RecordParams) msg.obj);
                    break;
                case MSG_START_ERROR:
                    mForm.onMsgError(msg.arg1);
                    break;
                case MSG_FINISH:
                    mForm.onMsgFinish();
                    break;
            }
        }
    }

    private void onStartRecord() {

        // Ignores a start request while the recorder is already running.
        if (mRecorder.isRecording()) {
            return;
        }

        // Resets the start time so a finish that arrives before MSG_START_OK is treated as a
        // recording that never began.
        mBeginTime = 0;
        // 录音参数
        RecordParams params = new RecordParams();
        // 启动录音
        mRecorder.startRecord(this, params, RecordSettingAdapter.getInstance());
    }

    private void onStopRecord(String msg, boolean isClick) {
        // The msg text is not used; isClick only chooses whether this screen or null is passed to
        // stopRecord.
        if (isClick) {
            mRecorder.stopRecord(this);
        } else {
            mRecorder.stopRecord(null);
        }
    }

    private void onVolumeUi(int volume) {
        LogUtil.debug(TAG, "volume:" + volume);
        // Scales the animated background against its copy's height; for example, volume 5000 gives
        // rate 0.25, so the background is a quarter of the copy's height.
        double rate = volume / MAX_VOL;
        if (rate > 1) rate = 1;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recordImgBg.getLayoutParams();
        FrameLayout.LayoutParams lpCopy = (FrameLayout.LayoutParams) recordImgBgCopy
                .getLayoutParams();
        lp.height = (int) (lpCopy.height * rate);
        recordImgBg.setLayoutParams(lp);
    }

    public void onMsgFinish() {
        LogUtil.debug(TAG, "onMsgFinish", "---->onMsgFinish");

        // Calls stop again with a null listener before measuring, so the isRecording check below
        // sees the recorder stopped.
        onStopRecord("录音结束，点击“开始”录音", false);

        // Wall-clock time between the two handled messages, not the length of the audio file; if
        // mBeginTime is still 0 this is huge, which is why the check below also needs mBeginTime >
        // 0.
        recordLength = System.currentTimeMillis() - mBeginTime;

        if (!mRecorder.isRecording() && recordLength >= MIN_RECORD_LENGTH && mBeginTime > 0) {
            setNextBtnEnabled(true);
            recordOPName.setText(R.string.record_click_play);
            // Integer division runs before Math.round, so 2999 ms shows as 2''.
            recordLengthView.setText(Math.round(recordLength / 1000) + "''");
            recordLengthView.setVisibility(View.VISIBLE);
            recordRedoLayout.setVisibility(View.VISIBLE);
            recordIngFrameLayout.setVisibility(View.GONE);
            recordOPBtn.setVisibility(View.GONE);
            stopFrameLayout.setVisibility(View.VISIBLE);
            opType = 2;
        } else {
            // Because recordLength was just zeroed, the too-short toast below depends only on
            // whether recording had begun.
            recordLength = 0;
            recordIngFrameLayout.setVisibility(View.GONE);
            recordOPBtn.setVisibility(View.VISIBLE);
            stopFrameLayout.setVisibility(View.GONE);
            recordOPName.setText(R.string.record_start);
            if (recordLength < MIN_RECORD_LENGTH && mBeginTime > 0) {
                ToastUtil.showNoticeToast(ctx, res.getString(R.string.record_length_too_short));
            }
            opType = 0;
        }
    }

    public void onMsgError(int errorCode) {
        LogUtil.debug(TAG, "onMsgError", "---->onMsgError");

        // Stops with a null listener and reports the failure as a permission problem, whatever the
        // error code is.
        onStopRecord("开始录音出错", false);
        ToastUtil.showErrorToast(ctx, res.getString(R.string.record_permission_denied));
    }

    public void onMsgStart(RecordParams params) {
        // Taken on the main thread when MSG_START_OK is handled; it is the start point that
        // onMsgFinish measures from.
        mBeginTime = System.currentTimeMillis();
    }

    @Override
    public boolean onStart(RecordParams params) {

        // Recorder callback that opens both output files before any PCM arrives. Returning true
        // lets recording go on; returning false after an IOException refuses it.
        Message msg = mRecordHandler.obtainMessage(MSG_START_OK);
        try {
            if (mAacFile != null) {
                // A writer left from an earlier take is closed before a new one replaces it.
                mAacFile.close();
            }
            mAacFile = new AacFileWriter();
            // getAudioFile also sets fileName and recordUrl, so these change with every take.
            String file = getAudioFile();
            mAacFile.open(file);
            mAacFile.init(params.getSampleRate());

            if (mSpeexFile != null) {
                mSpeexFile.close();
            }
            recordSpxPath = AppConstants.RECORD_PATH;
            // The Speex file gets its own millisecond timestamp name, for example
            // record_<millis>.spx, and its path goes to the commit step as recordOralUrl.
            recordSpxName = "record_" + System.currentTimeMillis() + ".spx";
            mEvaluateFilePath = recordSpxPath + recordSpxName;
            mSpeexFile = new SpeexFileWriter();
            mSpeexFile.open(mEvaluateFilePath);
            mSpeexFile.init(params.getSampleRate());

            // The AAC path goes back to the handler in params through MSG_START_OK.
            params.setFileId(file);
            msg.obj = params;
            mRecordHandler.sendMessage(msg);
            return true;
        } catch (IOException e) {
            LogUtil.debug(TAG, "onStart", e.toString());
            if (mAacFile != null) {
                try {
                    mAacFile.close();
                } catch (IOException ex) {
                    LogUtil.debug("", "", ex.toString());
                }
                mAacFile = null;
            }
        }
        return false;
    }

    @Override
    public void onError(RecordParams params, int errorCode) {
        // Closes and nulls both writers so any later onRecordData call writes nothing, then posts
        // the error code to the handler.
        if (mAacFile != null) {
            try {
                mAacFile.close();
            } catch (IOException e) {
                LogUtil.debug("", "", e.toString());
            }
            mAacFile = null;
        }

        if (mSpeexFile != null) {
            try {
                mSpeexFile.close();
            } catch (IOException e) {
                LogUtil.debug("", "", e.toString());
            }
            mSpeexFile = null;
        }

        Message msg = mRecordHandler.obtainMessage(MSG_START_ERROR);
        msg.arg1 = errorCode;
        mRecordHandler.sendMessage(msg);
    }

    @Override
    public int onRecordData(byte[] data) {
        // The same PCM buffer goes to both writers; the false flag marks it as a non-final chunk
        // for Speex.
        if (mAacFile != null) {
            mAacFile.appendPcmData(data, data.length);
        }
        if (mSpeexFile != null) {
            mSpeexFile.appendPcmData(data, data.length, false);
        }
        Message msg = mRecordHandler.obtainMessage(MSG_VOLUME);
        // One volume message is sent for each buffer, so the animation follows the recorder's
        // buffer rate.
        msg.arg1 = getDataVolume(data);
        mRecordHandler.sendMessage(msg);
        // Reports the whole buffer as consumed.
        return data.length;
    }

    @Override
    public void onRecordInterrupt() {
    }

    @Override
    public void onFinished(RecordParams params) {
        if (mAacFile != null) {
            try {
                mAacFile.close();
            } catch (IOException e) {
                LogUtil.debug("", "", e.toString());
            }
            mAacFile = null;
        }

        if (mSpeexFile != null) {
            try {
                byte[] data = new byte[0];
                // An empty buffer with the flag set to true, the only call that passes true, is
                // written before closing the Speex file.
                mSpeexFile.appendPcmData(data, 0, true);
                mSpeexFile.close();
            } catch (IOException e) {
                LogUtil.debug("", "", e.toString());
            }
            mSpeexFile = null;
        }


        // UI updates for the finished take happen in onMsgFinish on the handler's thread.
        Message msg = mRecordHandler.obtainMessage(MSG_FINISH);
        mRecordHandler.sendMessage(msg);
    }

    private String getAudioFile() {
        final Date date = new Date(System.currentTimeMillis());
        // Timestamps have one-second resolution, so two takes started in the same second get the
        // same AAC name; a fixed locale keeps the digits consistent.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "_yyyyMMdd_HHmmss", Locale.CHINESE);
        // The pattern starts with an underscore, so names look like record__yyyyMMdd_HHmmss.mp3
        // with two underscores.
        fileName = "record_" + simpleDateFormat.format(date) + ".mp3";
        recordUrl = AppConstants.RECORD_PATH + fileName;
        return recordUrl;
    }

    /* 取16位PCM数据中的最大采样值作为音量 */
    private int getDataVolume(byte[] buffer) {
        // Reads little-endian 16-bit samples and keeps the largest positive value, 0 to 32767. A
        // trailing odd byte is ignored, and a silent or all-negative buffer gives 0.
        short tmpMax = 0;
        for (int i = 0; i < buffer.length - 1; i += 2) {
            // The low byte is masked to stay unsigned and the high byte keeps its sign; for
            // example, bytes 0x10 and 0x27 give 0x2710, which is 10000.
            short value = (short) ((buffer[i + 1] << 8) + (buffer[i] & 0xff));
            if (tmpMax < value) {
                tmpMax = value;
            }
        }
        return tmpMax;
    }

    /**
     * Passes both file paths, the length in ms and the homework fields, some copied from this
     * screen's own intent. This screen stays open until the FINISH_HOMEWORK_COMMIT event arrives.
     */
    private void startCommitStepTwoActivity() {
        Intent intent = new Intent(ctx, HomeworkCommitStepTwoView.class);
        intent.putExtra("content", "");
        intent.putExtra("from", FROM_RECORD);
        intent.putExtra("recordOralUrl", mEvaluateFilePath);
        intent.putExtra("recordUrl", recordUrl);
        intent.putExtra("recordLength", recordLength);
        intent.putExtra("homeworkIds", getIntent().getStringExtra("homeworkIds"));
        intent.putExtra("homeworktitle", homeworkTitle);
        intent.putExtra("pubLevel", getIntent().getIntExtra("pubLevel", 0));
        intent.putExtra("userId", getIntent().getStringExtra("userId"));
        intent.putExtra("homeworkType", 6);
        intent.putExtra("homeworkId", homeworkId);
        // The bundle is empty, so putExtras adds nothing to the extras set above.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final static String KEY_HOMEWORK_ID = "homeworkId";
    public final static String KEY_EVALUATE_CONTENT = "evaluateContent";
    public final static String KEY_HOMEWORK_TITLE = "homeworkTitle";

    /**
     * EventBus calls this on the main thread because of its method name; a finished commit sets
     * the success result and closes this screen.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            case EventsConfig.FINISH_HOMEWORK_COMMIT:
                setResult(HomeworkCommitView.HOMEWORK_COMMIT_SUCCESS);
                finish();
                break;
        }
    }

    /**
     * 保存信息
     */
    private void saveInfoToCache() {
        // Stores the two paths and the length under cache_name so that readInfoFromCache can
        // rebuild a later visit in state 2.
        HomeworkCommitCache model = new HomeworkCommitCache();
        model.setRecordUrl(recordUrl);
        model.setRecordLength(recordLength);
        model.setRecordSpxName(recordSpxName);
        model.setRecordSpxPath(recordSpxPath);
        cacheUtils.saveObject(model, cache_name);
    }

    /**
     * 删除缓存中的信息
     */
    private void deleteInfoCache() {
        cacheUtils.deleteCache(cache_name);
    }

    /**
     * 读取缓存信息
     */
    private void readInfoFromCache() {
        // A cached entry skips recording: the file names come back, the screen shows state 2 with
        // the length, and next is enabled.
        HomeworkCommitCache model = (HomeworkCommitCache) cacheUtils.readObject(cache_name);
        if (model != null) {
            isInEditMode = true;
            recordUrl = model.getRecordUrl();
            recordLength = model.getRecordLength();
            // fileName is the part from the last "record_" onward; for example,
            // ".../record__x.mp3" gives "record__x.mp3", which playback then joins to RECORD_PATH.
            int pos = recordUrl.lastIndexOf("record_");
            fileName = recordUrl.substring(pos);
            recordSpxName = model.getRecordSpxName();
            recordSpxPath = model.getRecordSpxPath();
            mEvaluateFilePath = recordSpxPath + recordSpxName;
            // 设置界面
            recordIngFrameLayout.setVisibility(View.GONE);
            recordOPBtn.setVisibility(View.GONE);
            recordStopBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.oral_record_play_selector));
            stopFrameLayout.setVisibility(View.VISIBLE);
            recordLengthView.setText(Math.round(recordLength / 1000) + "''");
            recordLengthView.setVisibility(View.VISIBLE);
            recordRedoLayout.setVisibility(View.VISIBLE);
            recordOPName.setText(R.string.record_click_play);
            if (audio != null)
                audio.stopPlay();
            opType = 2;
            handle.removeCallbacks(progressRunnable);
            playProgress.setProgress(0);
            playProgress.setTag(0d);
            setNextBtnEnabled(true);
        }
    }

    /**
     * 设置下一步页面是否可以点击
     */
    private void setNextBtnEnabled(boolean enabled) {
        // Besides enabling or disabling okBtn, this switches its colour between the normal header
        // colour and a faded one.
        if (enabled) {
            okBtn.setEnabled(true);
            okBtn.setTextColor(res.getColor(R.color.header_back_text_color));
        } else {
            okBtn.setEnabled(false);
            okBtn.setTextColor(res.getColor(R.color.transparent40));
        }
    }

    /**
     * 是否放弃保存或直接退出
     */
    private void showSaveDialog() {
        // Both choices stop the recorder and finish the screen. The left one deletes the cache
        // entry, and the right one saves the current recording to it.
        showChooseDialog(getString(R.string.save_cur_content_tip),
                getString(R.string.not_save), getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRecorder != null) {
                            mRecorder.stopRecord(ctx);
                        }
                        deleteInfoCache();
                        DialogUtil.cancelDialog(mChooseDialog);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRecorder != null) {
                            mRecorder.stopRecord(ctx);
                        }
                        saveInfoToCache();
                        DialogUtil.cancelDialog(mChooseDialog);
                        finish();
                    }
                });
    }

}
