/*
 * Records 16-bit mono PCM with AudioRecord on a background thread and passes each chunk read to an
 * IRecorderListener. Only one RecordThread runs at a time: startRecord ignores calls while
 * recording, and stopRecord clears the volatile running flag that the thread checks once per read.
 * The listener given to stopRecord decides the last callback: onFinished on it when non-null,
 * onRecordInterrupt on the start listener when null, and onError with ERROR_READ after a failed
 * read. Setup failures report ERROR_INIT and end the thread before any data.
 */
package com.iflytek.recinbox.bl.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.base.record.IRecorderAdapter;

/**
 * 用 AudioRecord 录制 16 位单声道 PCM，在录音线程中把数据交给 IRecorderListener。
 * stopRecord(listener) 结束录音并回调 onFinished；stopRecord(null) 中断录音，回调 onRecordInterrupt。
 */
public class RecorderManager implements IRecorderManager {

    /** 录音设备不能初始化（多为没有录音权限） */
    public static final int ERROR_INIT = 1;
    /** 读取录音数据出错 */
    public static final int ERROR_READ = 2;

    private static RecorderManager instance;

    private volatile RecordThread thread;

    /**
     * 应用启动时创建唯一的实例
     */
    public static synchronized RecorderManager createInstance(Context context) {
        if (instance == null) {
            instance = new RecorderManager();
        }
        return instance;
    }

    /**
     * Null until createInstance has run.
     */
    public static synchronized RecorderManager getInstance() {
        return instance;
    }

    @Override
    public synchronized void startRecord(IRecorderListener listener, RecordParams recordParams, IRecorderAdapter adapter) {
        if (isRecording()) {
            return;
        }
        // A positive adapter rate wins; otherwise the rate already in recordParams (16000 by
        // default).
        int sampleRate = adapter != null && adapter.getSampleRate() > 0 ? adapter.getSampleRate() : recordParams.getSampleRate();
        // Without an adapter, or when it returns a negative source, the microphone is used.
        int source = adapter != null ? adapter.getAudioSource(0) : MediaRecorder.AudioSource.MIC;
        if (source < 0) {
            source = MediaRecorder.AudioSource.MIC;
        }
        // Written back so the thread and every listener callback see the rate actually recorded.
        recordParams.setSampleRate(sampleRate);
        thread = new RecordThread(listener, recordParams, source);
        thread.start();
    }

    @Override
    public synchronized void stopRecord(IRecorderListener listener) {
        RecordThread t = thread;
        if (t != null) {
            // Written before running is cleared; both are volatile, so a thread that sees running
            // false also sees this listener.
            t.finishListener = listener;
            t.running = false;
            // Cleared at once, so a new startRecord can begin while the old thread is still
            // shutting down.
            thread = null;
        }
    }

    @Override
    public boolean isRecording() {
        RecordThread t = thread;
        // Also false once the thread itself clears running after a setup or read failure.
        return t != null && t.running;
    }

    @Override
    public void destroy() {
        stopRecord(null);
    }

    private static class RecordThread extends Thread {
        private final IRecorderListener listener;
        private final RecordParams params;
        private final int source;
        volatile boolean running = true;
        volatile IRecorderListener finishListener;

        RecordThread(IRecorderListener listener, RecordParams params, int source) {
            super("RecorderManager");
            this.listener = listener;
            this.params = params;
            this.source = source;
        }

        @Override
        public void run() {
            int sampleRate = params.getSampleRate();
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // 每次读取约 100 毫秒的数据
            int chunk = Math.max(sampleRate / 10 * 2, 320);
            AudioRecord record = null;
            try {
                record = new AudioRecord(source, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, chunk * 2));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    running = false;
                    record.release();
                    listener.onError(params, ERROR_INIT);
                    return;
                }
                record.startRecording();
            } catch (RuntimeException e) {
                running = false;
                listener.onError(params, ERROR_INIT);
                if (record != null) {
                    record.release();
                }
                return;
            }
            // A listener that refuses to start is reported as ERROR_INIT after the device is
            // stopped and released.
            if (!listener.onStart(params)) {
                running = false;
                record.stop();
                record.release();
                listener.onError(params, ERROR_INIT);
                return;
            }
            byte[] buffer = new byte[chunk];
            boolean failed = false;
            long begin = System.currentTimeMillis();
            long total = 0;
            while (running) {
                int n = record.read(buffer, 0, buffer.length);
                if (n < 0) {
                    failed = true;
                    break;
                }
                if (n > 0) {
                    // A fresh copy per chunk, because buffer is overwritten by the next read while
                    // the listener may keep the array.
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    listener.onRecordData(data);
                    total += n;
                }
                // 数据不会比实际时间来得快：读取没有等待时按采样率补上等待
                long ahead = total * 1000L / (sampleRate * 2L) - (System.currentTimeMillis() - begin);
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        // An interrupt ends recording like a stop; failed stays false, so it
                        // reaches the finish or interrupt callback.
                        break;
                    }
                }
            }
            // Cleared here too, so isRecording turns false when the loop ends on a read error or
            // interrupt.
            running = false;
            try {
                record.stop();
            } catch (IllegalStateException e) {
                // 已停止
            }
            record.release();
            if (failed) {
                listener.onError(params, ERROR_READ);
            } else if (finishListener != null) {
                finishListener.onFinished(params);
            } else {
                listener.onRecordInterrupt();
            }
        }
    }
}
