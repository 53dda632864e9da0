package com.iflytek.wrongquestion.model;

import java.io.Serializable;

/**
 * Reply of ctb.share.before: the id of the shared bundle of questions.
 */
public class CollectionArrayModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String collectionArrayId;

        public String getCollectionArrayId() {
            return collectionArrayId;
        }
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }
}
