/*
 * Extends the question model with what a student submitted: text, chosen option keys, attachments,
 * and for type 5 a list of sub-question answers decoded with Gson. Static converters turn a parsed
 * item into card data objects (choice, multiple choice, judgment, subjective, complex). A
 * converter fills correct answers and check results only when testStatus is null. toModel must run
 * before any converter, since the converters read fields it fills.
 */
package com.iflytek.eclass.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.databody.CardAttachmentData;
import com.iflytek.eclass.databody.CardBaseQuestionData;
import com.iflytek.eclass.databody.CardChoiceData;
import com.iflytek.eclass.databody.CardComplexData;
import com.iflytek.eclass.databody.CardJudgmentData;
import com.iflytek.eclass.databody.CardMultiChoiceData;
import com.iflytek.eclass.databody.CardSubjectiveData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.models.HomeworkCardQuestionItemCheckedModel.SubItem;
import com.iflytek.eclass.utilities.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCardQuestionItemSubmittedModel extends HomeworkCardQuestionItemModel {	
	
	public String                                  answer;
	/**
	 * Option keys the student chose, appended in JSON order; each converter passes them through a
	 * convertKeys call.
	 */
	public ArrayList<String>                       response = new ArrayList<String>();
	/**
	 * Holds attachments whose homeworkAttachType is not 4. attachList2 holds the type-4 ones,
	 * which are then written into this list by their index.
	 */
	public ArrayList<HomeworkCardAttachItemModel>  attachList  = new ArrayList<HomeworkCardAttachItemModel>();  
	public ArrayList<HomeworkCardAttachItemModel>  attachList2  = new ArrayList<HomeworkCardAttachItemModel>();  
	
	/**
	 * Filled only for type 5, by resolveQuestionsAnswerList. For any other type it stays empty, so
	 * toCardComplexData produces no children.
	 */
	private List<HomeworkCardQuestionItemCheckedModel.SubItem> questionsAnswerList = new ArrayList<>();

	public List<SubItem> getQuestionsAnswerList() {
		return questionsAnswerList;
	}

	/**
	 * The given list is stored by reference, so later changes to it show through the getter.
	 */
	public void setQuestionsAnswerList(List<SubItem> questionsAnswerList) {
		this.questionsAnswerList = questionsAnswerList;
	}

	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		// The base parse runs first so that type is set before resolveQuestionsAnswerList checks
		// it.
		super.toModel(jsonObject);
		try {
			if(!jsonObject.isNull("answer")){
				answer = jsonObject.getString("answer");
			}
			
			if(!jsonObject.isNull("response")){
				JSONArray jsonArray = jsonObject.getJSONArray("response");
				for (int i = 0; i < jsonArray.length(); i++) {					
					response.add(jsonArray.getString(i));
				}
			}
			
			if(!jsonObject.isNull("attachList")){
				JSONArray jsonArray = jsonObject.getJSONArray("attachList");
				for (int i = 0; i < jsonArray.length(); i++) {
					HomeworkCardAttachItemModel itemModel = new HomeworkCardAttachItemModel();
					itemModel.toModel(jsonArray.getJSONObject(i));
					if(itemModel.homeworkAttachType!=4){
						attachList.add(itemModel);
					}else{
						attachList2.add(itemModel);
					}						
				}
			}
			// Attachments of type 4 replace the entry at their own index
			for(int i=0;i<attachList2.size();i++){
				try{
					// Example: with three ordinary attachments and a type-4 item whose index is 1,
					// attachList keeps size 3 and its entry at 1 becomes that item. An index below
					// 0 or of 3 or more throws; the error is logged and that item stays out of
					// attachList.
					attachList.set(attachList2.get(i).index,attachList2.get(i));
				}catch(Exception e){
					LogUtil.error("填充attachList出错", e.getMessage()+"");
				}
			}
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This call sits outside the try, so it still runs when a JSON error cut the parsing
		// short.
		resolveQuestionsAnswerList(jsonObject);
		return this;
	}

	private void resolveQuestionsAnswerList(JSONObject jsonObject) {
		// jsonObject.get throws when the key is missing. That, a Gson failure or a null result
		// leaves the list as it was.
		if(type == 5){
			try {
				Gson gson = new Gson();
				Object listObject = jsonObject.get("questionsAnswerList");
				Type listType = new TypeToken<List<SubItem>>(){}.getType();
				// The value is written back to JSON text so that Gson can map it into SubItem
				// objects through the captured generic type.
				List<SubItem> questionList = gson.fromJson(listObject.toString(), listType);
				if (questionList != null) {
					setQuestionsAnswerList(questionList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CardChoiceData toCardChoiceData(
			HomeworkCardQuestionItemSubmittedModel itemModel,String testStatus) {
		// /************* 选择题相关数据 ********************/
		CardChoiceData choiceData = new CardChoiceData();
		choiceData.optionNum = itemModel.optionCount;

		choiceData.studentAnwserList = CardChoiceData
				.convertKeys(itemModel.response);
		// Correct answers and checkResult are filled only when testStatus is null. With any status
		// given, only the student's choices are carried over.
		if (testStatus == null) {
			choiceData.correctAnwserList = CardChoiceData
					.convertKeys(itemModel.keys);

			choiceData.checkResult = choiceData.getCheckResult();
		}
		return choiceData;
	}

	public static CardMultiChoiceData toCardMultiChoiceData(
			HomeworkCardQuestionItemSubmittedModel itemModel, String testStatus) {
		CardMultiChoiceData multiChoiceData = new CardMultiChoiceData();
		multiChoiceData.optionNum = itemModel.optionCount;
		multiChoiceData.studentAnwserList = CardChoiceData
				.convertKeys(itemModel.response);

		if (testStatus == null) {
			multiChoiceData.correctAnwserList = CardMultiChoiceData
					.convertKeys(itemModel.keys);

			multiChoiceData
					.checkResult = multiChoiceData.getCheckResult();
		}
		return multiChoiceData;
	}

	public static CardJudgmentData toCardJudgmentData(
			HomeworkCardQuestionItemSubmittedModel itemModel, String testStatus) {
		// /************* 判断题相关数据 ********************/
		CardJudgmentData judgmentData = new CardJudgmentData();

		// The response list is reduced by convertKeys to one judgment answer. The same
		// null-testStatus rule decides whether the correct answer and result are set.
		judgmentData.studentAnwser = CardJudgmentData
				.convertKeys(itemModel.response);
		if (testStatus == null) {
			judgmentData.correctAnwser = CardJudgmentData
					.convertKeys(itemModel.keys);

			judgmentData.checkResult = judgmentData.getCheckResult();
		}
		return judgmentData;
	}

	public static CardSubjectiveData toCardSubjectiveData(
			HomeworkCardQuestionItemSubmittedModel itemModel) {
		CardSubjectiveData subjectiveData = new CardSubjectiveData();
		// The text answer is copied only when present. Every entry left in attachList, type-4
		// replacements included, becomes one picture entry.
		if (itemModel.answer != null) {
			subjectiveData.setAnswer(itemModel.answer);
		}

		if (itemModel.attachList != null) {
			for (int m = 0; m < itemModel.attachList.size(); m++) {
				CardAttachmentData attachmentData = new CardAttachmentData(
						itemModel.attachList.get(m));
				subjectiveData.piclist.add(attachmentData);
			}
		}
		return subjectiveData;
	}

	public static CardComplexData toCardComplexData(
			HomeworkCardQuestionItemSubmittedModel itemModel ,String testStatus) {
		CardComplexData complexData;
		List<CardBaseQuestionData> myChildren = new ArrayList<>();
		// Sub-items keep their order. One with two keys becomes a multiple-choice child; one with
		// a single key or none becomes a single-choice child. Both kinds follow the same
		// testStatus rule as the top-level converters.
		int size = itemModel.getQuestionsAnswerList().size();
		for(int i = 0 ; i < size ; i ++ ){
			SubItem sub = itemModel.getQuestionsAnswerList().get(i);
			if (multiChoice(sub)) {
				CardMultiChoiceData multiChoiceData = new CardMultiChoiceData();
				multiChoiceData.optionNum = sub.getOptionCount();
				multiChoiceData.studentAnwserList = CardChoiceData
						.convertKeys(sub.getResponse());
				if (testStatus == null) {
					multiChoiceData
							.correctAnwserList = CardMultiChoiceData
									.convertKeys(sub.getKeys());
					multiChoiceData.checkResult = multiChoiceData
							.getCheckResult();
				}
				myChildren.add(multiChoiceData);
			} else {
				CardChoiceData choiceData = new CardChoiceData();
				choiceData.optionNum = sub.getOptionCount();
				choiceData.studentAnwserList = CardChoiceData
						.convertKeys(sub.getResponse());
				if (testStatus == null) {
					choiceData.correctAnwserList = CardChoiceData
							.convertKeys(sub.getKeys());

					choiceData.checkResult = choiceData
							.getCheckResult();
				}
				myChildren.add(choiceData);
			}
		}
		complexData = new CardComplexData();
		complexData.setMyChildren(myChildren);
		return complexData;
	}
	/**
	 * 是否为多选
	 */
	public static boolean multiChoice(SubItem item){
		// The kind is decided only by the count of correct keys, not by optionCount or the
		// student's response: no keys or one key means single choice.
		if(ListUtils.isEmpty(item.getKeys()))
			return false;
		
		return item.getKeys().size() > 1 ? true : false;
	}
	
}
