/*
 * Controls a recording session: start with listener, parameters and adapter, stop, query state,
 * release.
 */
package com.iflytek.recinbox.bl.record;

import com.iflytek.base.record.IRecorderAdapter;

public interface IRecorderManager {

    void startRecord(IRecorderListener listener, RecordParams recordParams, IRecorderAdapter adapter);

    void stopRecord(IRecorderListener listener);

    boolean isRecording();

    void destroy();
}
