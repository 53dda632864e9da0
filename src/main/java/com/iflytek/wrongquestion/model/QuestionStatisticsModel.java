package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of ctb.statistics.class.question: wrong-question counts per knowledge point or per student.
 */
public class QuestionStatisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private KnowledgeDataBean knowledge;
        private UserDataBean user;

        public static class KnowledgeDataBean implements Serializable {

            private static final long serialVersionUID = 1L;

            private List<KnowledgeInnerDataBean> data;

            public static class KnowledgeInnerDataBean implements Serializable {

                private static final long serialVersionUID = 1L;

                private String id;
                private String name;
                private String fullPathName;
                private int count;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getFullPathName() {
                    return fullPathName;
                }

                public void setFullPathName(String fullPathName) {
                    this.fullPathName = fullPathName;
                }

                public int getCount() {
                    return count;
                }
            }

            public List<KnowledgeInnerDataBean> getData() {
                return data;
            }
        }

        public static class UserDataBean implements Serializable {

            private static final long serialVersionUID = 1L;

            private List<UserInnerDataBean> data;

            public static class UserInnerDataBean implements Serializable {

                private static final long serialVersionUID = 1L;

                private String id;
                private String name;
                private int count;
                private String pinyin;
                private String firstLetter;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public int getCount() {
                    return count;
                }

                public String getPinyin() {
                    return pinyin;
                }

                public void setPinyin(String pinyin) {
                    this.pinyin = pinyin;
                }

                public String getFirstLetter() {
                    return firstLetter;
                }

                public void setFirstLetter(String firstLetter) {
                    this.firstLetter = firstLetter;
                }
            }

            public List<UserInnerDataBean> getData() {
                return data;
            }
        }

        public KnowledgeDataBean getKnowledge() {
            return knowledge;
        }

        public UserDataBean getUser() {
            return user;
        }
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }
}
