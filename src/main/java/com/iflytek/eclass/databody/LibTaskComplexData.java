/*
 * Composite task question that reports COMPLEX and keeps its sub-questions as SubData children.
 * Each child holds standard answers, an option count, the student's answers and a link back to
 * this parent. SubData implements Serializable so that children in myChildren can be serialized
 * along with the parent.
 */
package com.iflytek.eclass.databody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibTaskComplexData extends LibTaskBaseData {

	private int questionIndex;
	private List<SubData> myChildren = new ArrayList<SubData>();

	public LibTaskComplexData() {
		
	}

	@Override
	public int getType() {
		return COMPLEX;
	}
	
	
	public List<SubData> getMyChildren() {
		return myChildren;
	}

	public void setMyChildren(List<SubData> myChildren) {
		this.myChildren = myChildren;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	/**
	 * Declared as a static nested class, so it carries no hidden outer reference; the parent link
	 * exists only if setMyParent is called. Unlike LibSubQuestionData, its answer getters can
	 * return null.
	 */
	public static class SubData implements Serializable {
		private int subIndex;
		private List<String> standardAnswers;// 标准答案
		private int optionCount;// 选项个数
		private List<String> myAnswers;// 学生该小题的答案
		private LibTaskComplexData myParent;

		public int getSubIndex() {
			return subIndex;
		}
		
		public void setSubIndex(int subIndex) {
			this.subIndex = subIndex;
		}
		
		public LibTaskComplexData getMyParent() {
			return myParent;
		}
		
		public void setMyParent(LibTaskComplexData myParent) {
			this.myParent = myParent;
		}
		
		public int getOptionCount() {
			return optionCount;
		}

		public void setOptionCount(int optionCount) {
			this.optionCount = optionCount;
		}

		public List<String> getStandardAnswers() {
			return standardAnswers;
		}
		
		public void setStandardAnswers(List<String> standardAnswers) {
			this.standardAnswers = standardAnswers;
		}


		public List<String> getMyAnswers() {
			return myAnswers;
		}
		
		public void setMyAnswers(List<String> myAnswers) {
			this.myAnswers = myAnswers;
		}
	}
	
}
