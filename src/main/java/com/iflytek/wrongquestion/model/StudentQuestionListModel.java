package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of ctb.student.list.class: {code, data:{total, collections:[QuestionModel]}}.
 */
public class StudentQuestionListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private int total;
        private List<QuestionModel> collections;

        public int getTotal() {
            return total;
        }

        public List<QuestionModel> getCollections() {
            return collections;
        }
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }
}
