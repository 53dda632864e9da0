/*
 * Numbers the sources an image viewer can be opened from: tweet images as 0, chat images as 1.
 */
package cn.com.belterix.clover.common.gallery;

/**
 * 图片浏览的来源类型
 */
public enum GalleryType {
    tweetImages(0), chatImages(1);

    private final int type;

    GalleryType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
