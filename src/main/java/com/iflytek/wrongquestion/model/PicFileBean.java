package com.iflytek.wrongquestion.model;

import java.io.Serializable;

/**
 * A picture of a new wrong question: from 0 question, 1 answer; url is set once uploaded.
 */
public class PicFileBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int from;
    private String filePath;
    private String url;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
