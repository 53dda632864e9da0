package com.iflytek.wrongquestion.model;

import java.io.Serializable;

/**
 * One entry of jx.blacklist.get: status 1 means banned from posting.
 */
public class SpeechBannedStudentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private int status;

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
