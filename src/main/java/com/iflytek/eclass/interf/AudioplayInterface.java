package com.iflytek.eclass.interf;

/**
 * Listener of AudioPlayManager playback.
 */
public interface AudioplayInterface {

	public void onerror(String errorText);

	public void complete();

	public void interupt();
}
