/*
 * Decodes the picture at "uri" when the screen is created and closes at once if that fails. On OK,
 * save cuts the centred square, scales it and writes it as a JPEG to "output". The screen finishes
 * after any click, with RESULT_OK set only when the write succeeded. outputX, outputY and quality
 * default to the square's side and 100 when absent.
 */
package cn.com.belterix.clover.view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

/**
 * Crops the picture at "uri" to its centre square, scaled to outputX by outputY, and writes it
 * as a JPEG of the given quality to the "output" path; returns RESULT_OK once written.
 */
public class CropperActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Decoded once in onCreate and reused by save; save is only reachable after decoding
	 * succeeded.
	 */
	private Bitmap source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_cropper);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.cropper_ok).setOnClickListener(this);
		Uri uri = getIntent().getParcelableExtra("uri");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			source = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			source = null;
		}
		// Covers both a thrown error and a stream the decoder could not read, which returns null.
		if (source == null) {
			FoxToast.showException(this, R.string.cropper_load_failed, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.cropper_image)).setImageBitmap(source);
	}

	@Override
	public void onClick(View v) {
		// A back tap or a failed save finishes without setting a result, so the caller gets
		// RESULT_CANCELED.
		if (v.getId() == R.id.cropper_ok && save()) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private boolean save() {
		// Example: a 400x300 picture gives size 300, x offset (400-300)/2 = 50 and y offset 0.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		// With no outputX or outputY, the square keeps its own size, so the scaling step leaves it
		// at size by size.
		Bitmap out = Bitmap.createScaledBitmap(square, getIntent().getIntExtra("outputX", size),
				getIntent().getIntExtra("outputY", size), true);
		File file = new File(getIntent().getStringExtra("output"));
		// Creates the parent folders so the stream can open a path in a directory that does not
		// exist yet.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG quality runs from 0 to 100 and defaults to 100.
			out.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("quality", 100), fos);
			fos.close();
			return true;
		} catch (Exception e) {
			FoxToast.showException(this, R.string.cropper_save_failed, Toast.LENGTH_SHORT);
			return false;
		}
	}
}
