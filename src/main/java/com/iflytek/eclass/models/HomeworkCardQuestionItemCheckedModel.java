/*
 * Adds the teacher's check result and comment to a submitted question, and converts checked
 * questions into two display forms: answer-card data and question-bank data. The converters read
 * fields that toModel and its parent fill from JSON, so parsing comes first. The question-bank
 * converters share fillLibBase for id, type, content, analysis, knowledge point and a one-based
 * index, then add the answer fields of their own kind. The choice, multi-choice, judgment and
 * complex card forms go through inherited two-argument converters, while the subjective card form
 * builds on the parent's result.
 */
package com.iflytek.eclass.models;

import com.iflytek.eclass.databody.CardAttachmentData;
import com.iflytek.eclass.databody.CardChoiceData;
import com.iflytek.eclass.databody.CardComplexData;
import com.iflytek.eclass.databody.CardJudgmentData;
import com.iflytek.eclass.databody.CardMultiChoiceData;
import com.iflytek.eclass.databody.CardSubjectiveData;
import com.iflytek.eclass.databody.LibTaskChoiceData;
import com.iflytek.eclass.databody.LibTaskComplexData;
import com.iflytek.eclass.databody.LibTaskJudgementData;
import com.iflytek.eclass.databody.LibTaskMultiChoiceData;
import com.iflytek.eclass.databody.LibTaskSubjectiveData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A submitted question as the teacher checked it: the student's answer plus the teacher's result
 * (ret: "0", "1" or "2", as HomeworkCardQuestionItemAppraiseModel sends it) and comment. The
 * static helpers turn it into card data and question-bank data for display.
 */
public class HomeworkCardQuestionItemCheckedModel extends HomeworkCardQuestionItemSubmittedModel {

	/**
	 * Both start as empty strings, and optString also yields "" for a missing key, so neither is
	 * null after parsing.
	 */
	public String ret = "";
	public String comment = "";

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// The parent reads the submitted answer first; only ret and comment are read here.
		super.toModel(jsonObject);
		ret = jsonObject.optString("ret");
		comment = jsonObject.optString("comment");
		return this;
	}

	/** One sub-question of a complex question, with its keys and the student's response. */
	public static class SubItem implements Serializable {
		private int type;
		private int optionCount;
		/**
		 * keys and response are returned as stored, and the complex converter passes them on
		 * without copying.
		 */
		private List<String> keys;
		private List<String> response;

		public int getType() {
			return type;
		}

		public int getOptionCount() {
			return optionCount;
		}

		public List<String> getKeys() {
			return keys;
		}

		public List<String> getResponse() {
			return response;
		}
	}

	/**
	 * Each of the four one-argument card converters passes null as the second argument of the
	 * inherited two-argument form.
	 */
	public static CardChoiceData toCardChoiceData(HomeworkCardQuestionItemCheckedModel itemModel) {
		return toCardChoiceData(itemModel, null);
	}

	public static CardMultiChoiceData toCardMultiChoiceData(HomeworkCardQuestionItemCheckedModel itemModel) {
		return toCardMultiChoiceData(itemModel, null);
	}

	public static CardJudgmentData toCardJudgmentData(HomeworkCardQuestionItemCheckedModel itemModel) {
		return toCardJudgmentData(itemModel, null);
	}

	public static CardComplexData toCardComplexData(HomeworkCardQuestionItemCheckedModel itemModel) {
		return toCardComplexData(itemModel, null);
	}

	/**
	 * The student's answer and pictures, with the teacher's appraisal and comment.
	 */
	public static CardSubjectiveData toCardSubjectiveData(HomeworkCardQuestionItemCheckedModel itemModel) {
		// Qualifying the call with the parent class reaches the parent's converter; an unqualified
		// call would pick this more specific method and recurse without end.
		CardSubjectiveData subjectiveData = HomeworkCardQuestionItemSubmittedModel
				.toCardSubjectiveData((HomeworkCardQuestionItemSubmittedModel) itemModel);
		// The appraisal is derived from ret only after the parent has filled in the answer and the
		// pictures.
		subjectiveData.appraise = CardSubjectiveData.convertAppraise(itemModel.ret);
		subjectiveData.comment = itemModel.comment;
		return subjectiveData;
	}

	/**
	 * The question-bank helpers below fill the same fields as the unanswered path in
	 * HomeworkLibraryActivity, plus the student's answer. index is the zero-based position.
	 */
	public static LibTaskChoiceData toLibTaskChoiceData(HomeworkCardQuestionItemCheckedModel item, int index) {
		LibTaskChoiceData data = new LibTaskChoiceData();
		fillLibBase(data, item, index);
		data.mOptionCount = item.optionCount;
		// Only the first key and the first response are used, so keys ["B","C"] give "B". Empty
		// keys give "", but an empty response gives null, and both lists must be non-null.
		data.mRightAnswer = item.keys.size() > 0 ? item.keys.get(0) : "";
		data.mMyAnswer = item.response.size() > 0 ? item.response.get(0) : null;
		return data;
	}

	public static LibTaskMultiChoiceData toLibTaskMultiChoiceData(HomeworkCardQuestionItemCheckedModel item,
			int index) {
		LibTaskMultiChoiceData data = new LibTaskMultiChoiceData();
		fillLibBase(data, item, index);
		data.mOptionCount = item.optionCount;
		// The lists are shared, not copied, so a change on either side shows on the other.
		data.mRightAnswerList = item.keys;
		data.mMyAnswerList = item.response;
		return data;
	}

	public static LibTaskJudgementData toLibTaskJudgementData(HomeworkCardQuestionItemCheckedModel item,
			int index) {
		LibTaskJudgementData data = new LibTaskJudgementData();
		fillLibBase(data, item, index);
		data.mRightAnswer = item.keys.size() > 0 ? item.keys.get(0) : "";
		data.mMyAnswer = item.response.size() > 0 ? item.response.get(0) : null;
		return data;
	}

	public static LibTaskSubjectiveData toLibTaskSubjectiveData(HomeworkCardQuestionItemCheckedModel item,
			int index) {
		LibTaskSubjectiveData data = new LibTaskSubjectiveData();
		fillLibBase(data, item, index);
		// The reference answer comes from libAnswer, not from keys.
		data.mRightAnswer = item.libAnswer;
		// Each attachment is wrapped in a new CardAttachmentData and appended to the list the new
		// data object already holds.
		for (HomeworkCardAttachItemModel attach : item.attachList) {
			data.mAttachList.add(new CardAttachmentData(attach));
		}
		data.mComment = item.comment;
		// Appraisal and comment come from the teacher's check, as in the subjective card form.
		data.mAppraiseResult = CardSubjectiveData.convertAppraise(item.ret);
		return data;
	}

	public static LibTaskComplexData toLibTaskComplexData(HomeworkCardQuestionItemCheckedModel item, int index) {
		LibTaskComplexData data = new LibTaskComplexData();
		fillLibBase(data, item, index);
		// The question index stays zero-based while fillLibBase sets mIndex one-based, so index 2
		// gives question index 2 and mIndex 3.
		data.setQuestionIndex(index);
		List<LibTaskComplexData.SubData> children = new ArrayList<LibTaskComplexData.SubData>();
		List<SubItem> subItems = item.getQuestionsAnswerList();
		for (int i = 0; i < subItems.size(); i++) {
			LibTaskComplexData.SubData sub = new LibTaskComplexData.SubData();
			// Sub indexes are zero-based list positions, and each sub-item's keys and responses
			// are handed on by reference.
			sub.setSubIndex(i);
			sub.setOptionCount(subItems.get(i).getOptionCount());
			sub.setStandardAnswers(subItems.get(i).getKeys());
			sub.setMyAnswers(subItems.get(i).getResponse());
			// Each child holds a back-link to the data object built here.
			sub.setMyParent(data);
			children.add(sub);
		}
		data.setMyChildren(children);
		// The flag is set even when there are no sub-items, in which case subQuestionCount is 0.
		data.containsSubQuestion = true;
		data.subQuestionCount = children.size();
		return data;
	}

	private static void fillLibBase(com.iflytek.eclass.databody.LibTaskBaseData data,
			HomeworkCardQuestionItemCheckedModel item, int index) {
		// Common fields are copied unchanged from the inherited lib fields and type.
		data.id = item.libId;
		data.type = item.type;
		data.content = item.libContent;
		data.mTaskAnalysis = item.libAnalysis;
		data.mKnowledgePoint = item.libKnowlege;
		// mIndex is one-based, so index 0 becomes 1.
		data.mIndex = index + 1;
	}
}
