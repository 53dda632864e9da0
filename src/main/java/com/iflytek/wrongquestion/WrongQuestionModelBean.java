/*
 * Nested Serializable types mirror the reply's nesting with getters only. Each type declares its
 * own serialVersionUID, which keeps Java serialization stable while the fields stay compatible.
 */
package com.iflytek.wrongquestion;

import com.iflytek.wrongquestion.model.QuestionModel;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of ctb.share.get: {code, data:{data:[{id, userId, questionModel}]}}, the questions of a
 * shared bundle.
 */
public class WrongQuestionModelBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Stays null if the reply carried no list; the getter returns the held list itself.
         */
        private List<ItemBean> data;

        public List<ItemBean> getData() {
            return data;
        }
    }

    public static class ItemBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private int id;
        private String userId;
        private QuestionModel questionModel;

        public int getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public QuestionModel getQuestionModel() {
            return questionModel;
        }
    }

    public DataBean getData() {
        return data;
    }
}
