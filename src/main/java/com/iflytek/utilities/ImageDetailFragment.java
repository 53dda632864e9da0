/*
 * Shows one image full screen with pinch zoom through PhotoViewAttacher, loading it with Universal
 * Image Loader. newInstance packs the URL, save flag, attach id and thumbnail URL and size into
 * the arguments, and onCreate reads them back before onCreateView uses them. The view may first
 * show a thumbnail and then loads the original into the same ImageView; the originalLoaded flag
 * stops a late thumbnail from covering the original. A tap closes the host activity, and when
 * saving is allowed a long press opens a save or cancel menu whose save path writes the image into
 * the download folder.
 */
package com.iflytek.utilities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.StringUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	/**
	 * Argument keys shared by newInstance and onCreate.
	 */
	public static String KEY_URL = "url";
	public static String KEY_CANSAVE = "cansave";
	public static String KEY_ATTACHID = "attachid";
	public static String KEY_THUMB_IMG_WIDTH = "thumbwidth";
	public static String KEY_THUMB_IMG_HEIGHT = "thumbheight";
	public static String KEY_THUMB_IMG_URL = "thumburl";
	
	private String 		 mImageUrl;
	private boolean		 canImageSave = false;
	private int			 attachId;
	private int          thumbImgWidth;
	private int 		 thumbImgHeight;
	private String       thumbUrl;
	
	private ImageView 	 mImageView;
	private Dialog		 mIsSaveImageDialog;
	private ProgressBar  progressBar;
	private PhotoViewAttacher mAttacher;
	private boolean      originalLoaded = false;

	public static ImageDetailFragment newInstance(String imageUrl, boolean canImageSave,
			int attachId, String thumbUrl, int thumbImgWidth, int thumbImgHeight) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString(KEY_URL, imageUrl);
		args.putBoolean(KEY_CANSAVE, canImageSave);
		args.putInt(KEY_ATTACHID, attachId);
		args.putInt(KEY_THUMB_IMG_WIDTH, thumbImgWidth);
		args.putInt(KEY_THUMB_IMG_HEIGHT, thumbImgHeight);
		args.putString(KEY_THUMB_IMG_URL, thumbUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		// Without arguments the fields keep their defaults: a null URL, saving off and 0 for the
		// ints.
		if (bundle != null) {
			mImageUrl = bundle.getString(KEY_URL);
			canImageSave = bundle.getBoolean(KEY_CANSAVE);
			attachId = bundle.getInt(KEY_ATTACHID);
			thumbImgWidth = bundle.getInt(KEY_THUMB_IMG_WIDTH);
			thumbImgHeight = bundle.getInt(KEY_THUMB_IMG_HEIGHT);
			thumbUrl = bundle.getString(KEY_THUMB_IMG_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		// The attacher takes over touch and zoom for the ImageView, so it must be told through
		// update() when the shown bitmap changes.
		mAttacher = new PhotoViewAttacher(mImageView);
		
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {			
			@Override
			public void onViewTap(View view, float x, float y) {
				// getActivity() is null once the fragment is detached; the exception is swallowed
				// so a late tap does nothing.
				try {
					getActivity().finish();
				} catch (Exception e) {}
				
			}
		});

		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		
		// The long press menu is only set up when saving is allowed.
		if(canImageSave){
			mAttacher.setOnLongClickListener(new View.OnLongClickListener() {	
				@Override
				public boolean onLongClick(View v) {
					LogUtil.error("yhtest", "longclick");
					saveImageDialog();
					return true;
				}
			});
		}
		
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		
		// The thumbnail step runs only for a non-empty thumbnail URL.
		if(!StringUtils.isEmpty(thumbUrl)){
			// Shows the thumbnail at its own size while the original loads.
			ImageAware thumbIA = new ImageViewAware(mImageView){
				@Override
				public int getWidth() {
					// Reporting the thumbnail's size makes the loader decode at that size; a value
					// of 0 or less falls back to the view's own size.
					return thumbImgWidth >0 ? thumbImgWidth :super.getWidth();
				}
				@Override
				public int getHeight() {
					return thumbImgHeight >0 ? thumbImgHeight :super.getHeight();
				}
				@Override
				public int getId() {
					// Kept apart from the original's id so the original load does not supersede it.
					return super.getId() + 1;
				}
				@Override
				public boolean setImageBitmap(Bitmap bitmap) {
					// Never replaces the original once it is shown.
					return !originalLoaded && super.setImageBitmap(bitmap);
				}
			};
			// The thumbnail is not cached, and RGB_565 uses 2 bytes per pixel instead of 4 for
			// ARGB_8888.
			ImageLoader.getInstance().displayImage(thumbUrl, thumbIA, 
					new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build());
		}
		// A plain wrapper keeps the view's own id, so it is separate from the thumbnail load's id.
		ImageAware orinIA = new ImageViewAware(mImageView);
		ImageLoader.getInstance().displayImage(mImageUrl, orinIA, ((EClassApplication)getActivity().getApplicationContext()).getOptionsForOriginal(), 
				new SimpleImageLoadingListener() {
			
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					String message = null;
					
					// Picks a message for the failure type.
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载错误";
						break;
						case DECODING_ERROR:
							message = "图片无法显示";
						break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
						break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
						break;
						case UNKNOWN:
							message = "未知的错误";
						break;
					}
					
					// The toast is wrapped since the fragment may already be detached when the
					// callback arrives.
					try {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}
					
					progressBar.setVisibility(View.GONE);
				}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// Set before update() so any thumbnail arriving later is refused by its
						// setImageBitmap.
						originalLoaded = true;
						progressBar.setVisibility(View.GONE);
						// Lets the attacher recompute its zoom for the new image's size.
						mAttacher.update();
				}
		});
		return v;
	}
	
	private void saveImageDialog() {
		// Any earlier menu is closed first so only one is shown at a time.
		DialogUtil.cancelDialog(mIsSaveImageDialog);
		mIsSaveImageDialog = DialogUtil.createMenuDialog(getActivity(), "保存", "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.cancelDialog(mIsSaveImageDialog);
				saveImage();
			}
		}, 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.cancelDialog(mIsSaveImageDialog);
				
			}
		},
		new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		mIsSaveImageDialog.show();
	}
	
	private void saveImage() {
		String IMAGE_SAVE_PATH = AppConstants.PIC_DOWNLOAD_PATH_DES;
		
		int index = mImageUrl.lastIndexOf("/") ;
		// The name is the attach id, unless it is -1, followed by the last URL segment: id 42 and
		// ".../a/b.jpg" give "42b.jpg", and id -1 gives "b.jpg".
		final String saveName = (attachId == -1 ? "": attachId) + mImageUrl.substring(index+1);
		final File savePath = new File(AppConstants.PIC_DOWNLOAD_PATH);
		
		// mkdir creates only the last folder of the path.
		if (!savePath.exists()&&!savePath.isDirectory()) {
			savePath.mkdir();
		}
		final File saveFile = new File(savePath , saveName);
		
		// An existing file counts as already saved, so nothing is downloaded again.
		if (saveFile.exists() && saveFile.isFile()) {
			Toast.makeText(getActivity(), "图片已保存至"+IMAGE_SAVE_PATH, Toast.LENGTH_LONG).show();
		}else {
			ImageLoader.getInstance().loadImage(mImageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
					// The fragment may be detached by the time the load ends.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "图片保存失败", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// The file is written before the detach check, so the image is saved even
						// when no toast can be shown.
						boolean saveSuccess = Util.saveBitmapToFile(loadedImage, saveFile);
						if (getActivity() == null) {
							return;
						}
						if (saveSuccess) {
							Toast.makeText(getActivity(), "图片已保存至"+IMAGE_SAVE_PATH, Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(getActivity(), "图片保存失败", Toast.LENGTH_LONG).show();
						}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
