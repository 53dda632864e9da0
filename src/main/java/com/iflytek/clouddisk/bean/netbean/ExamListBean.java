/*
 * Holds a parsed exam list reply. The fields have no setters and are filled by name from the JSON
 * reply, so each field name must match its key.
 */
package com.iflytek.clouddisk.bean.netbean;

import java.util.List;

/**
 * Reply of exam.list: {code, data:{examModelList:[{examId, examName, examCreateTime, className,
 * zxClassId}]}}.
 */
public class ExamListBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This stays null when the reply has no examModelList key, rather than becoming an empty
         * list.
         */
        private List<ExamModelListBean> examModelList;

        public List<ExamModelListBean> getExamModelList() {
            return examModelList;
        }

        public static class ExamModelListBean {
            private String examId;
            private String examName;
            private String examCreateTime;
            private String className;
            private String zxClassId;

            public String getExamId() {
                return examId;
            }

            public String getExamName() {
                return examName;
            }

            public String getExamCreateTime() {
                return examCreateTime;
            }

            public String getClassName() {
                return className;
            }

            public String getZxClassId() {
                return zxClassId;
            }
        }
    }
}
