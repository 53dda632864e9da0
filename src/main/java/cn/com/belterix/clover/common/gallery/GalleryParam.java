/*
 * Serializable value object for one gallery entry that is passed between screens. It carries
 * image, thumbnail and orgiUrl addresses, a local path, display texts, a size and dimensions.
 * Setters only store values. Type defaults to 1 and caching defaults to on, so a fresh instance is
 * a cacheable image.
 */
package cn.com.belterix.clover.common.gallery;

import java.io.Serializable;

/**
 * 图片浏览中的一项：图片（type 1）、文件（type 3）或文件夹（type 4）
 */
public class GalleryParam implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the set of fields is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String thumbUrl;
    private String orgiUrl;
    private String filePath;
    private String name;
    private long size;
    private int width;
    private int height;
    /**
     * Defaults to 1, the image type, so a caller that only sets addresses, such as the web image
     * click, gets an image entry.
     */
    private int type = 1;
    private String title;
    private String subTitle;
    private String description;
    /**
     * Caching stays on unless a caller turns it off.
     */
    private boolean cacheAble = true;
    private boolean showOrign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getOrgiUrl() {
        return orgiUrl;
    }

    public void setOrgiUrl(String orgiUrl) {
        this.orgiUrl = orgiUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCacheAble() {
        return cacheAble;
    }

    public void setCacheAble(boolean cacheAble) {
        this.cacheAble = cacheAble;
    }

    public boolean isShowOrign() {
        return showOrign;
    }

    public void setShowOrign(boolean showOrign) {
        this.showOrign = showOrign;
    }
}
