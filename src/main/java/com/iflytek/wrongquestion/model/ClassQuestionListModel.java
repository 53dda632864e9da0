package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of ctb.class.all.collection.list: {code, data:{total, data:[{id, userId, createTime, questionModel}]}}.
 */
public class ClassQuestionListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private int total;
        private List<DataModel> data;

        public static class DataModel implements Serializable {

            private static final long serialVersionUID = 1L;

            private int id;
            private String userId;
            private String createTime;
            private QuestionModel questionModel;

            public int getId() {
                return id;
            }

            public String getUserId() {
                return userId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public QuestionModel getQuestionModel() {
                return questionModel;
            }
        }

        public int getTotal() {
            return total;
        }

        public List<DataModel> getData() {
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
