package com.iflytek.wrongquestion.model;

import java.io.Serializable;

/**
 * One wrong question. contentType and answerType: 0 none, 1 text, 2 pictures (content holds their URLs), 3 mixed; difficulty "1".."5"; understand 0/1.
 */
public class QuestionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String questionId;
    private String collectionId;
    private String userOpenId;
    private String createTime;
    private String appkey;
    private String content;
    private int contentType;
    private String answer;
    private int answerType;
    private String knowledge;
    private String knowledgeName;
    private String difficulty;
    private int understand;
    private String rethink;
    private String tagMsg;
    private ExtInfo extInfo;

    /**
     * isCollect "1" when the user has collected the class question, "0" when not.
     */
    public static class ExtInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String isCollect;

        public String getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(String isCollect) {
            this.isCollect = isCollect;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public int getUnderstand() {
        return understand;
    }

    public void setUnderstand(int understand) {
        this.understand = understand;
    }

    public String getRethink() {
        return rethink;
    }

    public String getTagMsg() {
        return tagMsg;
    }

    public ExtInfo getExtInfo() {
        return extInfo;
    }
}
