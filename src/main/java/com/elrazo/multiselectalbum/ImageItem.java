package com.elrazo.multiselectalbum;

import java.io.Serializable;

/**
 * 相册中的一张图片（或一段视频）
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    /** 修改时间（秒） */
    public Long modifyDate = 0L;
    public boolean isSelected = false;

    @Override
    public String toString() {
        return imagePath;
    }
}
