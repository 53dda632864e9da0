/*
 * Wraps the shared ImageLoader singleton with preset display options for plain images, avatars and
 * group icons. The fixed option sets are built once in the constructor and reused on every call.
 * The round, circle and ad variants build new options on each call from the same base builder,
 * which caches in memory and on disk, applies EXIF rotation and decodes as RGB_565. Further
 * helpers bypass or clear the loader's memory and disk caches for a given url.
 */
package com.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import cn.com.belterix.clover.R;

/**
 * 图片加载管理，基于 Universal Image Loader（在 Application 中初始化）
 */
public class BitmapManager {

    /**
     * Corner radius in pixels passed to RoundedBitmapDisplayer, so it does not scale with screen
     * density.
     */
    private static final int ROUND_CORNER = 10;

    private final DisplayImageOptions imageOptions;
    private final DisplayImageOptions simpleOptions;
    private final DisplayImageOptions avatarOptions;
    private final DisplayImageOptions forumAvatarOptions;
    private final DisplayImageOptions noCacheOptions;

    public BitmapManager() {
        imageOptions = baseBuilder().build();
        // Unlike the base builder, this set ignores EXIF orientation and shows no placeholder
        // while loading, for an empty uri or on failure.
        simpleOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        avatarOptions = baseBuilder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).build();
        forumAvatarOptions = baseBuilder()
                .showImageOnLoading(R.drawable.ic_class_group)
                .showImageForEmptyUri(R.drawable.ic_class_group)
                .showImageOnFail(R.drawable.ic_class_group).build();
        // Caches nothing and has no loading placeholder, so the previous image stays in view until
        // the new one arrives.
        noCacheOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .considerExifParams(true).build();
    }

    private static DisplayImageOptions.Builder baseBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayImageBySimpleHeader(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, simpleOptions);
    }

    public void displayAvatarImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    }

    public void displayForumAvatarImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, forumAvatarOptions);
    }

    /**
     * Note the argument order: the view comes before the url, the reverse of the other display
     * methods.
     */
    public void displayAppIcon(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }

    /**
     * 圆角图片；defaultRes 小于等于0时使用默认头像
     */
    public void displayRoundImage(String url, ImageView imageView, int defaultRes) {
        // A defaultRes of 0 or below becomes the default avatar for the loading, empty and failed
        // states alike.
        int res = defaultRes > 0 ? defaultRes : R.drawable.default_avatar;
        DisplayImageOptions options = baseBuilder()
                .showImageOnLoading(res).showImageForEmptyUri(res).showImageOnFail(res)
                .displayer(new RoundedBitmapDisplayer(ROUND_CORNER)).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayCircleAvatarImage(String url, ImageView imageView, int defaultRes) {
        // Unlike displayRoundImage, defaultRes is used as given, with no default-avatar fallback.
        DisplayImageOptions options = baseBuilder()
                .showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .displayer(new CircleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 不经缓存直接从网络加载（如刚更换的头像）
     */
    public void loadNoCacheBitmap(String url, ImageView imageView) {
        // Both caches are cleared before displaying, so neither a stale disk file nor a stale
        // memory bitmap can answer this request.
        removeDiskCache(url);
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), noCacheOptions);
    }

    /**
     * 广告图：不使用占位图，由 displayer 决定显示方式
     */
    public void displayAdPic(ImageView imageView, String url, BitmapDisplayer displayer) {
        // The later bitmapConfig call overrides the base RGB_565, so ad images keep full colour
        // and alpha.
        DisplayImageOptions options = baseBuilder().bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(displayer).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 已缓存到磁盘的图片文件路径；没有缓存时返回 null
     */
    public String getBitmapFilePathFromDiskCache(String url) {
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File file = diskCache == null ? null : diskCache.get(url);
        // Returns null as well when the disk cache lists a file that no longer exists.
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    public void loadBitmapFromDrawable(int resId, ImageView imageView) {
        // Cancelling first stops an earlier, still-running load from replacing the resource image
        // when it completes.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(resId);
    }

    public void removeDiskCache(String url) {
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        if (url != null && diskCache != null) {
            DiskCacheUtils.removeFromCache(url, diskCache);
        }
    }

    /**
     * 按内存缓存的键清除（键由 MemoryCacheUtils.generateKey 生成）
     */
    public void clearMemoryCache(String key) {
        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
        if (key != null && memoryCache != null) {
            // Removes only this exact key, unlike the url-based removal in loadNoCacheBitmap.
            memoryCache.remove(key);
        }
    }
}
