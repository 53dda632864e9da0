package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of ersp.question.knowledge.get: {code, data:{data:[KnowledgeInfo]}}.
 */
public class KnowledgeListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<KnowledgeInfo> data;

        public List<KnowledgeInfo> getData() {
            return data;
        }
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }
}
