/*
 * Holds one picture's server id and url, its local uri and its size. Unlike FoxAudio, the id is
 * supplied through a setter and is null until set. The public obj field is serialized too, so it
 * must hold a Serializable value or be null.
 */
package com.media;

import java.io.Serializable;

/**
 * 图片：服务器上的 id 和地址，本地文件的 uri 和大小(KB)
 */
public class FoxBitmap implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String uri;
    private float size;
    /** 附带的对象，如本地文件名 */
    public Object obj;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
