/*
 * Shows one gallery image in two stages, a thumbnail and then a larger image, in a view whose
 * ViewHolder is cached in the item's tag. The larger image is the original when it is requested or
 * already cached, otherwise the regular URL. The "view original" control, held weakly through
 * attachOrginOperView, is hidden whenever the original is cached or finishes loading. Load
 * listeners drive the progress bar, fall back to placeholder images on failure, and can hide the
 * save control held through attachSaveOperView. Both controls are dereferenced directly, so they
 * must be attached before showGalleryItem runs.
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

import java.io.File;
import java.lang.ref.WeakReference;

/***
 * @Description 图片展示公用类 
 *
 */
public class CommenGalleryHelper implements GalleryHelper {
	
	private DisplayImageOptions tweetOption;
	/**
	 * Weak references, so this helper does not keep the buttons, or the screen holding them, alive
	 * after that screen goes away.
	 */
	private WeakReference<View> orginOper;
	private WeakReference<View> saveOper;
	/**
	 * Native bar height read once in the constructor and added to view-derived heights in the
	 * thumbnail target below.
	 */
	int heightDiff = 0;
	
	public CommenGalleryHelper(){
		heightDiff = UIhelper.getNativeBarHeight();
	}
	
	@Override
	public void showGalleryItem(View itemView, final GalleryParam param) {
		ViewHolder holder;
		if (itemView.getTag() != null) {
			holder = (ViewHolder) itemView.getTag();
		} else {
			holder = new ViewHolder();
			holder.displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
			holder.progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
			itemView.setTag(holder);
		}
		/**使用缩略图填充**/
		ImageAware ia = new ImageViewAware(holder.displayImage){
			@Override
			public int getWidth() {
				return param.getWidth() > 0 ? param.getWidth() : super.getWidth();
			}

			@Override
			public int getHeight() {
				// An explicit parameter height is used as is; otherwise the view's height is used
				// plus heightDiff when positive, for example a 1800 px view with a 120 px bar
				// gives 1920.
				int height =  param.getHeight() > 0 ? param.getHeight() : super.getHeight();
				if(param.getHeight() <= 0){
					if(height > 0){
						height += heightDiff;
					}
				}
				return height;
			}
		};
		if(!TextUtils.isEmpty(param.getThumbUrl())){
			ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia,getDisplayImageOptions(param));
		}
		
		final ViewHolder holder1 = holder;
		
		/**如果原图存在，则不显示查看原图按钮**/
		boolean isExitsts = imageExists(param.getOrgiUrl());
		if(isExitsts){
			if(orginOper.get() != null){
				orginOper.get().setVisibility(View.GONE);
			}
		}else{
			if(param.getOrgiUrl() != null){
				if(orginOper.get() != null){
					orginOper.get().setVisibility(View.VISIBLE);
				}
			}
		}
		/**替换不同分辨率的图片**/
		String url = null;
		// The original wins when it exists and is either requested or already cached; for example
		// an uncached original with isShowOrign false falls back to getUrl, and with no usable URL
		// no second load happens.
		if(!TextUtils.isEmpty(param.getOrgiUrl()) && (param.isShowOrign() || isExitsts)){
			url = param.getOrgiUrl();
		}else if(!TextUtils.isEmpty(param.getUrl())){
			url = param.getUrl();
		}
		if(url != null){
			/**有缩略图时，大图使用视图自身的尺寸加载**/
			ImageAware oriniaRefrence = ia;
			if(!TextUtils.isEmpty(param.getThumbUrl())){
				oriniaRefrence = new ImageViewAware(holder.displayImage);
			}
		ImageLoader.getInstance().displayImage(url,oriniaRefrence, 
				getDisplayImageOptions(param),
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder1.progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				holder1.progressBar.setVisibility(View.GONE);
				// Once the original itself has loaded, the "view original" control has nothing
				// left to offer, so it is hidden.
				if(imageUri.equals(param.getOrgiUrl()) && orginOper.get()!=null){
					orginOper.get().setVisibility(View.GONE);
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				holder1.progressBar.setVisibility(View.GONE);
				/**当没有缩时图时才出现**/
				if(param.getThumbUrl() == null){
					holder1.displayImage.setImageResource(R.drawable.pic_image_not_found_normal);
				}
				/**大图加载失败，则隐藏保存按钮**/
				if(imageUri != null && imageUri.contains("size=big&default=false")){
					if(saveOper.get() != null){
						saveOper.get().setVisibility(View.GONE);
						holder1.displayImage.setImageResource(R.drawable.default_avatar);
					}
				}
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				holder1.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
		}
	}
	
	private DisplayImageOptions getDisplayImageOptions(GalleryParam param){
		// Built once and reused: the first parameter's isCacheAble decides caching for every later
		// call on this instance.
		if(tweetOption == null){
			if(!param.isCacheAble()){
				tweetOption = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
			}else{
				tweetOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
			}
		}
		return tweetOption;
	}
	
	static class ViewHolder {
		ImageView displayImage;
		RoundProgressBarWidthNumber progressBar;
	}
	
	@Override
	public void attachOrginOperView(View orginOperView) {
		orginOper = new WeakReference<View>(orginOperView);
	}
	
	@Override
	public void attachSaveOperView(View save) {
		saveOper = new WeakReference<View>(save);
	}
	
	private boolean imageExists(String url){
		if(url == null)
			return false;
		// Memory cache first, then a disk cache file that must also exist on disk; a null URL is
		// never treated as cached.
		Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(url);
		if(bm == null){
			File imageFile = ImageLoader.getInstance().getDiskCache().get(url);
			if(imageFile != null && imageFile.exists()){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}

}
