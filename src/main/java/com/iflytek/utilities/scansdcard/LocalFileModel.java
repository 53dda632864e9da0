/*
 * Bean for one local picture: its file path, a selection flag, and an address and a source number
 * that callers set; it is Serializable so it can be written with Java serialization.
 */
package com.iflytek.utilities.scansdcard;

import java.io.Serializable;

/**
 * 本机的一张图片：路径、是否选中、来源和上传后的地址
 */
public class LocalFileModel implements Serializable {

    /**
     * Fixed so the serialized form stays readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String filePath;
    private boolean select;
    private String url;
    private int from;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
