/*
 * A single shared set of recording settings: the microphone source and a 16000 Hz sample rate by
 * default, both changeable through setters. AudioRecordManager passes it to
 * RecorderManager.startRecord.
 */
package com.iflytek.eclass.media.record;

import android.media.MediaRecorder;

import com.iflytek.base.record.IRecorderAdapter;

public class RecordSettingAdapter implements IRecorderAdapter {
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private int mSampleRate = 16000;

    private static RecordSettingAdapter _instance = null;

    public static RecordSettingAdapter getInstance() {
        if (_instance == null) {
            _instance = new RecordSettingAdapter();
        }
        return _instance;
    }

    private RecordSettingAdapter() {
    	
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(final int value) {
        mSampleRate = value;
    }

    public void setAudioSource(final int type) {
        mAudioSource = type;
    }
    @Override
    public int getAudioSource(int def) {
        // Returns the stored source only when def is 0; any other value of def gives -1.
        return  def == 0 ? mAudioSource : -1;
    }
}
