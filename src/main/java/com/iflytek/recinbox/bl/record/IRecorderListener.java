package com.iflytek.recinbox.bl.record;

/**
 * Receives the start, audio data, interruption, end and errors of a recording.
 */
public interface IRecorderListener {
    /***
     * 启动录音
     * @param recordParams
     */
    boolean onStart(RecordParams recordParams);

    /***
     * 录音过程中的音频数据吐出
     * @param audioData 音频数据
     */
    int onRecordData(byte[] audioData);

    /**
     * 录音中断
     */
    void onRecordInterrupt();

    /***
     * 录音结束回调
     * @param params
     */
    void onFinished(RecordParams params);

    void onError(RecordParams params, int err);
}
