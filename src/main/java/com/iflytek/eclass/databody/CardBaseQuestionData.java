package com.iflytek.eclass.databody;

// 所有题型共有的接口：题型常量及获取题型
public interface CardBaseQuestionData {

	/**
	 * These are the values getType returns.
	 */
	public static final int CHOICE = 1;
	public static final int MULTICHOICE = 2;
	public static final int JUDGMENT = 3;
	public static final int SUBJECTIVE = 4;
	public static final int COMPLEX = 5;
	
	public int getType();
}
