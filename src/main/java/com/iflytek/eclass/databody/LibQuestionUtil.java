/*
 * Static helpers over LibQuestionData and its LibSubQuestionData children. A sub-question takes
 * its kind from its parent, so setMyParent must have run before any check on it. From that kind
 * the helpers decide whether a question is answered or correct, keep a subjective sub-question's
 * attachments free of duplicate preview URLs, and build upload file lists from the first
 * sub-question's attachments. The last helpers create arrays of questions and search them by id.
 */
package com.iflytek.eclass.databody;

import com.iflytek.eclass.models.HomeworkCardAttachInfoItemModel;

import java.io.File;
import java.util.ArrayList;

public class LibQuestionUtil {
	public static boolean isSubjective(LibSubQuestionData subQuestion) {
		return isSubjective(subQuestion.getMyParent());
	}

	public static boolean isSubjective(LibQuestionData questionData) {
		return questionData.getType() == CardBaseQuestionData.SUBJECTIVE;
	}

	/**
	 * A subjective sub-question needs at least one attachment and an objective one at least one
	 * chosen answer. Both getters create empty lists rather than return null.
	 */
	public static boolean isAnswered(LibSubQuestionData subQuestionData) {
		boolean answered = true;

		if (isSubjective(subQuestionData)) {// 主观题
			if (ListUtils.isEmpty(subQuestionData.getmAttachList())) {
				answered = false;
			}
		} else {// 客观题
			if (ListUtils.isEmpty(subQuestionData.getMyAnswers())) {
				answered = false;
			}
		}

		return answered;
	}

	public static int getSubQuestionCount(LibQuestionData questionData) {
		return questionData.getSubQuestionDataList().size();
	}

	/**
	 * Every sub-question must be answered, and a question with no sub-questions counts as
	 * answered.
	 */
	public static boolean isAnswered(LibQuestionData questionData) {
		boolean answered = true;

		int size = getSubQuestionCount(questionData);
		for (int i = 0; i < size; i++) {
			if (!isAnswered(questionData.getSubQuestionDataList().get(i))) {
				answered = false;
				break;
			}
		}

		return answered;
	}

	/**
	 * Classifies by the number of standard answers: one means single choice and more than one
	 * means multiple choice. Zero answers, or a subjective parent, fits neither. Standard answers
	 * must be non-null for objective sub-questions.
	 */
	public static boolean isSingleChoice(LibSubQuestionData subQuestionData) {
		if (!isSubjective(subQuestionData)) {// 非主观题
			return subQuestionData.getStandardAnswers().size() == 1;
		}
		return false;
	}

	public static boolean isMultiChoice(LibSubQuestionData subQuestionData) {
		if (!isSubjective(subQuestionData)) {// 非主观题
			return subQuestionData.getStandardAnswers().size() > 1;
		}
		return false;
	}

	/**
	 * Subjective sub-questions always count as correct. Otherwise both lists must be non-empty and
	 * of equal size, and each standard answer must occur among the student's answers in any order.
	 * For example, standard [A,C] with student [C,A] counts 2 of 2 and is correct, while student
	 * [A,B] counts 1 and is not.
	 */
	public static boolean isUserAnswerCorrect(LibSubQuestionData subQuestionData) {
		boolean correct = true;

		if (!isSubjective(subQuestionData)) {// 非主观题
			if (ListUtils.isEmpty(subQuestionData.getStandardAnswers()) || ListUtils.isEmpty(subQuestionData.getMyAnswers())) {
				correct = false;
			} else if (subQuestionData.getStandardAnswers().size() != subQuestionData.getMyAnswers().size()) {
				correct = false;
			} else {
				int size = subQuestionData.getStandardAnswers().size();
				int correctAnswerCount = 0;
				for (int i = 0; i < size; i++) {
					final String standardAnswer = subQuestionData.getStandardAnswers().get(i);
					for (int j = 0; j < size; j++) {
						if (standardAnswer.equals(subQuestionData.getMyAnswers().get(j))) {
							correctAnswerCount++;
							break;
						}
					}
				}
				if (correctAnswerCount != size) {
					correct = false;
				}
			}
		}

		return correct;
	}

	/**
	 * Appends only to subjective sub-questions, and only when no listed attachment has the same
	 * previewUrl.
	 */
	public static void addAttachment(LibSubQuestionData subQuestionData, CardAttachmentData attachment) {
		boolean needAdd = false;// 是否需要添加

		if (isSubjective(subQuestionData)) {// 主观题
			if (containsAttachment(subQuestionData, attachment)) {// 包含
				needAdd = false;
			} else {// 不包含
				needAdd = true;
			}
		}

		if (needAdd) {
			CardAttachmentData attachmentData = new CardAttachmentData();
			attachmentData.previewUrl = attachment.previewUrl;
			attachmentData.thumbUrl = attachment.thumbUrl;
			subQuestionData.getmAttachList().add(attachment);
		}
	}

	/**
	 * Matches by previewUrl alone, so attachments with different names but the same preview path
	 * count as one. Objective sub-questions always report false.
	 */
	public static boolean containsAttachment(LibSubQuestionData subQuestionData, CardAttachmentData attachment) {
		boolean contains = false;

		boolean needCheck = false;// 是否需要检查

		if (isSubjective(subQuestionData)) {// 主观题
			needCheck = true;
		}

		if (needCheck) {
			for (CardAttachmentData existAttachment : subQuestionData.getmAttachList()) {
				if (existAttachment.previewUrl.equals(attachment.previewUrl)) {
					contains = true;
					break;
				}
			}
		}

		return contains;
	}

	/**
	 * Positions at or past the end are ignored, and position must not be negative.
	 */
	public static void deleteAttachment(LibSubQuestionData subQuestionData, int position) {
		boolean valid = false;

		if (subQuestionData.getmAttachList() != null && position < subQuestionData.getmAttachList().size()) {
			valid = true;
		}

		if (valid) {
			subQuestionData.getmAttachList().remove(position);
		}
	}

	public static int getParentIndex(LibSubQuestionData subQuestionData) {
		return subQuestionData.getMyParent() == null ? 1 : subQuestionData.getMyParent().getmIndex();
	}

	public static boolean containsSubQuestion(LibQuestionData questionData) {
		boolean containsSubQuestion = false;

		if (questionData.getType() == CardBaseQuestionData.COMPLEX) {
			containsSubQuestion = true;
		}

		return containsSubQuestion;
	}

	/**
	 * Reads only the first sub-question, which must exist, and overwrites each attachment's
	 * attachName with its file name. Run this before generateAttachFileInfoList, which copies
	 * those names.
	 */
	public static ArrayList<File> generateAttachFileList(LibQuestionData questionData) {
		ArrayList<File> list = new ArrayList<File>();

		if (isSubjective(questionData)) {// 主观题
			final int size = questionData.getSubQuestionDataList().get(0).getmAttachList().size();
			for (int i = 0; i < size; i++) {
				CardAttachmentData attachmentData = questionData.getSubQuestionDataList().get(0).getmAttachList().get(i);
				File f = new File(attachmentData.previewUrl);
				attachmentData.attachName = f.getName();
				list.add(f);
			}
		}

		return list;
	}

	public static ArrayList<HomeworkCardAttachInfoItemModel> generateAttachFileInfoList(LibQuestionData questionData) {
		ArrayList<HomeworkCardAttachInfoItemModel> list = new ArrayList<HomeworkCardAttachInfoItemModel>();

		if (isSubjective(questionData)) {// 主观题
			final int size = questionData.getSubQuestionDataList().get(0).getmAttachList().size();
			for (int i = 0; i < size; i++) {
				HomeworkCardAttachInfoItemModel l = new HomeworkCardAttachInfoItemModel();

				l.type = 0;
				l.duration = 0;
				l.homeworkAttachType = 3;
				l.index = i;
				// mIndex is shifted down by one, so question 3 gets questionIndex 2.
				l.questionIndex = questionData.getmIndex() - 1;
				l.setFileName("" + questionData.getSubQuestionDataList().get(0).getmAttachList().get(i).attachName);
				list.add(l);
			}
		}

		return list;
	}

	/**
	 * Returns 2 when there is more than one standard answer and 1 otherwise, including null or
	 * empty; these values match the CHOICE and MULTICHOICE codes.
	 */
	public static int getType(LibSubQuestionData subQuestionData) {
		return ListUtils.isEmpty(subQuestionData.getStandardAnswers()) ? 1 : subQuestionData.getStandardAnswers().size() > 1 ? 2 : 1;
	}

	/**
	 * Every slot gets a fresh LibQuestionData, so the search helpers below meet no null elements
	 * in arrays built here.
	 */
	public static LibQuestionData[] initLibQuestionDetails(int size) {
		LibQuestionData[] details = new LibQuestionData[size];

		for (int i = 0; i < size; i++) {
			LibQuestionData data = new LibQuestionData();
			details[i] = data;
		}

		return details;
	}

	/**
	 * id must be non-null because it is the receiver of equals, and a null array gives false.
	 */
	public static boolean containsQuestionData(LibQuestionData[] questionDetails, String id) {
		boolean contains = false;

		if (questionDetails != null) {
			for (LibQuestionData data : questionDetails) {
				if (id.equals(data.getId())) {
					contains = true;
					break;
				}
			}
		}

		return contains;
	}

	/**
	 * Returns the first question whose id matches, or null when none matches or the array is null.
	 */
	public static LibQuestionData getLibQuestionData(LibQuestionData[] questionDetails, String id) {
		if (questionDetails != null) {
			for (LibQuestionData data : questionDetails) {
				if (id.equals(data.getId())) {
					return data;
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
