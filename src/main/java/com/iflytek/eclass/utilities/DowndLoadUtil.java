/*
 * Downloads a voice recording from a URL into a local cache directory and plays it, or plays a
 * recording already stored on the device. The download method first reuses a non-empty cached
 * .mp3. Otherwise, when the network is up, it streams the response into a .temp file, renames that
 * to .mp3 and passes the path to PlayAudioManager. BEGIN_DOWNLOAD_RECORD and END_DOWNLOAD_RECORD
 * are posted on EventBus around the download so listeners can show and hide a loading state.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.common.ShowFrom;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.utilities.Util;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DowndLoadUtil {

    /**
     * The cache path is built by plain string concatenation of RECORD_DOWNLOAD_PATH, fileName and
     * an extension, so fileName must come without an extension and the directory constant must end
     * with a separator.
     */
    public static void downLoad_Play_Record(final Context context,  final String downloadurl, final String fileName, ShowFrom from)
            throws IOException {
        int count = 0;
        File file = new File(AppConstants.RECORD_DOWNLOAD_PATH);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        // 先看看有没有
        File recordpath = new File(AppConstants.RECORD_DOWNLOAD_PATH + fileName + ".mp3");
        File recordtemp = new File(AppConstants.RECORD_DOWNLOAD_PATH + fileName + ".temp");
        // A zero-length .mp3 counts as absent, so an empty file is fetched again; a cache hit
        // plays at once and posts no events.
        if (recordpath.exists() && recordpath.length() > 0) {
            LogUtil.error("RECORD", "文件存在，直接停止");
            PlayAudioManager.getInstance().playAudio(
                    AppConstants.RECORD_DOWNLOAD_PATH+fileName +".mp3", from);
        } else {
            // A .temp file left over from an interrupted attempt is discarded before a new
            // download begins.
            if(recordtemp.exists()){
                recordtemp.delete();
            }
            if (Util.isNetOn()) {
                // download start event
                 EventBus.getDefault().post(new BaseEvents(EventsConfig.BEGIN_DOWNLOAD_RECORD));
                InputStream in = null;
                OutputStream out = null;
                try {
                    // The body is read through url.openStream(), which opens its own stream rather
                    // than reading from conn.
                    URL url = new URL(downloadurl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    conn.getContentLength();
                    in = new BufferedInputStream(url.openStream());
                    out = new FileOutputStream(AppConstants.RECORD_DOWNLOAD_PATH+fileName +".temp");
                    // Copies in 1024-byte chunks and writes only count bytes of each read; for
                    // example, a 2500-byte file is read as 1024, 1024 and 452 bytes.
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = in.read(data)) != -1) {
                        total += count;
                        out.write(data, 0, count);
                    }
                    out.flush();
                    File temp = new File(AppConstants.RECORD_DOWNLOAD_PATH + fileName +".temp");
                    // Renaming only after the full copy keeps a partial download from ever passing
                    // the cache check above as a playable .mp3.
                    temp.renameTo(new File(AppConstants.RECORD_DOWNLOAD_PATH + fileName
                            + ".mp3"));
                    out.close();
                    in.close();
                }catch (Exception e){
                   try{
                       PlayAudioManager.getInstance().stopAudio();
                       ToastUtil.showNoticeToast(context, context.getResources()
                       .getString(R.string.play_error));
                   }catch (Exception e2){
                       // download end event
                       EventBus.getDefault().post(new BaseEvents(EventsConfig.END_DOWNLOAD_RECORD));
                       NetAlertEnum.NO_NET.showToast();
                       return;
                   }
                } finally {
                    if (out != null) {
                        try { out.close(); } catch (IOException ignored) { }
                    }
                    if (in != null) {
                        try { in.close(); } catch (IOException ignored) { }
                    }
                }
                try {
                    LogUtil.debug("Tag", "开始播放了");
                    File f = new File(AppConstants.RECORD_DOWNLOAD_PATH+fileName
                            + ".mp3");
                    // A missing file only logs and shows a notice; the end event and playAudio
                    // below still run.
                    if(!f.exists()){
                        LogUtil.error("Tag", "文件不存在");
                        ToastUtil.showNoticeToast(context, "文件不存在");
                    }
                    LogUtil.debug("RECORD", "下载完成，停止转圈");
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.END_DOWNLOAD_RECORD));
                    PlayAudioManager.getInstance().playAudio(
                            AppConstants.RECORD_DOWNLOAD_PATH + fileName
                                    + ".mp3", from);
                } catch (Exception e) {
                    // The end event is posted here as well, so the loading state is cleared even
                    // when starting playback throws.
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.END_DOWNLOAD_RECORD));
                    NetAlertEnum.NO_NET.showToast();
                }

            } else {
                // Without a network nothing is fetched; FINISH_PLAY is also posted so the record
                // loading indicator is hidden.
                EventBus.getDefault().post(new BaseEvents(EventsConfig.END_DOWNLOAD_RECORD));
                // hide record loading event
                EventBus.getDefault().post(new BaseEvents(EventsConfig.FINISH_PLAY));
                NetAlertEnum.NO_NET.showToast();
            }
        }
    }

    /**
     * Here url is a local file path, not a web address. A non-empty file is played; a missing or
     * empty one shows the no_file toast.
     */
    public static void playLocalRecord(final Context context, final String url,
                                       ShowFrom from) throws IOException {
        File file = new File(AppConstants.RECORD_PATH);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        File recordpath = new File(url);
        if (recordpath.exists() && recordpath.length() > 0) {
            PlayAudioManager.getInstance().playAudio(url, from);
        } else {
            ToastUtil.showNoticeToast(context, context.getResources()
                    .getString(R.string.no_file));
        }
    }

}
