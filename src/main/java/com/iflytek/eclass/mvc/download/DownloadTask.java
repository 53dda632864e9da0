/*
 * Downloads one URL to a local file on an AsyncTask worker thread and reports back through an
 * optional listener on the main thread. doInBackground opens an HTTP connection, checks the status
 * and free space, and streams the body into the destination path plus ".temp". It publishes -1 at
 * the start and whole-percent steps after that, then returns a result code. onProgressUpdate turns
 * -1 into onDownloadStart and values from 0 to 100 into onDownloadProgress. On success
 * onPostExecute renames the temp file to the real path and calls onDownloadComplete; otherwise it
 * calls onDownloadFailure with the code.
 */
package com.iflytek.eclass.mvc.download;

import android.os.AsyncTask;

import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.SDCardUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "DownloadTask";
    private static final String SUFFIX_TEMP = ".temp";
    private String mUrl;
    private String mDstFilePath;
    private int mId;
    /**
     * Set by onCancelled. The read loop checks it before each read and, when it is set, closes
     * everything and returns -100.
     */
    private boolean invalidFlag = false;
    /**
     * Result codes of doInBackground: 0 means success, and the three public codes are passed
     * unchanged to onDownloadFailure.
     */
    private static final int DOWNLOAD_COMPLETE = 0;
    public static final int DOWNLOAD_EXCEPTION = 17;//自定义异常标志
    public static final int CONNECT_ERROR = 18;//自定义异常标志
    public static final int NO_ENOUTH_SPACE = 19;//自定义异常标志

    public DownloadTask(int id, String url, String dstFilePath){
        mUrl = url;
        mDstFilePath = dstFilePath;
        mId = id;
    }

    public interface DownloadListener{
        void onDownloadStart(int taskId);

        void onDownloadProgress(int taskId, int progress);

        void onDownloadComplete(int taskId, String filePath);

        void onDownloadFailure(int taskId, int error);
    }

    private DownloadListener mListener;

    public void setDownloadListener(DownloadListener listener){
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Any other result, such as the -100 of a stopped loop, matches no case and reaches no
        // listener.
        switch(result){
            case DOWNLOAD_COMPLETE:
                //rename
                File f = new File(mDstFilePath + SUFFIX_TEMP);
                // The body was written under the temp name, so a file appears at the final path
                // only after the whole download succeeded.
                if(f.exists()){
                    f.renameTo(new File(mDstFilePath));
                }
                if(mListener != null){
                    mListener.onDownloadComplete(mId, mDstFilePath);
                }
                break;
            case CONNECT_ERROR:
            case DOWNLOAD_EXCEPTION:
            case NO_ENOUTH_SPACE:
                if(mListener != null){
                    mListener.onDownloadFailure(mId, result);
                }
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        if (progress >= 0 && progress <= 100) {
            if(mListener != null){
                mListener.onDownloadProgress(mId, progress);
            }
        } else if (progress == -1){
            //download start
            if(mListener != null){
                mListener.onDownloadStart(mId);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int result = 0;
        URL myUrl;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            myUrl = new URL(mUrl);
            conn = (HttpURLConnection) myUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            // 连接
            conn.connect();
            int resCode = conn.getResponseCode();
            // Any final status other than 200 ends with CONNECT_ERROR, and the finally block still
            // disconnects.
            if(resCode != 200){
                result = CONNECT_ERROR;
                return result;
            }
            FileUtil.makeDir(mDstFilePath);
            FileUtil.delete(new File(mDstFilePath));
            FileUtil.delete(new File(mDstFilePath + SUFFIX_TEMP));

            int totalSize;
            // getContentLength is -1 when the server sends no length. The space check then
            // compares against -1, and the loop below reads until the end of the stream.
            totalSize = conn.getContentLength();
            if(SDCardUtil.getSDAvailableSize()<=totalSize){
                result = NO_ENOUTH_SPACE;
                conn.disconnect();
                return result;
            }
            int lastProgress=0;
            int currentSize = 0;
            is = new BufferedInputStream(conn.getInputStream());
            File dstFile = new File(mDstFilePath + SUFFIX_TEMP);
            fos = new FileOutputStream(dstFile);
            byte[] buffer = new byte[4096];
            int readRet;
            publishProgress(-1);
            // With a known length the loop stops once currentSize reaches totalSize. With an
            // unknown length it ends only through the breaks below.
            while (totalSize < 0 || currentSize < totalSize) {
                if(invalidFlag){
                    is.close();
                    fos.close();
                    conn.disconnect();
                    result = -100;
                    return result;
                }
                // 读取大文件
                readRet = is.read(buffer);
                // 每次读取的字符串长度，如果为-1：长度未知时代表下载完成，否则代表流在全部内容到达前关闭
                if (readRet < 0 && totalSize < 0) {
                    break;
                }
                // With a known length, a stream that ends early gives DOWNLOAD_EXCEPTION and skips
                // the rename, which leaves the partial temp file.
                if (readRet <= 0) {
                    LogUtil.error(TAG, "inputstream close"+", currentLength = "+currentSize+", totalLength = "+totalSize);
                    result = DOWNLOAD_EXCEPTION;
                    break;
                }
                // 写入文件
                fos.write(buffer, 0, readRet);
                currentSize += readRet;
                // Example: with totalSize 200000, one 4096-byte read gives 409600/200000 = 2,
                // which is at least 1 above 0 and is published. With totalSize -1 the value is
                // negative and is never published.
                int currentProgress = (int) (((float)currentSize * 100)/(float) totalSize);
                if(currentProgress - lastProgress>=1){
                    lastProgress=currentProgress;
                    // 更新进度
                    publishProgress(currentProgress);
                }
            }
            if(is!=null){
                is.close();
            }
            if(fos!=null){
                fos.flush();
                fos.close();
            }
            if(conn != null){
                conn.disconnect();
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("download exception",e.toString());
            result = DOWNLOAD_EXCEPTION;
        }finally{
            try {
                if(fos!=null){
                    fos.close();
                }
                if(is!=null){
                    is.close();
                }
                if(conn != null){
                    conn.disconnect();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        // Asks the read loop to stop; cancel(true) from the service also interrupts the worker
        // thread.
        invalidFlag = true;
    }

}
