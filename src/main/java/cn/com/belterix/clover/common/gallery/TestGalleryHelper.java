/*
 * Test variant that loads only the thumbnail URL into the page's image view, sized by the
 * parameter's dimensions when they are positive and by the view otherwise. Loading, failure and
 * empty-URI states all show the same drawable. A round progress bar follows the download. Each
 * decoded bitmap goes through TestProcessor, which paints fully transparent pixels white. The
 * attach methods do nothing.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/***
 * @Description 供测试使用
 *
 */
public class TestGalleryHelper implements GalleryHelper {

	/**
	 * Both caches are on, so later requests for the same URI normally reuse the cached bitmap.
	 */
	DisplayImageOptions testOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.half_rect_bg)
	.showImageOnFail(R.drawable.half_rect_bg)
	.showImageForEmptyUri(R.drawable.half_rect_bg)
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new TestProcessor()).build();
	

	@Override
	public void showGalleryItem(View itemView,final GalleryParam param) {
		 
		// Views are looked up on every call; no holder is cached in the tag.
		ImageView displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
		final RoundProgressBarWidthNumber progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
		/**使用缩略图填充**/
		ImageViewAware ia = new ImageViewAware(displayImage){
			@Override
			public int getWidth() {
				return param.getWidth() > 0 ? param.getWidth() : super.getWidth();
			}

			@Override
			public int getHeight() {
				return param.getHeight() > 0 ? param.getHeight() : super.getHeight();
			}
		};
		// Only the thumbnail is ever requested; the parameter's full and original URLs are not
		// used here.
		ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia,testOptions,
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Percentage of bytes received, for example 300 of 1200 gives 25.
				progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
	}
	
	@Override
	public void attachOrginOperView(View orginOperView) {
		
	}
	
	@Override
	public void attachSaveOperView(View orginOperView) {
		
	}

	public static class TestProcessor implements BitmapProcessor {

		@Override
		public Bitmap process(Bitmap bitmap) {
			// Copies the bitmap pixel by pixel in row order into one array of w*h colors, so index
			// = row*w + column.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			int colors [] = new int[w*h];
			int count = 0;
			for(int i=0;i<h;i++){
				for(int j=0;j<w;j++){
					int color = bitmap.getPixel(j, i);
					// A color value of 0 has alpha, red, green and blue all zero; it becomes
					// white, while every other pixel is copied unchanged.
					if(color == 0){
						/**透明部分换成白色**/
						color = Color.WHITE;
					}
					colors[count] = color;
					count++;
				}
			}
			// The new bitmap is RGB_565, which stores no alpha, so partly transparent pixels keep
			// only their color channels.
			Bitmap result = Bitmap.createBitmap(colors, w, h, Bitmap.Config.RGB_565); 
			return result;
		}
		
	}
}
