package com.elrazo.multiselectalbum;

import java.util.List;

/**
 * 一个相册（图片所在的目录）
 */
public class ImageBucket {
    public String bucketName;
    public List<ImageItem> imageList;
    /** 本相册中已选中的数量 */
    public int selectedCount;
}
