/*
 * Walks the user through recording a voice clip, playing it back, and then sending or discarding
 * it. The view shows one of three layouts depending on mState, and each click handler sets the
 * state and then calls updateState to swap the visible layout. One Handler drives two loops that
 * reschedule themselves: message 0 advances the recording clock every second, and message 1
 * advances the playback ring every 100 ms. Each loop runs until its message is removed.
 * AudioRecordManager does the recording, and its callbacks resize the volume bars and, in
 * onFinish, decide whether the clip is kept. The host's RecorderListener is told of start,
 * completion, send and cancel.
 */
package com.iflytek.eclass.widget.comment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.interf.AudioRecordInterface;
import com.iflytek.eclass.media.record.AudioRecordManager;
import com.iflytek.eclass.media.record.IflyAudioPlay;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.RoundProgressBar;
import com.iflytek.utilities.Util;

import java.io.File;

public class RecordVoiceView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "RecordVoiceView";

    /**
     * Volume reading that fills the level bars to full width; onVolume caps larger readings.
     */
    private double MAX_VOL = 20000;
    /**
     * Shortest clip in milliseconds that onFinish keeps once the recorder has stopped.
     */
    private int MIN_RECORD_LENGTH = 2000;

    private Context mContext;
    /**
     * Current step of the flow; every change is followed by updateState so the visible layout
     * matches it.
     */
    private RecorderState mState;
    private RecorderListener mListener;

    private LinearLayout mStartRecordLayout;
    private LinearLayout mStopRecordLayout;
    private LinearLayout mPlayRecordLayout;
    private LinearLayout mSendButtonsLayout;

    private ImageView recordImgBgLeft;
    private ImageView recordImgBgRight;
    private TextView recordingTime;

    /**
     * Clip length in milliseconds from onFinish, reset to 0 when the clip is too short; it feeds
     * the duration label and the progress ring's maximum.
     */
    private long recordLength = 0;
    /**
     * Path of the last kept clip, deleted when a new recording starts.
     */
    private String recordPath = "";
    /**
     * Built in startRecording and reused by playback and the size check, always relative to
     * AppConstants.RECORD_PATH.
     */
    private String fileName;

    private RoundProgressBar playProgressView;

    /**
     * Seconds shown while recording, advanced by message 0 and reset on entering RECORDING.
     */
    private int timeCount = 0;
    /**
     * Number of 100 ms playback ticks, advanced by message 1 and reset whenever playback starts.
     */
    private int progressCount = 0;

    /**
     * INIT shows the start button, RECORDING the stop button, and FINISH the playback controls
     * plus send and cancel.
     */
    public enum RecorderState {
        INIT, RECORDING, FINISH
    }

    public RecordVoiceView(Context context) {
        super(context);
        init(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout must be inflated before initView looks up its children; updateState then shows
     * the INIT layout.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_comment_box_record, this);
        mState = RecorderState.INIT;
        mContext = context;
        initView();
        updateState();
    }

    /**
     * All six buttons share this view as their click listener, and onClick tells them apart by id.
     */
    private void initView() {
        mStartRecordLayout = (LinearLayout) findViewById(R.id.start_record_layout);
        mStopRecordLayout = (LinearLayout) findViewById(R.id.stop_record_layout);
        mPlayRecordLayout = (LinearLayout) findViewById(R.id.play_record_layout);
        mSendButtonsLayout = (LinearLayout) findViewById(R.id.send_or_not);

        mStartRecordLayout.findViewById(R.id.start_record).setOnClickListener(this);
        mStopRecordLayout.findViewById(R.id.stop_record).setOnClickListener(this);
        mPlayRecordLayout.findViewById(R.id.record_op_btn).setOnClickListener(this);
        mPlayRecordLayout.findViewById(R.id.play_record_stop_btn).setOnClickListener(this);
        mSendButtonsLayout.findViewById(R.id.cancel_record_btn).setOnClickListener(this);
        mSendButtonsLayout.findViewById(R.id.sure_record_btn).setOnClickListener(this);

        recordImgBgLeft = (ImageView) findViewById(R.id.record_ing_bg_left);
        recordImgBgRight = (ImageView) findViewById(R.id.record_ing_bg_right);
        recordingTime = (TextView) findViewById(R.id.time);

        playProgressView = (RoundProgressBar) findViewById(R.id.play_progress);
    }

    private void updateState() {
        switch (mState) {
            case INIT:
                // 初始状态，显示开始录音
                mStartRecordLayout.setVisibility(View.VISIBLE);
                mStopRecordLayout.setVisibility(View.GONE);
                mPlayRecordLayout.setVisibility(View.GONE);
                mSendButtonsLayout.setVisibility(View.GONE);
                break;
            case RECORDING:
                // 正在录音，显示结束录音
                recordingTime.setText("0:00");
                timeCount = 0;
                mStartRecordLayout.setVisibility(View.GONE);
                mStopRecordLayout.setVisibility(View.VISIBLE);
                mPlayRecordLayout.setVisibility(View.GONE);
                mSendButtonsLayout.setVisibility(View.GONE);
                break;
            case FINISH:
                // 录音结束，显示播放布局
                mStartRecordLayout.setVisibility(View.GONE);
                mStopRecordLayout.setVisibility(View.GONE);
                mPlayRecordLayout.setVisibility(View.VISIBLE);
                mSendButtonsLayout.setVisibility(View.VISIBLE);

                // 播放布局里显示录音时长
                TextView recordLengthText = (TextView) mPlayRecordLayout.findViewById(R.id.record_time_length);
                // Example: 75500 ms gives 75 seconds and the label 1'15''; 42000 ms gives 42''.
                int recordSeconds = (int) ((recordLength) / 1000);
                String time;
                if (recordSeconds / 60 > 0)
                    time = (recordSeconds / 60) + "'" + (recordSeconds % 60) + "''";
                else
                    time = recordSeconds + "''";
                recordLengthText.setText(time);
                // 播放布局里显示录音进度条
                playProgressView.setMax((int) recordLength / 100);
                playProgressView.setProgress(0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_record:
                // 开始录音，切换状态
                mState = RecorderState.RECORDING;
                updateState();
                startRecording();
                break;
            case R.id.stop_record:
                // 结束录音，切换状态
                mState = RecorderState.FINISH;
                updateState();
                stopRecording();
                break;
            case R.id.play_record_stop_btn:
                // 停止播放，切换播放/停止按钮
                ((FrameLayout) mPlayRecordLayout.findViewById(R.id.play_record_stop_layout)).setVisibility(View.GONE);
                ((ImageView) mPlayRecordLayout.findViewById(R.id.record_op_btn)).setVisibility(View.VISIBLE);
                // 停止进度条，停止播放录音
                mHandler.removeMessages(1);
                IflyAudioPlay.getInstansce(mContext).stopPlay();
                break;
            case R.id.record_op_btn:
                // 播放录音，切换播放/停止按钮
                v.setVisibility(View.GONE);
                ((FrameLayout) mPlayRecordLayout.findViewById(R.id.play_record_stop_layout)).setVisibility(View.VISIBLE);
                // 播放录音，同时播放进度条动画
                progressCount = 0;
                // Any pending tick is removed first so that only one loop runs; two loops would
                // advance the ring at double speed.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
                startPlayAudio();
                break;
            case R.id.cancel_record_btn:
                // 取消录音，切换状态为初始状态
                if (mListener != null)
                    mListener.onRecordCancel();
                mState = RecorderState.INIT;
                updateState();
                // 停止进度条，停止播放录音
                mHandler.removeMessages(1);
                IflyAudioPlay.getInstansce(mContext).stopPlay();
                break;
            case R.id.sure_record_btn:
                // 确认发送录音
                if (mListener != null) {
                    // The saved file's size stands in for a permission check: if it fails, the
                    // clip is dropped, the listener gets a cancel and the view returns to INIT
                    // instead of sending.
                    if (!isRecordPermissionGranted()) {
                        ToastUtil.showErrorToast(mContext, AppUtils.getString(R.string.record_permission_denied));
                        mListener.onRecordCancel();
                        mState = RecorderState.INIT;
                        updateState();
                    } else {
                        mListener.onRecordSend();
                    }
                    // 停止进度条，停止播放录音
                    mHandler.removeMessages(1);
                    IflyAudioPlay.getInstansce(mContext).stopPlay();
                }
                break;
        }
    }

    /**
     * Returns true when the file at RECORD_PATH plus fileName holds at least 2000 bytes, or when
     * recordLength is below 2. A missing file counts as size 0, so a 3000 ms clip with no file
     * returns false.
     */
    private boolean isRecordPermissionGranted() {
        File f = new File(AppConstants.RECORD_PATH + fileName);
        long fileSize = 0;
        if (f.exists() && f.isFile())
            fileSize = f.length();

        return fileSize >= 2000 || recordLength < 2;
    }

    private void startRecording() {
        // Message 0 starts the one-second clock loop at once; stopRecording and onFinish remove
        // it.
        mHandler.sendEmptyMessage(0);
        // recordPath is empty until a clip has been kept, so nothing is deleted on the first
        // recording.
        if (!TextUtils.isEmpty(recordPath)) {
            FileUtil.delete(new File(recordPath));
        }
        // stop any playing audio
        PlayAudioManager.getInstance().stopAudio();
        Long currtime = DateUtil.getCurrentDate().getTime();
        // The name comes from the current time in milliseconds plus a fixed suffix, so each
        // recording gets a fresh name.
        fileName = currtime + "c" + ".mp3";
        AudioRecordManager.getInstance().startRecord(AppConstants.RECORD_PATH, fileName, audioListener);
        if (mListener != null) {
            mListener.onRecordStart();
        }
    }

    /**
     * Lets the host abandon the flow; in INIT it does nothing. Otherwise it stops recording or
     * playback as the state requires, sends a cancel, and resets to INIT.
     */
    public void stop() {
        if (mState != RecorderState.INIT) {
            // stop recording when it is now recording
            if (mState == RecorderState.RECORDING)
                stopRecording();
                // 停止播放器和进度条
            else if (mState == RecorderState.FINISH) {
                IflyAudioPlay.getInstansce(mContext).stopPlay();
                mHandler.removeMessages(1);
            }
            if (mListener != null)
                mListener.onRecordCancel();
            mState = RecorderState.INIT;
            updateState();
        }
    }

    private void stopRecording() {
        // Stops the clock; the recorder's onFinish callback then decides whether the clip is kept.
        mHandler.removeMessages(0);
        AudioRecordManager.getInstance().stopRecord();
    }

    /**
     * If startPlay throws, the progress loop and button swap set up in onClick are undone.
     */
    private void startPlayAudio() {
        try {
            IflyAudioPlay.getInstansce(mContext).startPlay(AppConstants.RECORD_PATH, fileName);
        } catch (Exception e) {
            LogUtil.debug(TAG, "start play failed: " + e);
            mHandler.removeMessages(1);
            ((FrameLayout) mPlayRecordLayout.findViewById(R.id.play_record_stop_layout)).setVisibility(View.GONE);
            ((ImageView) mPlayRecordLayout.findViewById(R.id.record_op_btn)).setVisibility(View.VISIBLE);
            IflyAudioPlay.getInstansce(mContext).stopPlay();
        }
        // The listener is attached after startPlay returns, even after a failure. On completion it
        // restores the play button, then releases the shared player and installs a new MediaPlayer
        // on the instance.
        IflyAudioPlay.getInstansce(mContext).player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放结束，移除进度条
                mHandler.removeMessages(1);
                // 播放结束，播放按钮恢复原样
                ((FrameLayout) mPlayRecordLayout.findViewById(R.id.play_record_stop_layout)).setVisibility(View.GONE);
                ((ImageView) mPlayRecordLayout.findViewById(R.id.record_op_btn)).setVisibility(View.VISIBLE);
                IflyAudioPlay.getInstansce(mContext).player.stop();
                IflyAudioPlay.getInstansce(mContext).player.release();
                IflyAudioPlay.getInstansce(mContext).player = new MediaPlayer();
            }
        });
    }

    private AudioRecordInterface audioListener = new AudioRecordInterface() {

        @Override
        public void onVolume(int volume) {
            // Example: 10000 / 20000 gives 0.5, so each bar becomes half of 43 dp; 30000 gives
            // 1.5, which is capped to 1 for full width.
            double vol = (double) volume / MAX_VOL;
            if (vol > 1.0)
                vol = 1;
            FrameLayout.LayoutParams lpleft = (FrameLayout.LayoutParams)
                    recordImgBgLeft.getLayoutParams();
            int w = Util.dip2px(mContext, 43);
            lpleft.width = (int) (w * vol);
            recordImgBgLeft.setLayoutParams(lpleft);

            FrameLayout.LayoutParams lpright = (FrameLayout.LayoutParams)
                    recordImgBgRight.getLayoutParams();
            lpright.width = (int) (w * vol);
            recordImgBgRight.setLayoutParams(lpright);
        }

        @Override
        public void onFinish(long length, String path) {
            recordLength = length;
            // The clip is kept if the recorder still reports recording or the length reaches 2000
            // ms. A 1500 ms clip from a stopped recorder is dropped instead: recordLength is
            // cleared, a notice is shown, and the view returns to INIT with a cancel.
            if (AudioRecordManager.getInstance().isRecording() || length >= MIN_RECORD_LENGTH) {
                recordPath = path;
                mHandler.removeMessages(0);
                mState = RecorderState.FINISH;
                updateState();
                if (mListener != null) {
                    mListener.onRecordComplete(recordPath, recordLength);
                }
            } else {
                recordLength = 0;
                ToastUtil.showNoticeToast(mContext, getResources().getString(R.string.record_length_too_short));
                mState = RecorderState.INIT;
                updateState();
                if (mListener != null)
                    mListener.onRecordCancel();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.debug(TAG, "recording seconds: " + timeCount);
                    // Example: a timeCount of 75 shows 1:15, and 5 shows 0:05.
                    recordingTime.setText(String.format("%d:%02d", timeCount / 60, timeCount % 60));
                    timeCount++;
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    LogUtil.debug(TAG, "playing progress: " + progressCount);
                    playProgressView.setProgress(progressCount);
                    progressCount++;
                    // The loop does not stop at the ring's maximum; it ends only when message 1 is
                    // removed by stop, cancel, send, completion or a failed start.
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    break;
            }
        }
    };

    /**
     * May be null; every call site checks before using it.
     */
    public void setRecordListener(RecorderListener l) {
        mListener = l;
    }

    /**
     * Implemented by the host to react as the clip moves through the flow; onRecordComplete
     * receives the kept path and length in milliseconds.
     */
    public interface RecorderListener {
        void onRecordStart();

        void onRecordSend();

        void onRecordCancel();

        void onRecordComplete(String recordPath, long recordLength);
    }

}
