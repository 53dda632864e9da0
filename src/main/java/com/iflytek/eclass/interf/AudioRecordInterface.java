package com.iflytek.eclass.interf;

/**
 * Listener of AudioRecordManager: the current volume while recording, then the length (ms) and
 * path of the finished file.
 */
public interface AudioRecordInterface {

	public void onVolume(int volume);

	public void onFinish(long length, String path);
}
