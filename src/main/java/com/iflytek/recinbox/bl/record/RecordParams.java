/*
 * Holds the sample rate and file id of one recording; the rate starts at 16000 and
 * RecorderManager.startRecord overwrites it with the rate actually used.
 */
package com.iflytek.recinbox.bl.record;

/**
 * 一次录音的参数：采样率（16 位单声道 PCM）和录音文件
 */
public class RecordParams {

    public static final int DEFAULT_SAMPLE_RATE = 16000;

    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private String fileId;

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
