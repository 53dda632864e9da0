/*
 * Turns one of three answer-card payloads into a FeedModel for a question position. type picks the
 * source: 0 reads the attachments of modelOne as a whole, 1 reads the entry at position in
 * modelTwo's answer list, and 2 reads the entry at position in modelThree's check list. Any other
 * type makes getFeedModel return null. Each path copies content, deadline, fromApp and title, then
 * builds attachments only where the list it needs exists. The model matching the type must be set
 * before getFeedModel is called, or the first field read throws.
 */
package com.iflytek.eclass.models;

import java.util.ArrayList;

/**
 * 答题卡填充结构类
 * 
 * 
 */
public class DataForAnswerCard {

	/**
	 * Starts at -1, so getFeedModel returns null until setType picks 0, 1 or 2.
	 */
	private int type = -1;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private HomeworkCardDetailModel modelOne;

	public HomeworkCardDetailModel getModelOne() {
		return modelOne;
	}

	public void setModelOne(HomeworkCardDetailModel modelOne) {
		this.modelOne = modelOne;
	}

	private HomeworkCardSubmittedModel modelTwo;

	public HomeworkCardSubmittedModel getModelTwo() {
		return modelTwo;
	}

	public void setModelTwo(HomeworkCardSubmittedModel modelTwo) {
		this.modelTwo = modelTwo;
	}

	private HomeworkCardCheckedModel modelThree;

	public HomeworkCardCheckedModel getModelThree() {
		return modelThree;
	}

	public void setModelThree(HomeworkCardCheckedModel modelThree) {
		this.modelThree = modelThree;
	}

	/**
	 * Builds a new FeedModel on each call. For example, type 1 with position 2 takes its
	 * attachments from the third entry of modelTwo's answer list, and type 0 ignores position.
	 */
	public FeedModel getFeedModel(int position) {
		FeedModel model = null;
		if (type == 0 || type == 1 || type == 2) {
			model = new FeedModel();
			if (type == 0) {
				getFromModelOne(position, model);
			} else if (type == 1) {
				getFromModelTwo(position, model);
			} else {
				getFromModelThree(position, model);
			}
		}

		return model;
	}

	/**
	 * modelOne填充FeedModel
	 * 
	 * @param position
	 *            当前位置
	 * @param model
	 *            返回的FeedModel
	 */
	private void getFromModelOne(int position, FeedModel model) {
		// 指定modelOne
		HomeworkCardDetailModel common = modelOne;

		// Concatenating with "" turns a null field into the text "null" instead of passing null
		// on. The modelTwo and modelThree paths work the same way.
		model.setContent("" + common.content);
		model.setDeadline("" + common.deadLine);
		model.setFromApp(common.fromApp);

		// Only the title is set on this assignment model before it is attached to the FeedModel.
		HomeworkAssignGetModel assignGetModel = new HomeworkAssignGetModel();
		assignGetModel.setTitle("" + common.title);
		model.setHomeworkAssignNew(assignGetModel);

		// When attachList is null, no attachments are set and typeExt and status are left
		// untouched.
		if (common.attachList != null) {
			ArrayList<FeedAttachmentModel> attachmentsList = new ArrayList<FeedAttachmentModel>();
			for (int j = 0; j < common.attachList.size(); j++) {
				HomeworkCardAttachItemModel item = common.attachList.get(j);
				// The constructor takes the name, URLs, type and duration. The size is applied
				// afterwards and the name is set a second time.
				FeedAttachmentModel attachment = new FeedAttachmentModel(
						item.attachName, item.thumbUrl, item.previewUrl,
						item.downloadUrl, item.type, item.duration);
				attachment.setAttachSize(item.size);
				attachment.setAttachName(item.attachName);
				attachmentsList.add(attachment);
			}
			model.setAttachments(attachmentsList);
			// typeExt 1 and status 1 are set whenever the list exists, even if it is empty and
			// yields zero attachments.
			model.setTypeExt(1);
			model.setStatus(1);
		}
	}

	/**
	 * modelTwo填充FeedModel
	 * 
	 * @param position
	 *            当前位置
	 * @param model
	 *            返回的FeedModel
	 */
	private void getFromModelTwo(int position, FeedModel model) {
		// 指定modelTwo
		HomeworkCardSubmittedModel common = modelTwo;

		model.setContent("" + common.content);
		model.setDeadline("" + common.deadLine);
		model.setFromApp(common.fromApp);

		HomeworkAssignGetModel assignGetModel = new HomeworkAssignGetModel();
		assignGetModel.setTitle("" + common.title);
		model.setHomeworkAssignNew(assignGetModel);

		// Each level is null-checked, but get(position) is not range-checked, so position must be
		// a valid index into questionsAnswerList or get throws.
		if (common.answerCardGet != null) {
			if (common.answerCardGet.questionsAnswerList != null) {
				if (common.answerCardGet.questionsAnswerList.get(position) != null
						&& common.answerCardGet.questionsAnswerList.get(position).attachList != null) {
					ArrayList<FeedAttachmentModel> attachmentsList = new ArrayList<FeedAttachmentModel>();
					// The entry at position is looked up again on every step, but it resolves to
					// the same attachment list each time.
					for (int j = 0; j < common.answerCardGet.questionsAnswerList
							.get(position).attachList.size(); j++) {
						HomeworkCardAttachItemModel item = common.answerCardGet.questionsAnswerList
								.get(position).attachList.get(j);
						FeedAttachmentModel attachment = new FeedAttachmentModel(
								item.attachName, item.thumbUrl,
								item.previewUrl, item.downloadUrl, item.type,
								item.duration);
						attachment.setAttachSize(item.size);
						attachment.setAttachName(item.attachName);
						attachmentsList.add(attachment);
					}
					model.setAttachments(attachmentsList);
					model.setTypeExt(1);
					model.setStatus(1);
				}
			}
		}
	}

	/**
	 * modelThree填充FeedModel
	 * 
	 * @param position
	 *            当前位置
	 * @param model
	 *            返回的FeedModel
	 */
	private void getFromModelThree(int position, FeedModel model) {
		// 指定modelThree
		HomeworkCardCheckedModel common = modelThree;

		model.setContent("" + common.content);
		model.setDeadline("" + common.deadLine);
		model.setFromApp(common.fromApp);

		HomeworkAssignGetModel assignGetModel = new HomeworkAssignGetModel();
		assignGetModel.setTitle("" + common.title);
		model.setHomeworkAssignNew(assignGetModel);

		// Mirrors the modelTwo path but reads from checkCardGet.questionCheckList, with the same
		// rule that position must be a valid index.
		if (common.checkCardGet != null) {
			if (common.checkCardGet.questionCheckList != null) {
				if (common.checkCardGet.questionCheckList.get(position) != null) {
					if (common.checkCardGet.questionCheckList.get(position).attachList != null) {
						ArrayList<FeedAttachmentModel> attachmentsList = new ArrayList<FeedAttachmentModel>();
						for (int j = 0; j < common.checkCardGet.questionCheckList
								.get(position).attachList.size(); j++) {
							HomeworkCardAttachItemModel item = common.checkCardGet.questionCheckList
									.get(position).attachList.get(j);
							FeedAttachmentModel attachment = new FeedAttachmentModel(
									item.attachName, item.thumbUrl,
									item.previewUrl, item.downloadUrl,
									item.type, item.duration);
							attachment.setAttachSize(item.size);
							attachment.setAttachName(item.attachName);
							attachmentsList.add(attachment);
						}
						model.setAttachments(attachmentsList);
						model.setTypeExt(1);
						model.setStatus(1);
					}
				}
			}
		}
	}
}
