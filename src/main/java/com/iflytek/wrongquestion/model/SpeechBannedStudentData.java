package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of jx.blacklist.get: {result:[...]}.
 */
public class SpeechBannedStudentData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SpeechBannedStudentBean> result;

    public List<SpeechBannedStudentBean> getResult() {
        return result;
    }
}
