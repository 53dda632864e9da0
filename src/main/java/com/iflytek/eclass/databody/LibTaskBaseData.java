/*
 * Fields shared by every Lib task question kind. The class is abstract, so each subclass
 * hard-codes getType, and the public type field is stored separately from it.
 */
package com.iflytek.eclass.databody;

import java.io.Serializable;

// 所有题型共有的数据，比如索引，题型，题目内容，知识点等
public abstract class LibTaskBaseData implements CardBaseQuestionData, Serializable {
	public int type;// 题型
	public String id;// 题目id
	public String content;// 题干
	public String mKnowledgePoint;// 知识点
	public String mTaskAnalysis;// 作业解析
	public int mIndex;
	public boolean isSubjectiveQuestion = false;
	public boolean containsSubQuestion = false;// 这道题是否复合题,是否包含小题目
	public int subQuestionCount = 0;// 如果是复合题，小题目数目
}
