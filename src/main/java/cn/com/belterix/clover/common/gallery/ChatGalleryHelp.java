/*
 * Shows one chat image in a gallery page, reusing a ViewHolder kept in the item view's tag. A
 * local copy at the parameter's file path is shown straight from disk with no progress bar.
 * Otherwise a first showing fills the view with the thumbnail sized to the parameter's width and
 * height. The full URL, if any, is then loaded at screen size while the round progress bar tracks
 * it. The two attach methods do nothing, so chat pages have no original or save buttons.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tools.FileUtils;

public class ChatGalleryHelp implements GalleryHelper {

	/**
	 * Shared by the local-file and full-image loads: both caches on, EXIF rotation applied, and
	 * RGB_565 to halve bitmap memory against ARGB_8888.
	 */
	private DisplayImageOptions chatOptions =  new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void showGalleryItem(View itemView,final GalleryParam param) {
		// Stays true only when the holder is built here, that is when the view carries no tag yet;
		// a reused view skips the thumbnail step below and keeps its current picture until the
		// full image replaces it.
		boolean fristShow = true;
		 CommenGalleryHelper.ViewHolder holder;
		if (itemView.getTag() != null) {
		    fristShow = false;
			holder = (CommenGalleryHelper.ViewHolder) itemView.getTag();
		} else {
			holder = new CommenGalleryHelper.ViewHolder();
			holder.displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
			holder.progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
			itemView.setTag(holder);
		}
		// With a local file, the method ends after this load: no thumbnail, no network request and
		// no progress updates.
		if(FileUtils.isFileExist(param.getFilePath())){
			ImageLoader.getInstance().displayImage("file://"+param.getFilePath(),
					holder.displayImage, chatOptions);
		}else{
			if(fristShow){
				/**使用缩略图填充**/
				ImageAware ia = new ImageViewAware(holder.displayImage){
					@Override
					public int getWidth() {
						return param.getWidth();
					}

					@Override
					public int getHeight() {
						return param.getHeight();
					}
				};
				ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia);
			}
		if(!TextUtils.isEmpty(param.getUrl())){
			// The full image is decoded for the screen's width and height rather than the view's
			// current size.
			ImageAware imageAware = new ImageViewAware(holder.displayImage){
				@Override
				public int getWidth() {
					return UIhelper.getScreenWidth();
				}
				@Override
				public int getHeight() {
					return UIhelper.getScreenHeight();
				}
			};
			// Final copy so the anonymous listeners below can reach the holder.
			final CommenGalleryHelper.ViewHolder holder1 = holder;
			ImageLoader.getInstance().displayImage(param.getUrl(), imageAware, chatOptions,
			new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder1.progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					holder1.progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					holder1.progressBar.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Converts bytes to a percentage, for example 512 of 2048 bytes gives
					// round(25.0) = 25.
					holder1.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
		}
		}
		
	}

	@Override
	public void attachOrginOperView(View orginOperView) {
		
	}

	@Override
	public void attachSaveOperView(View orginOperView) {
		
	}

}
