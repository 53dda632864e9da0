/*
 * Wraps one MediaPlayer that is null while nothing is loaded.
 */
package cn.com.belterix.clover.media;

import android.media.MediaPlayer;

/**
 * 全应用共用的一个播放器，T 是正在播放的内容
 */
public class FleafMediaPlayer<T> {

    private MediaPlayer player;

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Releases the player and clears the field, so isPlaying is false afterwards and a second stop
     * does nothing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
