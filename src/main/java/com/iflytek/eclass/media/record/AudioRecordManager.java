/*
 * A single shared instance records audio through RecorderManager into an AAC file and reports to
 * an AudioRecordInterface. startRecord and stopRecord only post messages, and RecordHandler turns
 * them into RecorderManager calls. The recorder callbacks write PCM data to the AacFileWriter and
 * post the start, volume, error and finish events back. The handler then delivers these to the
 * listener on its own thread. The file path and name, the writer and the start time are shared
 * between the callbacks and the handler.
 */
package com.iflytek.eclass.media.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.interf.AudioRecordInterface;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.recinbox.bl.dal.AacFileWriter;
import com.iflytek.recinbox.bl.record.IRecorderListener;
import com.iflytek.recinbox.bl.record.RecordParams;
import com.iflytek.recinbox.bl.record.RecorderManager;

import java.io.IOException;

public class AudioRecordManager implements IRecorderListener {

	public static final String TAG = "AudioRecordManager";
	private static AudioRecordManager _instance = null;
	private AacFileWriter mAacFile = null;
	private String mFilePath = "";
	private String mFileName = "";
	/**
	 * Creates the instance on the first call; later calls return the same one.
	 */
	public static AudioRecordManager getInstance() {
		if (_instance == null) {
			_instance = new AudioRecordManager();
		}
		return _instance;
	}

	private RecorderManager mRecorder = RecorderManager.getInstance();
	/**
	 * A Handler made with no looper argument binds to the looper of the thread that constructs it,
	 * here the first caller of getInstance, so that thread must have a looper.
	 */
	private Handler mRecordHandler = new RecordHandler(this);
	private static final int MSG_START_RECORD = 10;
	private static final int MSG_STOP_RECORD = 11;
	private static final int MSG_VOLUME = 12;
	private static final int MSG_START_OK = 13;
	private static final int MSG_START_ERROR = 14;
	private static final int MSG_FINISH = 15;
	private Context _context;
	private long mBeginTime;
	private AudioRecordInterface recordListen;
	private AudioRecordManager() {
		_context = EClassApplication.getApplication();
	}

	private class RecordHandler extends Handler {
		public AudioRecordManager manager;
		@SuppressLint("HandlerLeak")
		public RecordHandler(AudioRecordManager obj) {
			manager = obj;
		}

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_RECORD:
				manager.onStartRecord();
				break;
			case MSG_STOP_RECORD:
				manager.onStopRecord("录音停止",true);
				break;
			case MSG_VOLUME:
				manager.onVolumeUi(msg.arg1);
				break;
			case MSG_START_OK:
				manager.onMsgStart((RecordParams) msg.obj);
				break;
			case MSG_START_ERROR:
				manager.onMsgError(msg.arg1);
				break;
			case MSG_FINISH:
				manager.onMsgFinish();
				break;
			default:
				break;
			}
		}
	}

	private void onStartRecord() {
		if (mRecorder.isRecording() == false) {
			// The start time stays 0 until MSG_START_OK arrives, so a finish before a successful
			// start reports a duration of 0.
			mBeginTime = 0;
			RecordParams params = new RecordParams();
			mRecorder.startRecord(this, params,
					RecordSettingAdapter.getInstance());
		}
	}

	private void onStopRecord(String des,boolean falg) {

		// true hands this manager to stopRecord, and false, used on a start error, passes null
		// instead.
		if (falg) {		
			mRecorder.stopRecord(this);
		}else {

			mRecorder.stopRecord(null);
		}
		
	}

	private void onVolumeUi(int volume) {
		recordListen.onVolume(volume);
	}

	private void onMsgFinish() {
		// With a start time of 1000 and a current time of 4500, the listener gets 3500 ms.
		long timeCount = System.currentTimeMillis() - mBeginTime;
		if (mBeginTime <= 0) {
			recordListen.onFinish(0, mFilePath+mFileName);
		}else {
			recordListen.onFinish(timeCount, mFilePath+mFileName);
		}
	}

	/**
	 * 用于显示提示信息
	 * @param  error 错误码
	 */
	private void onMsgError(final int error) {
		LogUtil.debug(TAG, "onMsgError", "---->onMsgError");
		onStopRecord("开始录音出错",false);
		// The same permission message is shown whatever the error code is.
		ToastUtil.showErrorToast(_context,_context.getResources().getString(R.string.record_permission_denied));
	}

	private void onMsgStart(RecordParams params) {
		mBeginTime = System.currentTimeMillis();
	}

	/**
	 * 开始录音
	 * @param filePath 文件路径
	 * @param fileName 文件名字
	 * @param listen  回调接口
	 */
	public void startRecord(String filePath,String fileName,AudioRecordInterface listen) {
		// If either the path or the name is empty, the call does nothing and the listener is not
		// stored. The full path is the two strings joined with no separator, so "dir/" plus
		// "a.aac" gives "dir/a.aac".
		if (TextUtils.isEmpty(fileName) == false && TextUtils.isEmpty(filePath) == false) {
			mFileName = fileName;
			mFilePath = filePath;
			recordListen = listen;
			mRecordHandler.sendEmptyMessage(MSG_START_RECORD);
		}
	}

	@Override
	public boolean onStart(RecordParams params) {
		Message msg = mRecordHandler.obtainMessage(MSG_START_OK);
		boolean success = false;
		try {
			if (mAacFile != null) {
				mAacFile.close();
			}
			
			mAacFile = new AacFileWriter();
			String file = mFilePath + mFileName;
			mAacFile.open(file);
			mAacFile.init(params.getSampleRate());
			params.setFileId(file);
			msg.obj = params;
			mRecordHandler.sendMessage(msg);
			success = true;
		} catch (IOException ex) {
			success = false;
		}
		
		return success;
	}

	@Override
	public void onError(RecordParams params, int errorCode) {
		// The writer is set to null so that later onRecordData calls skip writing.
		if (mAacFile != null) {
			try {
				mAacFile.close();
			} catch (IOException e) {
				LogUtil.debug("", "", e.toString());
			}
			mAacFile = null;
		}
		Message msg = mRecordHandler.obtainMessage(MSG_START_ERROR);
		msg.arg1 = errorCode;
		mRecordHandler.sendMessage(msg);
		
	}

	@Override
	public int onRecordData(byte[] data) {
		if (mAacFile != null) {
			// PCM is written only while a writer is open, but a volume message is posted for every
			// chunk either way.
			mAacFile.appendPcmData(data, data.length);
		}

		Message msg = mRecordHandler.obtainMessage(MSG_VOLUME);
		msg.arg1 = getDataVolume(data);
		mRecordHandler.sendMessage(msg);
		return data.length;
	}

	@Override
	public void onRecordInterrupt() {
	}

	public void stopRecord() {
		if (mRecorder.isRecording() == true) {
			mRecordHandler.sendEmptyMessage(MSG_STOP_RECORD);
		}
	}

	@Override
	public void onFinished(RecordParams params) {
		if (mAacFile != null) {
			try {
				// The file is closed before MSG_FINISH is posted, so the listener is handed a
				// finished file.
				mAacFile.close();
			} catch (IOException e) {
				LogUtil.debug("", "", e.toString());
			}
			mAacFile = null;
		}
		Message msg = mRecordHandler.obtainMessage(MSG_FINISH);
		mRecordHandler.sendMessage(msg);
	}

	/**
	 * 取16位小端PCM样本的最大值作为音量
	 */
	private int getDataVolume(byte[] data) {
		// The high byte is sign-extended and the low byte masked, so bytes 0x10, 0x02 give 0x0210
		// = 528. Negative samples never beat the starting 0, so the result is 0 to 32767, and an
		// odd trailing byte is ignored.
		int maxValue = 0;
		int tmpMax = 0;
		int tmpVal = 0;
		for (int i = 0; i < data.length - 1; i += 2) {
			tmpMax = 0;
			tmpVal = 0;
			tmpVal = (data[i + 1] << 8) + (data[i] & 0xff);
			tmpMax = (short) tmpVal;
			if (maxValue < tmpMax) {
				maxValue = tmpMax;
			}
		}
		return maxValue;
	}

	/**
	 * 录音是否在录音
	 * @return　true 开始录音
	 * 				false　停止录音
	 */
	public boolean isRecording() {
		return mRecorder.isRecording();
	}
}
