/*
 * Touching the record button starts a MediaRecorder that writes AMR-NB from the microphone to a
 * fresh UUID-named file in the cache directory. Lifting or cancelling the touch stops it. The
 * length is counted in whole seconds from elapsedRealtime. A failed stop or a length under one
 * second deletes the file and warns. Otherwise the activity, if it is a MediaRecordListener, gets
 * the id, path and length, and the fragment pops itself. recorder is null whenever nothing is
 * recording; release brings it back to null after a stop, a failed start or a pause.
 */
package cn.com.belterix.clover.view.fragment;

import java.io.File;
import java.util.UUID;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;

/**
 * Records a voice note while its button is held (AMR, in the app's cache); on release the
 * activity, a MediaRecordListener, gets the recording and the fragment closes. Shorter than a
 * second is dropped.
 */
public class MediaRecordFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * id is the file name without ".amr", path is absolute, and length is whole seconds,
	 * truncated.
	 */
	public interface MediaRecordListener {
		/** length in seconds */
		void onRecordSuccess(String id, String path, long length);
	}

	private MediaRecorder recorder;
	private String id;
	private File file;
	private long startTime;
	private TextView tvHint;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_record, null);
		tvHint = (TextView) view.findViewById(R.id.media_record_hint);
		view.findViewById(R.id.media_record_button).setOnTouchListener(this);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			start();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			stop();
		}
		// Consuming every event keeps the button receiving the up or cancel that ends a recording.
		return true;
	}

	private void start() {
		// Each press gets a new id and file, so earlier recordings are not overwritten.
		id = UUID.randomUUID().toString();
		file = new File(getActivity().getCacheDir(), id + ".amr");
		try {
			// MediaRecorder needs this order: source, format, encoder and output file, then
			// prepare, then start.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// Timed only after start succeeds, so setup time is not counted.
			startTime = SystemClock.elapsedRealtime();
			tvHint.setText(R.string.media_record_recording);
		} catch (Exception e) {
			// Sets recorder back to null, so the coming release of the button does nothing.
			release();
			FoxToast.showException(getActivity(), R.string.media_record_failed, Toast.LENGTH_SHORT);
		}
	}

	private void stop() {
		// No recording is running: the start failed or onPause already released it.
		if (recorder == null) {
			return;
		}
		// Integer division truncates: 1.9 s gives 1 and is kept, 0.8 s gives 0 and is dropped.
		long length = (SystemClock.elapsedRealtime() - startTime) / 1000;
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			recorded = false;
		}
		release();
		tvHint.setText(R.string.media_record_hold);
		if (!recorded || length < 1) {
			// A recording that is too short or failed is removed from the cache rather than left
			// behind.
			file.delete();
			FoxToast.showWarning(getActivity(), R.string.media_record_too_short, Toast.LENGTH_SHORT);
			return;
		}
		// If the activity is not a listener, the file stays in the cache unreported and the
		// fragment still closes.
		if (getActivity() instanceof MediaRecordListener) {
			((MediaRecordListener) getActivity()).onRecordSuccess(id, file.getAbsolutePath(), length);
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Safe to call twice: the null check and the reset make later calls do nothing.
	 */
	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases without stopping, so the partial file is not delivered. Lifting the button
		// later finds recorder null and returns.
		release();
	}
}
