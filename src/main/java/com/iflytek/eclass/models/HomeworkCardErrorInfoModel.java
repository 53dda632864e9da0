package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * None of this is filled from JSON here, so the counts keep their defaults and both lists stay
 * empty unless a caller fills them.
 */
public class HomeworkCardErrorInfoModel extends BaseModel {
	
	public int studentCount;
	public int feedbackCount;
	
	public int avgAmount;//平均题量
	public int avgDifficulty;//平均难度
	public int avgTimeCost;//平均用时
	
	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing instance, as in
	 * outer.new QuestionModel().
	 */
	public class QuestionModel extends BaseModel{
		public int number;//number	int	题目的序号
		public int type;//type	int	题目类型
		public int totalScore;//totalScore	int	总分
		public int optionCount;//optionCount	int	选项数目
		public int optionScore;
		public String title;//title	string	题目题干
		public String content;//content	string	题目内容
		
		public List<String> keys = new ArrayList<String>();//keys	[string]	答案（仅老师可以看到）

		@Override
		public BaseModel toModel(JSONObject jsonObject) {
			return this;
		}
		@Override
		public RequestParams toRequestParams() {
			return null;
		}

	}
	
	/**
	 * This is also a non-static inner class. An instance belongs to one
	 * HomeworkCardErrorInfoModel.
	 */
	public class ErrorRateItemModel extends BaseModel{
		public int      errorRate;//errorRate	int	题目的错误率
		public int      questionIndex;//questionIndex	int	题目的索引
		public QuestionModel question;//question	Question	题目详情

		@Override
		public BaseModel toModel(JSONObject jsonObject) {
			return null;
		}

		@Override
		public RequestParams toRequestParams() {
			return null;
		}
	}
	public List<ErrorRateItemModel > errorRateList = new ArrayList<ErrorRateItemModel>();
	
	
	/**
	 * This is a non-static inner class. Its toModel gives null, so its result cannot be chained.
	 */
	public class AnswerInfoItemModel extends BaseModel{
		public String   uid ;//uid	string	用户的id
		public String   userName;//userName	string	用户的姓名
		public int      appraiseLevel;//appraiseLevel	int	评估等级（100%，70%，20%）
		public int      timeCost;//timeCost	int	时间花费

		@Override
		public BaseModel toModel(JSONObject jsonObject) {
			return null;
		}

		@Override
		public RequestParams toRequestParams() {
			return null;
		}
	}
	public List<AnswerInfoItemModel > answerInfoList = new ArrayList<AnswerInfoItemModel>();

	@Override
	public RequestParams toRequestParams() {
		return null;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		return null;
	}

}
