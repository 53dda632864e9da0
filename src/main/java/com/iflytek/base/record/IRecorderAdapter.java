package com.iflytek.base.record;

/**
 * 录音设置：采样率和音频来源
 */
public interface IRecorderAdapter {

    int getSampleRate();

    /**
     * @param def 0 取设置的音频来源
     * @return MediaRecorder.AudioSource 中的值；小于 0 时使用默认的麦克风
     */
    int getAudioSource(int def);
}
