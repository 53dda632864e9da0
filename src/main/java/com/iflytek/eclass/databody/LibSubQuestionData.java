/*
 * One sub-question of a LibQuestionData, holding its index, knowledge point, standard answers,
 * option count, the student's answers, attached files and a link back to the parent.
 * LibQuestionUtil reads the parent's type to tell subjective from objective, so the parent link
 * must be set. Objective sub-questions use the answer lists and subjective ones use the attachment
 * list.
 */
package com.iflytek.eclass.databody;

import java.util.ArrayList;
import java.util.List;

public class LibSubQuestionData {
    private int mIndex;// 题目索引

    private String mKnowledgePoint;// 知识点

    /**
     * Unlike the two lists below, this has no lazy default, so getStandardAnswers returns null
     * until it is set.
     */
    private List<String> standardAnswers;// 标准答案

    private int optionCount;// 选项个数

    private List<String> myAnswers;// 学生该小题的答案

    private ArrayList<CardAttachmentData> mAttachList = new ArrayList<CardAttachmentData>();

    private LibQuestionData myParent;

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public String getmKnowledgePoint() {
        return mKnowledgePoint;
    }

    public void setmKnowledgePoint(String mKnowledgePoint) {
        this.mKnowledgePoint = mKnowledgePoint;
    }

    /**
     * 如果是主观题，没有这个数值
     */
    public List<String> getStandardAnswers() {
        return standardAnswers;
    }

    public void setStandardAnswers(List<String> standardAnswers) {
        this.standardAnswers = standardAnswers;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    /**
     * 如果是主观题，没有这个数值
     */
    public List<String> getMyAnswers() {
        // Creates an empty list on first read, even after setMyAnswers(null), so callers never
        // receive null.
        if (myAnswers == null) {
            myAnswers = new ArrayList<String>();
        }
        return myAnswers;
    }

    public void setMyAnswers(List<String> myAnswers) {
        this.myAnswers = myAnswers;
    }

    /**
     * 如果是客观题，没有这个数值
     */
    public ArrayList<CardAttachmentData> getmAttachList() {
        // Same lazy default as getMyAnswers, so a null set through setmAttachList is replaced on
        // the next read.
        if (mAttachList == null) {
            mAttachList = new ArrayList<CardAttachmentData>();
        }
        return mAttachList;
    }

    public void setmAttachList(ArrayList<CardAttachmentData> mAttachList) {
        this.mAttachList = mAttachList;
    }

    public void setMyParent(LibQuestionData myParent) {
        this.myParent = myParent;
    }

    public LibQuestionData getMyParent() {
        return myParent;
    }

}
