/*
 * Hosts a full-size SurfaceView that first shows the camera preview, then records clips through
 * MediaRecorder, then plays them back. The camera is opened when the surface appears and released
 * when it goes away. record unlocks the camera and hands it to the recorder, while a Timer counts
 * 50 ms ticks into timeCount and the progress bar. When the count reaches MAX_SECONDS *
 * PROGRESS_FRAM the timer stops and onRecordFinish fires, but recording ends only when stop is
 * called. Playback of the recorded file uses a MediaPlayer drawn on the same holder.
 */
package com.iflytek.utilities.shooting;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.iflytek.eclass.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍小视频：预览摄像头并用 MediaRecorder 录成 mp4，录满 MAX_SECONDS 秒自动结束；
 * 录完可在同一画面上播放。进度按每秒 PROGRESS_FRAM 格计
 */
@SuppressWarnings("deprecation")
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

    public interface OnRecordStateListener {
        void onRecordStart();

        void onRecordFinish();
    }

    /** 每秒的进度格数 */
    public static final int PROGRESS_FRAM = 20;
    /** 最长录制秒数 */
    private static final int MAX_SECONDS = 10;

    private final SurfaceView surfaceView;
    private final SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private ProgressBar progressBar;
    private Timer timer;
    private int timeCount;
    private File mVecordFile;
    private OnRecordStateListener listener;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        // The maximum is 10 * 20 = 200 ticks.
        progressBar.setMax(MAX_SECONDS * PROGRESS_FRAM);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The preview is reopened on a new surface only when nothing is recording or playing.
        if (player == null && recorder == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // On any failure the camera is released and stays null; record then configures the
            // recorder without setCamera.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // 预览已停止
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始录制
     */
    public void record(OnRecordStateListener listener) {
        this.listener = listener;
        File dir = new File(AppConstants.VIDEO_PATH);
        dir.mkdirs();
        // Each recording gets a new file named after the current time in milliseconds;
        // getmVecordFile returns it.
        mVecordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        timeCount = 0;
        try {
            openCamera();
            recorder = new MediaRecorder();
            if (camera != null) {
                // The camera must be unlocked before MediaRecorder can use it; releaseRecorder
                // locks it again.
                camera.unlock();
                recorder.setCamera(camera);
            }
            recorder.setPreviewDisplay(holder.getSurface());
            // MediaRecorder needs this order: sources, then output format, then size, bit rate and
            // encoders, then output file, then prepare and start.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            // Writes rotation metadata so players show the 90 degree portrait orientation.
            recorder.setOrientationHint(90);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mVecordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // On failure no listener is called and no timer starts.
            releaseRecorder();
            return;
        }
        if (listener != null) {
            listener.onRecordStart();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the progress bar and onRecordFinish
                // are touched from that thread.
                timeCount++;
                if (progressBar != null) {
                    progressBar.setProgress(timeCount);
                }
                // After 200 ticks of 50 ms, that is 10 seconds, counting stops; the recorder
                // itself keeps going until stop is called.
                if (timeCount >= MAX_SECONDS * PROGRESS_FRAM) {
                    cancelTimer();
                    if (MovieRecorderView.this.listener != null) {
                        MovieRecorderView.this.listener.onRecordFinish();
                    }
                }
            }
        }, 0, 1000 / PROGRESS_FRAM);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset before release returns the recorder to its idle state.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder; if the camera was never unlocked, the
                // exception is ignored.
                camera.lock();
            } catch (RuntimeException e) {
                // 摄像头没有交给录像
            }
        }
    }

    /**
     * 结束录制
     */
    public void stop() {
        cancelTimer();
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded.
                recorder.stop();
            } catch (RuntimeException e) {
                // 录制时间太短，没有数据
            }
        }
        releaseRecorder();
        // The camera is released too, so the next record call or surface creation opens it again.
        releaseCamera();
    }

    /** 录制的进度格数 */
    public int getTimeCount() {
        // Each tick is 50 ms, e.g. 60 ticks means 3 seconds.
        return timeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    /**
     * 准备在画面上播放刚录的视频
     */
    public void initPlay() {
        // Any previous player is released first; if there is no recorded file, player stays null.
        releasePlay();
        if (mVecordFile == null || !mVecordFile.exists()) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(mVecordFile.getAbsolutePath());
            player.setDisplay(holder);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            releasePlay();
        }
    }

    public void startPlay() {
        if (player == null) {
            initPlay();
        }
        if (player != null) {
            // Always plays from the start.
            player.seekTo(0);
            player.start();
        }
    }

    public void stopPlay() {
        if (player != null && player.isPlaying()) {
            player.pause();
            // Rewinds so the next start begins at zero.
            player.seekTo(0);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void onPause() {
        if (player != null && player.isPlaying()) {
            // Pauses without rewinding, unlike stopPlay.
            player.pause();
        }
    }

    public void releasePlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
