/*
 * Holds one recording's local uri, format suffix, two time values and size, tagged with an id that
 * is set once at construction. The public obj field is serialized with the rest, so anything
 * stored there must itself be Serializable, or writing the object fails with
 * NotSerializableException.
 */
package com.media;

import com.utils.StringUtils;

import java.io.Serializable;

/**
 * 录音：本地文件的 uri、格式、时长(秒)、播放时长(毫秒)和大小(KB)
 */
public class FoxAudio implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Taken from StringUtils.getUUID when the object is constructed and never changeable.
     * Deserialization restores the stored value instead of drawing a new one, because field
     * initializers do not run for a deserialized Serializable object.
     */
    private final String id = StringUtils.getUUID();
    private String uri;
    private String suffix;
    private long length;
    private long duration;
    private float size;
    /** 附带的对象，如显示的文件名 */
    public Object obj;

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
