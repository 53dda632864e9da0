/*
 * Lets the user crop each image in a path list taken from the launch intent, one page per image in
 * a CropContainer, and writes each cut as a JPEG under CameraConfig.OUTPUT_PIC_PATH. Setup decodes
 * every image down-sampled and rotates it when EXIF reports 90 degrees. It stores the image's
 * sample size in listSampleSize at the page's index, then places a default HighlightView through a
 * background job. Each finish click decodes the current image again at that stored size, scales
 * the highlight's rect onto it and saves the cut. It then moves to the next page or ends, and
 * saved paths accumulate in imagePathsThrow.
 */
package com.iflytek.utilities.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.wrongquestion.WrongQuestionAddView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImagesActivity extends MonitoredActivity {
	
	/**
	 * The activity creates this on the main thread, so it is bound to the main looper. Worker
	 * threads post their UI work through it.
	 */
	private final Handler mHandler = new Handler();

	public static final String KEY_PATHS = "tempFilePath";
	
	public static final String KEY_FROM = "from";
	
	private CropContainer cropImageContainer;
	
	private ImageView cropImage;
	
	private List<String> imagePaths;

	private Activity ctx;
	
	private boolean mScale;
	
	private boolean mScaleUp = true;
	
	private boolean mCircleCrop = false;

	private int mAspectX, mAspectY;

	private int mOutputX, mOutputY;
	
	private ContentResolver mContentResolver;
	
	boolean mSaving; // Whether the "save" button is already clicked.
	private boolean mSaveFailed; // Whether the last save attempt threw before queuing its write.
	HighlightView mCrop1, mCrop2; // Each CropImageView may have several HighlightViews

	HighlightView hv1;
	HighlightView hv2;
	private int screenW;
	private int screenH;
	private int width;
	private int height;


	private int rotation = 0;
	
	/**
	 * Holds the last sample size computed, always a power of two. Every getBitmap call overwrites
	 * it.
	 */
	private int sampleSize = 1;
	
	/**
	 * Holds one sample size per image, indexed like imagePaths and the container's children. The
	 * save path and its out-of-memory fallback read it by the current page index.
	 */
	private List<Integer> listSampleSize = new ArrayList<Integer>();
	
	private ChooseDialog mChooseDialog;
	
	private TextView tvIndex;
	
	private static final int ONE_M = 1024 * 1024;

    private static final int ONE_K = 1024;

    /**
     * Twice DEFAULT_WIDTH and DEFAULT_HEIGHT bound the decoded size: getBitmap doubles the sample
     * size until both scaled dimensions are at most 1600 by 1138.
     */
    private static final int DEFAULT_WIDTH = 800;

    private static final int DEFAULT_HEIGHT = 569;
    
    private String info = "";
    
    private int from;
    
    /**
     * Holds the paths of saved crops, each followed by '&', for example "a.jpg&b.jpg&". Only pages
     * whose first highlight is visible add an entry.
     */
    private String imagePathsThrow = "";
    
	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop_images);

		ctx = this;

		// The path list must be present, because initViews calls size() on it.
		imagePaths = getIntent().getStringArrayListExtra(KEY_PATHS);
		from = getIntent().getIntExtra(KEY_FROM, 0);
		initViews();
		// Display.getSize exists from API 13 onward. Older devices fall back to the deprecated
		// getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Display mDisplay = getWindowManager().getDefaultDisplay();
	        Point size = new Point();
	        mDisplay.getSize(size);
	        screenW = size.x;
	        screenH = size.y;
		} else {
		    Display mDisplay = getWindowManager().getDefaultDisplay();
	        screenW = mDisplay.getWidth();
	        screenH = mDisplay.getHeight();
		}
		
		
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent, so info can end up null rather than
		// empty. Any exception here is ignored.
		try {
			info = intent.getStringExtra("INFO");
		} catch (Exception e) {
		}
	}
	

	
	/**
	 * Builds one CropImageView2 page per path, then wires up the cancel, back and finish buttons.
	 * If any image fails to decode, the activity finishes and the buttons are never wired.
	 */
	private void initViews() {
		
		cropImageContainer = (CropContainer) findViewById(R.id.images);
		tvIndex = (TextView) findViewById(R.id.cut_pic_index);
		
		CharSequence text = getString(R.string.cut_pic_index, 1, imagePaths.size());
		tvIndex.setText(text);
		
		// One crop view per image, each with its own sample size
		for (int i = 0; i < imagePaths.size(); i++) {
			CropImageView2 view = new CropImageView2(this, null);
			view.mContext = this;
			
			File f = new File(imagePaths.get(i));
			Uri targetUri = Uri.fromFile(f);
			mContentResolver = getContentResolver();
			boolean isBitmapRotate = false;
			Bitmap mBitmap = null;
			if (mBitmap == null) {
				// EXIF and the image bounds are read before decoding. getBitmap sizes its sample
				// from the width and height fields that getBitmapSize sets.
				isBitmapRotate = isRotateImage(targetUri.getPath());
				getBitmapSize(targetUri);
				mBitmap = getBitmap(targetUri, true);
			}
			
			// A failed decode, for example of an unreadable file, ends the whole activity rather
			// than skipping this image.
			if (mBitmap == null) {
				finish();
				return;
			}
			
			startFaceDetection(mBitmap, view, isBitmapRotate);
			cropImageContainer.addView(view);
			// The size is added right after its page, so each sample size's index matches its
			// child index in the container.
			listSampleSize.add(sampleSize);
		}
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancel();
					}
				});
		
		cropImage = (ImageView) findViewById(R.id.finish);
		cropImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSaving) {
					// The button is disabled during the save so repeated taps cannot start a
					// second one. It is re-enabled on failure or after moving to the next page.
					cropImage.setEnabled(false);
					
					// getCurIndex maps the shown page back to its path. This relies on pages
					// having been added in path order.
					File f = new File(imagePaths.get(cropImageContainer.getCurIndex()));
					Uri targetUri = Uri.fromFile(f);				
					// onSaveClicked sets mSaveFailed only when it catches an exception, so the
					// flag is reset before each attempt. A failed save stays on the same page.
					mSaveFailed = false;
					onSaveClicked(targetUri);
					if (mSaveFailed) {
						cropImage.setEnabled(true);
						return;
					}
					
					// After the last page, the collected paths go to WrongQuestionAddView when the
					// KEY_FROM extra is 15 or 16, and then the activity closes.
					if (cropImageContainer.getCurIndex() + 1 >= imagePaths.size()) {
						if (from == 15 || from == 16) {
							WrongQuestionAddView.setList(imagePathsThrow, from);						
							Intent intent = new Intent(CropImagesActivity.this, WrongQuestionAddView.class);
							startActivity(intent);
						}
						finish();
					} else {
						cropImageContainer.showNext();
						CharSequence text = getString(R.string.cut_pic_index, cropImageContainer.getCurIndex() + 1, imagePaths.size());
						tvIndex.setText(text);
						cropImage.setEnabled(true);
						
					}
				}
			}
		});
	}
	
	/**
	 * Shows a confirm dialog in which the positive choice finishes the activity and the negative
	 * choice only dismisses it. Any earlier dialog is dismissed first, so mChooseDialog holds at
	 * most one.
	 */
	private void cancel() {
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this,
				"放弃此次裁剪吗？", "取消", "确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						DialogUtil.cancelDialog(mChooseDialog);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
						DialogUtil.cancelDialog(mChooseDialog);
					}
				});
		mChooseDialog.show();
	}
	
	/**
	 * Decodes only the image header (inJustDecodeBounds). It stores the pixel size in width and
	 * height, which getBitmap's sample-size loop reads.
	 */
	private void getBitmapSize(Uri targetUri) {
		InputStream is = null;
		try {
			is = getInputStream(targetUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			
			width = options.outWidth;
			height = options.outHeight;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}
	
	/**
	 * Decodes the image at a power-of-two sample size. With isInit the size is computed from width
	 * and height. Otherwise the size stored for the current page is used, so the bitmap decoded at
	 * save time matches the scale that page was built at.
	 */
	private Bitmap getBitmap(Uri targetUri, boolean isInit) {
		InputStream is = null;
		try {
			try {
				is = getInputStream(targetUri);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			sampleSize = 1;		
			
			// Example: for 4000 by 3000, 4000 exceeds 1600 at size 1, 2000 exceeds 1600 at size 2,
			// and at size 4 the image fits as 1000 by 750.
			while (width / sampleSize > DEFAULT_WIDTH * 2 || height / sampleSize > DEFAULT_HEIGHT * 2) {
				sampleSize <<= 1;
			}
			if (isInit) {
				options.inSampleSize = sampleSize;
			} else {
				options.inSampleSize = listSampleSize.get(cropImageContainer.getCurIndex());
			}
			
			Bitmap mBitmap = BitmapFactory.decodeStream(is, null, options);
			return mBitmap;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}
	
	/**
	 * Only ORIENTATION_ROTATE_90 counts. Other orientations and unreadable files return false, so
	 * those images stay unrotated.
	 */
	private boolean isRotateImage(String path) {
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int rotate = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
				return true;
			}
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Opens file URIs directly and all others through the ContentResolver. A missing file yields
	 * null instead of an exception.
	 */
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream stream = null;
		try {
			if (mUri.getScheme().equals("file")) {
				stream = new FileInputStream(mUri.getPath());
			} else {
				stream = mContentResolver.openInputStream(mUri);
			}
		} catch (FileNotFoundException ex) {

		}
		return stream;
	}
	
	/**
	 * 拿到文件路径
	 * @param mUri
	 * @return
	 */
	private String getFilePath(Uri mUri) {
		String path = null;
		try {
			if (mUri.getScheme().equals("file")) {
				path = mUri.getPath();
			} else {
				path = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException ex) {
		}
		return path;
	}
	
	/**
	 * 通过uri获取文件路径
	 * @param mUri
	 * @return
	 * @throws FileNotFoundException
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {

		// Expects at least one row and takes the path from column index 1 of the first row.
		Cursor cursor = mContentResolver.query(mUri, null, null, null, null);
		cursor.moveToFirst();
		String imgPath = cursor.getString(1); // 图片文件路径
		return imgPath;
	}
	
	// Shows the bitmap (rotated if needed) and sets up the default crop area in the background
	private void startFaceDetection(Bitmap mBitmap, final CropImageView2 mImageView, boolean isRotate) {
		// Once the activity is finishing, for example after an earlier image failed to decode, all
		// setup is skipped.
		if (isFinishing()) {
			return;
		}
		// Rotates by 90 degrees. If that allocation runs out of memory, it retries with the matrix
		// also scaled by 1/sampleSize, for example to a quarter of the size when sampleSize is 4.
		if (isRotate) {
			Matrix m = new Matrix();
			m.setRotate(90);
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			try {
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);
			} catch (OutOfMemoryError e) {
				m.postScale(1 / (float)sampleSize, 1 / (float)sampleSize);
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);
			}
		}
		
		mImageView.setImageBitmapResetBase(mBitmap, true);
		
		final Bitmap finalMBitmap = mBitmap;
		// 将图片显示到imagerView上去后，detect face
		startBackgroundJob(this, null, "请稍后…", new Runnable() {
			public void run() {
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap b = finalMBitmap;
				
				mHandler.post(new Runnable() {
					public void run() {
						if (b != finalMBitmap && b != null) {
							mImageView.setImageBitmapResetBase(b, true);
							finalMBitmap.recycle();
						}

						// Centres the view only while it is at its base scale of 1.
						if (mImageView.getScale() == 1F) {
							mImageView.center(true, true);
						}
						latch.countDown();
					}
				});

				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}

				new Thread(new FaceDetection(finalMBitmap, mImageView)).start();

			}
		}, mHandler);
		
		
	}
	
	private void initBitmap(Bitmap mBitmap) {
		Matrix m = new Matrix();
		m.setRotate(90);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		try {
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);
		} catch (OutOfMemoryError e) {
			m.postScale(1 / (float)sampleSize, 1 / (float)sampleSize);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);
		}
	}
	
	/**
	 * The dialog cannot be cancelled by the user. BackgroundJob dismisses it when the job ends or
	 * the activity is destroyed.
	 */
	private static void startBackgroundJob(MonitoredActivity activity,
			String title, String message, Runnable job, Handler handler) {
		// Make the progress dialog uncancelable, so that we can gurantee
		// the thread will be done before the activity getting destroyed
		ProgressDialog dialog = ProgressDialog.show(activity, title, message,
				true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	/**
	 * Decodes the current image again and rotates it like its page. It maps the first highlight's
	 * rect onto that bitmap and, if the highlight is visible, queues the cut to be written. Any
	 * exception clears mSaving and sets mSaveFailed.
	 */
	private void onSaveClicked(Uri targetUri) {
		Boolean isRotate = isRotateImage(targetUri.getPath());
		Bitmap b = getBitmap(targetUri, false);
		if (isRotate) {
			Matrix m = new Matrix();
			m.setRotate(90);
			int width = b.getWidth();
			int height = b.getHeight();
			try {
				b = Bitmap.createBitmap(b, 0, 0, width, height, m, true);
			} catch (OutOfMemoryError e) {
				m.postScale(1 / (float)listSampleSize.get(cropImageContainer.getCurIndex()), 1 / (float)listSampleSize.get(cropImageContainer.getCurIndex()));
				b = Bitmap.createBitmap(b, 0, 0, width, height, m, true);
			}
		}
		
		try {
			CropImageView2 cr = (CropImageView2)cropImageContainer.getCurrentView();
			// Only the first highlight on the page is cropped.
			HighlightView h1 = cr.mHighlightViews.get(0);
			if (null == h1 ) { // this error should've been detected
				return;
			}
			
			if (mSaving)
				return;
						
			mSaving = true;
			
			// Example: a draw rect 1000 wide over a 500-pixel bitmap gives a ratio of 2, so a crop
			// edge at 300 maps to 150 in bitmap pixels.
			Rect r = h1.getCropRect();
			Rect allrect = h1.getmDrawRect();
			final int w = b.getWidth();
			int h = b.getHeight();
			float ratio = (float)allrect.width() / w;
			r.set((int)(r.left / ratio), (int)(r.top / ratio), (int)(r.right / ratio), (int)(r.bottom / ratio));
			
			Calendar calendar = Calendar.getInstance();
			Date d = calendar.getTime();
			SimpleDateFormat time = new SimpleDateFormat("yyMMddHHmmssSSS");
			// The file name is the millisecond timestamp followed by "Lh.jpg".
			final String timestr = time.format(d);
			if (!h1.mHidden) {
				final Bitmap croppedImageQ = Bitmap.createBitmap(b, r.left, r.top, r.width(), r.height());				
				final String cropPathQ = CameraConfig.OUTPUT_PIC_PATH + timestr + "Lh.jpg";
				// The write runs later on the main looper, after the click handler returns, and
				// only then is mSaving cleared. The path is recorded now, before the file exists.
				mHandler.post(new Runnable() {
					public void run() {
						saveDrawableToCache(croppedImageQ, cropPathQ);
						mSaving = false;
					}
				});			
				imagePathsThrow += cropPathQ + "&";
			}
			
		} catch (Exception e) {
			mSaving = false;
			mSaveFailed = true;
		}
	}

	/**
	 * Creates the output directory if needed, replaces any existing file and writes the bitmap as
	 * a JPEG at quality 100. IO errors are only printed.
	 */
	private void saveDrawableToCache(Bitmap bitmap, String filePath) {
		try {
			File f = new File(CameraConfig.OUTPUT_PIC_PATH);
			if (!(f.exists() && f.isDirectory())) {
				f.mkdirs();
			}
			File file = new File(filePath);
			if (file.exists())
				file.delete();
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears only the page currently shown. Any exception, for example when no page was added,
		// is ignored.
		try {
			if (null != cropImageContainer) {
				((CropImageView2)cropImageContainer.getCurrentView()).clear();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Reads the view's image matrix on a worker thread, then posts makeDefault1 to the main thread
	 * and focuses the first highlight it adds.
	 */
	class FaceDetection implements Runnable {
		float mScale = 1F;
		Matrix mImageMatrix;
		private Bitmap mBitmap;
		 private CropImageView2 cropImageView;

		public FaceDetection(Bitmap mBitmap, CropImageView2 cropImageView) {
			this.mBitmap = mBitmap;
			this.cropImageView = cropImageView;
		}
		
		/**
		 * Replaces hv1 with a centred crop rect. The rect covers the full image when it is
		 * landscape or square, or the full width and half the height when it is portrait. Example:
		 * 600 by 800 with no aspect gives 600 by 400 at (0, 200).
		 */
		private void makeDefault1(Bitmap mBitmap, CropImageView2 cr) {
			if (hv1 != null) {
				cr.remove(hv1);
			}

			hv1 = new HighlightView(cropImageContainer);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);
			int cropWidth = width;
			int cropHeight = cropWidth;
			cropHeight = height;
			if (width >= height) {
				cropWidth = width;
				cropHeight = height;
			} else {
				cropWidth = width;
				cropHeight = height / 2;
			}
			// When both aspect values are nonzero, the width is kept and the height derived if X >
			// Y; otherwise the height is kept. Example: width 600 at 4:3 gives height 450.
			if (mAspectX != 0 && mAspectY != 0) {
				if (mAspectX > mAspectY) {
					cropHeight = cropWidth * mAspectY / mAspectX;
				} else {
					cropWidth = cropHeight * mAspectX / mAspectY;
				}
			}

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv1.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
					mAspectX != 0 && mAspectY != 0);
			cr.add(hv1);
			hv1.setMode(HighlightView.ModifyMode.Grow);
			cr.postInvalidate();
		}
		
		/**
		 * Builds a hidden highlight four fifths of the shorter side wide and a third of the height
		 * tall, placed low on the image. Example: 600 by 800 gives 480 by 266 with x 60 and y2 67,
		 * so the rect spans 467 to 733 vertically.
		 */
		private void makeDefault2(Bitmap mBitmap,CropImageView2 cr) {
			if (hv2 != null) {
				cr.remove(hv2);
			}

			hv2 = new HighlightView(cropImageContainer);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);
			// Make the default size about 4/5 of the width or height
			int cropWidth = Math.min(width, height) * 4 / 5;
			int cropHeight = cropWidth;
			cropHeight = height / 3;
			if (mAspectX != 0 && mAspectY != 0) {
				if (mAspectX > mAspectY) {
					cropHeight = cropWidth * mAspectY / mAspectX;
				} else {
					cropWidth = cropHeight * mAspectX / mAspectY;
				}
			}

			int x = (width - cropWidth) / 2;
			int y2 = (height - cropHeight * 2) / 4;
			RectF cropRect = new RectF(x, y2 + cropHeight + y2 * 2, x
					+ cropWidth, y2 + cropHeight + y2 * 2 + cropHeight);
			hv2.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
					mAspectX != 0 && mAspectY != 0);
			cr.invalidate();
			// The highlight is hidden before it is added to the view.
			hv2.setHidden(true);
			cr.add(hv2);
			cr.invalidate();
		}

		
		public void run() {
			// The matrix is read here on the worker thread. The highlight itself is created and
			// added on the main thread through mHandler.
			mImageMatrix = cropImageView.getImageMatrix();

			mScale = 1F / mScale;

			mHandler.post(new Runnable() {
				 public void run() {
					 makeDefault1(mBitmap, cropImageView);
					 cropImageContainer.invalidate();
					 // Expects the highlight that makeDefault1 just added to sit at index 0 of the
					 // view's list.
					 mCrop1 = cropImageView.mHighlightViews.get(0);
					 mCrop1.setFocus(true);
				 }
			  });
		}
	}

	/**
	 * Runs a job on a worker thread and ties the progress dialog to the activity lifecycle. The
	 * dialog is hidden on stop and shown again on start. When the job ends or the activity is
	 * destroyed, the dialog is dismissed and the listener removed.
	 */
	private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter
			implements Runnable {

		private final MonitoredActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		public BackgroundJob(MonitoredActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// Cleanup is posted in finally, so the dialog goes away even if the job throws.
				mHandler.post(mCleanupRunner);
			}
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
			// We get here only when the onDestroyed being called before
			// the mCleanupRunner. So, run it now and remove it from the queue
			mCleanupRunner.run();
			mHandler.removeCallbacks(mCleanupRunner);
		}

		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}

		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				// Dismisses the dialog only while it still has a window.
				if (mDialog.getWindow() != null)
					mDialog.dismiss();
			}
		};
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing. Other keys return false without calling
		// super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancel();
			return true;
		}
		return false;
	}
	
	/**
	 * Deletes a file, or a directory depth-first: children first, then the directory itself. An
	 * empty or unlistable directory is deleted directly, and failed deletes are ignored.
	 */
	public static void delete(File file) {   
	      if (file.isFile()) {    
	          file.delete();    
	          return;    
	      }     
	           
	      if(file.isDirectory()){    
	          File[] childFiles = file.listFiles();   
	             
	          if (childFiles == null || childFiles.length == 0) {    
	              file.delete();    
	              return;    
	          }   
	             
	          for (int i = 0; i < childFiles.length; i++) {    
	              delete(childFiles[i]);    
	          }    
	          file.delete();    
	      }    
	 }
}
